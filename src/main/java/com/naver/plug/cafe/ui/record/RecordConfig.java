/*
 * Holds fixed recording settings and picks an output path in the public Movies directory when
 * created; the video size is worked out from the current screen each time it is asked for.
 */
package com.naver.plug.cafe.ui.record;

import android.graphics.Point;
import android.os.Environment;

import com.naver.glink.android.sdk.GlinkSdk;

import java.io.File;

/**
 * What a screen recording is made with: the video height (the width follows the screen's aspect),
 * the bit rate, the microphone, and the file it is written to.
 */
public class RecordConfig {
    /**
     * Fixed; the constructor does not set it.
     */
    private static final int FRAME_RATE = 30;
    private final int videoHeight;
    private final int bitRate;
    private final boolean audioEnabled;
    private final String outputFile;

    public RecordConfig(int videoHeight, int bitRate, boolean audioEnabled) {
        this.videoHeight = videoHeight;
        this.bitRate = bitRate;
        this.audioEnabled = audioEnabled;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        // Named by the creation time in milliseconds, so each config names a new file.
        outputFile = new File(dir, "glink_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    public static RecordConfig createDefault() {
        // 480 px high, 2,200,000 bits per second, audio on.
        return new RecordConfig(480, 2_200_000, true);
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public int getFrameRate() {
        return FRAME_RATE;
    }

    public int getBitRate() {
        return bitRate;
    }

    /** A new Point each call (callers change it); null when the screen size is unknown. */
    public Point getVideoSize() {
        Point screen = GlinkSdk.getDisplayInfo().getScreenSize();
        if (screen == null || screen.x <= 0 || screen.y <= 0) {
            return null;
        }
        // the height is the short side; sizes are kept even for the encoder
        int shortSide = Math.min(screen.x, screen.y);
        // E.g. a 1080x1920 screen gives 1920*480/1080 = 853, made even as 852, so portrait yields
        // 480x852.
        int longSide = Math.max(screen.x, screen.y) * videoHeight / shortSide / 2 * 2;
        // Landscape (x >= y) puts the long side in x; a square screen counts as landscape.
        return screen.x >= screen.y ? new Point(longSide, videoHeight) : new Point(videoHeight, longSide);
    }

    public String getOutputFile() {
        return outputFile;
    }
}

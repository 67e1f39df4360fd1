/*
 * Records the device screen to an MPEG-4 file through one shared manager. startRecording either
 * sends the user a screen-capture consent request or, when a projection is already held, starts
 * capture at once; onActivityResult turns the consent into a projection and calls startCapture.
 * startCapture builds a fresh MediaRecorder, mirrors the screen into its surface through a virtual
 * display, then starts the recorder and a one-second tick timer. stop finalizes the file and
 * releases the display and projection, and the display's onStopped callback reports the saved path
 * and clears state. Four shared flags keep starts and stops from overlapping, and a RecordListener
 * receives start, tick, saved and error events.
 */
package com.naver.plug.cafe.ui.record;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.naver.glink.android.sdk.GlinkSdk;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 녹화를 담당한다.
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RecordManager {

    /**
     * Single shared instance created lazily by getInstance; the static methods work on it and most
     * of them return early while it is null.
     */
    private static RecordManager instance;
    private static final String TAG = "naverRecord";
    public enum RECORD_TYPE { WIDGET, CUSTOM }

    /**
     * Sent with the consent intent; onActivityResult ignores results carrying any other request
     * code.
     */
    public static final int REQUEST_CODE_SCREEN_CAPTURE = 88641;

    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private ProjectionCallback projectionCallback = new ProjectionCallback();

    /**
     * Created here so that the first prepareRecorder call has a recorder to release; each capture
     * replaces it with a new one.
     */
    private MediaRecorder mediaRecorder = new MediaRecorder();
    private VirtualDisplay virtualDisplay;
    /**
     * A 1x1 presentation display kept only in Unity hosts that have no presentation display; it is
     * released 100 ms after the next capture begins.
     */
    private VirtualDisplay dummyDisplay;
    private RecordConfig recordConfig;
    /**
     * Read once from the first fragment's default display; 0 means not measured yet.
     */
    private int densityDpi = 0;

    /**
     * Set once the recorder is prepared and cleared in the display's onStopped callback.
     */
    private boolean recording;
    /**
     * True between sending the consent intent and receiving its result.
     */
    private boolean awaitingPermission;
    /**
     * True from stop until the display's onStopped callback.
     */
    private boolean stopping;
    /**
     * True while the virtual display is resumed; cleared by onStopped or by any recorder info
     * event.
     */
    private boolean active;

    private RecordTimer timer;
    private RECORD_TYPE recordType;
    /**
     * Presentation displays present when recording was requested; zero makes a Unity host get the
     * dummy display.
     */
    private int displayCount;

    /**
     * instance is still null while this runs, so reset changes nothing here and the flags start at
     * their Java defaults.
     */
    private RecordManager(){
        reset();
    }

    /**
     * Clears only the flags and the record type; the recorder, displays and projection are
     * released separately by stop.
     */
    public static void reset() {
        if(instance != null){
            instance.recording = false;
            instance.awaitingPermission = false;
            instance.stopping = false;
            instance.active = false;
            instance.recordType = null;
        }
    }

    public static RecordManager getInstance() {
        if(instance == null){
            synchronized (RecordManager.class) {
                if(instance == null) {
                    instance = new RecordManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null config falls back to the default; the call does nothing while no instance exists.
     */
    public static void setRecordConfig(RecordConfig config){
        if (instance == null) {
            return;
        }
        if (config == null) {
            instance.recordConfig = RecordConfig.createDefault();
        } else {
            instance.recordConfig = config;
        }
    }
    public static void setRecordType(RECORD_TYPE recordType){
        // Called by startRecording only after getInstance has created the instance.
        instance.recordType = recordType;
    }

    /**
     * Shares the class lock with stop; a call made while recording, awaiting consent, stopping or
     * active is a silent no-op.
     */
    public static synchronized void startRecording(
        Fragment fragment, RecordConfig config, RECORD_TYPE recordType
    ) {
        getInstance();
        if (instance == null || fragment == null) {
            return;
        }
        if (instance.recording) {
            return;
        }
        if (instance.awaitingPermission) {
            return;
        }
        if (instance.stopping) {
            return;
        }
        if (instance.active) {
            return;
        }
        DisplayManager displayManager =
            (DisplayManager) fragment.getActivity().getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager == null) {
            return;
        }
        // Only presentation displays are counted, for the Unity dummy-display decision in
        // startCapture.
        Display[] displays =
            displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        instance.displayCount = displays.length;
        setRecordConfig(config);
        setRecordType(recordType);

        // Density is measured on the first start and reused for every later virtual display.
        if (instance.densityDpi == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            instance.densityDpi = displayMetrics.densityDpi;
        }
        if (instance.projectionManager == null) {
            instance.projectionManager =
                (MediaProjectionManager) fragment.getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        // Without a projection the consent intent goes through the fragment, whose result must be
        // passed to onActivityResult to continue; with a held projection the callback is
        // registered again and capture starts with no prompt.
        if (instance.mediaProjection == null) {
            fragment.startActivityForResult(
                instance.projectionManager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
            instance.awaitingPermission = true;
        } else {
            instance.awaitingPermission = false;
            instance.mediaProjection.registerCallback(instance.projectionCallback, null);
            instance.startCapture();
        }
    }

    /**
     * Only the type that started the recording can stop it; stopping WIDGET while CUSTOM runs is
     * ignored.
     */
    public static void stopForType(RECORD_TYPE recordType) {
        if (instance == null || instance.recordType != recordType) {
            return;
        }
        stop();
    }

    /**
     * Stop order: finalize the recorder file, then release the display, then stop the projection.
     * MediaRecorder.stop throws a RuntimeException when nothing was recorded;
     * IllegalStateException is caught first because it is a subclass. The display, projection and
     * timer are released even then.
     */
    public static synchronized void stop() {

        if (instance == null) {
            return;
        }
        // Returning when not recording or already stopping makes repeated calls act once.
        if (!instance.recording) {
            return;
        }
        if (instance.stopping) {
            return;
        }
        try {
            instance.stopping = true;
            if (instance.mediaRecorder != null) {
                instance.mediaRecorder.stop();
                instance.mediaRecorder.reset();
                instance.mediaRecorder.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException stopException) {
            stopException.printStackTrace();
            Log.e(TAG, "record stop error!");
        } finally {
            instance.releaseDisplay();
            instance.stopProjection();
            // Cancelling ends tick events; recording stays true until onStopped clears it.
            instance.timer.cancel();
        }
    }

    /**
     * Returns true only when this result started a capture; an unknown code, a refusal or a
     * running recording gives false.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (instance == null) {
            return false;
        }
        
        if (requestCode != REQUEST_CODE_SCREEN_CAPTURE) {
            Log.e(TAG, "Unknown request code: " + requestCode);
            return false;
        }

        // Cleared for every matching result, so a new request is possible after a refusal.
        instance.awaitingPermission = false;

        if (resultCode != Activity.RESULT_OK) {
            // 녹화 권한 요청을 거부한 경우
            Log.e(TAG, "Screen Cast Permission Denied " + requestCode);
            return false;
        }

        if (instance.recording) {
            return false;
        }

        // The consent data becomes the projection that startRecording reuses on later starts while
        // it is kept.
        instance.mediaProjection = instance.projectionManager.getMediaProjection(resultCode, data);
        instance.mediaProjection.registerCallback(instance.projectionCallback, null);
        instance.startCapture();
        return true;
    }

    /**
     * The recorder is prepared before any display is created because the display renders into the
     * recorder's surface.
     */
    private void startCapture() {
        if (!instance.prepareRecorder()) {
            return;
        }
        instance.recording = true;
        // The previous dummy display is taken out of the field at once and released 100 ms later
        // on a Handler of the calling thread's looper.
        if (dummyDisplay != null) {
            final VirtualDisplay previousDummyDisplay = dummyDisplay;
            dummyDisplay = null;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    previousDummyDisplay.release();
                }
            }, 100);
        }
        try {
            // A Unity host is recognised only by whether its player class can be loaded.
            Class.forName("com.unity3d.player.UnityPlayer");
            Log.d(TAG, "This is unity.");
            // Unity without a presentation display gets an extra 1x1 display
            if(displayCount == 0) {
                instance.dummyDisplay = instance.createVirtualDisplay(true);
            }
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "This is not unity. normal action.");
        }
        instance.virtualDisplay = instance.createVirtualDisplay(false);
        if (instance.virtualDisplay == null) {
            return;
        }
        // The recorder starts only after the display is attached to its surface; a null display
        // skips the start.
        instance.mediaRecorder.start();
        // Any earlier timer is cancelled so that only one sends ticks.
        if (timer != null) {
            timer.cancel();
        }
        timer = instance.new RecordTimer();
        timer.start();
    }

    /**
     * Falls back to the default config lazily, so the recorder setup works even if setRecordConfig
     * was never called.
     */
    private RecordConfig getConfig(){
        if(recordConfig == null){
            recordConfig = RecordConfig.createDefault();
        }
        return recordConfig;
    }

    /**
     * Setters run in the order MediaRecorder requires: sources, output format, encoders, rates and
     * size, output file, then prepare. Audio is added only when RECORD_AUDIO is granted and the
     * config enables it; both checks repeat so the audio source and encoder are always set
     * together.
     */
    private synchronized boolean prepareRecorder() {
        try {
            // The recorder of the previous capture (or of the field initializer) is let go first.
            mediaRecorder.release();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            if(GlinkSdk.hasPermission(Manifest.permission.RECORD_AUDIO) && getConfig().isAudioEnabled()) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoFrameRate(getConfig().getFrameRate());
            mediaRecorder.setVideoEncodingBitRate(getConfig().getBitRate());
            if(GlinkSdk.hasPermission(Manifest.permission.RECORD_AUDIO) && getConfig().isAudioEnabled()) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // Audio is encoded at 128000 bits per second.
                mediaRecorder.setAudioEncodingBitRate(128000);
            }
            Point videoSize = getConfig().getVideoSize();
            // Without a video size the recorder is released unprepared and the caller skips capture.
            if(videoSize == null){
                mediaRecorder.release();
                return false;
            }
            mediaRecorder.setVideoSize(videoSize.x, videoSize.y);
            mediaRecorder.setOutputFile(getConfig().getOutputFile());
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    Log.i(TAG, "record onInfo" + what + " " + extra);
                    // Any info event marks the capture inactive, so isCapturing turns false.
                    active = false;
                }
            });

            mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    Log.i(TAG, "record onError" + what + " " + extra);
                    // A recorder error stops the capture, which releases the recorder, display,
                    // projection and timer, then clears all state flags and reports onError.
                    stop();
                    reset();
                    if(listener != null){
                        listener.onError();
                    }
                }
            });

            prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            reset();
            if (listener != null) {
                listener.onError();
            }
            return false;
        }
        return true;
    }

    /**
     * The dummy display is 1x1 with no surface and no callback; the real one renders into the
     * recorder's surface at the configured size and density. The name ends in true or false so the
     * two displays differ.
     */
    private VirtualDisplay createVirtualDisplay(boolean dummy) {
        Point videoSize = getConfig().getVideoSize();
        if (dummy) {
            videoSize.x = 1;
            videoSize.y = 1;
        }
        if (videoSize == null) {
            return null;
        }
        return mediaProjection.createVirtualDisplay(
            "naverRecord"+dummy, videoSize.x, videoSize.y, densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
            dummy ? null : mediaRecorder.getSurface(),
            dummy ? null : new VirtualDisplay.Callback() {
                @Override
                public void onPaused() {
                    super.onPaused();
                    Log.i(TAG, "record callback onPaused");
                }

                @Override
                public void onResumed() {
                    super.onResumed();
                    Log.i(TAG, "record callback onResumed");
                    active = true;
                    if (listener != null) {
                        listener.onStart();
                    }
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                    Log.i(TAG, "record callback onStopped");
                    active = false;
                    try {
                        if(mediaProjection != null){
                            mediaProjection.unregisterCallback(projectionCallback);
                            mediaProjection = null;
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        Log.e(TAG, "record stop error!");
                    }

                    if(listener != null){
                        listener.onSaved(getConfig().getOutputFile());
                    }
                    instance.recording = false;
                    instance.stopping = false;
                    reset();
                }
            },
            null
        );
    }

    /**
     * Skipped while no recorder exists; IOException reaches prepareRecorder's catch.
     */
    private void prepare() throws IOException {
        if (mediaRecorder != null) {
            mediaRecorder.prepare();
        }
    }

    /**
     * stop calls this before stopProjection; the saved-file report comes from the display's
     * onStopped callback, not from stop.
     */
    private void releaseDisplay() {
        if (virtualDisplay == null) {
            return;
        }
        virtualDisplay.release();
    }

    private void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
    }

    /**
     * True only for the matching type while the display is resumed; after onResumed for WIDGET,
     * isCapturing(WIDGET) is true and isCapturing(CUSTOM) is false.
     */
    public boolean isCapturing(RECORD_TYPE recordType) {
        if (instance == null || instance.recordType != recordType) {
            return false;
        }
        return active;
    }

    /**
     * Events from one recording: onStart when the display resumes, onTick each second, onSaved
     * with the output path after the display stops, onError on setup or recorder failure.
     */
    public interface RecordListener {
        void onStart();
        void onTick(long recordedSeconds);

        void onSaved(String filePath);
        void onError();
    }

    private RecordListener listener;

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Only logs; it is registered each time a capture starts.
     */
    private class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.i(TAG, "record MediaProjectionCallback onStop");
        }
    }

    /**
     * Created inside RecordTimer, so ticks are delivered on the looper of the thread that ran
     * startCapture; arg1 carries elapsed seconds.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(listener != null){
                listener.onTick(msg.arg1);
            }
        }
    }

    /**
     * The first tick fires after 1 ms with 0, then every 1000 ms with 1, 2, 3 and so on; the task
     * cancels itself once recording is false or no instance exists.
     */
    private class RecordTimer extends Timer {
        int elapsedSeconds = 0;
        TimerTask task;
        Handler handler = new MessageHandler();

        public RecordTimer() {
            this.task = new TimerTask() {
                @Override
                public void run() {
                    if( instance == null ) {
                        cancel();
                        return;
                    }
                    if ( !instance.recording ) {
                        cancel();
                        return;
                    }
                    Message message = new Message();
                    // Post-increment sends the current count before raising it, so the first
                    // message carries 0.
                    message.arg1 = elapsedSeconds++;
                    handler.sendMessage(message);
                }
            };
        }

        public void start() {
            scheduleAtFixedRate(task, 1L, 1000L);
        }
    }
}

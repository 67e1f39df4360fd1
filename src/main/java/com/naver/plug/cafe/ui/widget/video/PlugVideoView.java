/*
 * A VideoView that enters full screen by setting its layout params to fill the parent and
 * registering itself with the current window. It leaves full screen by stopping playback and
 * restoring the width and height saved on entry.
 */
package com.naver.plug.cafe.ui.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.naver.plug.cafe.ui.overlay.CafeDialogManager;
import com.naver.plug.ui.dialog.MainFragmentView;

/**
 * A video player that can fill its parent; while full screen the window's back key stops it and
 * brings it back to its size.
 */
public class PlugVideoView extends VideoView {
    private boolean fullscreen;
    /**
     * Layout size saved on entering full screen and restored on leaving.
     */
    private int normalWidth;
    private int normalHeight;

    public PlugVideoView(Context context) {
        super(context);
    }

    public PlugVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFullscreen(boolean fullscreen) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // A repeat call with the current mode does nothing, which keeps the saved size from being
        // overwritten with MATCH_PARENT; a view without layout params has nothing to resize.
        if (this.fullscreen == fullscreen || params == null) {
            return;
        }
        this.fullscreen = fullscreen;
        if (fullscreen) {
            normalWidth = params.width;
            normalHeight = params.height;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            MainFragmentView window = CafeDialogManager.getCurrent();
            if (window != null) {
                // Lets the window reach this view while it fills the screen; with no current
                // window the resize still happens.
                window.setFullscreenVideoView(this);
            }
        } else {
            // leaving full screen ends the video
            stopPlayback();
            params.width = normalWidth;
            params.height = normalHeight;
        }
        // Reapplying the params makes the parent lay the view out at its new size.
        setLayoutParams(params);
    }
}

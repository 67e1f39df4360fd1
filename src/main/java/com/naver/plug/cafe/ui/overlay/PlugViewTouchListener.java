/*
 * Forwards each touch on the plug view, together with the activity passed to create, to the
 * controller's injectTouchEvent.
 */
package com.naver.plug.cafe.ui.overlay;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Passes every touch on the see-through plug view on to the game's activity.
 */
final class PlugViewTouchListener implements View.OnTouchListener {

    private final TransparencyController controller;
    private final Activity activity;

    private PlugViewTouchListener(TransparencyController controller, Activity activity) {
        this.controller = controller;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        controller.injectTouchEvent(activity, event);
        // Returning false leaves the event unconsumed, so the view's own handling, including its
        // click listener, still runs.
        return false;
    }

    public static View.OnTouchListener create(TransparencyController controller, Activity activity) {
        return new PlugViewTouchListener(controller, activity);
    }
}

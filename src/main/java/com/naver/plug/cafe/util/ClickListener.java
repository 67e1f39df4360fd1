/*
 * Throttles clicks: each accepted click goes on to onClicked and restarts the 500 ms window.
 */
package com.naver.plug.cafe.util;

import android.os.SystemClock;
import android.view.View;

/** A click listener that ignores a repeat click within 500 ms. */
public abstract class ClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Dropped clicks don't restart the window: clicks at 1000, 1300 and 1600 ms run the first
        // and the last, since 1300 is 300 ms after 1000 and 1600 is 600 ms after it.
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onClicked(v);
    }

    public abstract void onClicked(View v);
}

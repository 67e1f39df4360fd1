/*
 * A do-nothing click listener returned by create. Setting any click listener makes a view
 * clickable, so the plug view takes the clicks.
 */
package com.naver.plug.cafe.ui.overlay;

import android.view.View;

/**
 * Takes clicks on the see-through plug view, so they do not reach the window behind it; the
 * touches themselves go to the game through PlugViewTouchListener.
 */
final class PlugViewClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {}

    public static View.OnClickListener create() {
        return new PlugViewClickListener();
    }
}

/*
 * Keeps the controller's windowOffset equal to the plug view's position on screen, refreshing it
 * after every layout pass, so that injected touch events can be shifted from view coordinates to
 * screen coordinates.
 */
package com.naver.plug.cafe.ui.overlay;

import android.view.View;

final class LayoutChangeListener implements View.OnLayoutChangeListener {

	private final TransparencyController controller;

	private LayoutChangeListener(TransparencyController controller) {
		this.controller = controller;
	}

	@Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
		// getLocationOnScreen fills index 0 with the screen x and index 1 with the screen y.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		controller.windowOffset.x = location[0];
		controller.windowOffset.y = location[1];
	}

	public static View.OnLayoutChangeListener create(TransparencyController controller) {
		return new LayoutChangeListener(controller);
	}
}

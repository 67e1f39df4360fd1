/*
 * Forwards generic motion events (hover, scroll, joystick) that reach the overlay's plug view on
 * to the host activity through the controller. It returns true, so the view reports each event as
 * handled.
 */
package com.naver.plug.cafe.ui.overlay;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

final class GenericMotionListener implements View.OnGenericMotionListener {

	private final TransparencyController controller;
	private final Activity activity;

	private GenericMotionListener(TransparencyController controller, Activity activity) {
		this.controller = controller;
		this.activity = activity;
	}

	@Override
	public boolean onGenericMotion(View v, MotionEvent event) {
		controller.dispatchMotionToActivity(activity, event);
		return true;
	}

	public static View.OnGenericMotionListener create(TransparencyController controller, Activity activity) {
		return new GenericMotionListener(controller, activity);
	}

}

/*
 * Keeps a view's layout height equal to the height of the window's visible display frame,
 * re-checking on every global layout pass.
 */
package com.naver.plug.moot.login;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final View view;

	private KeyboardLayoutListener(View view) {
		this.view = view;
	}

	public void onGlobalLayout() {
		final Rect r = new Rect();
		view.getWindowVisibleDisplayFrame(r);
		// The page keeps to the part of the window the soft keyboard leaves visible.
		if (r.height() > 0 && view.getLayoutParams().height != r.height()) {
			view.getLayoutParams().height = r.height();
			view.requestLayout();
		}
	}

	public static ViewTreeObserver.OnGlobalLayoutListener create(View view) {
		return new KeyboardLayoutListener(view);
	}
}

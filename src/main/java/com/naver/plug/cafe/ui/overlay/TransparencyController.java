/*
 * Lets the user fade the overlay with a seek bar while touches and motion on the plug view pass
 * through to the activity underneath. bind applies the current alpha. When opacity may be
 * adjusted, bind also attaches the seek bar to the SDK's opacity manager and installs layout,
 * motion and touch listeners on the plug view. The layout listener fills windowOffset, which
 * injectTouchEvent reads.
 */
package com.naver.plug.cafe.ui.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.configure.ScreenConfig;
import com.naver.plug.cafe.ui.widget.TransparentGlinkLayout;
import com.naver.plug.cafe.util.AppUtils;
import com.naver.plug.cafe.util.Logger;

public class TransparencyController {

	private static final Logger logger = Logger.getLogger(TransparencyController.class.getSimpleName());
	/**
	 * Stays at 0,0 until the plug view's first layout reports its screen position.
	 */
	final Point windowOffset = new Point();
	private final View rootView;
	private final View plugView;
	private final SeekBar seekBar;
	private final ViewGroup touchLayout;
	private final TransparentGlinkLayout glinkLayout;

	public TransparencyController(View rootView) {
		this.rootView = rootView;
		plugView = rootView.findViewById(R.id.plug_view);
		seekBar = (SeekBar) rootView.findViewById(R.id.transparent_seekbar);
		touchLayout = (ViewGroup) rootView.findViewById(R.id.glink_touch_layout);
		glinkLayout = (TransparentGlinkLayout) rootView.findViewById(R.id.transparent_glink);
	}

	/**
	 * All three conditions must hold: the app permits adjusting opacity, the SDK has opacity
	 * turned on, and opacity is not locked for this context.
	 */
	private boolean shouldEnableOpacity(Context context) {
		return AppUtils.canAdjustOpacity(context) && GlinkSdk.isOpacityEnabled() && !GlinkSdk.isOpacityLocked(context);
	}

	/**
	 * The context must be an Activity, since it is cast to one for the motion and touch listeners
	 * and for alpha updates.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void bind(final Context context, ScreenConfig screen) {
		// Runs before the early return, so the alpha and background match the seek bar's progress
		// even when the seek bar stays hidden.
		updateWindowAlpha(context);

		if (!shouldEnableOpacity(context)) {
			seekBar.setVisibility(View.INVISIBLE);
			return;
		}

		// The touch layout is switched off so that it takes no clicks or long clicks while opacity
		// can be adjusted.
		touchLayout.setEnabled(false);
		touchLayout.setClickable(false);
		touchLayout.setLongClickable(false);

		seekBar.setVisibility(View.VISIBLE);
		GlinkSdk.getOpacityManager().attach(seekBar);
		screen.setSize(seekBar, ViewGroup.LayoutParams.MATCH_PARENT, 37);

		Drawable thumbDrawable = createThumbDrawable(context, screen);
		if (thumbDrawable != null) {
			seekBar.setThumb(thumbDrawable);
			seekBar.setThumbOffset(screen.toPixel(8));
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Puts a floor of 10 on progress. With a max of 100, a drag to 4 is reset to 10,
				// which gives an alpha of 255 * 10 / 100 = 25.
				seekBar.setProgress(Math.max(progress, 10));
				updateWindowAlpha(context);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// the progress kept by the opacity manager was set before this listener
		updateWindowAlpha(context);

		plugView.setOnClickListener(PlugViewClickListener.create());

		plugView.addOnLayoutChangeListener(LayoutChangeListener.create(this));

		Activity activity = (Activity) context;
		plugView.setOnGenericMotionListener(GenericMotionListener.create(this, activity));

		plugView.setOnTouchListener(PlugViewTouchListener.create(this, activity));
	}

	/**
	 * Applies the seek bar's alpha to the glink layout. Below full opacity, the plug view is
	 * enabled and clickable and the root background is transparent. At full opacity, the plug view
	 * is disabled and the root background gets the black2_opacity_50 color.
	 */
	private void updateWindowAlpha(Context context) {
		if (!GlinkSdk.isCopyrightVisible()) {
			((Activity) context).onWindowFocusChanged(true);
		}
		glinkLayout.setWindowAlpha(currentAlpha());
		plugView.setEnabled(isOpacityAdjustable());
		plugView.setClickable(isOpacityAdjustable());
		rootView.setBackgroundColor(isOpacityAdjustable() ? Color.TRANSPARENT : ContextCompat.getColor(context, R.color.black2_opacity_50));
	}

	void dispatchMotionToActivity(Activity activity, MotionEvent event) {
		activity.onWindowFocusChanged(true);
		activity.dispatchGenericMotionEvent(event);
	}

	/**
	 * On KitKat and later, a copy is shifted and injected, leaving the caller's event unchanged.
	 * From Jelly Bean MR1 up to KitKat, the original event is dispatched to the activity without
	 * any shift. Below Jelly Bean MR1, the event is dropped.
	 */
	void injectTouchEvent(Activity activity, MotionEvent event) {
		activity.onWindowFocusChanged(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			MotionEvent adjustedEvent = MotionEvent.obtain(event);
			// The shift is applied when either offset is set, so a view at x = 0 below the top is
			// still shifted down.
			if (windowOffset.x > 0 || windowOffset.y > 0) {
				// Shift the event by the view's position on screen
				adjustedEvent.offsetLocation(windowOffset.x, windowOffset.y);
			}

			// KitKat
			activity.getWindow().injectInputEvent(adjustedEvent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// JellyBean_MR1
			activity.dispatchTouchEvent(event);
		}
	}

	private boolean isOpacityAdjustable() {
		return seekBar.getProgress() < seekBar.getMax();
	}

	/**
	 * Multiplies before dividing so integer division keeps precision: progress 50 of a max of 100
	 * gives 12750 / 100 = 127.
	 */
	private int currentAlpha() {
		return 255 * seekBar.getProgress() / seekBar.getMax();
	}

	/**
	 * Scales the default thumb bitmap to 31 by 37 screen units. If loading, casting or scaling
	 * throws, the error is logged and null is returned, and bind then keeps the seek bar's
	 * existing thumb.
	 */
	private Drawable createThumbDrawable(Context context, ScreenConfig screen) {
		BitmapDrawable thumbDrawable = null;
		try {
			BitmapDrawable defaultThumbDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.cf_btn_opacity_normal);
			Bitmap bitmap = defaultThumbDrawable.getBitmap();
			thumbDrawable = new BitmapDrawable(context.getResources(),
					Bitmap.createScaledBitmap(bitmap, screen.toPixel(31), screen.toPixel(37), true));
		} catch (Exception e) {
			logger.error(e, "createThumbDrawable");
		}
		return thumbDrawable;
	}
}

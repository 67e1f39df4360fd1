/*
 * Sizes an image view so one side follows from the other by a horizontal:vertical ratio read from
 * XML attributes, with optional pixel caps on width or height. onMeasure picks the driving side
 * and rewrites the other side's spec as EXACTLY. When that spec changed, it resets the inherited
 * icon overdraw area before passing the specs up to IconOverdrawImageView.
 */
package com.naver.plug.moot.customview.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.naver.glink.android.sdk.R;

public class AspectRatioImageView extends IconOverdrawImageView {

	public static final int ASPECT_WIDTH_DRIVEN = 0;
	public static final int ASPECT_HEIGHT_DRIVEN = 1;
	public static final int ASPECT_RATIO_AUTO = 2;
	public static final int ASPECT_WIDTH_CAPPED = 3;
	public static final int ASPECT_HEIGHT_CAPPED = 4;

	private int horizontalRatio = 1;
	private int verticalRatio = 1;
	private int imageMaxWidth = Integer.MAX_VALUE;
	private int imageMaxHeight = Integer.MAX_VALUE;

	private int aspectMode = ASPECT_WIDTH_DRIVEN;

	public AspectRatioImageView(Context context) {
		super(context);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs,
								int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = getContext().obtainStyledAttributes(attrs,
				R.styleable.AspectRatioImageView, 0, 0);

			horizontalRatio = ta.getInteger(R.styleable.AspectRatioImageView_horizontalRatio, 1);
			verticalRatio = ta.getInteger(R.styleable.AspectRatioImageView_verticalRatio, 1);
			aspectMode = ta.getInteger(R.styleable.AspectRatioImageView_aspect, ASPECT_WIDTH_DRIVEN);
			imageMaxWidth = ta.getDimensionPixelSize(R.styleable.AspectRatioImageView_imageMaxWidth, Integer.MAX_VALUE);
			imageMaxHeight = ta.getDimensionPixelSize(R.styleable.AspectRatioImageView_imageMaxHeight, Integer.MAX_VALUE);

			ta.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int newWidthMeasureSpec;
		int newHeightMeasureSpec;
		int width = 0;
		int height = 0;
		boolean changed = false;

		// AUTO lets the larger ratio side drive, so 16:9 is width-driven while 9:16 and 1:1 are
		// height-driven. The CAPPED modes drive like their plain forms and add a square limit
		// below.
		int mode = aspectMode;
		if (aspectMode == ASPECT_RATIO_AUTO) {
			mode = horizontalRatio > verticalRatio ?
				ASPECT_WIDTH_DRIVEN : ASPECT_HEIGHT_DRIVEN;
		}
		else if (aspectMode == ASPECT_WIDTH_CAPPED) {
			mode = ASPECT_WIDTH_DRIVEN;
		}
		else if (aspectMode == ASPECT_HEIGHT_CAPPED) {
			mode = ASPECT_HEIGHT_DRIVEN;
		}

		if (mode == ASPECT_WIDTH_DRIVEN) {
			width = MeasureSpec.getSize(widthMeasureSpec);
			// Only the spec size is read, so the measure mode is ignored. A width of 1000 with
			// imageMaxWidth 800 becomes an EXACTLY 800 width spec.
			if(width > imageMaxWidth){
				width = imageMaxWidth;
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			// With ratio 4:3 and width 600 this gives 450. WIDTH_CAPPED keeps the height no taller
			// than the width, so ratio 1:2 at width 600 gives 600, not 1200.
			height = (int) (width * (float) verticalRatio / horizontalRatio);
			if (aspectMode == ASPECT_WIDTH_CAPPED) {
				if (height > width) {
					height = width;
				}
			}
			int newHeightMeasureSpec2 = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			// True whenever the computed spec differs from the incoming one, including a change
			// from AT_MOST to EXACTLY at the same size.
			changed = newHeightMeasureSpec2 != heightMeasureSpec;
			newHeightMeasureSpec = newHeightMeasureSpec2;
			newWidthMeasureSpec = widthMeasureSpec;
		} else if (mode == ASPECT_HEIGHT_DRIVEN) {
			height = MeasureSpec.getSize(heightMeasureSpec);
			if(height > imageMaxHeight){
				height = imageMaxHeight;
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			}
			width = (int) (height * (float) horizontalRatio / verticalRatio);
			if (aspectMode == ASPECT_HEIGHT_CAPPED) {
				if (width > height) {
					width = height;
				}
			}
			int newWidthMeasureSpec2 = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			changed = newWidthMeasureSpec2 != widthMeasureSpec;
			newHeightMeasureSpec = heightMeasureSpec;
			newWidthMeasureSpec = newWidthMeasureSpec2;
		} else {
			// An unrecognised aspect value measures as a plain image view.
			newWidthMeasureSpec = widthMeasureSpec;
			newHeightMeasureSpec = heightMeasureSpec;
		}

		// The icon area is preset from the computed size here; super.onMeasure then sets it again
		// from the final measured size.
		if (changed) {
			super.overdrawBounds.set(0, 0, width, height);
			super.updateIconBounds();
		}

		super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
	}
}

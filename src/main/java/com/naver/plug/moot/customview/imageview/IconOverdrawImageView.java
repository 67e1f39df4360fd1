/*
 * Draws a set of Drawable icons over the image, each placed inside the view's measured area by
 * gravity, size, offset and padding. onMeasure copies the measured size into overdrawBounds and
 * recomputes every icon's bounds. onDraw then paints the visible icons on top of the image, so
 * icon positions always come from the latest measure pass.
 */
package com.naver.plug.moot.customview.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * 이미지 위에 아이콘을 (편의에 의해 Drawable 형태로)
 * x, y 축 계산하여 조작이 가능하도록 만든 ImageView 입니다.
 */
public class IconOverdrawImageView extends NinePatchImageView {
	/**
	 * Area the icons are laid out in. Subclasses in this package may set it directly before
	 * calling updateIconBounds.
	 */
	Rect overdrawBounds = new Rect();
	/**
	 * Icons keyed by an int id. Null entries and entries with a null drawable are skipped when
	 * placing and drawing.
	 */
	SparseArray<IconEntry> iconEntries = new SparseArray<IconEntry>();

	public static class IconEntry {
		/**
		 * An entry stays hidden until visible is set. A width or height of 0 or less means the
		 * drawable's intrinsic size is used.
		 */
		boolean visible = false;
		int width;
		int height;
		int gravity;
		int offset;
		Drawable drawable;
	}

	public IconOverdrawImageView(Context context) {
		super(context);
	}

	public IconOverdrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconOverdrawImageView(Context context, AttributeSet attrs,
								 int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Subclasses can return false to suppress icon drawing without removing the entries.
	 */
	protected boolean shouldDrawIcons() {
		return true;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
	}

	@SuppressLint("RtlHardcoded")
	public Rect computeIconBounds(int gravity, int width, int height, int offset, Rect container) {
		int hgravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		int vgravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

		Rect bounds = new Rect();

		// offset pushes the icon inward from the anchored edge and is ignored for centre and fill,
		// while FILL spans the container and ignores padding. Example: container width 200, icon
		// width 20, paddingRight 4, offset 6 and RIGHT give left 170 and right 190.
		switch (hgravity) {
			case Gravity.CENTER_HORIZONTAL:
				bounds.left = container.left + ((container.right - container.left) - width) / 2 + getPaddingLeft() - getPaddingRight();
				bounds.right = bounds.left + width;
				break;

			case Gravity.RIGHT:
				bounds.left = container.right - width - getPaddingRight() - offset;
				bounds.right = bounds.left + width;
				break;

			case Gravity.FILL_HORIZONTAL:
				bounds.left = container.left;
				bounds.right = container.right;
				break;

			case Gravity.LEFT:
			default:
				bounds.left = container.left + getPaddingLeft() + offset;
				bounds.right = bounds.left + width;
		}

		switch (vgravity) {
			case Gravity.TOP:
				bounds.top = container.top + getPaddingTop() + offset;
				bounds.bottom = bounds.top + height;
				break;

			case Gravity.BOTTOM:
				bounds.top = container.bottom - height - getPaddingBottom() - offset;
				bounds.bottom = bounds.top + height;
				break;

			case Gravity.CENTER_VERTICAL:
				// Centring adds the top padding and subtracts the bottom padding, so unequal
				// padding shifts the icon by their difference.
				bounds.top = container.top + ((container.bottom - container.top) - height) / 2 + getPaddingTop() - getPaddingBottom();
				bounds.bottom = bounds.top + height;
				break;

			case Gravity.FILL_VERTICAL:
				bounds.top = container.top;
				bounds.bottom = container.bottom;
				break;

			// With no vertical gravity, the icon is placed as for TOP.
			default:
				bounds.top = container.top + getPaddingTop() + offset;
				bounds.bottom = bounds.top + height;
		}

		return bounds;
	}

	public void updateIconBounds() {
		int count = iconEntries.size();
		for (int i = 0; i < count; ++i) {
			int key = iconEntries.keyAt(i);

			IconEntry entry = iconEntries.get(key);

			if (entry != null && entry.drawable != null) {
				Rect bounds = computeIconBounds(
					entry.gravity,
					(entry.width > 0) ? entry.width : entry.drawable.getIntrinsicWidth(),
					(entry.height > 0) ? entry.height : entry.drawable.getIntrinsicHeight(),
					entry.offset,
					overdrawBounds);

				// drawIcons paints at these bounds without repositioning, so they must be current
				// before drawing.
				iconEntries.get(key).drawable.setBounds(bounds);
			}
		}
	}

	protected void drawIcons(Canvas canvas) {
		int count = iconEntries.size();
		for (int i = 0; i < count; ++i) {
			int key = iconEntries.keyAt(i);

			IconEntry entry = iconEntries.get(key);
			if (entry != null && entry.drawable != null && entry.visible) {
				entry.drawable.draw(canvas);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		overdrawBounds.set(0, 0, width, height);

		updateIconBounds();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (shouldDrawIcons()) {
			drawIcons(canvas);
		}
	}
}

/*
 * Attaches to an ImageView, switches it to matrix scaling and takes its touch events, passing them
 * to a GestureDetector whose tap and double-tap callbacks go to PhotoGestureListener. The zoom
 * lives in one Matrix: getScale reads its x scale, setScale multiplies it by the ratio of the
 * target scale to the current one about a focal point, and getDisplayRect maps the drawable's
 * bounds through it. The minimum, medium and maximum scales and both tap listeners are exposed for
 * the gesture listener to read.
 */
package com.naver.plug.cafe.ui.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: taps go to PhotoGestureListener, which cycles the scale through
 * medium, maximum and minimum on a double tap.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final Matrix matrix = new Matrix();
    /**
     * Scratch buffer reused by getScale, so no array is allocated per call.
     */
    private final float[] values = new float[9];
    private float minimumScale = 1.0f;
    private float mediumScale = 1.75f;
    private float maximumScale = 3.0f;
    private OnPhotoTapListener onPhotoTapListener;
    private OnViewTapListener onViewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // Without the MATRIX scale type the view would ignore the matrix set in setScale.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        // A plain listener covers the basic gestures; only the double-tap listener does real work.
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new PhotoGestureListener(this));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Claims the whole gesture: a view that refuses the down never gets the second tap.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        onPhotoTapListener = listener;
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return onPhotoTapListener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    public OnViewTapListener getOnViewTapListener() {
        return onViewTapListener;
    }

    /** The drawable's bounds on the view as now scaled, or null without a drawable. */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // Starts from the drawable's intrinsic size at the origin; e.g. a 200 by 100 drawable at
        // scale 2 maps to 400 by 200.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        return rect;
    }

    public float getScale() {
        matrix.getValues(values);
        // Only the x scale is read; setScale always applies the same factor to both axes, so the
        // two stay equal.
        return values[Matrix.MSCALE_X];
    }

    public float getMinimumScale() {
        return minimumScale;
    }

    public float getMediumScale() {
        return mediumScale;
    }

    public float getMaximumScale() {
        return maximumScale;
    }

    /** Scales about (focalX, focalY); the change is applied at once. */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        // Scales relative to the current state; e.g. current 1.75 and target 3 give a factor of
        // about 1.71, which leaves the x scale at 3.
        float factor = scale / getScale();
        matrix.postScale(factor, factor, focalX, focalY);
        // Hands the updated matrix to the view, which redraws with it.
        imageView.setImageMatrix(matrix);
    }
}

/*
 * Turns single and double taps on a PhotoViewAttacher's image into photo-tap, view-tap and zoom
 * actions. onSingleTapConfirmed sends taps inside the displayed image rect to the photo-tap
 * listener as fractions of the image and consumes them; other taps go to the view-tap listener in
 * view coordinates. onDoubleTap steps the scale up through medium and maximum and then back to
 * minimum, zooming around the tap point. Both handlers return false while no attacher is set.
 */
package com.naver.plug.cafe.ui.widget.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoGestureListener implements GestureDetector.OnDoubleTapListener {

    private PhotoViewAttacher photoViewAttacher;

    public PhotoGestureListener(PhotoViewAttacher photoViewAttacher) {
        this.setPhotoViewAttacher(photoViewAttacher);
    }

    public void setPhotoViewAttacher(PhotoViewAttacher photoViewAttacher) {
        this.photoViewAttacher = photoViewAttacher;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (null == photoViewAttacher) {
            return false;
        }

        ImageView imageView = photoViewAttacher.getImageView();

        if (null != photoViewAttacher.getOnPhotoTapListener()) {
            final RectF displayRect = photoViewAttacher.getDisplayRect();

            if (null != displayRect) {
                final float x = e.getX(), y = e.getY();

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {
                    // Gives the position relative to the image: with displayRect left 100 and
                    // width 400, a tap at x 300 gives (300 - 100) / 400 = 0.5.
                    float xResult = (x - displayRect.left) / displayRect
                            .width();
                    float yResult = (y - displayRect.top) / displayRect
                            .height();
                    photoViewAttacher.getOnPhotoTapListener()
                            .onPhotoTap(imageView, xResult, yResult);
                    return true;
                }
            }
        }
        // Reached when no photo listener is set, no display rect exists, or the tap missed the
        // image; the event is still reported as not consumed.
        if (null != photoViewAttacher.getOnViewTapListener()) {
            photoViewAttacher.getOnViewTapListener()
                    .onViewTap(imageView, e.getX(), e.getY());

        }

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (photoViewAttacher == null) {
            return false;
        }

        try {
            float scale = photoViewAttacher.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // Cycles through the scales: with minimum 1, medium 2 and maximum 3, the scale goes 1
            // to 2 to 3 and back to 1. A scale between steps jumps to the next step up, and
            // anything at or above maximum returns to minimum.
            if (scale < photoViewAttacher.getMediumScale()) {
                photoViewAttacher.setScale(photoViewAttacher.getMediumScale(), x, y, true);
            } else if (scale >= photoViewAttacher.getMediumScale() && scale < photoViewAttacher
                    .getMaximumScale()) {
                photoViewAttacher.setScale(photoViewAttacher.getMaximumScale(), x, y, true);
            } else {
                photoViewAttacher.setScale(photoViewAttacher.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }

        // Double taps are consumed even when setScale threw and the exception was ignored.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}

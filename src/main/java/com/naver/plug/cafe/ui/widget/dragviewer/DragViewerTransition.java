/*
 * Animates a view from a start rectangle to an end rectangle, moving its x and y and resizing its
 * layout params together, then hides it. animateFromBundle reads the start bounds from extras
 * under the start_* key strings and passes them to animateRect. animateRect drives both positions
 * in one AnimatorSet with a shared interpolator and a 370 ms duration. When the set ends, it posts
 * a ProgressEvent of 1 on the EventBus and sets the view GONE.
 */
package com.naver.plug.cafe.ui.widget.dragviewer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.naver.plug.cafe.util.bus.EventBus;
import com.naver.plug.core.model.BaseEvent;

public class DragViewerTransition {

    public static class ProgressEvent extends BaseEvent {
        /**
         * Fraction of the transition that is done; animateRect only ever posts 1, at the end.
         */
        public final float progress;

        ProgressEvent(float progress) {
            this.progress = progress;
        }
    }

    static TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private static int duration = 370;

    public static String startImgKey = "start_img";
    public static String startLeftKey = "start_left";
    public static String startTopKey = "start_top";
    public static String startRightKey = "start_right";
    public static String startBottomKey = "start_bottom";

    public static void animateFromBundle(Bundle extras, final View view, final Rect endRect) {
        if (extras == null) {
            return;
        }

        // Absent keys default to 0; with no bounds stored, the start rect is empty at the origin
        // and the view grows from zero size at the top-left.
        int left = extras.getInt(startLeftKey, 0);
        int top = extras.getInt(startTopKey, 0);
        int right = extras.getInt(startRightKey, 0);
        int bottom = extras.getInt(startBottomKey, 0);

        final Rect startRect = new Rect(left, top, right, bottom);
        animateRect(view, startRect, endRect);
    }

    public static void animateRect(final View view, final Rect startRect, final Rect endRect) {
        view.setPivotX(0);
        view.setPivotY(0);

        AnimatorSet animator = new AnimatorSet();

        ObjectAnimator xAnimate = ObjectAnimator.ofFloat(view, "x", startRect.left, endRect.left);
        ObjectAnimator yAnimate = ObjectAnimator.ofFloat(view, "y", startRect.top, endRect.top);
        // Size is driven from the x animator only; both animators run in the same set with the
        // same duration and interpolator, so its fraction also tracks y.
        xAnimate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float progress = animation.getAnimatedFraction();
                float diffWidth = endRect.width() - startRect.width();
                float diffHeight = endRect.height() - startRect.height();
                // Size is linear in the interpolated fraction: a start width of 100, an end width
                // of 300 and a fraction of 0.5 give 100 + 200 * 0.5 = 200.
                int newWidth = (int) (startRect.width() + diffWidth * progress);
                int newHeight = (int) (startRect.height() + diffHeight * progress);
                view.getLayoutParams().width = newWidth;
                view.getLayoutParams().height = newHeight;
                // The layout params are changed in place, so requestLayout is needed for the new
                // size to be measured and drawn.
                view.requestLayout();
            }
        });

        animator.play(xAnimate).with(yAnimate);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                EventBus.post(new ProgressEvent(1));
                if (view != null) {
                    // The animated view is hidden once it reaches the end rect.
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        animator.start();
    }
}

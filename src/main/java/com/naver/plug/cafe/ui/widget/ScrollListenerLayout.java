/*
 * Wraps content in a FrameLayout that watches vertical drags passing through it and slides a child
 * menu bar (id menu_tab_layout, looked up after inflation) in or out. Touch events reach the
 * children first through super.dispatchTouchEvent. dispatchTouchEvent then records the down point
 * and, on mostly vertical moves, hands off to handleScroll, which picks the slide-in or slide-out
 * animation. The animation listeners set the final visibility and clear the animating flag, which
 * blocks new triggers while an animation runs. Nothing reacts until setEnable(true), and with
 * setNestedScrollEnable(true) hiding also waits until the list inside is scrolled past its first
 * item.
 */
package com.naver.plug.cafe.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.naver.glink.android.sdk.R;

public class ScrollListenerLayout extends FrameLayout {

    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private ViewGroup menuTabLayout;
    /**
     * Raw screen coordinates: downX and downY come from the last ACTION_DOWN (downY is also reset
     * after each hide), and lastY comes from the previous vertical move that was handled.
     */
    private float downY;
    private float downX;
    private float lastY;
    /**
     * True from an animation's start to its end; handleScroll ignores moves while it is set.
     */
    private boolean animating;
    /**
     * Starts false, so handleScroll does nothing until setEnable(true); this is separate from
     * View.isEnabled, which dispatchTouchEvent checks on the menu.
     */
    private boolean enabled;
    private boolean nestedScrollEnabled;

    public ScrollListenerLayout(Context context) {
        super(context);
        initAnimations();
    }

    public ScrollListenerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    public ScrollListenerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScrollListenerLayout(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAnimations();
    }

    private void initAnimations() {
        slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_top);
        // Both animations run for 50 ms, overriding whatever duration the animation resources
        // give.
        slideInAnimation.setDuration(50);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The menu only becomes VISIBLE when the slide-in finishes, so isMenuVisible stays
                // false while it runs.
                menuTabLayout.setVisibility(VISIBLE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top);
        slideOutAnimation.setDuration(50);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Slide-out leaves the menu INVISIBLE, keeping its space, while hideMenu uses
                // GONE; isMenuVisible reports both as not visible.
                menuTabLayout.setVisibility(INVISIBLE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        nestedScrollEnabled = false;
    }

    public boolean getEnable() {
        return enabled;
    }

    public void setEnable(boolean enable) {
        enabled = enable;
    }

    public boolean isMenuVisible() {
        return menuTabLayout.getVisibility() == VISIBLE;
    }

    public void hideMenu() {
        menuTabLayout.setVisibility(GONE);
    }

    public void addMenuView(View view) {
        menuTabLayout.addView(view);
    }

    public void removeMenuView(View view) {
        menuTabLayout.removeView(view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The other methods dereference menuTabLayout, so the inflated layout must contain this
        // id.
        menuTabLayout = (ViewGroup) findViewById(R.id.menu_tab_layout);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see every event first and their result is returned unchanged, so watching
        // scrolls never takes touches away from the content.
        boolean result = super.dispatchTouchEvent(ev);

        if (!menuTabLayout.isEnabled()) {
            return result;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float scrollY = ev.getRawY();
                float scrollX = ev.getRawX();
                float yMinus = scrollY - downY;
                float xMinus = scrollX - downX;
                // Gestures that are mostly horizontal, measured from the down point, are ignored;
                // for example dx 40 and dy 20 is skipped.
                if (Math.abs(yMinus) < Math.abs(xMinus)) {
                    return result;
                }
                handleScroll(ev, scrollY, yMinus);
                // lastY only advances on vertical moves, so the show threshold compares against
                // the last move that was handled.
                lastY = scrollY;
                break;
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                downX = ev.getRawX();
                lastY = ev.getRawY();
            default:
                break;
        }
        return result;
    }

    private AbsListView findListView(ViewGroup container) {
        // Searches depth-first over visible children only, and searches inside a ViewGroup before
        // testing the group itself, so a list nested inside another list's items is found before
        // the outer list.
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if (v.getVisibility() != VISIBLE) {
                continue;
            }
            if (v instanceof ViewGroup) {
                AbsListView childListView = findListView((ViewGroup) v);
                if (childListView != null) {
                    return childListView;
                }
            }
            if (v instanceof AbsListView) {
                return (AbsListView) v;
            }
        }
        return null;
    }

    private void handleScroll(MotionEvent ev, float scrollY, float yMinus) {
        if (animating || !enabled) {
            return;
        }

        // Shows the menu when the finger moved down more than a tenth of the menu height since the
        // last handled move: with height 100, lastY 500 and scrollY 515, 500 < 505, so it slides
        // in. Hides the menu when the finger moved up more than the full height since downY: downY
        // 800 and scrollY 690 give -110 < -100.
        if (lastY < scrollY - (double) menuTabLayout.getHeight() / 10
                && menuTabLayout.getVisibility() != VISIBLE) {
            // scroll down
            menuTabLayout.startAnimation(slideInAnimation);
        } else if (yMinus < -menuTabLayout.getHeight() && menuTabLayout.getVisibility() == VISIBLE) {
            // scroll up
            if (!nestedScrollEnabled || isListScrolled()) {
                menuTabLayout.startAnimation(slideOutAnimation);
            }
            // downY is reset even when the hide was held back, so the next hide needs another full
            // menu height of upward travel.
            downY = ev.getRawY();
        }
    }

    public void setNestedScrollEnable(boolean enable) {
        this.nestedScrollEnabled = enable;
    }

    private boolean isListScrolled() {
        AbsListView listView = findListView(this);
        if (listView == null) {
            return false;
        }
        // Only a list scrolled past its first item counts; when no visible list is found, the
        // result is not scrolled, which keeps the menu shown in nested mode.
        return listView.getFirstVisiblePosition() > 0;
    }
}

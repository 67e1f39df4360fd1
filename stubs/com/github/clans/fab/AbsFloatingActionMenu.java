// Stand-in for the forked com.github.clans.fab menu: a menu button that opens its child buttons in a row (up, down, left or right).
package com.github.clans.fab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AbsFloatingActionMenu extends ViewGroup {
    public static final int OPEN_UP = 0;
    public static final int OPEN_DOWN = 1;
    public static final int OPEN_LEFT = 2;
    public static final int OPEN_RIGHT = 3;

    public interface OnMenuToggleListener {
        void onMenuToggle(boolean opened);
    }

    private final View menuButton;
    private OnMenuToggleListener toggleListener;
    private int openDirection = OPEN_UP;
    private int openLabel = 1;
    private boolean opened;

    public AbsFloatingActionMenu(Context context) {
        this(context, null);
    }

    public AbsFloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuButton = new View(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xff44484e);
        menuButton.setBackground(circle);
        menuButton.setOnClickListener(v -> toggle(true));
        addView(menuButton);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setItemsVisible(false);
    }

    public void setOnMenuToggleListener(OnMenuToggleListener listener) {
        toggleListener = listener;
    }

    /** 0: labels on the left of the buttons (the column keeps to the right edge), else on the right. */
    public void setOpenLabel(int openLabel) {
        this.openLabel = openLabel;
        requestLayout();
    }

    public void setOpenDirection(int direction) {
        openDirection = direction;
        requestLayout();
    }

    /** Toggles the menu open or closed. */
    public void toggle(boolean animate) {
        opened = !opened;
        setItemsVisible(opened);
        if (animate) {
            for (int i = 1; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setAlpha(opened ? 0f : 1f);
                child.animate().alpha(1f).setDuration(150).start();
            }
        }
        if (toggleListener != null) {
            toggleListener.onMenuToggle(opened);
        }
    }

    private void setItemsVisible(boolean visible) {
        // items hidden with GONE stay out of the menu
        for (int i = 1; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                getChildAt(i).setVisibility(visible ? VISIBLE : INVISIBLE);
            }
        }
    }

    private boolean horizontal() {
        return openDirection == OPEN_LEFT || openDirection == OPEN_RIGHT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        menuButton.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        int along = size;
        int across = size;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            along += horizontal() ? child.getMeasuredWidth() : child.getMeasuredHeight();
            across = Math.max(across, horizontal() ? child.getMeasuredHeight() : child.getMeasuredWidth());
        }
        setMeasuredDimension(horizontal() ? along : across, horizontal() ? across : along);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // the menu button sits where the menu starts; the items follow in the open direction
        int pos = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x;
            int y;
            switch (openDirection) {
                case OPEN_DOWN:
                    x = openLabel == 0 ? width - w : 0;
                    y = pos;
                    pos += h;
                    break;
                case OPEN_LEFT:
                    x = width - pos - w;
                    y = (height - h) / 2;
                    pos += w;
                    break;
                case OPEN_RIGHT:
                    x = pos;
                    y = (height - h) / 2;
                    pos += w;
                    break;
                default:
                    x = openLabel == 0 ? width - w : 0;
                    y = height - pos - h;
                    pos += h;
                    break;
            }
            child.layout(x, y, x + w, y + h);
        }
    }
}

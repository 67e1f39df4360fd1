/*
 * Lays every adapter item out left to right as a child view and scrolls the row by moving its own
 * scroll offset, never the children. setAdapter and the data-set observer both call rebuild, which
 * recreates all children and resets the scroll. onMeasure and onLayout then size the children and
 * record contentWidth, which maxScroll and clamp use to keep every offset within 0 to contentWidth
 * minus width. All touches are intercepted and fed to one GestureDetector: drags scroll directly,
 * flings run through the Scroller that computeScroll steps each frame, and taps are mapped to the
 * child under the finger.
 */
package com.naver.plug.cafe.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out in one row that scrolls sideways. It holds a view for every adapter item.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    public interface OnScrollStateChangedListener {
        enum ScrollState {
            SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
        }

        /**
         * Called only when the state actually changes, never twice in a row with the same value.
         */
        void onScrollStateChanged(ScrollState state);
    }

    /**
     * Told of every touch that starts on the list.
     */
    public interface OnCustomTouchEvent {
        void onTouch();
    }

    private ListAdapter adapter;
    private int dividerWidth;
    /**
     * Total width of the laid-out row including padding, set by onLayout; it is zero until the
     * first layout, so maxScroll is zero before then.
     */
    private int contentWidth;
    /**
     * Drives fling motion; computeScroll reads its position each frame.
     */
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private OnScrollStateChangedListener onScrollStateChangedListener;
    private OnCustomTouchEvent onCustomTouchEvent;
    /**
     * Changed only through setScrollState, so listener calls stay in step with it.
     */
    private OnScrollStateChangedListener.ScrollState scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

    /**
     * Any change or invalidation rebuilds every child, so views are never reused across data
     * changes.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling, so the finger takes over at the current
                // offset.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
                // distanceX is the previous position minus the new one, so dragging left raises
                // the offset; e.g. scrollX 100 and distance 30 give 130, then clamped to
                // maxScroll.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a rightward fling must lower the offset; the
                // Scroller is bounded to 0..maxScroll horizontally and fixed at 0 vertically.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScroll(), 0, 0);
                setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
                // Triggers a redraw so computeScroll starts stepping the fling.
                postInvalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children are laid out unscrolled, so the tap is moved into content coordinates;
                // e.g. a tap at 50 with scrollX 200 hits content x 250.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Left edge inclusive and right edge exclusive, so a tap in a divider gap
                    // matches no child and fires nothing.
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // Child index equals adapter position because rebuild adds one child per
                        // item, in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
        // Divider width only affects onLayout positions, but a new layout pass is needed to apply
        // it.
        requestLayout();
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        this.onScrollStateChangedListener = listener;
    }

    public void setOnCustomTouchEvent(OnCustomTouchEvent onCustomTouchEvent) {
        this.onCustomTouchEvent = onCustomTouchEvent;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter first, so its changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // Also runs for a null adapter, which leaves the list empty.
        rebuild();
    }

    @Override
    public View getSelectedView() {
        // Selection is not supported: no view is ever selected, and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void rebuild() {
        // The InLayout variants avoid a layout request per child; one requestLayout follows at the
        // end.
        removeAllViewsInLayout();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // No convertView is passed, so the adapter builds a fresh view for every item.
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            // Children without params take their own width and fill the height.
            addViewInLayout(child, -1, params != null ? params
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
        }
        // New data always starts from the left edge.
        scrollTo(0, 0);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is unspecified, so each child takes its natural width however long the row
            // gets; height follows the parent spec less vertical padding and the child's height
            // param.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Takes whatever width it is offered, while its height wraps the tallest child plus
        // padding, within the spec's limits.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children sit at their measured size from the left padding, one divider apart; e.g.
            // widths 100 and 80 with divider 10 and no padding give 0 to 100 and 110 to 190.
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + dividerWidth;
        }
        // Drops the divider added after the last child; in the example above, left is 200, so
        // contentWidth is 190 plus right padding.
        contentWidth = left - (getChildCount() > 0 ? dividerWidth : 0) + getPaddingRight();
        // Re-clamps the offset because the content or the view may have narrowed.
        scrollTo(clamp(getScrollX()), 0);
    }

    private int maxScroll() {
        // E.g. content 500 wide in a 300-wide view scrolls at most 200; content narrower than the
        // view gives 0, so it cannot scroll.
        return Math.max(0, contentWidth - getWidth());
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(x, maxScroll()));
    }

    @Override
    public void computeScroll() {
        // While the fling runs, each frame moves to the next position and schedules another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(clamp(scroller.getCurrX()), 0);
            postInvalidate();
        } else if (scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
    }

    private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
        if (scrollState != state) {
            scrollState = state;
            if (onScrollStateChangedListener != null) {
                onScrollStateChangedListener.onScrollStateChanged(state);
            }
        }
    }

    // The items only show; taps and drags are handled here.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first event of a gesture notifies the listener.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && onCustomTouchEvent != null) {
            onCustomTouchEvent.onTouch();
        }
        gestureDetector.onTouchEvent(event);
        // The detector has no end-of-drag callback, so the drag state is cleared here; a fling
        // begun on this up has already switched the state to FLING and is left alone.
        if ((event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
                && scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
            setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
        }
        // Consumes every event, so the detector keeps receiving the whole gesture.
        return true;
    }
}

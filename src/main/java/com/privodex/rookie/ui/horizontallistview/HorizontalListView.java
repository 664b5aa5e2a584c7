/*
 * Creates a child view for every adapter item in onLayout and scrolls by shifting those children
 * rather than by View scrolling. currentX is the single scroll offset: drags, flings and scrollTo
 * all move it through setCurrentX, which clamps it to 0..getMaxX and offsets every child by the
 * difference. A Scroller drives flings and smooth scrolls and is advanced from computeScroll on
 * each frame. An adapter change sets dataChanged so the next layout rebuilds all children, while
 * other layouts only remeasure and reposition them from currentX.
 */
package com.privodex.rookie.ui.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A horizontally scrolling row of all the adapter's views, with item clicks. The scroll runs
 * from 0 to the last position (by default the row's width minus the view's width).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int currentX;
    /**
     * -1 means no fixed limit, so getMaxX falls back to the content width.
     */
    private int lastPositionX = -1;
    /**
     * Starts true so the first layout builds the children.
     */
    private boolean dataChanged = true;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any running fling or smooth scroll on touch down; returning true lets the
                // detector follow the rest of the gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once the finger drags, ancestors may no longer intercept, so an enclosing
                // scrolling parent cannot take over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the previous position minus the new one, so dragging left gives a
                // positive value, increases currentX and moves content left.
                setCurrentX(currentX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling has negative velocity but must
                // increase currentX; the fling is bounded to 0..getMaxX.
                scroller.fling(currentX, 0, (int) -velocityX, 0, 0, getMaxX(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Tap coordinates and children's hit rects are both in this view's space, and the
                // hit rects already include the scroll offset.
                Rect bounds = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(bounds);
                    if (bounds.contains((int) e.getX(), (int) e.getY())) {
                        // The child index is passed as the adapter position; this matches because
                        // onLayout adds exactly one child per item, in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves with the adapter, so only the current adapter can trigger rebuilds.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        // Old children go at once; new ones are created on the next layout.
        removeAllViewsInLayout();
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /** Sets the furthest scroll position. */
    public void setLastPositionX(int x) {
        lastPositionX = x;
    }

    public void scrollTo(int x) {
        scrollTo(x, 250);
    }

    /** Scrolls smoothly to x over the duration in milliseconds (not a y position). */
    @Override
    public void scrollTo(int x, int duration) {
        scroller.forceFinished(true);
        // The target is clamped to 0..getMaxX before the distance is taken, so scrollTo(-50) from
        // 120 runs 120 pixels back to 0.
        scroller.startScroll(currentX, 0, Math.max(0, Math.min(getMaxX(), x)) - currentX, 0, duration);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset advances the Scroller; while it still runs another frame is
        // requested, so the scroll continues until it finishes or a touch stops it.
        if (scroller.computeScrollOffset()) {
            setCurrentX(scroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first and the detector then sees every event too, so a drag that
        // starts on a child still scrolls the row; the event counts as handled if either handled
        // it.
        boolean handled = super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev) || handled;
    }

    private int getMaxX() {
        if (lastPositionX >= 0) return lastPositionX;
        // The last child's right edge plus currentX gives its unscrolled position; content ending
        // at 900 in a 300-wide view gives a maximum of 600.
        int right = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + currentX;
        return Math.max(0, right - getWidth());
    }

    private void setCurrentX(int x) {
        x = Math.max(0, Math.min(getMaxX(), x));
        // dx is the old offset minus the new one, so moving currentX from 100 to 150 shifts every
        // child 50 pixels left without a new layout.
        int dx = currentX - x;
        currentX = x;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).offsetLeftAndRight(dx);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (adapter == null) return;
        if (dataChanged) {
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Every item gets a fresh view and nothing is recycled, since convertView is
                // always null.
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                // Children without params default to their content width and the full height.
                if (params == null) params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                addViewInLayout(child, -1, params, true);
            }
            dataChanged = false;
        }
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        // Children start at the left padding minus currentX, so a layout pass keeps the current
        // scroll position.
        int x = getPaddingLeft() - currentX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A positive width or height in params is used exactly; zero or negative values such
            // as WRAP_CONTENT and MATCH_PARENT fall back to the child's natural width and the full
            // inner height.
            int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            child.measure(widthSpec, heightSpec);
            // Children are placed edge to edge with no spacing, each at its measured height from
            // the top padding.
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }
}

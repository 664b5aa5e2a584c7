/*
 * Lays every child over the whole area. In FILL each child is measured exactly at the layout's
 * size; in CENTER it keeps its own measured size within those bounds. Either way it is then placed
 * in the middle.
 */
package com.privodex.lib.control.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** A layout that centres each child at its own size, or makes each child fill it. */
public class JBCBaseLayout extends ViewGroup {
    public enum ViewAlignment { CENTER, FILL }

    private ViewAlignment viewAlignment = ViewAlignment.FILL;

    public JBCBaseLayout(Context context) {
        super(context);
    }

    public void setViewAlignment(ViewAlignment alignment) {
        viewAlignment = alignment;
        // Measured sizes depend on the alignment, so a change must remeasure and not just redraw.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout takes its own size from the parent's spec; its children never affect it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // measureChild reads the child's layout params: wrap content may reach the layout's
            // size, and match parent becomes exactly that size.
            if (viewAlignment == ViewAlignment.FILL) child.measure(width, height);
            else measureChild(child, width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A 1080-wide layout with a 400-wide child gives left 340; a filled child gets 0, and
            // a child larger than the layout gets a negative offset and overhangs both sides
            // equally.
            int left = (width - child.getMeasuredWidth()) / 2, top = (height - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}

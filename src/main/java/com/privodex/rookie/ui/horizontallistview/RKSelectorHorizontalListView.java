/*
 * Marks the child under the first touch as pressed and clears that mark when the finger lifts, the
 * gesture is cancelled, or the finger moves sideways past a slop. Every event still reaches the
 * list itself.
 */
package com.privodex.rookie.ui.horizontallistview;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * A HorizontalListView whose item under the finger shows as pressed until the finger lifts or
 * the row scrolls.
 */
public class RKSelectorHorizontalListView extends HorizontalListView {

    /**
     * The child pressed by the current gesture, or null once releasePressed has cleared it.
     */
    private View pressedChild;
    private float downX;

    public RKSelectorHorizontalListView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                Rect bounds = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).getHitRect(bounds);
                    if (bounds.contains((int) ev.getX(), (int) ev.getY())) {
                        pressedChild = getChildAt(i);
                        pressedChild.setPressed(true);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The slop is 8 dp in pixels, e.g. 16 px at density 2, and only horizontal travel
                // counts.
                if (Math.abs(ev.getX() - downX) > getResources().getDisplayMetrics().density * 8) releasePressed();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                releasePressed();
                break;
        }
        // Passing every event on keeps scrolling and clicks working, since the pressed state is
        // only visual.
        return super.dispatchTouchEvent(ev);
    }

    private void releasePressed() {
        if (pressedChild != null) {
            pressedChild.setPressed(false);
            pressedChild = null;
        }
    }
}

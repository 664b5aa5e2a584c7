/*
 * Keeps each child where its owner last placed it: onLayout only remeasures a child at its current
 * frame and lays it out at that same frame, and refreshTouchEvent sets the group's pressed state.
 */
package com.privodex.lib.control.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.lib.control.JBCInteraction;

/** A view group whose children keep the frames their owner lays them out at. */
public class JBCViewGroup extends ViewGroup {

    public JBCViewGroup(Context context) {
        super(context);
    }

    /** Each child stays at its frame; its own contents are laid out again (e.g. after a text change). */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Remeasures the child at the frame it already has; a child that was never laid out is
            // 0 × 0 and stays that size.
            child.measure(MeasureSpec.makeMeasureSpec(child.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(child.getHeight(), MeasureSpec.EXACTLY));
            // The same bounds are passed back, so the child's position never changes here.
            child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        }
    }

    public void refreshTouchEvent(JBCInteraction.Action action) {
        // Only DOWN means pressed; every other action clears it.
        setPressed(action == JBCInteraction.Action.DOWN);
    }
}

/*
 * Wraps the list layout in a horizontal scroller without a scroll bar and listens to it.
 * scrollToSelectedChild lets a subclass set the current selection and opens that group at once.
 * After the next layout it scrolls so the selected child sits centred, or its group if no child is
 * set. Shuffle and reset clicks both repeat that scroll with animation.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Scrolls a JBHorizontalExpandableListLayout; brings its selected group open and its selected
 * child into the middle of the view.
 */
public class JBHorizontalExpandableScrollView extends HorizontalScrollView implements JBHorizontalExpandableListLayout.OnListItemClickListener {

    public JBHorizontalExpandableListLayout listLayout;

    public JBHorizontalExpandableScrollView(Context context, JBHorizontalExpandableListLayout listLayout) {
        super(context);
        this.listLayout = listLayout;
        setHorizontalScrollBarEnabled(false);
        addView(listLayout);
        listLayout.setOnListItemClickListener(this);
    }

    /** Subclasses point the list's current selection at what the app has selected. */
    protected void setSelectedItemInfo() {}

    public void scrollToSelectedChild(final boolean animated, final Runnable completion) {
        setSelectedItemInfo();
        if (listLayout.currentSelectedGroupView != null) {
            // Opened without animation so the widths are final when positions are read.
            listLayout.expandGroup(listLayout.currentSelectedGroupView, false);
        }
        // Posted so the widths from expandGroup are laid out before getLeft is read.
        post(new Runnable() {
            @Override
            public void run() {
                View target = listLayout.currentSelectedChildView != null ? listLayout.currentSelectedChildView : listLayout.currentSelectedGroupView;
                if (target != null) {
                    // Summing left edges up to the list gives the target's x inside the scrolled
                    // content, and subtracting half the view width centres it. A 60-wide child at
                    // 500 in a 400-wide view gives 30 - 200 + 500 = 330.
                    int x = target.getWidth() / 2 - getWidth() / 2;
                    for (View view = target; view != null && view != listLayout; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
                        x += view.getLeft();
                    }
                    if (animated) smoothScrollTo(x, 0);
                    else scrollTo(x, 0);
                }
                // Runs once the scroll is started, not when a smooth scroll finishes.
                if (completion != null) completion.run();
            }
        });
    }

    @Override
    public void onShuffleClick() {
        // Posted so the list's own changes from the click are applied first.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToSelectedChild(true, null);
            }
        });
    }

    @Override
    public void onResetClick() {
        onShuffleClick();
    }
}

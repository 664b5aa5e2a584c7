/*
 * Shows one image of the selected item and swaps it for a row of every item when tapped. The
 * constructor asks the subclass for the drawable names and the cell size, builds the single
 * selected image and a hidden row of item images, and adds both. A tap on a row item selects it by
 * its index and copies its drawable into the selected image. showListView and hideListView switch
 * which of the two views is visible and fade the newly shown one in.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

/**
 * One button showing the selected item; a tap on it opens the row of all items in its place, and a
 * tap on an item selects it. Subclasses name the item images, their size and what a tap does.
 */
public abstract class JBCloseAreaListView extends LinearLayout {

    /**
     * Filled by initViewResorceList, with one row button per name in this order.
     */
    protected ArrayList<String> viewResList;
    /**
     * Set by initViewSize, and viewSpacingLength by one of the init methods. Both run from the
     * superclass constructor before the subclass's field initializers, so the values must be
     * assigned inside those methods.
     */
    protected JBSize<Integer> viewSize;
    protected int viewSpacingLength;

    public ImageView selectedView;
    public LinearLayout buttonsView;
    public boolean shown;

    public JBCloseAreaListView(Context context) {
        super(context);

        initViewResorceList();
        initViewSize();

        // Has no image until setSelecteItem is first called.
        selectedView = new ImageView(context);
        selectedView.setLayoutParams(new LayoutParams(viewSize.width, viewSize.height));
        selectedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainChildClick(v);
            }
        });

        buttonsView = new LinearLayout(context);
        // Hidden at first, so only the selected image shows.
        buttonsView.setVisibility(GONE);
        for (int i = 0; i < viewResList.size(); i++) {
            ImageView button = new ImageView(context);
            button.setImageDrawable(JBResource.getDrawable(viewResList.get(i)));
            LayoutParams params = new LayoutParams(viewSize.width, viewSize.height);
            // Spacing goes only between cells: three 40-wide cells with spacing 8 make a row 136
            // wide.
            params.leftMargin = i > 0 ? viewSpacingLength : 0;
            button.setLayoutParams(params);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row holds only these buttons, in list order, so the child index is the
                    // item's position. Selection runs before childClick so the subclass sees the
                    // new state.
                    setSelecteItem(buttonsView.indexOfChild(v));
                    childClick(v);
                }
            });
            buttonsView.addView(button);
        }

        addView(selectedView);
        addView(buttonsView);

        // Runs after both views are added, so a subclass can change or extend them here.
        initAddition();
    }

    protected abstract void initViewResorceList();

    protected abstract void initViewSize();

    protected void initAddition() {}

    protected abstract void childClick(View v);

    protected abstract void mainChildClick(View v);

    public void setSelecteItem(int position) {
        // Only the button at position ends up selected. A position outside the row leaves none
        // selected, and then getChildAt returns null, so the next line throws.
        for (int i = 0; i < buttonsView.getChildCount(); i++) {
            buttonsView.getChildAt(i).setSelected(i == position);
        }
        // The same Drawable object is shown in both places.
        selectedView.setImageDrawable(((ImageView) buttonsView.getChildAt(position)).getDrawable());
    }

    public void showListView(boolean animated, Runnable completion) {
        showHideListView(true, animated, completion);
    }

    public void hideListView(boolean animated, Runnable completion) {
        showHideListView(false, animated, completion);
    }

    private void showHideListView(final boolean show, boolean animated, final Runnable completion) {
        // The view being hidden disappears at once; only the shown one fades.
        selectedView.setVisibility(show ? GONE : VISIBLE);
        buttonsView.setVisibility(show ? VISIBLE : GONE);
        View shownView = show ? buttonsView : selectedView;
        // When not animated it still goes through a zero-length animation, so completion is always
        // run from the end action.
        shownView.setAlpha(animated ? 0.0f : 1.0f);
        shownView.animate().alpha(1.0f).setDuration(animated ? 200 : 0).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (completion != null) completion.run();
            }
        });
    }
}

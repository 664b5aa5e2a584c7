/*
 * Draws a rule-of-thirds grid as twelve thin, semi-transparent child views laid over this layout's
 * visible area. Six views form the two horizontal lines and six form the two vertical lines. Each
 * line is split into three segments so each third can be placed on its own. showGridView puts the
 * segments on the 1/3 and 2/3 marks of the local visible rectangle, while hideGridView pushes them
 * 2 px past its edges. onLayout reruns showGridView when the bounds change, unless linesHidden is
 * set.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;

public class JBGLCaptureNeoGridView extends RelativeLayout {

    private final String TAG = "JBGLCaptureNeoGridView";

    /**
     * Horizontal segments: indices 0-2 form the upper line and 3-5 the lower line.
     */
    private View[] widthView;
    /**
     * Vertical segments: indices 0-2 form the left line and 3-5 the right line.
     */
    private View[] heightView;

    /**
     * When true, onLayout skips repositioning. Only setLinesHidden also updates the children's
     * visibility; writing the field directly does not.
     */
    public boolean linesHidden;

    public JBGLCaptureNeoGridView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Creates the segment views. The sizes given here are overwritten by showGridView and
     * hideGridView. Calling this again would add a second set of twelve children and replace the
     * arrays.
     */
    public void initView(Context context) {
        // White at alpha 102 of 255, about 40% opaque.
        int color = Color.argb(102, 255, 255, 255);
        widthView = new View[getTotalUnitLinesCount()];
        heightView = new View[getTotalUnitLinesCount()];

        for (int i = 0; i < getTotalUnitLinesCount(); ++i) {
            LayoutParams viewParams = new LayoutParams(getMeasuredWidth(), 1);

            widthView[i] = new View(context);
            widthView[i].setBackgroundColor(color);
            widthView[i].setLayoutParams(viewParams);

            addView(widthView[i]);
        }

        for (int i = 0; i < getTotalUnitLinesCount(); ++i) {
            LayoutParams viewParams = new LayoutParams(1, getMeasuredWidth());

            heightView[i] = new View(context);
            heightView[i].setBackgroundColor(color);
            heightView[i].setLayoutParams(viewParams);

            addView(heightView[i]);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // changed is true only when this view's size or position changed, so other layout passes
        // keep the current placement.
        if (changed && !linesHidden) {
            refreshViews();
        }
    }

    /**
     * Only toggles the visibility of the twelve segments; their positions stay as they are.
     */
    public void setLinesHidden(boolean linesHidden) {
        this.linesHidden = linesHidden;

        for (int i = 0; i < getTotalUnitLinesCount(); ++i) {

            if (linesHidden) {
                widthView[i].setVisibility(INVISIBLE);
                heightView[i].setVisibility(INVISIBLE);

            } else {
                widthView[i].setVisibility(VISIBLE);
                heightView[i].setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Returns the visible rectangle in this view's own coordinates, so left and top are 0 when the
     * view is fully on screen.
     */
    public Rect getCropBounds() {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);

        Rect displayVisibleRect = new Rect();
        getLocalVisibleRect(displayVisibleRect);

        return displayVisibleRect;
    }

    public int getLinesCount() {
        return 2;
    }

    public int getLineDividedCount() {
        return 3;
    }

    /**
     * 2 lines times 3 segments gives the 6 slots in each array.
     */
    public int getTotalUnitLinesCount() {
        return getLinesCount() * getLineDividedCount();
    }

    public View widthViewAtIndex(int unitIndex) {
        return widthView[unitIndex];
    }

    public View heightViewAtIndex(int unitIndex) {
        return heightView[unitIndex];
    }

    public void refreshViews() {
        showGridView();
    }

    /**
     * Example for a 300x600 rectangle at 0,0: wUnit is 100 and hUnit is 200. Horizontal segments
     * 0-2 sit at x 0, 100 and 200 on y 200, and 3-5 sit on y 400. Vertical segments 0-2 sit on x
     * 100 at y 0, 200 and 400, and 3-5 sit on x 200.
     */
    public void showGridView() {
        Rect rect = getCropBounds();

        // Float division keeps segment starts exact, while the (int) casts below truncate the
        // lengths. With a width of 301, each segment is 100 px long but the starts step by 100.33.
        float wUnit = ((float)rect.width() / (float)getLineDividedCount());
        float hUnit = ((float)rect.height() / (float)getLineDividedCount());

        int width = JBResource.getPxInt(1.0f);
        int height = JBResource.getPxInt(1.0f);

        for (int index = 0; index < getTotalUnitLinesCount(); index++) {
            // index % getLineDividedCount() picks the column within a line; this branch picks
            // which line.
            if (index < getLineDividedCount()) {
                widthView[index].getLayoutParams().width = (int) wUnit;
                widthView[index].getLayoutParams().height = height;
                widthView[index].setX(rect.left + (index % getLineDividedCount()) * wUnit);
                widthView[index].setY(rect.top + rect.height() / 3.0f);
            } else {
                widthView[index].getLayoutParams().width = (int) wUnit;
                widthView[index].getLayoutParams().height = height;
                widthView[index].setX(rect.left + (index % getLineDividedCount()) * wUnit);
                widthView[index].setY(rect.top + rect.height() * 2 / 3.0f);
            }

            // The layout param fields were changed in place, so a layout pass is needed before the
            // new sizes apply.
            widthView[index].requestLayout();
        }

        for (int index = 0; index < getTotalUnitLinesCount(); index++) {
            if (index < getLineDividedCount()) {
                heightView[index].getLayoutParams().width = width;
                heightView[index].getLayoutParams().height = (int) hUnit;
                heightView[index].setX(rect.left + rect.width() / 3.0f);
                heightView[index].setY(rect.top + (index % getLineDividedCount()) * hUnit);
            } else {
                heightView[index].getLayoutParams().width = width;
                heightView[index].getLayoutParams().height = (int) hUnit;
                heightView[index].setX(rect.left + rect.width() * 2 / 3.0f);
                heightView[index].setY(rect.top + (index % getLineDividedCount()) * hUnit);
            }

            heightView[index].requestLayout();
        }

        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
        showGridView();
    }

    /**
     * Places the lines before the fade so they appear already in position. Completion, if not
     * null, runs after the 0-to-1 alpha animation ends.
     */
    public void showAnimatedWithCompletion (final Runnable completion) {
        setVisibility(VISIBLE);
        showGridView();

        Animator alphaAnimator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 0.0f, 1.0f);
        alphaAnimator.setDuration(250);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (completion != null) {
                    completion.run();
                }
            }
        });
        alphaAnimator.start();
    }

    /**
     * Same index scheme as showGridView, but the lines are parked 2 px outside the bounds: above
     * the top, below the bottom, left of the left edge and right of the right edge.
     */
    public void hideGridView() {
        Rect rect = getCropBounds();

        // integer division: hidden lines are placed on whole-pixel steps
        float wUnit = (rect.width() / getLineDividedCount());
        float hUnit = (rect.height() / getLineDividedCount());

        int width = JBResource.getPxInt(1.0f);
        int height = JBResource.getPxInt(1.0f);

        for (int index = 0; index < getTotalUnitLinesCount(); index++) {
            if (index < getLineDividedCount()) {
                widthView[index].getLayoutParams().width = (int) wUnit;
                widthView[index].getLayoutParams().height = height;
                widthView[index].setX(rect.left + (index % getLineDividedCount()) * wUnit);
                widthView[index].setY(rect.top - 2);
            } else {
                widthView[index].getLayoutParams().width = (int) wUnit;
                widthView[index].getLayoutParams().height = height;
                widthView[index].setX(rect.left + (index % getLineDividedCount()) * wUnit);
                widthView[index].setY(rect.top + rect.height() + 2);
            }

            widthView[index].requestLayout();
        }

        for (int index = 0; index < getTotalUnitLinesCount(); index++) {
            if (index < getLineDividedCount()) {
                heightView[index].getLayoutParams().width = width;
                heightView[index].getLayoutParams().height = (int) hUnit;
                heightView[index].setX(rect.left - 2);
                heightView[index].setY(rect.top + (index % getLineDividedCount()) * hUnit);
            } else {
                heightView[index].getLayoutParams().width = width;
                heightView[index].getLayoutParams().height = (int) hUnit;
                heightView[index].setX(rect.left + rect.width() + 2);
                heightView[index].setY(rect.top + (index % getLineDividedCount()) * hUnit);
            }

            heightView[index].requestLayout();

        }

        invalidate();
    }

    /**
     * Hides at once without a fade; a later show() puts the lines back on the thirds.
     */
    public void hide() {
        setVisibility(INVISIBLE);
        hideGridView();
    }

    /**
     * Sets INVISIBLE only after the fade ends, then runs completion. Alpha is left at 0, which
     * showAnimatedWithCompletion restores by animating from 0.
     */
    public void hideAnimatedWithCompletion (final Runnable completion) {
        Animator alphaAnimator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 1.0f, 0.0f);
        alphaAnimator.setDuration(250);
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                setVisibility(INVISIBLE);

                if (completion != null) {
                    completion.run();
                }
            }
        });
        alphaAnimator.start();
    }
}

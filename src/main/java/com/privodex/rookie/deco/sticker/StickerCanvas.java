/*
 * Hosts the stickers in a FrameLayout whose child 0 is a rule-of-thirds grid view. The grid is
 * visible only while both the enabled flag and the on flag are true, and each setter recomputes
 * that through refreshGrid.
 */
package com.privodex.rookie.deco.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The layer the stickers lie on, over the picture. Its first child is the grid (thirds), shown
 * while a sticker is dragged if the grid is enabled; the stickers and their control buttons
 * follow, each placed by its own transform.
 */
public class StickerCanvas extends FrameLayout {

    private boolean isGridEnabled = true;
    private boolean isGridOn = false;
    private final View gridView;

    public StickerCanvas(Context context, Rect rect) {
        super(context);
        final Paint paint = new Paint();
        paint.setColor(Color.argb(160, 255, 255, 255));
        // The line is at least one pixel wide: density 0.75 gives 1 and density 3 gives 3.
        paint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
        gridView = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                // Draws two vertical and two horizontal lines at one and two thirds; a 300-wide
                // view gets lines at x = 100 and x = 200.
                for (int i = 1; i < 3; i++) {
                    canvas.drawLine(getWidth() * i / 3f, 0, getWidth() * i / 3f, getHeight(), paint);
                    canvas.drawLine(0, getHeight() * i / 3f, getWidth(), getHeight() * i / 3f, paint);
                }
            }
        };
        // Starts hidden because isGridOn starts false.
        gridView.setVisibility(INVISIBLE);
        // Added first, so the grid stays below every view added afterwards.
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setIsGridEnabled(boolean enabled) {
        isGridEnabled = enabled;
        refreshGrid();
    }

    public boolean getIsGridEnabled() {
        return isGridEnabled;
    }

    /** The grid shows while on (a drag) and enabled. */
    public void setIsGridOn(boolean on) {
        isGridOn = on;
        refreshGrid();
    }

    private void refreshGrid() {
        gridView.setVisibility(isGridEnabled && isGridOn ? VISIBLE : INVISIBLE);
    }

    /** The index of the view under every sticker (the grid): stickers sent back go right above it. */
    public int getAboveCanvasViewIndex() {
        return indexOfChild(gridView);
    }

    public void release() {
        // This removes the grid too, so afterwards getAboveCanvasViewIndex returns -1, as
        // indexOfChild does for a child it does not hold.
        removeAllViews();
    }
}

/*
 * Draws a white rounded rectangle inside the padding and clips the children to it. The path is
 * rebuilt on every dispatchDraw from the current size and padding, so it follows resizes.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.LinearLayout;

/**
 * A LinearLayout drawn as a rounded card: the area inside its padding is filled with the card
 * colour and the children are clipped to it, so the padding stays a gap around the card.
 */
public class JBRoundedLinearLayout extends LinearLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    /**
     * Corner radius in pixels, used for both axes.
     */
    private float radius;

    public JBRoundedLinearLayout(Context context, float radius) {
        super(context);
        this.radius = radius;
        paint.setColor(Color.WHITE);
        // Turns on the view's own drawing; the card itself is painted in dispatchDraw before the
        // children.
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(path);
        canvas.drawPath(path, paint);
        super.dispatchDraw(canvas);
        // Restoring drops the clip, so drawing after this view is not cut to the card.
        canvas.restoreToCount(save);
    }
}

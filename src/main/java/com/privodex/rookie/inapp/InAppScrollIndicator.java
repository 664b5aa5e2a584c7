/*
 * Draws a filled, anti-aliased circle whose colour setMarked switches; each switch invalidates the
 * view so the dot redraws.
 */
package com.privodex.rookie.inapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * One dot of the purchase view's page indicator: dark on the shown page, light otherwise.
 */
public class InAppScrollIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public InAppScrollIndicator(Context context) {
        super(context);
        // Starts unmarked.
        setMarked(false);
    }

    public void setMarked(boolean marked) {
        paint.setColor(marked ? Color.rgb(47, 51, 53) : Color.rgb(200, 200, 200));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is centred with a radius of half the shorter side, so a 20 by 12 view draws
        // radius 6 at (10, 6).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}

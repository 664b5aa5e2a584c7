/*
 * Draws a white ring with a white disc inside it, using one Paint whose style is switched between
 * the two draw calls.
 */
package com.privodex.rookie.intro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** The intro's start (camera) button: a white ring around a white disc. */
public class IntroCircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IntroCircleView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float ring = radius / 8f;
        // The style is set again on every draw because the previous draw left the shared Paint in
        // FILL.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        // A stroke is centred on its path, so the radius is pulled in by half the ring width to
        // keep the ring inside the view; with radius 40 the ring is 5 wide, drawn at 37.5, and
        // covers 35 to 40.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - ring / 2f, paint);
        paint.setStyle(Paint.Style.FILL);
        // In the same example the disc stops at radius 30, leaving a 5-pixel gap between disc and
        // ring.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - ring * 2f, paint);
    }
}

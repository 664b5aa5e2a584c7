/*
 * Draws one filled disc, centred in the view and as wide as its shorter side, in white at half
 * alpha; growing and fading it is left to whoever animates this view.
 */
package com.privodex.rookie.intro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** The pulse under the start button: a half-transparent white disc that the intro grows and fades. */
public class IntroCircleAnimatedView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IntroCircleAnimatedView(Context context) {
        super(context);
        paint.setColor(Color.argb(128, 255, 255, 255));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so a 100×60 view gets a disc of radius 30 that
        // touches the top and bottom edges.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}

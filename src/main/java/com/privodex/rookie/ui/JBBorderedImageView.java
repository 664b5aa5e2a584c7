/*
 * Paints three layers on every draw: the background colour, the ImageView's own image, then, when
 * enabled, a rectangular stroke border. Each setter stores its value and invalidates, so the next
 * draw picks it up.
 */
package com.privodex.rookie.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import com.privodex.lib.others.JBResource;

/**
 * An image on a background colour, with a border drawn inside its edges while enabled.
 */
public class JBBorderedImageView extends ImageView {

    private final Paint borderPaint = new Paint();
    private int bgColor = Color.TRANSPARENT;
    private boolean borderEnable;

    public JBBorderedImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(JBResource.getPxInt(2));
    }

    public void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setBorderEnable(boolean enable) {
        borderEnable = enable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The colour goes down before super.onDraw, so the image covers it and it shows only where
        // the centre-cropped image is transparent or absent.
        canvas.drawColor(bgColor);
        super.onDraw(canvas);
        if (borderEnable) {
            // A stroke is centred on its path, so insetting by half its width keeps the whole
            // border inside the view; a width of 4 is drawn on a rectangle inset by 2.
            float half = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
    }
}

/*
 * Image view that draws a white stroked rectangle over its image, inset by the stroke width from
 * bounds the caller sets. The stroke width comes from a dimension resource at construction and can
 * be changed with setBorderSize. setBorderBounds fixes the rectangle, and onDraw paints the image
 * and the border together only when a usable bitmap is present.
 */
package com.privodex.lib.gl.capture.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.util.JBDrawUtil;
import com.privodex.lib.ui.JBStateImageView;

public class JBGLBorderedImageView extends JBStateImageView {

    @SuppressWarnings("unused")
    private final String TAG = "JBGLBorderedImageView";

    protected RectF borderRect;
    protected float borderSize;

    protected Paint paint;

    public JBGLBorderedImageView(Context context) {
        super(context);
        initBorderView();
    }

    private void initBorderView() {
        borderRect = new RectF();
        borderSize = JBResource.getDimension("capture_borderedview_default_stroke_width");
        paint = JBDrawUtil.getStrokePaint(Color.WHITE, borderSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderSize);
    }

    public void setBorderSize(float borderSize) {
        this.borderSize = borderSize;
        paint.setStrokeWidth(borderSize);
        invalidate();
    }

    public void setBorderBounds(RectF bounds) {
        setBorderBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * Each edge moves inward by borderSize as it stands at this call, so bounds 0,0,100,50 with
     * borderSize 4 give 4,4,96,46. A later setBorderSize changes only the stroke width, not this
     * rectangle.
     */
    public void setBorderBounds(float left, float top, float right, float bottom) {
        float innerLeft = left + borderSize;
        float innterTop = top + borderSize;
        float innerRight = right - borderSize;
        float innerBottom = bottom - borderSize;

        borderRect.set(innerLeft, innterTop, innerRight, innerBottom);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The drawable must be a BitmapDrawable or the cast throws. When there is no drawable, or
        // its bitmap is null or recycled, neither the image nor the border is drawn.
        if (getDrawable() != null && ((BitmapDrawable) getDrawable()).getBitmap() != null &&
                !((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) {
            super.onDraw(canvas);
            if (borderRect != null && paint != null) {
                canvas.save();
                canvas.drawRect(borderRect, paint);
                canvas.restore();
            }
        }
    }
}

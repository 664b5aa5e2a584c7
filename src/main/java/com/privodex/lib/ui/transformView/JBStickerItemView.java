/*
 * Both drawables get the bounds that LoadDecoResource sets for the view rectangle. onDraw paints
 * the shadow first, only when its alpha is above zero, and then the sticker over it. Opacity is
 * applied to the drawable, not the view: the overridden setAlpha and getAlpha keep the 0..255
 * value and never call the superclass, so the view's own alpha stays at its default.
 */
package com.privodex.lib.ui.transformView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.privodex.rookie.deco.LoadDecoResource;

/**
 * The picture of a sticker: its drawable over its blurred shadow. Alpha and shadow alpha run
 * 0..255; the colour tints the sticker (white leaves it as it is).
 */
public class JBStickerItemView extends View {

    private final Drawable resDrawable;
    private final Drawable resBlurDrawable;
    private float alpha = 255.0f;
    private float shadowAlpha = 0.0f;
    private int color = Color.WHITE;

    public JBStickerItemView(Context context, Rect viewRect, Bitmap bitmap, Bitmap blurBitmap) {
        super(context);
        resDrawable = new BitmapDrawable(context.getResources(), bitmap);
        // With no blur bitmap, no shadow is ever drawn, whatever shadowAlpha is.
        resBlurDrawable = blurBitmap == null ? null : new BitmapDrawable(context.getResources(), blurBitmap);
        LoadDecoResource.loadDecoResourceSetBounds(resDrawable, resBlurDrawable, new RectF(viewRect), null, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shadowAlpha > 0 && resBlurDrawable != null) {
            // The cast drops the fraction, so 127.9 draws as 127; the same holds for the sticker
            // alpha.
            resBlurDrawable.setAlpha((int) shadowAlpha);
            // Multiplying by opaque black turns the blurred picture into a black silhouette that
            // keeps the blur's own alpha, so the shadow never takes the sticker's tint.
            resBlurDrawable.setColorFilter(0xff000000, PorterDuff.Mode.MULTIPLY);
            resBlurDrawable.draw(canvas);
        }
        resDrawable.draw(canvas);
    }

    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        resDrawable.setAlpha((int) alpha);
        invalidate();
    }

    @Override
    public float getAlpha() {
        return alpha;
    }

    public void setShadowAlpha(float shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
        invalidate();
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }

    public void setColor(int color) {
        this.color = color;
        // Multiplying by white would change nothing, so white clears the filter instead. Any other
        // colour scales each channel of the picture down by that colour.
        if (color == Color.WHITE) resDrawable.clearColorFilter();
        else resDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        invalidate();
    }

    public int getColor() {
        return color;
    }

    /**
     * Returns the drawable in use, so changes made to it show in this view.
     */
    public Drawable getResDrawable() {
        return resDrawable;
    }

    public Drawable getResBlurDrawable() {
        return resBlurDrawable;
    }
}

/*
 * Stacks a darkened ImageView under a centred TextView in a FrameLayout that is moved and resized
 * onto a screen rectangle. setExifDataWithLayoutBounds writes the text and places the layout;
 * refreshBlurWithGlassImage only swaps in whatever bitmap the caller supplies. showAnimate and
 * hideAnimate fade the whole layout.
 */
package com.privodex.rookie.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

/**
 * The picture's information (its size in pixels and megapixels) over a frosted copy of the
 * picture, laid exactly over the picture on screen and following its zoom.
 */
public class ExifLayout extends FrameLayout {

    private final ImageView glassView;
    public final TextView exifText;

    public ExifLayout(Context context) {
        super(context);
        glassView = new ImageView(context);
        glassView.setScaleType(ImageView.ScaleType.FIT_XY);
        // A translucent black filter darkens the glass image behind the white text.
        glassView.setColorFilter(Color.argb(120, 0, 0, 0));
        addView(glassView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        exifText = new TextView(context);
        exifText.setTextColor(Color.WHITE);
        exifText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        exifText.setGravity(Gravity.CENTER);
        addView(exifText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setExifDataWithLayoutBounds(int width, int height, RectF displayRect) {
        // Megapixels are width times height over one million, worked in float so large sizes do
        // not overflow int; 4032 × 3024 gives "12.2 MP". Locale.US keeps the decimal point a dot.
        exifText.setText(String.format(Locale.US, "%d × %d\n%.1f MP", width, height, width * (float) height / 1000000f));
        setLayoutTransform(1.0f, displayRect);
    }

    /** Moves and sizes the layout onto the picture's rectangle on screen. */
    public void setLayoutTransform(float scale, RectF rect) {
        // Writes into the existing layout params, so the view must already have been added to a
        // parent; size is truncated to whole pixels while setX and setY keep fractions.
        getLayoutParams().width = (int) rect.width();
        getLayoutParams().height = (int) rect.height();
        setX(rect.left);
        setY(rect.top);
        requestLayout();
    }

    public void refreshBlurWithGlassImage(Bitmap glassBitmap) {
        glassView.setImageBitmap(glassBitmap);
    }

    public void showAnimate(Runnable completion) {
        // Starts from transparent every time, so showing an already visible layout still fades in
        // from zero.
        setAlpha(0.0f);
        setVisibility(View.VISIBLE);
        animate().alpha(1.0f).setDuration(250).withEndAction(completion).start();
    }

    public void hideAnimate(float delay, Runnable completion) {
        // delay is in seconds and converted to milliseconds; the view stays VISIBLE at alpha 0
        // afterwards, so hiding it further is up to completion.
        animate().alpha(0.0f).setStartDelay((long) (delay * 1000)).setDuration(250).withEndAction(completion).start();
    }
}

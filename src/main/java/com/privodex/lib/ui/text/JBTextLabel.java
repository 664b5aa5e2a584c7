/*
 * The TextView sits in a FrameLayout so that gravity can place it inside a larger box. Most
 * setters pass straight through to it, and setGravity sets both the text gravity and the label's
 * place in the frame. setTextSize takes raw pixels, while setShadowDp converts from dp.
 */
package com.privodex.lib.ui.text;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A one-line label (the TextView {@link #label}) with an optional drop shadow; text sizes are in
 * pixels.
 */
public class JBTextLabel extends FrameLayout {

    public final TextView label;

    /** Whether its owner has it showing (kept by the owner's show/hide animations). */
    public boolean shown;

    public JBTextLabel(Context context) {
        super(context);
        label = new TextView(context);
        label.setSingleLine(true);
        label.setIncludeFontPadding(false);
        label.setGravity(Gravity.CENTER);
        // Wrap-content width, so a short text sits inside the frame where the layout gravity puts
        // it.
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public String getLabelText() {
        return label.getText().toString();
    }

    public void setTextSize(float px) {
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    public void setTypeface(Typeface typeface) {
        label.setTypeface(typeface);
    }

    public void setTypeface(Typeface typeface, int style) {
        label.setTypeface(typeface, style);
    }

    public void setGravity(int gravity) {
        // Besides aligning the text, the next line writes the same gravity into the label's layout
        // params, which moves the label itself within the frame.
        label.setGravity(gravity);
        ((LayoutParams) label.getLayoutParams()).gravity = gravity;
    }

    @Override
    public void setTextAlignment(int textAlignment) {
        // Only the label's alignment changes; the frame's own is not set. The null check covers
        // calls made before the label exists.
        if (label != null) label.setTextAlignment(textAlignment);
    }

    public void setShadowDp(float radiusDp, int color) {
        float px = radiusDp * getResources().getDisplayMetrics().density;
        // The shadow falls straight down by half its radius: 4 dp on density 2.0 gives an 8 px
        // radius and a 4 px offset.
        label.setShadowLayer(px, 0, px * 0.5f, color);
    }

    /** Bounds of the current text drawn with the label's paint. */
    public Rect getTextBounds() {
        Rect bounds = new Rect();
        String text = getLabelText();
        // The bounds cover only the glyphs and are measured from the baseline, so top is usually
        // negative.
        label.getPaint().getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }
}

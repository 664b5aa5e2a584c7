/*
 * Every setter stores its value and recomputes at once, and every drawable-state change (press,
 * select, enable) recomputes too, so the image alpha always matches the current state without the
 * owner asking for it.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView whose image alpha follows its state: normal, selected, pressed or disabled, each
 * with its own alpha, unless alpha values are turned off.
 */
public class JBStateImageView extends ImageView {

    private boolean useAlphaValue = true;
    /**
     * Alphas are fractions from 0 to 1. refreshAlpha scales them to the 0..255 image alpha, so 0.4
     * becomes Math.round(102.0) = 102.
     */
    private float normalAlpha = 1.0f, selectedAlpha = 1.0f, pressedAlpha = 0.4f, disabledAlpha = 0.4f;

    public JBStateImageView(Context context) {
        super(context);
    }

    public void setUseAlphaValue(boolean useAlphaValue) {
        this.useAlphaValue = useAlphaValue;
        refreshAlpha();
    }

    public void setStateNormalAlpha(float alpha) {
        normalAlpha = alpha;
        refreshAlpha();
    }

    public void setStateSelectedAlpha(float alpha) {
        selectedAlpha = alpha;
        refreshAlpha();
    }

    public void setStatePressedAlpha(float alpha) {
        pressedAlpha = alpha;
        refreshAlpha();
    }

    public void setStateDisabledAlpha(float alpha) {
        disabledAlpha = alpha;
        refreshAlpha();
    }

    /** Dim while unpressed, full when pressed (the other way round from the default). */
    public void reverseAlphaState() {
        // Selected and disabled alphas keep their values.
        normalAlpha = 0.4f;
        pressedAlpha = 1.0f;
        refreshAlpha();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        refreshAlpha();
    }

    private void refreshAlpha() {
        // The order of the tests sets the priority: disabled beats pressed and pressed beats
        // selected, so a view that is both selected and pressed uses pressedAlpha. With
        // useAlphaValue off, every state is fully opaque.
        float alpha = !useAlphaValue ? 1.0f : !isEnabled() ? disabledAlpha : isPressed() ? pressedAlpha : isSelected() ? selectedAlpha : normalAlpha;
        setImageAlpha(Math.round(alpha * 255));
    }
}

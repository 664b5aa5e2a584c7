/*
 * Switches the image alpha whenever the view's drawable state changes, picking one of two stored
 * alphas.
 */
package com.privodex.rookie.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * A menu icon drawn at one alpha normally and at another while pressed or selected (0..255).
 */
public class RKMainAlphaSelectorImageView extends ImageView {

    private int normalAlpha = 255;
    private int selectedAlpha = 255;

    public RKMainAlphaSelectorImageView(Context context) {
        super(context);
        refreshDrawableState();
    }

    public void setSelectorWithAlpha(int normalAlpha, int selectedAlpha) {
        this.normalAlpha = normalAlpha;
        this.selectedAlpha = selectedAlpha;
        // Forces a state refresh so new alphas apply at once, not only at the next press.
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed and selected both take selectedAlpha; with both defaults at 255 the icon looks
        // the same in every state.
        setImageAlpha(isPressed() || isSelected() ? selectedAlpha : normalAlpha);
    }
}

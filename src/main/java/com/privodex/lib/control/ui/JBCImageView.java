/*
 * Shows the pressed state of an image by laying a dark shade over it while pressed and clearing it
 * on release.
 */
package com.privodex.lib.control.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.privodex.lib.control.JBCInteraction;

/** An image view that looks pressed (darkened) between a DOWN and an UP. */
public class JBCImageView extends ImageView {
    /**
     * Black at alpha 102 of 255, which is 40 %; SRC_ATOP lays it only where the image has pixels,
     * so transparent areas stay clear.
     */
    private static final int PRESSED_SHADE = Color.argb(102, 0, 0, 0);

    public JBCImageView(Context context) {
        super(context);
    }

    public void refreshTouchEvent(JBCInteraction.Action action) {
        boolean down = action == JBCInteraction.Action.DOWN;
        setPressed(down);
        // Any action other than DOWN clears every colour filter, including one set elsewhere.
        if (down) setColorFilter(PRESSED_SHADE, PorterDuff.Mode.SRC_ATOP);
        else clearColorFilter();
    }
}

/*
 * Makes the image view clickable and feeds its touches to refreshTouchEvent: DOWN darkens it, and
 * UP or CANCEL restores it.
 */
package com.privodex.lib.control.ui;

import android.content.Context;
import android.view.MotionEvent;

import com.privodex.lib.control.JBCInteraction;

/** A clickable JBCImageView that shows itself pressed while touched. */
public class JBCImageButton extends JBCImageView {

    public JBCImageButton(Context context) {
        super(context);
        // Without this the default touch handling would not keep the gesture, so no UP would
        // arrive and clicks would not fire.
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) refreshTouchEvent(JBCInteraction.Action.DOWN);
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) refreshTouchEvent(JBCInteraction.Action.UP);
        // Moves in between are ignored, so sliding off keeps the pressed look until UP or CANCEL.
        return super.onTouchEvent(event);
    }
}

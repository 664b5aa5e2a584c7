/*
 * Extends TextView with pixel text sizes, a shrink-to-fit step for one line, and a pressed look of
 * half opacity that the constructor can turn off.
 */
package com.privodex.lib.control.ui;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.privodex.lib.control.JBCInteraction;

/** A text view sized in pixels that can shrink its text to one line, and can look pressed. */
public class JBCTextView extends TextView {
    private final boolean showsPressed;

    public JBCTextView(Context context) {
        // By default the view shows the pressed look.
        this(context, true);
    }

    /** showsPressed false: refreshTouchEvent leaves the look alone. */
    public JBCTextView(Context context, boolean showsPressed) {
        super(context);
        this.showsPressed = showsPressed;
    }

    public void setTextSizePx(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /** Makes the text one line and shrinks its size until it fits the measured width. */
    public void adjustTextSingleLine() {
        setSingleLine(true);
        // Uses the last measured width, so call it after measuring; before that the width is
        // negative and the size drops to 1.
        float width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        String text = getText().toString();
        float size = getTextSize();
        // Steps the paint down 1 px at a time from the current size and never grows it; for
        // example, text 480 px wide at 40 px in a 400 px space stops at about 33 px.
        while (size > 1 && getPaint().measureText(text) > width) {
            size -= 1;
            getPaint().setTextSize(size);
        }
        // Changing the paint's size alone does not relayout the view; setTextSizePx applies the
        // size to the view itself.
        setTextSizePx(size);
    }

    public void refreshTouchEvent(JBCInteraction.Action action) {
        if (!showsPressed) return;
        boolean down = action == JBCInteraction.Action.DOWN;
        setPressed(down);
        // Half opacity while pressed.
        setAlpha(down ? 0.5f : 1f);
    }
}

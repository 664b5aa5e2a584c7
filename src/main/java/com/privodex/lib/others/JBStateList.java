/*
 * Builds StateListDrawables from colours or from named drawables for the pressed, selected and
 * disabled looks. A StateListDrawable uses the first state set that matches. States are therefore
 * added most specific first, with the empty set, which matches anything, last as the normal look.
 */
package com.privodex.lib.others;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** Drawables that change with the pressed and selected states. */
public class JBStateList {

    /** Colour -1 leaves that state out. */
    public static Drawable getColorStateList(int normal, int disabled, int selected, int pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // Pressed is checked before selected, so a view that is both pressed and selected shows
        // the pressed colour.
        if (pressed != -1) drawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressed));
        if (selected != -1) drawable.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(selected));
        // The negated attribute matches when the view is not enabled.
        if (disabled != -1) drawable.addState(new int[] {-android.R.attr.state_enabled}, new ColorDrawable(disabled));
        drawable.addState(new int[] {}, new ColorDrawable(normal));
        return drawable;
    }

    /** Drawables looked up by name. */
    public static StateListDrawable getStateListDrawable(String normal, String pressed, String selected) {
        StateListDrawable drawable = new StateListDrawable();
        // Every name must exist, because JBResource.getDrawable throws NotFoundException for an
        // unknown one.
        drawable.addState(new int[] {android.R.attr.state_pressed}, JBResource.getDrawable(pressed));
        drawable.addState(new int[] {android.R.attr.state_selected}, JBResource.getDrawable(selected));
        drawable.addState(new int[] {}, JBResource.getDrawable(normal));
        return drawable;
    }
}

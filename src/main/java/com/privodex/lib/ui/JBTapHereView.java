/*
 * Builds a yellow rounded bubble with the localized tap-here text in code. show places it
 * absolutely and fades it in, and hideWithCompletion fades it out. The static
 * getTapHere/setTapHere pair reads and writes a boolean per key in one private preferences file,
 * so callers can check a hint before showing it and mark it once it is used.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;

/**
 * A "tap here" bubble pointing at a button. Whether a hint was already used is kept per key in
 * preferences.
 */
public class JBTapHereView extends TextView {

    public enum Type { DEFAULT, RIGHT }

    /**
     * Name of the shared-preferences file that holds every hint key.
     */
    private static final String PREFS = "JBTapHereView";

    public JBTapHereView(Context context, Type type) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setText(JBResource.getString("tap_here"));
        setTextColor(Color.BLACK);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        setGravity(type == Type.RIGHT ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        // 8 dp across and 4 dp up and down, in pixels: on density 2.0 that is 16 px and 8 px.
        int padding = (int) (8 * density);
        setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(Color.rgb(255, 214, 0));
        bubble.setCornerRadius(12 * density);
        setBackground(bubble);
    }

    public static boolean getTapHere(Context context, String key) {
        // A key that was never set reads as false, meaning the hint was not used yet.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setTapHere(Context context, String key, boolean used) {
        // apply() writes to disk in the background, but getTapHere sees the new value at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, used).apply();
    }

    /** Places the bubble's top-left corner at the point and fades it in. */
    public void show(PointF position) {
        setX(position.x);
        setY(position.y);
        setAlpha(0.0f);
        animate().alpha(1.0f).setDuration(250).start();
    }

    public void hideWithCompletion(final Runnable completion) {
        // The completion is the animation's end action, so it does not run if the fade is
        // cancelled.
        animate().alpha(0.0f).setDuration(200).withEndAction(completion).start();
    }
}

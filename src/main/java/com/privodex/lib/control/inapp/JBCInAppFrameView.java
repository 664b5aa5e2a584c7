/*
 * Fixes the purchase view's size to the display's pixel width and height read at construction;
 * later size changes, such as rotation, do not resize it.
 */
package com.privodex.lib.control.inapp;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

/**
 * A purchase view that covers the whole screen.
 */
public abstract class JBCInAppFrameView extends JBCAbstractInAppView {

    public JBCInAppFrameView(Context context) {
        super(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        setLayoutParams(new ViewGroup.LayoutParams(metrics.widthPixels, metrics.heightPixels));
    }
}

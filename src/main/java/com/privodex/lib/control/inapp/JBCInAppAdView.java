/*
 * Base ad slot: loadAd fills the frame through showPlaceholder, which notifies the listener, and
 * release empties the slot and drops the listener.
 */
package com.privodex.lib.control.inapp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * An ad slot. Ads are not rebuilt: loading puts a plain placeholder (a solid box with the word
 * "Ad") in the slot and tells the listener the ad loaded.
 */
public class JBCInAppAdView extends FrameLayout {

    public interface OnAdListener {
        void onAdLoaded();
        void onAdError(Error error);
    }

    private OnAdListener onAdListener;

    public JBCInAppAdView(Context context) {
        super(context);
    }

    public void setOnAdListener(OnAdListener listener) {
        onAdListener = listener;
    }

    /** Shows the placeholder ad in the given box. */
    protected void showPlaceholder(int width, int height, int gravity) {
        // Clears any earlier placeholder so repeated loads never stack boxes.
        removeAllViews();
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.GRAY);
        addView(placeholder, new LayoutParams(width, height, gravity));
        // The listener is called synchronously, once on every load.
        if (onAdListener != null)
            onAdListener.onAdLoaded();
    }

    public void loadAd(boolean refresh) {
        showPlaceholder(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }

    public void release() {
        removeAllViews();
        // With the listener gone, a later loadAd still shows the box but notifies no one.
        onAdListener = null;
    }
}

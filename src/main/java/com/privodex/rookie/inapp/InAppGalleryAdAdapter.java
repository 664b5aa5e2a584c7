/*
 * Fills the gallery's ad slot with a fixed-height grey label. The label starts invisible, shows
 * when a load is requested and hides again on reset.
 */
package com.privodex.rookie.inapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.privodex.lib.gallery.ad.JBGalleryAd;

/**
 * The gallery's ad banner. Ads are not rebuilt: the banner is a plain placeholder, a grey bar
 * with the word "Ad".
 */
public class InAppGalleryAdAdapter implements JBGalleryAd.Adapter {

    @Override
    public int getPhotoListAdViewHeight() {
        // Converts 50 dp to pixels using the system display density: density 2.0 gives 100 and 1.5
        // gives 75.
        return Math.round(50 * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public View getPhotoListAdView(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void loadPhotoListAdView(View adView, Runnable loaded, Runnable failed, boolean animated) {
        // Shows the view at once and reports success right away whenever a loaded callback is
        // given.
        adView.setVisibility(View.VISIBLE);
        if (loaded != null)
            loaded.run();
    }

    @Override
    public void resetPhotoListAdView(View adView) {
        adView.setVisibility(View.INVISIBLE);
    }
}

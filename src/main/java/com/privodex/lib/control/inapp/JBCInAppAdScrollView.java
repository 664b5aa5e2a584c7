/*
 * An ad box with a title strip on top. The constructor places the title in the height the ad
 * leaves free, and loadAd lays the placeholder at the bottom and puts the title back above it.
 */
package com.privodex.lib.control.inapp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;

/**
 * A titled ad box (a native ad's place). Ads are not rebuilt: loading shows the title over a plain
 * placeholder of the ad's height.
 */
public class JBCInAppAdScrollView extends JBCInAppAdView {

    /** The ad's own height in dip. */
    public static final int DEFAULT_AD_HEIGHT = 250;

    private final int adHeightDip;

    private final TextView title;

    /** The view is viewHeightDip high on backgroundColor; the title (a string resource name) sits above the ad. */
    public JBCInAppAdScrollView(Context context, String adId, int adHeightDip, float viewHeightDip,
                                int backgroundColor, int foregroundColor, String titleName, String loadedTitleName) {
        super(context);
        this.adHeightDip = adHeightDip;
        setBackgroundColor(backgroundColor);
        title = new TextView(context);
        title.setText(JBResource.getString(titleName));
        title.setTextColor(Color.DKGRAY);
        title.setGravity(Gravity.CENTER);
        // The title's height is viewHeightDip minus adHeightDip; for example, 300 with the default
        // 250 leaves a 50-dip strip at the top.
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, JBResource.getPxInt(viewHeightDip - adHeightDip), Gravity.TOP));
    }

    @Override
    public void loadAd(boolean refresh) {
        // showPlaceholder empties the view first and calls onAdLoaded, so the listener hears
        // before the title is added back.
        showPlaceholder(LayoutParams.MATCH_PARENT, JBResource.getPxInt(adHeightDip), Gravity.BOTTOM);
        // addView without params reuses the layout params the title got in the constructor, which
        // keeps it at the top.
        addView(title);
    }
}

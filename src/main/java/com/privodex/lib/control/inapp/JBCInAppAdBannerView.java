package com.privodex.lib.control.inapp;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner ad slot. Ads are not rebuilt: loading shows a plain placeholder (a solid strip with the
 * word "Ad") in the slot, resetting empties it.
 */
public class JBCInAppAdBannerView extends FrameLayout {

    /** The ad unit ids to try, in order. */
    public static String[] getFacebookAdmobIdTypes(String admobId, String facebookId) {
        return new String[]{facebookId, admobId};
    }

    public JBCInAppAdBannerView(Context context, String[] adIds, int heightDip, int index) {
        super(context);
    }

    public void loadAd(boolean refresh) {
        removeAllViews();
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.GRAY);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void resetAd() {
        removeAllViews();
    }
}

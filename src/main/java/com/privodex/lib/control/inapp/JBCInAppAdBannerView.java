/*
 * A banner slot built on JBCInAppAdView. The static helpers order the ad ids for callers, and
 * resetAd empties the slot.
 */
package com.privodex.lib.control.inapp;

import android.content.Context;

/**
 * A banner ad slot. Ads are not rebuilt: loading shows a plain placeholder (a solid strip with the
 * word "Ad") in the slot, resetting empties it.
 */
public class JBCInAppAdBannerView extends JBCInAppAdView {

    /** The ad unit ids to try, in order. */
    public static String[] getFacebookAdmobIdTypes(String admobId, String facebookId) {
        // Facebook id first, then AdMob; getAdmobFacebookIdTypes gives the reverse order.
        return new String[]{facebookId, admobId};
    }

    public static String[] getAdmobFacebookIdTypes(String admobId, String facebookId) {
        return new String[]{admobId, facebookId};
    }

    public JBCInAppAdBannerView(Context context, String[] adIds, int heightDip, int index) {
        super(context);
    }

    public void resetAd() {
        // Empties the slot without telling the listener.
        removeAllViews();
    }
}

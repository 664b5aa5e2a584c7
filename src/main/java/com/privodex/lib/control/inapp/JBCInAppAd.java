/*
 * A static ad switch: useAd is true unless JBCInAppService reports the premium pack as owned.
 */
package com.privodex.lib.control.inapp;

import android.util.Log;

/**
 * Whether ads are shown: not to owners of the premium pack. Ads themselves are placeholders.
 */
public class JBCInAppAd {

    /** Ads run in test mode (no real ad requests). */
    public static void addTestSettings() {
        // Only writes a log line.
        Log.i("JBCInAppAd", "ad test settings on");
    }

    public static boolean useAd() {
        return !JBCInAppService.getOwnedPremiumPack();
    }
}

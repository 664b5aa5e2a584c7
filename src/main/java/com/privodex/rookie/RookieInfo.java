/*
 * Holds the app's fixed settings: the debug flag, the analytics and billing keys, the in-app
 * product ids, the invite link and the store service mode. A factory method picks a billing
 * backend by reflection and creates an instance of it. All members are static, and
 * RookieApplication reads them during onCreate.
 */
package com.privodex.rookie;

import com.privodex.lib.control.inapp.billing.JBCInAppBilling;
import com.privodex.lib.others.JBFeature;

/**
 * IAB_ALL_KEYS lists the four item packs in filter, shape, sticker and layout order, and leaves
 * out both upgrade keys.
 */
public class RookieInfo {

    /** DEBUG */
    public static final boolean DEBUG = false;

	/** FLURRY KEY */
	public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

    /** GOOGLE IN APP BILLING KEY */
	public static final String IAB_PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";

    /** GOOGLE IN APP BILLING KEY - Filter Pack */
	public static final String IAB_FILTER_KEY = "rookie.iap001.filter";

    /** GOOGLE IN APP BILLING KEY - Sticker Pack */
	public static final String IAB_STICKER_KEY = "rookie.iap002.sticker";

    /** GOOGLE IN APP BILLING KEY - Shape Pack */
	public static final String IAB_SHAPE_KEY = "rookie.iap003.shape";
    
    /** GOOGLE IN APP BILLING KEY - Layout Pack */
	public static final String IAB_LAYOUT_KEY = "rookie.iap004.magazine";
    
    /** GOOGLE IN APP BILLING KEY - Upgrade */
	public static final String IAB_UPGRADE_KEY = "rookie.full";
	
    /** GOOGLE IN APP BILLING KEY - Upgrade2 */
	public static final String IAB_UPGRADE_2_KEY = "rookie.full2";

	/** GOOGLE IN APP BILLING KEYS - All item packs */
	public static final String[] IAB_ALL_KEYS = new String[] {
			IAB_FILTER_KEY,
			IAB_SHAPE_KEY,
            IAB_STICKER_KEY,
			IAB_LAYOUT_KEY };
	
	/** GET INVITE PATH - Google Play path */
	public static final String getInvitePath() {
        // Appended after two line breaks to the invite message built in RookieApplication.
        return "https://play.google.com/store/apps/details?id=com.privodex.rookie";
	}

    /** SERVICE MODE (GOOGLE or AMAZON or SAMSUNG) */
    public static final JBFeature.ServiceMode getServiceMode() {
        // Always GOOGLE, and RookieApplication passes it to JBFeature.register as the app's
        // service mode.
        return JBFeature.ServiceMode.GOOGLE;
    }

    /** GOOGLE or AMAZON or SAMSUNG */
    public static final JBCInAppBilling getInAppBilling() {
        // Each backend class is looked up by name separately. A class that cannot be loaded leaves
        // its variable null instead of throwing, so any subset of the backends may be present.
        Class<? extends JBCInAppBilling> googleClass = null;
        Class<? extends JBCInAppBilling> amazonClass =  null;
        Class<? extends JBCInAppBilling> samsungClass =  null;
        try {
            googleClass = (Class<? extends JBCInAppBilling>) Class.forName("com.privodex.lib.control.inapp.billing.JBCInAppBillingGoogle");
        } catch (Exception e) {}
        try {
            amazonClass = (Class<? extends JBCInAppBilling>) Class.forName("com.privodex.lib.control.inapp.billing.JBCInAppBillingAmazon");
        } catch (Exception e) {}
        try {
            samsungClass = (Class<? extends JBCInAppBilling>) Class.forName("com.privodex.lib.control.inapp.billing.JBCInAppBillingSamsung");
        } catch (Exception e) {}

        Class<? extends JBCInAppBilling> inAppBillingClass;
        // GOOGLE mode uses the Google class, and so does AMAZON or SAMSUNG mode when that
        // backend's class could not be loaded. AMAZON or SAMSUNG with their class present use it,
        // and any other mode falls back to Google. For example, SAMSUNG with
        // JBCInAppBillingSamsung absent gets the Google backend.
        if (JBFeature.getAppServiceMode() == JBFeature.ServiceMode.GOOGLE
                || (JBFeature.getAppServiceMode() == JBFeature.ServiceMode.AMAZON && amazonClass == null)
                || (JBFeature.getAppServiceMode() == JBFeature.ServiceMode.SAMSUNG && samsungClass == null))
            inAppBillingClass = googleClass;
        else if (JBFeature.getAppServiceMode() == JBFeature.ServiceMode.AMAZON)
            inAppBillingClass = amazonClass;
        else if (JBFeature.getAppServiceMode() == JBFeature.ServiceMode.SAMSUNG)
            inAppBillingClass = samsungClass;
        else
            inAppBillingClass = googleClass;

        JBCInAppBilling object = null;
        // Needs a public no-argument constructor. If the chosen class is null or construction
        // throws, the method returns null.
        if (inAppBillingClass != null)
            try {
                object = inAppBillingClass.getConstructor().newInstance();
            } catch (Exception e) {
            }

        return object;
    }

}

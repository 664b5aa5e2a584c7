package com.privodex.lib.control.inapp.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Placeholder for Google Play billing, which is not rebuilt here: nothing is bought, no store
 * prices are known, and every purchase answers with an error (unpaid). Only a test may mark a
 * key bought, with setPurchased.
 */
public class JBCInAppBillingGoogle extends JBCInAppBilling {

    public static final int ERROR_BILLING_UNAVAILABLE = 3;

    private static Application application;

    @Override
    public void register(Application application, String publicKey) {
        JBCInAppBillingGoogle.application = application;
    }

    /** For tests only: marks the key bought (or not). */
    public static void setPurchased(String inAppKey, boolean purchased) {
        preferences().edit().putBoolean(inAppKey, purchased).commit();
    }

    @Override
    public boolean isPurchased(String inAppKey) {
        return preferences().getBoolean(inAppKey, false);
    }

    private static SharedPreferences preferences() {
        return application.getSharedPreferences("JBCInAppBillingGoogle", Context.MODE_PRIVATE);
    }

    @Override
    public String getPrice(String inAppKey) {
        return null;
    }

    @Override
    public void purchase(Activity activity, String inAppKey, OnPurchaseListener listener) {
        if (listener != null)
            listener.onPurchaseError(inAppKey, ERROR_BILLING_UNAVAILABLE);
    }
}

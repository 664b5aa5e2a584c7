/*
 * Answers every billing call without a store: register does nothing, getPrice never has a price,
 * isPurchased only knows keys set through setPurchased, and purchase always reports
 * ERROR_BILLING_UNAVAILABLE to its listener, so the purchase service shows its failed alert.
 */
package com.privodex.lib.control.inapp.billing;

import android.app.Activity;
import android.app.Application;

import java.util.HashSet;
import java.util.Set;

/**
 * Placeholder for Google Play billing, which is not rebuilt here: nothing is bought, no store
 * prices are known, and every purchase answers with an error (unpaid). Only a test may mark a
 * key bought, with setPurchased.
 */
public class JBCInAppBillingGoogle extends JBCInAppBilling {

    public static final int ERROR_BILLING_UNAVAILABLE = 3;

    /** Held in memory only: nothing stored on the device can mark a key bought. */
    private static final Set<String> purchased = new HashSet<>();

    @Override
    public void register(Application application, String publicKey) {
    }

    /** For tests only: marks the key bought (or not). */
    public static void setPurchased(String inAppKey, boolean bought) {
        if (bought) purchased.add(inAppKey); else purchased.remove(inAppKey);
    }

    @Override
    public boolean isPurchased(String inAppKey) {
        return purchased.contains(inAppKey);
    }

    @Override
    public String getPrice(String inAppKey) {
        return null;
    }

    @Override
    public void purchase(Activity activity, String inAppKey, OnPurchaseListener listener) {
        // With a null listener the error goes nowhere.
        if (listener != null)
            listener.onPurchaseError(inAppKey, ERROR_BILLING_UNAVAILABLE);
    }
}

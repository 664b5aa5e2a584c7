package com.privodex.lib.control.inapp.billing;

import android.app.Activity;
import android.app.Application;

/**
 * Placeholder for Google Play billing, which is not rebuilt here: nothing is bought, no store
 * prices are known, and every purchase answers with an error (unpaid).
 */
public class JBCInAppBillingGoogle extends JBCInAppBilling {

    public static final int ERROR_BILLING_UNAVAILABLE = 3;

    @Override
    public void register(Application application, String publicKey) {
    }

    @Override
    public boolean isPurchased(String inAppKey) {
        return false;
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

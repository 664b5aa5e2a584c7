/*
 * Declares what the purchase service needs from a store: a one-time register with the application
 * and public key, ownership and price lookups by key, and a purchase that reports back through
 * OnPurchaseListener with either the key or the key and an error code.
 */
package com.privodex.lib.control.inapp.billing;

import android.app.Activity;
import android.app.Application;

/**
 * A store's billing. Implementations are loaded by name (RookieInfo.getInAppBilling) and need a
 * public no-argument constructor.
 */
public abstract class JBCInAppBilling {

    public interface OnPurchaseListener {
        void onPurchaseComplete(String inAppKey);
        void onPurchaseError(String inAppKey, int error);
    }

    public abstract void register(Application application, String publicKey);

    public abstract boolean isPurchased(String inAppKey);

    /** The store's price text for the key, or null when the store gave none. */
    public abstract String getPrice(String inAppKey);

    public abstract void purchase(Activity activity, String inAppKey, OnPurchaseListener listener);
}

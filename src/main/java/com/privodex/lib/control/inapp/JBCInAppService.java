/*
 * Keeps the app's purchase state in static fields: the application and billing given to register,
 * the alert texts, the premium keys, the shop view class and a map of price strings. Prices begin
 * with setPriceString and are then overwritten by syncPriceString with whatever the billing
 * reports. Ownership checks and purchases go to the billing; with no billing every key reads as
 * unowned and a purchase fails at once. purchase wraps the caller's listener so that the completed
 * or failed alert shows before the caller is told. The offer countdown is a start time stored in
 * the app's shared preferences, so register must run before any countdown call.
 */
package com.privodex.lib.control.inapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.privodex.lib.control.inapp.billing.JBCInAppBilling;
import com.privodex.lib.others.JBFeature;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's in-app purchases: premium keys, price strings, the limited-time offer's countdown and
 * the purchase flow, over the registered store billing.
 */
public class JBCInAppService {

    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long COUNT_DOWN_LENGTH = 60 * 60 * 1000L;

    private static Application application;
    /**
     * Null is allowed; every use checks for it and then treats every key as unowned and unpriced.
     */
    private static JBCInAppBilling billing;
    private static String purchaseCompletedAlertTitle;
    private static String purchaseCompletedAlertMessage;
    private static String failedAlertMessage;
    private static String premiumPackInAppKey;
    private static String limitedPremiumPackInAppKey;
    /**
     * Empty until registered, so getOwnedInApp grants nothing through the premium pack before
     * then.
     */
    private static String[] premiumPackInAppKeys = new String[0];
    private static Class<? extends JBCAbstractInAppView> premiumInAppShopViewClass;
    /**
     * Keyed by in-app key; a later put for the same key replaces the earlier price.
     */
    private static final Map<String, String> priceStrings = new HashMap<String, String>();

    public static void register(Application application, String publicKey, JBCInAppBilling billing) {
        JBCInAppService.application = application;
        JBCInAppService.billing = billing;
        if (billing != null)
            billing.register(application, publicKey);
    }

    public static void registerPurchaseCompletedAlertTitle(String title) {
        purchaseCompletedAlertTitle = title;
    }

    public static void registerPurchaseCompletedAlertMessage(String message) {
        purchaseCompletedAlertMessage = message;
    }

    public static void registerFailedAlertMessage(String message) {
        failedAlertMessage = message;
    }

    public static void registerPremiumPackInAppKey(String inAppKey) {
        premiumPackInAppKey = inAppKey;
    }

    public static void registerLimitedPremiumPackInAppKey(String inAppKey) {
        limitedPremiumPackInAppKey = inAppKey;
    }

    /** The item packs that the premium pack includes. */
    public static void registerPremiumPackInAppKeys(String[] inAppKeys) {
        premiumPackInAppKeys = inAppKeys;
    }

    public static void setPremiumInAppShopViewClass(Class<? extends JBCAbstractInAppView> viewClass) {
        premiumInAppShopViewClass = viewClass;
    }

    /** A new premium purchase view (of the registered class). */
    public static JBCAbstractInAppView getPremiumInAppView(Context context) {
        try {
            // Needs a public constructor that takes only a Context; no class set, no such
            // constructor or a constructor that throws all come back wrapped in a
            // RuntimeException.
            return premiumInAppShopViewClass.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The price shown for the key until the store tells its own (the locale names the tier's currency). */
    public static void setPriceString(String price, String locale, String inAppKey) {
        // Only the price is stored; the locale argument is not kept.
        priceStrings.put(inAppKey, price);
    }

    /** Takes the store's price for each key where the store has one. */
    public static void syncPriceString(String[] inAppKeys) {
        if (billing == null)
            return;
        for (String key : inAppKeys) {
            // A null from the billing leaves the earlier string in place, so the preset price
            // stays until the store gives one.
            String price = billing.getPrice(key);
            if (price != null)
                priceStrings.put(key, price);
        }
    }

    public static String getPriceString(String inAppKey) {
        return priceStrings.get(inAppKey);
    }

    /** The number in the price string, e.g. "$5.99" gives 5.99. */
    public static Number getPriceNumber(String inAppKey) {
        // Commas become dots and everything but digits and dots is dropped, so "€4,99" gives
        // "4.99"; an unknown key yields "null", which strips to empty.
        String number = String.valueOf(getPriceString(inAppKey)).replace(',', '.').replaceAll("[^0-9.]", "");
        // An empty result gives 0 rather than a parse error.
        return number.isEmpty() ? 0f : Float.parseFloat(number);
    }

    /** The purchase-completed alert; its button runs positiveRunnable. */
    public static void showPurchaseDialog(Runnable positiveRunnable) {
        JBFeature.showPositiveDialog(purchaseCompletedAlertTitle, purchaseCompletedAlertMessage, positiveRunnable);
    }

    public static boolean getOwnedPremiumPack() {
        // Either the regular pack or the limited-offer pack counts as owning premium.
        return billing != null && (billing.isPurchased(premiumPackInAppKey) || billing.isPurchased(limitedPremiumPackInAppKey));
    }

    public static boolean getOwnedInApp(String inAppKey) {
        // A key listed in premiumPackInAppKeys counts as owned through the premium pack even if it
        // was never bought on its own.
        return billing != null && (billing.isPurchased(inAppKey)
                || (Arrays.asList(premiumPackInAppKeys).contains(inAppKey) && getOwnedPremiumPack()));
    }

    public static void purchase(String inAppKey, final JBCInAppBilling.OnPurchaseListener listener) {
        // The alert always shows first, and then the caller hears the same key and error.
        JBCInAppBilling.OnPurchaseListener alerting = new JBCInAppBilling.OnPurchaseListener() {
            @Override
            public void onPurchaseComplete(String key) {
                JBFeature.showPositiveDialog(purchaseCompletedAlertTitle, purchaseCompletedAlertMessage, (Runnable) null);
                if (listener != null) listener.onPurchaseComplete(key);
            }

            @Override
            public void onPurchaseError(String key, int error) {
                JBFeature.showPositiveDialog(null, failedAlertMessage, (Runnable) null);
                if (listener != null) listener.onPurchaseError(key, error);
            }
        };
        // Without billing the failure is reported at once, on the calling thread, with error -1.
        if (billing == null)
            alerting.onPurchaseError(inAppKey, -1);
        else
            billing.purchase(JBFeature.getCurrentActivity(), inAppKey, alerting);
    }

    /* The limited-time offer runs for an hour from the first time it is shown. */

    private static SharedPreferences preferences() {
        // application stays null until register runs.
        return application.getSharedPreferences("JBCInAppService", Context.MODE_PRIVATE);
    }

    public static void newCountDown() {
        // The start is written only once, so later calls never restart the hour.
        if (!preferences().contains("countDownStart"))
            preferences().edit().putLong("countDownStart", System.currentTimeMillis()).apply();
    }

    /** Milliseconds left of the offer, 0 once it is over. */
    public static long getCountDownDuration() {
        // Before newCountDown the start reads as 0, so the offer counts as long over and the
        // result is 0.
        long start = preferences().getLong("countDownStart", 0);
        return Math.max(0, start + COUNT_DOWN_LENGTH - System.currentTimeMillis());
    }

    public static boolean availableCountDownWithInterval(long duration) {
        return duration > 0;
    }

    /**
     * 3,725,000 ms is 3725 s, which gives 01:02:05; Locale.US keeps the digits ASCII.
     */
    public static String getCountDownString(long duration) {
        long s = duration / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** The five-minute span the time left falls in, e.g. "25-30". */
    public static String getCountDownFiveMinuteString(long duration) {
        // Whole minutes are rounded down to a multiple of five: 1,740,000 ms is 29 minutes, which
        // gives 25 and "25-30".
        long m = duration / 60000 / 5 * 5;
        return m + "-" + (m + 5);
    }
}

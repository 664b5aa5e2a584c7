/*
 * Static store for free-unlock state. register must run first, since every counter and flag goes
 * through the application's "JBCInAppFree" preferences. Dialog texts sit in static fields set by
 * registerDialogString and read when the dialogs are shown. Counters and flags are keyed by app
 * version.
 */
package com.privodex.lib.control.inapp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.lang.JBCompleteRunnable;

/**
 * Free unlocks (inviting a friend, a review) and the per-version counters and flags they rest on.
 */
public class JBCInAppFree {

    private static Application application;
    private static String inviteTitle, inviteMessage, laterButtonName, thankYouMessage, reviewMessage;
    private static JBCompleteRunnable completedOpener;

    /**
     * Must be called before any counter or flag method, or preferences() has no application to
     * read from.
     */
    public static void register(Application application) {
        JBCInAppFree.application = application;
    }

    public static void registerDialogString(String inviteTitle, String inviteMessage, String laterButtonName,
                                            String thankYouMessage, String reviewMessage) {
        JBCInAppFree.inviteTitle = inviteTitle;
        JBCInAppFree.inviteMessage = inviteMessage;
        JBCInAppFree.laterButtonName = laterButtonName;
        JBCInAppFree.thankYouMessage = thankYouMessage;
        JBCInAppFree.reviewMessage = reviewMessage;
    }

    /** What runs when the user takes the invite unlock; it calls its completion once done. */
    public static void registerCompletedOpener(JBCompleteRunnable opener) {
        completedOpener = opener;
    }

    /**
     * Passes a null title and the stored thank-you text, so registerDialogString must have run
     * first or that text is null.
     */
    public static void showSuccessDialog(Runnable completion) {
        JBFeature.showPositiveNoCancelDialog(null, thankYouMessage, completion);
    }

    public static void showReviewDialog(Runnable positiveRunnable, Runnable negativeRunnable) {
        // Passes the review text and the later button's name, with null for the other two texts.
        JBFeature.showDialog(null, reviewMessage, null, laterButtonName, positiveRunnable, negativeRunnable);
    }

    public static String getVersionString() {
        return JBFeature.getAppPackageVersionName();
    }

    /** Returns the uses counted so far for the version, then counts one more. */
    public static int getFreeCountUp(String version) {
        // For example, version "1.2" gives the key "FreeCount_1.2": the first call returns 0 and
        // stores 1, and the next call returns 1.
        int count = preferences().getInt("FreeCount_" + version, 0);
        // The read and the write are separate steps, and the stored value is always the count just
        // read plus one.
        preferences().edit().putInt("FreeCount_" + version, count + 1).apply();
        return count;
    }

    public static boolean getFreedForKey(String key, String version) {
        // The key is "Freed_" + key + "_" + version, e.g. "Freed_pro_1.2", and it reads false
        // until set.
        return preferences().getBoolean("Freed_" + key + "_" + version, false);
    }

    public static void setFreedForKey(boolean freed, String key) {
        // Always writes under the current version, so after a version change, getFreedForKey with
        // the new version reads false again.
        preferences().edit().putBoolean("Freed_" + key + "_" + getVersionString(), freed).apply();
    }

    private static SharedPreferences preferences() {
        return application.getSharedPreferences("JBCInAppFree", Context.MODE_PRIVATE);
    }
}

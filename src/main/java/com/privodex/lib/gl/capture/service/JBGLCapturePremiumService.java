/*
 * Premium and shop hooks for the capture screen, built so that nothing is owned or freed in this
 * class: no banner or shop view is returned, and presentation methods just run their callbacks at
 * once. The singleton it manages is typed as CapturePremiumService, not as this class.
 * getOwnedFilter combines the ownership checks: premium filters need the FILTER purchase,
 * review-free filters need the FILTER free state, and all others count as owned. With
 * getOwnedInApp and getFreed returning false here, only plain filters are owned.
 */
package com.privodex.lib.gl.capture.service;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.rookie.camera.service.CapturePremiumService;

import java.util.HashMap;

public class JBGLCapturePremiumService {

    private static final String TAG = "CapturePremiumService";

    /**
     * Callers receive a CapturePremiumService from getService, so any behaviour it adds is not
     * visible in this class.
     */
    public static CapturePremiumService sharedInstance;

    public static void newService() {
        if (sharedInstance == null) {
            sharedInstance = new CapturePremiumService();
        }
    }

    public static CapturePremiumService getService() {
        return sharedInstance;
    }

    public static void releaseService() {
        sharedInstance = null;
    }

    public enum InAppType {
        LAYOUT,
        FILTER,
        FULL,
        SETTING,
    }

    public enum FreeType {
        FILTER,
    }

    public interface Callback {
        void premiumServiceShopWillAppear(JBGLCapturePremiumService service, View shopView);
        void premiumServiceShopWillClose(JBGLCapturePremiumService service, View shopView);
        void premiumServicePurchased(JBGLCapturePremiumService service, InAppType inAppType);
        void premiumServiceFreed(JBGLCapturePremiumService service, FreeType freeType);
    }

    public void setServiceCallback(Callback callback) {}

    public View getInAppBanner(Context context, InAppType inAppType) {
        return null;
    }

    public int getInAppBannerHeight(InAppType inAppType) {
        return 0;
    }

    public void animateInAppBanner(View inAppBanner) {}

    /**
     * The completion runs synchronously before the null return, so callers must not rely on a shop
     * view existing when it fires.
     */
    public View presentShopView(ViewGroup viewController, InAppType inAppType, Runnable completion) {
        if (completion != null) completion.run();
        return null;
    }

    /**
     * Runs init before completion, both on the calling thread.
     */
    public View presentShopViewWithoutAnimation(ViewGroup viewController, InAppType inAppType, Runnable init, Runnable completion) {
        if (init != null) init.run();
        if (completion != null) completion.run();
        return null;
    }

    public void animateShopView(View shopView, HashMap<String, String> options, Runnable completion) {}

    public void releaseShopView(View shopView, Runnable completion) {
        if (completion != null) completion.run();
    }

    public View getShopView() { return null; }

    // Check

    public boolean getOwnedInApp(InAppType inAppType) { return false; }

    /**
     * The filter must be non-null; premium is checked before freeWithReview, so a filter flagged
     * as both needs the purchase.
     */
    public boolean getOwnedFilter(JBGLCaptureFilter filter) { return (filter.premium) ? getOwnedInApp(InAppType.FILTER) : (filter.freeWithReview) ? getFreed(FreeType.FILTER) : true; }

    public void showFreeDialog(FreeType freeType, String message, String messageForDone) {

    }

    public boolean getFreed(FreeType freeType) {
        return false;
    }

    // Back button

    public boolean onBackPressed() {
        // Consumes the back press only when a shop view exists, which in this class never happens.
        return (getShopView() != null);
    }
}

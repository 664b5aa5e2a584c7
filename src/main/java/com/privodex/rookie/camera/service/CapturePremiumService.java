/*
 * Answers the capture library's premium questions for the camera: which banner view to show for a
 * locked item, how tall that banner is, how to animate it, and whether an item is owned. Every
 * InAppType goes through getBannerType, so LAYOUT gets the layout banner and every other type gets
 * the filter banner. Ownership checks the banner type's in-app key for FILTER and LAYOUT, and the
 * premium pack for any other type. After a purchase, performOwnedInApp has the live theme and
 * collage layouts redraw their locks.
 */
package com.privodex.rookie.camera.service;

import android.content.Context;
import android.view.View;

import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.gl.capture.manager.JBGLCaptureViewManager;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.rookie.inapp.InAppBanner;

/**
 * The camera's premium filters and layouts: owned when the app's in-app service says their pack
 * (or the premium pack) is purchased; the banners offering them are the app's InAppBanners.
 */
public class CapturePremiumService extends JBGLCapturePremiumService {

    private static InAppBanner.Type getBannerType(InAppType inAppType) {
        return inAppType == InAppType.LAYOUT ? InAppBanner.Type.LAYOUT : InAppBanner.Type.FILTER;
    }

    @Override
    public View getInAppBanner(Context context, InAppType inAppType) {
        return InAppBanner.getBanner(context, getBannerType(inAppType));
    }

    @Override
    public int getInAppBannerHeight(InAppType inAppType) {
        return InAppBanner.getBannerHeight(getBannerType(inAppType));
    }

    /**
     * The view must be one that getInAppBanner returned, because the cast fails for any other
     * View.
     */
    @Override
    public void animateInAppBanner(View inAppBanner) {
        ((InAppBanner) inAppBanner).animate(null);
    }

    @Override
    public boolean getOwnedInApp(InAppType inAppType) {
        if (inAppType == InAppType.FILTER || inAppType == InAppType.LAYOUT) {
            return JBCInAppService.getOwnedInApp(getBannerType(inAppType).asInAppKey());
        }
        return JBCInAppService.getOwnedPremiumPack();
    }

    /** After a purchase: the camera's filter and layout lists drop the locks of what is now owned. */
    public void performOwnedInApp(String[] inAppKeys) {
        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();
        // The manager is null when no capture view has been built, and then there is nothing to
        // refresh.
        if (viewManager != null) {
            viewManager.getThemeLayout().refreshViewsForPurchased();
            viewManager.getCollageLayout().refreshViewsForPurchased();
        }
    }
}

/*
 * A static slot for an app-supplied adapter that sizes, creates, loads and resets the photo list's
 * ad view. Ads are used only once an adapter is set and the in-app ad switch also allows them.
 */
package com.privodex.lib.gallery.ad;

import android.content.Context;
import android.view.View;

import com.privodex.lib.control.inapp.JBCInAppAd;

/**
 * The gallery's ad banner, given by the app's adapter.
 */
public class JBGalleryAd {

    public interface Adapter {
        int getPhotoListAdViewHeight();
        View getPhotoListAdView(Context context);
        void loadPhotoListAdView(View adView, Runnable loaded, Runnable failed, boolean animated);
        void resetPhotoListAdView(View adView);
    }

    /**
     * Null until setAdapter is called, and useAd returns false while it is null.
     */
    private static Adapter adapter;

    public static void setAdapter(Adapter adapter) {
        JBGalleryAd.adapter = adapter;
    }

    public static Adapter getAdapter() {
        return adapter;
    }

    public static boolean useAd() {
        return adapter != null && JBCInAppAd.useAd();
    }
}

// Stand-in for the Tencent GDT ad SDK's com.qq.e.ads.banner2.UnifiedBannerView: loading shows a placeholder
// banner (a solid block with the word "Ad") and reports it through the listener on the main thread.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /** Seconds between banner changes; the placeholder never changes. */
    public void setRefresh(int seconds) {
    }

    /**
     * Never calls onNoAD or any click callback here and requests nothing, unlike the SDK, whose
     * loads can fail.
     */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView ad = new TextView(getContext());
            ad.setText("Ad");
            ad.setGravity(Gravity.CENTER);
            ad.setTextColor(Color.WHITE);
            ad.setBackgroundColor(0xFF26A69A);
            removeAllViews();
            addView(ad, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            listener.onADReceive();
            listener.onADExposure();
        });
    }

    public void destroy() {
        removeAllViews();
    }

    public Map<String, Object> getExt() {
        return Collections.emptyMap();
    }
}

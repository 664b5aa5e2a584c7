/*
 * Shows a solid banner and reports videoPrepared to its callback once the view has been attached
 * and one turn of the UI message queue has passed. The prepared flag remembers that moment, so a
 * callback set later is told at once instead of waiting.
 */
package com.privodex.rookie.shop;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The shop's upgrade banner. It stands where the upgrade video plays; the video is art this build
 * lacks, so it is a solid banner with a word, "prepared" once it is on screen.
 */
public class ShopUpgradeControl extends TextView {

    public interface VideoStateCallback {
        void videoPrepared();
    }

    private VideoStateCallback videoCallback;
    private boolean prepared;

    public ShopUpgradeControl(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(40, 60, 120));
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setText(context.getString(com.privodex.rookie.R.string.shop_upgrade));
    }

    /**
     * If preparation already happened, a newly set callback is called right here; passing null
     * stops further reports.
     */
    public void setVideoCallback(VideoStateCallback callback) {
        videoCallback = callback;
        if (prepared && callback != null)
            callback.videoPrepared();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posting defers the report until the current attach work on the UI thread is done; each
        // attach posts again, so a callback can be told more than once.
        post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (videoCallback != null)
                    videoCallback.videoPrepared();
            }
        });
    }
}

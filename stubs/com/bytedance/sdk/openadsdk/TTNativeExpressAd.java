// Stand-in for the Pangolin ad SDK's com.bytedance.sdk.openadsdk.TTNativeExpressAd: renders a placeholder
// (a solid block with the word "Ad" and a close "×" that opens the dislike dialog or reports the dislike).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class TTNativeExpressAd {
    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private TTDislikeDialogAbstract dislikeDialog;
    private FrameLayout view;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Always reports success here, never onRenderFail as the SDK can, and no click ever reaches
     * onAdClicked.
     */
    public void render() {
        float density = context.getResources().getDisplayMetrics().density;
        int width = Math.round(slot.expressWidth * density);
        int height = slot.expressHeight > 0 ? Math.round(slot.expressHeight * density) : width / 2;
        view = new FrameLayout(context);
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(0xFF5C6BC0);
        view.addView(ad, width, height);
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setPadding(height / 8, 0, height / 8, 0);
        close.setOnClickListener(v -> {
            if (dislikeDialog != null) {
                dislikeDialog.show();
            } else if (dislikeCallback != null) {
                dislikeCallback.onSelected(0, "不感兴趣");
            }
        });
        view.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null && view != null) {
                listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
                listener.onAdShow(view, getInteractionType());
            }
        });
    }

    public void destroy() {
        view = null;
    }

    /**
     * A fixed single reason here, not the ad's own list as in the SDK.
     */
    public List<FilterWord> getFilterWords() {
        return Collections.singletonList(new FilterWord("不感兴趣"));
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        dislikeDialog = dialog;
    }

    /**
     * The activity is ignored here. The SDK shows its own dislike dialog, while this stub's close
     * button reports position 0 straight to the callback.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    /** Placeholder ads open a landing page; they download nothing. */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}

/*
 * Full-screen dialog with a native feed ad, built like the exit dialog: onCreate inflates the
 * layout, binds two text buttons and asks InformationFlowHelper to fill the ad container. The yes
 * button only dismisses. The no button dismisses and then notifies the caller's OnRemoteListener.
 */
package com.ixlefen.xihdjp.crazyemoji.ad.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlefen.xihdjp.crazyemoji.R;
import com.ixlefen.xihdjp.crazyemoji.ad.helper.InformationFlowHelper;
import com.ixlefen.xihdjp.crazyemoji.ad.util.Tool;

public class HomePageDialog extends Dialog implements View.OnClickListener {

    /**
     * The activity showing the dialog; showInfoAd needs it to bind the ad's dislike (close) button.
     */
    private Activity activity;
    private final OnRemoteListener listener;
    private final Context context;
    private FrameLayout mADLayout;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (listener != null) {
                listener.onRemoteSuccess();
            }
            mHandler.removeCallbacksAndMessages(null);
        }
    };

    /**
     * The listener may be null; every call site checks it before use.
     */
    public HomePageDialog(@NonNull Context context, OnRemoteListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        // Set only for an Activity context; otherwise null reaches showInfoAd.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_page);
        setCanceledOnTouchOutside(true);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.transparent)));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();

        // The width margin here is 90, so a px2dip result of 360 requests 270; height is passed as
        // 0.
        InformationFlowHelper.create(context).showInfoAd(mADLayout, Tool.px2dip(context, Tool.getScreenWidth(context)) - 90, 0, activity);
    }

    private void initView() {
        mADLayout = findViewById(R.id.ll_ad_layout);
        findViewById(R.id.tv_yes).setOnClickListener(this);
        findViewById(R.id.tv_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // For no, dismiss happens before the callback; yes never calls the listener.
        switch (view.getId()) {
            case R.id.tv_yes:
                dismiss();
                break;
            case R.id.tv_no:
                dismiss();
                if (listener != null) {
                    listener.onRemoteSuccess();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called only from the no button, after the dialog is dismissed.
     */
    public interface OnRemoteListener {
        void onRemoteSuccess();
    }
}

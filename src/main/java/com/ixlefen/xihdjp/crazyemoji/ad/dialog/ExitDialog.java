/*
 * Full-screen exit confirmation dialog with a native feed ad. onCreate inflates the layout, binds
 * the two buttons and asks InformationFlowHelper to fill the ad container, and onStop asks it to
 * destroy the ad. The yes button notifies the caller's listener and then dismisses, while the no
 * button only dismisses. Back press does not cancel the dialog.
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

public class ExitDialog extends Dialog implements View.OnClickListener {

    private String TAG = "AddCityDialog";
    /**
     * The activity showing the dialog; showInfoAd needs it to bind the ad's dislike (close) button.
     */
    private Activity activity;
    private final ExitDialog.OnClickListener listener;
    private final Context context;
    private FrameLayout mADLayout;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (listener != null) {
                listener.onClick();
            }
            mHandler.removeCallbacksAndMessages(null);
        }
    };

    public ExitDialog(@NonNull Context context, ExitDialog.OnClickListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
        // Only an Activity context fills this field; otherwise null is passed on to showInfoAd.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        setCanceledOnTouchOutside(true);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.transparent)));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();

        // Ad width is px2dip of getScreenWidth less 40, so a px2dip result of 360 requests 320;
        // height is passed as 0.
        InformationFlowHelper.create(context).showInfoAd(mADLayout, Tool.px2dip(context, Tool.getScreenWidth(context)) - 40, 0, activity);
    }

    private void initView() {
        mADLayout = findViewById(R.id.fl_ad);
        findViewById(R.id.btn_yes).setOnClickListener(this);
        findViewById(R.id.btn_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Yes calls the listener before dismiss, no dismisses without calling it, and any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.btn_no:
                dismiss();
                break;
            case R.id.btn_yes:
                if (listener != null) {
                    listener.onClick();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the ad requested in onCreate once the dialog is no longer visible.
        InformationFlowHelper.create(getContext()).destroy();
    }

    /**
     * Callback fired only by the yes button.
     */
    public interface OnClickListener {
        void onClick();
    }
}

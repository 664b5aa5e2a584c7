/*
 * Dialog that shows a native feed ad above a single button. Clicking the button dismisses the
 * dialog and opens RewardVideoActivity. Unlike the other dialogs, its window height wraps its
 * content.
 */
package com.ixlefen.xihdjp.crazyemoji.ad.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlefen.xihdjp.crazyemoji.R;
import com.ixlefen.xihdjp.crazyemoji.ad.activity.RewardVideoActivity;
import com.ixlefen.xihdjp.crazyemoji.ad.helper.InformationFlowHelper;
import com.ixlefen.xihdjp.crazyemoji.ad.util.Tool;

public class SaveDialog extends Dialog implements View.OnClickListener {

    private final Context context;
    private FrameLayout mADLayout;
    private Activity activity;

    /**
     * The context starts the next activity, while the activity is only handed to showInfoAd for
     * the ad's dislike button.
     */
    public SaveDialog(@NonNull Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad);
        setCanceledOnTouchOutside(true);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.transparent)));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();

        // The width margin here is 60, so a px2dip result of 360 requests 300.
        InformationFlowHelper.create(context).showInfoAd(mADLayout, Tool.px2dip(context, Tool.getScreenWidth(context)) - 60, 0, activity);
    }

    private void initView() {
        mADLayout = findViewById(R.id.ll_ad_layout);
        findViewById(R.id.tv_dialog_know).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only tv_dialog_know has this listener, so no id check is needed; the dialog closes
        // before the new activity starts.
        dismiss();
        Intent mIntent = new Intent(context, RewardVideoActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when the context is not an Activity,
        // such as the application context.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }
}

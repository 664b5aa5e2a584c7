/*
 * Full-screen, non-cancellable consent dialog for the user agreement and privacy statement. The
 * two link texts open WebActivity with a title and a flg extra, and the dialog stays open.
 * Agreeing dismisses the dialog, records consent in shared preferences and asks the listener to
 * display an ad. Disagreeing ends the process.
 */
package com.ixlefen.xihdjp.crazyemoji.ad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.ixlefen.xihdjp.crazyemoji.R;
import com.ixlefen.xihdjp.crazyemoji.ad.activity.WebActivity;
import com.ixlefen.xihdjp.crazyemoji.ad.util.Constants;
import com.ixlefen.xihdjp.crazyemoji.ad.util.SharedPreUtils;

public class UserPolicyDialog extends Dialog implements View.OnClickListener {

    private String TAG = "UserPolicyDialog";
    private final Context context;
    /**
     * May be null; displayAd is then skipped after agreement.
     */
    private OnDialogDismissListener listener;

    public UserPolicyDialog(@NonNull Context context, OnDialogDismissListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_policy);
        setCanceledOnTouchOutside(true);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.transparent)));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        findViewById(R.id.tv_dialog_disagree).setOnClickListener(this);
        findViewById(R.id.tv_dialog_agree).setOnClickListener(this);
        findViewById(R.id.tv_yonghu).setOnClickListener(this);
        findViewById(R.id.tv_yinsi).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both link cases start WebActivity with the same extra keys and differ only in title
            // and flg (2 here, 1 for privacy); the dialog stays open behind it.
            case R.id.tv_yonghu:
                Intent userAgreeIntent = new Intent(context, WebActivity.class);
                userAgreeIntent.putExtra("title", "用户协议");
                userAgreeIntent.putExtra("flg", 2);
                context.startActivity(userAgreeIntent);
                break;
            case R.id.tv_yinsi:
                Intent privacyIntent = new Intent(context, WebActivity.class);
                privacyIntent.putExtra("title", "隐私声明");
                privacyIntent.putExtra("flg", 1);
                context.startActivity(privacyIntent);
                break;
            case R.id.tv_dialog_agree:
                // The order is dismiss, save consent, then call displayAd, so the ad is requested
                // with the dialog already gone.
                dismiss();
                // The POLICY_AGREED flag is set to true on agreement; its reading elsewhere
                // decides whether this dialog shows again.
                SharedPreUtils.getInstance().putBoolean(Constants.POLICY_AGREED, true);
                if (listener != null) {
                    listener.displayAd();
                }
                break;
            case R.id.tv_dialog_disagree:
                // System.exit(0) ends the whole process at once without saving anything, so
                // POLICY_AGREED stays unset.
                System.exit(0);
                break;
            default:
                break;
        }
    }

    /**
     * Its one method runs only after the user agrees.
     */
    public interface OnDialogDismissListener {
        void displayAd();
    }
}

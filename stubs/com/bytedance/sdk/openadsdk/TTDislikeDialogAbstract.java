// Stand-in for the Pangolin ad SDK's com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract: the base of a
// custom dislike dialog.
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;

public abstract class TTDislikeDialogAbstract extends Dialog {
    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }
}

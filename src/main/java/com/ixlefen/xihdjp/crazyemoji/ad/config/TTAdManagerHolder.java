/*
 * Wraps the Pangolin SDK's static entry points: init builds the SDK config from the app id
 * constant and the app's name, and get hands out the SDK's ad manager.
 */
package com.ixlefen.xihdjp.crazyemoji.ad.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ixlefen.xihdjp.crazyemoji.R;
import com.ixlefen.xihdjp.crazyemoji.ad.util.Constants;

/**
 * Starts the Pangolin (穿山甲) ad SDK once; get() is its ad manager.
 */
public class TTAdManagerHolder {

    public static void init(Context context) {
        // The app name given to the SDK is read from R.string.app_name through the context passed
        // in.
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(Constants.PANGOLIN_APP_ID)
                .appName(context.getString(R.string.app_name))
                .build());
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}

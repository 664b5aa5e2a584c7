// Stand-in for the Pangolin ad SDK's com.bytedance.sdk.openadsdk.TTAdManager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /** The real SDK asks for the phone-state and location permissions here; the stand-in asks nothing. */
    public void requestPermissionIfNecessary(Context context) {
        Log.d("TTAdSdk", "requestPermissionIfNecessary");
    }
}

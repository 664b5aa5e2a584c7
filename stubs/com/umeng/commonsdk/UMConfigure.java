// Stand-in for the Umeng analytics SDK's com.umeng.commonsdk.UMConfigure: calls are accepted and logged.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    /**
     * In this stub pushSecret goes unused, unlike in the SDK.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
        Log.d("Umeng", "init " + context.getPackageName() + " deviceType=" + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        Log.d("Umeng", "setLogEnabled " + enabled);
    }

    public static void setEncryptEnabled(boolean enabled) {
        Log.d("Umeng", "setEncryptEnabled " + enabled);
    }
}

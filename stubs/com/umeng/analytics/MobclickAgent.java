// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent: calls are accepted and logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    /**
     * Only AUTO is defined in this stub, while the SDK's enum also has manual modes.
     */
    public enum PageMode { AUTO }

    public static void setPageCollectionMode(PageMode mode) {
        Log.d("Umeng", "setPageCollectionMode " + mode);
    }

    public static void onResume(Context context) {
        Log.d("Umeng", "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d("Umeng", "onPause " + context.getClass().getName());
    }

    public static void onPageStart(String page) {
        Log.d("Umeng", "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.d("Umeng", "onPageEnd " + page);
    }
}

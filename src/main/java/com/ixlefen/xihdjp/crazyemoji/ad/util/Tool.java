/*
 * Static helpers for rounding pixels to dip and reading the screen width. They also keep an int
 * store in the "share" preferences file, apart from SharedPreUtils' "config" file, and return a
 * device identifier with a fallback.
 */
package com.ixlefen.xihdjp.crazyemoji.ad.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixlefen.xihdjp.crazyemoji.ad.application.App;

public class Tool {

    public static int px2dip(Context context, float px) {
        // Adding 0.5 before the int cast rounds to nearest for positive input. For example, 300 px
        // at density 2.0 gives 150.5, which casts to 150, while 301 px gives 151.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** An int kept in the application's preferences (0 when never set). */
    public static int getShareValue(String key) {
        return App.getContext().getSharedPreferences("share", Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void setShareValue(String key, int value) {
        App.getContext().getSharedPreferences("share", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /** The device id; without the phone-state permission, the Android id. */
    public static String getIMEI(Context context) {
        try {
            // getDeviceId throws SecurityException when the phone-state permission is missing, and
            // that sends control to the Android id below.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }
}

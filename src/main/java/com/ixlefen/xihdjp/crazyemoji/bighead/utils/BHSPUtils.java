/*
 * Keeps one JSON string in a private SharedPreferences file; each save replaces the last one, and
 * reads fall back to defValue when none is stored.
 */
package com.ixlefen.xihdjp.crazyemoji.bighead.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlefen.xihdjp.crazyemoji.bighead.config.BHConstant;

public class BHSPUtils {

    public static void saveBHBean(Context context, String json) {
        SharedPreferences sp = context.getSharedPreferences("custom_bh_sp_data", Context.MODE_PRIVATE);
        // apply updates the in-memory value at once and writes to disk in the background.
        sp.edit().putString(BHConstant.SPDATA, json).apply();
    }

    public static String getBHBean(Context context, String defValue) {
        SharedPreferences sp = context.getSharedPreferences("custom_bh_sp_data", Context.MODE_PRIVATE);
       return sp.getString(BHConstant.SPDATA,defValue);
    }
}

/*
 * A single shared instance reads and writes booleans in the "config" preferences file. Each call
 * looks the file up again through App.getContext(), so no context is held.
 */
package com.ixlefen.xihdjp.crazyemoji.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlefen.xihdjp.crazyemoji.ad.application.App;

/**
 * The app's settings, kept in the application's preferences.
 */
public class SharedPreUtils {
    private static final SharedPreUtils instance = new SharedPreUtils();

    public static SharedPreUtils getInstance() {
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes them to disk in the background.
        preferences().edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // A key that was never written reads as false, so POLICY_AGREED counts as not agreed until
        // someone stores true.
        return preferences().getBoolean(key, false);
    }

    private SharedPreferences preferences() {
        return App.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }
}

/*
 * Writes a message to the Android log at debug level under the given tag.
 */
package com.ixlefen.xihdjp.crazyemoji.ad.util;

import android.util.Log;

public class Logger {
    public static void outPut(String tag, String msg) {
        Log.d(tag, msg);
    }
}

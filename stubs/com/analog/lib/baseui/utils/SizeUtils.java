// Stand-in for the private UI library analog baseui's com.analog.lib.baseui.utils.SizeUtils.
package com.analog.lib.baseui.utils;

import android.content.res.Resources;

public class SizeUtils {
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}

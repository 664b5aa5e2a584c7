// Stand-in for the private UI library analog baseui's com.analog.lib.baseui.utils.EmptyUtils.
package com.analog.lib.baseui.utils;

public class EmptyUtils {
    /** Null, or a text with no characters. */
    public static boolean isEmpty(Object obj) {
        return obj == null || obj instanceof CharSequence && ((CharSequence) obj).length() == 0;
    }
}

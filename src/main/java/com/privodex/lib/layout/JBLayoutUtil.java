/*
 * Turns a formatted size string into a float size, using the text after "default:" up to the first
 * bar when that marker is present, else the whole string; also gives a fixed default scale.
 */
package com.privodex.lib.layout;

import com.privodex.lib.others.geometry.JBSize;

public class JBLayoutUtil {
    public static JBSize<Float> getFloatSize(String formattedString) {
        // find default scale
        JBSize<Float> floatSize;
        int startIndex = formattedString.indexOf("default:");
        if (startIndex >= 0) {
            String sizeString;

            int endIndex = formattedString.indexOf("|");

            if (endIndex >= 0) {
                // 8 skips the length of "default:"; e.g. "default:A|B" passes "A".
                sizeString = formattedString.substring(startIndex + 8, endIndex);
            } else {
                sizeString = formattedString.substring(startIndex + 8);
            }

            floatSize = JBSize.getFloatSize(sizeString);

        } else {
            floatSize = JBSize.getFloatSize(formattedString);
        }
        return floatSize;
    }

    public static float getDefaultScale() {
        return 2.0f;
    }
}

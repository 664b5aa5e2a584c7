/*
 * Maps a theme name and filter position to the background color of that filter's thumbnail, using
 * one fixed color table per theme family.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.graphics.Color;

public class JBGLCaptureThemeThumbnailColor {

    private static final String TAG = "ThumbnailColor";

    /**
     * 12 colors, used for any theme name not matched in getFilterColor, so valid positions are 0
     * to 11.
     */
    private static final int[] BASIC_FILTER_COLORS = {
            Color.rgb(255, 173, 10),
            Color.rgb(245, 148, 19),
            Color.rgb(143, 190, 29),
            Color.rgb(6, 119, 83),
            Color.rgb(38, 181, 173),
            Color.rgb(0, 103, 132),
            Color.rgb(228, 97, 56),
            Color.rgb(238, 64, 49),
            Color.rgb(109, 159, 243),
            Color.rgb(65, 112, 231),
            Color.rgb(70, 56, 45),
            Color.rgb(51, 51, 51)
    };

    /**
     * 13 colors, for "Ordinary Moment".
     */
    private static final int[] ORDINARY_FILTER_COLORS = {
            Color.rgb(41, 41, 41),
            Color.rgb(68, 59, 50),
            Color.rgb(85, 83, 80),
            Color.rgb(64, 60, 57),
            Color.rgb(75, 66, 57),
            Color.rgb(59, 51, 44),
            Color.rgb(37, 35, 34),
            Color.rgb(71, 71, 70),
            Color.rgb(52, 52, 52),
            Color.rgb(42, 42, 42),
            Color.rgb(43, 37, 34),
            Color.rgb(21, 21, 21),
            Color.rgb(13, 13, 13)
    };

    /**
     * 12 colors, shared by "Art Color" and "Fine Monotone".
     */
    private static final int[] FINE_ART_FILTER_COLORS = {
            Color.rgb(68, 59, 50),
            Color.rgb(85, 83, 80),
            Color.rgb(64, 60, 57),
            Color.rgb(75, 66, 57),
            Color.rgb(59, 51, 44),
            Color.rgb(37, 35, 34),
            Color.rgb(71, 71, 70),
            Color.rgb(52, 52, 52),
            Color.rgb(42, 42, 42),
            Color.rgb(43, 37, 34),
            Color.rgb(21, 21, 21),
            Color.rgb(13, 13, 13)
    };

    /**
     * 10 colors, for "Natural Beauty".
     */
    private static final int[] BEAUTY_FILTER_COLORS = {
            Color.rgb(254, 130, 133),
            Color.rgb(253, 99, 103),
            Color.rgb(254, 114, 136),
            Color.rgb(245, 63, 93),
            Color.rgb(227, 132, 217),
            Color.rgb(171, 75, 155),
            Color.rgb(195, 89, 136),
            Color.rgb(191, 38, 107),
            Color.rgb(182, 61, 86),
            Color.rgb(131, 31, 52)
    };


    /**
     * Names are compared ignoring case. Position -1 returns 0; any other position outside the
     * chosen table throws ArrayIndexOutOfBoundsException, e.g. position 10 for "natural beauty",
     * whose table holds 10 entries.
     */
    public static int getFilterColor(String groupName, int position) {

        int color = 0;

        if (position == -1) {
            // Leaves color at its initial 0.
            color = color;
        } else if (groupName.equalsIgnoreCase("Natural Beauty")) {
            color = BEAUTY_FILTER_COLORS[position];
        } else if (groupName.equalsIgnoreCase("Ordinary Moment")) {
            color = ORDINARY_FILTER_COLORS[position];
        } else if (groupName.equalsIgnoreCase("Art Color") || groupName.equalsIgnoreCase("Fine Monotone")) {
            color = FINE_ART_FILTER_COLORS[position];
        } else {
            color = BASIC_FILTER_COLORS[position];
        }

        return color;
    }
}

/*
 * Maps a filter name and index to a thumbnail colour from one of three fixed palettes, and picks a
 * point colour from the filter name and one in-app purchase flag. Both methods are stateless
 * static lookups. Name matching ignores case, and any name not listed falls back to the basic
 * palette or the default point colour.
 */
package com.privodex.rookie.util;

import android.graphics.Color;

import com.privodex.lib.control.inapp.JBCInAppService;

public class ThumbnailColorUtil {

    /**
     * 각 컬러 정의
     */
    private static final int BASIC_FILTER_COLORS[] = { Color.rgb(255, 173, 10),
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
                                                        Color.rgb(51, 51, 51) };

    /**
     * Twelve entries, so valid indices for the three names matched to this palette are 0 to 11;
     * the basic palette above also holds twelve.
     */
    private static final int ORDINARY_FILTER_COLORS[] = { Color.rgb(68, 59, 50),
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
                                                            Color.rgb(13, 13, 13) };

    /**
     * Only ten entries, so index 10 or 11, which is valid for the other palettes, throws
     * ArrayIndexOutOfBoundsException for Natural Beauty.
     */
    private static final int BEAUTY_FILTER_COLORS[] = { Color.rgb(254, 130, 133),
                                                        Color.rgb(253, 99, 103),
                                                        Color.rgb(254, 114, 136),
                                                        Color.rgb(245, 63, 93),
                                                        Color.rgb(227, 132, 217),
                                                        Color.rgb(171, 75, 155),
                                                        Color.rgb(195, 89, 136),
                                                        Color.rgb(191, 38, 107),
                                                        Color.rgb(182, 61, 86),
                                                        Color.rgb(131, 31, 52) };

    /**
     * Returns the palette entry at filterIndex, so the caller must keep the index within the
     * chosen palette. For example, ("art color", 3) matches Art Color case-insensitively and
     * returns ORDINARY_FILTER_COLORS[3], rgb(75, 66, 57).
     */
    public static int getFilterColor(String filterName, int filterIndex) {

        // -1 acts as a no-selection value and returns 0, a fully transparent ARGB value. This
        // check runs before filterName is used, so a null name is tolerated only in this case.
        if (filterIndex == -1)  {
            return 0;
        }

        if (filterName.equalsIgnoreCase("Natural Beauty")) {
            return BEAUTY_FILTER_COLORS[filterIndex];
        } else if (filterName.equalsIgnoreCase("Ordinary Moment") || filterName.equalsIgnoreCase("Art Color") || filterName.equalsIgnoreCase("Fine Monotone")) {
            return ORDINARY_FILTER_COLORS[filterIndex];
        }

        return BASIC_FILTER_COLORS[filterIndex];
    }

    public static int getPointColor(String filterName) {

        // The owned-purchase check comes before every name check and yields the same value as the
        // final fallback. The four names below therefore get the alternative colour only while
        // that purchase is not owned.
        if (JBCInAppService.getOwnedInApp("rookie.iap001.filter")) {
            return Color.rgb(255, 136, 35);
        }

        if (filterName.equalsIgnoreCase("Ordinary Moment") ||
        filterName.equalsIgnoreCase("Natural Beauty") ||
        filterName.equalsIgnoreCase("Vintage Classic") ||
        filterName.equalsIgnoreCase("Heavy Rain")) {
            return Color.rgb(0, 170, 250);
        }

        return Color.rgb(255, 136, 35);
    }
}

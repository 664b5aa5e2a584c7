/*
 * Holds mutable static settings: asset folder paths for layout resources and thumbnails, and a
 * pixel-count limit.
 */
package com.privodex.lib.layout;

public class JBLayoutSetting {
    public static String elementAssetPath = "layout/magazine/resource";
    public static String attachmentAssetPath = "layout/magazine/resource";

    public static String thumbnailAssetPath = "layout/magazine/thumb";
    public static String collectionAssetPath = "layout/magazine/thumb";

    public static int limitPixelsCount = 16777216;

}

/*
 * Process-wide values kept in public static fields, set by start-up code and read anywhere.
 */
package com.privodex.rookie.util.old;

/** Device values found at start-up. */
public class Common {
    public static int SDK_VERSION;
    /** Megabytes. */
    public static int MAX_MEMORY;
    public static int HEAP_SIZE;
    public static int LARGE_HEAP_SIZE;
    /** Longest side of the editor's preview; PreviewSizeService sets it from the device. */
    public static int SIZE_MAX_PREVIEW = 640;
    public static boolean isViewSquareResolution;
    /**
     * Null until start-up code fills it.
     */
    public static Size<Integer> displaySize;
}

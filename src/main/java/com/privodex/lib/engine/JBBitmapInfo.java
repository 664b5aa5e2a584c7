/*
 * Holds one engine image as a width, a height and a packed ARGB int array stored row by row, plus
 * a serial identifier. JBImage reads and replaces the array directly. Releasing sets it to null,
 * after which getBitmap gives null.
 */
package com.privodex.lib.engine;

import android.graphics.Bitmap;

/**
 * An engine image: unpremultiplied ARGB pixels in a plain int array. Every JBImage call returns a
 * new one that the caller owns and frees with JBImage.releaseBitmapInfo; getBitmap hands out a
 * new Bitmap each time, so a caller may recycle it while the image lives on.
 */
public class JBBitmapInfo {

    /**
     * Shared by all instances; the constructor raises it under the class lock, so images built at
     * the same time on two threads get different identifiers, starting at 1.
     */
    private static int count;

    final int width, height;
    int[] pixels;
    private final int identifier;

    JBBitmapInfo(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        synchronized (JBBitmapInfo.class) { identifier = ++count; }
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getIdentifier() { return identifier; }

    /** A new immutable Bitmap of the pixels, or null once released. */
    public Bitmap getBitmap() {
        // The array is read once into a local, so the null check and the copy see the same array.
        int[] px = pixels;
        return px == null ? null : Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888);
    }
}

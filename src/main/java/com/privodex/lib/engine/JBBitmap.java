/*
 * Two bitmap helpers for the engine. glassBitmap runs a bitmap through JBImage's resize, blur and
 * tone-table steps and turns the result back into a Bitmap. resizeBitmapLimited keeps a bitmap
 * within the device's GL texture size.
 */
package com.privodex.lib.engine;

import android.graphics.Bitmap;

import com.privodex.lib.others.JBDevice;

/** Bitmap helpers of the engine. */
public class JBBitmap {

    /** A frosted-glass backdrop: a quarter-size copy blurred by radius px (three box passes) and darkened by darkness (0..1). */
    public static Bitmap glassBitmap(Bitmap src, float darkness, float radius) {
        JBBitmapInfo info = JBImage.createBitmapInfoWithBitmap(src);
        // 1200 × 800 becomes 300 × 200, and the radius then applies at this size, so 4 px covers
        // about 16 px of the original.
        JBBitmapInfo small = JBImage.ResizeBitmap(info.width / 4, info.height / 4, info);
        int r = Math.round(radius);
        small.pixels = JBImage.blur(small.pixels, small.width, small.height, r, r, r);
        // Each channel is multiplied by 1 − darkness: 0.23 gives 0.77, so a level of 200 becomes
        // 154.
        return JBImage.lut(small, v -> v * (1 - darkness)).getBitmap();
    }

    public static Bitmap glassBitmap(Bitmap src) {
        return glassBitmap(src, 0.23f, 4f);
    }

    /** The bitmap itself when its longer side fits one GL texture, else a copy scaled down to fit. */
    public static Bitmap resizeBitmapLimited(Bitmap src) {
        int limit = JBDevice.getGlMaximumTextureLength(), w = src.getWidth(), h = src.getHeight();
        // A limit of 0 or less counts as unknown and leaves the bitmap alone; when it fits, the
        // same object comes back, not a copy.
        if (limit <= 0 || Math.max(w, h) <= limit) return src;
        // 8000 × 6000 with a limit of 4096 gives scale 0.512, which makes 4096 × 3072.
        float scale = limit / (float) Math.max(w, h);
        return Bitmap.createScaledBitmap(src, Math.round(w * scale), Math.round(h * scale), true);
    }
}

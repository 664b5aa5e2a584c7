/*
 * Opens files from the registered Application's assets and decodes them into Bitmaps; register
 * must run first. Every bitmap getter ends in getBitmap(path, outPadding, options), which closes
 * the stream and turns an IOException into null. Thumbnails are decoded twice: first only the
 * bounds, to pick a power-of-two sample size.
 */
package com.privodex.lib.others.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

/** Files and pictures in the app's assets. */
public class JBAssetUtil {
    /** PREVIEW is the texture as stored; THUMBNAIL is it decoded at most THUMBNAIL_LENGTH long. */
    public enum BitmapType { PREVIEW, THUMBNAIL }

    private static final int THUMBNAIL_LENGTH = 256;
    private static Application application;

    public static void register(Application app) {
        application = app;
    }

    public static InputStream open(String path) throws IOException {
        // The caller owns the returned stream and must close it.
        return application.getAssets().open(path);
    }

    /** The decoded asset, or null when it is missing or no picture. */
    public static Bitmap getBitmap(String path) {
        return getBitmap(path, null, null);
    }

    public static Bitmap getBitmap(String path, Rect outPadding, BitmapFactory.Options options) {
        // try-with-resources closes the stream on success and on failure. A stream that holds no
        // picture decodes to null.
        try (InputStream stream = open(path)) {
            return BitmapFactory.decodeStream(stream, outPadding, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** A lookup table at its exact pixels. */
    public static Bitmap getLUTBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // No density scaling and no premultiplied alpha keep every pixel value as stored, which a
        // lookup table needs.
        options.inScaled = false;
        options.inPremultiplied = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return getBitmap(path, null, options);
    }

    public static Bitmap getTextureBitmap(String name) {
        return getTextureBitmap(name, BitmapType.PREVIEW);
    }

    /** The texture "texture/NAME.jpg". */
    public static Bitmap getTextureBitmap(String name, BitmapType type) {
        String path = "texture/" + name + ".jpg";
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (type == BitmapType.THUMBNAIL) {
            // Bounds-only pass: getBitmap returns null here but fills outWidth and outHeight.
            options.inJustDecodeBounds = true;
            getBitmap(path, null, options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= THUMBNAIL_LENGTH) sample *= 2;
            // Must be reset, or the second pass would again return no pixels.
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        return getBitmap(path, null, options);
    }
}

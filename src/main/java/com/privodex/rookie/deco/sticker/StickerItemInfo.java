/*
 * Decodes a sticker's bitmap from its asset path in StickerObject.stickerCategoryList and builds
 * its shadow once, at construction. The shadow is the sticker's alpha, blurred, on a bitmap padded
 * by a margin on every side. That matches the larger blur drawable that LoadDecoResource expects.
 */
package com.privodex.rookie.deco.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

/**
 * One sticker of StickerObject.stickerCategoryList, loaded from its asset, with a blurred
 * silhouette for its shadow.
 */
public class StickerItemInfo {

    private final Bitmap bitmap;
    private final Bitmap blurBitmap;
    private final Rect itemRect;

    public StickerItemInfo(Context context, int category, int position) {
        bitmap = loadBitmap(context, StickerObject.stickerCategoryList.get(category).getItemName(position));
        itemRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // The silhouette, blurred, on a canvas larger by the blur margin on every side.
        int margin = Math.max(2, bitmap.getWidth() / 10);
        // A 150-pixel-wide sticker gets a margin of 15, a 180-pixel-wide blur bitmap and a blur
        // radius of 7.5. Any width below 30 gets the floor margin of 2.
        blurBitmap = Bitmap.createBitmap(bitmap.getWidth() + margin * 2, bitmap.getHeight() + margin * 2, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setMaskFilter(new BlurMaskFilter(margin / 2f, BlurMaskFilter.Blur.NORMAL));
        // extractAlpha keeps only the shape. The default black paint with the blur filter draws it
        // as a soft dark silhouette, offset by the margin so it sits centred.
        new Canvas(blurBitmap).drawBitmap(bitmap.extractAlpha(), margin, margin, paint);
    }

    public static Bitmap loadBitmap(Context context, String assetName) {
        try {
            InputStream is = context.getAssets().open(assetName);
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked exception that names the asset;
            // the stream is closed in either case.
            throw new IllegalStateException("sticker asset missing: " + assetName, e);
        }
    }

    public Rect getItemRect() {
        return itemRect;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getBlurBitmap() {
        return blurBitmap;
    }
}

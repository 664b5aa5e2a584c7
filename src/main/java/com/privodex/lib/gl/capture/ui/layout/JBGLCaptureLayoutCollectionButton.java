/*
 * Shows a layout collection as a button image. An image collection shows its thumbnail drawable;
 * any other collection has its text drawn white and centred into a new bitmap of the collection's
 * size. The collection must be set before loading.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.privodex.lib.gl.capture.ui.JBGLBorderedImageView;
import com.privodex.lib.layout.JBLayoutCollection;

/**
 * One collection's tab in the layout view's button bar: the collection's image, or its text drawn
 * at the collection's size and font size.
 */
public class JBGLCaptureLayoutCollectionButton extends JBGLBorderedImageView {

    public JBLayoutCollection collection;

    public JBGLCaptureLayoutCollectionButton(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void loadCollectionImage() {
        if (collection.type == JBLayoutCollection.Type.IMAGE) {
            setImageDrawable(collection.getThumbnailDrawable());
            return;
        }
        // The bitmap has the collection's size in pixels, so the text is laid out at that size and
        // FIT_CENTER then scales it to the button.
        Bitmap bitmap = Bitmap.createBitmap(collection.size.width.intValue(), collection.size.height.intValue(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(collection.textFontSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so this baseline centres the text vertically. With height 100,
        // ascent -30 and descent 8, the baseline is 61 and the glyphs span 31 to 69, around 50.
        new Canvas(bitmap).drawText(collection.text, bitmap.getWidth() / 2f, (bitmap.getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
        setImageBitmap(bitmap);
    }

    public void unloadCollectionImage() {
        // Dropping the drawable leaves the view holding no reference to the bitmap or thumbnail.
        setImageDrawable(null);
    }
}

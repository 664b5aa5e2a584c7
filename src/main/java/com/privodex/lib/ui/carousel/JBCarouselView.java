/*
 * The constructor fixes the card's size once, from the screen size and heightRatio: a text strip
 * 30 dp high on top and the image area below it. onLayout places both children by hand with exact
 * measure specs. imageSize is the picture's own pixel size, and getDisplayedDrawableBounds uses it
 * to repeat the FIT_CENTER fit. It then maps the result through the view's current matrix and
 * position, so it follows any scale or move the carousel applies to the card.
 */
package com.privodex.lib.ui.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.lib.others.geometry.JBSize;

/**
 * One history card of the carousel: the step's name over its picture. The card is 80% of the
 * screen width wide (less when the picture would be taller than 60% of the screen); every card
 * uses the same height/width ratio, and the picture is fitted into it by its own size.
 */
public class JBCarouselView extends ViewGroup {

    public final ImageView imageView;
    public final TextView textView;

    private final RectF viewBounds;
    private final RectF imageBounds;
    private final JBSize<Integer> imageSize;

    public JBCarouselView(Context context, float heightRatio, JBSize<Integer> imageSize) {
        super(context);
        this.imageSize = imageSize;

        float density = getResources().getDisplayMetrics().density;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        float width = screenWidth * 0.8f;
        // Example: on a 1080×1920 screen with heightRatio 1.5, a width of 864 would give a height
        // of 1296, which is over 1152, so the width becomes 1152 / 1.5 = 768.
        if (width * heightRatio > screenHeight * 0.6f) width = screenHeight * 0.6f / heightRatio;
        float textHeight = 30 * density;

        // The image area starts just below the text strip and keeps the ratio. viewBounds then
        // covers the strip plus the image.
        imageBounds = new RectF(0, textHeight, width, textHeight + width * heightRatio);
        viewBounds = new RectF(0, 0, width, imageBounds.bottom);

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        addView(textView);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Drops the image view's bitmap. The text stays.
     */
    public void release() {
        imageView.setImageBitmap(null);
    }

    /** The card's bounds, at the origin. */
    public RectF getViewBounds() {
        return viewBounds;
    }

    /** Where the picture shows on the parent, after the card's own scale and position. */
    public Rect getDisplayedDrawableBounds() {
        // The same fit as FIT_CENTER: the smaller of the two ratios. Example: a 768×1152 area and
        // a 1000×1000 picture give scale 0.768, a 768×768 picture centred with 192 px above and
        // below.
        float scale = Math.min(imageBounds.width() / imageSize.width, imageBounds.height() / imageSize.height);
        float w = imageSize.width * scale, h = imageSize.height * scale;
        RectF shown = new RectF(imageBounds.centerX() - w / 2, imageBounds.centerY() - h / 2, imageBounds.centerX() + w / 2, imageBounds.centerY() + h / 2);
        // getMatrix holds the card's scale, rotation and translation, and mapRect returns the
        // bounding box of the transformed rectangle.
        getMatrix().mapRect(shown);
        // The matrix works relative to the view's left and top, so these are added to get the
        // parent's coordinates.
        shown.offset(getLeft(), getTop());
        Rect result = new Rect();
        shown.round(result);
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The given bounds and the card's actual size are ignored. The children always get the
        // fixed rectangles from the constructor.
        layoutChild(textView, new RectF(0, 0, viewBounds.width(), imageBounds.top));
        layoutChild(imageView, imageBounds);
    }

    private void layoutChild(android.view.View child, RectF bounds) {
        // The children are measured here rather than in onMeasure, and the float bounds are cut to
        // whole pixels.
        child.measure(MeasureSpec.makeMeasureSpec((int) bounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) bounds.height(), MeasureSpec.EXACTLY));
        child.layout((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
    }
}

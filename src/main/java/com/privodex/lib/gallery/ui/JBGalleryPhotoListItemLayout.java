/*
 * A cell view holding one ImageView whose size and offset are worked out by hand from the photo's
 * pixel size, the fill flag and the cell size. setBitmapSize and setFill only store values, so
 * they take effect only after refreshBaseLayout or the next layout pass.
 */
package com.privodex.lib.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.lib.others.JBResource;

/**
 * A cell of the photo list. The picture keeps the photo's proportions: it fills the cell
 * (cropped) or fits inside it, sized from the photo before its bitmap arrives.
 */
public class JBGalleryPhotoListItemLayout extends ViewGroup {

    public int debugTag;

    private final ImageView pictureImageView;
    private int bitmapWidth;
    private int bitmapHeight;
    private boolean fill;

    public JBGalleryPhotoListItemLayout(Context context) {
        super(context);
        setClipChildren(true);
        setBackgroundColor(JBResource.getColor("gallery_cell_background"));
        pictureImageView = new ImageView(context);
        // FIT_XY stretches the bitmap to the view, and layoutPicture has already given the view
        // the photo's proportions.
        pictureImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(pictureImageView);
    }

    public void setBitmapSize(int width, int height) {
        bitmapWidth = width;
        bitmapHeight = height;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public void refreshBaseLayout() {
        layoutPicture(getWidth(), getHeight());
    }

    public void setBitmap(Bitmap bitmap) {
        pictureImageView.setImageBitmap(bitmap);
    }

    public void clearBitmap() {
        pictureImageView.setImageBitmap(null);
    }

    /** Fades the picture in. */
    public void showPictureImageView() {
        // Alpha is reset to 0 first, so each call replays the 150 ms fade, even on a picture that
        // is already visible.
        pictureImageView.setAlpha(0f);
        pictureImageView.animate().alpha(1f).setDuration(150).start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutPicture(r - l, b - t);
    }

    private void layoutPicture(int cellWidth, int cellHeight) {
        int width = cellWidth, height = cellHeight;
        // While the size is unknown or zero, the picture takes the whole cell.
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            float scale = fill ? Math.max((float) cellWidth / bitmapWidth, (float) cellHeight / bitmapHeight)
                    : Math.min((float) cellWidth / bitmapWidth, (float) cellHeight / bitmapHeight);
            width = Math.round(bitmapWidth * scale);
            height = Math.round(bitmapHeight * scale);
        }
        pictureImageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // Example: cell 300x300, photo 400x200. Fill scale max(0.75, 1.5) = 1.5 gives 600x300 at
        // left -150, clipped by the cell; fit scale 0.75 gives 300x150 at top 75.
        int left = (cellWidth - width) / 2, top = (cellHeight - height) / 2;
        pictureImageView.layout(left, top, left + width, top + height);
    }
}

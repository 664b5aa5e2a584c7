/*
 * Shows a picture at the frame's size and previews the rotate tool on it through view properties
 * alone. Rotation and signed scale are recomputed from the straighten angle, the quarter-turn
 * value and two flips on every change. A grid of thirds shows only while the slider is held, and
 * the getApply methods hand the same values on.
 */
package com.privodex.rookie.ui.straighten;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * Live preview of the rotate tool over the picture's rectangle: the picture is straightened by a
 * small angle and zoomed so it still fills the frame, then turned by quarter turns and flipped,
 * in that order (the order the tool applies them). A grid shows while the slider is dragged.
 */
public class JBStraightenLayout extends FrameLayout {

    /**
     * The preview's size, taken from the display rectangle's width and height; the image view is
     * laid out at this size.
     */
    private final RectF frame;
    private ImageView imageView;
    private final View gridView;

    private float straightenDegree = 0f;
    private int rotateValue = 0;
    private boolean flipH = false;
    private boolean flipV = false;

    public JBStraightenLayout(Context context, RectF imageRect, RectF displayRect, float minScale) {
        super(context);
        frame = new RectF(0, 0, displayRect.width(), displayRect.height());
        gridView = new View(context) {
            private final Paint paint = new Paint();

            @Override
            protected void onDraw(Canvas canvas) {
                paint.setColor(Color.argb(160, 255, 255, 255));
                for (int i = 1; i < 3; i++) {
                    canvas.drawLine(getWidth() * i / 3f, 0, getWidth() * i / 3f, getHeight(), paint);
                    canvas.drawLine(0, getHeight() * i / 3f, getWidth(), getHeight() * i / 3f, paint);
                }
            }
        };
        // Hidden until the slider is touched.
        gridView.setVisibility(INVISIBLE);
    }

    public void initStraightenImageView(Context context, Bitmap bitmap) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(bitmap);
        addView(imageView, new LayoutParams((int) frame.width(), (int) frame.height()));
        // Added after the picture so it is drawn on top.
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refresh();
    }

    /** 0: rotate left, 1: rotate right, 2: flip horizontally, 3: flip vertically. */
    public void itemListClickAction(int index) {
        // Adding 270 turns left by a quarter and keeps the value at 0, 90, 180 or 270.
        if (index == 0) rotateValue = (rotateValue + 270) % 360;
        else if (index == 1) rotateValue = (rotateValue + 90) % 360;
        else if (index == 2) flipH = !flipH;
        else if (index == 3) flipV = !flipV;
        refresh();
    }

    /** The straighten angle in degrees. */
    public void onProgressChanged(float degree) {
        straightenDegree = degree;
        refresh();
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        gridView.setVisibility(VISIBLE);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        gridView.setVisibility(INVISIBLE);
    }

    public void onSeekBarDoubleTap(SeekBar seekBar) {
        onProgressChanged(0f);
    }

    public float getApplyStraightenDegree() {
        return straightenDegree;
    }

    /** The zoom that keeps the straightened picture filling its frame, e.g. 1.0 at 0°. */
    public float getApplyStraightenScale() {
        double radian = Math.toRadians(Math.abs(straightenDegree));
        float w = frame.width(), h = frame.height();
        // Compares the bounding box of the frame turned by the angle against each side and takes
        // the larger ratio. E.g. 400 by 300 at 10° gives 1.115 and 1.216, so 1.216.
        return (float) Math.max((w * Math.cos(radian) + h * Math.sin(radian)) / w, (w * Math.sin(radian) + h * Math.cos(radian)) / h);
    }

    public int getApplyRotateValue() {
        return rotateValue;
    }

    public boolean getApplyFlipH() {
        return flipH;
    }

    public boolean getApplyFlipV() {
        return flipV;
    }

    public void dismiss() {
        if (imageView != null) imageView.setImageBitmap(null);
    }

    // A flip after a turn equals the opposite turn before the flip; both flips are a half turn.
    private void refresh() {
        if (imageView == null) return;
        float zoom = getApplyStraightenScale();
        // After a quarter turn the long side lies across the short one, so the picture shrinks by
        // short over long, e.g. 0.75 for 400 by 300.
        if (rotateValue % 180 != 0) zoom *= Math.min(frame.width() / frame.height(), frame.height() / frame.width());
        float angle = rotateValue + straightenDegree;
        if (flipH && flipV) {
            angle += 180;
        } else if (flipH || flipV) {
            // With one flip, the angle is negated and the mirroring is left to a negative scale
            // below.
            angle = -angle;
        }
        imageView.setRotation(angle);
        // A negative scale mirrors only when exactly one flip is set; with both flips, the added
        // 180° does it.
        imageView.setScaleX(flipH && !flipV ? -zoom : zoom);
        imageView.setScaleY(flipV && !flipH ? -zoom : zoom);
    }
}

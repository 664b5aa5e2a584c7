/*
 * Factory methods for Paints used on a Canvas, plus small helpers for rects, paths and index
 * lists. Each call returns a new Paint, so a caller can change one without affecting the others.
 * The clear paint and the bitmap-over paint work as a pair: shapes drawn with the clear paint make
 * holes, and a bitmap then drawn with the over paint fills them.
 */
package com.privodex.lib.others.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.privodex.lib.others.geometry.JBRect;

import java.util.ArrayList;
import java.util.List;

/** Paints, rects and paths for drawing on a Canvas. */
public class JBDrawUtil {

    public static Paint getFillPaint(int color) {
        // Anti-aliasing smooths the edges of shapes drawn with this paint.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    public static Paint getTransparentFillPaint() {
        return getFillPaint(Color.TRANSPARENT);
    }

    public static Paint getStrokePaint(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        return paint;
    }

    /** Erases what it is drawn over. */
    public static Paint getClearPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR makes the pixels it covers transparent, whatever the paint's colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return paint;
    }

    public static Paint getBitmapPaint() {
        // FILTER_BITMAP_FLAG smooths bitmaps that are drawn scaled.
        return new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /** A bitmap paint that draws under what is there, so the bitmap shows only in cleared parts. */
    public static Paint getBitmapOverPaint() {
        Paint paint = getBitmapPaint();
        // DST_OVER draws the source behind existing pixels, so opaque pixels hide it and
        // transparent ones show it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        return paint;
    }

    public static Rect getBitmapRect(Bitmap bitmap) {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public static RectF getPathBounds(Path path) {
        RectF bounds = new RectF();
        // The bounds cover the curve control points, so they can be larger than the drawn curve.
        path.computeBounds(bounds, true);
        return bounds;
    }

    public static Path getRectPath(JBRect<Float> rect) {
        Path path = new Path();
        // The clockwise direction matters only for fill types that depend on winding.
        path.addRect(rect.getRectF(), Path.Direction.CW);
        return path;
    }

    /** The indexes from start (included) to end (left out). */
    public static List<Integer> getIndexSet(int start, int end) {
        List<Integer> indexes = new ArrayList<>();
        // Returns an empty list when end is at most start; getIndexSet(2, 5) gives [2, 3, 4].
        for (int i = start; i < end; i++) indexes.add(i);
        return indexes;
    }
}

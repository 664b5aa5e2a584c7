/*
 * Computes RectF frames of views in parent or screen coordinates, and fits an aspect ratio inside
 * a view. It also measures views and lays them out at given frames. The layoutValue overloads
 * differ in where the size comes from: the frame itself, the size of bounds around a centre, or
 * the view's last measurement. That last measurement must have been set by measureValue or a
 * normal layout pass.
 */
package com.privodex.lib.others.util;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

/** Frames of views, and measuring and laying views out at given frames. */
public class JBViewUtil {

    public static RectF getRectF(float x, float y, float width, float height) {
        return new RectF(x, y, x + width, y + height);
    }

    /** Where the view shows in its parent, its translation included. */
    public static RectF getRectFOnParent(View view) {
        // getX and getY add translationX/Y to left and top, which is why translation shows in the
        // result.
        return getRectF(view.getX(), view.getY(), view.getWidth(), view.getHeight());
    }

    public static RectF getRectFOnScreen(View view) {
        int[] location = new int[2];
        // location receives the view's top-left corner in screen pixels.
        view.getLocationOnScreen(location);
        return getRectF(location[0], location[1], view.getWidth(), view.getHeight());
    }

    /** The frame, on the view's parent, of a width x height picture fitted inside the view. */
    public static RectF getFitRectOnParent(View view, float width, float height) {
        RectF rect = getRectFOnParent(view);
        // The smaller scale keeps the whole picture inside. A 200x100 view at (0,0) with a 100x100
        // picture gives min(2,1)=1, so the frame is 100x100 at (50,0).
        float scale = Math.min(rect.width() / width, rect.height() / height);
        return getRectF(rect.centerX() - width * scale / 2, rect.centerY() - height * scale / 2, width * scale, height * scale);
    }

    /** Measures the view within width x height (at most). */
    public static void measureValue(View view, int width, int height) {
        // AT_MOST lets the view pick any size up to the limits; the result is read back through
        // getMeasuredWidth/Height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
    }

    /** Measures the view to the frame's size and lays it out there. */
    public static void layoutValue(View view, RectF frame) {
        // Edges are rounded separately, and the size is taken from the rounded edges so measure
        // and layout agree. Left 0.4 and right 10.6 give 0 and 11, so the width is 11.
        int left = Math.round(frame.left), top = Math.round(frame.top);
        int right = Math.round(frame.right), bottom = Math.round(frame.bottom);
        view.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY));
        view.layout(left, top, right, bottom);
    }

    /** Lays the view out with the size of bounds, centred on center. */
    public static void layoutValue(View view, RectF bounds, PointF center) {
        layoutValue(view, getRectF(center.x - bounds.width() / 2, center.y - bounds.height() / 2, bounds.width(), bounds.height()));
    }

    /** Lays the view out at its measured size, centred on center. */
    public static void layoutValue(View view, PointF center) {
        int width = view.getMeasuredWidth(), height = view.getMeasuredHeight();
        // Uses the measured size, so measure must have run. A width of 101 centred on x=50 gives
        // left round(-0.5)=0 and right 101.
        int left = Math.round(center.x - width / 2f), top = Math.round(center.y - height / 2f);
        view.layout(left, top, left + width, top + height);
    }
}

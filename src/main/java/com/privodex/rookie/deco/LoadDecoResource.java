/*
 * Sizes a deco drawable to a rect. When a shadow drawable is given, it also lays the shadow around
 * the picture, so the shadow's extra margin scales with the picture and the shadow sits shifted by
 * the offset.
 */
package com.privodex.rookie.deco;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Places a deco picture and its blurred shadow in a rect.
 */
public class LoadDecoResource {

    /**
     * Gives res the rect, and blur (which is larger than res by its blur margin) the same rect
     * grown by that margin and moved by the shadow offset (null: a twentieth of the rect's width
     * to the right and down).
     */
    public static void loadDecoResourceSetBounds(Drawable res, Drawable blur, RectF rect, Float shadowOffsetX, Float shadowOffsetY) {
        // Each edge is rounded on its own, so res may differ from rect by less than a pixel on
        // each side.
        res.setBounds(new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom)));
        if (blur == null) return;

        // One scale taken from the widths serves both axes, so res is assumed to be drawn at its
        // own aspect ratio, and res needs a positive intrinsic width. Example: with rect 200 wide,
        // res 100 wide and blur 120 wide, scale is 2 and marginX is (120-100)/2*2 = 20. The
        // default offset is 10, so blur's left edge is rect.left-10 and its right edge is
        // rect.right+30.
        float scale = rect.width() / res.getIntrinsicWidth();
        float marginX = (blur.getIntrinsicWidth() - res.getIntrinsicWidth()) / 2f * scale;
        float marginY = (blur.getIntrinsicHeight() - res.getIntrinsicHeight()) / 2f * scale;
        float offsetX = shadowOffsetX != null ? shadowOffsetX : rect.width() / 20f;
        float offsetY = shadowOffsetY != null ? shadowOffsetY : rect.width() / 20f;
        blur.setBounds(Math.round(rect.left - marginX + offsetX), Math.round(rect.top - marginY + offsetY),
                Math.round(rect.right + marginX + offsetX), Math.round(rect.bottom + marginY + offsetY));
    }
}

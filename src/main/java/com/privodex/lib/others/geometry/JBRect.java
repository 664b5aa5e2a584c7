/*
 * Mutable rectangle made of a JBPoint origin and a JBSize size, which can be converted to a RectF
 * or read from a brace string. parseFloats is shared with JBSize for the same string format.
 */
package com.privodex.lib.others.geometry;

import android.graphics.RectF;

/** An origin and a size of one number type. */
public class JBRect<T extends Number> {
    /**
     * Both parts start with null fields, so getRectF throws until set has been called.
     */
    public JBPoint<T> origin = new JBPoint<>();
    public JBSize<T> size = new JBSize<>();

    public JBRect() {
    }

    public JBRect(T x, T y, T width, T height) {
        set(x, y, width, height);
    }

    public void set(T x, T y, T width, T height) {
        origin.set(x, y);
        size.set(width, height);
    }

    /**
     * Values are copied into this rect's own origin and size, so later changes to rect's fields do
     * not reach this one.
     */
    public void set(JBRect<T> rect) {
        origin.set(rect.origin);
        size.set(rect.size);
    }

    public RectF getRectF() {
        float x = origin.x.floatValue(), y = origin.y.floatValue();
        // RectF takes left, top, right and bottom, so origin {10,20} with size {30,40} gives (10,
        // 20, 40, 60).
        return new RectF(x, y, x + size.width.floatValue(), y + size.height.floatValue());
    }

    /** Reads "{{x,y},{w,h}}". */
    public static JBRect<Float> getFloatRect(String string) {
        float[] v = parseFloats(string, 4);
        return new JBRect<>(v[0], v[1], v[2], v[3]);
    }

    static float[] parseFloats(String string, int count) {
        // Braces and whitespace are removed before splitting, so "{{1, 2},{3,4}}" becomes
        // "1,2,3,4". A wrong count throws IllegalArgumentException, and a non-number throws
        // NumberFormatException.
        String[] parts = string.replaceAll("[{}\\s]", "").split(",");
        if (parts.length != count) throw new IllegalArgumentException("Expected " + count + " numbers: " + string);
        float[] values = new float[count];
        for (int i = 0; i < count; i++) values[i] = Float.parseFloat(parts[i]);
        return values;
    }
}

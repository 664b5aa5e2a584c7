/*
 * Mutable generic width and height with value equality, a short and a long side, and parsing from
 * brace strings through JBRect.parseFloats.
 */
package com.privodex.lib.others.geometry;

/** A width and height of one number type. */
public class JBSize<T extends Number> {
    public T width;
    public T height;

    public JBSize() {
    }

    public JBSize(T width, T height) {
        this.width = width;
        this.height = height;
    }

    public JBSize(JBSize<T> size) {
        set(size);
    }

    public void set(T width, T height) {
        this.width = width;
        this.height = height;
    }

    public void set(JBSize<T> size) {
        set(size.width, size.height);
    }

    /** True while a side is unset, zero or less. */
    public boolean isEmpty() {
        // Sides are compared as doubles, so any Number type works. {0,5} and a size with a null
        // side are both empty.
        return width == null || height == null || width.doubleValue() <= 0 || height.doubleValue() <= 0;
    }

    public JBSize<Float> toFloatSize() {
        // Both sides must be set, because a null side throws NullPointerException.
        return new JBSize<Float>(width.floatValue(), height.floatValue());
    }

    public T getShortLength() {
        // On a tie, getShortLength and getLongLength both return width.
        return width.doubleValue() <= height.doubleValue() ? width : height;
    }

    public T getLongLength() {
        return width.doubleValue() >= height.doubleValue() ? width : height;
    }

    /** Reads "{w,h}" (or "w,h"). */
    public static JBSize<Float> getFloatSize(String string) {
        float[] v = JBRect.parseFloats(string, 2);
        return new JBSize<>(v[0], v[1]);
    }

    public static JBSize<Float> getFloatZeroSize() {
        return new JBSize<>(0f, 0f);
    }

    public static JBSize<Integer> getIntZeroSize() {
        return new JBSize<>(0, 0);
    }

    @Override
    public boolean equals(Object o) {
        // The boxed values are compared, so JBSize<Integer>(1,1) and JBSize<Float>(1f,1f) are not
        // equal, since Integer 1 does not equal Float 1f.
        if (!(o instanceof JBSize)) return false;
        JBSize<?> s = (JBSize<?>) o;
        return java.util.Objects.equals(width, s.width) && java.util.Objects.equals(height, s.height);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal sizes get equal hash codes.
        return java.util.Objects.hash(width, height);
    }

    @Override
    public String toString() {
        return "{" + width + "," + height + "}";
    }
}

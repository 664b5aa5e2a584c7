/*
 * Mutable generic pair of coordinates with public fields, used as JBRect's origin and read and
 * written directly.
 */
package com.privodex.lib.others.geometry;

/** An x and y of one number type. */
public class JBPoint<T extends Number> {
    public T x;
    public T y;

    public JBPoint() {
    }

    public JBPoint(T x, T y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies point's x and y; point must not be null.
     */
    public JBPoint(JBPoint<T> point) {
        set(point);
    }

    public void set(T x, T y) {
        this.x = x;
        this.y = y;
    }

    public void set(JBPoint<T> point) {
        set(point.x, point.y);
    }

    @Override
    public JBPoint<T> clone() {
        // The new point shares the same two Number values rather than duplicating them.
        return new JBPoint<>(x, y);
    }

    @Override
    public String toString() {
        return "{" + x + "," + y + "}";
    }
}

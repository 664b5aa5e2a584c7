/*
 * A mutable generic pair of width and height with public fields.
 */
package com.privodex.rookie.util.old;

/** A width and height. */
public class Size<T> {
    public T width;
    public T height;

    public Size() {
    }

    public Size(T width, T height) {
        set(width, height);
    }

    /**
     * Takes the other size's two values; the objects themselves are shared, not cloned.
     */
    public Size(Size<T> size) {
        set(size.width, size.height);
    }

    public void set(T width, T height) {
        this.width = width;
        this.height = height;
    }
}

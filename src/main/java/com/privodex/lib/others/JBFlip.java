/*
 * Mirrors coordinates of the unit square: NONE changes nothing, VERTICAL_AXIS inverts x and
 * HORIZONTAL_AXIS inverts y. Both getters take the whole point, so callers can treat the two axes
 * alike.
 */
package com.privodex.lib.others;

/** A mirror across one axis, or none. */
public enum JBFlip {
    NONE, HORIZONTAL_AXIS, VERTICAL_AXIS;

    public boolean isFlip() {
        return this != NONE;
    }

    /** x of the point (x, y) of the unit square mirrored by this flip. */
    public float getX(float x, float y) {
        return this == VERTICAL_AXIS ? 1 - x : x;
    }

    public float getY(float x, float y) {
        return this == HORIZONTAL_AXIS ? 1 - y : y;
    }

    /** The flip across the other axis (what a flip becomes after a quarter turn). */
    public JBFlip exchangeAxis() {
        // For example, a vertical-axis mirror becomes a horizontal-axis one, and NONE stays NONE.
        return this == HORIZONTAL_AXIS ? VERTICAL_AXIS : this == VERTICAL_AXIS ? HORIZONTAL_AXIS : NONE;
    }
}

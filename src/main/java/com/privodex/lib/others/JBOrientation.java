/*
 * Maps angles to four right-angle rotations plus an unknown one, and turns unit-square coordinates
 * by them. fromInt normalises any integer angle. add, exchangeRotation and the reverse form of
 * getX/getY all go back through it, so their results are always one of the five constants.
 */
package com.privodex.lib.others;

/** A rotation in right angles; DEGREE_NONE when it is not known. */
public enum JBOrientation {
    DEGREE_0(0), DEGREE_90(90), DEGREE_180(180), DEGREE_270(270), DEGREE_NONE(-1);

    private final int degree;

    JBOrientation(int degree) {
        this.degree = degree;
    }

    /** Any multiple of 90 (wrapped into 0..359); other values give DEGREE_NONE. */
    public static JBOrientation fromInt(int degree) {
        // The double modulo keeps negative angles in range: -90 % 360 is -90, adding 360 gives
        // 270, and % 360 leaves 270.
        switch (((degree % 360) + 360) % 360) {
            case 0: return DEGREE_0;
            case 90: return DEGREE_90;
            case 180: return DEGREE_180;
            case 270: return DEGREE_270;
            default: return DEGREE_NONE;
        }
    }

    public int asInt() {
        return degree;
    }

    public int asIntDefault(int defaultDegree) {
        return this == DEGREE_NONE ? defaultDegree : degree;
    }

    public JBOrientation add(int degree) {
        // Unknown stays unknown. Otherwise, for example, DEGREE_270.add(180) is fromInt(450),
        // which is DEGREE_90.
        return this == DEGREE_NONE ? this : fromInt(this.degree + degree);
    }

    /** This orientation with the two given degrees swapped. */
    public JBOrientation exchangeRotation(int a, int b) {
        // With a=90 and b=270, DEGREE_90 becomes DEGREE_270, and DEGREE_0 is returned unchanged.
        return degree == a ? fromInt(b) : degree == b ? fromInt(a) : this;
    }

    /**
     * x of the point (x, y) of the unit square turned clockwise by this orientation, or back
     * (anticlockwise) when reverse.
     */
    public float getX(float x, float y, boolean reverse) {
        // Reverse turns by the negated angle, so DEGREE_90 reversed is fromInt(-90), which is
        // DEGREE_270. DEGREE_NONE counts as 0 and leaves the point as it is.
        switch (reverse ? fromInt(-asIntDefault(0)) : this) {
            case DEGREE_90: return 1 - y;
            case DEGREE_180: return 1 - x;
            case DEGREE_270: return y;
            default: return x;
        }
    }

    public float getY(float x, float y, boolean reverse) {
        switch (reverse ? fromInt(-asIntDefault(0)) : this) {
            case DEGREE_90: return x;
            case DEGREE_180: return 1 - y;
            case DEGREE_270: return 1 - x;
            default: return y;
        }
    }

    public boolean isPortrait() {
        return this == DEGREE_0 || this == DEGREE_180;
    }

    public boolean isLandscape() {
        return this == DEGREE_90 || this == DEGREE_270;
    }
}

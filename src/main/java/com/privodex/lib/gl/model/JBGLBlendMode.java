/*
 * Maps seven blend modes to fixed integer codes 0 to 6 and back, and parses string keys into them.
 * asInt and fromInt are inverses over that range. Anything they do not recognise falls back to
 * NORMAL: an out-of-range code, or an unmatched key. The codes are written out in each switch, so
 * reordering the constants does not change them; adding a constant means adding a case to both
 * switches.
 */
package com.privodex.lib.gl.model;

public enum JBGLBlendMode {

    NORMAL,
    MULTIPLY,
    SCREEN,
    COLOR_DODGE,
    OVERLAY,
    SOFT_LIGHT,
    EXCLUSION;

    /**
     * Each constant returns its explicit code; for example OVERLAY gives 4. The initial 0 is
     * returned only if a constant has no case.
     */
    public int asInt() {

        int blendMode = 0;

        switch (this) {
            case NORMAL:
                blendMode = 0;
                break;
            case MULTIPLY:
                blendMode = 1;
                break;
            case SCREEN:
                blendMode = 2;
                break;
            case COLOR_DODGE:
                blendMode = 3;
                break;
            case OVERLAY:
                blendMode = 4;
                break;
            case SOFT_LIGHT:
                blendMode = 5;
                break;
            case EXCLUSION:
                blendMode = 6;
                break;
        }

        return blendMode;

    }

    /**
     * Codes 0 to 6 map back to the constant that asInt gives for them. Any other value, negative
     * or 7 and above, returns NORMAL.
     */
    public static JBGLBlendMode fromInt(int blendMode) {

        JBGLBlendMode blend = JBGLBlendMode.NORMAL;

        switch (blendMode) {
            case 0:
                blend = JBGLBlendMode.NORMAL;
                break;
            case 1:
                blend = JBGLBlendMode.MULTIPLY;
                break;
            case 2:
                blend = JBGLBlendMode.SCREEN;
                break;
            case 3:
                blend = JBGLBlendMode.COLOR_DODGE;
                break;
            case 4:
                blend = JBGLBlendMode.OVERLAY;
                break;
            case 5:
                blend = JBGLBlendMode.SOFT_LIGHT;
                break;
            case 6:
                blend = JBGLBlendMode.EXCLUSION;
                break;
        }

        return blend;

    }

    /**
     * Keys must match exactly, including case, so "screen" gives NORMAL. No key maps to NORMAL
     * itself; it is the fall-through for every unmatched string. A null key throws, because equals
     * is called on it.
     */
    public static JBGLBlendMode fromString(String blendKey) {

        if (blendKey.equals("Screen")) {
            return SCREEN;
        }

        if (blendKey.equals("Exclusion")) {
            return EXCLUSION;
        }

        if (blendKey.equals("Multiply")) {
            return MULTIPLY;
        }

        if (blendKey.equals("SoftLight")) {
            return SOFT_LIGHT;
        }

        if (blendKey.equals("ColorDodge")) {
            return COLOR_DODGE;
        }

        if (blendKey.equals("Overlay")) {
            return OVERLAY;
        }

        return NORMAL;

    }

}

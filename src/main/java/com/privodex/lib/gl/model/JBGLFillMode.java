/*
 * Parses exact, case-sensitive keys into one of three fill modes; any unmatched key gives FILL,
 * and a null key throws.
 */
package com.privodex.lib.gl.model;

public enum JBGLFillMode {

    FILL,
    ASPECT_FIT,
    ASPECT_FILL;

    public static JBGLFillMode fromString(String fillKey) {

        if (fillKey.equals("AspectFit")) {
            return ASPECT_FIT;
        }

        if (fillKey.equals("AspectFill")) {
            return ASPECT_FILL;
        }

        return FILL;

    }

}

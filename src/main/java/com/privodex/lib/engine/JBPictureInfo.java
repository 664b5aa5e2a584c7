/*
 * Holds a picture path with its orientation and derives the output format from the file extension.
 */
package com.privodex.lib.engine;

import java.util.Locale;

/**
 * A picture file and its orientation: the clockwise turn in degrees (0, 90, 180, 270) that the
 * stored pixels need to be shown upright, as MediaStore reports it.
 */
public class JBPictureInfo {

    private final String path;
    private final int orientation;

    public JBPictureInfo(String path, int orientation) {
        this.path = path;
        this.orientation = orientation;
    }

    public String getPath() { return path; }

    public int getOrientation() { return orientation; }

    /** "png" for a PNG file, else "jpg": the format the engine writes this picture's copies in. */
    public String getImageFormat() {
        // The extension test ignores case and uses a fixed locale, so the device language can't
        // change the lowercasing. "A.PNG" gives "png", while a null path or ".jpeg" gives "jpg".
        return path != null && path.toLowerCase(Locale.US).endsWith(".png") ? "png" : "jpg";
    }
}

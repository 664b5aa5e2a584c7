/*
 * A media store photo record: id, path and orientation are fixed at creation, while the pixel size
 * is filled in later through setSize.
 */
package com.privodex.lib.gallery.model;

/** A photo of the media store: its id, file, orientation and (once read) pixel size. */
public class JBGalleryPictureInfo {

    private final long id;
    private final String path;
    private final int orientation;
    private int width;
    private int height;
    /**
     * Set by setSize. Until then width and height read 0, so callers can check this flag instead
     * of testing the sizes for zero.
     */
    private boolean sized;

    public JBGalleryPictureInfo(long id, String path, int orientation) {
        this.id = id;
        this.path = path;
        this.orientation = orientation;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isSized() {
        return sized;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        sized = true;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

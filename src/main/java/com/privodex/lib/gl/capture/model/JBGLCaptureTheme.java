/*
 * Holds one theme's name, image names, premium and review flags, and its filters in order.
 */
package com.privodex.lib.gl.capture.model;

import java.util.ArrayList;

/**
 * A theme of the capture screen: a named group of filters with its thumbnail images, read from the
 * themes XML by JBGLCaptureThemeParser.
 */
public class JBGLCaptureTheme {

    public String name;
    public String imageName;
    public String imageTextName;
    public String thumbImageName;
    public boolean premium;
    public boolean freeWithReview;

    private final ArrayList<JBGLCaptureFilter> filters = new ArrayList<JBGLCaptureFilter>();

    /**
     * The live list is returned, not a copy, so callers add filters to it directly.
     */
    public ArrayList<JBGLCaptureFilter> getFilters() {
        return filters;
    }
}

/*
 * Holds one shape's name and asset file name, both fixed at construction.
 */
package com.privodex.rookie.deco.shape;

import java.util.ArrayList;

/**
 * One shape: its name and its SVG asset, as XmlParser.parseShapeXML reads them.
 */
public class ShapeObject {

    /**
     * Shared list of all shapes; it stays null until something assigns it.
     */
    public static ArrayList<ShapeObject> shapeList;

    private final String name;
    private final String fileName;

    public ShapeObject(String name, String fileName) {
        this.name = name;
        this.fileName = fileName;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }
}

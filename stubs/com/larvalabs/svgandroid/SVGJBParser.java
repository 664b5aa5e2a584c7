// Stand-in for the fork of svg-android (com.larvalabs.svgandroid) that lib/layout's JBLayoutElement
// calls: reads an SVG's path, polygon, rect and circle elements (through SVGParser) into one
// android.graphics.Path, in the SVG's own coordinates.
package com.larvalabs.svgandroid;

import android.graphics.Path;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SVGJBParser {

    public static Path getPathFromInputStream(InputStream is) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
        Path path = new Path();
        for (String tag : new String[] {"path", "polygon", "rect", "circle"}) {
            NodeList list = doc.getElementsByTagName(tag);
            for (int i = 0; i < list.getLength(); i++) {
                path.addPath(SVGParser.makeJBPath(null, (Element) list.item(i), tag).createAndroidPath());
            }
        }
        return path;
    }
}

// Stand-in for the fork of svg-android (com.larvalabs.svgandroid) that lib/layout's JBLayoutElement
// calls: reads an SVG's path, polygon, rect and circle elements (with SVGParser's path reading) into
// one android.graphics.Path, in the SVG's own coordinates.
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
        final Path path = new Path();
        for (String tag : new String[] {"path", "polygon", "rect", "circle"}) {
            NodeList list = doc.getElementsByTagName(tag);
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                if (tag.equals("rect")) {
                    path.addRect(SVGParser.rect(e), Path.Direction.CW);
                } else if (tag.equals("circle")) {
                    path.addCircle(SVGParser.number(e, "cx"), SVGParser.number(e, "cy"), SVGParser.number(e, "r"), Path.Direction.CW);
                } else {
                    SVGParser.parsePath(SVGParser.d(e, tag), new SVGParser.Sink() {
                        public void move(float x, float y) { path.moveTo(x, y); }
                        public void line(float x, float y) { path.lineTo(x, y); }
                        public void quad(float x1, float y1, float x, float y) { path.quadTo(x1, y1, x, y); }
                        public void cubic(float x1, float y1, float x2, float y2, float x, float y) { path.cubicTo(x1, y1, x2, y2, x, y); }
                        public void close() { path.close(); }
                    });
                }
            }
        }
        return path;
    }
}

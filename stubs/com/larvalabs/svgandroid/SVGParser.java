// Stand-in for the SVG parser of svg-android (com.larvalabs.svgandroid), in the fork's form that
// rookie/util/SVGUtil calls: the svg element's viewBox, and one shape element (path with its
// M/L/H/V/C/S/Q/T/A/Z commands, polygon, rect, circle) as a JBPath in absolute coordinates. Arcs are
// drawn as a straight line to their end point. SVGJBParser reads paths with the same code.
package com.larvalabs.svgandroid;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.privodex.lib.engine.JBPath;
import com.privodex.lib.engine.JBPath.pathElementType;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SVGParser {

    private static final Pattern TOKEN = Pattern.compile("[A-DF-Za-df-z]|[-+]?(?:\\d*\\.\\d+|\\d+\\.?)(?:[eE][-+]?\\d+)?");

    private static List<String> tokens(String s) {
        List<String> list = new ArrayList<>();
        Matcher m = TOKEN.matcher(s == null ? "" : s);
        while (m.find()) list.add(m.group());
        return list;
    }

    static float number(Element e, String name) {
        List<String> t = tokens(e.getAttribute(name));
        return t.isEmpty() ? 0 : Float.parseFloat(t.get(0));
    }

    /** "x y w h" of the viewBox; without one, 0 0 width height. */
    public static RectF getViewBox(Element svg) {
        List<String> t = tokens(svg.getAttribute("viewBox"));
        if (t.size() < 4) return new RectF(0, 0, number(svg, "width"), number(svg, "height"));
        float x = Float.parseFloat(t.get(0)), y = Float.parseFloat(t.get(1));
        return new RectF(x, y, x + Float.parseFloat(t.get(2)), y + Float.parseFloat(t.get(3)));
    }

    /** What a path's commands are drawn into: a JBPath here, an android Path in SVGJBParser. */
    interface Sink {
        void move(float x, float y);
        void line(float x, float y);
        void quad(float x1, float y1, float x, float y);
        void cubic(float x1, float y1, float x2, float y2, float x, float y);
        void close();
    }

    public static JBPath makeJBPath(Context context, Element e, String tag) {
        final JBPath path;
        switch (tag) {
            case "rect":
                return new JBPath(rect(e));
            case "circle":
                path = new JBPath();
                float r = number(e, "r");
                path.addElement(pathElementType.CIRCLE_TO, new PointF(number(e, "cx"), number(e, "cy")));
                path.addElement(pathElementType.CIRCLE_R, new PointF(r, r));
                return path;
        }
        path = new JBPath();
        parsePath(d(e, tag), new Sink() {
            public void move(float x, float y) { path.addElement(pathElementType.MOVE_TO, new PointF(x, y)); }
            public void line(float x, float y) { path.addElement(pathElementType.LINE_TO, new PointF(x, y)); }
            public void quad(float x1, float y1, float x, float y) {
                path.addElement(pathElementType.QUAD_TO, new ArrayList<>(Arrays.asList(new PointF(x1, y1), new PointF(x, y))));
            }
            public void cubic(float x1, float y1, float x2, float y2, float x, float y) {
                path.addElement(pathElementType.CUBIC_TO, new ArrayList<>(Arrays.asList(new PointF(x1, y1), new PointF(x2, y2), new PointF(x, y))));
            }
            public void close() { path.addElement(pathElementType.CLOSE); }
        });
        return path;
    }

    static RectF rect(Element e) {
        float x = number(e, "x"), y = number(e, "y");
        return new RectF(x, y, x + number(e, "width"), y + number(e, "height"));
    }

    /** A path's d, or a polygon's points as a closed path. */
    static String d(Element e, String tag) {
        return tag.equals("polygon") ? "M" + e.getAttribute("points") + "Z" : e.getAttribute("d");
    }

    static void parsePath(String d, Sink path) {
        List<String> t = tokens(d);
        float cx = 0, cy = 0, sx = 0, sy = 0, lx = 0, ly = 0; // current, subpath start, last control
        char cmd = 'M', prev = ' ';
        boolean closed = false;
        int i = 0;
        while (i < t.size()) {
            if (Character.isLetter(t.get(i).charAt(0))) cmd = t.get(i++).charAt(0);
            char up = Character.toUpperCase(cmd);
            float ox = cmd == up ? 0 : cx, oy = cmd == up ? 0 : cy; // relative commands add the current point
            if (up == 'Z') {
                path.close();
                cx = sx; cy = sy; closed = true; prev = 'Z';
                continue;
            }
            if (closed && up != 'M') path.move(sx, sy);
            closed = false;
            int n = up == 'H' || up == 'V' ? 1 : up == 'C' ? 6 : up == 'S' || up == 'Q' ? 4 : up == 'A' ? 7 : 2;
            if (i + n > t.size()) break;
            float[] v = new float[n];
            for (int k = 0; k < n; k++) v[k] = Float.parseFloat(t.get(i++));
            boolean smooth = (up == 'S' && "CS".indexOf(prev) >= 0) || (up == 'T' && "QT".indexOf(prev) >= 0);
            float rx = smooth ? 2 * cx - lx : cx, ry = smooth ? 2 * cy - ly : cy; // reflected control point
            switch (up) {
                case 'M':
                    cx = sx = ox + v[0]; cy = sy = oy + v[1];
                    path.move(cx, cy);
                    cmd = cmd == 'M' ? 'L' : 'l'; // further pairs are line-tos
                    break;
                case 'H': cx = ox + v[0]; path.line(cx, cy); break;
                case 'V': cy = oy + v[0]; path.line(cx, cy); break;
                case 'C': case 'S':
                    float c1x = up == 'C' ? ox + v[0] : rx, c1y = up == 'C' ? oy + v[1] : ry;
                    lx = ox + v[n - 4]; ly = oy + v[n - 3]; cx = ox + v[n - 2]; cy = oy + v[n - 1];
                    path.cubic(c1x, c1y, lx, ly, cx, cy);
                    break;
                case 'Q': case 'T':
                    lx = up == 'Q' ? ox + v[0] : rx; ly = up == 'Q' ? oy + v[1] : ry;
                    cx = ox + v[n - 2]; cy = oy + v[n - 1];
                    path.quad(lx, ly, cx, cy);
                    break;
                default: // L, A
                    cx = ox + v[n - 2]; cy = oy + v[n - 1];
                    path.line(cx, cy);
            }
            prev = up;
        }
    }
}

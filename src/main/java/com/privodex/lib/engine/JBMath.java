/*
 * Static helpers that build new PointF values from points, distances and angles. The line helpers
 * feed makeCubicRoundPoints, which returns the four control points of a cubic curve.
 */
package com.privodex.lib.engine;

import android.graphics.PointF;

import java.util.ArrayList;

/** Plane geometry for JBPath. Angles are in radians. */
public class JBMath {
    /** Bezier handle length of a quarter circle, as a fraction of its radius. */
    private static final float KAPPA = 0.5522848f;

    public static double getDistanceBetween(PointF a, PointF b) {
        return Math.hypot(b.x - a.x, b.y - a.y);
    }

    /** The angle of the line from center to point. */
    public static double getDegreeBetween(PointF center, PointF point) {
        // The result runs from -π to π, with 0 along +x; on screen, where y grows downwards,
        // positive angles turn clockwise.
        return Math.atan2(point.y - center.y, point.x - center.x);
    }

    public static PointF getPointFrom(PointF center, double distance, double angle) {
        return new PointF((float) (center.x + distance * Math.cos(angle)), (float) (center.y + distance * Math.sin(angle)));
    }

    /** The point at the given fraction of the way from a to b. */
    public static PointF getPointOnLine(PointF a, PointF b, float ratio) {
        return new PointF(a.x + (b.x - a.x) * ratio, a.y + (b.y - a.y) * ratio);
    }

    /** The point at the given distance from a towards b. */
    public static PointF getPointOnLineWithDistance(PointF a, PointF b, float distance) {
        double length = getDistanceBetween(a, b);
        // Example: a (0,0), b (3,4) and distance 2 give ratio 0.4 and (1.2, 1.6). A distance past
        // the length lands beyond b, and equal points return a copy of a instead of dividing by
        // zero.
        return length == 0 ? new PointF(a.x, a.y) : getPointOnLine(a, b, (float) (distance / length));
    }

    /**
     * start, two handles and end of a quarter-circle arc from p1 to p2 around the right-angled
     * corner on the right of the way from p1 to p2 (a clockwise corner on screen).
     */
    public static ArrayList<PointF> makeCubicRoundPoints(PointF p1, PointF p2) {
        float dx = p2.x - p1.x, dy = p2.y - p1.y;
        // The corner is the midpoint shifted by half of (dy, -dx). Example: p1 (0,0) and p2
        // (10,10) give corner (10,0), with handles at (5.52,0) and (10,4.48).
        PointF corner = new PointF((p1.x + p2.x + dy) / 2, (p1.y + p2.y - dx) / 2);
        ArrayList<PointF> points = new ArrayList<>();
        points.add(p1);
        points.add(getPointOnLine(p1, corner, KAPPA));
        points.add(getPointOnLine(p2, corner, KAPPA));
        points.add(p2);
        return points;
    }
}

/*
 * Builds rectangle and curved JBPaths and runs them through clipping, offsetting and hole removal,
 * which go through the native library. Results are checked by their bounds, point counts and
 * subpath counts. The one-argument clip call gives the overlap, and the long form with Difference
 * gives what is left of the first path.
 */
package com.privodex.collage;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.graphics.RectF;

import com.privodex.lib.engine.JBPath;
import com.privodex.lib.engine.JBPath.PathClipType;
import com.privodex.lib.engine.JBPath.PathEndType;
import com.privodex.lib.engine.JBPath.PathFillRule;
import com.privodex.lib.engine.JBPath.PathJoinType;
import com.privodex.lib.engine.JBPath.pathElementType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * JBPath's clipping, offsetting and hole removal through the native library over Clipper. (A JVM loads
 * the library into one Robolectric sandbox only: tests that reach JBPath all run in NATIVE graphics mode.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JBPathClipperTest {

    /**
     * A RectF path: one closed subpath through the four corners.
     */
    private static JBPath square(float l, float t, float r, float b) {
        return new JBPath(new RectF(l, t, r, b));
    }

    @Test
    public void clipsTwoSquaresToTheirOverlapOrTheRest() {
        JBPath overlap = square(0, 0, 10, 10).createClippedPath(square(5, 5, 20, 20));
        // 0..10 and 5..20 overlap in 5..10 on both axes, so the default clip keeps the common
        // square.
        assertEquals(new RectF(5, 5, 10, 10), overlap.getBoundsF());
        assertEquals(4, overlap.getPoints().size());

        JBPath rest = square(0, 0, 10, 10).createClippedPath(square(5, 5, 20, 20),
                PathClipType.Difference, PathFillRule.EvenOdd, PathFillRule.EvenOdd);
        assertEquals(new RectF(0, 0, 10, 10), rest.getBoundsF());
        // Taking the 5..10 corner out of the 0..10 square leaves six corners: (0,0), (10,0),
        // (10,5), (5,5), (5,10), (0,10).
        assertEquals(6, rest.getPoints().size()); // an L shape
    }

    @Test
    public void aFlattenedCurveIsSentWithAllItsPoints() {
        // A half-disc-like hump: its flattened outline, end point included, is clipped at y = 5.
        JBPath hump = new JBPath();
        hump.addElement(pathElementType.MOVE_TO, new PointF(0, 10));
        hump.addElement(pathElementType.QUAD_TO, new ArrayList<>(Arrays.asList(new PointF(10, -10), new PointF(20, 10))));
        hump.addElement(pathElementType.CLOSE);
        // flatten turns the quadratic curve into line points; the line count of subpath 0 must
        // equal the whole point list, so no point (the end point (20,10) included) is left out of
        // what is clipped.
        hump.flatten();
        assertEquals(hump.getPoints().size(), (int) hump.getNumberOfLine().get(0));

        // The curve from y 10 through control y -10 back to y 10 peaks at y = 0.25*10 + 0.5*(-10)
        // + 0.25*10 = 0. Clipping to y 5..20 cuts the top, leaving a band from y 5 to the base at
        // y 10, still spanning x 0..20 along the base.
        RectF bounds = hump.createClippedPath(square(-5, 5, 25, 20)).getBoundsF();
        assertEquals(0, bounds.left, 0.01);
        assertEquals(20, bounds.right, 0.01);
        assertEquals(5, bounds.top, 0.01);
        assertEquals(10, bounds.bottom, 0.01);
    }

    @Test
    public void offsetsGrowOrShrinkAndHolesAreRemoved() {
        // A positive offset of 2 pushes every side out by 2: 0..10 becomes -2..12.
        assertEquals(new RectF(-2, -2, 12, 12), square(0, 0, 10, 10).createOffsetPath(2).getBoundsF());
        // A negative offset shrinks every side by 2 instead: 0..10 becomes 2..8.
        assertEquals(new RectF(2, 2, 8, 8), square(0, 0, 10, 10)
                .createOffsetPath(-2, PathJoinType.Round, PathEndType.Square, 2).getBoundsF());

        // A frame: the outer square and a hole traced the other way round.
        JBPath frame = square(0, 0, 30, 30);
        // The inner square, from 10 to 20 on both axes, is added as a second subpath of the same
        // path.
        frame.addElement(pathElementType.MOVE_TO, new PointF(10, 10));
        frame.addElement(pathElementType.LINE_TO, new PointF(10, 20));
        frame.addElement(pathElementType.LINE_TO, new PointF(20, 20));
        frame.addElement(pathElementType.LINE_TO, new PointF(20, 10));
        frame.addElement(pathElementType.CLOSE);
        assertEquals(2, frame.getNumberOfSubPath());
        // Hole removal drops the inner subpath, leaving only the outer one and its full 0..30
        // bounds.
        JBPath filled = frame.createHoleRemovedPath();
        assertEquals(1, filled.getNumberOfSubPath());
        assertEquals(new RectF(0, 0, 30, 30), filled.getBoundsF());
    }
}

/*
 * Reads a triangle mask SVG asset into JBPaths fitted to a 100 x 100 frame and renders them into a
 * bitmap. It then checks that the shape is painted white on a transparent ground and that
 * fitInRect scales it by aspect into a wider rect.
 */
package com.privodex.collage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.privodex.lib.engine.JBPath;
import com.privodex.rookie.util.SVGUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** An SVG asset read into JBPaths by SVGUtil (through the svgandroid stand-in), fitted to a frame and drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SVGShapeTest {

    @Test
    public void svgPathFillsTheFrameAndIsDrawnWhite() {
        Context context = RuntimeEnvironment.getApplication();
        RectF frame = new RectF(0, 0, 100, 100);
        // A triangle (150,0) (300,400) (0,400) in a 300 x 400 viewBox.
        ArrayList<JBPath> paths = SVGUtil.pathWithFrame(context, frame, SVGUtil.JBDecoItemType.JBDecoItemSVG,
                "layout/magazine/resource/mask_triangle.svg");
        assertEquals(1, paths.size());
        // The 300 x 400 viewBox fills the whole 100 x 100 frame, so the path is stretched on both
        // axes; an aspect fit would give a 75 x 100 shape.
        assertEquals(frame, paths.get(0).getBoundsF());
        assertEquals(frame, paths.get(0).getViewBoxF());

        Bitmap bitmap = ((BitmapDrawable) SVGUtil.sourceImageFromJBPath(context, frame, paths)).getBitmap();
        // (50,90) lies near the middle of the base, inside the triangle; (5,5) is in the top-left
        // corner, beside the apex at top centre, so nothing is painted there.
        assertEquals(Color.WHITE, bitmap.getPixel(50, 90));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(5, 5));

        // Aspect-fitted into a wide frame twice its height, it doubles and sits in the middle.
        assertEquals(new RectF(100, 0, 300, 200), paths.get(0).fitInRect(new RectF(0, 0, 400, 200)).getBoundsF());
    }
}

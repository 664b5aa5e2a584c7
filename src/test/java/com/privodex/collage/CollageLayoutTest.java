/*
 * Each test reloads the layout definitions from an asset XML, looks layouts up by name and draws
 * them at 300 x 400 with a red shot for slot 0 and a blue one for slot 1. Pixel checks then show
 * where masks, frames, cells and attachments land. A last test reads a collection's premium flag
 * and turns a cloned layout by 90 degrees, checking its base size and options.
 */
package com.privodex.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutDrawer;
import com.privodex.lib.layout.JBLayoutManager;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The shipped layouts XML, parsed by JBLayoutParser and drawn by JBLayoutDrawer into the final picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageLayoutTest {

    /**
     * A 30 x 40 bitmap of one color: the drawer scales it into its slot, so only the color matters
     * to the pixel checks.
     */
    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static Bitmap draw(String name) {
        JBLayout layout = JBLayoutManager.getManager().getLayout(name);
        // List order is slot order: index 0 (red) goes to slot 0 and index 1 (blue) to slot 1,
        // drawn into a 300 x 400 picture.
        return JBLayoutDrawer.getLayoutBitmap(layout, null, Arrays.asList(solid(Color.RED), solid(Color.BLUE)), new JBSize<>(300f, 400f));
    }

    @Before
    public void loadLayouts() {
        // Runs before every test, so each test's name lookups go to layouts freshly parsed from
        // this asset.
        JBLayoutManager.setLayouts("layout/layouts.xml");
    }

    @Test
    public void magazineSlotsShowTheirShotsOnlyInsideTheirMasks() {
        Bitmap picture = draw("MagazineCircle");
        assertEquals(Color.RED, picture.getPixel(150, 150));   // inside the circle mask of slot 0
        assertEquals(Color.WHITE, picture.getPixel(36, 36));   // in slot 0's frame, outside the circle
        assertEquals(Color.BLUE, picture.getPixel(150, 330));  // slot 1, a plain rect
        // The attachment's color is compared as a full opaque ARGB value, so any blending at that
        // point would fail the check.
        assertEquals(0xffd03030, picture.getPixel(240, 370));  // the stamp attachment

        Bitmap triangle = draw("MagazineTriangle");
        assertEquals(Color.RED, triangle.getPixel(150, 300));
        assertEquals(Color.WHITE, triangle.getPixel(20, 20));
    }

    @Test
    public void joinCellsTileThePictureInSlotOrder() {
        // Two cells across 300 pixels are 150 wide each: x 75 is the middle of the first (red)
        // cell and x 225 the middle of the second (blue) one.
        Bitmap picture = draw("Join2x1");
        assertEquals(Color.RED, picture.getPixel(75, 200));
        assertEquals(Color.BLUE, picture.getPixel(225, 200));
    }

    @Test
    public void collectionsKeepTheirPremiumMarkAndCopiesTurnWithTheirBaseSize() {
        assertTrue(JBLayoutManager.getManager().getCollection("Grid").getLayouts().get(0).premium);
        // The turn is applied to a clone, so the layout the manager returns for this name is not
        // the one changed.
        JBLayout copy = JBLayoutManager.getManager().getLayout("Join3x1").clone();
        copy.changeAspect(JBOrientation.DEGREE_90);
        // After the 90 degree turn the base size is expected as 25 wide by 75 tall, and the
        // joinHeight option as 3.
        assertEquals(new JBSize<>(25f, 75f), copy.baseSize);
        assertEquals("3", copy.getOptions().get("joinHeight"));
    }
}

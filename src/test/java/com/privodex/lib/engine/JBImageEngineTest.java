/*
 * Checks the JBImage operations on tiny ARGB_8888 bitmaps built from literal pixel arrays, under
 * Robolectric with native graphics so real pixels are drawn. Each test wraps its pixels with
 * image, runs one or more JBImage calls, and reads the result back row by row with pixels. It then
 * compares exact colours, or the index where a single marked pixel ends up. Saving goes through
 * the application's cache folder, and a filter engine is checked to run its steps in list order.
 */
package com.privodex.lib.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.privodex.rookie.filter.FilterEngineData;
import com.privodex.rookie.filter.FilterProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JBImageEngineTest {

    /**
     * MARK is opaque red, and GREY has 0x64 in each colour channel; one MARK among GREY pixels
     * shows where a transform moves the first pixel.
     */
    private static final int MARK = 0xffff0000, GREY = 0xff646464;

    /**
     * Builds a w by h bitmap from px in row-major order, so px must hold exactly w*h colours.
     */
    private static JBBitmapInfo image(int w, int h, int... px) {
        return JBImage.createBitmapInfoWithBitmap(Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888));
    }

    private static int[] pixels(JBBitmapInfo info) {
        Bitmap b = info.getBitmap();
        // Reads back with a stride of the width, so pixel (x, y) lands at index y*width + x, the
        // same order image takes.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    @Test
    public void brightenRaisesEveryChannel() {
        int[] out = pixels(JBImage.Brighten(0.5f, image(1, 1, 0xff643214)));
        // Red 0x64, green 0x32 and blue 0x14 must each rise; no exact value is asked for.
        assertTrue((out[0] >> 16 & 255) > 0x64 && (out[0] >> 8 & 255) > 0x32 && (out[0] & 255) > 0x14);
    }

    @Test
    public void quarterTurnsAndFlipsMovePixels() {
        // 3x2, marked top-left
        JBBitmapInfo src = image(3, 2, MARK, GREY, GREY, GREY, GREY, GREY);
        // A turn by 90 swaps the size to 2x3 and moves the mark to row 0, column 1, which is index
        // 1; a turn by 270 moves it to row 2, column 0, which is index 2*2+0 = 4.
        JBBitmapInfo right = JBImage.Rotate(90, src);
        assertEquals(2, right.getWidth());
        assertEquals(3, right.getHeight());
        assertEquals(MARK, pixels(right)[1]);                      // top-right
        assertEquals(MARK, pixels(JBImage.Rotate(270, src))[4]);   // bottom-left of 2x3
        // Flipping both ways takes the first of the six pixels to the last one, index 5.
        assertEquals(MARK, pixels(JBImage.Flip(true, true, src))[5]);
        assertArrayEquals(pixels(src), pixels(JBImage.Flip(true, false, JBImage.Flip(true, false, src))));
    }

    @Test
    public void blendModesFollowTheirNames() {
        // Against white, half-opacity Normal takes pixel 0 half way in each channel: (0x65+0xff)/2
        // = 0xb2, (0x33+0xff)/2 = 0x99, (0x15+0xff)/2 = 0x8a. The test expects the lowercase name
        // to select that same blend.
        JBBitmapInfo base = image(2, 1, 0xff653315, 0xffc8a050);
        JBBitmapInfo white = image(2, 1, 0xffffffff, 0xffffffff);
        // Multiply by white leaves every channel as it was, and Screen with white gives white
        // whatever the base.
        assertArrayEquals(pixels(base), pixels(JBImage.BlendImage(base, white, "Multiply", 1f)));
        assertArrayEquals(new int[]{0xffffffff, 0xffffffff}, pixels(JBImage.BlendImage(base, white, "Screen", 1f)));
        // A null info is accepted: releasing it must not throw, and copying it gives null.
        JBImage.releaseBitmapInfo(null);
        assertNull(JBImage.Copy(null));
        // half opacity Normal lands half way; the small overlay of BlendImageSub covers only the middle
        assertEquals(0xffb2998a, pixels(JBImage.BlendImage(base, white, "normal", 0.5f))[0]);
        int[] sub = pixels(JBImage.BlendImageSub(image(3, 1, GREY, GREY, GREY), image(1, 1, MARK), "Normal", 1f));
        // The 1x1 overlay is centred on the 3x1 base, so only index 1 changes.
        assertArrayEquals(new int[]{GREY, MARK, GREY}, sub);
    }

    @Test
    public void savedPictureReadsBackUprightInItsFormat() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        JBBitmapInfo src = image(3, 2, MARK, GREY, GREY, GREY, GREY, GREY);
        // Saving and loading through the same info with rotation 90 must give back the source
        // pixels exactly.
        JBPictureInfo turned = new JBPictureInfo(new File(dir, "p.png").getPath(), 90);
        JBImage.saveBitmap(turned, src);
        assertArrayEquals(pixels(src), pixels(JBImage.createBitmapInfo(turned)));
        // the file itself holds the picture turned back: 2x3 with the mark at the bottom-left
        JBBitmapInfo stored = JBImage.createBitmapInfo(new JBPictureInfo(turned.getPath(), 0));
        // Read with rotation 0, the stored 2x3 file has its mark at row 2, column 0, which is
        // index 4.
        assertEquals(2, stored.getWidth());
        assertEquals(MARK, pixels(stored)[4]);

        JBPictureInfo jpeg = new JBPictureInfo(new File(dir, "p.jpeg").getPath(), 0);
        // The .jpeg extension is reported as the format jpg.
        assertEquals("jpg", jpeg.getImageFormat());
        JBImage.saveBitmap(jpeg, src);
        try (FileInputStream in = new FileInputStream(jpeg.getPath())) {
            // A JPEG file begins with the marker bytes 0xff 0xd8, so these reads show the file was
            // written as JPEG.
            assertEquals(0xff, in.read());
            assertEquals(0xd8, in.read());
        }
        // Loading a file that does not exist gives null rather than throwing.
        assertNull(JBImage.createBitmapInfo(new JBPictureInfo(new File(dir, "none.png").getPath(), 0)));
        // into a folder that isn't there the save fails, rather than returning as if saved
        assertThrows(RuntimeException.class, () -> JBImage.saveBitmap(new JBPictureInfo(new File(dir, "none/p.png").getPath(), 0), src));
    }

    @Test
    public void filterEnginesRunTheirProcessesInOrder() {
        // Curve points 0,255 and 255,0 invert each channel, and Brighten -1 halves it. The
        // expected 0xff4d6675 matches those two steps alone, so the unknown step in between
        // changes nothing and does not stop the chain. Worked: 0x65 becomes 0x9a and then 0x4d,
        // 0x33 becomes 0xcc and then 0x66, and 0x15 becomes 0xea and then 0x75.
        ArrayList<FilterProcess> steps = new ArrayList<>(Arrays.asList(
                new FilterProcess("Curve", "0,255 : 255,0"), new FilterProcess("NoSuchStep", "1"), new FilterProcess("Brighten", "-1")));
        ArrayList<FilterEngineData> engines = new ArrayList<>();
        engines.add(new FilterEngineData("invert", steps));
        // inverted 0x65,0x33,0x15 is 0x9a,0xcc,0xea, then halved
        assertEquals(0xff4d6675, pixels(JBImage.filteredImageWithImage(engines, image(1, 1, 0xff653315)))[0]);
    }
}

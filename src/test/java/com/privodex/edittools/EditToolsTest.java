package com.privodex.edittools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.rookie.action.ActionAdjustBlendController;
import com.privodex.rookie.action.ActionAdjustColorController;
import com.privodex.rookie.action.ActionFilterController;
import com.privodex.rookie.filter.FilterProcessManager;
import com.privodex.rookie.filter.FunctionObject;
import com.privodex.rookie.filter.ThemeObject;
import com.privodex.rookie.StartUpThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Rules of the filter, color and double exposure tools' replay on the full picture (processImage) that
 * PhotoEditorTest's pass through the menus doesn't reach: filter strength, a texture filter, hue, the
 * blend modes; and FilterProcessManager's texture turns and pattern.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditToolsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static JBBitmapInfo image(int w, int h, int... px) {
        if (px.length == 1) { int c = px[0]; px = new int[w * h]; Arrays.fill(px, c); }
        return JBImage.createBitmapInfoWithBitmap(Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888));
    }

    private static int pixel(JBBitmapInfo info, int x, int y) {
        return info.getBitmap().getPixel(x, y);
    }

    private static HashMap<String, Object> map(Float... values) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("values", new ArrayList<>(Arrays.asList(values)));
        return map;
    }

    @Test
    public void filterIsLaidAtItsStrength_textureFilterLoadsItsTexture() throws Exception {
        StartUpThread.await();
        JBBitmapInfo grey = image(4, 4, 0xff808080);
        HashMap<String, Object> full = map(1f), half = map(0.5f);
        for (HashMap<String, Object> m : Arrays.asList(full, half)) { m.put("FilterGroup", 0); m.put("FilterIndex", 0); }
        int warm = pixel(ActionFilterController.processImage(app, grey, full), 1, 1);
        int halfWarm = pixel(ActionFilterController.processImage(app, grey, half), 1, 1);
        // "Warm" (Basic) warms: more red, less blue; at half strength half as much
        assertTrue((warm >> 16 & 255) > (halfWarm >> 16 & 255) && (halfWarm >> 16 & 255) > 0x80);
        assertTrue((warm & 255) < (halfWarm & 255) && (halfWarm & 255) < 0x80);

        // "Dusty" (Film) loads its texture and changes the picture
        HashMap<String, Object> dusty = map(1f);
        dusty.put("FilterGroup", 1);
        dusty.put("FilterIndex", 0);
        assertNotEquals(0xff808080, pixel(ActionFilterController.processImage(app, grey, dusty), 2, 2));

        // The overlay step lays the picture over itself in Overlay mode: dark grey darkens.
        ThemeObject basic = ActionFilterController.themes.get(0);
        JBBitmapInfo overlaid = new FilterProcessManager().processedImage(image(2, 2, 0xff404040), basic, basic.getFilterAt(0), FunctionObject.functionWithType("overlay"), false);
        assertEquals(0x20, pixel(overlaid, 1, 1) & 255, 1);
    }

    @Test
    public void colorTurnsTheHue_doubleExposureBlendsWithTheChosenMode() throws Exception {
        int cyan = pixel(ActionAdjustColorController.processImage(app, image(2, 2, 0xffc03030), map(1f, 0f)), 0, 0);
        assertTrue((cyan & 255) > (cyan >> 16 & 255) && (cyan >> 8 & 255) > (cyan >> 16 & 255));

        File second = new File(app.getCacheDir(), "second.png");
        try (FileOutputStream out = new FileOutputStream(second)) {
            Bitmap.createBitmap(new int[]{-1, -1, -1, -1}, 2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HashMap<String, Object> screen = map(0.5f);
        screen.put("BlendMode", "Screen");
        screen.put("BlendUri", Uri.fromFile(second));
        JBBitmapInfo out = ActionAdjustBlendController.processImage(app, image(4, 4, 0xff000000), screen);
        assertEquals(4, out.getWidth());
        assertEquals(0x80, pixel(out, 3, 3) & 255, 1);

        screen.put("BlendMode", "Multiply");
        assertEquals(0xff000000, pixel(ActionAdjustBlendController.processImage(app, image(4, 4, 0xff000000), screen), 3, 3));

        // a second photo that can't be read leaves the picture as it was, still there once the caller frees its input
        screen.put("BlendUri", Uri.fromFile(new File(app.getCacheDir(), "gone.png")));
        JBBitmapInfo input = image(4, 4, 0xff336699);
        out = ActionAdjustBlendController.processImage(app, input, screen);
        JBImage.releaseBitmapInfo(input);
        assertEquals(0xff336699, pixel(out, 3, 3));
    }

    @Test
    public void textureShuffleGivesEightDifferentTurns_resizedPatternTilesAtTheSourceShape() {
        Bitmap four = Bitmap.createBitmap(new int[]{0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff}, 2, 2, Bitmap.Config.ARGB_8888);
        HashSet<String> turns = new HashSet<>();
        for (int i = 0; i < JBImage.JBImageTextureTransform.JBImageTextureTransformTotal.ordinal(); i++) {
            Bitmap turned = FilterProcessManager.NeoTextureImage(four, JBImage.JBImageTextureTransform.getValue(i), 2, 2);
            int[] px = new int[4];
            turned.getPixels(px, 0, 2, 0, 0, 2, 2);
            turns.add(Arrays.toString(px));
        }
        assertEquals(8, turns.size());

        // 100x50, red above blue, tiled into 400x300: scaled by 4 to 400x200, so row 150 is blue
        int[] px = new int[100 * 50];
        for (int i = 0; i < px.length; i++) px[i] = i < px.length / 2 ? 0xffff0000 : 0xff0000ff;
        Bitmap tile = Bitmap.createBitmap(px, 100, 50, Bitmap.Config.ARGB_8888);
        JBBitmapInfo pattern = new FilterProcessManager().textureTransform(tile, JBImage.JBImageTextureMode.JBImageTextureResizedPattern, 400, 300);
        assertEquals(0xff0000ff, pixel(pattern, 10, 150));
        assertEquals(0xffff0000, pixel(pattern, 10, 250));
        // into 100x300 the tile keeps its own size: it is drawn as it is and stays the caller's
        new FilterProcessManager().textureTransform(tile, JBImage.JBImageTextureMode.JBImageTextureResizedPattern, 100, 300);
        assertFalse("the caller's tile was recycled", tile.isRecycled());
    }
}

/*
 * Checks the big-head composition: a 60 by 40 red PNG, an icon and a caption are combined into a
 * saved picture 1000 pixels wide, and the photo path and caption are kept as JSON in preferences.
 * A second test checks that the stored value falls back to the default and that the last save
 * wins.
 */
package com.ixlefen.xihdjp.crazyemoji.bighead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ixlefen.xihdjp.crazyemoji.R;
import com.ixlefen.xihdjp.crazyemoji.bighead.utils.BHSPUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BHSPUtilsTest {

    @Test
    public void composesPhotoIconAndCaptionAndKeepsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "photo.png");
        Bitmap red = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File saved = BigHeadExample.compose(context, photo.getPath(), R.mipmap.default_image, "Big head!",
                new File(context.getCacheDir(), "bighead.png"));

        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(1000, picture.getWidth());
        // Checks the layout through sampled pixels: white near the corner, the photo scaled up
        // through the middle, and grey towards the lower right.
        assertEquals(Color.WHITE, picture.getPixel(20, 20));
        assertEquals(Color.RED, picture.getPixel(100, 100));
        assertEquals(Color.RED, picture.getPixel(700, 700));
        assertEquals(0xFFBDBDBD, picture.getPixel(800, 800));
        assertEquals(0xFFBDBDBD, picture.getPixel(990, 990));
        int dark = 0;
        // Counts pixels with low red in a strip along the bottom; more than 100 of them means text
        // was drawn there.
        for (int x = 50; x < 700; x++) for (int y = 955; y < 1000; y++) if (Color.red(picture.getPixel(x, y)) < 100) dark++;
        assertTrue("caption drawn below the photo", dark > 100);
        // A null default is passed, and the stored JSON carries the photo path and caption under
        // these keys.
        JSONObject kept = new JSONObject(BHSPUtils.getBHBean(context, null));
        assertEquals(photo.getPath(), kept.getString("BHImgPath"));
        assertEquals("Big head!", kept.getString("BHTagTxt"));
    }

    @Test
    public void keepsTheLastPictureAndFallsBackToTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing has been saved yet in this test, so the default comes back.
        assertEquals("none", BHSPUtils.getBHBean(context, "none"));
        BHSPUtils.saveBHBean(context, "{\"path\":\"a.png\"}");
        // A second save replaces the first.
        BHSPUtils.saveBHBean(context, "{\"path\":\"b.png\"}");
        assertEquals("{\"path\":\"b.png\"}", BHSPUtils.getBHBean(context, "none"));
    }
}

/*
 * Builds a BigHeadBean from a photo path, an icon resource and a caption, and passes it to
 * BitMapUtils.syntheticImg to get one composed bitmap. The bitmap is written as a PNG, and the
 * same inputs plus the output path are stored as a JSON string through BHSPUtils. run reads the
 * photo from the photo system property, then prints the output file and what BHSPUtils.getBHBean
 * returns afterwards.
 */
package com.ixlefen.xihdjp.crazyemoji.bighead;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixlefen.xihdjp.crazyemoji.R;
import com.ixlefen.xihdjp.crazyemoji.bighead.bean.BigHeadBean;
import com.ixlefen.xihdjp.crazyemoji.bighead.utils.BHSPUtils;
import com.ixlefen.xihdjp.crazyemoji.bighead.utils.BitMapUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The big-head kit's example (not a test): composes a picture from a photo (-Dphoto=path, else the
 * default logo), an icon and a caption with BitMapUtils.syntheticImg, saves it as
 * target/bighead.png and keeps its inputs with BHSPUtils.
 * Run: mvn -o test -Dtest=BigHeadExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BigHeadExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // System.getProperty returns null when -Dphoto is not given, so the bean then carries a
        // null image path, with the app's default image as the icon.
        File out = compose(context, System.getProperty("photo"), R.mipmap.default_image, "Big head!", new File("target/bighead.png"));
        System.out.println("Composed " + out + "; kept " + BHSPUtils.getBHBean(context, null));
    }

    /** Composes the picture, writes it as a PNG to out and keeps the bean as JSON. */
    static File compose(Context context, String photo, int icon, String caption, File out) throws Exception {
        BigHeadBean bean = new BigHeadBean();
        bean.setBHImgPath(photo);
        bean.setBHIcon(icon);
        bean.setBHTagTxt(caption);
        Bitmap picture = BitMapUtils.syntheticImg(context, bean);
        // getParentFile is non-null here because the path has a directory part; mkdirs creates
        // target when it is missing, and its false result for an existing directory is ignored.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the encoder ignores the quality value of 100.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // JSONObject.put removes the key for a null value, so BHImgPath is absent from the stored
        // string when no photo was given.
        BHSPUtils.saveBHBean(context, new JSONObject().put("BHImgPath", photo).put("BHIcon", icon)
                .put("BHTagTxt", caption).put("picture", out.getPath()).toString());
        return out;
    }
}

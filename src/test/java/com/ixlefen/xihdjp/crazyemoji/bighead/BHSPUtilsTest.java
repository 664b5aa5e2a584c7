package com.ixlefen.xihdjp.crazyemoji.bighead;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixlefen.xihdjp.crazyemoji.bighead.utils.BHSPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BHSPUtilsTest {

    @Test
    public void keepsTheLastPictureAndFallsBackToTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("none", BHSPUtils.getBHBean(context, "none"));
        BHSPUtils.saveBHBean(context, "{\"path\":\"a.png\"}");
        BHSPUtils.saveBHBean(context, "{\"path\":\"b.png\"}");
        assertEquals("{\"path\":\"b.png\"}", BHSPUtils.getBHBean(context, "none"));
    }
}

/*
 * Loads an image URL or drawable resource into an ImageView as a center-cropped bitmap through
 * Glide, doing nothing for an empty URL or resource id 0, so the view keeps its current image.
 */
package com.ixlefen.xihdjp.crazyemoji.bighead.utils;

import android.widget.ImageView;

import com.analog.lib.baseui.utils.EmptyUtils;
import com.bumptech.glide.Glide;

public class GlideLoadPic {
    public static void GlideToIV(final ImageView iv, String url) {
        if (EmptyUtils.isEmpty(url)) return;
        Glide.with(iv.getContext()).load(url).asBitmap().centerCrop().into(iv);
    }

    public static void GlideToIV(final ImageView iv, int resId) {
        if (resId == 0) return;
        Glide.with(iv.getContext()).load(resId).asBitmap().centerCrop().into(iv);
    }
}

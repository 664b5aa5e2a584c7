/*
 * Lets the image picker library display images through Glide: each path is decoded as a bitmap,
 * resized to the requested width and height, center-cropped, and shown with the default image
 * while loading or on error.
 */
package com.ixlefen.xihdjp.crazyemoji.bighead.interfaces;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlefen.xihdjp.crazyemoji.R;
import com.lzy.imagepicker.loader.ImageLoader;

public class GlideLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity)
                .load(path)
                .asBitmap()
                .error(R.mipmap.default_image)
                .placeholder(R.mipmap.default_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(width,height)
                .centerCrop()
                .into(imageView);

    }

    /**
     * Does nothing, so Glide's memory cache is left as it is.
     */
    @Override
    public void clearMemoryCache() {

    }
}

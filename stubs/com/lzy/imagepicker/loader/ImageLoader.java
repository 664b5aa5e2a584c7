// Stand-in for com.lzy.imagepicker.loader.ImageLoader (the lzy ImagePicker library, not served by
// any registry): how the picker shows a picture; the app's GlideLoader implements it.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}

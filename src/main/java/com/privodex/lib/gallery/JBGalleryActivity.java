package com.privodex.lib.gallery;

import android.app.Activity;
import android.app.Application;

/**
 * The photo gallery (the gallery's issue writes the screen). register() names the activity that
 * opens the picked photo.
 */
public class JBGalleryActivity extends Activity {

    private static Class<? extends Activity> targetActivityClass;

    public static void register(Application application, Class<? extends Activity> targetActivityClass) {
        JBGalleryActivity.targetActivityClass = targetActivityClass;
    }
}

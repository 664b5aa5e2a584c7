/*
 * Builds intents that open the gallery and camera screens, and reports a camera special case based
 * on the device maker and model. A single instance is created lazily on the first call to
 * sharedInstance.
 */
package com.privodex.rookie.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.test.suitebuilder.annotation.Suppress;

import com.privodex.lib.gallery.JBGalleryActivity;
import com.privodex.rookie.camera.CaptureActivity;

public class IntentService {

    private static IntentService sharedInstance = null;
    public static int REQ_SHARE_OTHER_APPS = 123798461;// 공유하기

    public final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    @Suppress
    public static IntentService sharedInstance() {
        if (sharedInstance == null)
            sharedInstance = new IntentService();

        return sharedInstance;
    }

    //갤러리
    public Intent loadGallery(Activity activity) {
        Intent intentGallery = new Intent(activity, JBGalleryActivity.class);

        return intentGallery;
    }

    //카메라
    public Intent loadCamera(Activity activity) {
        Intent intentCamera = new Intent(activity, CaptureActivity.class);

        return intentCamera;
    }

    /**
     * True only when Build.MANUFACTURER equals exactly "samsung" (a case-sensitive match) and
     * Build.DEVICE is neither maguro nor crespo; every other device returns false.
     */
    public boolean camera_Exception() {
        boolean result = false;
        if(Build.MANUFACTURER.equals("samsung")){
            if(!Build.DEVICE.equals("maguro") && !Build.DEVICE.equals("crespo")){
                result = true;
            }
        }
        return result;
    }


}

/*
 * Checks and requests the storage, camera and fine-location runtime permissions through
 * ActivityCompat, and reads the result arrays Android returns. The check methods return true when
 * a request is still needed, and each request method asks only in that case, tagging the request
 * with one of the MY_PERMISSION_REQUEST codes so the activity's result callback can tell them
 * apart. The shared instance must be created with setSharedInstance before use.
 */
package com.privodex.rookie.service;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class PermissionService {
    private final String TAG = "PermissionService";

    /**
     * Request codes handed to requestPermissions and returned in the activity's
     * onRequestPermissionsResult.
     */
    public static final int MY_PERMISSION_REQUEST_STORAGE = 12414;
    public static final int MY_PERMISSION_REQUEST_CAMERA = 12415;
    public static final int MY_PERMISSION_REQUEST_LOCATION = 12416;

    private static PermissionService sharedInstance;

    private final String [] STORAGE_PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final String [] CAMERA_PERMISSION = {Manifest.permission.CAMERA};
    private final String [] LOCATION_PERMISSION = {Manifest.permission.ACCESS_FINE_LOCATION};
    public static void setSharedInstance() {
        sharedInstance = new PermissionService();
    }

    public static PermissionService sharedInstance() {
        return sharedInstance;
    }


    /**
     * Returns true if either write or read external storage is not granted, the opposite of having
     * access.
     */
    public boolean checkPermissionStorage(Activity activity){
        boolean requestPermission = false;

        if(ActivityCompat.checkSelfPermission(activity, STORAGE_PERMISSION[0]) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, STORAGE_PERMISSION[1]) != PackageManager.PERMISSION_GRANTED){
            requestPermission = true;
        }

        return requestPermission;
    }

    /**
     * Returns true when CAMERA is not granted.
     */
    public boolean checkPermissionCamera(Activity activity){
        boolean requestPermission = false;

        if(ActivityCompat.checkSelfPermission(activity, CAMERA_PERMISSION[0]) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, CAMERA_PERMISSION[0]) != PackageManager.PERMISSION_GRANTED){
            requestPermission = true;
        }

        return requestPermission;
    }

    /**
     * Returns true when ACCESS_FINE_LOCATION is not granted.
     */
    public boolean checkPermissionLocation(Activity activity){
        boolean requestPermission = false;

        if(ActivityCompat.checkSelfPermission(activity, LOCATION_PERMISSION[0]) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, LOCATION_PERMISSION[0]) != PackageManager.PERMISSION_GRANTED){
            requestPermission = true;
        }

        return requestPermission;
    }

    /**
     * Sends the request only when checkPermissionStorage says a storage permission is missing.
     */
    public void requestPermissionStorage(Activity activity){
        if(checkPermissionStorage(activity)) {
            ActivityCompat.requestPermissions(activity, new String[]{STORAGE_PERMISSION[0], STORAGE_PERMISSION[1]}, MY_PERMISSION_REQUEST_STORAGE);
        }
    }

    public void requestPermissionCamera(Activity activity) {
        if(checkPermissionCamera(activity)) {
            ActivityCompat.requestPermissions(activity, new String[]{CAMERA_PERMISSION[0]}, MY_PERMISSION_REQUEST_CAMERA);
        }
    }

    public void requestPermissionLocation(Activity activity){
        if(checkPermissionLocation(activity)) {
            ActivityCompat.requestPermissions(activity, new String[]{LOCATION_PERMISSION[0]}, MY_PERMISSION_REQUEST_LOCATION);
        }
    }

    /**
     * Returns false as soon as any result is PERMISSION_DENIED, otherwise true; an empty
     * grantResult array therefore returns true.
     */
    public boolean grantedPermission(int requestCode, String [] permission, int [] grantResult) {

        for(int i = 0; i < grantResult.length; i++) {
            if (grantResult[i] == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }
}

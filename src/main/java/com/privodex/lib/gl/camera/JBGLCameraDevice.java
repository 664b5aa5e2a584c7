/*
 * Keeps a static, process-wide record of the most recent camera device details: parameter string,
 * orientation string, preview and capture sizes, and whether the engine is supported. Camera code
 * stores values through the setters; other code reads them through the getters or logs them all
 * with printInformation. No instance state exists, so all callers share one snapshot and later
 * setter calls overwrite earlier ones.
 */
package com.privodex.lib.gl.camera;

import android.util.Log;

import com.privodex.lib.others.geometry.JBSize;

/**
 * This class is used to check the camera device information.
 * - Parameter
 * - preview resolution
 */
@SuppressWarnings("unused")
public class JBGLCameraDevice {

    private static final String TAG = "JBGLCameraDevice";

    /**
     * Defaults hold until a setter runs: an empty parameter string, orientation "-1", zero sizes
     * and engine support false.
     */
    private static String recentParameterString = "";
    private static String recentOrientationString = "-1";
    private static JBSize<Integer> recentPreviewSize = JBSize.getIntZeroSize();
    private static JBSize<Integer> recentCaptureSize = JBSize.getIntZeroSize();
    private static boolean recentEngineSupported;

    /**
     * Prints the recent camera information.
     */
    public static void printInformation() {

        // Logs every recorded value at info level under TAG in a fixed order: parameters, engine
        // support, orientation, capture size and preview size.
        Log.i(TAG, "------------------------");
        Log.i(TAG, "-- CAMERA INFORMATION --");
        Log.i(TAG, "------------------------");

        Log.i(TAG, "PARAMS");
        Log.i(TAG, recentParameterString);
        Log.i(TAG, "--");

        if (recentEngineSupported) {
            Log.i(TAG, "ENGINE SUPPORTED");
        }
        else {
            Log.i(TAG, "ENGINE NOT SUPPORTED");
        }

        Log.i(TAG, "ORIENTATION : " + recentOrientationString);
        Log.i(TAG, "CAPTURE SIZE : W " + String.valueOf(recentCaptureSize.width) + " : H " + String.valueOf(recentCaptureSize.height));
        Log.i(TAG, "PREVIEW SIZE : W " + String.valueOf(recentPreviewSize.width) + " : H " + String.valueOf(recentPreviewSize.height));

        Log.i(TAG, " ");
    }

    public static String getRecentParameterString() {
        return recentParameterString;
    }

    public static String getRecentOrientationString() {
        return recentOrientationString;
    }

    public static JBSize<Integer> getRecentPreviewSize() {
        return recentPreviewSize;
    }

    public static JBSize<Integer> getRecentCaptureSize() {
        return recentCaptureSize;
    }

    public static boolean isRecentEngineSupported()
    {
        return recentEngineSupported;
    }

    public static void setRecentParameterString(String recentParameterString) {
        JBGLCameraDevice.recentParameterString = recentParameterString;
    }

    public static void setRecentOrientationString(String recentOrientationString) {
        JBGLCameraDevice.recentOrientationString = recentOrientationString;
    }

    /**
     * Each call replaces the stored size with a new JBSize, so an object obtained earlier from the
     * getter keeps its old values.
     */
    public static void setRecentPreviewSize(int width, int height) {
        JBGLCameraDevice.recentPreviewSize = new JBSize<>(width, height);
    }

    public static void setRecentCaptureSize(int width, int height) {
        JBGLCameraDevice.recentCaptureSize = new JBSize<>(width, height);
    }

    public static void setRecentEngineSupported(boolean isEngineSupported)
    {
        JBGLCameraDevice.recentEngineSupported = isEngineSupported;
    }
}

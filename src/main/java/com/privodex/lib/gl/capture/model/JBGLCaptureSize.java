/*
 * Chooses camera picture (capture) and preview dimensions whose aspect ratio matches a requested
 * long:short ratio within TOLERANCE. Size lists from the legacy Camera API or from Camera2 Size
 * arrays are first converted to JBSize lists, which the static selectors then scan. The capture
 * size is the matching size with the largest long side strictly below a target, and the preview
 * size is the matching size whose long side is nearest a target. The selectors return an instance
 * holding the chosen dimensions, or null when nothing usable was found.
 */
package com.privodex.lib.gl.capture.model;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build.VERSION_CODES;
import android.util.Log;
import android.util.Size;

import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;
import java.util.List;

public class JBGLCaptureSize {

    public static String TAG = "CaptureSize";

    /**
     * Preview dimensions stay 0 until a preview size is chosen, and a zero side is what
     * isPreviewEmpty treats as empty.
     */
    public int previewWidth = 0;
    public int previewHeight = 0;

    public int captureWidth = 0;
    public int captureHeight = 0;

    /**
     * Ratios match when their absolute difference is below this value; for example 1280x960 gives
     * 1.333 and matches 4:3 (1.333), while 1920x1080 gives 1.778 and misses 4:3 by 0.444.
     */
    public static float TOLERANCE = 0.05f;

    /**
     * Always divides the longer side by the shorter, so the ratio is at least 1 and the same for
     * portrait and landscape sizes; a zero side yields Infinity or NaN, which never passes the
     * tolerance test.
     */
    private static float getCaptureRatio(JBSize<Integer> cameraSize) {
        return (cameraSize.width > cameraSize.height) ?
                (float) cameraSize.width / (float) cameraSize.height : (float) cameraSize.height / (float) cameraSize.width;
    }

    /**
     * Keeps the camera's order, which matters because the selectors keep the first of several
     * equal candidates.
     */
    public static List<JBSize> getSizeList(List<Camera.Size> cameraSizeList) {
        List<JBSize> sizeList = new ArrayList<>();
        for (Camera.Size size : cameraSizeList) {
            sizeList.add(new JBSize(size.width, size.height));
        }
        return sizeList;
    }

    /**
     * android.util.Size is the Camera2 type and needs API 21, hence the target annotation.
     */
    @TargetApi(VERSION_CODES.LOLLIPOP)
    public static List<JBSize> getSizeList(Size[] cameraSizeList) {
        List<JBSize> sizeList = new ArrayList<>();
        for (Size size : cameraSizeList) {
            sizeList.add(new JBSize(size.getWidth(), size.getHeight()));
        }
        return sizeList;
    }

    /**
     * True only when each list holds at least one size within tolerance of the ratio, so an empty
     * list on either side gives false.
     */
    public static boolean isPictureCaptureSize(List<JBSize> previewSizeList, List<JBSize> pictureSizeList, int ratioLong, int ratioShort) {

        float ratio = (float) ratioLong / (float) ratioShort;

        boolean passPreviewRatio = false;

        for (int i=0; i<previewSizeList.size(); i++) {

            JBSize<Integer> previewSize = previewSizeList.get(i);
            float previewRatio = getCaptureRatio(previewSize);

            if (Math.abs(ratio - previewRatio) < TOLERANCE) {
                passPreviewRatio = true;
                break;
            }
        }

        boolean passPictureRatio = false;

        for (int i=0; i<pictureSizeList.size(); i++) {

            JBSize<Integer> pictureSize = pictureSizeList.get(i);
            float pictureRatio = getCaptureRatio(pictureSize);

            if (Math.abs(ratio - pictureRatio) < TOLERANCE) {
                passPictureRatio = true;
                break;
            }
        }

        return passPreviewRatio && passPictureRatio;
    }

    /**
     * Example with target 2000 and ratio 4:3 over 640x480, 1600x1200 and 2048x1536: 2048 is not
     * below 2000, so 1600x1200 wins as the largest remaining long side.
     */
    public static JBGLCaptureSize getOnlyCaptureSize(List<JBSize> pictureSizeList, int targetCaptureLength, int ratioLong, int ratioShort) {

        float ratio = (float) ratioLong / (float) ratioShort;

        JBGLCaptureSize captureSize = new JBGLCaptureSize();

        int targetCaptureSizeLength = 0;

        for (int i=0; i<pictureSizeList.size(); i++) {

            JBSize<Integer> pictureSize = pictureSizeList.get(i);
            float pictureRatio = getCaptureRatio(pictureSize);

            if (Math.abs(ratio - pictureRatio) < TOLERANCE
                && pictureSize.getLongLength() < targetCaptureLength) {
                // The strict comparison keeps the first of several sizes with an equal long side.
                if (targetCaptureSizeLength < pictureSize.getLongLength()) {

                    targetCaptureSizeLength = pictureSize.getLongLength();

                    captureSize.captureWidth = pictureSize.width;
                    captureSize.captureHeight = pictureSize.height;
                }
            }
        }

        Log.i(TAG, "-----");
        {
            Log.i(TAG, "ratio:"+ratio);
            Log.i(TAG, "w:"+captureSize.captureWidth+" | h:"+captureSize.captureHeight);
        }
        Log.i(TAG, "-----");

        // Null signals that no picture size matched the ratio below the target length.
        if (captureSize.isCaptureEmpty()) captureSize = null;

        return captureSize;
    }

    /**
     * Capture selection follows the same rule as getOnlyCaptureSize, and the preview is then
     * chosen independently of the chosen capture size.
     */
    public static JBGLCaptureSize getCaptureAndPreviewSize(List<JBSize> previewSizeList, List<JBSize> pictureSizeList, int targetCaptureLength, int targetPreviewLength, int ratioLong, int ratioShort) {

        float ratio = (float) ratioLong / (float) ratioShort;

        JBGLCaptureSize captureSize = new JBGLCaptureSize();

        int targetCaptureSizeLength = 0;

        for (int i=0; i<pictureSizeList.size(); i++) {

            JBSize<Integer> pictureSize = pictureSizeList.get(i);
            float pictureRatio = getCaptureRatio(pictureSize);

            if (Math.abs(ratio - pictureRatio) < TOLERANCE
                    && pictureSize.getLongLength() < targetCaptureLength) {
                if (targetCaptureSizeLength < pictureSize.getLongLength()) {

                    targetCaptureSizeLength = pictureSize.getLongLength();

                    captureSize.captureWidth = pictureSize.width;
                    captureSize.captureHeight = pictureSize.height;
                }
            }
        }

        int targetCaptureAreaSize = Math.max(captureSize.captureWidth, captureSize.captureHeight);
        int targetPreviewSizeDiff = Integer.MAX_VALUE;

        for (int i=0; i<previewSizeList.size(); i++) {

            JBSize<Integer> previewSize = previewSizeList.get(i);
            float previewRatio = getCaptureRatio(previewSize);

            if (Math.abs(ratio - previewRatio) < TOLERANCE) {
                // Example with target 1000 at 4:3: 1280x960 differs by 280 and 960x720 by 40, so
                // 960x720 is kept; on equal differences the first size stays.
                int diff = Math.abs(previewSize.getLongLength() - targetPreviewLength);
                if (targetPreviewSizeDiff > diff) {

                    targetPreviewSizeDiff = diff;

                    captureSize.previewWidth = previewSize.width;
                    captureSize.previewHeight = previewSize.height;
                }
            }
        }

        Log.i(TAG, "-----");
        {
            Log.i(TAG, "ratio:"+ratio);
            Log.i(TAG, "w:"+captureSize.captureWidth+" | h:"+captureSize.captureHeight);
            Log.i(TAG, "w:"+captureSize.previewWidth+" | h:"+captureSize.previewHeight);
        }
        Log.i(TAG, "-----");

        // Null only when both halves are empty, so a returned object may still lack a capture or a
        // preview size; callers should check isCaptureEmpty and isPreviewEmpty.
        if (captureSize.isEmpty()) captureSize = null;

        return captureSize;
    }

    /**
     * Each call builds a new JBSize from the current fields.
     */
    public JBSize<Integer> getPreviewSize() { return new JBSize<>(previewWidth, previewHeight); }
    public JBSize<Integer> getCaptureSize() { return new JBSize<>(captureWidth, captureHeight); }

    public boolean isEmpty() { return isPreviewEmpty() && isCaptureEmpty(); }
    public boolean isPreviewEmpty() { return previewWidth == 0 || previewHeight == 0; }
    public boolean isCaptureEmpty() { return captureWidth == 0 || captureHeight == 0; }
}

package com.privodex.lib.gl.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import com.privodex.lib.gl.capture.model.JBGLCaptureSize;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBThread;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/** The camera through the old android.hardware.Camera API. */
@SuppressWarnings("deprecation")
public class JBGLCameraApiOneAdapter extends JBGLCameraApiAdapter {

    private static final String TAG = "JBGLCameraApiOneAdapter";

    private Camera camera;
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private List<Integer> zoomRatios;

    public JBGLCameraApiOneAdapter(Context context) {
        super(context);
    }

    /** The largest 4:3 picture of the open camera a GL texture can hold. */
    @Override
    public void checkMaximumCaptureSize(Context context) {
        if (camera == null) return;
        JBGLCaptureSize size = JBGLCaptureSize.getOnlyCaptureSize(JBGLCaptureSize.getSizeList(camera.getParameters().getSupportedPictureSizes()), JBDevice.getGlMaximumTextureLength(), 4, 3);
        if (size != null) JBDevice.setMaximumCameraCaptureSize(size.captureWidth, size.captureHeight);
    }

    @Override
    public void open(Context context, int cameraId) {
        super.open(context, cameraId);
        try {
            camera = Camera.open(cameraId);
            Camera.getCameraInfo(cameraId, cameraInfo);
        } catch (RuntimeException e) {
            Log.e(TAG, "camera " + cameraId + " can't be opened", e);
            camera = null;
            return;
        }
        checkMaximumCaptureSize(context);

        // 4:3 preview and picture: the preview nearest the screen, the largest picture a texture holds.
        Camera.Parameters parameters = camera.getParameters();
        captureSize = JBGLCaptureSize.getCaptureAndPreviewSize(
                JBGLCaptureSize.getSizeList(parameters.getSupportedPreviewSizes()),
                JBGLCaptureSize.getSizeList(parameters.getSupportedPictureSizes()),
                JBDevice.getGlMaximumTextureLength(), JBDevice.getScreenStandardLength(), 4, 3);
        if (captureSize == null) captureSize = new JBGLCaptureSize();
        if (captureSize.isPreviewEmpty()) {
            captureSize.previewWidth = parameters.getPreviewSize().width;
            captureSize.previewHeight = parameters.getPreviewSize().height;
        }
        if (captureSize.isCaptureEmpty()) {
            captureSize.captureWidth = parameters.getPictureSize().width;
            captureSize.captureHeight = parameters.getPictureSize().height;
        }
        parameters.setPreviewSize(captureSize.previewWidth, captureSize.previewHeight);
        parameters.setPictureSize(captureSize.captureWidth, captureSize.captureHeight);
        camera.setParameters(parameters);
        zoomRatios = parameters.isZoomSupported() ? parameters.getZoomRatios() : Collections.singletonList(100);

        JBGLCameraDevice.setRecentCaptureSize(captureSize.captureWidth, captureSize.captureHeight);
        JBGLCameraDevice.setRecentPreviewSize(captureSize.previewWidth, captureSize.previewHeight);
        JBGLCameraDevice.setRecentOrientationString(String.valueOf(cameraInfo.orientation));
        JBGLCameraDevice.setRecentParameterString(parameters.flatten());

        cameraFeature = new JBGLCameraApiFeature();
        cameraFeature.setSupportedFocusModeList(parameters.getSupportedFocusModes(), parameters.getMaxNumFocusAreas());
        cameraFeature.setSupportedFlashModeList(parameters.getSupportedFlashModes());
        cameraFeature.setSupportedWhiteBalanceModeList(parameters.getSupportedWhiteBalance());
        cameraFeature.maxNumberMeteringArea = parameters.getMaxNumMeteringAreas();
        cameraFeature.cameraIdCount = Camera.getNumberOfCameras();
        cameraFeature.deviceMinExposure = parameters.getMinExposureCompensation();
        cameraFeature.deviceMaxExposure = parameters.getMaxExposureCompensation();
        cameraFeature.deviceExposureStep = parameters.getExposureCompensationStep();
        cameraFeature.initCachedValue(isFrontFacing());
        configuredCameraFeature();
        changeToContinuousFocusMode();

        if (surfaceTexture != null) setPreviewTexture();
        if (apiCallback != null) apiCallback.apiOpened();
    }

    private void setPreviewTexture() {
        try {
            camera.setPreviewTexture(surfaceTexture.getTexture());
        } catch (IOException e) {
            Log.e(TAG, "preview texture", e);
        }
    }

    @Override
    public void close() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.close();
    }

    @Override
    public void start() {
        super.start();
        if (camera != null) camera.startPreview();
    }

    @Override
    public void stop() {
        super.stop();
        if (camera != null) camera.stopPreview();
    }

    @Override
    public void createCameraSurfaceTexture() {
        super.createCameraSurfaceTexture();
        if (camera != null) setPreviewTexture();
    }

    @Override
    public JBOrientation getCameraOrientation() {
        return JBOrientation.fromInt(cameraInfo.orientation);
    }

    @Override
    public boolean isFrontFacing() {
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    // MARK: <Zoom>: the scale is the camera's zoom ratio (100 is 1x).

    @Override
    public float getMinimumZoomScale() {
        return zoomRatios == null ? 1f : zoomRatios.get(0) / 100f;
    }

    @Override
    public float getMaximumZoomScale() {
        return zoomRatios == null ? 1f : zoomRatios.get(zoomRatios.size() - 1) / 100f;
    }

    @Override
    public void setZoomScale(float zoomScale) {
        if (camera == null || zoomRatios.size() < 2) return;
        int index = 0;
        while (index < zoomRatios.size() - 1 && zoomRatios.get(index + 1) <= zoomScale * 100) index++;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setZoom(index);
        camera.setParameters(parameters);
        this.zoomScale = zoomRatios.get(index) / 100f;
    }

    // MARK: <Feature>

    private void setParameter(String key, String value) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        parameters.set(key, value);
        camera.setParameters(parameters);
    }

    @Override
    public void setFocusMode(JBGLCameraApiFeature.FocusMode focusMode) {
        if (!cameraFeature.isSupportedFocusMode(focusMode)) return;
        setParameter("focus-mode", focusMode.asApiOneString());
        cameraFeature.focusMode = focusMode;
    }

    /** Focuses and meters on the area; focusChanged tells how it went. */
    @Override
    public void setMeteringArea(Rect meteringArea, boolean isLongPressed) {
        if (camera == null) return;
        camera.cancelAutoFocus();
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(meteringArea, 1000));
        if (cameraFeature.isSupportedFocus() && cameraFeature.isSupportedFocusMode(JBGLCameraApiFeature.FocusMode.AUTO)) {
            parameters.setFocusAreas(areas);
            parameters.setFocusMode(JBGLCameraApiFeature.FocusMode.AUTO.asApiOneString());
            cameraFeature.focusMode = JBGLCameraApiFeature.FocusMode.AUTO;
        }
        if (cameraFeature.isSupportedMetering()) parameters.setMeteringAreas(areas);
        if (parameters.isAutoExposureLockSupported()) parameters.setAutoExposureLock(isLongPressed);
        camera.setParameters(parameters);
        if (focusCallback != null) focusCallback.focusChanged(false, true);
        camera.autoFocus((success, c) -> {
            if (focusCallback != null) focusCallback.focusChanged(success, false);
        });
    }

    @Override
    public void setWhiteBalanceMode(JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceMode) {
        setParameter("whitebalance", whiteBalanceMode.asApiOneString());
        cameraFeature.whiteBalanceMode = whiteBalanceMode;
    }

    @Override
    public void setFlashMode(JBGLCameraApiFeature.FlashMode flashMode) {
        if (flashMode == null) return;
        setParameter("flash-mode", flashMode.asApiOneString());
        cameraFeature.flashMode = flashMode;
    }

    /** Clears the tapped areas and goes back to continuous focus, where the camera has it. */
    @Override
    public void changeToContinuousFocusMode() {
        if (camera == null) return;
        camera.cancelAutoFocus();
        Camera.Parameters parameters = camera.getParameters();
        if (cameraFeature.isSupportedFocus()) parameters.setFocusAreas(null);
        if (cameraFeature.isSupportedMetering()) parameters.setMeteringAreas(null);
        if (parameters.isAutoExposureLockSupported()) parameters.setAutoExposureLock(false);
        camera.setParameters(parameters);
        setFocusMode(JBGLCameraApiFeature.FocusMode.CONTINUOUS_PICTURE);
    }

    // MARK: <Capture>

    @Override
    public boolean useCapture() {
        return camera != null;
    }

    /** Takes a JPEG turned like the sensor; the preview starts again when the callback completes. */
    @Override
    public void capture(final CaptureDataCallback listener) {
        if (camera == null || cameraCapturing) return;
        cameraCapturing = true;
        camera.takePicture(null, null, (data, c) -> {
            Runnable completion = () -> {
                cameraCapturing = false;
                if (camera != null && started) camera.startPreview();
            };
            if (listener != null) {
                // The picture is decoded and processed off the main thread.
                JBThread.runAsync(() -> listener.captureDataUpdated(data, completion), JBThread.Type.NEW);
            } else {
                completion.run();
            }
        });
    }

}

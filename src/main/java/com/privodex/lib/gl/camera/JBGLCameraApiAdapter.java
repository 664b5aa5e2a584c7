package com.privodex.lib.gl.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;

import com.privodex.lib.gl.capture.model.JBGLCaptureSize;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBSurfaceTexture;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.others.geometry.JBSize;

/**
 * What JBGLCamera asks of a camera API: open and close a camera, run its preview into a
 * JBSurfaceTexture (each frame goes to the ApiCallback), apply features and take a picture.
 */
public abstract class JBGLCameraApiAdapter {

    public interface ApiCallback {
        void apiOpened();
        void apiSurfaceTextureUpdated(JBSurfaceTexture surfaceTexture, JBSize<Integer> textureSize);
    }

    public interface FocusCallback {
        void focusChanged(boolean success, boolean focusing);
    }

    public interface CaptureDataCallback {
        /** The JPEG of a shot; run completion when done with it, so the preview goes on. */
        void captureDataUpdated(byte[] data, Runnable completion);
    }

    protected Context context;
    protected JBGLCameraApiFeature cameraFeature;
    protected JBGLCaptureSize captureSize;
    protected JBSurfaceTexture surfaceTexture;
    protected float zoomScale = 1f;
    protected boolean cameraCapturing;
    protected ApiCallback apiCallback;
    protected FocusCallback focusCallback;
    protected boolean started, paused;

    public JBGLCameraApiAdapter(Context context) {
        this.context = context;
    }

    // MARK: <Lifecycle>

    public abstract void checkMaximumCaptureSize(Context context);

    public void open(Context context, int cameraId) {
        this.context = context;
    }

    public void close() {
        started = false;
    }

    public void start() {
        started = true;
        paused = false;
    }

    public void start(final Runnable completion) {
        start();
        if (completion != null) JBThread.runAsyncOnMain(completion);
    }

    public void stop() {
        started = false;
    }

    public void stop(final Runnable completion) {
        stop();
        if (completion != null) JBThread.runAsyncOnMain(completion);
    }

    /** Frames stop reaching the callback until resume. */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Opens the given lens in place of this one; it is started through JBGLCamera once it reports apiOpened. */
    public void switchTo(int cameraId) {
        stop(null);
        close();
        open(context, cameraId);
    }

    /** Makes the texture the preview runs into (GL thread, context bound). */
    public void createCameraSurfaceTexture() {
        surfaceTexture = new JBSurfaceTexture(texture -> {
            if (!paused && apiCallback != null && captureSize != null) {
                // A new size each frame: the camera scales it in place.
                apiCallback.apiSurfaceTextureUpdated(surfaceTexture, new JBSize<>(captureSize.previewWidth, captureSize.previewHeight));
            }
        });
    }

    public void destroyCameraSurfaceTexture() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    // MARK: <Transform>

    public abstract JBOrientation getCameraOrientation();

    public abstract boolean isFrontFacing();

    /** The front camera's preview is mirrored. */
    public JBFlip getFlip() {
        return isFrontFacing() ? JBFlip.HORIZONTAL_AXIS : JBFlip.NONE;
    }

    public JBGLTransformMode getPreviewBaseTransformMode() {
        return JBGLTransformMode.NONE;
    }

    /** How the camera texture is drawn into the preview buffer. */
    public JBGLTransformMode getPreviewInputTransformMode() {
        return JBGLTransformMode.flipTransformMode(getPreviewBaseTransformMode(), getFlip());
    }

    public JBGLTransformMode getPreviewCaptureTransformMode() {
        return JBGLTransformMode.getInvertTransformMode(getPreviewInputTransformMode());
    }

    // MARK: <Zoom>

    public boolean isZoomScaleSupported() {
        return getMaximumZoomScale() > getMinimumZoomScale();
    }

    public float getZoomScale() {
        return zoomScale;
    }

    public void setZoomScale(float zoomScale) {
        this.zoomScale = zoomScale;
    }

    public float getDefaultZoomScale() {
        return 1f;
    }

    public float getMinimumZoomScale() {
        return 1f;
    }

    public float getMaximumZoomScale() {
        return 1f;
    }

    // MARK: <Feature>

    public JBGLCameraApiFeature getCameraFeature() {
        return cameraFeature;
    }

    /** Applies the feature's flash and white balance, where the camera supports them. */
    public void setFeatureValues() {
        if (cameraFeature.isSupportedFlashMode(cameraFeature.flashMode)) setFlashMode(cameraFeature.flashMode);
        if (cameraFeature.isSupportedWhiteBalanceMode(cameraFeature.whiteBalanceMode)) setWhiteBalanceMode(cameraFeature.whiteBalanceMode);
    }

    /** Called once the camera's feature is built. */
    public void configuredCameraFeature() {
        setFeatureValues();
    }

    public abstract void setFocusMode(JBGLCameraApiFeature.FocusMode focusMode);

    public abstract void setMeteringArea(Rect meteringArea, boolean isLongPressed);

    public abstract void setWhiteBalanceMode(JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceMode);

    public abstract void setFlashMode(JBGLCameraApiFeature.FlashMode flashMode);

    public abstract void changeToContinuousFocusMode();

    // MARK: <Capture>

    public abstract boolean useCapture();

    public abstract void capture(CaptureDataCallback listener);

    // MARK: <Callback>

    public void setApiCallback(ApiCallback apiCallback) {
        this.apiCallback = apiCallback;
    }

    public void setFocusCallback(FocusCallback focusCallback) {
        this.focusCallback = focusCallback;
    }

    // MARK: <Metering>

    /**
     * The metering area (camera coordinates, -1000..1000, a tenth of the frame wide) around a
     * view-normalized point. The sensor lies a quarter turn from the portrait view: its x runs
     * down the view and its y right to left.
     */
    public static Rect getMeteringArea(JBPoint<Float> point) {
        int x = Math.round(point.y * 2000 - 1000);
        int y = Math.round((1 - point.x) * 2000 - 1000);
        int left = Math.max(-1000, Math.min(800, x - 100));
        int top = Math.max(-1000, Math.min(800, y - 100));
        return new Rect(left, top, left + 200, top + 200);
    }

    /** The metering area in the sensor's active array, for Camera2. */
    public MeteringRectangle getMeteringRect(Rect activeArray, Rect area, int weight) {
        int left = activeArray.left + (area.left + 1000) * activeArray.width() / 2000;
        int top = activeArray.top + (area.top + 1000) * activeArray.height() / 2000;
        return new MeteringRectangle(left, top, area.width() * activeArray.width() / 2000, area.height() * activeArray.height() / 2000, weight);
    }

}

/*
 * Runs a live camera preview through an OpenGL filter chain and takes still pictures from it, kept
 * as one shared instance made by newCamera and dropped by releaseCamera. The constructor builds
 * the preview layout, and after the camera permission answer initCamera picks a real or blank
 * camera adapter. surfaceCreated prepares the window surface and filters on the GL thread. From
 * then on, each frame the adapter reports goes through apiSurfaceTextureUpdated, which converts
 * the camera texture, runs smoothing, blur and the current process in turn, draws to the view and
 * shrinks or grows the buffer size to match measured render time. Capture methods either take a
 * full picture through the adapter or grab the next preview frame as a bitmap, then filter it the
 * same way and hand it to callbacks; multi-shot variants save numbered temp JPEGs. A one-permit
 * semaphore and the processing, capturingPreview and capturingPass flags coordinate the capture
 * threads with the frame handler.
 */
package com.privodex.lib.gl.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.location.Location;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.gl.camera.JBGLCameraApiAdapter.FocusCallback;
import com.privodex.lib.gl.camera.ui.JBGLCameraLayout;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.process.JBGLFilterCircleMaskResizeFastBlur;
import com.privodex.lib.gl.process.JBGLFilterConvertOES;
import com.privodex.lib.gl.process.JBGLFilterSmoothing;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.gl.process.JBGLProcessSmoothing;
import com.privodex.lib.gl.result.JBGLSurfaceResult;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBSurfaceTexture;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.others.geometry.JBSize;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Semaphore;

import org.apache.sanselan.Sanselan;

/**
 * Frames, focus events and surface lifecycle all arrive here, since this class is the adapter's
 * API and focus callback and also the SurfaceView holder callback.
 */
@SuppressWarnings({ "unused", "deprecation" })
public class JBGLCamera implements
		 JBGLCameraApiAdapter.ApiCallback,
		 SurfaceHolder.Callback,
		 JBGLCameraApiAdapter.FocusCallback {

    private static String TAG = "JBGLCamera";

    public static final long CAMERA_RENDER_DURATION = 33;

    private Context context;

    private JBGLManager jbglManager;
    // Null until initCamera runs, which may wait for the permission answer; surfaceCreated polls
    // on the GL thread until it is set.
    private JBGLCameraApiAdapter apiAdapter;

    // Becomes true only in the adapter's start completion, and false in stop and switchCamera. It
    // gates the blur and focus callbacks and the hiding of the black view after a frame.
    public boolean startedCamera;

    // Holds the surface view plus a black view and a pause view that cover the preview while the
    // camera is not yet drawing.
    public JBGLCameraLayout previewLayout;

    // Read once in the constructor for the smoothing mode, so setDefaults must come before
    // newCamera to affect a new instance.
    private static JBGLCameraDefaults sharedDefaults = new JBGLCameraDefaultsBasic();
    // Several instance methods call getCamera() instead of using this, so they assume this object
    // is the shared instance.
    private static com.privodex.lib.gl.camera.JBGLCamera sharedInstance = null;

        // MARK: <Capture>
    private CameraOperationCallback cameraOperationCallback;
    private CameraBitmapCallback cameraBitmapCallback;
    private OnCaptureListener cameraCaptureListener;
    private BlurAreaChangeCallback blurAreaChangeCallback;
    private AdjustingFocusCallback adjustingFocusCallback;
    private JBGLSurfaceResult surfaceResult;
    // Only ever 0 or 1 after switchCamera; the starting value comes from the map key
    // "devicePosition".
    private int cameraId = 0;
    // crop and cropRatio are passed as they stand to JBGLCameraBitmap.initBitmap for every
    // capture.
    public boolean crop;
    public float cropRatio;
    private JBOrientation screenOrientation = JBOrientation.DEGREE_0;
    // Snapshot of orientation and flip taken when a capture begins, so a rotation or camera switch
    // during processing does not change that picture.
    private JBOrientation processingOrientation;
    private JBFlip processingFlip;
    // Nesting counter from beginIgnoringCameraEvent and endIgnoringCameraEvent; focusChanged drops
    // events while it is above zero.
    private int ignoringCameraEventCount = 0;
    public boolean mirrorMode = false;
    // Reused across frames and recreated only when the output size changes; inputOutput pairs them
    // so filter stages can swap input and output.
    private JBGLImageFrameBuffer inputBuffer;
    private JBGLImageFrameBuffer outputBuffer;
    private JBGLImageFrameBufferInputOutput inputOutput;
    // Make destroyCamera and destroyBuffers run once; openCamera clears destroyedCamera and
    // surfaceCreated clears destroyedBuffers.
    private boolean destroyedCamera;
    private boolean destroyedBuffers;
    // Stops the frame handler from posting a second hide of the pause view before the first posted
    // runnable has run.
    private boolean pauseViewGone;
    public JBGLProcess currentProcess;
    // Filled by the frame handler when capturePreview asks for a pause frame; while it is non-null
    // every incoming frame is skipped, until the capture clears it.
    private Bitmap capturingPreviewBitmap;
    // True while a capture is being processed; the frame handler drops new frames while it is set.
    private boolean processing;
    // Frame cost in microseconds (nanoTime / 1000): capturingDuration is a smoothed average,
    // capturingDurationRaw the last measured frame.
    private long capturingDuration;
    private long capturingDurationRaw;
    private boolean capturingRatioLocked;
    private float capturingRatioMinimum;
    private String capturingName;
    // Frames since the scale ratio last changed; a new change is allowed only once this exceeds
    // 10.
    private int capturingRatioChangedCount;
    private float capturingRatio;
    private int capturingRatioCount;
    private float capturingRatioTotal;
    // capturePreview waits until this is zero before starting a preview capture.
    private int capturingSaveCount;
    // Multi-shot counters, reset by clearCapturingValuesAndCaches; the realtime index names the
    // temp file of each shot.
    private int capturingStepRealtimeIndex;
    private int capturingStepSaveIndex;
    private int capturingTotalCount;
    // Parallel lists with one entry per finished multi-shot, appended when processing of that shot
    // ends.
    private List<JBSize<Float>> capturingImageSizes = new ArrayList<JBSize<Float>>();
    private List<Boolean> capturingImageIsPreviews = new ArrayList<Boolean>();
    // Counts accepted focus events; a delayed delivery compares it against its snapshot and drops
    // itself if a newer event arrived.
    private int focusChangedEventCount = 0;
    // With the count starting equal to the frame number, the very first visible pause view is
    // hidden on the next drawn frame; after each hide the count is reset to 0, so later it takes
    // three drawn frames (0 to 3) before the fourth hides it.
    private int pauseViewPassFrameNumber = 3;
    private int pauseViewPassCount = pauseViewPassFrameNumber;
    // convertProcess is created in surfaceCreated; smoothingProcess only in the constructor, and
    // only when the default smoothing mode is not NONE.
    public JBGLFilterConvertOES convertProcess;
    public JBGLFilterSmoothing smoothingProcess;

    // blur comes from the map key "useBlur"; blurProcess is created in surfaceCreated and the blur
    // setters and getters read and write its fields directly.
    public boolean blur;
    public JBGLFilterCircleMaskResizeFastBlur blurProcess;

    // Null until the surface reports a size; the frame handler skips every frame while it is null.
    private JBSize<Integer> viewSize;

        // MARK: <Smoothing>
    public enum SmoothingMode {

        NONE,
        DEFAULT,
        PROCESS;

        /**
         * Any string other than "default" or "process" maps to NONE; equals is called on the
         * argument, so it must not be null.
         */
        public static SmoothingMode fromString(String string) {
            return (string.equals("default") ? DEFAULT : (string.equals("process") ? PROCESS : NONE));
        }

        /**
         * Inverse of fromString, so a value survives a round trip through its string.
         */
        public String asString() {
            return (this == SmoothingMode.DEFAULT ? "default" : (this == SmoothingMode.PROCESS ? "process" : "none"));
        }

    }
    private SmoothingMode smoothingMode;
    private boolean smoothing;
    private float smoothingStrength;

        // MARK: <Semaphore>
    private Semaphore jbglSemaphore;

        // MARK: <Initialize>
    public static void setDefaults(JBGLCameraDefaults sharedDefaults) {
        com.privodex.lib.gl.camera.JBGLCamera.sharedDefaults = sharedDefaults;
    }

    // Replaces sharedInstance; an existing instance is not released here, releaseCamera does that.
    public static void newCamera(Context context, Map map) {
        sharedInstance = new com.privodex.lib.gl.camera.JBGLCamera(context, map);
    }

    public static com.privodex.lib.gl.camera.JBGLCamera getCamera() {
        return sharedInstance;
    }

    // Releases filters and GL buffers of the shared instance before clearing the reference; safe
    // to call when none exists.
    public static void releaseCamera() {
        if (sharedInstance != null) sharedInstance.release();
        sharedInstance = null;
    }

    public static String getTempDirectoryPath() {
        return JBFeature.getTempPath() + "/tmp_camera";
    }

    public static String getTempImagePath(String name, String ext) {
        return JBFeature.getTempPath() + "/tmp_camera/" + name + "." + ext;
    }

    // Multi-shot files are named by index, for example index 2 with "jpg" gives the temp path plus
    // "/tmp_camera/2.jpg".
    public static String getTempImagePath(int index, String ext) {
        return JBFeature.getTempPath() + "/tmp_camera/" + index + "." + ext;
    }

    // Deletes only the direct entries of the folder and creates it when missing; File.delete fails
    // on a non-empty subfolder, which is ignored.
    public static void resetTempDirectory() {
        File tempDir = new File(getTempDirectoryPath());
        if (tempDir.exists()) {
            for (String child : tempDir.list()) new File(tempDir, child).delete();
        } else {
            tempDir.mkdirs();
        }
    }

    // The map must hold "devicePosition" as an Integer and "useBlur" as a Boolean; the unboxing
    // casts throw if either key is absent. Flash and white balance modes become process-wide
    // adapter defaults.
    public JBGLCamera(final Context context, final Map map) {
        this.context = context;

        jbglManager = JBGLManager.getManager();

        previewLayout = new JBGLCameraLayout(context);
        // Registering this object as holder callback starts surfaceCreated and surfaceDestroyed on
        // the preview's surface.
        previewLayout.getSurfaceView().getHolder().addCallback(this);
        // Fully opaque black covers the preview until the first live frame is drawn; the frame
        // handler checks for alpha 1.0 to know when to hide it.
        previewLayout.getBlackView().setAlpha(1.0f);

        inputOutput = new JBGLImageFrameBufferInputOutput();

        smoothingMode = sharedDefaults.getSmoothingMode();
        if (smoothingMode != SmoothingMode.NONE) {
            // A strength of 0.7 set here becomes filter opacity 0.56 through setSmoothingStrength.
            smoothingProcess = new JBGLFilterSmoothing();
            smoothingProcess.setResizeStandardLength(699f);
            setSmoothingStrength(0.7f);
            smoothing = true;
        }

        jbglSemaphore = new Semaphore(1, false);

        cameraId = (int) map.get("devicePosition");
        JBGLCameraApiFeature.setDefaultFlashMode((JBGLCameraApiFeature.FlashMode) map.get("flashMode"));
        JBGLCameraApiFeature.setDefaultWhiteBalanceMode((JBGLCameraApiFeature.WhiteBalanceMode) map.get("whiteBalanceMode"));
        blur = (boolean) map.get("useBlur");

        ignoringCameraEventCount = 0;

        resetTempDirectory();

        // Without permission the adapter is made only when the cached request is answered; until
        // then apiAdapter stays null and adapter calls would fail.
        if (!JBFeature.isGrantedPermission(Manifest.permission.CAMERA)) {
            JBFeature.cacheRequestPermission(Manifest.permission.CAMERA, new JBFeature.OnRequestPermissionResult() {

                @Override
                public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
                    // Scans for the CAMERA entry; a grant makes the real adapter, a refusal the
                    // blank adapter.
                    for (int index = 0; index < permissions.length; index++) {
                        if (permissions[index].equals(Manifest.permission.CAMERA)) {
                            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                                initCamera(context, true);
                            } else {
                                initCamera(context, false);
                            }
                        }
                    }
                }

            });
        } else {
            initCamera(context, true);
        }

    }

    // Both adapter kinds get this object as API and focus callback, so frames and focus events
    // reach the methods below either way.
    public void initCamera(Context context, boolean granted) {
        if (granted) {
            apiAdapter = new JBGLCameraApiOneAdapter(context);
        } else {
            apiAdapter = new JBGLCameraApiBlankAdapter(context);
        }
        apiAdapter.setApiCallback(this);
        apiAdapter.setFocusCallback(this);
    }

    // Each filter is destroyed and released, then GL buffers are freed synchronously on the GL
    // thread; the camera itself is closed only by destroyCamera.
    public void release() {
        if (convertProcess != null) {
            convertProcess.destroy();
            convertProcess.release();
            convertProcess = null;
        }
        if (smoothingProcess != null) {
            smoothingProcess.destroy();
            smoothingProcess.release();
            smoothingProcess = null;
        }
        if (blurProcess != null) {
            blurProcess.destroy();
            blurProcess.release();
            blurProcess = null;
        }
        if (currentProcess != null) {
            currentProcess.destroy();
            currentProcess.release();
            currentProcess = null;
        }
        destroyBuffers();
    }

    public Context getContext() {
        return context;
    }

    // MARK: <Capturing Name>
    public String getCapturingName() {
        // The key changes whenever the current process object or blur flag changes. Adaptive
        // scaling uses it to restart. No current process counts as hash 0.
        StringBuffer stringBuffer = new StringBuffer("PID" + Objects.hashCode(currentProcess));

        // With blur on and no current process the key is "PID0-BR"; switching blur alone changes
        // the key and so restarts the scaling.
        if (blur) stringBuffer.append("-BR");

        return stringBuffer.toString();
    }

    public int getCameraId() {
        return cameraId;
    }

    // The existing object is updated in place, so surfaceResult, which is handed this same
    // reference each frame, sees new sizes.
    private void setViewSize(int width, int height) {
        if (viewSize == null) {
            viewSize = new JBSize<Integer>(width, height);
        } else {
            viewSize.set(width, height);
        }
    }

    // MARK: <Camera Feature>
    public void setFlashMode(JBGLCameraApiFeature.FlashMode mode) {
        // These feature setters forward to the adapter and need initCamera to have run first.
        apiAdapter.setFlashMode(mode);
    }

    public void setFocusMode(JBGLCameraApiFeature.FocusMode mode) {
        apiAdapter.setFocusMode(mode);
    }

    public void setMeteringArea(Rect meteringArea, boolean beginning) {
        apiAdapter.setMeteringArea(meteringArea, beginning);
    }

    public void setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode mode) {
        apiAdapter.setWhiteBalanceMode(mode);
    }

    // MARK: <Callback>
    public void setCameraOperationCallback(CameraOperationCallback callback) {
        this.cameraOperationCallback = callback;
    }

    public void setCameraBitmapCallback(CameraBitmapCallback callback) {
        this.cameraBitmapCallback = callback;
    }

    public void setFocusCallback(FocusCallback focusCallback) {
        // Hands the callback to the adapter directly; initCamera registered this object there.
        apiAdapter.setFocusCallback(focusCallback);
    }

    public void setOnCameraCaptureListener(OnCaptureListener onCaptureListener) {
        this.cameraCaptureListener = onCaptureListener;
    }

    public void setBlurAreaChangeCallback(BlurAreaChangeCallback blurAreaChangeCallback) {
        this.blurAreaChangeCallback = blurAreaChangeCallback;
    }

    public void setAdjustingFocusCallback(AdjustingFocusCallback adjustingFocusCallback) {
        this.adjustingFocusCallback = adjustingFocusCallback;
    }

    // MARK: <Blur>
    public void setBlurCircleCenter(JBPoint<Float> blurCircleCenter) {
        setBlurCircleCenter(blurCircleCenter, false);
    }

    // Maps a normalized view point into zoomed texture space as (v - 0.5) * zoom + 0.5 and writes
    // the result back into the passed point. At zoom 2, x 0.7 becomes 0.9. The change event is
    // posted to the main thread only while blur is on, the camera is started and skipCallback is
    // false.
    public void setBlurCircleCenter(JBPoint<Float> blurCircleCenter, boolean skipCallback) {
        blurCircleCenter.x = (blurCircleCenter.x - 0.5f) * com.privodex.lib.gl.camera.JBGLCamera.getCamera().getZoomScale() + 0.5f;
        blurCircleCenter.y = (blurCircleCenter.y - 0.5f) * com.privodex.lib.gl.camera.JBGLCamera.getCamera().getZoomScale() + 0.5f;

        blurProcess.circleCenter =  blurCircleCenter;

        if (blurAreaChangeCallback != null && blur && !skipCallback) {
            if (startedCamera) {
                JBThread.runAsyncOnMain(new Runnable() {

                    @Override
                    public void run() {
                        blurAreaChangeCallback.cameraBlurAreaChanged(com.privodex.lib.gl.camera.JBGLCamera.this);
                    }

                });
            }
        }
    }

    // Copies the filter's center and undoes the zoom mapping by division: at zoom 2, a stored 0.9
    // reads back as 0.7.
    public JBPoint<Float> getBlurCircleCenter() {
        JBPoint<Float> blurCircleCenter = new JBPoint<Float>(blurProcess.circleCenter);

        blurCircleCenter.x = (blurCircleCenter.x - 0.5f) / com.privodex.lib.gl.camera.JBGLCamera.getCamera().getZoomScale() + 0.5f;
        blurCircleCenter.y = (blurCircleCenter.y - 0.5f) / com.privodex.lib.gl.camera.JBGLCamera.getCamera().getZoomScale() + 0.5f;

        return blurCircleCenter;    }

    // Same event gating as the center setter: blur on and camera started, posted to the main
    // thread.
    public void setBlurCircleRadius(float blurCircleRadius) {
        blurProcess.circleRadius =  blurCircleRadius;

        if (blurAreaChangeCallback != null && blur) {
            if (startedCamera) {
                JBThread.runAsyncOnMain(new Runnable() {

                    @Override
                    public void run() {
                        blurAreaChangeCallback.cameraBlurAreaChanged(com.privodex.lib.gl.camera.JBGLCamera.this);
                    }

                });
            }
        }
    }

    public float getBlurCircleRadius() {
        return blurProcess.circleRadius;
    }

    // Unlike the other blur setters, this fires the event on the calling thread and without
    // checking startedCamera.
    public void setBlurCircleInnerGradientSize(float blurCircleInnerGradientSize) {
        blurProcess.circleInnerGradientSize =  blurCircleInnerGradientSize;

        if (blurAreaChangeCallback != null && blur) {
            blurAreaChangeCallback.cameraBlurAreaChanged(com.privodex.lib.gl.camera.JBGLCamera.this);
        }
    }

    public float getBlurCircleInnerGradientSize() {
        return blurProcess.circleInnerGradientSize;
    }

    // Fires on the calling thread but only while the camera is started; in surfaceCreated that is
    // the GL thread.
    public void setBlurCircleOuterGradientSize(float blurCircleOuterGradientSize) {
        blurProcess.circleOuterGradientSize =  blurCircleOuterGradientSize;

        if (blurAreaChangeCallback != null && blur) {
            if (startedCamera) {
                blurAreaChangeCallback.cameraBlurAreaChanged(com.privodex.lib.gl.camera.JBGLCamera.this);
            }
        }
    }

    public float getBlurCircleOuterGradientSize() {
        return blurProcess.circleOuterGradientSize;
    }

    // MARK: <Smoothing>
    public SmoothingMode getSmoothingMode() {
        return smoothingMode;
    }

    public void setSmoothingMode(SmoothingMode smoothingMode) {
        this.smoothingMode = smoothingMode;
    }

    public boolean isSmoothing() {
        return smoothing;
    }

    public void setSmoothing(boolean smoothing) {
        this.smoothing = smoothing;
    }

    public float getSmoothingStrength() {
        return smoothingStrength;
    }

    // Filter opacity is 0.8 of the strength, for example 0.5 gives 0.4; smoothingProcess must
    // exist, which holds only when the default mode was not NONE.
    public void setSmoothingStrength(float smoothingStrength) {
        this.smoothingStrength = smoothingStrength;
        smoothingProcess.setOpacity(smoothingStrength * 0.8f);
    }


    // MARK: <Zoom Scale>
    public boolean isZoomScaleSupported() {
        // Zoom calls forward to the adapter; the blur center mapping reads getZoomScale on every
        // set and get.
        return apiAdapter.isZoomScaleSupported();
    }

    public float getZoomScale() {
        return apiAdapter.getZoomScale();
    }

    public float getDefaultZoomScale() {
        return apiAdapter.getDefaultZoomScale();
    }

    public float getMinimumZoomScale() {
        return apiAdapter.getMinimumZoomScale();
    }

    public float getMaximumZoomScale() {
        return apiAdapter.getMaximumZoomScale();
    }

    public void setZoomScale(float zoomScale) {
        apiAdapter.setZoomScale(zoomScale);
    }

    // MARK: <Orientation, Flip>
    public JBOrientation getScreenOrientation() {
        return screenOrientation;
    }

    public JBOrientation getCameraOrientation() {
        return apiAdapter.getCameraOrientation();
    }

    // Read when a capture starts and frozen into processingOrientation for that capture.
    public void setScreenOrientation(JBOrientation screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    // Until the permission answer makes the adapter, no camera is open: no flip.
    public JBFlip getFlip() {
        return apiAdapter != null ? apiAdapter.getFlip() : JBFlip.NONE;
    }

    public JBGLCameraApiFeature getCameraFeature() {
        return apiAdapter.getCameraFeature();
    }

    // Builds the same stages in the same order and under the same conditions as the live frame
    // chain, so a still is filtered like the preview; the list holds the live filter objects
    // themselves.
    public List<JBGLProcess> getCameraProcessList(boolean isCopy) {
        List<JBGLProcess> processList = new ArrayList<JBGLProcess>();

        if (smoothing && smoothingStrength > 0.0f) {
            processList.add(smoothingProcess);
        }

        if (blur) {
            processList.add(blurProcess);
        }

        if (currentProcess != null && !currentProcess.skip) {
            processList.add(currentProcess);
        }

        return processList;
    }

    public boolean isSurfaceContained() {
        // True only after surfaceCreated's GL setup has finished, and false again from
        // surfaceDestroyed.
        return surfaceContained;
    }

    public boolean isFrontFacing() {
        return apiAdapter.isFrontFacing();
    }

    // Clearing destroyedCamera lets a later destroyCamera stop and close this opening.
    public void openCamera() {
        apiAdapter.open(context, cameraId);
        destroyedCamera = false;
    }

    public void start() {
        start(0.0f, JBThread.Type.MAIN, null);
    }

    // Acts only when not started: the main thread shows the black and pause views, then after the
    // delay on the chosen thread type the adapter starts. startedCamera and completion are set and
    // run from the adapter's start callback.
    public void start(float delay, JBThread.Type asyncType, Runnable completion) {
        if (!startedCamera) {
            JBThread.runAsyncOnMain(new Runnable() {

                @Override
                public void run() {
                    previewLayout.getBlackView().setAlpha(1.0f);
                    previewLayout.getPauseView().setVisibility(View.VISIBLE);
                }

            });

            JBThread.runAsync(new Runnable() {

                @Override
                public void run() {
                    apiAdapter.start(new Runnable() {

                        @Override
                        public void run() {
                            Log.i(TAG, "start STARTED");

                            startedCamera = true;

                            if (completion != null) {
                                completion.run();
                            }
                        }

                    });
                }

            }, asyncType, delay);
        }
    }

    public void stop() {
        stop(0.0f, JBThread.Type.NEW, null);
    }

    // startedCamera is cleared at once, so frames stop hiding the black view and blur events stop
    // before the adapter has actually stopped; completion is passed to the adapter's stop.
    public void stop(float delay, JBThread.Type asyncType, Runnable completion) {
        if (startedCamera) {
            startedCamera = false;

            JBThread.runAsyncOnMain(new Runnable() {

                @Override
                public void run() {
                    previewLayout.getBlackView().setAlpha(1.0f);
                    previewLayout.getPauseView().setVisibility(View.VISIBLE);
                }

            });

            JBThread.runAsync(new Runnable() {

                @Override
                public void run() {
                    apiAdapter.stop(completion);
                }

            }, asyncType, delay);
        }
    }

    // Closes the camera from inside the stop completion, so close follows stop; runs once until
    // openCamera is called again.
    public void destroyCamera() {
        if (!destroyedCamera) {
            destroyedCamera = true;

            apiAdapter.stop(new Runnable() {

                @Override
                public void run() {
                    apiAdapter.close();
                }

            });

            Log.i(TAG, "DESTROY CAMERA");
        }
    }

    // Blocks the caller until the GL thread has freed the frame buffers with the context bound;
    // runs once per surface, since surfaceCreated clears the flag.
    public void destroyBuffers() {
        if (!destroyedBuffers) {
            destroyedBuffers = true;

            jbglManager.runSyncOnGLThread(new Runnable() {

                @Override
                public void run() {
                    Log.i(TAG, "DESTROY GL jbglManager.runSyncOnGLThread");

                    jbglManager.bindContext();

                    if (inputOutput != null) {
                        inputOutput.releaseBuffers();
                    }

                    if (outputBuffer != null) {
                        outputBuffer.destroy();
                    }
                    if (inputBuffer != null) {
                        inputBuffer.destroy();
                    }

                    inputBuffer = null;
                    outputBuffer = null;

                    jbglManager.unbindContext();
                }

            });

            Log.i(TAG, "DESTROY GL");
        }
    }

    // The pause view stays up until the frame handler hides it after drawn frames once resume lets
    // frames through.
    public void pause() {
        apiAdapter.pause();
        JBThread.runAsyncOnMain(new Runnable() {

            @Override
            public void run() {
                previewLayout.getPauseView().setVisibility(View.VISIBLE);
            }

        });
    }

    public void resume() {
        apiAdapter.resume();
    }

    // MARK: <Camera>
    public static final boolean FORCE_API_ONE = true;
    public static final boolean FORCE_API_TWO = false;

    private boolean surfaceContained;

        // MARK: Surface View Callback
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // Runs on the GL thread: window surface, context, camera surface texture, filters and
        // output target are set up in that order before surfaceContained turns true.
        jbglManager.runAsyncOnGLThread(new Runnable() {

            @Override
            public void run() {
                holder.setFormat(PixelFormat.OPAQUE);

                destroyedBuffers = false;

                jbglManager.createWindowSurface(holder);
                jbglManager.setSurfaceModeWindow();
                jbglManager.bindContext();

                // Busy-waits in 0.05 s steps, blocking the GL thread until initCamera has chosen
                // an adapter after the permission answer.
                while (apiAdapter == null) {
                    JBThread.sleepCurrentThreadUnException(0.05f);
                }

                // Needs the bound context made just above, since the camera texture belongs to
                // this GL context.
                apiAdapter.createCameraSurfaceTexture();

                JBThread.runAsyncOnMain(new Runnable() {

                    @Override
                    public void run() {
                        if (cameraOperationCallback != null) cameraOperationCallback.cameraSurfaceCreated();
                    }

                });

                convertProcess = new JBGLFilterConvertOES();

                // Prepare process
                blurProcess = new JBGLFilterCircleMaskResizeFastBlur();
                // Blur defaults: one pass, resize standard 599, centered, radius 0.6, outer
                // gradient 0.15. The center goes through the zoom mapping, and 0.5 maps to 0.5 at
                // any zoom.
                blurProcess.setBlurTimes(1);
                blurProcess.setResizeStandardLength(599);
                setBlurCircleCenter(new JBPoint<Float>(0.5f, 0.5f));
                setBlurCircleRadius(0.6f);
                setBlurCircleOuterGradientSize(0.15f);

                surfaceResult = new JBGLSurfaceResult();
                // Fixed transform applied when the final buffer is drawn to the window.
                surfaceResult.textureTransformMode = JBGLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS;

                jbglManager.createCacheBuffer();
                jbglManager.unbindContext();
                surfaceContained = true;

                // An empty capturingName never equals a "PID..." key, so the first frame resets
                // the adaptive scaling state.
                capturingDuration = 0;
                capturingName = "";
                capturingRatio = 1;

                // Until this runs viewSize is null and every camera frame is skipped.
                setViewSize(holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height());
            }

        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        setViewSize(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceContained = false;
        viewSize = null;
        jbglManager.destroyWindowSurface();

        if (cameraOperationCallback != null) cameraOperationCallback.cameraSurfaceDestroyed();

        jbglManager.runSyncOnGLThread(new Runnable() {

            @Override
            public void run() {
                jbglManager.bindContext();

                apiAdapter.destroyCameraSurfaceTexture();

                jbglManager.unbindContext();
            }

        });
    }

        // MARK: ApiCallback
    @Override
    public void apiOpened() {
        JBThread.runAsyncOnMain(new Runnable() {

            @Override
            public void run() {
                if (cameraOperationCallback != null) cameraOperationCallback.cameraOpened();
            }

        });
    }

    @Override
    public void apiSurfaceTextureUpdated(final JBSurfaceTexture surfaceTexture, final JBSize<Integer> textureSize) {
        // Frames are skipped before the manager exists, while a pause-frame bitmap awaits capture,
        // and before the surface size is known.
        if (jbglManager != null &&
                capturingPreviewBitmap == null &&
                viewSize != null) {

            // A capture in progress drops frames entirely without taking the permit.
            if (!processing) {
                // The permit is released only at the end of the GL runnable, so this camera thread
                // blocks while the previous frame still renders.
                jbglSemaphore.acquireUninterruptibly();

                jbglManager.runAsyncOnGLThread(new Runnable() {

                    @Override
                    public void run() {
                        jbglManager.bindContext();

                        // While the black view is fully opaque on a live frame, hide it once this frame has been drawn.
                        boolean blackViewAlphaChange = previewLayout.getBlackView().getAlpha() == 1.0f && startedCamera && !capturingPass && !capturingPreview;

                        String nowCapturingName = getCapturingName();
                        // Resets scaling on a new key or a pending pause-frame capture: baseline
                        // 14500 microseconds and a change count of 9, which reaches 11 on the
                        // third frame, the first that may change the ratio.
                        if (!nowCapturingName.equals(capturingName) || capturingPreview) {
                            capturingDuration = 14500L;
                            capturingDurationRaw = 14500L;

                            capturingRatioChangedCount = 9;
                            capturingRatioCount = 0;
                            capturingRatioTotal = 0;

                            capturingName = nowCapturingName;
                            capturingRatio = 1f;

                            capturingRatioLocked = false;

                            // High-density screens may scale down to half size, others only to
                            // 0.75.
                            if (JBDevice.getScreenDensity() >= 2) {
                                capturingRatioMinimum = 0.5f;
                            } else {
                                capturingRatioMinimum = 0.75f;
                            }
                        }

                        if (!capturingRatioLocked && capturingRatioChangedCount > 10) {
                            boolean changed = false;

                            // Too slow: above 20 ms smoothed, the ratio drops 0.25 if the last
                            // frame took over 30 ms, else 0.125, clamped at the minimum. Ratio 1
                            // with smoothed 22000 and raw 35000 gives 0.75.
                            if (capturingDuration > 20000L && capturingRatio > capturingRatioMinimum) {
                                if (capturingDurationRaw > 30000L) {
                                    capturingRatio -= 0.25f;
                                } else {
                                    capturingRatio -= 0.125f;
                                }

                                if (capturingRatio < capturingRatioMinimum) {
                                    capturingRatio = capturingRatioMinimum;
                                }

                                changed = true;
                            } else if (capturingDuration < 4000L && capturingRatio < 1) {
                                capturingRatio += 0.125f;

                                if (capturingRatio > 1) {
                                    capturingRatio = 1;
                                }

                                changed = true;
                            }

                            if (changed) {
                                capturingRatioChangedCount = 0;

                                capturingRatioTotal += capturingRatio;
                                capturingRatioCount += 1;

                                // After four changes the ratio locks to their average, floored to
                                // steps of 1/8000: 0.875, 0.75, 0.875, 0.75 total 3.25, giving
                                // 0.8125 locked.
                                if (capturingRatioCount == 4) {
                                    capturingRatio = (capturingRatioTotal / (float) capturingRatioCount);
                                    capturingRatio = (float) Math.floor(capturingRatio * 8000.0f);
                                    capturingRatio = capturingRatio / 8000.0f;

                                    capturingRatioLocked = true;
                                }

                                Log.i(TAG, "!!! RESIZE BUFFER FOR PERFORMANCE !!!");
                                Log.i(TAG,
                                        "[" + capturingRatioLocked + "]" + capturingName + ":" +
                                                capturingDuration +
                                                ":" + capturingDurationRaw +
                                                ":" + capturingRatio);

                                // Restarts the smoothed cost at the baseline so the next decision
                                // measures frames at the new size instead of the older, slower
                                // ones.
                                capturingDuration = 14500L;
                            }
                        }
                        capturingRatioChangedCount += 1;

                        float nowCapturingRatio = capturingRatio;

                        // Any ratio below 1 is lowered by a further 0.01: at 0.74, 1280x960
                        // becomes 947x710 after int truncation.
                        if (nowCapturingRatio != 1.0f) nowCapturingRatio -= 0.01f;

                        // Scales the adapter's size object in place, so convertProcess later sees
                        // the scaled size.
                        textureSize.set((int) (textureSize.width * nowCapturingRatio), (int) (textureSize.height * nowCapturingRatio));

                        JBSize<Integer> outputSize = new JBSize<Integer>(textureSize);

                        // A texture near 4:3 (1280/960 gives 1.333) keeps its size. Any other
                        // ratio gets a 4:3 output, with width equal to height / 3 * 4.
                        float ratio = (float) textureSize.width / textureSize.height;
                        if (ratio < 1.3833334f && ratio > 1.2833334f) {

                        } else {
                            // For example 1920x1080 has ratio 1.78, so the output becomes
                            // 1440x1080.
                            outputSize.width = (int) (textureSize.height / 3f * 4f);
                            outputSize.height = textureSize.height;
                        }

                        // Buffers are recreated only when the output size changes, destroying the
                        // old one first; otherwise the same buffers serve every frame.
                        if (inputBuffer == null || !inputBuffer.size.equals(outputSize)) {
                            if (inputBuffer != null) inputBuffer.destroy();

                            inputBuffer = new JBGLImageFrameBuffer(outputSize, false);
                            inputBuffer.setManaged(true);
                            inputBuffer.setTag("generateCameraBuffer");
                        }
                        if (outputBuffer == null || !outputBuffer.size.equals(outputSize)) {
                            if (outputBuffer != null) outputBuffer.destroy();

                            outputBuffer = new JBGLImageFrameBuffer(outputSize, false);
                            outputBuffer.setManaged(true);
                            outputBuffer.setTag("generateCameraBuffer");
                        }

                        inputOutput.inputBuffer = inputBuffer;
                        inputOutput.outputBuffer = outputBuffer;

                        // Timing starts before updateTexImage so the cost of latching the texture
                        // counts toward the scaling decision.
                        long nowCapturingDuration = System.nanoTime() / 1000L;

                        // Latches the newest camera image into the external texture; this needs
                        // the GL context bound just above on this thread.
                        surfaceTexture.updateTexImage();

                        // Normal frame
                        if (!capturingPreview && !capturingPass) {
                            // The texture's transform matrix goes into the convert filter, which
                            // writes the external texture into the output buffer of inputOutput.
                            surfaceTexture.getTransformMatrix(convertProcess.projectionMatrix);

                            convertProcess.externalTextureId = surfaceTexture.getTexName();
                            convertProcess.externalTextureSize.set(textureSize);
                            convertProcess.textureTransformMode = apiAdapter.getPreviewInputTransformMode();
                            convertProcess.processWithInputOutputBuffer(inputOutput, false);

                            if (smoothingMode != SmoothingMode.NONE) {
                                // PROCESS mode first turns smoothing off with the filter's own
                                // opacity as strength; each JBGLProcessSmoothing found in the
                                // current group then turns it on with that process's opacity, the
                                // last one winning.
                                if (smoothingMode == SmoothingMode.PROCESS) {
                                    setSmoothing(false);
                                    setSmoothingStrength(smoothingProcess.getOpacity());

                                    if (currentProcess instanceof JBGLProcessGroup) {
                                        JBGLProcessGroup processGroup = (JBGLProcessGroup) currentProcess;

                                        for (JBGLProcess process : processGroup.getProcesses()) {
                                            if (process instanceof JBGLProcessSmoothing) {
                                                JBGLProcessSmoothing processSmoothing = (JBGLProcessSmoothing) process;

                                                setSmoothing(true);
                                                setSmoothingStrength(processSmoothing.getOpacity());
                                            }
                                        }

                                    }
                                }

                                if (smoothing && smoothingStrength > 0.0f) {
                                    // Each stage swaps first, so the previous stage's output
                                    // becomes this stage's input and the stage writes into the
                                    // other buffer.
                                    inputOutput.swapBuffers();
                                    smoothingProcess.processWithInputOutputBuffer(inputOutput, false);
                                }
                            }

                            if (blur) {
                                inputOutput.swapBuffers();
                                // The flip is read each frame, since switchCamera can change which
                                // camera feeds the blur.
                                blurProcess.setFlip(getFlip());
                                blurProcess.processWithInputOutputBuffer(inputOutput, false);
                            }

                            if (currentProcess != null && !currentProcess.skip) {
                                inputOutput.swapBuffers();
                                currentProcess.processWithInputOutputBuffer(inputOutput, false);
                            }

                            // Whichever buffer the last stage wrote to is drawn to the window at
                            // the current view size.
                            surfaceResult.resultOutputSize = viewSize;
                            surfaceResult.receivedResultBuffer(inputOutput.outputBuffer);

                            // The smoothed cost is a running average with weight 0.1 on the new
                            // frame: smoothed 14500 and raw 30000 give 16050.
                            capturingDurationRaw = (System.nanoTime() / 1000L - nowCapturingDuration);
                            capturingDuration = (long) ((capturingDuration * 0.9f) + (capturingDurationRaw * 0.1f));

                            if (previewLayout.getPauseView().getVisibility() != View.GONE) {
                                if (pauseViewPassCount < pauseViewPassFrameNumber) {
                                    pauseViewPassCount += 1;
                                } else if (!pauseViewGone) {
                                    pauseViewGone = true;
                                    previewLayout.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            previewLayout.getPauseView().setVisibility(View.GONE);

                                            pauseViewPassCount = 0;
                                            pauseViewGone = false;
                                        }

                                    });
                                }
                            }
                        }

                        // Camera Pass
                        else if (capturingPass) {
                            // A pass frame clears the surface and draws nothing, once, after a
                            // capture or camera switch.
                            surfaceResult.clear();

                            capturingPass = false;
                        }

                        // Pause frame capture
                        else {
                            // The raw texture is drawn with the default projection and no
                            // transform, then read back into a bitmap; further frames are skipped
                            // until capture code clears that bitmap.
                            convertProcess.projectionMatrix = convertProcess.defaultProjectionMatrix.clone();
                            convertProcess.externalTextureId = surfaceTexture.getTexName();
                            convertProcess.externalTextureSize = textureSize;
                            convertProcess.textureTransformMode = JBGLTransformMode.NONE;
                            convertProcess.processWithInputOutputBuffer(inputOutput, false);

                            capturingPreviewBitmap = inputOutput.outputBuffer.getBitmapFromFrameBuffer();

                            // Clearing this lets the waiting capturePreview thread continue to
                            // process the bitmap just read.
                            capturingPreview = false;
                        }

                        // Posted only after this frame was drawn, so the black view disappears
                        // once real content is on screen.
                        if (blackViewAlphaChange) {
                            previewLayout.post(new Runnable() {

                                @Override
                                public void run() {
                                    previewLayout.getBlackView().setAlpha(0.0f);
                                }

                            });
                        }

                        inputOutput.destroyBuffers();
                        inputOutput.releaseBuffers();

                        jbglManager.unbindContext();

                        // Always reached at the end of the runnable, letting the camera thread
                        // queue the next frame.
                        jbglSemaphore.release();
                    }

                });
            }

        }
    }

    public void switchCamera() {
        // Toggles 0 to 1 and 1 back to 0.
        cameraId += 1;
        if (cameraId > 1) cameraId = 0;

        startedCamera = false;

        JBThread.runAsyncOnMain(new Runnable() {

            @Override
            public void run() {
                previewLayout.getBlackView().setAlpha(1.0f);
            }

        });

        apiAdapter.switchTo(cameraId);

        // The next frame clears the surface instead of drawing, and the black view covers the
        // switch meanwhile.
        capturingPass = true;
    }

        // MARK: <Auto focus>
    public void changeToContinuousFocusMode() {
        apiAdapter.changeToContinuousFocusMode();
    }

    public void executeMeteringPoint(JBPoint<Float> pointInView, boolean beginning) {
        // The view point is turned into a metering rectangle by the adapter's static helper and
        // applied through the shared instance.
        Rect rect = JBGLCameraApiAdapter.getMeteringArea(pointInView);
        com.privodex.lib.gl.camera.JBGLCamera.getCamera().setMeteringArea(rect, beginning);
    }

        // MARK: Focus Callback
    @Override
    public void focusChanged(final boolean success, final boolean focusing) {
        // While the camera is started and a callback is set, events go straight to the main
        // thread. Otherwise a new thread polls every 10 ms until both hold, waits 0.15 s more, and
        // delivers only if no newer event arrived meanwhile, so only the latest of a burst is
        // reported.
        if (ignoringCameraEventCount <= 0) {
            focusChangedEventCount += 1;

            if (adjustingFocusCallback != null && startedCamera) {
                JBThread.runAsyncOnMain(new Runnable() {

                    public void run() {
                        adjustingFocusCallback.adjustingFocus(com.privodex.lib.gl.camera.JBGLCamera.this, success, focusing);
                    }

                });
            } else {
                JBThread.runAsync(new Runnable() {

                    public void run() {
                        // Snapshot of the event count, compared on the main thread to detect newer
                        // events.
                        final int nowFocusChangedEventCount = focusChangedEventCount;

                        while (!(adjustingFocusCallback != null && startedCamera)) {
                            JBThread.sleepCurrentThreadUnException(0.01f);
                        }

                        JBThread.sleepCurrentThreadUnException(0.15f);

                        JBThread.runAsyncOnMain(new Runnable() {

                            public void run() {
                                if (nowFocusChangedEventCount == focusChangedEventCount) {
                                    adjustingFocusCallback.adjustingFocus(com.privodex.lib.gl.camera.JBGLCamera.this, success, focusing);
                                }
                            }

                        });
                    }

                }, JBThread.Type.NEW);
            }
        }
    }

    // MARK: <Capture>
    public static interface CameraOperationCallback {

        public void cameraOpened();
        public void cameraSurfaceCreated();
        public void cameraSurfaceDestroyed();

    }

    // cameraBitmapPrepared fires once image data is available and before processing;
    // cameraBitmapCaptured fires after the filtered bitmap is ready.
    public static interface CameraBitmapCallback {

        public void cameraBitmapPrepared();
        public void cameraBitmapCaptured(JBGLCameraBitmap cameraBitmap, JBMetadata metadata);

    }

    // Began and ended pairs for original, preview, single and multi captures; multi process events
    // carry the shot index and whether it came from the preview.
    public static interface OnCaptureListener {

        public void onCaptureOriginalBegan(com.privodex.lib.gl.camera.JBGLCamera camera);
        public void onCaptureOriginalEnded(com.privodex.lib.gl.camera.JBGLCamera camera);

        public void onCapturePreviewBegan(com.privodex.lib.gl.camera.JBGLCamera camera);
        public void onCapturePreviewEnded(com.privodex.lib.gl.camera.JBGLCamera camera);

        public void onCaptureSingleBegan(com.privodex.lib.gl.camera.JBGLCamera camera);
        public void onCaptureSingleEnded(com.privodex.lib.gl.camera.JBGLCamera camera, JBGLCameraBitmap cameraBitmap, JBMetadata metadata, boolean autoSave);

        public void onCaptureMultiBegan(com.privodex.lib.gl.camera.JBGLCamera camera);

        public void onCaptureMultiProcessBegan(com.privodex.lib.gl.camera.JBGLCamera camera, int index, boolean preview);
        public void onCaptureMultiProcessEnded(com.privodex.lib.gl.camera.JBGLCamera camera, int index, boolean preview);

        public void onCaptureMultiEnded(com.privodex.lib.gl.camera.JBGLCamera camera, List<HashMap<String, Object>> imageInfos, JBMetadata metadata, boolean autoSave);

    }

    public static interface BlurAreaChangeCallback {

        public void cameraBlurAreaChanged(com.privodex.lib.gl.camera.JBGLCamera camera);

    }

    public static interface AdjustingFocusCallback {

        public void adjustingFocusPrepared(com.privodex.lib.gl.camera.JBGLCamera camera, boolean success, boolean focusing);
        public void adjustingFocus(com.privodex.lib.gl.camera.JBGLCamera camera, boolean success, boolean focusing);

    }

        // MARK: Capturing Values
    private boolean capturingPass;
    // Set by capturePreview before its thread starts; the frame handler clears it after reading
    // the pause-frame bitmap.
    private boolean capturingPreview;

    // With the total count back at 0, the next multi capture resets the temp folder and reports a
    // new series start.
    public void clearCapturingValuesAndCaches() {
        capturingStepRealtimeIndex = 0;
        capturingStepSaveIndex = 0;
        capturingTotalCount = 0;

        capturingImageSizes.clear();
        capturingImageIsPreviews.clear();
    }

    public boolean useCapture() {
        return apiAdapter.useCapture();
    }

        // MARK: Capture
    public void captureOriginal(final CameraBitmapCallback callback, final Location location, final boolean saveOriginal) {
        Log.i(TAG, "CAPTURE ORIGINAL");

        if (apiAdapter.useCapture()) {
            // Set before the capture begins so the frame handler stops drawing during it.
            processing = true;

            processingOrientation = getScreenOrientation();
            processingFlip = getFlip();

            // Blocks until the began event has run on the main thread, so listeners see it before
            // any data.
            JBThread.runSyncOnMain(new Runnable() {

                @Override
                public void run() {
                    if (cameraCaptureListener != null) cameraCaptureListener.onCaptureOriginalBegan(com.privodex.lib.gl.camera.JBGLCamera.this);
                }

            });

            apiAdapter.capture(new JBGLCameraApiAdapter.CaptureDataCallback() {

                @Override
                public void captureDataUpdated(final byte[] data, final Runnable captureCompletion) {
                    JBThread.runSyncOnMain(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) callback.cameraBitmapPrepared();
                        }

                    });

                    int rotation = 0;

                    final long time = System.currentTimeMillis();
                    JBMetadata metadata;
                    // EXIF metadata is read from the JPEG bytes when possible; on failure a
                    // metadata object with only time, rotation and location is used.
                    try {
                        metadata = new JBMetadata(Sanselan.getMetadata(data), time, rotation, location);
                    } catch (Exception e) {
                        metadata = new JBMetadata(time, rotation, location);
                        e.printStackTrace();
                    }
                    final JBMetadata finalMetadata = metadata;

                    finalMetadata.saveOriginal = saveOriginal;
                    finalMetadata.capturePreview = false;

                    // Both the optimized bitmap and the full decoded one are handed to initBitmap.
                    Bitmap tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    Bitmap resizeTempBitmap = JBGLCameraBitmap.processOptimizedBitmap(tempBitmap);

                    final JBGLCameraBitmap cameraBitmap = new JBGLCameraBitmap();

                    cameraBitmap.initBitmap(resizeTempBitmap, tempBitmap, processingFlip, processingOrientation, getCameraOrientation(), getCameraProcessList(false), crop, cropRatio);
                    cameraBitmap.process();

                    cameraBitmap.setOnProcessedPreviewListener(new JBGLCameraBitmap.OnProcessedPreviewListener() {

                        @Override
                        public void onProcessedPreviewBitmap(final JBGLCameraBitmap orginalCameraBitmap, Bitmap processedPreviewBitmap) {
                            if (callback != null) {
                                callback.cameraBitmapCaptured(orginalCameraBitmap, finalMetadata);
                            }

                            if (cameraCaptureListener != null) cameraCaptureListener.onCaptureOriginalEnded(com.privodex.lib.gl.camera.JBGLCamera.this);

                            // Runs the adapter's own completion after the listener callbacks.
                            if (captureCompletion != null) captureCompletion.run();

                            // The next live frame clears the surface once, then frames resume
                            // because processing is cleared.
                            capturingPreviewBitmap = null;
                            capturingPass = true;

                            processing = false;
                        }

                    });
                }

            });
        }
    }

    // Grabs the next live frame instead of taking a full picture: the flag set below makes the
    // frame handler read one bitmap, and a new thread waits for that before pausing the adapter
    // and filtering it.
    public void capturePreview(final CameraBitmapCallback callback, final Location location, final boolean saveOriginal) {
        Log.i(TAG, "CAPTURE PREVIEW");

        if (apiAdapter.useCapture()) {
            Thread previewThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Polls every 10 ms until the frame handler has filled capturingPreviewBitmap
                    // and cleared capturingPreview, and until capturingSaveCount is zero.
                    while (capturingPreview || capturingSaveCount != 0) {
                        try {
                            Thread.sleep(10);
                        } catch (Exception e) {

                        }
                    }

                    processing = true;

                    processingOrientation = getScreenOrientation();
                    processingFlip = getFlip();
                    // Goes through the shared instance; resume happens only after the processed
                    // preview bitmap is ready.
                    com.privodex.lib.gl.camera.JBGLCamera.getCamera().pause();

                    JBThread.runSyncOnMain(new Runnable() {

                        @Override
                        public void run() {
                            if (cameraCaptureListener != null) cameraCaptureListener.onCapturePreviewBegan(com.privodex.lib.gl.camera.JBGLCamera.this);

                            if (callback != null) callback.cameraBitmapPrepared();
                        }

                    });

                    JBThread.runAsync(new Runnable() {

                        @Override
                        public void run() {
                            int rotation = 0;

                            final long time = System.currentTimeMillis();
                            final JBMetadata metadata = new JBMetadata(time, rotation, location);

                            final JBMetadata finalMetadata = metadata;

                            finalMetadata.saveOriginal = saveOriginal;
                            finalMetadata.capturePreview = false;

                            // The bitmap read by the frame handler; it is cleared below, which
                            // lets frames through again.
                            Bitmap tempBitmap = capturingPreviewBitmap;

                            final JBGLCameraBitmap cameraBitmap = new JBGLCameraBitmap();
                            cameraBitmap.initBitmap(tempBitmap, null, processingFlip, processingOrientation, getCameraOrientation(), getCameraProcessList(false), crop, cropRatio);
                            cameraBitmap.process();

                            cameraBitmap.setOnProcessedPreviewListener(new JBGLCameraBitmap.OnProcessedPreviewListener() {

                                @Override
                                public void onProcessedPreviewBitmap(final JBGLCameraBitmap orginalCameraBitmap, Bitmap processedPreviewBitmap) {
                                    if (callback != null) {
                                        callback.cameraBitmapCaptured(orginalCameraBitmap, finalMetadata);
                                    }

                                    if (cameraCaptureListener != null) cameraCaptureListener.onCapturePreviewEnded(com.privodex.lib.gl.camera.JBGLCamera.this);

                                    capturingPreviewBitmap = null;
                                    capturingPass = true;

                                    processing = false;

                                    com.privodex.lib.gl.camera.JBGLCamera.getCamera().resume();
                                }

                            });
                        }

                    }, JBThread.Type.NEW);
                }

            });

            // Set before the thread starts so its wait loop sees it; the next frame that is not
            // dropped by processing takes the pause-frame path.
            capturingPreview = true;
                previewThread.start();
        }
    }

    public void singleCapturePreview(final Location location, final boolean saveOriginal, final boolean autoSave, final Runnable completion) {
        // Wraps capturePreview and maps its prepared and captured events to the single-capture
        // began and ended events.
        capturePreview(new JBGLCamera.CameraBitmapCallback() {

            @Override
            public void cameraBitmapPrepared() {
                if (cameraCaptureListener != null) cameraCaptureListener.onCaptureSingleBegan(com.privodex.lib.gl.camera.JBGLCamera.this);
            }

            @Override
            public void cameraBitmapCaptured(JBGLCameraBitmap cameraBitmap, JBMetadata metadata) {
                if (cameraCaptureListener != null) cameraCaptureListener.onCaptureSingleEnded(com.privodex.lib.gl.camera.JBGLCamera.this, cameraBitmap, metadata, autoSave);

                if (completion != null) completion.run();
            }

        }, location, saveOriginal);
    }

    public void singleCaptureOriginal(final Location location, final boolean saveOriginal, final boolean autoSave, final Runnable completion) {
        // Same mapping as singleCapturePreview, but over a full adapter capture.
        captureOriginal(new JBGLCamera.CameraBitmapCallback() {

            @Override
            public void cameraBitmapPrepared() {
                if (cameraCaptureListener != null) cameraCaptureListener.onCaptureSingleBegan(com.privodex.lib.gl.camera.JBGLCamera.this);
            }

            @Override
            public void cameraBitmapCaptured(JBGLCameraBitmap cameraBitmap, JBMetadata metadata) {
                if (cameraCaptureListener != null) cameraCaptureListener.onCaptureSingleEnded(com.privodex.lib.gl.camera.JBGLCamera.this, cameraBitmap, metadata, autoSave);

                if (completion != null) completion.run();
            }

        }, location, saveOriginal);
    }

    // The realtime index is captured up front, so each shot writes to its own numbered temp file. The
    // first shot of a series resets the temp folder. The end event lists every shot so far in
    // index order.
    public void multipleCapturePreview(final Location location, final boolean completed, final boolean autoSave, final Runnable completion) {
        // Snapshot of the realtime index before it is incremented below.
        final int capturingStepNowIndex = capturingStepRealtimeIndex;

        if (cameraCaptureListener != null) {
            // The temp folder reset and the began event happen only when a listener is set.
            if (capturingTotalCount == 0) {
                resetTempDirectory();

                cameraCaptureListener.onCaptureMultiBegan(com.privodex.lib.gl.camera.JBGLCamera.this);
            }

            cameraCaptureListener.onCaptureMultiProcessBegan(com.privodex.lib.gl.camera.JBGLCamera.this, capturingStepNowIndex, true);
        }

        capturingTotalCount += 1;
        capturingStepRealtimeIndex += 1;

        Log.i(TAG, "MULTI CAPTURE PREVIEW saveAuto : " + autoSave);
        capturePreview(new JBGLCamera.CameraBitmapCallback() {

            @Override
            public void cameraBitmapPrepared() {

            }

            @Override
            public void cameraBitmapCaptured(JBGLCameraBitmap cameraBitmap, JBMetadata metadata) {
                // Waits for the processed preview bitmap through its own listener before saving
                // and reporting.
                cameraBitmap.setOnProcessedPreviewListener(new JBGLCameraBitmap.OnProcessedPreviewListener() {

                    @Override
                    public void onProcessedPreviewBitmap(JBGLCameraBitmap image, Bitmap processedBitmap) {
                        capturingImageSizes.add(new JBSize<Float>((float) processedBitmap.getWidth(), (float) processedBitmap.getHeight()));
                        capturingImageIsPreviews.add(true);

                        try {
                            // A failed save is logged and the shot still counts and is reported.
                            metadata.saveBitmapApplyRotation(processedBitmap, getTempImagePath(capturingStepNowIndex, "jpg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Counts saved shots, including ones whose save failed.
                        capturingStepSaveIndex += 1;

                        if (completion != null) completion.run();

                        if (cameraCaptureListener != null) {
                            cameraCaptureListener.onCaptureMultiProcessEnded(com.privodex.lib.gl.camera.JBGLCamera.this, capturingStepNowIndex, true);

                            List<HashMap<String, Object>> imageInfos = new ArrayList<HashMap<String, Object>>();
                            // Lists only shots whose sizes have been added; a shot still
                            // processing is left out.
                            for (int index = 0; index < capturingImageSizes.size(); index++) {
                                HashMap<String, Object> dict = new HashMap<String, Object>();
                                dict.put("path", getTempImagePath(index, "jpg"));
                                dict.put("size", capturingImageSizes.get(index));
                                dict.put("isPreview", capturingImageIsPreviews.get(index));

                                imageInfos.add(dict);
                            }

                            // completed marks the last shot of a series, and the end event gets
                            // fresh metadata with rotation 0.
                            if (completed) {
                                cameraCaptureListener.onCaptureMultiEnded(com.privodex.lib.gl.camera.JBGLCamera.this, imageInfos, new JBMetadata(System.currentTimeMillis(), 0, location), autoSave);
                            }
                        }
                    }

                });
            }

        }, location, false);
    }

    // Same series handling as multipleCapturePreview, but takes a full picture and waits for the
    // processed original bitmap, recording false for isPreview.
    public void multipleCaptureOriginal(final Location location, final boolean completed, final boolean autoSave, final Runnable completion) {
        final int capturingStepNowIndex = capturingStepRealtimeIndex;

        if (cameraCaptureListener != null) {
            if (capturingTotalCount == 0) {
                resetTempDirectory();

                cameraCaptureListener.onCaptureMultiBegan(com.privodex.lib.gl.camera.JBGLCamera.this);
            }

            cameraCaptureListener.onCaptureMultiProcessBegan(com.privodex.lib.gl.camera.JBGLCamera.this, capturingStepNowIndex, false);
        }

        capturingTotalCount += 1;
        capturingStepRealtimeIndex += 1;

        captureOriginal(new JBGLCamera.CameraBitmapCallback() {

            @Override
            public void cameraBitmapPrepared() {

            }

            @Override
            public void cameraBitmapCaptured(JBGLCameraBitmap cameraBitmap, JBMetadata metadata) {
                // Saving waits for the full-size processed bitmap, not the preview.
                cameraBitmap.setOnProcessedOriginalListener(new JBGLCameraBitmap.OnProcessedOriginalListener() {

                    @Override
                    public void onProcessedOriginalBitmap(JBGLCameraBitmap image, Bitmap processedBitmap) {
                        capturingImageSizes.add(new JBSize<Float>((float) processedBitmap.getWidth(), (float) processedBitmap.getHeight()));
                        capturingImageIsPreviews.add(false);

                        try {
                            metadata.saveBitmapApplyRotation(processedBitmap, getTempImagePath(capturingStepNowIndex, "jpg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        capturingStepSaveIndex += 1;

                        if (completion != null) completion.run();

                        if (cameraCaptureListener != null) {
                            cameraCaptureListener.onCaptureMultiProcessEnded(com.privodex.lib.gl.camera.JBGLCamera.this, capturingStepNowIndex, false);

                            List<HashMap<String, Object>> imageInfos = new ArrayList<HashMap<String, Object>>();
                            // Lists only shots whose sizes have been added, each with its
                            // index-based path.
                            for (int index = 0; index < capturingImageSizes.size(); index++) {
                                HashMap<String, Object> dict = new HashMap<String, Object>();
                                dict.put("path", getTempImagePath(index, "jpg"));
                                dict.put("size", capturingImageSizes.get(index));
                                dict.put("isPreview", capturingImageIsPreviews.get(index));

                                imageInfos.add(dict);
                            }

                            if (completed) {
                                cameraCaptureListener.onCaptureMultiEnded(com.privodex.lib.gl.camera.JBGLCamera.this, imageInfos, new JBMetadata(System.currentTimeMillis(), 0, location), autoSave);
                            }
                        }
                    }

                });
            }

        }, location, false);
    }

    public void beginIgnoringCameraEvent() {
        // Calls can nest: begin, begin, end leaves the count at 1, so events are still ignored.
        ignoringCameraEventCount += 1;
    }

    public void endIgnoringCameraEvent() {
        // Clamped at zero, so an extra end call cannot leave later begin calls unbalanced.
        ignoringCameraEventCount -= 1;
        if (ignoringCameraEventCount < 0) ignoringCameraEventCount = 0;
    }

    private static final float CAMERA_DURATION_FILTER = 0.1f;

}

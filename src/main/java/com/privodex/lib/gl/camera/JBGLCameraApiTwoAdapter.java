/*
 * Runs an Android camera through the Camera2 API and feeds its preview into a SurfaceTexture owned
 * by the base adapter. open() starts an asynchronous chain on a private handler thread:
 * openStateCallback picks the preview and capture sizes, builds a JPEG ImageReader, the preview
 * Surface and one shared preview request builder, then creates a session whose onConfigured builds
 * the feature object and reports apiOpened on the main thread. Feature setters edit that shared
 * builder and resend it as the repeating request, so they need the open chain to have finished.
 * capture() drives a state machine in captureCallback through focus lock and optional AE
 * precapture to a still JPEG request, whose bytes reach the caller through the ImageReader
 * listener.
 */
package com.privodex.lib.gl.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.privodex.lib.gl.capture.model.JBGLCaptureSize;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Camera2 implementation of the adapter. Its fields are written from callbacks running on
 * cameraHandler, from the threads that call the public methods, and from threads started through
 * JBThread.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JBGLCameraApiTwoAdapter extends JBGLCameraApiAdapter {

    /**
     * Used only by the no-builder log in setRepeatingRequest(); the other logs pass a literal tag.
     */
    private final String TAG = JBGLCameraApiTwoAdapter.class.getSimpleName();

    /**
     * A single zero-size rectangle that cancelFocusAndMetering writes into both the AF and the AE
     * regions, replacing any region set by a tap.
     */
    private final MeteringRectangle[] DEFAULT_METERING_RECT = { new MeteringRectangle(0, 0, 0, 0, 0) };

    /**
     * Milliseconds, since it is compared with System.currentTimeMillis(). If a capture began at
     * 5000 and a result arrives at 5101 with AF still unsettled, 5000 + 100 < 5101 holds and the
     * still capture goes ahead without focus.
     */
    private final long MAX_WAITING_TIME = 100;

    // Control
    private Handler cameraHandler;
    /**
     * Background looper started in the constructor; cameraHandler wraps it, so openCamera, session
     * and capture callbacks run off the main thread.
     */
    private HandlerThread cameraHandlerThread;

    /**
     * Read in open() before openCamera. Orientation, facing, focus-region and size code all
     * dereference it, so they need open() to have run first.
     */
    private CameraCharacteristics cameraCharacter;

    private String cameraId;

    /**
     * Set in onOpened and cleared by close, onDisconnected and onError; the null checks on it
     * decide whether requests are sent at all.
     */
    private CameraDevice cameraDevice;
    /**
     * Assigned only in onConfigured, and only while the device is still open.
     */
    private CameraCaptureSession captureSession;
    /**
     * The one mutable request template shared by every setter and capture step. Built requests are
     * snapshots, so every edit must be followed by a new repeating or one-shot request to reach
     * the camera. One-shot trigger values must be put back to IDLE before the next repeating
     * request, or they would repeat on every frame. The builder stays null until onOpened.
     */
    private CaptureRequest.Builder previewBuilder = null;

    /**
     * JPEG reader holding at most one image; it is the only target of the still-capture request.
     */
    private ImageReader imageReader;

    /**
     * Preview output wrapping the base adapter's texture; it is both the preview builder's target
     * and one of the session outputs.
     */
    private Surface surface;

    /**
     * Position in the capture sequence; process() reads it only while cameraCapturing is set.
     */
    private State state = State.PREVIEW;

    /**
     * True while AF is scanning or has no result yet. It lets process() report each settled focus
     * state once, then it is cleared. It starts true so the first settled state after opening is
     * reported.
     */
    private boolean focusPassiveWaiting;

    private long captureBeginTime;

    /**
     * Set in preview when flash is AUTO and AE reports FLASH_REQUIRED. It makes the next still
     * capture fire the torch and skip precapture, and startUnlockFocus clears it.
     */
    private boolean forceFlashMode = false;

    /**
     * The handler thread is started here, before any open() call, because open() passes
     * cameraHandler to openCamera.
     */
    public JBGLCameraApiTwoAdapter(Context context) {
        super(context);

        focusPassiveWaiting = true;

        cameraHandlerThread = new HandlerThread("JBGLCameraApiTwoAdapterHandlerThread");
        cameraHandlerThread.start();

        cameraHandler = new Handler(cameraHandlerThread.getLooper());
    }

    @Override
    protected void finalize() throws Throwable {
        cameraHandlerThread.quitSafely();

        cameraHandlerThread = null;
        cameraHandler = null;

        super.finalize();
    }

    /**
     * 카메라 촬영 최대 해상도 체크 후 셋팅
     *
     * @param context the context
     */
    @Override
    public void checkMaximumCaptureSize(Context context) {
        int maximumCaptureWidth = 0;
        int maximumCaptureHeight = 0;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor preferencesEditor = preferences.edit();

        // Both keys must be present; if either is missing, the whole scan runs again and both are
        // rewritten.
        if (!preferences.contains("JBGLCamera_MaximumCaptureWidth") || !preferences.contains("JBGLCamera_MaximumCaptureHeight")) {

            List<JBSize> pictureSizeList = new ArrayList<JBSize>();

            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

            // The id only advances inside the try, so the loop ends at the first id whose lookup
            // throws, including a null configuration map. With cameras "0" and "1", both size
            // lists are pooled and the lookup for "2" ends the scan. Ids must therefore run
            // without gaps from 0; 999 caps the scan.
            for (int cameraId = 0; cameraId < 999; ) {

                try
                {
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(String.valueOf(cameraId));
                    StreamConfigurationMap configs = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                    pictureSizeList.addAll(JBGLCaptureSize.getSizeList(configs.getOutputSizes(ImageFormat.JPEG)));

                    cameraId++;
                }
                catch (Exception exception)
                {
                    break;
                }
            }

            // The one chosen size comes from the pooled list of every enumerated camera, with the
            // GL maximum texture length passed as an input.
            JBGLCaptureSize captureSize = JBGLCaptureSize.getOnlyCaptureSize(pictureSizeList, JBDevice.getGlMaximumTextureLength(), 4, 3);

            maximumCaptureWidth = captureSize.captureWidth;
            maximumCaptureHeight = captureSize.captureHeight;

            preferencesEditor.putInt("JBGLCamera_MaximumCaptureWidth", maximumCaptureWidth);
            preferencesEditor.putInt("JBGLCamera_MaximumCaptureHeight", maximumCaptureHeight);
            // commit() writes synchronously, so the next call takes the cached branch.
            preferencesEditor.commit();
        }
        else {
            maximumCaptureWidth = preferences.getInt("JBGLCamera_MaximumCaptureWidth", 0);
            maximumCaptureHeight = preferences.getInt("JBGLCamera_MaximumCaptureHeight", 0);
        }

        // Runs on both branches, so JBDevice always receives a value, either freshly computed or
        // read back from the cache.
        JBDevice.setMaximumCameraCaptureSize(maximumCaptureWidth, maximumCaptureHeight);
    }

    /**
     * 카메라 Open
     *
     * @param context  the context
     * @param cameraId the camera id
     */
    @Override
    public void open(Context context, int cameraId) {
        super.open(context, cameraId);

        this.cameraId = String.valueOf(cameraId);

        CameraManager manager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);

        try {
            cameraCharacter = manager.getCameraCharacteristics(this.cameraId);

            manager.openCamera(this.cameraId, openStateCallback, cameraHandler);
        }
        catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 카메라 Close
     */
    @Override
    public void close() {

        if (null != captureSession) {
            captureSession.close();
            captureSession = null;
        }

        if (null != cameraDevice) {
            cameraDevice.close();
            cameraDevice = null;
        }

        if (null != imageReader) {
            imageReader.close();
            imageReader = null;
        }

        super.close();
    }

    /**
     * 카메라 시작 후 메인 쓰레드에서 completion 실행
     *
     * @param completion the completion
     */
    @Override
    public void start(final Runnable completion) {

        super.start();

        if (completion != null) {
            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run()
                {
                    completion.run();
                }
            });
        }
    }

    /**
     * 카메라 정지
     *
     * @param completion the completion
     * 카메라 stopRepeating 실행
     */
    @Override
    public void stop(final Runnable completion) {

        super.stop();

        if (null != captureSession) {
            try {
                captureSession.stopRepeating();
            }
            catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        if (completion != null) {
            JBThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run()
                {
                    completion.run();
                }
            });
        }
    }

    /**
     * 카메라 방향값 리턴
     *
     * @return 카메라 방향
     */
    @Override
    public JBOrientation getCameraOrientation() {
        // SENSOR_ORIENTATION is the clockwise angle in degrees, a multiple of 90, that the sensor
        // image must be rotated to be upright. It is unboxed here and needs open() to have set
        // cameraCharacter.
        return JBOrientation.fromInt(cameraCharacter.get(CameraCharacteristics.SENSOR_ORIENTATION));
    }

    /**
     * 카메라 Preview TextureView 기본 변환 타입 returns
     *
     * @return JBGLTransformMode
     */
    @Override
    public JBGLTransformMode getPreviewBaseTransformMode() {

        int transformRotation = JBDevice.getDisplayDefaultRotation();

        // The fixed base transform is turned by the display's default rotation.
        return JBGLTransformMode.ROTATE_RIGHT_FLIP_HORIZONTAL_AXIS.rotate(transformRotation);
    }

    /**
     * 카메라 촬영 처리된 TransformMode 리턴
     *
     * @return the preview transform mode
     */
    @Override
    public JBGLTransformMode getPreviewCaptureTransformMode() {

        // The capture transform undoes the preview input transform and then turns it by 90.
        return JBGLTransformMode.getInvertTransformMode(getPreviewInputTransformMode()).rotate(90);
    }

    /**
     * 전면 카메라 체크
     *
     * @return is front facing
     */
    @Override
    public boolean isFrontFacing() {
        // The Integer from the characteristics is unboxed for the comparison.
        return cameraCharacter.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT;
    }

    /**
     * set Zoom Scale
     *
     * @param zoomScale the zoom scale
     */
    @Override
    public void setZoomScale(float zoomScale) {
        this.zoomScale = zoomScale;
    }

    /**
     * 최소 Zoom Scale 리턴
     *
     * @return minimum zoom scale
     */
    @Override
    public float getMinimumZoomScale() {
        return 1f;
    }

    /**
     * 최대 Zoom Scale 리턴
     *
     * @return maximum zoom scale
     */
    @Override
    public float getMaximumZoomScale() {
        return 1f;
    }

    /**
     * 카메라 Repeating Request 실행
     *
     * previewBuilder : 카메라 옵션
     */
    private void setRepeatingRequest()
    {
        if(previewBuilder != null)
        {
            try {
                setRepeatingRequest(previewBuilder.build());

            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        else
        {
            // Reached when a setter runs before onOpened has created the builder.
            Log.i(TAG, Thread.currentThread().getStackTrace().toString());
        }
    }

    /**
     * 카메라 Repeating Request 실행
     *
     * @param request the request
     * @throws CameraAccessException the camera access exception
     * cameraDevice, captureSession 이 있을 때만 실행
     */
    private void setRepeatingRequest(CaptureRequest request) throws CameraAccessException
    {
        // When the device or session is missing, the request is dropped silently; the builder
        // keeps the edit, and it reaches the camera with the next repeating request after
        // onConfigured.
        if (null != cameraDevice && null != captureSession)
        {
            captureSession.setRepeatingRequest(request, captureCallback, cameraHandler);
        }
    }

    /**
     * ImageReader 설정
     */
    private void setImageReader() {

        // Capacity of one image, so each image must be closed before the next can be acquired; the
        // capture listener closes it as soon as the bytes are copied.
        imageReader = ImageReader.newInstance(captureSize.captureWidth, captureSize.captureHeight, ImageFormat.JPEG, 1);
    }

    /**
     * 카메라 설정값 반영
     * 연속 Focus 모드로 변경 후 설정값 반영 -> session에 설정값 전달
     */
    @Override
    public void setFeatureValues() {

        changeToContinuousFocusMode();

        super.setFeatureValues();

        setRepeatingRequest();
    }

    /**
     * 카메라 Focus 변경
     * AF 모드, Focus 거리 설정 후 setRepeatingRequest()
     * cameraFeature.focusMode = focusMode;
     *
     * @param focusMode the focus mode
     */
    @Override
    public void setFocusMode(JBGLCameraApiFeature.FocusMode focusMode)
    {
        // Like the other setters, this dereferences previewBuilder directly, so it needs onOpened
        // to have run. The trigger is set to IDLE so the repeating request does not restart
        // autofocus on each frame, and cameraFeature is updated only after the request is sent.
        previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, focusMode.asApiTwoInt());
        previewBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, cameraFeature.focusDistance);
        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);

        setRepeatingRequest();

        cameraFeature.focusMode = focusMode;
    }

    /**
     * 카메라 metering focus 설정
     *
     * @param meteringArea  the metering area
     * @param isLongPressed the is long pressed
     * the meteringArea : 좌표 기준 touch 영역, isLongPressed : 꾹 눌렀는 여부
     */
    @Override
    public void setMeteringArea(Rect meteringArea, boolean isLongPressed) {
        setFocusArea(meteringArea, isLongPressed, JBGLCameraApiFeature.FocusMode.AUTO);
    }

    /**
     * Focus 영역 설정
     * setMeteringArea() 에서 호출
     *
     * @param focusArea     the focus area
     * @param isLongPressed the is long pressed
     * @param focusMode     the focus mode
     * previewBuilder에 정보 등록 : CONTROL_AF_MODE, CONTROL_AF_TRIGGER, CONTROL_AF_TRIGGER, CONTROL_AF_REGIONS, CONTROL_AE_REGIONS, CONTROL_AE_LOCK
     */
    public void setFocusArea(Rect focusArea, boolean isLongPressed, JBGLCameraApiFeature.FocusMode focusMode) {

        cancelAutoFocus();

        previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);

        cameraFeature.focusMode = focusMode;

        previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, focusMode.asApiTwoInt());

        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);

        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);

        // The active array size is the sensor coordinate space that the tapped rectangle is mapped
        // into.
        Rect sensorArraySize = cameraCharacter.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        // A value of 0 means the camera accepts no AF regions; the builder then keeps whatever
        // regions it already held.
        if (cameraCharacter.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0)
        {
            MeteringRectangle[] meteringAreaArray = new MeteringRectangle[1];
            meteringAreaArray[0] = getMeteringRect(sensorArraySize, focusArea, 1000);

            previewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringAreaArray);
        }

        if (cameraCharacter.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) > 0)
        {
            MeteringRectangle[] meteringAreaArray = new MeteringRectangle[1];
            meteringAreaArray[0] = getMeteringRect(sensorArraySize, focusArea, 1000);

            previewBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, meteringAreaArray);
        }

        // A long press locks exposure at the tapped point; a normal tap releases any earlier lock.
        if (isLongPressed) {
            previewBuilder.set(CaptureRequest.CONTROL_AE_LOCK, true);
        }
        else
        {
            previewBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);
        }

        // The START trigger has to reach the session exactly once, so it goes out as a one-shot
        // capture and the repeating request is then sent with IDLE.
        if (null != cameraDevice && null != captureSession)
        {
            try {
                captureSession.capture(previewBuilder.build(), captureCallback, cameraHandler);

            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);

        // With AUTO flash the precapture START stays in the builder, and captureCallback replaces
        // it with CANCEL once focus locks in AUTO focus mode; the other flash modes return it to
        // IDLE here.
        if (cameraFeature.flashMode != JBGLCameraApiFeature.FlashMode.AUTO) {
            previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        }

        setRepeatingRequest();
    }

    /**
     * 카메라 WhiteBalance 설정값 변경
     *
     * @param whiteBalanceMode the white balance mode
     * previewBuilder에 white balance값 입력, setRepeatingRequest(), cameraFeature.whiteBalanceMode = whiteBalanceMode
     */
    @Override
    public void setWhiteBalanceMode(JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceMode)
    {
        previewBuilder.set(CaptureRequest.CONTROL_AWB_MODE, whiteBalanceMode.asApiTwoInt());

        setRepeatingRequest();

        cameraFeature.whiteBalanceMode = whiteBalanceMode;
    }

    /**
     * 카메라 flash 설정값 변경
     *
     * @param flashMode the flash mode
     */
    @Override
    public void setFlashMode(final JBGLCameraApiFeature.FlashMode flashMode)
    {
        if (flashMode != null)
        {
            if (flashMode == JBGLCameraApiFeature.FlashMode.TORCH)
            {
                previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, JBGLCameraApiFeature.FlashMode.TORCH.asApiTwoAeInt());
                previewBuilder.set(CaptureRequest.FLASH_MODE, JBGLCameraApiFeature.FlashMode.TORCH.asApiTwoFlashInt());

                setRepeatingRequest();

                cameraFeature.flashMode = flashMode;

            }
            else {
                previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, JBGLCameraApiFeature.FlashMode.OFF.asApiTwoAeInt());
                previewBuilder.set(CaptureRequest.FLASH_MODE, JBGLCameraApiFeature.FlashMode.OFF.asApiTwoFlashInt());

                setRepeatingRequest();

                if (flashMode == JBGLCameraApiFeature.FlashMode.AUTO) {

                    // OFF 적용 후 0.1초 뒤 메인 쓰레드에서 AUTO 적용
                    JBThread.runAsync(new Runnable() {
                        @Override
                        public void run()
                        {
                            previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, JBGLCameraApiFeature.FlashMode.AUTO.asApiTwoAeInt());
                            previewBuilder.set(CaptureRequest.FLASH_MODE, JBGLCameraApiFeature.FlashMode.AUTO.asApiTwoFlashInt());

                            setRepeatingRequest();

                            cameraFeature.flashMode = flashMode;
                        }
                    }, JBThread.Type.MAIN, 0.1f);

                }
                else {
                    cameraFeature.flashMode = flashMode;
                }
            }
        }
    }

    /**
     * 촬영용 flash 설정
     * flash가 필요하면 TORCH로 설정 후 setRepeatingRequest()
     *
     * @return flash 설정 여부
     */
    private boolean setStillCaptureFlashMode()
    {
        if (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.ON ||
                cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.TORCH ||
                (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.AUTO && forceFlashMode))
        {
            previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, JBGLCameraApiFeature.FlashMode.TORCH.asApiTwoAeInt());
            previewBuilder.set(CaptureRequest.FLASH_MODE, JBGLCameraApiFeature.FlashMode.TORCH.asApiTwoFlashInt());

            setRepeatingRequest();

            return true;
        }

        return false;
    }

    /**
     * 카메라 Focus 모드 변경
     * cancelFocusAndMetering(), setFocusMode()
     */
    @Override
    public void changeToContinuousFocusMode()
    {
        cancelFocusAndMetering();

        setFocusMode(JBGLCameraApiFeature.FocusMode.CONTINUOUS_PICTURE);
    }

    /**
     * 카메라 Focus 해제
     *
     * 현재 Focus상태 CANCEL 상태로 변경 후 preview상태로 변경 후 setRepeatingRequest() 실행
     */
    public void cancelAutoFocus() {
        if(null != cameraDevice && null != captureSession)
        {
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);

            try {
                captureSession.capture(previewBuilder.build(), captureCallback, cameraHandler);

            } catch (CameraAccessException e) {
                e.printStackTrace();
            }

            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            state = State.PREVIEW;

            setRepeatingRequest();
        }
    }

    /**
     * 카메라 Focus & Metering 설정 해제
     *
     */
    public void cancelFocusAndMetering()
    {
        Runnable cancelFocusAndMetering = new Runnable() {
            @Override
            public void run()
            {
                previewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, DEFAULT_METERING_RECT);

                previewBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, DEFAULT_METERING_RECT);

                previewBuilder.set(CaptureRequest.CONTROL_AE_LOCK, false);

                setRepeatingRequest();

            }
        };

        if (previewBuilder == null) {

            JBThread.runAsync(new Runnable() {
                @Override
                public void run()
                {
                    while (previewBuilder == null) {

                        JBThread.sleepCurrentThreadUnException(0.01f);
                    }

                    JBThread.runSyncOnMain(cancelFocusAndMetering);
                }
            }, JBThread.Type.NEW);
        }
        else {

            cancelFocusAndMetering.run();
        }
    }

    /**
     * 카메라 촬영 기능
     *
     * @return boolean
     * 기본 true 리턴
     */
    @Override
    public boolean useCapture()
    {
        return true;
    }

    /**
     * 카메라 촬영 기능
     *
     * imageReader OnImageAvailableListener 등록
     * listener 있다면 캡쳐된 데이터를 JPEG이미지 데이터로 전달
     * 캡쳐 동작 수행 :  setStillCaptureFlashMode() 설정값 번경
     * @param listener the listener
     */
    @Override
    public void capture(final CaptureDataCallback listener)
    {
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader)
            {
                // The JPEG bytes are copied out of plane 0 and the image is closed immediately,
                // because the reader holds only one image.
                Image image = reader.acquireNextImage();
                final ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                final byte[] data = new byte[buffer.remaining()];
                buffer.get(data);
                image.close();

                // The bytes go to the listener on a new thread. Until the listener runs the
                // completion, cameraCapturing stays true. The completion restarts the preview
                // through startUnlockFocus, and state ends as CAPTURED because it is assigned
                // after startUnlockFocus sets PREVIEW.
                if (listener != null) {
                    JBThread.runAsync(new Runnable() {
                        @Override
                        public void run()
                        {
                            listener.captureDataUpdated(data, new Runnable() {
                                @Override
                                public void run()
                                {
                                    Log.e("JBGLCameraApiTwoAdapter", "CAPTURED");

                                    startUnlockFocus();
                                    state = State.CAPTURED;
                                    cameraCapturing = false;
                                }
                            });
                        }
                    }, JBThread.Type.NEW);
                }
            }
        }, null);

        // Records the start time for the MAX_WAITING_TIME window, raises cameraCapturing so
        // process() runs the capture state machine, and sends the AF trigger that starts it.
        Runnable captureRunnable = new Runnable() {
            @Override
            public void run()
            {
                captureBeginTime = System.currentTimeMillis();

                cameraCapturing = true;

                startLockFocus();

            }
        };

        // When the torch was just switched on, the sequence starts after a 0.1f delay, giving the
        // torch request a head start; otherwise it starts at once on the calling thread.
        if (setStillCaptureFlashMode())
        {
            JBThread.runAsync(captureRunnable, 0.1f);
        }
        else
        {
            captureRunnable.run();
        }
    }

    /**
     * 카메라 촬영 동작 실행
     *
     * captureSession.stopRepeating()
     * Surface imageReader : 촬영된 픽셀 데이터 의 출력 surface
     * CONTROL_AF_MODE, CONTROL_AWB_MODE, CONTROL_AE_MODE, FLASH_MODE ... : 카메라 설정값
     *
     */
    public void startCaptureStillPicture()
    {
        Thread captureThread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                JBThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run()
                    {
                        try {
                            Log.e("JBGLCameraApiTwoAdapter", "startCaptureStillPicture 0");

                            if (null != cameraDevice) {

                                CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);

                                captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, cameraFeature.focusMode.asApiTwoInt());
                                captureBuilder.set(CaptureRequest.CONTROL_AWB_MODE, cameraFeature.whiteBalanceMode.asApiTwoInt());

                                if (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.ON ||
                                        cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.TORCH ||
                                        (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.AUTO && forceFlashMode))
                                {
                                    captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, JBGLCameraApiFeature.FlashMode.TORCH.asApiTwoAeInt());
                                    captureBuilder.set(CaptureRequest.FLASH_MODE, JBGLCameraApiFeature.FlashMode.TORCH.asApiTwoFlashInt());
                                }
                                else
                                {
                                    // OFF and AUTO pass their own AE and flash values through to
                                    // the still request.
                                    captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, cameraFeature.flashMode.asApiTwoAeInt());
                                    captureBuilder.set(CaptureRequest.FLASH_MODE, cameraFeature.flashMode.asApiTwoFlashInt());
                                }

                                // The sensor orientation advanced by 90 through JBOrientation.add
                                // is written as the JPEG rotation; for example, a sensor at 90
                                // gives 180.
                                int rotation = getCameraOrientation().add(90).asInt();
                                captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, rotation);

                                // JPEG quality on Camera2's scale of 1 to 100.
                                captureBuilder.set(CaptureRequest.JPEG_QUALITY, (byte) 95);

                                // A (0, 0) thumbnail size tells Camera2 to embed no thumbnail in
                                // the JPEG.
                                captureBuilder.set(CaptureRequest.JPEG_THUMBNAIL_SIZE, new Size(0, 0));

                                // Only the reader surface is a target, so this frame does not
                                // reach the preview.
                                captureBuilder.addTarget(imageReader.getSurface());

                                // Preview frames stop here and restart when startUnlockFocus calls
                                // setRepeatingRequest.
                                captureSession.stopRepeating();

                                // With a null callback, process() sees no result for this request;
                                // completion arrives only through the ImageReader listener.
                                captureSession.capture(captureBuilder.build(), null, cameraHandler);
                            }

                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        captureThread.start();
    }

    /**
     * 카메라 precapture 실행
     *
     * previewBuilder에 CONTROL_AE_PRECAPTURE_TRIGGER 정보 입력
     * captureSession.capture() 실행
     */
    private void startPrecapture()
    {
        try {
            previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            state = State.WAITING_PRECAPTURE;

            captureSession.capture(previewBuilder.build(), captureCallback, cameraHandler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 카메라 Lock Focus 실행
     *
     * previewBuilder에 CONTROL_AF_TRIGGER 정보 입력
     * AF를 개시하고 lock실행 (CameraMetadata.CONTROL_AF_TRIGGER_START)
     * captureSession.capture() 실행
     */
    private void startLockFocus()
    {
        try {
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            state = State.WAITING_AUTOFOCUS;

            captureSession.capture(previewBuilder.build(), captureCallback, cameraHandler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 카메라 Unlock Focus 실행
     *
     * previewBuilder에 CONTROL_AF_TRIGGER 정보 입력
     * 카메라 설정값 : CONTROL_AF_TRIGGER, CONTROL_AE_PRECAPTURE_TRIGGER, CONTROL_AE_MODE, FLASH_MODE
     * captureSession.capture() 실행
     */
    private void startUnlockFocus()
    {
        try {
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);
            state = State.PREVIEW;

            // The flash test must run before forceFlashMode is cleared below; otherwise AUTO with
            // forced flash would leave the torch on.
            if (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.ON ||
                    cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.TORCH ||
                    (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.AUTO && forceFlashMode))
            {
                previewBuilder.set(CaptureRequest.CONTROL_AE_MODE, JBGLCameraApiFeature.FlashMode.OFF.asApiTwoAeInt());
                previewBuilder.set(CaptureRequest.FLASH_MODE, JBGLCameraApiFeature.FlashMode.OFF.asApiTwoFlashInt());
            }

            forceFlashMode = false;

            captureSession.capture(previewBuilder.build(), captureCallback, cameraHandler);

            // Reset to IDLE after the cancel has been sent, so later repeating requests do not
            // re-cancel autofocus on every frame, then resume the repeating preview.
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);

            setRepeatingRequest();

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * openStateCallback : 카메라 open 상태 콜백 등록
     *
     * captureSize -> (previewSize, captureSize)추가
     * setImageReader(), setDefaultBufferSize(), previewBuilder 등록
     * createCaptureSession -> openSessionStateCallback, cameraHandler 설정
     */
    private CameraDevice.StateCallback openStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {

            cameraDevice = camera;

            StreamConfigurationMap configs = cameraCharacter.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            List<JBSize> previewSizeList = JBGLCaptureSize.getSizeList(configs.getOutputSizes(SurfaceTexture.class));
            List<JBSize> pictureSizeList = JBGLCaptureSize.getSizeList(configs.getOutputSizes(ImageFormat.JPEG));

            // Sizes come from the camera's SurfaceTexture and JPEG output lists, with the GL
            // maximum texture length and screen length as inputs. They are recorded in
            // JBGLCameraDevice and used for the reader and the preview buffer.
            captureSize = JBGLCaptureSize.getCaptureAndPreviewSize(previewSizeList, pictureSizeList, JBDevice.getGlMaximumTextureLength(), JBDevice.getScreenStandardLength(), 4, 3);

            JBGLCameraDevice.setRecentCaptureSize(captureSize.captureWidth, captureSize.captureHeight);
            JBGLCameraDevice.setRecentPreviewSize(captureSize.previewWidth, captureSize.previewHeight);

            setImageReader();

            // Camera2 sizes a SurfaceTexture output stream from its default buffer size, so this
            // must match the chosen preview size.
            surfaceTexture.setDefaultBufferSize(captureSize.previewWidth, captureSize.previewHeight);

            surface = new Surface(surfaceTexture.getTexture());

            try {
                previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                previewBuilder.addTarget(surface);

                // Every surface a later request targets must be in this list; the still capture
                // relies on the reader's surface being included. If anything throws, it is only
                // printed, no session is made and apiOpened is never reported.
                cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), openSessionStateCallback, cameraHandler);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
        }
    };

    /**
     * openSessionStateCallback : 카메라 Session 상태 등록
     *
     * 콜백 메인 쓰레드에서 apiCallback apiOpened() 실행
     */
    private CameraCaptureSession.StateCallback openSessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session)
        {
            if (cameraDevice != null)
            {
                captureSession = session;

                cameraFeature = new JBGLCameraApiTwoFeature(
                        (CameraManager) context.getSystemService(Context.CAMERA_SERVICE),
                        cameraCharacter, isFrontFacing());

                configuredCameraFeature();

                JBThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run()
                    {
                        apiCallback.apiOpened();
                    }
                });
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {

        }
    };

    /**
     * 카메라 Capture Callback 등록
     *
     * 카메라 촬영 동작 수행(startCaptureStillPicture), focus 실행(LockFocus) 등
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        // While capturing, it drives the capture state machine; otherwise it tracks whether AUTO
        // flash needs forcing and reports each settled focus state once. Partial results may lack
        // keys, so AF and AE states can be null.
        private void process(CaptureResult result) {

            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
            Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);

            // Filming
            if (cameraCapturing) {

                if (state == State.WAITING_AUTOFOCUS) {

                    // No AE state means the camera reports no exposure convergence, so capture
                    // starts at once.
                    if (aeState == null) {

                        state = State.CAPTURING;
                        startCaptureStillPicture();
                    }
                    else {

                        if (Util.isFocusedState(afState, true))
                        {
                            // A forced flash skips precapture and captures as soon as AF settles;
                            // otherwise unconverged AE goes through precapture first.
                            if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED || (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.AUTO && forceFlashMode))
                            {
                                state = State.CAPTURING;
                                startCaptureStillPicture();
                            }
                            else
                            {
                                startPrecapture();
                            }
                        }
                        else
                        {
                            /// Failed to get stable focus
                            if (captureBeginTime + MAX_WAITING_TIME < System.currentTimeMillis())
                            {
                                state = State.CAPTURING;
                                startCaptureStillPicture();
                            }
                        }
                    }

                }
                else if (state == State.WAITING_PRECAPTURE) {

                    // Waits until AE leaves SEARCHING, or reports nothing, before moving on.
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_SEARCHING) {

                        state = State.WAITING_NON_PRECAPTURE;
                    }
                }
                else if (state == State.WAITING_NON_PRECAPTURE) {

                    // Captures once AE is no longer in PRECAPTURE. The path is WAITING_PRECAPTURE,
                    // then WAITING_NON_PRECAPTURE, then CAPTURING.
                    if (aeState == null || aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {

                        state = State.CAPTURING;
                        startCaptureStillPicture();
                    }
                }
            }

            // Not capturing: report focus state to focusCallback
            else if (focusCallback != null)
            {
                // Recomputed on every preview result, so forceFlashMode reflects the latest AE
                // state when capture() begins.
                if (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.AUTO &&
                        aeState != null && aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED)
                {
                    forceFlashMode = true;
                }
                else
                {
                    forceFlashMode = false;
                }

                // A null AF state counts as focusing here, so it keeps the flag set and is never
                // reported.
                if (Util.isFocusingState(afState))
                {
                    focusPassiveWaiting = true;
                }
                else if (focusPassiveWaiting)
                {
                    // Not ready for focus lock yet
                    if (Util.isFocusedState(afState, false) == false) return;

                    // focusChanged receives (focused, passive): locked states report passive
                    // false, passive states report true.
                    if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED)
                    {
                        JBThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run()
                            {
                                focusCallback.focusChanged(true, false);
                            }
                        });

                        // Replaces the AE precapture START that setFocusArea leaves in the builder
                        // under AUTO flash and AUTO focus, once focus has locked.
                        if (cameraFeature.flashMode == JBGLCameraApiFeature.FlashMode.AUTO &&
                                cameraFeature.focusMode == JBGLCameraApiFeature.FocusMode.AUTO &&
                                previewBuilder.get(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER) == CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START)
                        {
                            previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);

                            setRepeatingRequest();
                        }
                    } else if (afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                        JBThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run()
                            {
                                focusCallback.focusChanged(false, false);
                            }
                        });
                    }

                    else if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) {
                        JBThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run()
                            {
                                focusCallback.focusChanged(true, true);
                            }
                        });
                    }
                    else if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED) {
                        JBThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run()
                            {
                                focusCallback.focusChanged(false, true);
                            }
                        });
                    }

                    // Cleared so repeated results in the same settled state are not reported again
                    // until AF scans once more.
                    focusPassiveWaiting = false;
                }
            }
        }

        // Partial results are processed too, so a transition can fire before the full result
        // arrives.
        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            process(result);
        }
    };

    /**
     * Capture sequence positions: PREVIEW, then WAITING_AUTOFOCUS, optionally WAITING_PRECAPTURE
     * and WAITING_NON_PRECAPTURE, then CAPTURING, and CAPTURED once the data has been handed off.
     * process() acts only on the three waiting states it tests.
     */
    private enum State {
        PREVIEW,
        WAITING_LOCK,
        WAITING_PRECAPTURE,
        WAITING_NON_PRECAPTURE,
        CAPTURING,
        CAPTURED,

        WAITING_AUTOFOCUS,
    }

    /**
     * Classifies Camera2 AF states. A null state passes both tests, so in preview isFocusingState
     * is checked first.
     */
    private static class Util {

        /**
         * True for null or any of the four settled AF states: locked or passive, focused or not. A
         * null value is caught before any comparison, so non-null Integers are the only ones
         * unboxed.
         */
        public static boolean isFocusedState(Integer afState, boolean isCapturing) {

            boolean state = false;

            if (isCapturing) {
                state = (afState == null ||
                        afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED ||
                        afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED ||
                        afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED ||
                        afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED);
            }
            else {
                state = (afState == null ||
                        afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED ||
                        afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED ||
                        afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED ||
                        afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED);
            }

            return state;
        }

        /**
         * True for null, INACTIVE, ACTIVE_SCAN and PASSIVE_SCAN, the states in which focus has not
         * settled.
         */
        public static boolean isFocusingState(Integer afState) {

            return (afState == null ||
                    afState == CaptureResult.CONTROL_AF_STATE_INACTIVE ||
                    afState == CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN ||
                    afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN);
        }
    }

}

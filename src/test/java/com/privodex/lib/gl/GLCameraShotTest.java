/*
 * A Robolectric test drives the GL camera through one full session on a shadow back camera. It
 * creates the camera from an options map inside a host activity, then opens it, creates and sizes
 * the preview surface, starts it, feeds one GL frame and asks for a single shot. Finally it
 * processes a hand-made bitmap separately. Before each assertion, GL work is flushed with empty
 * synchronous GL tasks, and main-thread work is flushed by idling the main looper. The test and
 * its inner Listener share the events builder, which records the order of the capture callbacks.
 */
package com.privodex.lib.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.camera.JBGLCameraBitmap;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBSurfaceTexture;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.rookie.EditorDriver;
import com.privodex.rookie.StartUpThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The GL camera on the host's camera: open, preview set up on the GL thread, one shot. */
@RunWith(RobolectricTestRunner.class)
public class GLCameraShotTest {

    /**
     * Each recorded callback appends its name plus ", ", so one string comparison checks both
     * which callbacks ran and their order.
     */
    private final StringBuilder events = new StringBuilder();

    @Test
    public void shotGoesFromTheHostCameraThroughTheAdapterToTheCameraBitmap() throws Exception {
        // Registered as camera id 0 to match "devicePosition" 0 below, which is why the id of the
        // opened camera is asserted as 0.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);

        // App's start-up registers JBDevice (the GL texture limit the capture size is chosen by) on a thread.
        StartUpThread.await();
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission is granted before the camera is created or opened.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JBFeature.setCurrentActivity(host);

        Map<String, Object> options = new HashMap<>();
        options.put("devicePosition", 0);
        options.put("flashMode", JBGLCameraApiFeature.FlashMode.AUTO);
        options.put("whiteBalanceMode", JBGLCameraApiFeature.WhiteBalanceMode.AUTO);
        options.put("useBlur", true);
        JBGLCamera.newCamera(host, options);
        JBGLCamera camera = JBGLCamera.getCamera();
        host.setContentView(camera.previewLayout);

        camera.openCamera();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(camera.getCameraFeature().isSupportedFlash());

        SurfaceHolder holder = camera.previewLayout.getSurfaceView().getHolder();
        camera.surfaceCreated(holder);
        // An empty task run synchronously on the GL thread returns only after GL work queued
        // before it, so surfaceCreated's GL setup is done before the surface is sized.
        JBGLManager.getManager().runSyncOnGLThread(() -> { });
        camera.surfaceChanged(holder, PixelFormat.OPAQUE, 1080, 1440);
        assertTrue(camera.isSurfaceContained());

        camera.start();
        // Idling the main looper runs the work that start posted to the main thread, so
        // startedCamera can be read afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.startedCamera);

        // A frame of the host's camera runs the preview chain (convert, blur, filter) and uncovers the
        // preview, even before a filter is chosen.
        JBSurfaceTexture[] frame = new JBSurfaceTexture[1];
        // The texture is built on the GL thread, and the array lets the lambda hand it back out.
        JBGLManager.getManager().runSyncOnGLThread(() -> frame[0] = new JBSurfaceTexture(null));
        camera.apiSurfaceTextureUpdated(frame[0], new JBSize<>(640, 480));
        JBGLManager.getManager().runSyncOnGLThread(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
        // Alpha 0 means the black cover over the preview was hidden once the frame was drawn.
        assertEquals(0f, camera.previewLayout.getBlackView().getAlpha(), 0f);

        // The shot reaches the host's picture callback; its empty JPEG decodes to no bitmap, so the
        // shot ends there (JBGLCamera.java:1282) and never reaches onCaptureSingleEnded.
        camera.setOnCameraCaptureListener(new Listener());
        camera.singleCaptureOriginal(null, false, false, null);
        // The test waits until the begin callback has arrived rather than assuming the shot runs
        // synchronously.
        EditorDriver.waitFor("the shot began", () -> events.indexOf("single began") >= 0);
        // Only the two begin events appear, which shows that neither end callback fired.
        assertEquals("original began, single began, ", events.toString());

        // A decoded shot goes on as captureOriginal sends it: turned upright by the GL chain, still
        // with no filter chosen.
        JBGLCameraBitmap cameraBitmap = new JBGLCameraBitmap();
        // The 40×30 bitmap takes the camera's own flip, screen orientation, camera orientation and
        // process list, so it goes through the same GL chain a captured shot would.
        cameraBitmap.initBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), null, camera.getFlip(),
                camera.getScreenOrientation(), camera.getCameraOrientation(), camera.getCameraProcessList(false), false, 0);
        cameraBitmap.process();
        EditorDriver.waitFor("the shot processed", () -> cameraBitmap.getPreviewBitmap() != null);
        // With the back camera at orientation 90, the 40-wide, 30-high input comes out 30 wide and
        // 40 high, its sides swapped by the quarter turn.
        assertEquals(30, cameraBitmap.getPreviewBitmap().getWidth());
        assertEquals(40, cameraBitmap.getPreviewBitmap().getHeight());
    }

    /**
     * Four of the ten callbacks record events, and the other six are left empty.
     */
    private class Listener implements JBGLCamera.OnCaptureListener {
        public void onCaptureOriginalBegan(JBGLCamera camera) { events.append("original began, "); }
        public void onCaptureOriginalEnded(JBGLCamera camera) { events.append("original ended, "); }
        public void onCapturePreviewBegan(JBGLCamera camera) { }
        public void onCapturePreviewEnded(JBGLCamera camera) { }
        public void onCaptureSingleBegan(JBGLCamera camera) { events.append("single began, "); }
        public void onCaptureSingleEnded(JBGLCamera camera, JBGLCameraBitmap cameraBitmap, JBMetadata metadata, boolean autoSave) { events.append("single ended, "); }
        public void onCaptureMultiBegan(JBGLCamera camera) { }
        public void onCaptureMultiProcessBegan(JBGLCamera camera, int index, boolean preview) { }
        public void onCaptureMultiProcessEnded(JBGLCamera camera, int index, boolean preview) { }
        public void onCaptureMultiEnded(JBGLCamera camera, List<HashMap<String, Object>> imageInfos, JBMetadata metadata, boolean autoSave) { }
    }
}

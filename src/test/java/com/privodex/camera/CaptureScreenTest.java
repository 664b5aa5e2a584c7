/*
 * Robolectric tests drive the camera screen end to end. Each test opens CaptureActivity through
 * the intent IntentService builds for a plain home activity, lets the main looper run, then taps
 * views or calls the screen's callbacks directly. Results are checked through singleton managers
 * for views, stored settings, themes, layouts and the camera. Stored choices such as grid, flash,
 * filter and layout are checked by destroying the activity and opening it again. Asynchronous
 * steps are awaited with EditorDriver.waitFor or by idling the main looper.
 */
package com.privodex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.location.LocationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.camera.JBGLCameraBitmap;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureFocusExposureView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureNeoGridView;
import com.privodex.lib.gl.preview.manager.JBGLCapturePreviewManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureCameraManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureLayoutManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureViewManager;
import com.privodex.lib.gl.capture.ui.layout.JBGLCaptureLayoutButton;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBSurfaceTexture;
import com.privodex.rookie.EditorDriver;
import com.privodex.rookie.camera.CaptureActivity;
import com.privodex.rookie.service.IntentService;
import com.privodex.rookie.setting.SettingLayout;
import com.privodex.rookie.shop.ShopView;
import com.ixlefen.xihdjp.crazyemoji.ad.dialog.SaveDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The camera screen, opened from the camera entry on a host with one back camera (and a front one where a test adds it). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureScreenTest {

    @Before
    public void setUp() {
        // Registered before each test so the screen finds a back camera at id 0; the lens test
        // adds a front one at id 1.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    private ActivityController<CaptureActivity> open() {
        // Granting camera and fine location beforehand means the screen has nothing to ask;
        // openAsked on its own leaves both ungranted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        return openAsked();
    }

    private ActivityController<CaptureActivity> openAsked() {
        // A plain activity that has been set up serves as the caller the camera intent is built
        // from.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, IntentService.sharedInstance().loadCamera(home)).setup();
        // Two seconds of main-looper time let the screen's posted and delayed start-up work run
        // before the test inspects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller;
    }

    private static JBGLCaptureViewManager views() {
        return JBGLCaptureViewManager.getManager();
    }

    @Test
    public void firstStartAsksForTheCameraAndStartsItWhenGranted() {
        // Without the permissions the controls still show, but the camera stays stopped until the
        // user answers.
        CaptureActivity activity = openAsked().get();
        assertTrue(views().getOptionLayout().getShutterView().isShown());
        assertFalse(JBGLCamera.getCamera().startedCamera);

        // The app's note on the permissions, then the system's question, answered yes.
        EditorDriver.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // The request the screen made after the note's positive button is read back from the
        // shadow activity.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A fresh int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(JBGLCamera.getCamera().startedCamera);
        assertTrue(JBGLCamera.getCamera().getCameraFeature().isSupportedFlash());
    }

    @Test
    public void startShowsControlsAndTheGridKeptOn() {
        ActivityController<CaptureActivity> controller = open();
        assertTrue(views().getOptionLayout().getShutterView().isShown());
        assertTrue(views().getOptionLayout().getThemeView().isShown());
        // The grid starts hidden; the visibility of its first line view is checked for the whole
        // grid.
        assertEquals(View.INVISIBLE, gridLine().getVisibility());

        // Written straight into the store rather than through the screen, so only a reopened
        // screen can show it.
        JBGLCaptureStoreManager.getManager().setBoolean(true, JBGLCaptureStoreManager.Key.GRID);
        // Geotagging is on by default: the open screen follows the location, the closed one no longer does.
        ShadowLocationManager location = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        assertFalse(location.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        controller.pause().stop().destroy();
        // Destroying the screen leaves no GPS location request behind.
        assertEquals(0, location.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        open();
        assertEquals(View.VISIBLE, gridLine().getVisibility());
    }

    private static View gridLine() {
        // The grid view's first child is cast to the grid, and its first width line is returned.
        return ((JBGLCaptureNeoGridView) views().getGridView().getChildAt(0)).widthViewAtIndex(0);
    }

    @Test
    public void flashModeChosenIsKept() {
        ActivityController<CaptureActivity> controller = open();
        // The selected view opens the row of flash buttons; the one at index 1 is expected to
        // store ON.
        EditorDriver.tap(views().getFlashView().selectedView);
        assertTrue(views().getFlashView().buttonsView.isShown());
        EditorDriver.tap(views().getFlashView().buttonsView.getChildAt(1));
        assertEquals(JBGLCameraApiFeature.FlashMode.ON, JBGLCaptureStoreManager.getManager().getFlashMode());

        controller.pause().stop().destroy();
        open();
        // After a reopen, the selected button carries the stored mode as its tag.
        assertEquals(JBGLCameraApiFeature.FlashMode.ON, views().getFlashView().selectedView.getTag());
    }

    @Test
    public void timerCountsDown() throws Exception {
        // Every data source gets empty media info, which the shadow MediaPlayer needs before any
        // source can be set on it.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        open();
        EditorDriver.tap(views().getOptionLayout().getTimerView());
        // One tap on the timer option sets a wait of 3.
        assertEquals(3, views().getTimerView().waitingTime);
        EditorDriver.tap(views().getOptionLayout().getShutterView());
        // With the timer set, the shutter starts the count instead of shooting at once.
        assertTrue(views().getTimerView().timerCounting);
        // The timer ticks on its own thread; its first tick counts 3 down to 2.
        EditorDriver.waitFor("the first tick", () -> views().getTimerView().currentTime != 3);
        assertEquals(2, views().getTimerView().currentTime);
    }

    @Test
    public void shutterShootsAndTheShotGoesToThePreviewAndTheEditor() throws Exception {
        ActivityController<CaptureActivity> controller = open();
        EditorDriver.tap(views().getOptionLayout().getShutterView());
        // Half a second of looper time lets the shutter's work reach the point where touches are
        // held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The host's camera takes the picture and the screen holds touches while the shot is made
        // (its empty JPEG ends the shot at JBGLCamera.java:1282, so they stay held).
        assertTrue(JBCInteraction.isIgnoringAllEvents());

        // A shot as the camera hands it on (it ends the hold first): the preview shows it, and Edit
        // opens it in the editor.
        JBCInteraction.endIgnoringAllEvents();
        // The shot is built by hand: a 40 by 30 red bitmap, handed to the activity's completion
        // callback as the camera would hand it.
        JBGLCameraBitmap shot = new JBGLCameraBitmap();
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        shot.initBitmap(null, picture);
        controller.get().cameraFinalShootCompleted(shot, new JBMetadata(0, 0, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JBGLCapturePreviewManager preview = preview();
        // The root layout is drawn into a bitmap of its own size, so the check reads what is
        // actually painted rather than what the image view holds.
        Bitmap screen = Bitmap.createBitmap(views().getRootLayout().getWidth(), views().getRootLayout().getHeight(), Bitmap.Config.ARGB_8888);
        views().getRootLayout().draw(new Canvas(screen));
        Rect image = new Rect();
        preview.getImageView().getDrawingRect(image);
        // Moves the image's drawing rect into root coordinates so its centre can be looked up in
        // the drawn bitmap.
        views().getRootLayout().offsetDescendantRectToMyCoords(preview.getImageView(), image);
        assertEquals(Color.RED, screen.getPixel(image.centerX(), image.centerY()));

        // A press on Edit that ends cancelled (the system took the touch) opens nothing.
        Rect edit = new Rect();
        // The global visible rect gives screen coordinates of the Edit item for touches sent to
        // the root view.
        previewMenu(preview, JBGLCapturePreviewManager.BottomMenuItemType.EDIT).getGlobalVisibleRect(edit);
        EditorDriver.dispatch(preview.getRootView(), MotionEvent.ACTION_DOWN, edit.exactCenterX(), edit.exactCenterY());
        EditorDriver.touch(preview.getRootView(), MotionEvent.ACTION_CANCEL, edit.exactCenterX(), edit.exactCenterY());
        // The hold taken by the press must be released before the check, and by then no activity
        // may have been started.
        EditorDriver.waitFor("touches no longer held", () -> !JBCInteraction.isIgnoringAllEvents());
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());

        // A full tap now, unlike the cancelled press above.
        tapPreviewMenu(preview, JBGLCapturePreviewManager.BottomMenuItemType.EDIT);
        EditorDriver.waitFor("the editor started", () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent editor = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.privodex.rookie.MainActivity", editor.getComponent().getClassName());
        // The editor gets the shot as a file, and its width of 40 matches the bitmap made above.
        assertEquals(40, BitmapFactory.decodeFile(editor.getData().getPath()).getWidth());
    }

    private static void tapPreviewMenu(JBGLCapturePreviewManager preview, JBGLCapturePreviewManager.BottomMenuItemType item) {
        EditorDriver.tap(previewMenu(preview, item));
    }

    private static View previewMenu(JBGLCapturePreviewManager preview, JBGLCapturePreviewManager.BottomMenuItemType item) {
        // The preview's last child is taken as its bottom menu, where items are found by their
        // BottomMenuItemType tag.
        return ((ViewGroup) preview.getChildAt(preview.getChildCount() - 1)).findViewWithTag(item);
    }

    @Test
    public void filterChosenIsKept() throws Exception {
        ActivityController<CaptureActivity> controller = open();
        EditorDriver.tap(views().getOptionLayout().getThemeView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Tapping the first group's header opens its list of filters.
        EditorDriver.tap(views().getThemeLayout().themeListLayout.listLayout.groupDetailList.get(0).groupView);
        // Each filter chosen shows its notice; once the notice has faded out (the filter's name
        // label then appears) it is gone from the screen, so notices do not pile up.
        int children = views().getRootLayout().getChildCount();
        // Filters 3, 1 and 2 of the first group are chosen in turn; the last one, index 2, is
        // expected to be Sketch.
        for (int filter : new int[]{3, 1, 2}) {
            EditorDriver.tap(views().getThemeLayout().themeListLayout.listLayout.groupDetailList.get(0).childList.get(filter));
            // The label shows the filter's name in upper case, so the expected text is built the
            // same way.
            String name = JBGLCaptureThemeManager.getManager().getCurrentFilterName().toUpperCase();
            EditorDriver.waitFor("notice faded", () -> views().getFilterNameLabelView().isShown() && name.equals(views().getFilterNameLabelView().getLabelText()));
        }
        assertEquals(children, views().getRootLayout().getChildCount());
        assertEquals("Sketch", JBGLCaptureThemeManager.getManager().getCurrentFilterName());

        controller.pause().stop().destroy();
        open();
        assertEquals("Sketch", JBGLCaptureThemeManager.getManager().getCurrentFilterName());

        // A strength restored while the GL thread is still drawing a frame outlasts the build of
        // the new process's program that was queued behind that frame.
        CountDownLatch drawing = new CountDownLatch(1);
        // Keeps the GL thread busy until the latch is counted down, at most 5 seconds, so work
        // queued after it has to wait.
        JBGLManager.getManager().runAsyncOnGLThread(() -> { try { drawing.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { } });
        // The current filter's process group is built with no turn or flip, and its first process
        // is the one whose strength is set.
        JBGLProcess sketch = ((JBGLProcessGroup) JBGLCaptureThemeManager.getManager().getCurrentFilter().getGLProcess(null, JBOrientation.DEGREE_0, JBFlip.NONE)).getProcess(0);
        sketch.setOpacity(0.5f);
        // Opened only after the opacity has been set, so that set happens while the thread is
        // still busy.
        drawing.countDown();
        // An empty synchronous task makes the test wait until the GL thread has worked through
        // what was queued before it.
        JBGLManager.getManager().runSyncOnGLThread(() -> { });
        // The opacity set while the thread was busy must survive that queued work.
        assertEquals(0.5f, sketch.getOpacity(), 0);
    }

    @Test
    public void collageFillsItsCellsShotByShotTwiceInARow() throws Exception {
        ActivityController<CaptureActivity> controller = open();
        EditorDriver.tap(views().getOptionLayout().getLayoutView());
        // Join2x1 is found by name anywhere under the collage layout view.
        EditorDriver.tap(layoutButton(views().getCollageLayout(), "Join2x1"));
        // The camera opened again keeps the layout chosen, with its image on the layout button.
        controller.pause().stop().destroy();
        open();
        // Join2x1 has two slots, so each series below takes two shots.
        assertEquals(2, JBGLCaptureLayoutManager.getManager().getCapturingLayout().slotCount);
        assertTrue(views().getOptionLayout().getLayoutView().imageView.getDrawable() != null);

        for (int series = 0; series < 2; series++) {
            // Each cell: the shutter counts the cell, and the shot comes back as the camera hands
            // it on (it ends the hold on touches first).
            List<HashMap<String, Object>> shots = new ArrayList<>();
            int[] colors = {Color.RED, Color.BLUE};
            for (int i = 0; i < 2; i++) {
                EditorDriver.tap(views().getOptionLayout().getShutterView());
                // The slot index counts up by one for each shutter tap: 1 after the first tap, 2
                // after the second.
                assertEquals(i + 1, JBGLCaptureLayoutManager.getManager().getCapturingLayoutSlotIndex());
                Bitmap picture = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
                picture.eraseColor(colors[i]);
                HashMap<String, Object> shot = new HashMap<>();
                // Each map holds a temp JPEG path for index i, the 30 by 40 size as floats, and
                // isPreview; the list of maps goes to onCaptureMultiEnded.
                shot.put("path", JBGLCamera.getTempImagePath(i, "jpg"));
                shot.put("size", new JBSize<>(30f, 40f));
                shot.put("isPreview", true);
                // The picture is written to that path before the manager is told this shot has
                // ended.
                new JBMetadata(0, 0, null).saveBitmapApplyRotation(picture, (String) shot.get("path"));
                shots.add(shot);
                JBCInteraction.endIgnoringAllEvents();
                JBGLCaptureCameraManager.getManager().onCaptureMultiProcessEnded(JBGLCamera.getCamera(), i, true);
            }
            // Ends the collage with both shots, which should bring up the preview awaited next.
            JBGLCaptureCameraManager.getManager().onCaptureMultiEnded(JBGLCamera.getCamera(), shots, new JBMetadata(0, 0, null), false);
            EditorDriver.waitFor(() -> preview() != null);
            Bitmap picture = ((BitmapDrawable) preview().getImageView().getDrawable()).getBitmap();
            // The shots went through JPEG files, so their colours come back within a few steps.
            assertTrue(Color.red(picture.getPixel(picture.getWidth() / 4, picture.getHeight() / 2)) > 240);
            assertTrue(Color.blue(picture.getPixel(picture.getWidth() * 3 / 4, picture.getHeight() / 2)) > 240);
            // Delete after the first, and the second collage fills its cells from the first again.
            if (series == 0) {
                // The preview has to be gone before the second series starts taking shots.
                tapPreviewMenu(preview(), JBGLCapturePreviewManager.BottomMenuItemType.BACK);
                EditorDriver.waitFor(() -> preview() == null);
            }
        }

        // Save keeps the collage and then shows the shell's save dialog.
        tapPreviewMenu(preview(), JBGLCapturePreviewManager.BottomMenuItemType.SAVE);
        // Waits until the latest dialog is a SaveDialog and it is showing.
        EditorDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SaveDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backClosesSettingsAndTheShopOpenedFromThem() throws Exception {
        CaptureActivity activity = open().get();
        EditorDriver.tap(views().getOptionLayout().getSettingView());
        // Exactly one settings panel sits under the root after the tap.
        assertEquals(1, EditorDriver.find(views().getRootLayout(), SettingLayout.class).size());
        activity.onBackPressed();
        // Lets the close run, after which the panel is gone while the activity stays open.
        EditorDriver.settle();
        assertEquals(0, EditorDriver.find(views().getRootLayout(), SettingLayout.class).size());
        assertFalse(activity.isFinishing());

        EditorDriver.tap(views().getOptionLayout().getSettingView());
        View shopRow = null;
        // The Shop row is found by its label text; the row itself is the label's parent view.
        for (TextView label : EditorDriver.find(views().getRootLayout(), TextView.class))
            if ("Shop".contentEquals(label.getText())) shopRow = (View) label.getParent();
        EditorDriver.tap(shopRow);
        // Opening the shop closes the settings panel, so both conditions are waited for together.
        EditorDriver.waitFor(() -> EditorDriver.find(views().getRootLayout(), SettingLayout.class).isEmpty()
                && EditorDriver.find(views().getRootLayout(), ShopView.class).get(0).isShown());
        activity.onBackPressed();
        EditorDriver.settle();
        // Back removes the shop without finishing the activity.
        assertEquals(0, EditorDriver.find(views().getRootLayout(), ShopView.class).size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lensSwitchedBothWaysShowsItsFramesAndTheFrontLensFocusesAndShoots() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera at id 1 gives the switch a second lens.
        ShadowCamera.addCameraInfo(1, front);
        open();
        // The host's surface is made, and each lens's frames come as the host hands them on.
        JBGLCamera camera = JBGLCamera.getCamera();
        // The fake holder's callbacks are run by hand with a created surface and a 1080 by 1440
        // size, since nothing creates a real surface.
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(camera.previewLayout.getSurfaceView()).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) callback.surfaceCreated(surface);
        surface.emitSurfaceChanged(PixelFormat.OPAQUE, 1080, 1440);
        JBSurfaceTexture[] texture = new JBSurfaceTexture[1];
        // The texture is made on the GL thread and passed out through a one-element array, because
        // a lambda cannot assign a local variable.
        JBGLManager.getManager().runSyncOnGLThread(() -> texture[0] = new JBSurfaceTexture(null));
        // Each run reports one 640 by 480 frame from that texture to the camera.
        Runnable frame = () -> camera.apiSurfaceTextureUpdated(texture[0], new JBSize<>(640, 480));

        // Front, back and front again: the cover over the viewfinder lifts once the lens's frames arrive.
        View cover = camera.previewLayout.getBlackView();
        // Starting on the back lens, three switches go front, back and front again.
        for (boolean frontFacing : new boolean[]{true, false, true}) {
            EditorDriver.tap(views().getSwitchView());
            assertEquals(frontFacing, camera.isFrontFacing());
            // Right after each switch the cover is fully opaque.
            assertEquals(1f, cover.getAlpha(), 0f);
            // A frame is fed on every poll until the cover's alpha reaches 0.
            EditorDriver.waitFor("cover lifted", () -> { frame.run(); return cover.getAlpha() == 0f; });
        }

        // A finger held on the viewfinder focuses the front lens there; when the lens reports it focused, the marker locks.
        Rect viewfinder = new Rect();
        // The viewfinder's screen rect gives the point to hold the finger on.
        views().getCameraInterfaceControl().getGlobalVisibleRect(viewfinder);
        JBGLCaptureFocusExposureView marker = views().getCameraInterfaceControl().focusExposureView;
        EditorDriver.dispatch(cover.getRootView(), MotionEvent.ACTION_DOWN, viewfinder.exactCenterX(), viewfinder.exactCenterY());
        // The marker must show while the finger is still down, before any UP.
        EditorDriver.waitFor("held", () -> marker.shown);
        // Reports focus to the camera in the way the existing comment above describes, a lens
        // saying it has focused.
        camera.focusChanged(true, false);
        EditorDriver.waitFor("focus answered", () -> marker.focusView.locked);
        EditorDriver.touch(cover.getRootView(), MotionEvent.ACTION_UP, viewfinder.exactCenterX(), viewfinder.exactCenterY());

        // A silent shot is taken from the front lens's frames and goes to the preview.
        JBGLCaptureStoreManager.getManager().setBoolean(true, JBGLCaptureStoreManager.Key.SILENT_MODE);
        EditorDriver.tap(views().getOptionLayout().getShutterView());
        // Frames keep coming on each poll, because the silent shot is taken from them.
        EditorDriver.waitFor("shot in the preview", () -> { frame.run(); return preview() != null; });
    }

    private static JBGLCapturePreviewManager preview() {
        // Only the root's direct children are scanned; null means no preview is open, which the
        // collage test waits for.
        for (int i = 0; i < views().getRootLayout().getChildCount(); i++) {
            if (views().getRootLayout().getChildAt(i) instanceof JBGLCapturePreviewManager) return (JBGLCapturePreviewManager) views().getRootLayout().getChildAt(i);
        }
        return null;
    }

    private static View layoutButton(View view, String name) {
        // Depth-first search from view for the first layout button whose layout name equals name,
        // returning null if there is none. The loop condition stops at once for views that are not
        // groups.
        if (view instanceof JBGLCaptureLayoutButton && name.equals(((JBGLCaptureLayoutButton) view).getLayout().name)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = layoutButton(((ViewGroup) view).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }
}

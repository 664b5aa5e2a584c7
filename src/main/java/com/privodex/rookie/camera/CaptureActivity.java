/*
 * Runs the camera screen. onCreate creates the capture singletons in a fixed order and restores
 * the filter and layout from the store, then opens the camera once permission allows. The activity
 * registers itself as listener on the managers and services, and their callbacks drive the flow. A
 * shot ends in cameraFinalShootCompleted, which creates a preview manager. The preview then either
 * returns to capturing through onPreviewCanceled or, once confirmed, hands the saved file to
 * MainActivity. onDestroy releases everything in the reverse order of creation.
 */
package com.privodex.rookie.camera;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixlefen.xihdjp.crazyemoji.ad.dialog.SaveDialog;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.control.inapp.billing.JBCInAppBilling;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.camera.JBGLCameraBitmap;
import com.privodex.lib.gl.capture.manager.JBGLCaptureCameraManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureControlManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureLayoutManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureSensorManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureViewManager;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.gl.capture.service.JBGLCaptureLogService;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.gl.capture.service.JBGLCaptureSettingService;
import com.privodex.lib.gl.preview.manager.JBGLCapturePreviewManager;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutManager;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBThread;
import com.privodex.rookie.MainActivity;
import com.privodex.rookie.service.IntentService;
import com.privodex.rookie.setting.SettingLayout;
import com.privodex.rookie.inapp.InAppBanner;
import com.privodex.rookie.shop.ShopUpgradeControl;
import com.privodex.rookie.shop.ShopView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The camera screen. It builds the seven capture managers in the order they look each other up
 * (store, sensor, camera, layout, theme, view, control), runs the camera with the activity, acts
 * on the controls' events and shows a finished shot in the preview (save, share, edit, delete).
 */
public class CaptureActivity extends JBCActivity implements JBGLCaptureControlManager.OnControlListener,
        JBGLCaptureCameraManager.ShootCallback, JBGLCaptureSensorManager.OrientationCallback, JBGLCapturePreviewManager.OnPreviewListener,
        JBGLCaptureSettingService.Callback, ShopView.OnListener, JBGLCamera.CameraOperationCallback {

    private static final String THEMES_PATH = "xml/camera_theme.xml";
    private static final String LAYOUTS_PATH = "layout/layouts.xml";
    /**
     * Passed as a list to the layout manager in onCreate.
     */
    private static final String[] LAYOUT_KEYS = {"Basic", "Grid", "Magazine"};

    /**
     * Set by startCamera; it keeps the camera from opening twice and keeps resume, pause and
     * destroy from touching a camera that was never opened.
     */
    private boolean cameraOpened;
    /**
     * Non-null while a shot is on preview; back presses go to it first, and it is released on
     * cancel or destroy.
     */
    private JBGLCapturePreviewManager previewManager;
    /**
     * Non-null while the shop opened from settings is shown; cleared in onInAppShopViewClosed.
     */
    private ShopView shopView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The store comes first: the camera manager takes its default options from it, and
        // restoreFilter and restoreLayout read it.
        JBGLCaptureStoreManager.newManager(this);
        JBGLCaptureLogService.newService();
        JBGLCapturePremiumService.newService();

        JBGLCaptureSensorManager.newManager(this);
        JBGLCaptureSettingService.newService();
        JBGLCaptureSettingService.getService().setServiceCallback(this);

        JBGLCaptureSensorManager.getManager().setOrientationCallback(this);
        JBGLCaptureSensorManager.getManager().initUpdatingLocation();

        // The camera is set up before its callback is set on JBGLCamera.getCamera().
        JBGLCaptureCameraManager.newManager(this, JBGLCaptureStoreManager.getManager().getDefaultCameraOptions());
        JBGLCaptureCameraManager.getManager().setShootListener(this);
        JBGLCamera.getCamera().setCameraOperationCallback(this);

        // The layouts file is loaded before the layout manager is built, since restoreLayout looks
        // layouts up through JBLayoutManager.
        JBLayoutManager.setLayouts(LAYOUTS_PATH);
        JBGLCaptureLayoutManager.newManager(this);
        JBGLCaptureLayoutManager.getManager().setLayoutKeys(Arrays.asList(LAYOUT_KEYS));

        // The themes must be loaded before restoreFilter, which reads getThemes() and sets the
        // current filter on the manager.
        JBGLCaptureThemeManager.setThemes(THEMES_PATH);
        JBGLCaptureThemeManager.newManager(this);
        restoreFilter();

        JBGLCaptureViewManager.newManager(this);
        restoreLayout();
        // The root layout becomes the content view before the view and control managers set up
        // their collage and theme layouts.
        setContentView(JBGLCaptureViewManager.getManager().getRootLayout());
        JBGLCaptureViewManager.getManager().initCollageAndThemeLayout(this);

        JBGLCaptureControlManager.newManager(this);
        JBGLCaptureControlManager.getManager().initCollageAndThemeLayout(this);
        JBGLCaptureControlManager.getManager().setOnControlListener(this);

        JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();
        viewManager.refreshThemeViewsForCurrentFilter();
        viewManager.hideSubViewsForCreate();
        viewManager.showSubViewsForCreate(null);

        // If permission is already granted the camera starts now. The request callback calls
        // startCamera whatever the results, and the cameraOpened guard makes a second call do
        // nothing.
        if (JBFeature.isGrantedPermission(Manifest.permission.CAMERA)) {
            startCamera();
        }
        JBFeature.performRequestPermissions(new JBFeature.OnRequestPermissionResult() {
            @Override
            public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
                startCamera();
            }
        });
    }

    /** The filter kept in the store (with its processes' strengths), else the first one. */
    private void restoreFilter() {
        Map<String, String> stored = JBGLCaptureStoreManager.getManager().getMap(JBGLCaptureStoreManager.Key.FILTER.toString());
        // The default is the first filter of the first theme.
        JBGLCaptureFilter filter = JBGLCaptureThemeManager.getThemes().get(0).getFilters().get(0);
        for (JBGLCaptureTheme theme : JBGLCaptureThemeManager.getThemes()) {
            for (JBGLCaptureFilter f : theme.getFilters()) {
                // Every theme is scanned and the last name match wins. If the store has no name,
                // get returns null and equals never matches, so the default stays.
                if (f.name.equals(stored.get(JBGLCaptureFilter.FILTER_NAME_KEY))) filter = f;
            }
        }
        JBGLCaptureThemeManager.getManager().setCurrentFilter(filter);
        // The current process is cast to a group, so every filter's process must be a
        // JBGLProcessGroup. Each stored strength is keyed by the process's keyName, and parseFloat
        // throws on a malformed string.
        for (JBGLProcess process : ((JBGLProcessGroup) JBGLCaptureThemeManager.getManager().getCurrentGLProcess()).getProcesses()) {
            if (stored.containsKey(process.keyName)) process.setOpacity(Float.parseFloat(stored.get(process.keyName)));
        }
        // The camera renders with the filter just restored.
        JBGLCamera.getCamera().currentProcess = JBGLCaptureThemeManager.getManager().getCurrentGLProcess();
    }

    /** The layout chosen last (kept in the store), else the first one, with its button image. */
    private void restoreLayout() {
        JBLayout layout = JBLayoutManager.getManager().getLayout(JBGLCaptureStoreManager.getManager().getString(JBGLCaptureStoreManager.Key.LAYOUT));
        // A stored name that matches no layout falls back to the layout manager's current
        // selection.
        JBGLCaptureLayoutManager.getManager().refreshAfterSettingSelectedLayoutAndCapturingLayout(layout != null ? layout : JBGLCaptureLayoutManager.getManager().getSelectedLayout());
    }

    private void startCamera() {
        if (cameraOpened) return;
        // The flag is set before opening, so a reentrant call returns at once.
        cameraOpened = true;
        JBGLCaptureCameraManager.getManager().refreshFrontReverse();
        JBGLCamera.getCamera().openCamera();
        JBGLCaptureViewManager.getManager().refreshViews();
        JBGLCaptureViewManager.getManager().refreshViewsWhenInitCompleted();
        JBGLCaptureViewManager.getManager().showTapHere();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraOpened) JBGLCamera.getCamera().resume();
    }

    @Override
    protected void onPause() {
        // The camera is paused before super.onPause, mirroring onResume, which resumes it after
        // super.onResume.
        if (cameraOpened) JBGLCamera.getCamera().pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (previewManager != null) {
            // The preview is released before the camera is destroyed; the managers then go in the
            // reverse order of their creation in onCreate.
            previewManager.release();
            previewManager.releaseBitmap();
        }
        if (cameraOpened) JBGLCamera.getCamera().destroyCamera();
        JBGLCaptureControlManager.releaseManager();
        JBGLCaptureViewManager.releaseManager();
        JBGLCaptureThemeManager.releaseManager();
        JBGLCaptureLayoutManager.releaseManager();
        JBGLCaptureCameraManager.releaseManager();
        JBGLCaptureSensorManager.releaseManager();
        JBGLCaptureStoreManager.releaseManager();
        JBGLCapturePremiumService.releaseService();
        JBGLCaptureLogService.releaseService();
        JBGLCaptureSettingService.releaseService();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the first layer that is open: preview, settings, shop, then the control
        // manager. Only when none of them handles it does the activity close.
        if (previewManager != null) {
            previewManager.onBackPressed();
        } else if (JBGLCaptureSettingService.getService().onBackPressed()) {
            JBGLCaptureSettingService.getService().settingLayout.backButton();
        } else if (shopView != null) {
            onInAppShopViewClosed(shopView);
        } else if (!JBGLCaptureControlManager.getManager().onBackPressed()) {
            super.onBackPressed();
        }
    }

    // Controls

    @Override
    public void onControlEvent(JBGLCaptureControlManager.EventType type, Object object) {
        switch (type) {
            case CAPTURE:
                // The shot's result comes back in cameraFinalShootCompleted.
                JBGLCaptureCameraManager.getManager().shoot();
                break;
            case CANCEL:
                startActivity(IntentService.sharedInstance().loadGallery(this));
                finish();
                break;
            case SHOP:
                // The object is compared by reference with LAYOUT; anything else opens the filter
                // purchase. A completed purchase is passed on as owned, and errors are ignored.
                InAppBanner.Type bannerType = object == JBGLCapturePremiumService.InAppType.LAYOUT ? InAppBanner.Type.LAYOUT : InAppBanner.Type.FILTER;
                JBCInAppService.purchase(bannerType.asInAppKey(), new JBCInAppBilling.OnPurchaseListener() {
                    @Override
                    public void onPurchaseComplete(String inAppKey) {
                        JBGLCapturePremiumService.getService().performOwnedInApp(new String[]{inAppKey});
                    }

                    @Override
                    public void onPurchaseError(String inAppKey, int error) {}
                });
                break;
            case SETTING:
                JBGLCaptureSettingService.getService().presentSettingLayout(JBGLCaptureViewManager.getManager().getRootLayout(), null);
                break;
            default:
                break;
        }
    }

    @Override
    public void sensorOrientationChanged(JBOrientation orientation) {
        // The new orientation goes to the camera, the GL process, the camera manager and the
        // views, which animate over 0.3 s.
        JBGLCamera.getCamera().setScreenOrientation(orientation);
        JBGLCaptureThemeManager.getManager().refreshCurrentGLProcess(orientation);
        JBGLCaptureCameraManager.getManager().refreshOrientation(orientation);
        JBGLCaptureViewManager.getManager().refreshOrientationAnimated(orientation, 0.3f, null);
    }

    // Camera

    /** A lens opened, the first one or the other one after a switch, is started here (and only here). */
    @Override
    public void cameraOpened() {
        JBGLCamera.getCamera().start();
    }

    /** The adapter hands a new surface's texture to the open lens itself. */
    @Override
    public void cameraSurfaceCreated() {}

    @Override
    public void cameraSurfaceDestroyed() {}

    // Shooting

    @Override
    public void cameraFirstShootPrepared() {}

    @Override
    public void cameraFinalShootPrepared() {
        JBThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                JBGLCaptureCameraManager.getManager().showHideShutterView(null);
            }
        });
    }

    @Override
    public void cameraIntervalShootingBegan(float interval) {
        JBGLCaptureViewManager.getManager().getIntervalView().startAnimation(interval);
    }

    @Override
    public void cameraFinalShootCompleted(final JBGLCameraBitmap cameraBitmap, final JBMetadata metadata) {
        // The preview is set up inside JBThread.runAsyncOnMain, as is the shutter view above.
        JBThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                // Each shot gets a new preview manager, kept in the field so back presses and
                // onDestroy can reach it.
                previewManager = new JBGLCapturePreviewManager(CaptureActivity.this);
                previewManager.setCameraBitmap(cameraBitmap);
                previewManager.setMetadata(metadata);
                previewManager.setOnPreviewListener(CaptureActivity.this);
                previewManager.startShowPreviewControllerAnimatedWithOptionView(JBGLCaptureViewManager.getManager().getOptionLayout(), new Runnable() {
                    @Override
                    public void run() {
                        // When the show animation ends, the preview finishes with the metadata's
                        // saveAuto flag.
                        previewManager.finishShowPreviewControllerAnimated(metadata.saveAuto);
                    }
                }).start();
            }
        });
    }

    // Preview

    @Override
    public void onPreviewCanceled(JBGLCapturePreviewManager manager) {
        manager.release();
        manager.releaseBitmap();
        // Cleared so back presses stop going to the finished preview.
        previewManager = null;

        // The next series starts from the layout's first slot.
        JBGLCaptureLayoutManager layoutManager = JBGLCaptureLayoutManager.getManager();
        // The capturing layout is reset for the current screen orientation, then its camera views,
        // mask and button image are redrawn.
        layoutManager.resetCapturingLayout(JBGLCamera.getCamera().getScreenOrientation());
        layoutManager.refreshLayoutCameraViews();
        layoutManager.refreshLayoutCameraMask();
        layoutManager.refreshLayoutButtonViewImage();
    }

    @Override
    public void onPreviewSaved(JBGLCapturePreviewManager manager) {
        new SaveDialog(this, this).show();
    }

    @Override
    public void onPreviewConfirmed(JBGLCapturePreviewManager manager) {
        // A fixed name in the temp path, so each confirmed shot overwrites the previous one.
        File file = new File(JBFeature.getTempPath(), "camera_shot.jpg");
        try {
            file.getParentFile().mkdirs();
            manager.getMetadata().saveBitmapApplyRotation(manager.getBitmap(), file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            // On a failed save the activity stays on the preview instead of opening the editor.
            return;
        }
        // MainActivity receives the shot as a file URI and this screen closes.
        startActivity(new Intent(this, MainActivity.class).setData(Uri.fromFile(file)));
        finish();
    }

    // Settings

    @Override
    public void settingServiceViewWillAppear(JBGLCaptureSettingService service, SettingLayout settingLayout) {}

    @Override
    public void settingServiceViewWillClose(JBGLCaptureSettingService service, SettingLayout settingLayout) {
        service.dismissSettingLayout(settingLayout, false, null);
    }

    @Override
    public void settingServiceShopOpened(final JBGLCaptureSettingService service, final SettingLayout settingLayout) {
        // As in the editor: the shop is laid over settings, which close once the shop's video is prepared.
        HashMap<String, String> options = new HashMap<>();
        // The shop gets the access point and the "ignoreBackground" flag.
        options.put("accessPoint", "Settings");
        options.put("ignoreBackground", "true");
        shopView = ShopView.presentInAppShopViewWithoutAnimation(JBGLCaptureViewManager.getManager().getRootLayout(), options, null, null);
        shopView.setOnListener(this);
        shopView.setVideoCallback(new ShopUpgradeControl.VideoStateCallback() {
            @Override
            public void videoPrepared() {
                // The callback is cleared first so this runs once. The settings close, and only
                // then is the shop animated in.
                shopView.setVideoCallback(null);
                service.dismissSettingLayout(settingLayout, true, null);
                ShopView.animateInAppShopView(shopView, null, null);
            }
        });
    }

    @Override
    public void settingServiceChanged(JBGLCaptureSettingService service, HashMap options) {
        JBGLCaptureViewManager.getManager().refreshGridLevelerView();
        JBGLCaptureViewManager.getManager().refreshShutterButton();
        // Any settings change redraws the grid and leveler and the shutter button, and refreshes
        // the front/back camera choice.
        JBGLCaptureCameraManager.getManager().refreshFrontReverse();
    }

    // Shop

    @Override
    public void onInAppShopViewPurchased(ShopView inAppShopView, String[] inAppKeys) {}

    @Override
    public void onInAppShopViewClosed(ShopView inAppShopView) {
        // Also reached from onBackPressed; clearing the field returns later back presses to the
        // other handlers.
        ShopView.releaseInAppShopView(inAppShopView, null, null);
        shopView = null;
    }
}

/*
 * Routes the capture screen's user input to the camera singleton and to the view, layout, theme
 * and store managers. That input covers the option buttons, touches and pinches on the camera
 * preview, flash and white-balance picks, filter choices, filter sliders and layout choices.
 * Outcomes the screen cannot settle itself, such as capture, cancel, shop, settings or free
 * offers, go to a single OnControlListener. One instance lives in a static field and is created by
 * newManager after JBGLCaptureViewManager and JBGLCamera exist, because the constructor registers
 * listeners on their views at once. initCollageAndThemeLayout must be called separately to wire
 * the theme and collage panels. The only state kept here is the focus-touch state fields and
 * holdFocusAndExposure, which are set by taps and long presses and read by touch-up and focus
 * callbacks.
 */
package com.privodex.lib.gl.capture.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.capture.model.JBGLCaptureFeature;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureNotice;
import com.privodex.lib.gl.capture.model.JBGLCaptureProcess;
import com.privodex.lib.gl.capture.service.JBGLCaptureLogService;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.gl.capture.ui.JBGLCaptureFlashView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureFocusExposureView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureInterfaceControl;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureTimerView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureZoomView;
import com.privodex.lib.gl.capture.ui.layout.JBGLCaptureLayoutView;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureFilterView;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureThemeLayout;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureThemeListLayout;
import com.privodex.lib.gl.capture.ui.whitebalance.JBGLCaptureWhiteBalanceLayout;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.layout.JBLayoutManager;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.ui.JBSeekBar;
import com.privodex.lib.ui.JBTapHereView;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements nine callback interfaces, so the camera, the flash list, the white-balance panel, the
 * timer, the filter sliders, the collage panel, the theme list and the preview control all report
 * their events to this one object.
 */
public class JBGLCaptureControlManager implements JBGLCamera.BlurAreaChangeCallback, JBGLCamera.AdjustingFocusCallback, JBGLCaptureThemeListLayout.ThemeListLayoutCallback, JBGLCaptureTimerView.TimerCallback,
        JBGLCaptureFlashView.OnFlashViewListener, JBGLCaptureWhiteBalanceLayout.OnWhiteBalanceClickListener, JBSeekBar.OnEventListener, JBGLCaptureLayoutView.OnLayoutViewListener, JBGLCaptureInterfaceControl.OnInterfaceControlListener {

    /**
     * Receives events this manager hands upward. The object argument is null for most events: the
     * in-app banners pass an InAppType with SHOP, and themeFiltered passes the filter name with
     * FREE.
     */
    public interface OnControlListener {
        void onControlEvent(EventType type, Object object);
    }

    /**
     * CANCEL is sent by the gallery button and SETTING by the settings button. CAPTURE comes from
     * the shutter or the end of a timer countdown, SHOP from the shutter in shop mode or from a
     * banner, and FREE from the shutter in free mode or from themeFiltered.
     */
    public enum EventType {
        CANCEL, CAPTURE, STOP, SHOP, SETTING, FREE;
    }

    public final String TAG = "ControlManager";

    /**
     * Stays null until newManager runs and again after releaseManager, so getManager returns null
     * outside that span.
     */
    private static JBGLCaptureControlManager sharedInstance = null;

    /**
     * Replaces any existing instance without calling release on it. The constructor needs
     * JBGLCaptureViewManager and JBGLCamera to be ready, so call this only after both are set up.
     */
    public static void newManager(Context context) {
        sharedInstance = new JBGLCaptureControlManager(context);
    }

    public static JBGLCaptureControlManager getManager() {
        return sharedInstance;
    }

    /**
     * Must follow newManager, because the stored instance is used directly before the field is
     * cleared.
     */
    public static void releaseManager() {
        sharedInstance.release();
        sharedInstance = null;
    }

    /**
     * In this class these states are only ever written as None, in onInterfaceDoubleTapEnded,
     * together with both slots of doubleTouchState.
     */
    public enum FocusTouchState {
        JBGLFocusTouchStateNone,
        JBGLFocusTouchStateAll,
        JBGLFocusTouchStateFocus,
        JBGLFocusTouchStateExposure
    }

    // Listeners.
    private OnControlListener controlListener;

    // Caching & Settings.
    private FocusTouchState singleTouchState;
    /**
     * A two-slot array whose slots 0 and 1 are reset at the same time as singleTouchState.
     */
    private FocusTouchState[] doubleTouchState = new FocusTouchState[2];

    /**
     * A single tap sets this to false and a long press sets it to true. When true, touch-up starts
     * the delayed fade of the focus-exposure view, and a single-shot focus result locks that view.
     * When false, a focus result re-applies the blur center and hides the blur circle after 500
     * ms.
     */
    private boolean holdFocusAndExposure = false;

    /**
     * Registers this object with the camera and with the views of JBGLCaptureViewManager as soon
     * as it is built. Both singletons must already exist or the first getManager or getCamera call
     * here fails.
     */
    public JBGLCaptureControlManager(final Context context) {

        JBGLCaptureViewManager captureViewManager;
        captureViewManager = JBGLCaptureViewManager.getManager();
 
        // These two registrations make the camera call cameraBlurAreaChanged,
        // adjustingFocusPrepared and adjustingFocus on this object.
        JBGLCamera.getCamera().setBlurAreaChangeCallback(this);
        JBGLCamera.getCamera().setAdjustingFocusCallback(this);

        // Set listeners.
        captureViewManager.getCameraInterfaceControl().setOnInterfaceTouchListener(this);
        // Flash-list taps, white-balance picks and the timer's end all come back to the listener
        // methods implemented further down.
        captureViewManager.getFlashView().setOnFlashListClickListener(this);
        captureViewManager.getWbLayout().setOnWhiteBalanceClickListener(this);
        captureViewManager.getTimerView().setTimerCallback(this);

        // Touchs
        captureViewManager.getCameraInterfaceControl().setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return onCameraInterfaceTouch(v, event);
            }
        });

        // Controls
        captureViewManager.getSwitchView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCameraSwitchClick(view);
            }
        });

        // Controls
        captureViewManager.getOptionLayout().getGalleryView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGalleryClick(view);
            }
        });
        captureViewManager.getOptionLayout().getLayoutView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLayoutClick(view);
            }
        });
        captureViewManager.getOptionLayout().getShutterView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShutterClick(view);
            }
        });
        captureViewManager.getOptionLayout().getSettingView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSettingClick(view);
            }
        });
        captureViewManager.getOptionLayout().getThemeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onThemeClick(view);
            }
        });
        captureViewManager.getOptionLayout().getBlurView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBlurClick(view);
            }
        });
        captureViewManager.getOptionLayout().getTimerView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTimerClick(view);
            }
        });
        captureViewManager.getOptionLayout().getWbView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWhiteBalanceClick(view);
            }
        });

        // Sub Controls
        captureViewManager.getFilterNameLabelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFilterNameLabelClick(view);
            }
        });
        // Each zoom scale report moves the camera zoom and re-positions the blur circle and the
        // focus marker through onZoomViewScale.
        captureViewManager.getZoomView().setOnZoomListener(new JBGLCaptureZoomView.OnZoomListener() {
            @Override
            public void onZoom(float scale) {
                onZoomViewScale(scale);
            }

            @Override
            public void onZoomUp() {
                // Logging happens only in onZoomUp, so a zoom gesture is logged when it ends
                // rather than on each scale report.
                JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Zoom"));
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Zoom"));
            }
        });
    }

    /**
     * Kept out of the constructor and must be called once the theme and collage panels exist. It
     * wires the slider events, the theme-list callbacks and the collage listener. The filter and
     * layout banners are optional views, so their click handlers are attached only when they are
     * non-null.
     */
    public void initCollageAndThemeLayout(final Context context) {
        JBGLCaptureViewManager captureViewManager = JBGLCaptureViewManager.getManager();

        // Theme Layout
        captureViewManager.getThemeLayout().seekBarLayout.setOnSeekBarEventListener(this);
        captureViewManager.getThemeLayout().setOnListItemClickListener(this);

        captureViewManager.getCollageLayout().setOnLayoutListener(this);

        // Filter in-app banner
        if (captureViewManager.getThemeLayout().filterInAppBanner != null) {
            captureViewManager.getThemeLayout().filterInAppBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFilterInAppBannerClick(view);
                }
            });
        }

        // Layout in-app banner
        if (captureViewManager.getCollageLayout().layoutInAppBanner != null) {
            captureViewManager.getCollageLayout().layoutInAppBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLayoutInAppBannerClick(view);
                }
            });
        }
    }

    /**
     * Does nothing, so releaseManager only drops the shared reference.
     */
    public void release() {}

    public void setOnControlListener(OnControlListener listener) {
        controlListener = listener;
    }

    // -----------------------------------------------------------------------------------------------------
    //
    //	Camera settings.
    //
    // -----------------------------------------------------------------------------------------------------

    public void setCameraFlashMode(JBGLCameraApiFeature.FlashMode flashMode) {

        // A mode the current camera does not support is silently ignored, and the camera keeps its
        // previous flash mode.
        if (JBGLCamera.getCamera().getCameraFeature().isSupportedFlashMode(flashMode)) {

            JBGLCamera.getCamera().setFlashMode(flashMode);
        }
    }

    /**
     * Opens the collage layout panel and runs completion once it is shown. Before that it stops
     * interval shooting and rebuilds the capturing layout for the current orientation, stops and
     * hides a set timer, closes white balance and brings back zoom, and collapses the flash list.
     * Last, it stores the current capturing layout as the caching layout. layoutViewClosed reverts
     * to that layout when the user leaves on a premium layout they do not own.
     */
    public void captureOptionViewLayoutButtonClickedWithCompletion(Runnable completion) {
        JBGLCaptureLayoutManager layoutManager = JBGLCaptureLayoutManager.getManager();
        JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();

        // Interval shooting is cancelled with the same steps several handlers repeat: reset the
        // shoot, stop its animation, reset the capturing layout to the screen orientation, then
        // refresh the camera views, the mask, the layout button image, the shutter and the
        // function views.
        if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
            JBGLCaptureCameraManager.getManager().resetIntervalShoot();

            JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();

            JBGLCaptureLayoutManager.getManager().resetCapturingLayout(JBGLCamera.getCamera().getScreenOrientation());

            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();

            JBGLCaptureViewManager.getManager().refreshShutterButton();

            JBGLCaptureViewManager.getManager().resetFunctionViews();
        }

        // Timer View
        if (captureViewManger.getTimerView().waitingTime != 0) {
            if (captureViewManger.getTimerView().timerCounting) {
                captureViewManger.getTimerView().stopTimer();
            }

            captureViewManger.hideTimerViewAnimated(true);
        }

        // White-balance View
        if (JBGLCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
            captureViewManger.hideWhiteBalanceViewWithAnimated(true, null);
            captureViewManger.showHideZoomView(true, true);
        }
 
        // Flash View
        if (captureViewManger.getFlashView().buttonsView.isShown()) {
            // Collapses the flash list back to its single button and labels, so it does not stay
            // open under the layout panel.
            captureViewManger.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
        }

        // Layout View
        captureViewManger.showLayoutViewWithAnimated(true, completion);

        // Caching
        layoutManager.setCachingLayout(layoutManager.getCapturingLayout());
    }

    // -----------------------------------------------------------------------------------------------------
    //
    //	Controls.
    //
    // -----------------------------------------------------------------------------------------------------

    private boolean onCameraInterfaceTouch(View view, MotionEvent motionEvent) {

        // While the flash list, theme panel, white-balance panel or collage panel is open, preview
        // touches never reach the camera control. DOWN and MOVE are swallowed, and only ACTION_UP
        // closes a panel. Any exception is printed and swallowed so a touch cannot crash the
        // screen.
        try {
            JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();

            if (captureViewManger.getFlashView().buttonsView.isShown() || captureViewManger.getThemeLayout().shown
                    || captureViewManger.getWbLayout().shown || captureViewManger.getCollageLayout().shown) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;

                    // Closes only the first open panel in the order flash list, theme, white
                    // balance, collage. If the theme and white-balance panels were both open, one
                    // tap closes the theme panel and a second tap closes white balance.
                    case MotionEvent.ACTION_UP:
                        if (captureViewManger.getFlashView().buttonsView.isShown()) {
                            captureViewManger.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
                        } else if (captureViewManger.getThemeLayout().shown) {
                            themeLayoutClosed(captureViewManger.getThemeLayout());
                        } else if (captureViewManger.getWbLayout().shown) {
                            showHideViewsWithWhiteBalanceViewShow(false);
                        } else if (captureViewManger.getCollageLayout().shown) {
                            layoutViewClosed(captureViewManger.getCollageLayout());
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // With no panel open, the event goes to the interface control, which handles taps,
                // long presses and pinches on the preview.
                JBGLCaptureInterfaceControl interfaceControl = captureViewManger.getCameraInterfaceControl();

                interfaceControl.onTouchEvent(motionEvent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always consumes the event. An Android touch listener that returns false on ACTION_DOWN
        // receives no further MOVE or UP events for that gesture.
        return true;
    }

    /**
     * Hides the filter name label and shows the flash button before expanding the list, so the
     * label and the expanded list are not shown together.
     */
    @Override
    public void onFlashButtonClick(View flashButtonView) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Flash"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Flash"));

        // Caching & Set
        JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();

        captureViewManger.showHideFilterNameLabelButtonViewWithShow(false, true);
        JBGLCaptureViewManager.getManager().showHideFlashButtonViewWithShow(true, true, 0);

        // Views
        JBGLCaptureViewManager.getManager().showFlashButtonsViewWithAnimated(true, null);
    }
 
    @Override
    public void onFlashListItemClick(View selectedView) {

        // Each flash-list item carries its FlashMode as the view tag. A tag of another type would
        // throw ClassCastException here.
        JBGLCameraApiFeature.FlashMode selectedFlashMode = (JBGLCameraApiFeature.FlashMode) selectedView.getTag();

        // TORCH is logged as "KeepOn". A mode outside these four is applied without being logged.
        if (selectedFlashMode == JBGLCameraApiFeature.FlashMode.AUTO) {
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Flash", "Auto"));
        } else if (selectedFlashMode == JBGLCameraApiFeature.FlashMode.ON) {
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Flash", "On"));
        } else if (selectedFlashMode == JBGLCameraApiFeature.FlashMode.OFF) {
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Flash", "Off"));
        } else if (selectedFlashMode == JBGLCameraApiFeature.FlashMode.TORCH) {
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Flash", "KeepOn"));
        }

        // Goes through setCameraFlashMode, so an unsupported mode changes nothing, but the list
        // below still collapses.
        setCameraFlashMode(selectedFlashMode);

        JBGLCaptureViewManager.getManager().hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
    }

    /**
     * isFrontFacing is read before switchCamera, so it describes the lens being left. Leaving the
     * back lens hides the flash button and sets the default flash to OFF. Leaving the front lens
     * shows the button and restores the mode stored in the selected flash item's tag.
     */
    private void onCameraSwitchClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "LensReverse"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "LensReverse"));

        JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();

        if (captureViewManger.getTimerView().timerCounting) {
            captureViewManger.getTimerView().stopTimer();
        }

        // The flash list is collapsed without animation before the switch, so it never stays open
        // across a lens change.
        captureViewManger.hideFlashButtonsViewWithAnimated(false, null);

        if (!JBGLCamera.getCamera().isFrontFacing()) {
            captureViewManger.showHideFlashButtonViewWithShow(false, true, 0);
            JBGLCameraApiFeature.setDefaultFlashMode(JBGLCameraApiFeature.FlashMode.OFF);
        } else {
            captureViewManger.showHideFlashButtonViewWithShow(true, true, 0);
            JBGLCameraApiFeature.FlashMode currentFlashMode = (JBGLCameraApiFeature.FlashMode) captureViewManger.getFlashView().selectedView.getTag();
            JBGLCameraApiFeature.setDefaultFlashMode(currentFlashMode);
        }

        // Puts the blur center back at the middle of the normalized frame (0.5, 0.5) and hides the
        // blur circle at once, so no blur position carries over to the other lens.
        JBGLCamera.getCamera().setBlurCircleCenter(new JBPoint<Float>(Float.valueOf(0.5f), Float.valueOf(0.5f)));

        JBGLCaptureViewManager.getManager().getBlurCircleView().stopAnimationTimer();
        JBGLCaptureViewManager.getManager().getBlurCircleView().setAlpha(0.0f);

        JBGLCamera.getCamera().switchCamera();

        // White-balance support is read again from the camera's features after the switch, because
        // the new lens may differ. This also closes the panel when support is missing.
        setWhiteBalanceWithSupportedFeature(JBGLCamera.getCamera().getCameraFeature().isSupportedWhiteBalance());

        if (JBGLCaptureViewManager.getManager().getCameraInterfaceControl().autoFocusView.isShown()) {
            JBGLCaptureViewManager.getManager().getCameraInterfaceControl().autoFocusView.stopAnimating();
        }

        JBGLCaptureFocusExposureView focusExposureView = captureViewManger.getCameraInterfaceControl().focusExposureView;
        // A visible focus-exposure marker is hidden and its scheduled animations are cancelled,
        // because its position belonged to the previous lens.
        if (focusExposureView != null && focusExposureView.shown) {
            focusExposureView.setVisibility(View.INVISIBLE);
            focusExposureView.releaseAnimationSchedulingTimers();
        }

        captureViewManger.showHideFilterNameLabelButtonViewWithShow(true, false);

        captureViewManger.getZoomView().refreshViews();

        // The new camera id is stored under CAMERA_POSITION, after the switch, so the lens now in
        // use is what gets saved.
        JBGLCaptureStoreManager.getManager().setInt(JBGLCamera.getCamera().getCameraId(), JBGLCaptureStoreManager.Key.CAMERA_POSITION);
    }

    /**
     * Stops interval shooting and any running countdown before reporting CANCEL, so no shot fires
     * after the screen is left.
     */
    private void onGalleryClick(View view) {
        if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
            JBGLCaptureCameraManager.getManager().resetIntervalShoot();

            JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();

            JBGLCaptureLayoutManager.getManager().resetCapturingLayout(JBGLCamera.getCamera().getScreenOrientation());

            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();

            JBGLCaptureViewManager.getManager().refreshShutterButton();

            JBGLCaptureViewManager.getManager().resetFunctionViews();
        }

        if (JBGLCaptureViewManager.getManager().getTimerView().timerCounting) {
            JBGLCaptureViewManager.getManager().getTimerView().stopTimer();
        }

        controlListener.onControlEvent(EventType.CANCEL, null);
    }

    private void onLayoutClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Collage"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Collage"));

        // The CAMERA_LAYOUT hint is marked as seen only after the CAMERA_FILTER hint has been
        // seen, and only once.
        if (JBTapHereView.getTapHere(JBGLCaptureViewManager.getManager().getRootLayout().getContext(), "CAMERA_FILTER") &&
                !JBTapHereView.getTapHere(JBGLCaptureViewManager.getManager().getRootLayout().getContext(), "CAMERA_LAYOUT")) {
            JBTapHereView.setTapHere(JBGLCaptureViewManager.getManager().getRootLayout().getContext(), "CAMERA_LAYOUT", true);
        }

        JBGLCaptureViewManager.getManager().hideTapHere();

        JBGLCaptureLayoutManager layoutManager = JBGLCaptureLayoutManager.getManager();
        // More than one collection opens the layout panel. Exactly one collection switches layouts
        // directly through toggleLayoutForSingleLayoutCollection. With no collections the tap does
        // nothing beyond logging.
        int numberOfLayoutCollection = layoutManager.getLayoutCollections().size();

        // Several collections: open the layout view.
        if (numberOfLayoutCollection > 1) {
            captureOptionViewLayoutButtonClickedWithCompletion(null);
        }
        // Change layout immediately.
        else if (numberOfLayoutCollection == 1) {
            toggleLayoutForSingleLayoutCollection();
        }
    }

    /**
     * Closes the white-balance panel first, then acts according to the shutter view's status and
     * type.
     */
    private void onShutterClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Shutter"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Shutter"));

        JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();

        if (captureViewManger.getWbLayout().shown) {
            showHideViewsWithWhiteBalanceViewShow(false);
        }

        // With STOP status, CAPTURE is sent only when camera.useCapture() returns true and a
        // listener is set.
        if (captureViewManger.getOptionLayout().shutterView.shutterStatus == JBGLCaptureFeature.ShutterStatus.STOP) {
            if (JBGLCamera.getCamera().useCapture() && controlListener != null) {
                controlListener.onControlEvent(EventType.CAPTURE, null);
            }
        }
        // When timer mode and none-stopped shutter status.
        else {
            // A TIMER shutter starts the countdown, and CAPTURE follows later from
            // timerViewShuttered. SHOP and FREE go straight to the listener. Any other type
            // captures under the same useCapture check as above.
            if (captureViewManger.getOptionLayout().shutterView.shutterType == JBGLCaptureFeature.ShutterType.TIMER) {
                captureViewManger.getTimerView().startTimer();
            } else if (captureViewManger.getOptionLayout().shutterView.shutterType == JBGLCaptureFeature.ShutterType.SHOP) {
                if (controlListener != null) {
                    controlListener.onControlEvent(EventType.SHOP, null);
                }
            } else if (captureViewManger.getOptionLayout().shutterView.shutterType == JBGLCaptureFeature.ShutterType.FREE) {
                if (controlListener != null) {
                    controlListener.onControlEvent(EventType.FREE, null);
                }
            } else {
                if (JBGLCamera.getCamera().useCapture() && controlListener != null) {
                    controlListener.onControlEvent(EventType.CAPTURE, null);
                }
            }
        }
    }

    /**
     * Sent when the countdown ends. This path checks only that a listener is set, not
     * camera.useCapture().
     */
    @Override
    public void timerViewShuttered(JBGLCaptureTimerView timerView) {
        if (controlListener != null) {
            controlListener.onControlEvent(EventType.CAPTURE, null);
        }
    }

    /**
     * Stops interval shooting and the countdown before SETTING goes out, then hides the tap-here
     * hint.
     */
    private void onSettingClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Setting"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Setting"));

        if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
            JBGLCaptureCameraManager.getManager().resetIntervalShoot();

            JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();

            JBGLCaptureLayoutManager.getManager().resetCapturingLayout(JBGLCamera.getCamera().getScreenOrientation());

            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();

            JBGLCaptureViewManager.getManager().refreshShutterButton();

            JBGLCaptureViewManager.getManager().resetFunctionViews();
        }

        if (JBGLCaptureViewManager.getManager().getTimerView().timerCounting) {
            JBGLCaptureViewManager.getManager().getTimerView().stopTimer();
        }

        if (controlListener != null) {
            controlListener.onControlEvent(EventType.SETTING, null);
        }

        JBGLCaptureViewManager.getManager().hideTapHere();
    }

    /**
     * Opens the theme panel after stopping interval shooting, the timer and white balance. The
     * flash list collapses to the button-only variant, and the filter name label is shown beside
     * the panel. The CAMERA_FILTER hint is marked as seen.
     */
    private void onThemeClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Filter"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Filter"));

        JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();

        if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
            JBGLCaptureCameraManager.getManager().resetIntervalShoot();

            JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();

            JBGLCaptureLayoutManager.getManager().resetCapturingLayout(JBGLCamera.getCamera().getScreenOrientation());

            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();

            JBGLCaptureViewManager.getManager().refreshShutterButton();

            JBGLCaptureViewManager.getManager().resetFunctionViews();
        }

        // Timer View
        if (captureViewManger.getTimerView().waitingTime != 0) {
            if (captureViewManger.getTimerView().timerCounting) {
                captureViewManger.getTimerView().stopTimer();
            }

            captureViewManger.hideTimerViewAnimated(true);
        }

        // White-balance View
        if (JBGLCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
            captureViewManger.hideWhiteBalanceViewWithAnimated(true, null);
        }

        // Theme View
        captureViewManger.showThemeViewWithAnimated(true, null);

        if (captureViewManger.getFlashView().buttonsView.isShown()) {
            captureViewManger.hideFlashButtonsViewAndShowFlashButtonWithAnimated(true);
        }

        captureViewManger.showHideFilterNameLabelButtonViewWithShow(true, true);

        if (!JBTapHereView.getTapHere(captureViewManger.getRootLayout().getContext(), "CAMERA_FILTER")) {
            JBTapHereView.setTapHere(captureViewManger.getRootLayout().getContext(), "CAMERA_FILTER", true);
        }

        captureViewManger.hideTapHere();

        JBGLCaptureThemeManager captureThemeManager = JBGLCaptureThemeManager.getManager();
        // Stores the filter and GL process that were in effect when the panel opened.
        // themeLayoutClosed restores them if the user closes the panel on a filter they do not
        // own.
        captureThemeManager.setCachingFilter(captureThemeManager.getCurrentFilter());
        captureThemeManager.setCachingGLProcess(captureThemeManager.getCurrentGLProcess());
    }

    /**
     * Toggles camera.blur after collapsing the flash list and closing white balance. The new state
     * drives the button's selected look, the circle view and the stored BLUR flag.
     */
    private void onBlurClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Blur"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Blur"));

        JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();

        // Flash view.
        if (captureViewManger.getFlashView().buttonsView.isShown()) {
            captureViewManger.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
        }

        // White-balance view.
        if (captureViewManger.getWbLayout().shown) {
            showHideViewsWithWhiteBalanceViewShow(false);
        }

        JBGLCamera.getCamera().blur = !JBGLCamera.getCamera().blur;
        captureViewManger.getOptionLayout().blurView.imageView.setSelected(JBGLCamera.getCamera().blur);

        JBGLCaptureViewManager.getManager().getBlurCircleView().setUseBlur(JBGLCamera.getCamera().blur);

        if (JBGLCamera.getCamera().blur) {
            // The circle view is refreshed only when blur turns on. Turning it off relies on
            // setUseBlur(false) above.
            captureViewManger.refreshBlurCircleView();
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Blur", "On"));
        } else {
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Blur", "Off"));
        }

        JBGLCaptureStoreManager.getManager().setBoolean(JBGLCamera.getCamera().blur, JBGLCaptureStoreManager.Key.BLUR);

        // Builds the notice from resource strings, for example the localized "blur" followed by
        // the localized "on", joined by one space.
        String optionStateString = JBGLCamera.getCamera().blur ? JBResource.getString("on") : JBResource.getString("off");
        String noticeText = String.format("%s %s", JBResource.getString("blur"), optionStateString);
        captureViewManger.showNoticeWithString(noticeText, JBGLCaptureNotice.PROCESS_SHOW_HIDE_ANIMATED, null);
    }

    /**
     * Stops interval shooting, then steps the timer length. The result of
     * JBGLCaptureLayoutManager.getManager() just below is not used.
     */
    private void onTimerClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "Timer"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "Timer"));

        JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();
        JBGLCaptureLayoutManager.getManager();

        if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
            JBGLCaptureCameraManager.getManager().resetIntervalShoot();

            JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();

            JBGLCaptureLayoutManager.getManager().resetCapturingLayout(JBGLCamera.getCamera().getScreenOrientation());

            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();

            JBGLCaptureViewManager.getManager().refreshShutterButton();

            JBGLCaptureViewManager.getManager().resetFunctionViews();
        }

        // Cycle 3s -> 10s -> none -> 3s.
        if (captureViewManger.getTimerView().waitingTime == 3) {
            captureViewManger.getTimerView().setWaitingTime(10);
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Timer", "10s"));
        } else if (captureViewManger.getTimerView().waitingTime == 10) {
            captureViewManger.getTimerView().setWaitingTime(0);
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Timer", "None"));
        } else if (captureViewManger.getTimerView().waitingTime == 0) {
            captureViewManger.getTimerView().setWaitingTime(3);
            JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Timer", "3s"));
        } else {
            captureViewManger.getTimerView().setWaitingTime(0);
        }

        // White-Balance View shown.
        if (captureViewManger.getWbLayout().shown) {
            showHideViewsWithWhiteBalanceViewShow(false);
        }

        if (captureViewManger.getFlashView().buttonsView.isShown()) {
            captureViewManger.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
        }
    }

    /**
     * Toggles the white-balance panel only when the camera reports support, stopping a running
     * countdown first. With a null feature object or no support, the button is shown disabled
     * instead.
     */
    private void onWhiteBalanceClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "WB"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "WB"));

        JBGLCameraApiFeature cameraFeature = JBGLCamera.getCamera().getCameraFeature();
        JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();
        if (cameraFeature != null && cameraFeature.isSupportedWhiteBalance()) {
            if (captureViewManger.getTimerView().timerCounting) {
                captureViewManger.getTimerView().stopTimer();
            }

            if (captureViewManger.getWbLayout().shown) {
                showHideViewsWithWhiteBalanceViewShow(false);
            } else {
                showHideViewsWithWhiteBalanceViewShow(true);
            }
        } else {
            captureViewManger.getOptionLayout().setWhiteBalanceButtonImageEnable(false);
        }
    }

    /**
     * Does nothing while the NORMAL filter is active.
     */
    private void onFilterNameLabelClick(View view) {
        JBGLCaptureLogService.getService().logEventFirstAction(JBCLog.getParams("FirstAction", "FilterName"));
        JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("Camera", "FilterName"));

        final JBGLCaptureThemeManager captureThemeManager = JBGLCaptureThemeManager.getManager();

        if (!captureThemeManager.getCurrentFilterName().equals("NORMAL")) {
            final JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();

            // With the theme panel open, the list only scrolls to the current filter, animated.
            // With it closed, the offset is first set without animation, then the panel opens, and
            // its completion scrolls again with animation.
            if (captureViewManger.getThemeLayout().shown) {
                captureViewManger.getThemeLayout().setThemeListScrollContentOffset(true, null);
            }
            else {
                captureViewManger.getThemeLayout().setThemeListScrollContentOffset(false, new Runnable() {
                    @Override
                    public void run() {
                        captureViewManger.showThemeViewWithAnimated(true, new Runnable() {
                            @Override
                            public void run() {
                                captureViewManger.getThemeLayout().setThemeListScrollContentOffset(true, null);
                            }
                        });

                        // These steps mirror onThemeClick: stop interval shooting and the timer,
                        // close white balance, and store the filter and GL process that
                        // themeLayoutClosed may restore.
                        if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
                            JBGLCaptureCameraManager.getManager().resetIntervalShoot();

                            JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();

                            JBGLCaptureLayoutManager.getManager().resetCapturingLayout(JBGLCamera.getCamera().getScreenOrientation());

                            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
                            JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
                            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();

                            JBGLCaptureViewManager.getManager().refreshShutterButton();

                            JBGLCaptureViewManager.getManager().resetFunctionViews();
                        }

                        // Timer View
                        if (captureViewManger.getTimerView().waitingTime != 0) {
                            if (captureViewManger.getTimerView().timerCounting) {
                                captureViewManger.getTimerView().stopTimer();
                            }

                            captureViewManger.hideTimerViewAnimated(true);
                        }

                        // White-balance View
                        if (JBGLCamera.getCamera().getCameraFeature().isSupportedWhiteBalance()) {
                            captureViewManger.hideWhiteBalanceViewWithAnimated(true, null);
                        }

                        JBGLCaptureThemeManager subCaptureThemeManager = JBGLCaptureThemeManager.getManager();
                        subCaptureThemeManager.setCachingFilter(subCaptureThemeManager.getCurrentFilter());
                        subCaptureThemeManager.setCachingGLProcess(subCaptureThemeManager.getCurrentGLProcess());
                    }
                });
            }
        }
    }

    /**
     * Passes FILTER as the in-app type, so the listener knows which purchase the filter banner
     * stands for.
     */
    private void onFilterInAppBannerClick(View view) {
        controlListener.onControlEvent(EventType.SHOP, JBGLCapturePremiumService.InAppType.FILTER);
    }

    /**
     * Passes LAYOUT as the in-app type for the layout banner.
     */
    private void onLayoutInAppBannerClick(View view) {
        controlListener.onControlEvent(EventType.SHOP, JBGLCapturePremiumService.InAppType.LAYOUT);
    }

    /**
     * Keeps the blur circle at the same spot on screen across a zoom change. The blur center is
     * turned into view coordinates at the old scale and back into GL coordinates at the new scale.
     * Its screen position therefore stays fixed while its normalized value changes.
     */
    private void onZoomViewScale(final float scale) {
        View interfaceControl;
        JBGLCaptureFocusExposureView focusExposureView;

        interfaceControl = JBGLCaptureViewManager.getManager().getCameraInterfaceControl();
        focusExposureView = JBGLCaptureViewManager.getManager().getCameraInterfaceControl().focusExposureView;

        // The previous scale must be read before setZoomScale, because both the blur and the focus
        // marker conversions below use it.
        float prevScale = JBGLCamera.getCamera().getZoomScale();
        JBPoint<Float> viewInterestedPoint;

        JBPoint<Float> normalizedInterestedPoint;

        normalizedInterestedPoint = JBGLCamera.getCamera().getBlurCircleCenter();

        // Blur center in view coordinates at the previous zoom scale.
        viewInterestedPoint = JBGLAssist.getPointWithNormalizedPoint(
                normalizedInterestedPoint, interfaceControl, prevScale, !JBGLCamera.getCamera().isFrontFacing());

        JBGLCamera.getCamera().setZoomScale(scale);

        if (focusExposureView.shown) {
            // The focus marker's center is its position plus half its size. getWidth and getHeight
            // are ints, so halving rounds down: a width of 101 adds 50.
            JBPoint<Float> focusViewCenterPoint = new JBPoint<Float>(
                    Float.valueOf(focusExposureView.focusView.getX() + focusExposureView.focusView.getWidth() / 2),
                    Float.valueOf(focusExposureView.focusView.getY() + focusExposureView.focusView.getHeight() / 2));

            // The marker's center is normalized at the old scale and laid out again at the new
            // scale. Unlike the blur circle, the marker therefore moves with the zoomed picture.
            normalizedInterestedPoint = JBGLAssist.getViewNormalizedPointWithPoint(focusViewCenterPoint,
                    interfaceControl, prevScale, true);

            JBGLAssist.setViewNormalizedPoint(normalizedInterestedPoint,
                    focusExposureView.focusView, focusExposureView, scale);
        }

        normalizedInterestedPoint = JBGLAssist.getGLNormalizedPointWithPoint(
                viewInterestedPoint, interfaceControl, JBGLCamera.getCamera().getZoomScale(), JBGLCamera.getCamera().isFrontFacing() ? false : true);

        JBGLCamera.getCamera().setBlurCircleCenter(normalizedInterestedPoint);
    }

    // -----------------------------------------------------------------------------------------------------
    //
    //	Interface control listener.
    //
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void onInterfaceTouchDown(JBGLCaptureInterfaceControl interfaceControl, MotionEvent motionEvent) {
        // A new touch cancels the marker's scheduled animations. For a long press, touch-up
        // schedules the fade again.
        JBGLCaptureFocusExposureView focusExposureView = interfaceControl.focusExposureView;

        if (focusExposureView != null && focusExposureView.shown) {
            focusExposureView.releaseAnimationSchedulingTimers();
        }
    }

    @Override
    public void onInterfaceTouchMove(JBGLCaptureInterfaceControl interfaceControl, MotionEvent motionEvent) {}

    @Override
    public void onInterfaceTouchUp(JBGLCaptureInterfaceControl interfaceControl, MotionEvent motionEvent) {
        // Only after a long press, with the marker visible: the marker fades and the blur circle
        // hides after a 1000 ms delay, and the focus view's transform is restored with the
        // exposure control shown. After a single tap nothing happens here.
        JBGLCaptureFocusExposureView focusExposureView = interfaceControl.focusExposureView;

        if (focusExposureView != null && focusExposureView.shown) {
            if (holdFocusAndExposure) {
                focusExposureView.beginOpacityAnimationWithDelay(1000.0f);

                JBGLCaptureViewManager.getManager().getBlurCircleView().beginHideAnimationWithDelay(1000.0f);
                focusExposureView.restoreFocusViewTransformAndShowExposureViewWithAnimated(true);
            }
        }
    }

    @Override
    public void onInterfaceTouchPointerDown(JBGLCaptureInterfaceControl interfaceControl, MotionEvent motionEvent) {}

    @Override
    public void onInterfaceDoubleTouchMove(JBGLCaptureInterfaceControl interfaceControl, MotionEvent motionEvent) {
        // Pinch resizing needs exactly two pointers, blur switched on, and at least one historical
        // sample to compare against.
        if (motionEvent.getPointerCount() == 2 && JBGLCamera.getCamera().blur && motionEvent.getHistorySize() > 0) {
            JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();
            JBPoint<Float> prevP1 = new JBPoint<Float>(motionEvent.getHistoricalX(0, 0), motionEvent.getHistoricalY(0, 0));
            JBPoint<Float> prevP2 = new JBPoint<Float>(motionEvent.getHistoricalX(1, 0), motionEvent.getHistoricalY(1, 0));
            
            JBPoint<Float> currP1 = new JBPoint<Float>(Float.valueOf(motionEvent.getX(0)), Float.valueOf(motionEvent.getY(0)));
            JBPoint<Float> currP2 = new JBPoint<Float>(Float.valueOf(motionEvent.getX(1)), Float.valueOf(motionEvent.getY(1)));

            // The new radius is the old radius times the ratio of the finger spacing now to the
            // spacing in the oldest sample of this event. The result is clamped between 0.3 and
            // the long side of the preview divided by its short side. For a 1080x1920 preview the
            // cap is about 1.78, and spreading the fingers from 200 px to 300 px turns a radius of
            // 0.5 into 0.75.
            float currentDistance = (float) Math.sqrt(Math.pow((currP1.x.floatValue() - currP2.x.floatValue()), 2) + Math.pow((currP1.y.floatValue() - currP2.y.floatValue()), 2));
            float previousDistance = (float) Math.sqrt(Math.pow((prevP1.x.floatValue() - prevP2.x.floatValue()), 2) + Math.pow((prevP1.y.floatValue() - prevP2.y.floatValue()), 2));

            float maxBlurRadius = (float) Math.max(captureViewManger.getCameraInterfaceControl().getWidth(), captureViewManger.getCameraInterfaceControl().getHeight()) /
                            (float) Math.min(captureViewManger.getCameraInterfaceControl().getWidth(), captureViewManger.getCameraInterfaceControl().getHeight());

            float radius = Math.max(0.3f, Math.min(JBGLCamera.getCamera().getBlurCircleRadius() * (currentDistance / previousDistance), maxBlurRadius));

            JBGLCamera.getCamera().setBlurCircleRadius(radius);
        }
    }

    @Override
    public void onInterfaceTouchPointerUp(JBGLCaptureInterfaceControl v, MotionEvent motionEvent) {}

    @Override
    public void onInterfaceDoubleTapEnded(JBGLCaptureInterfaceControl interfaceControl, MotionEvent motionEvent) {
        // Clears all touch states and hands control back to resetCameraControlFunctions, which
        // re-centers the blur and returns to continuous focus.
        singleTouchState = FocusTouchState.JBGLFocusTouchStateNone;

        doubleTouchState[0] = FocusTouchState.JBGLFocusTouchStateNone;
        doubleTouchState[1] = FocusTouchState.JBGLFocusTouchStateNone;

        this.resetCameraControlFunctions();
    }

    @Override
    public void onInterfaceSingleTap(JBGLCaptureInterfaceControl interfaceControl, MotionEvent motionEvent) {
        // The tap point is normalized two ways at the current zoom: view-normalized for the
        // metering call and GL-normalized for the blur center. Both depend on which lens faces
        // forward.
        JBPoint<Float> interestedPoint = new JBPoint<Float>(Float.valueOf(motionEvent.getX()), Float.valueOf(motionEvent.getY()));

        if (JBGLCamera.getCamera().getCameraFeature().isSupportedFocus()) {
            interfaceControl.autoFocusView.stopAnimating();
        }

        JBPoint<Float> normalizedInterestedPoint;
        normalizedInterestedPoint = JBGLAssist.getViewNormalizedPointWithPoint(interestedPoint,
                interfaceControl, JBGLCamera.getCamera().getZoomScale(), !JBGLCamera.getCamera().isFrontFacing());

        JBGLCamera.getCamera().executeMeteringPoint(normalizedInterestedPoint, false);

        normalizedInterestedPoint = JBGLAssist.getGLNormalizedPointWithPoint(interestedPoint,
                interfaceControl, JBGLCamera.getCamera().getZoomScale(), JBGLCamera.getCamera().isFrontFacing() ? false : true);

        JBGLCamera.getCamera().setBlurCircleCenter(normalizedInterestedPoint);

        // The blur circle's animation timer is stopped only when metering is supported.
        if (JBGLCamera.getCamera().getCameraFeature().isSupportedMetering()) {
            JBGLCaptureViewManager.getManager().getBlurCircleView().stopAnimationTimer();
        }

        // Cleared before the marker is shown, so later focus callbacks treat this as a plain tap
        // rather than a held lock.
        holdFocusAndExposure = false;

        showFocusExposureViewWithInterfaceControl(interfaceControl, motionEvent, false);
    }

    @Override
    public void onInterfaceLongPress(JBGLCaptureInterfaceControl interfaceControl, MotionEvent motionEvent) {
        // Unlike a single tap, a long press cancels the marker's scheduled animations first and
        // always stops the blur circle timer. It also sets holdFocusAndExposure, so the focus
        // result locks the marker and touch-up starts the delayed fade.
        interfaceControl.focusExposureView.releaseAnimationSchedulingTimers();

        JBPoint<Float> interestedPoint = new JBPoint<Float>(Float.valueOf(motionEvent.getX()), Float.valueOf(motionEvent.getY()));

        if (JBGLCamera.getCamera().getCameraFeature().isSupportedFocus()) {
            interfaceControl.autoFocusView.stopAnimating();
        }

        JBPoint<Float> normalizedInterestedPoint;
        normalizedInterestedPoint = JBGLAssist.getViewNormalizedPointWithPoint(interestedPoint,
                interfaceControl, JBGLCamera.getCamera().getZoomScale(), !JBGLCamera.getCamera().isFrontFacing());

        JBGLCamera.getCamera().executeMeteringPoint(normalizedInterestedPoint, false);

        normalizedInterestedPoint = JBGLAssist.getGLNormalizedPointWithPoint(interestedPoint,
                interfaceControl, JBGLCamera.getCamera().getZoomScale(), !JBGLCamera.getCamera().isFrontFacing() ? true : false);

        JBGLCamera.getCamera().setBlurCircleCenter(normalizedInterestedPoint);

        JBGLCaptureViewManager.getManager().getBlurCircleView().stopAnimationTimer();

        holdFocusAndExposure = true;

        showFocusExposureViewWithInterfaceControl(interfaceControl, motionEvent, true);
    }

    /**
     * Passes the raw event coordinates in view pixels, not a normalized point. Without a
     * focus-exposure view nothing is shown.
     */
    public void showFocusExposureViewWithInterfaceControl(JBGLCaptureInterfaceControl interfaceControl, MotionEvent motionEvent, boolean longPress) {
        JBPoint<Float> interestedPoint = new JBPoint<>(Float.valueOf(motionEvent.getX()), Float.valueOf(motionEvent.getY()));

        if (interfaceControl.focusExposureView != null)
            interfaceControl.focusExposureView.showFocusExposureViewWithPoint(interestedPoint, longPress);
    }

    // -----------------------------------------------------------------------------------------------------
    //
    //	Layout controls.
    //
    // -----------------------------------------------------------------------------------------------------

    public void selectLayoutWithLayoutName(String layoutName) {
        // Acts only while the collage panel is open. The named layout becomes the selected layout
        // and the panel buttons refresh at once. After 100 ms the layout panel routine runs again,
        // and its completion applies and stores the layout through onLayoutView.
        final JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();

        if (captureViewManger.getCollageLayout().shown) {
            final JBGLCaptureLayoutManager layoutManager = JBGLCaptureLayoutManager.getManager();

            final JBLayout layout = JBLayoutManager.getManager().getLayout(layoutName);

            // The layout being replaced is stored as the caching layout before the selection
            // changes, so layoutViewClosed can fall back to it.
            layoutManager.setCachingLayout(layoutManager.getCapturingLayout());

            layoutManager.setSelectedLayout(layout);

            captureViewManger.getCollageLayout().refreshSelectedCollectionButton();
            captureViewManger.getCollageLayout().refreshSelectedLayoutButton();

            captureViewManger.getCollageLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    captureOptionViewLayoutButtonClickedWithCompletion(new Runnable() {
                        @Override
                        public void run() {
                            onLayoutView(captureViewManger.getCollageLayout(), layout);
                        }
                    });
                }
            }, 100);
        }
    }

    /**
     * Picks the last layout, across all collections in iteration order, whose name differs from
     * the selected one. With layouts A and B, selecting A gives B and selecting B gives A. If no
     * other layout exists, nothing changes. The choice is applied and its name stored under
     * LAYOUT_DEFAULT.
     */
    public void toggleLayoutForSingleLayoutCollection() {
        JBLayout selecingLayout = null;

        for (JBLayoutCollection collection : JBGLCaptureLayoutManager.getManager().getLayoutCollections()) {
            for (JBLayout layout : collection.getLayouts()) {
                if (!layout.name.equals(JBGLCaptureLayoutManager.getManager().getSelectedLayout().name)) {
                    selecingLayout = layout;
                }
            }
        }

        if (selecingLayout == null) {
            return;
        }

        onLayoutChanged(selecingLayout);

        JBGLCaptureStoreManager.getManager().setString(selecingLayout.name, JBGLCaptureStoreManager.Key.LAYOUT_DEFAULT);
    }

    public void layoutViewClosed(JBGLCaptureLayoutView layoutView) {
        JBGLCaptureLayoutManager captureLayoutManager = JBGLCaptureLayoutManager.getManager();
        JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();

        // A premium layout the user does not own is not kept when the panel closes. Selection and
        // capturing both revert to the caching layout stored when the panel opened, and the slot
        // index and views are rebuilt.
        if (captureLayoutManager.getCapturingLayout().premium && !JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.LAYOUT)) {
            JBGLCamera.getCamera().clearCapturingValuesAndCaches();

            captureLayoutManager.setSelectedLayout(captureLayoutManager.getCachingLayout());
            captureLayoutManager.setCapturingLayout(captureLayoutManager.getCachingLayout());

            captureLayoutManager.resetCapturingLayoutSlotIndex();

            captureLayoutManager.refreshLayoutCameraViews();
            captureLayoutManager.refreshLayoutCameraMask();
            captureLayoutManager.refreshLayoutButtonViewImage();

            layoutView.refreshSelectedLayoutButton();
        }

        // The cache is cleared after each close, so the next opening stores a fresh fallback.
        captureLayoutManager.setCachingLayout(null);

        layoutView.hideMagazinePreviewWithAnimated(true, null);

        // The tap-here hint comes back only after the hide animation completes.
        captureViewManger.hideLayoutViewWithAnimated(true, new Runnable() {
            @Override
            public void run() {
                JBGLCaptureViewManager.getManager().showTapHere();
            }
        });

        // Timer View
        if (captureViewManger.getTimerView().waitingTime != 0) {
            // The timer view returns only when a timer is set, matching where it was hidden on
            // opening.
            captureViewManger.showTimerViewAnimated(true);
        }

        JBGLCaptureCameraManager.getManager().refreshFrontReverse();
    }

    @Override
    public void onLayoutView(final JBGLCaptureLayoutView layoutView, JBLayoutCollection collection) {
        // Interaction is blocked until the collection switch animation reports completion, so a
        // second tap cannot start a switch in the middle of one.
        layoutView.beginIgnoringInteractionEvents();

        layoutView.setSelectedCollection(collection, true, new Runnable() {
            @Override
            public void run() {
                layoutView.endIgnoringInteractionEvents();
            }
        });
    }

    @Override
    public void onLayoutView(JBGLCaptureLayoutView layoutView, JBLayout layout) {
        // Applies the layout at once, even a premium one the user does not own. It is persisted
        // and made the caching layout only when it needs no banner, so layoutViewClosed still
        // reverts to the last allowed layout.
        JBGLCamera.getCamera().clearCapturingValuesAndCaches();

        boolean bannerHidden = false;

        boolean nowLayoutInAppBannerShown = layoutView.nowLayoutInAppBannerShownWithLayout(layout);
        // A change in whether the banner is needed animates the list and the banner together. When
        // the banner stays up, it is only animated again to draw attention.
        if (layoutView.layoutInAppBannerShown != nowLayoutInAppBannerShown) {
            bannerHidden = true;
        }

        // Layout
        onLayoutChanged(layout);

        // Button refreshing
        layoutView.refreshSelectedLayoutButton();

        if (!nowLayoutInAppBannerShown) {
            JBGLCaptureStoreManager.getManager().setString(layout.getCollection().name, JBGLCaptureStoreManager.Key.LAYOUT_COLLECTION);
            JBGLCaptureStoreManager.getManager().setString(layout.name, JBGLCaptureStoreManager.Key.LAYOUT);

            JBGLCaptureLayoutManager.getManager().setCachingLayout(layout);
        }

        // Banner visibility changed: animate the list and banner.
        if (bannerHidden) {
            layoutView.layoutInAppBannerShown = nowLayoutInAppBannerShown;
            layoutView.showHideListViewAndInAppBannerWithAnimated(true, null);
        } else {
            if (nowLayoutInAppBannerShown) {
                JBGLCapturePremiumService.getService().animateInAppBanner(layoutView.layoutInAppBanner);
            }
        }

        // A MAGAZINE layout shows a preview whose image is offset from the bottom by the banner's
        // measured height when the banner is up, and by 0 when it is not. Other layout types hide
        // the preview.
        if (layout.type == JBLayout.Type.MAGAZINE) {
            if (nowLayoutInAppBannerShown) {
                layoutView.magazinePreviewView.setImageMarginBottom(layoutView.layoutInAppBannerLayout.getMeasuredHeight());
            } else {
                layoutView.magazinePreviewView.setImageMarginBottom(0);
            }

            layoutView.showMagazinePreviewWithAnimated(true, true, null);
        } else {
            layoutView.hideMagazinePreviewWithAnimated(true, null);
        }
    }

    public void onLayoutChanged(JBLayout layout) {
        // Order matters: the camera's capture caches are cleared and the layout becomes both
        // selected and capturing before changeAspect. The aspect change applies to the layout just
        // set, using the current screen orientation, and only then are the slot index reset and
        // the views refreshed.
        JBGLCamera.getCamera().clearCapturingValuesAndCaches();

        JBGLCaptureLayoutManager captureLayoutManager = JBGLCaptureLayoutManager.getManager();

        captureLayoutManager.setSelectedLayout(layout);

        captureLayoutManager.setCapturingLayout(layout);
        captureLayoutManager.getCapturingLayout().changeAspect(JBGLCamera.getCamera().getScreenOrientation());

        captureLayoutManager.resetCapturingLayoutSlotIndex();

        captureLayoutManager.refreshLayoutCameraViews();
        captureLayoutManager.refreshLayoutCameraMask();
        captureLayoutManager.refreshLayoutButtonViewImage();
    }

    // -----------------------------------------------------------------------------------------------------
    //
    //	White-balance controls.
    //
    // -----------------------------------------------------------------------------------------------------

    public void showHideViewsWithWhiteBalanceViewShow(boolean isShow) {
        // The white-balance panel and the zoom view take turns on screen. Opening the panel also
        // hides a set timer's view and collapses the flash list. Closing it brings zoom back, and
        // the timer view too when a timer is set.
        JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();

        if (isShow) {
            // White-Balance View.
            captureViewManger.showWhiteBalanceViewWithAnimated(true, null);

            captureViewManger.showHideZoomView(false, true);

            // Timer View.
            if (captureViewManger.getTimerView().waitingTime != 0) {
                captureViewManger.hideTimerViewAnimated(true);
            }

            // Flash View.
            if (captureViewManger.getFlashView().buttonsView.isShown()) {
                captureViewManger.hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(true);
            }
        }
        else {
            // White-Balance View.
            captureViewManger.hideWhiteBalanceViewWithAnimated(true, null);
            captureViewManger.showHideZoomView(true, true);

            // Timer View.
            if (captureViewManger.getTimerView().waitingTime != 0) {
                captureViewManger.showTimerViewAnimated(true);
            }
        }
    }

    /**
     * Re-applies the panel's current type to the camera. A type outside these five, including
     * null, leaves the camera unchanged.
     */
    public void refreshCurrentWhiteBalanceGains() {
        JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();

        // Auto
        if (captureViewManger.getWbLayout().currentType == JBGLCameraApiFeature.WhiteBalanceMode.AUTO) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.AUTO);
        }
        // Day Light
        else if (captureViewManger.getWbLayout().currentType == JBGLCameraApiFeature.WhiteBalanceMode.DAY_LIGHT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.DAY_LIGHT);
        }
        // Cloudy Day Light
        else if (captureViewManger.getWbLayout().currentType == JBGLCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT);
        }
        // Fluorescent
        else if (captureViewManger.getWbLayout().currentType == JBGLCameraApiFeature.WhiteBalanceMode.FLUORESCENT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.FLUORESCENT);
        }
        // Incandescent
        else if (captureViewManger.getWbLayout().currentType == JBGLCameraApiFeature.WhiteBalanceMode.INCANDESCENT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.INCANDESCENT);
        }
    }

    /**
     * Applies a white-balance type passed in, with the same mapping and the same no-op for any
     * other value.
     */
    public void setCameraWhiteBalanceGainsWithType(JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceType) {
        // Auto
        if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.AUTO) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.AUTO);
        }
        // Day Light
        else if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.DAY_LIGHT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.DAY_LIGHT);
        }
        // Cloudy Day Light
        else if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT);
        }
        // Fluorescent
        else if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.FLUORESCENT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.FLUORESCENT);
        }
        // Incandescent
        else if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.INCANDESCENT) {
            JBGLCamera.getCamera().setWhiteBalance(JBGLCameraApiFeature.WhiteBalanceMode.INCANDESCENT);
        }
    }

    @Override
    public void onWhiteBalanceClick(View view, JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceType) {
        // Picking the type already selected does nothing: no log, no notice and no save.
        JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();

        if (whiteBalanceType != captureViewManger.getWbLayout().currentType) {
            captureViewManger.getOptionLayout().setWhiteBalanceButtonImageWithType(whiteBalanceType);

            setCameraWhiteBalanceGainsWithType(whiteBalanceType);

            // INCANDESCENT is logged as "Tungsten", and the on-screen notice text comes from the
            // resource keyed by the type's asString().
            if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.AUTO) {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("WB", "Auto"));
            } else if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.DAY_LIGHT) {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("WB", "Daylight"));
            } else if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.CLOUDY_DAY_LIGHT) {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("WB", "Cloudy"));
            } else if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.INCANDESCENT) {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("WB", "Tungsten"));
            } else if (whiteBalanceType == JBGLCameraApiFeature.WhiteBalanceMode.FLUORESCENT) {
                JBGLCaptureLogService.getService().logEventCameraBasic(JBCLog.getParams("WB", "Fluorescent"));
            }

            String text = JBResource.getString(whiteBalanceType.asString());

            captureViewManger.showNoticeWithString(text, JBGLCaptureNotice.WHITEBALANCE_SHOW_HIDE_ANIMATED, null);

            // The panel's type is updated before cachingCurrentWhiteBalanceData, which persists
            // whatever getCurrentType reports.
            captureViewManger.getWbLayout().currentType = whiteBalanceType;

            cachingCurrentWhiteBalanceData();
        }
    }

    public void whiteBalanceViewClosed(View whiteBalanceView) {
        showHideViewsWithWhiteBalanceViewShow(false);
    }

    /**
     * With support, the camera's current mode is taken as it stands. Without it, AUTO is used and
     * the panel is closed. Either way the button icon, its enabled state, the panel type, the
     * default mode and the stored value are all brought in line.
     */
    public void setWhiteBalanceWithSupportedFeature(boolean isSupportedCamera) {
        JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceType;
        if (isSupportedCamera) {
            whiteBalanceType = JBGLCamera.getCamera().getCameraFeature().whiteBalanceMode;
        } else {
            whiteBalanceType = JBGLCameraApiFeature.WhiteBalanceMode.AUTO;
            showHideViewsWithWhiteBalanceViewShow(false);
        }

        JBGLCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageWithType(whiteBalanceType);
        JBGLCaptureViewManager.getManager().getOptionLayout().setWhiteBalanceButtonImageEnable(isSupportedCamera);
        JBGLCaptureViewManager.getManager().getWbLayout().setCurrentType(whiteBalanceType);

        JBGLCameraApiFeature.setDefaultWhiteBalanceMode(whiteBalanceType);

        cachingCurrentWhiteBalanceData();
    }

    // -----------------------------------------------------------------------------------------------------
    //
    //	Theme controls.
    //
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void themeLayoutClosed(final JBGLCaptureThemeLayout themeLayout) {
        // Closing the theme panel enforces ownership. If the current filter is not owned, the
        // cached filter comes back, the slider opacities are copied over, the cache is cleared and
        // the camera is pointed at the restored process. The filter name label and the sliders are
        // then rebuilt to match.
        final JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();

        captureViewManger.hideNotice();

        final JBGLCaptureThemeManager captureThemeManager = JBGLCaptureThemeManager.getManager();

        JBGLCaptureFilter filter = captureThemeManager.getCurrentFilter();

        boolean showLabel = true;
        boolean useCachingFilter = false;

        // Not owned: restore the cached filter and its opacities.
        if (!JBGLCapturePremiumService.getService().getOwnedFilter(filter)) {

            captureThemeManager.setCurrentFilter(captureThemeManager.getCachingFilter());

            // Copies opacity index by index, with the count taken from the cached group. Both GL
            // processes must be JBGLProcessGroup instances, and the current group must hold at
            // least as many processes as the cached one.
            for (int i = 0; i < ((JBGLProcessGroup) captureThemeManager.getCachingGLProcess()).getProcesses().size(); i++) {
                JBGLProcess cachedProcess = ((JBGLProcessGroup) captureThemeManager.getCachingGLProcess()).getProcess(i);
                JBGLProcess currentProcess = ((JBGLProcessGroup) captureThemeManager.getCurrentGLProcess()).getProcess(i);

                currentProcess.setOpacity(cachedProcess.getOpacity());
            }

            captureThemeManager.setCachingFilter(null);

            JBGLCamera.getCamera().currentProcess = captureThemeManager.getCurrentGLProcess();

            useCachingFilter = true;
        }

        if (captureViewManger.getFlashView().buttonsView.isShown()) {
            captureViewManger.hideFlashButtonsViewAndShowFlashButtonWithAnimated(true);
        }

        // NORMAL hides the label. Any other filter sets the uppercased name, but only when the
        // text shown differs from it ignoring case.
        if (captureThemeManager.getCurrentFilter().name.equals("NORMAL")) {
            captureViewManger.getFilterNameLabelView().setText("");

            showLabel = false;
        } else {
            if (!captureViewManger.getFilterNameLabelView().getLabelText().equalsIgnoreCase(captureThemeManager.getCurrentFilterName())) {
                captureViewManger.getFilterNameLabelView().setText(captureThemeManager.getCurrentFilterName().toUpperCase());
            }
        }

        captureViewManger.showHideFilterNameLabelButtonViewWithShow(showLabel, true);

        final boolean finalUseCachingFilter = useCachingFilter;
        captureViewManger.hideThemeViewWithAnimated(true, new Runnable() {
            @Override
            public void run() {
                if (finalUseCachingFilter) {
                    // After the panel has hidden, a reverted filter gets one slider per process,
                    // each with that process's opacity and slider type. With no processes,
                    // cacheShown is cleared so an empty slider bar is not brought back.
                    themeLayout.seekBarLayout.setSeekBarCount(captureThemeManager.getCurrentFilter().getProcesses().size());

                    for (int i = 0; i < themeLayout.seekBarLayout.seekBarCount; i++) {
                        JBGLProcess process = ((JBGLProcessGroup) captureThemeManager.getCurrentGLProcess()).getProcess(i);

                        themeLayout.seekBarLayout.setSeekBarValue(process.getOpacity(), i);
                        themeLayout.seekBarLayout.setSeekBarTypeWithSliderName(process.name, i);
                    }

                    if (themeLayout.seekBarLayout.seekBarCount == 0) {
                        themeLayout.seekBarLayout.cacheShown = false;
                    }

                    if (finalUseCachingFilter) {
                        themeLayout.refreshThemeLayoutCurrentButton();
                    }
                }

                JBGLCaptureViewManager.getManager().showTapHere();
            }
        });

        // Timer View
        if (captureViewManger.getTimerView().waitingTime != 0) {
            // The timer view is brought back after the panel closes when a timer is set.
            captureViewManger.showTimerViewAnimated(true);
        }
    }

    @Override
    public void themeLayoutAppliedNormalFilter(JBGLCaptureFilterView filterView) {
        // Applies the chosen filter and points the camera at its process. It clears the label and
        // shows a notice with the filter and theme names, then hides the sliders and the banner if
        // either was up. Both flags are cleared first so that a single animation call hides them
        // together.
        JBGLCaptureThemeManager captureThemeManager = JBGLCaptureThemeManager.getManager();
        JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();

        captureThemeManager.setCurrentFilter(filterView.filter);

        JBGLCamera.getCamera().currentProcess = captureThemeManager.getCurrentGLProcess();

        captureViewManger.getFilterNameLabelView().setText("");

        captureViewManger.showNoticeWithString(captureThemeManager.getCurrentFilterName().toUpperCase(),
                captureThemeManager.getCurrentFilter().theme.name.toUpperCase(), JBGLCaptureNotice.FILTER_SHOW_HIDE_ANIMATED, null);

        boolean change = false;

        if (captureViewManger.getThemeLayout().seekBarLayout.shown || captureViewManger.getThemeLayout().filterInAppBannerShown) {
            change = true;
        }

        if (captureViewManger.getThemeLayout().seekBarLayout.shown) {
            captureViewManger.getThemeLayout().seekBarLayout.shown = false;
        }

        if (captureViewManger.getThemeLayout().filterInAppBannerShown) {
            captureViewManger.getThemeLayout().filterInAppBannerShown = false;
        }

        if (change) {
            captureViewManger.getThemeLayout().showHideSeekBarAndInAppBannerWithAnimated(true, null);
        }

        // Saved only when the filter is owned, as cachingCurrentFilterData checks.
        cachingCurrentFilterData();
    }

    @Override
    public void themeFiltered(final JBGLCaptureFilter filter, boolean shuffle) {

        // Updates only the slider and label side, reading the theme manager's current filter as
        // the old one and never changing it here. Model changes happen in the one-argument
        // themeFiltered.
        final JBGLCaptureFilter oldFilter = JBGLCaptureThemeManager.getManager().getCurrentFilter();
        final JBGLCaptureFilter newFilter = filter;

        if (!oldFilter.name.equals(newFilter.name)) {
            final JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();

            // Slider values depend on how close the two filters are. With the same theme, the same
            // default opacity, no reset flag and the same process count, only slider names change.
            // If the count differs, only sliders past the old count get the new filter's opacity.
            // Otherwise every slider is reset. For example, going from 2 processes to 3 within one
            // theme keeps sliders 0 and 1 and sets slider 2.
            captureViewManger.getThemeLayout().seekBarLayout.setSeekBarCount(newFilter.getProcesses().size());

            // Same theme and process count: only slider names change.
            if (newFilter.theme == oldFilter.theme &&
                    newFilter.defaultOpacity == oldFilter.defaultOpacity &&
                    !newFilter.resetOpacity &&
                    newFilter.getProcesses().size() == oldFilter.getProcesses().size()) {
                for (int i = 0; i < captureViewManger.getThemeLayout().seekBarLayout.seekBarCount; i++) {
                    JBGLCaptureProcess glProcess = newFilter.getProcessAtIndex(i);
                    captureViewManger.getThemeLayout().seekBarLayout.setSeekBarTypeWithSliderName(glProcess.getName(), i);
                }
            }
            // Same theme, different process count: set values only for new sliders.
            else if (newFilter.theme == oldFilter.theme &&
                    newFilter.defaultOpacity == oldFilter.defaultOpacity &&
                    !newFilter.resetOpacity) {
                for (int i = 0; i < captureViewManger.getThemeLayout().seekBarLayout.seekBarCount; i++) {
                    JBGLCaptureProcess glProcess = newFilter.getProcessAtIndex(i);
                    if (i >= oldFilter.getProcesses().size()) {
                        captureViewManger.getThemeLayout().seekBarLayout.setSeekBarValue(glProcess.getOpacity(), i);
                    }
                    captureViewManger.getThemeLayout().seekBarLayout.setSeekBarTypeWithSliderName(glProcess.getName(), i);
                }
            }
            // Otherwise reset all sliders to the filter's values.
            else {
                for (int i = 0; i < captureViewManger.getThemeLayout().seekBarLayout.seekBarCount; i++) {
                    JBGLCaptureProcess glProcess = newFilter.getProcessAtIndex(i);
                    captureViewManger.getThemeLayout().seekBarLayout.setSeekBarValue(glProcess.getOpacity(), i);
                    captureViewManger.getThemeLayout().seekBarLayout.setSeekBarTypeWithSliderName(glProcess.getName(), i);
                }
            }

            // Text
            if (newFilter.name.equals("NORMAL")) {
                // Notice
                captureViewManger.showNoticeWithString(filter.name.toUpperCase(), JBGLCaptureNotice.FILTER_SHOW_HIDE_ANIMATED, null);

                // Name Label
                captureViewManger.getFilterNameLabelView().setText("");

                // Switching to NORMAL hides the sliders and the banner together, with the same
                // flag-then-animate steps as themeLayoutAppliedNormalFilter.
                boolean change = false;

                if (captureViewManger.getThemeLayout().seekBarLayout.shown || captureViewManger.getThemeLayout().filterInAppBannerShown) {
                    change = true;
                }

                if (captureViewManger.getThemeLayout().seekBarLayout.shown) {
                    captureViewManger.getThemeLayout().seekBarLayout.shown = false;
                }

                if (captureViewManger.getThemeLayout().filterInAppBannerShown) {
                    captureViewManger.getThemeLayout().filterInAppBannerShown = false;
                }

                if (change) {
                    captureViewManger.getThemeLayout().showHideSeekBarAndInAppBannerWithAnimated(true, null);
                }
            } else {
                final Animator animator;

                Log.i(TAG, "captureViewManager.getFilterNameLabelView().setVisibility(View.INVISIBLE)");
                // The label is emptied and made invisible before the new text is set, so the new
                // name shows only through the fade below.
                captureViewManger.getFilterNameLabelView().setText("");
                captureViewManger.getFilterNameLabelView().setVisibility(View.INVISIBLE);
                captureViewManger.getFilterNameLabelView().setText(filter.name.toUpperCase());

                // A 300 ms alpha fade from 0 to 1 that makes the label visible as it starts.
                animator = JBAnimator.getObjectAnimator(captureViewManger.getFilterNameLabelView(), JBAnimator.Property.ALPHA, 0.0f, 1.0f);
                animator.setDuration(300);
                animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    captureViewManger.getFilterNameLabelView().setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });

                // Shuffle also shows the theme name in the notice. In both cases the fade starts
                // in the notice's completion, and only if this filter is still current. A name
                // from an earlier quick pick is then never faded in.
                if (shuffle) {
                    // Notice
                    captureViewManger.showNoticeWithString(filter.name.toUpperCase(), filter.theme.name.toUpperCase(),
                            JBGLCaptureNotice.FILTER_SHOW_HIDE_ANIMATED, new Runnable() {
                                @Override
                                public void run() {
                                    JBGLCaptureThemeManager captureThemeManager = JBGLCaptureThemeManager.getManager();

                                    if (filter.name.equals(captureThemeManager.getCurrentFilterName())) {
                                        animator.start();
                                        Log.e(TAG, "셔플 노티 블락");
                                    }
                                }
                            });
                }
                else {
                    // Notice
                    captureViewManger.showNoticeWithString(filter.name.toUpperCase(),
                            JBGLCaptureNotice.FILTER_SHOW_HIDE_ANIMATED, new Runnable() {
                                @Override
                                public void run() {
                                    JBGLCaptureThemeManager captureThemeManager = JBGLCaptureThemeManager.getManager();

                                    if (filter.name.equals(captureThemeManager.getCurrentFilterName())) {
                                        animator.start();
                                        Log.e(TAG, "일반 노티 블락");
                                    }
                                }
                            });
                }

                boolean change = false;

                boolean needToSeeBanner = captureViewManger.getThemeLayout().nowFilterInAppBannerShownWithFilter(newFilter);

                // Leaving NORMAL brings the sliders back only if the slider bar had been opened
                // for a filter before.
                if (oldFilter.name.equals("NORMAL") && captureViewManger.getThemeLayout().seekBarLayout.filterShown) {
                    captureViewManger.getThemeLayout().seekBarLayout.shown = true;

                    change = true;
                }

                // The banner flag changes only when the need for it changes, and then the single
                // animation below covers the sliders and the banner together. An unchanged banner
                // that is still needed is only animated again.
                if (captureViewManger.getThemeLayout().filterInAppBannerShown != needToSeeBanner) {
                    captureViewManger.getThemeLayout().filterInAppBannerShown = needToSeeBanner;

                    change = true;
                } else {
                    if (needToSeeBanner) {
                        JBGLCapturePremiumService.getService().animateInAppBanner(captureViewManger.getThemeLayout().filterInAppBanner);
                    }
                }

                if (change) {
                    captureViewManger.getThemeLayout().showHideSeekBarAndInAppBannerWithAnimated(true, null);
                }
            }
        } else {
            // Tapping the filter already in use toggles its sliders, except for NORMAL, which has
            // none.
            if (!newFilter.name.equals("NORMAL")) {
                JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();
                if (captureViewManger.getThemeLayout().seekBarLayout.shown) {
                    captureViewManger.getThemeLayout().hideSeekBarViewWithAnimated(true, null);
                }
                else {
                    captureViewManger.getThemeLayout().showSeekBarViewWithAnimated(true, null);
                }
            }
        }
    }

    @Override
    public void themeFiltered(JBGLCaptureFilter filter) {
        // Updates the model side. When the name changes, the new filter becomes current and the
        // camera uses its process group. Slider values then carry over into that group under the
        // same theme rules as the two-argument themeFiltered, and the result is saved.
        JBGLCaptureThemeManager captureThemeManager = JBGLCaptureThemeManager.getManager();

        JBGLCaptureFilter oldFilter = captureThemeManager.getCurrentFilter();
        JBGLCaptureFilter newFilter = filter;

        if (!oldFilter.name.equals(newFilter.name)) {
            captureThemeManager.setCurrentFilter(newFilter);

            JBGLCamera.getCamera().currentProcess = captureThemeManager.getCurrentGLProcess();

            final JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();

            // Same theme and process count: keep slider values.
            if (newFilter.theme == oldFilter.theme &&
                    newFilter.defaultOpacity == oldFilter.defaultOpacity &&
                    !newFilter.resetOpacity &&
                    newFilter.getProcesses().size() == oldFilter.getProcesses().size()) {
                // Same theme and process count: each slider's value is written into the new group
                // at the same index. The loop uses the slider count, so the group must hold at
                // least that many processes.
                for (int i = 0; i < captureViewManger.getThemeLayout().seekBarLayout.seekBarCount; i++) {
                    float opacity = captureViewManger.getThemeLayout().seekBarLayout.getSeekBarValueAtIndex(i);

                    JBGLProcessGroup processGroup = (JBGLProcessGroup) captureThemeManager.getCurrentGLProcess();
                    processGroup.getProcess(i).setOpacity(opacity);
                }
            }
            // Same theme, different process count.
            else if (newFilter.theme == oldFilter.theme &&
                    newFilter.defaultOpacity == oldFilter.defaultOpacity &&
                    !newFilter.resetOpacity) {
                for (int i = 0; i < captureViewManger.getThemeLayout().seekBarLayout.seekBarCount; i++) {
                    JBGLProcessGroup processGroup = (JBGLProcessGroup) captureThemeManager.getCurrentGLProcess();

                    // Different count: only indices below the old count take slider values. Newer
                    // processes keep the filter's own opacity, which the two-argument
                    // themeFiltered also puts on those sliders.
                    if (i < oldFilter.getProcesses().size()) {
                        processGroup.getProcess(i).setOpacity(captureViewManger.getThemeLayout().seekBarLayout.getSeekBarValueAtIndex(i));
                    }
                }
            }

            cachingCurrentFilterData();
        }

        // Show free theme shop.
        if (filter.freeWithReview && !JBGLCapturePremiumService.getService().getOwnedFilter(filter)) {
            controlListener.onControlEvent(EventType.FREE, filter.name);
        }
    }

    /**
     * Only an owned filter is saved. Its name goes under FILTER_NAME_KEY and each process's
     * opacity, as a string such as "0.75", goes under that process's keyName. The map is stored
     * under FILTER. The filter and process then become the caching pair that themeLayoutClosed
     * falls back to. Processes sharing a keyName keep only the last value, as HashMap.put
     * overwrites.
     */
    public void cachingCurrentFilterData() {
        // Caching filter info.
        JBGLCaptureFilter filter = JBGLCaptureThemeManager.getManager().getCurrentFilter();

        // Check if the filter is owned.
        if (JBGLCapturePremiumService.getService().getOwnedFilter(filter)) {
            Map<String, String> filterStringMap = new HashMap<String, String>();

            filterStringMap.put(JBGLCaptureFilter.FILTER_NAME_KEY, filter.name);

            JBGLProcessGroup processGroup = (JBGLProcessGroup) JBGLCaptureThemeManager.getManager().getCurrentGLProcess();
            for (int i = 0; i < processGroup.getProcesses().size(); i++) {
                JBGLProcess process = processGroup.getProcess(i);

                String opacityString = String.valueOf(process.getOpacity());

                filterStringMap.put(process.keyName, opacityString);
            }

            JBGLCaptureStoreManager.getManager().setMap(filterStringMap, JBGLCaptureStoreManager.Key.FILTER);

            JBGLCaptureThemeManager.getManager().setCachingFilter(JBGLCaptureThemeManager.getManager().getCurrentFilter());
            JBGLCaptureThemeManager.getManager().setCachingGLProcess(JBGLCaptureThemeManager.getManager().getCurrentGLProcess());
        }
    }

    /**
     * Both stores the panel's type and makes it the default white-balance mode.
     */
    public void cachingCurrentWhiteBalanceData() {
        JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceType = JBGLCaptureViewManager.getManager().getWbLayout().getCurrentType();

        JBGLCaptureStoreManager.getManager().setWhiteBalanceMode(whiteBalanceType);
        JBGLCameraApiFeature.setDefaultWhiteBalanceMode(whiteBalanceType);
    }

    // -----------------------------------------------------------------------------------------------------
    //
    //	Camera listeners.
    //
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void cameraBlurAreaChanged(JBGLCamera camera) {
        // The camera callback's thread is not assumed, so the refresh is posted to the main
        // thread, where Android views must be changed.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                JBGLCaptureViewManager.getManager().refreshBlurCircleView();
            }
        }, JBThread.Type.MAIN);
    }

    @Override
    public void adjustingFocusPrepared(JBGLCamera camera, boolean isAdjustingFocus, boolean isContinuousMode) {
        // Stops both focus animations as soon as a focus adjustment is about to begin. Each view
        // is null-checked.
        JBGLCaptureInterfaceControl caputreInterfaceControl = JBGLCaptureViewManager.getManager().getCameraInterfaceControl();
        if (caputreInterfaceControl.focusExposureView != null) {
            caputreInterfaceControl.focusExposureView.focusView.stopAnimating();
        }

        if (caputreInterfaceControl.autoFocusView != null) {
            caputreInterfaceControl.autoFocusView.stopAnimating();
        }
    }

    @Override
    public void adjustingFocus(JBGLCamera camera, boolean adjustingFocus, boolean isContinuousMode) {
        JBGLCaptureInterfaceControl caputreInterfaceControl = JBGLCaptureViewManager.getManager().getCameraInterfaceControl();

        // Continuous auto focus.
        if (isContinuousMode && JBGLCamera.getCamera().getCameraFeature().focusMode == JBGLCameraApiFeature.FocusMode.CONTINUOUS_PICTURE) {

            if (caputreInterfaceControl.focusExposureView != null && caputreInterfaceControl.focusExposureView.shown) {
                caputreInterfaceControl.focusExposureView.focusView.stopAnimating();
            }

            // Force to stop or not animating state.
            if ((caputreInterfaceControl.autoFocusView.isAnimating && adjustingFocus) || !caputreInterfaceControl.autoFocusView.isAnimating) {
                caputreInterfaceControl.autoFocusView.stopAnimating();

                // The ring animates only for the back lens.
                if (!JBGLCamera.getCamera().isFrontFacing()) {
                    caputreInterfaceControl.autoFocusView.startAnimating();
                }

                JBGLCaptureViewManager.getManager().getBlurCircleView().beginHideAnimationWithDelay(900.0f);
            }
        }
        // When single auto focus.
        else {
            // Single-shot focus after a long press locks the marker while focus adjusts. Its
            // animation restarts only while the finger is still down.
            if (holdFocusAndExposure) {
                if (adjustingFocus) {
                    if (caputreInterfaceControl.focusExposureView != null && caputreInterfaceControl.focusExposureView.shown) {
                        caputreInterfaceControl.focusExposureView.setFocusExposureViewLock(true);

                        caputreInterfaceControl.focusExposureView.focusView.stopAnimating();
                        if (caputreInterfaceControl.getTouchState() != JBGLCaptureInterfaceControl.TouchState.ENDED) {
                            caputreInterfaceControl.focusExposureView.focusView.startAnimating();
                        }
                    }
                }
            } else {
                // After a plain tap, the blur center is set again to its own value and the blur
                // circle hides 500 ms later.
                JBGLCamera.getCamera().setBlurCircleCenter(JBGLCamera.getCamera().getBlurCircleCenter());

                JBGLCaptureViewManager.getManager().getBlurCircleView().beginHideAnimationWithDelay(500.0f);
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------
    //
    //	Special Slide controls.
    //
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void onProgressChanged(SeekBar seekBar, float f, int intValue, boolean last) {
        // Each slider's tag holds its process index, unboxed from an Integer. The opacity is
        // written straight into the current process group at that index.
        int tag = (int) seekBar.getTag();

        JBGLProcessGroup processGroup = (JBGLProcessGroup) JBGLCaptureThemeManager.getManager().getCurrentGLProcess();
        
        processGroup.getProcess(tag).setOpacity(f);

        // While dragging, the notice shows the process name and the integer value, such as "name
        // 42". The last call shows no notice.
        if (!last) {
            String noticeText = String.format("%1$s %2$d", processGroup.getProcess(tag).name, intValue);

            JBGLCaptureViewManager.getManager().showNoticeWithString(noticeText, JBGLCaptureNotice.FILTER_PROCESS_SHOW, null);
        }
    }

    @Override
    public void onSeekBarReset(SeekBar seekBar) {
        // Restores the slider's opacity from the current filter's own process definition, not from
        // the live group. The slider and the group both get that value.
        int tag = (int) seekBar.getTag();

        JBGLCaptureThemeManager captureThemeManager = JBGLCaptureThemeManager.getManager();

        JBGLCaptureProcess mainProcess = captureThemeManager.getCurrentFilter().getProcessAtIndex(tag);

        JBGLProcessGroup processGroup = (JBGLProcessGroup) JBGLCaptureThemeManager.getManager().getCurrentGLProcess();
        processGroup.getProcess(tag).setOpacity(mainProcess.getOpacity());

        ((JBSeekBar) seekBar).setValue(mainProcess.getOpacity());

        // Passing last as true updates opacity without showing a value notice. The truncated int
        // value, for example 0 for 0.8, is therefore never displayed.
        onProgressChanged(seekBar, mainProcess.getOpacity(), (int) mainProcess.getOpacity(), true);

        String noticeText = JBResource.getString("reset").toUpperCase();

        JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();
        captureViewManger.showNoticeWithString(noticeText, JBGLCaptureNotice.FILTER_PROCESS_SHOW_HIDE_ANIMATED, null);

        // Saved after the reset, matching onStopTrackingTouch.
        cachingCurrentFilterData();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean last) {
        // Hides the value notice and saves once when the drag ends, not on every change.
        JBGLCaptureViewManager.getManager().hideNotice();

        cachingCurrentFilterData();
    }

    // -----------------------------------------------------------------------------------------------------
    //
    //	Resetting & Releases.
    //
    // -----------------------------------------------------------------------------------------------------

    public void resetCameraControlFunctions() {
        // Brings the preview back to defaults. It hides the focus marker, shows the filter label
        // unless the flash list is open, and re-centers the blur at (0.5, 0.5). The blur circle is
        // refreshed only when metering is unsupported. When focus is supported, it returns to
        // continuous focus, animating the ring for the back lens.
        JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();

        captureViewManger.hideFocusExposureView();

        if (!captureViewManger.getFlashView().buttonsView.isShown()) {
            captureViewManger.showHideFilterNameLabelButtonViewWithShow(true, true);
        }

        JBGLCamera.getCamera().setBlurCircleCenter(new JBPoint<Float>(Float.valueOf(0.5f), Float.valueOf(0.5f)));

        if (!JBGLCamera.getCamera().getCameraFeature().isSupportedMetering()) {
            JBGLCaptureViewManager.getManager().refreshBlurCircleView();
        }

        if (JBGLCamera.getCamera().getCameraFeature().isSupportedFocus()) {
            if (!JBGLCamera.getCamera().isFrontFacing()) {
                captureViewManger.getCameraInterfaceControl().autoFocusView.startAnimating();
            }

            JBGLCamera.getCamera().changeToContinuousFocusMode();
        }
    }

    // -----------------------------------------------------------------------------------------------------
    //
    //  Event.
    //
    // -----------------------------------------------------------------------------------------------------

    public boolean onBackPressed() {
        // Returns true when the press was used here and false when the caller should handle it.
        // The first open panel is closed in the order theme, white balance, collage. Otherwise
        // interval shooting and a running countdown are stopped. An open flash list is not
        // checked.
        boolean eventFilter = true;

        try {
            final JBGLCaptureViewManager captureViewManger = JBGLCaptureViewManager.getManager();

            if (captureViewManger.getThemeLayout().shown) {
                themeLayoutClosed(captureViewManger.getThemeLayout());
            } else if (captureViewManger.getWbLayout().shown) {
                showHideViewsWithWhiteBalanceViewShow(false);
            } else if (captureViewManger.getCollageLayout().shown) {
                layoutViewClosed(captureViewManger.getCollageLayout());
            } else {
                if (JBGLCaptureCameraManager.getManager().getIntervalShooting() || JBGLCaptureViewManager.getManager().getTimerView().timerCounting) {
                    if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
                        JBGLCaptureCameraManager.getManager().resetIntervalShoot();

                        JBGLCaptureViewManager.getManager().getIntervalView().stopAnimation();

                        JBGLCaptureLayoutManager.getManager().resetCapturingLayout(JBGLCamera.getCamera().getScreenOrientation());

                        JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
                        JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
                        JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();

                        JBGLCaptureViewManager.getManager().refreshShutterButton();

                        JBGLCaptureViewManager.getManager().resetFunctionViews();
                    }
                    if (JBGLCaptureViewManager.getManager().getTimerView().timerCounting) {
                        JBGLCaptureViewManager.getManager().getTimerView().stopTimer();
                    }
                }
                else {
                    // Nothing open and nothing running, so the press is left to the caller.
                    eventFilter = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

            // An exception reports the press as not handled, so the caller still handles it.
            eventFilter = false;
        }

        return eventFilter;
    }
}

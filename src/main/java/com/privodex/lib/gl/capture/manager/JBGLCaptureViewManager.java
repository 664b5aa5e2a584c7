/*
 * Builds the camera-capture screen and drives it afterwards. A single process-wide instance lays
 * out a root RelativeLayout that holds the preview area, the white-balance panel and the option
 * menu, all sized from the display; the collage and theme panels are added later. Callers then
 * switch these panels and the overlay buttons through show/hide methods. Most of them set a shown
 * flag on the target view and run a translation or alpha animator, whose listeners settle the
 * final visibility and run completion runnables. Stored settings from JBGLCaptureStoreManager and
 * camera state from JBGLCamera decide the initial flash, timer, grid, blur and shutter state.
 * newManager must run before getManager is used, and initCollageAndThemeLayout before any collage,
 * theme or release call.
 */
package com.privodex.lib.gl.capture.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.capture.model.JBGLCaptureFeature;
import com.privodex.lib.gl.capture.model.JBGLCaptureNotice;
import com.privodex.lib.gl.capture.ui.JBGLCaptureFlashView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureBlurCircleView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureGridView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureInterfaceControl;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureIntervalView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureTimerView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureZoomView;
import com.privodex.lib.gl.capture.ui.layout.JBGLCaptureLayoutView;
import com.privodex.lib.gl.capture.ui.option.JBGLCaptureOptionLayout;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureThemeLayout;
import com.privodex.lib.gl.capture.ui.whitebalance.JBGLCaptureWhiteBalanceLayout;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBStateImageView;
import com.privodex.lib.ui.JBTapHereView;
import com.privodex.lib.ui.text.JBTextLabel;

import java.util.List;

/**
 * Implements TimerViewCallback so the timer view created in initCameraLayout can report
 * waiting-time changes back here. timerViewWaitingTimeChanged then brings the timer visibility,
 * the stored TIMER flag, the option icon and the shutter state into line with the new value.
 */
public class JBGLCaptureViewManager implements JBGLCaptureTimerView.TimerViewCallback {
    private final String TAG = JBGLCaptureViewManager.class.getSimpleName();

    /**
     * Shared instance behind getManager. It is null until newManager runs and null again after
     * releaseManager. Calling newManager again overwrites it without calling release on the
     * previous instance.
     */
    private static JBGLCaptureViewManager sharedInstance = null;

    /**
     * Building the manager builds every view at once, so JBGLCamera.getCamera() and
     * JBGLCaptureStoreManager.getManager() must already return usable objects. initCameraLayout
     * reads the camera's preview layout and the stored camera position and timer flag from them.
     */
    public static void newManager(Context context) {
        sharedInstance = new JBGLCaptureViewManager(context);
    }

    public static JBGLCaptureViewManager getManager() {
        return sharedInstance;
    }

    /**
     * Calls release on the current instance, which releases the option, collage and theme layouts,
     * and only then clears the reference. It therefore expects newManager and
     * initCollageAndThemeLayout to have run before it.
     */
    public static void releaseManager() {
        sharedInstance.release();
        sharedInstance = null;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Size factor
    // ////////////////////////////////////////////////////////////////////////

    private final float SUB_MENU_RATIO = 0.35f;

    // ////////////////////////////////////////////////////////////////////////
    // Colors
    // ////////////////////////////////////////////////////////////////////////

    private final int CAMERA_BG_COLOR = 0xff000000;

    // ////////////////////////////////////////////////////////////////////////
    // Layouts
    // ////////////////////////////////////////////////////////////////////////

    private RelativeLayout rootLayout;
    /**
     * Holds the preview and its overlay buttons. It spans the full width of rootLayout but is only
     * cameraLayoutSize.height tall and is pinned to the top, so the menu area below it stays free
     * for the option layout.
     */
    private RelativeLayout cameraLayout;

    // ////////////////////////////////////////////////////////////////////////
    // Views
    // ////////////////////////////////////////////////////////////////////////

    private JBGLCaptureOptionLayout optionLayout;
    /**
     * Slide-up white-balance panel. It is placed directly above the option layout through an ABOVE
     * rule and is moved by showHideWhiteBalanceViewWithAnimated according to its own shown flag.
     */
    private JBGLCaptureWhiteBalanceLayout wbLayout;
    private JBGLCaptureGridView gridView;
    private JBGLCaptureBlurCircleView blurCircleView;
    private JBGLCaptureInterfaceControl cameraInterfaceControl;
    private JBGLCaptureFlashView flashView;
    private JBGLCaptureIntervalView intervalView;
    private JBStateImageView switchView;
    private JBGLCaptureTimerView timerView;
    private JBGLCaptureZoomView zoomView;
    private JBGLCaptureLayoutView collageLayout;
    private JBGLCaptureThemeLayout themeLayout;
    private JBTextLabel filterNameLabelView;
    /**
     * The current notice: a single label from the three-argument showNoticeWithString, or a
     * title-plus-description layout from the four-argument one. Both variants call hideNotice
     * first, so at most one of the two fields is non-null. Their fade-out listeners compare
     * against these fields to learn whether their notice is still the current one.
     */
    private View noticeLabel;
    private RelativeLayout noticeLayout;

    // ////////////////////////////////////////////////////////////////////////
    // Animators
    // ////////////////////////////////////////////////////////////////////////

    private Animator themeLayoutAnimator;
    /**
     * Duration in milliseconds for the theme panel's slide, since it is passed to
     * Animator.setDuration. Both directions use it.
     */
    private final long THEME_ANIMATOR_DURATION = 300;

    // ////////////////////////////////////////////////////////////////////////
    // Tap Here View
    // ////////////////////////////////////////////////////////////////////////

    private JBTapHereView tapHereView;

    // ////////////////////////////////////////////////////////////////////////
    // Size values
    // ////////////////////////////////////////////////////////////////////////

    private JBSize<Integer> cameraLayoutSize = new JBSize<Integer>();
    /**
     * menuSize is the strip under the camera layout. initViewSizeValues splits it into subMenuSize
     * (about 35% of its height, with a minimum) and mainMenuSize (the remainder). All three are
     * passed to the option layout.
     */
    private JBSize<Integer> menuSize = new JBSize<Integer>();
    private JBSize<Integer> mainMenuSize = new JBSize<Integer>();
    private JBSize<Integer> subMenuSize = new JBSize<Integer>();
    private JBSize<Integer> titleLabelSize = new JBSize<Integer>();
    /**
     * Margins read from dimension resources. flashTopSpacing is also used as the filter-name
     * label's top margin, so the label lines up with the flash button.
     */
    private int flashTopSpacing;
    private int flashLeftSpacing;
    private int switchTopSpacing;
    private int switchRightSpacing;

    // ////////////////////////////////////////////////////////////////////////
    // Constructor
    // ////////////////////////////////////////////////////////////////////////

    // ////////////////////////////////////////////////////////////////////////
    // Constructor > Init
    // ////////////////////////////////////////////////////////////////////////

    public JBGLCaptureViewManager(Context context) {
        // Sizes must be computed before any view is built, because every init method reads them.
        // The option layout must be created before the white-balance layout, because wbLayout's
        // ABOVE rule uses the id that initOptionLayout assigns.
        super();

        // ////////////////////////////////////////////////////////////////////////
        // Init
        // ////////////////////////////////////////////////////////////////////////

        initViewSizeValues();

        initRootLayout(context);

        initOptionLayout(context);
        initWhiteBalanceLayout(context);
        initCameraLayout(context);

        // Add order sets drawing order: the camera area at the bottom, then the white-balance
        // panel, with the option menu on top so it covers the white-balance panel while that panel
        // is slid down.
        rootLayout.addView(cameraLayout);
        rootLayout.addView(wbLayout);
        rootLayout.addView(optionLayout);
    }

    /**
     * Collage laytout & Theme layout
     */
    public void initCollageAndThemeLayout(Context context) {
        // Call this once after construction. Adding the same views to rootLayout a second time
        // throws, because they already have a parent. Both panels are added after the option
        // layout, so they draw above it.
        initCollageLayout(context);
        initThemeLayout(context);

        rootLayout.addView(collageLayout);
        rootLayout.addView(themeLayout);
    }

    /**
     * Fits a 4:3 portrait preview (height = width × 4/3) and a menu strip of at least
     * MIN_MENU_HEIGHT into the display. When the display is tall enough, the preview takes the
     * full width and the menu gets everything below it. Otherwise the menu is held at its minimum,
     * and the preview is shrunk to the remaining height with its width derived from that height.
     */
    private void initViewSizeValues() {
        int MIN_MENU_HEIGHT = Math.round(JBResource.getDimension("capture_min_menu_height"));
        int MIN_SUB_MENU_HEIGHT = Math.round(JBResource.getDimension("capture_min_sub_menu_height"));

        // Total height needed for a full-width 4:3 preview plus the smallest allowed menu. For
        // example, width 1080 and a minimum menu of 300 give 1440 + 300 = 1740.
        float minLayoutTotalHeight = JBDevice.getDisplaySize().width * 1.3333334f + MIN_MENU_HEIGHT;

        // Tall display: with a 1080×1920 screen, 1920 > 1740, so the camera is 1080×1440 and the
        // menu is 1080×480.
        if (JBDevice.getDisplaySize().height > minLayoutTotalHeight) {
            cameraLayoutSize.set(JBDevice.getDisplaySize().width, Math.round(JBDevice.getDisplaySize().width * 1.3333334f));
            menuSize.set(JBDevice.getDisplaySize().width, JBDevice.getDisplaySize().height - cameraLayoutSize.height);
        } else {
            // Short display: with a 1080×1600 screen, the camera height is 1600 − 300 = 1300 and
            // its width is round(1300 / 1.3333334) = 975. The menu is 1080×300, and the narrower
            // preview is centered inside the full-width camera layout.
            int cameraLayoutSizeHeight = JBDevice.getDisplaySize().height - MIN_MENU_HEIGHT;
            cameraLayoutSize.set(Math.round(cameraLayoutSizeHeight / 1.3333334f), cameraLayoutSizeHeight);
            menuSize.set(JBDevice.getDisplaySize().width, MIN_MENU_HEIGHT);
        }

        // The sub-menu takes 35% of the menu, clamped up to MIN_SUB_MENU_HEIGHT. A 480 menu gives
        // round(168.0) = 168, which is kept if the minimum is below it. With the clamp, the main
        // menu can become small when the menu itself is at its minimum.
        subMenuSize.set(menuSize.width, Math.round(menuSize.height * SUB_MENU_RATIO));

        if (subMenuSize.height < MIN_SUB_MENU_HEIGHT) {
            subMenuSize.height = MIN_SUB_MENU_HEIGHT;
        }

        // The main menu is whatever remains, so main + sub always equals menuSize.height, e.g. 480
        // − 168 = 312.
        mainMenuSize.set(menuSize.width, menuSize.height - subMenuSize.height);

        // The filter-name label spans half of the preview width and gets a fixed resource height.
        titleLabelSize.set(cameraLayoutSize.width / 2, (int) JBResource.getDimension("capture_label_title_view_length"));

        flashTopSpacing = (int) JBResource.getDimension("capture_flash_top_spacing");
        flashLeftSpacing = (int) JBResource.getDimension("capture_flash_left_spacing");

        switchTopSpacing = (int) JBResource.getDimension("capture_switch_top_spacing");
        switchRightSpacing = (int) JBResource.getDimension("capture_switch_right_spacing");
    }

    private void initRootLayout(Context context) {

        // Root Layout params
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(rootLayoutParams);
        // This background shows wherever no child covers the root, which includes the menu strip.
        // It is distinct from the pure black CAMERA_BG_COLOR of the camera area.
        rootLayout.setBackgroundColor(Color.parseColor("#141414"));
    }

    /**
     * Builds the camera area. The preview layout comes from JBGLCamera, and the grid, blur circle
     * and gesture control are inserted into its overlay layers. The interval view and the flash,
     * switch, zoom and timer buttons are added directly to cameraLayout. The stored camera
     * position and timer flag decide the initial flash visibility and waiting time.
     */
    private void initCameraLayout(Context context) {

        // 카메라 메인 레이아웃
        RelativeLayout.LayoutParams cameraLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, cameraLayoutSize.height);
        cameraLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cameraLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        cameraLayout = new RelativeLayout(context);
        cameraLayout.setLayoutParams(cameraLayoutParams);
        cameraLayout.setBackgroundColor(CAMERA_BG_COLOR);

        // 카메라 뷰
        RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(cameraLayoutSize.width, cameraLayoutSize.height);
        cameraParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cameraParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The preview gets the exact computed 4:3 size, centered horizontally. On short displays
        // it is narrower than cameraLayout, and the black camera background shows at its sides.
        JBGLCamera.getCamera().previewLayout.setLayoutParams(cameraParams);

        // 그리드 뷰
        RelativeLayout.LayoutParams gridViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        gridView = new JBGLCaptureGridView(context);
        gridView.setLayoutParams(gridViewParams);
        // The grid goes into the preview's fit interface layer, while the blur circle and the
        // interface control go into its fill layer. Which layer a view joins decides the area it
        // covers inside the preview.
        JBGLCamera.getCamera().previewLayout.getFitInterfaceLayout().addView(gridView);

        // 블러 서클 뷰
        RelativeLayout.LayoutParams blurCircleViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, cameraLayoutSize.height);
        blurCircleViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        blurCircleViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The blur circle view receives the camera layout size. refreshBlurCircleViewWithUseHide
        // later maps the camera's normalized blur centre and radius into this view's pixel size.
        blurCircleView = new JBGLCaptureBlurCircleView(context, cameraLayoutSize);
        blurCircleView.setLayoutParams(blurCircleViewParams);
        JBGLCamera.getCamera().previewLayout.getFillInterfaceLayout().addView(blurCircleView);

        // intervalView
        RelativeLayout.LayoutParams intervalViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        intervalView = new JBGLCaptureIntervalView(context);
        // The interval view covers the whole camera layout. It is added straight to cameraLayout
        // after the preview, so it draws above the preview.
        intervalView.setLayoutParams(intervalViewParams);

        // CameraInterfaceControl
        RelativeLayout.LayoutParams interfaceControlParams = new RelativeLayout.LayoutParams(cameraLayoutSize.width, cameraLayoutSize.height);
        interfaceControlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        interfaceControlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cameraInterfaceControl = new JBGLCaptureInterfaceControl(context);
        cameraInterfaceControl.setLayoutParams(interfaceControlParams);

        // Flash View
        RelativeLayout.LayoutParams flashViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        flashViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        flashViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        flashViewParams.topMargin = flashTopSpacing;
        flashViewParams.leftMargin = flashLeftSpacing;
        flashView = new JBGLCaptureFlashView(context);
        flashView.setLayoutParams(flashViewParams);

        // The flash button is hidden when the stored camera position is front-facing. INVISIBLE
        // keeps its place in the layout, so showing it again later does not shift the neighbouring
        // views.
        if (JBGLCaptureStoreManager.getManager().getInt(JBGLCaptureStoreManager.Key.CAMERA_POSITION) == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            flashView.setVisibility(View.INVISIBLE);
        }

        // SwitchView
        RelativeLayout.LayoutParams switchViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switchViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        switchViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        switchViewParams.topMargin = switchTopSpacing;
        switchViewParams.rightMargin = switchRightSpacing;
        switchView = new JBStateImageView(context);
        switchView.setImageDrawable(JBResource.getDrawable("camera_selfcamera"));
        switchView.setLayoutParams(switchViewParams);

        // FilterNameLabel
        RelativeLayout.LayoutParams titleLabelParams = new RelativeLayout.LayoutParams(titleLabelSize.width, titleLabelSize.height);
        titleLabelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleLabelParams.topMargin = flashTopSpacing;
        filterNameLabelView = new JBTextLabel(context);
        filterNameLabelView.setLayoutParams(titleLabelParams);
        // The filter-name label is configured here but not attached. showSubViewsForCreate inserts
        // it into cameraLayout later.
        filterNameLabelView.setTextSize(JBResource.getDimension("capture_label_filter_text_size"));
        filterNameLabelView.setShadowDp(1.5f, 0xFF000000);

        // Timer View
        timerView = new JBGLCaptureTimerView(context);
        // Registers this manager as the timer callback, so timerViewWaitingTimeChanged runs
        // whenever the user changes the waiting time.
        timerView.setTimerViewCallback(this);
        // The timer and zoom views start invisible. Zoom becomes visible in
        // refreshViewsWhenInitCompleted when the camera supports zoom, and the timer becomes
        // visible once a waiting time is set.
        timerView.setVisibility(View.INVISIBLE);

        // Zoom View
        zoomView = new JBGLCaptureZoomView(context);
        zoomView.setVisibility(View.INVISIBLE);

        // 스토어 값 적용
        if (JBGLCaptureStoreManager.getManager(). getBoolean(JBGLCaptureStoreManager.Key.TIMER)) {
            // The store keeps only an on/off TIMER flag, so any enabled timer is restored with a
            // waiting time of 3. This matches the icon chosen by refreshTimerButtonImage for the
            // value 3.
            timerView.setWaitingTime(3);
        }

        // 카메라 설정
        cameraLayout.addView(JBGLCamera.getCamera().previewLayout);

        // Children added later draw above earlier ones. The preview is at the bottom, then the
        // interval view, then switch, flash, zoom and timer.
        cameraLayout.addView(intervalView);
        // The gesture control is placed in the preview's fill layer rather than in cameraLayout,
        // so it is drawn with the preview under the interval view and buttons.
        JBGLCamera.getCamera().previewLayout.getFillInterfaceLayout().addView(cameraInterfaceControl);

        // The switch button is added before the filter label exists. showSubViewsForCreate uses
        // switchView's index to slot the label beneath it.
        cameraLayout.addView(switchView);
        cameraLayout.addView(flashView);
        cameraLayout.addView(zoomView);
        cameraLayout.addView(timerView);
    }

    /**
     * 옵션 레이아웃 초기화
     *
     * @param context Context
     */
    private void initOptionLayout(Context context) {
        // The option layout receives all three menu sizes and gets a generated id. The id must be
        // set before initWhiteBalanceLayout, which anchors wbLayout above it.
        optionLayout = new JBGLCaptureOptionLayout(context, menuSize, mainMenuSize, subMenuSize);
        optionLayout.setId(JBFeature.generateViewId());
    }

    /**
     * 화이트밸런스 레이아웃 초기화
     *
     * @param context Context
     */
    private void initWhiteBalanceLayout(Context context) {
        RelativeLayout.LayoutParams wbLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the white-balance panel directly on top of the option layout. When the panel's
        // translation is pushed down by its own height, the option layout, added later, covers it.
        wbLayoutParams.addRule(RelativeLayout.ABOVE, optionLayout.getId());
        wbLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        wbLayout = new JBGLCaptureWhiteBalanceLayout(context);
        wbLayout.setLayoutParams(wbLayoutParams);
    }

    /**
     * 콜라주 레이아웃 초기화
     *
     * @param context Context
     */
    private void initCollageLayout(Context context) {
        // collageLayout Layout
        collageLayout = new JBGLCaptureLayoutView(context, menuSize);
        // The collage panel starts invisible and gets no layout params here. It is shown only
        // through showHideLayoutViewWithAnimated.
        collageLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 테마 레이아웃 초기화
     *
     * @param context Context
     */
    private void initThemeLayout(Context context) {
        // Theme Layout
        RelativeLayout.LayoutParams themeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        themeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The theme panel sits at the bottom of the root, over the menu area, and starts
        // invisible. showHideThemeViewWithAnimated slides it up from an offset of its own height.
        themeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        themeLayout = new JBGLCaptureThemeLayout(context, menuSize);
        themeLayout.setLayoutParams(themeLayoutParams);
        themeLayout.setVisibility(View.INVISIBLE);
    }

    // ////////////////////////////////////////////////////////////////////////
    // Constructor > Funcs
    // ////////////////////////////////////////////////////////////////////////

    public void release(){
        // Calls release on the option, collage and theme layouts. The collage and theme layouts
        // exist only after initCollageAndThemeLayout, so that call must come first.
        optionLayout.release();
        collageLayout.release();
        themeLayout.release();
    }

    // ////////////////////////////////////////////////////////////////////////
    // Getters
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Root Layout
     */
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * Blur Circle View
     */
    public JBGLCaptureBlurCircleView getBlurCircleView() {
        return blurCircleView;
    }

    /**
     * 그리드 레벨러 뷰
     */
    public JBGLCaptureGridView getGridView() {
        return gridView;
    }

    /**
     * 카메라 제스처 인터페이스 컨트롤
     */
    public JBGLCaptureInterfaceControl getCameraInterfaceControl() {
        return cameraInterfaceControl;
    }

    /**
     * 인터벌 shooting View
     */
    public JBGLCaptureIntervalView getIntervalView() {
        return intervalView;
    }

    /**
     * Flash View
     */
    public JBGLCaptureFlashView getFlashView() {
        return flashView;
    }

    /**
     * SwitchView
     */
    public ImageView getSwitchView() {
        return switchView;
    }

    /**
     * OptionLayout
     */
    public JBGLCaptureOptionLayout getOptionLayout() {
        return optionLayout;
    }

    /**
     * CollageLayout
     */
    public JBGLCaptureLayoutView getCollageLayout() {
        return collageLayout;
    }

    /**
     * WbLayout
     */
    public JBGLCaptureWhiteBalanceLayout getWbLayout() {
        return wbLayout;
    }

    /**
     * 타이머 뷰
     */
    public JBGLCaptureTimerView getTimerView() {
        return timerView;
    }

    /**
     * 줌 뷰
     */
    public JBGLCaptureZoomView getZoomView() {
        return zoomView;
    }

    /**
     * ThemeLayout
     */
    public JBGLCaptureThemeLayout getThemeLayout() {
        return themeLayout;
    }

    /**
     * FilterNameLabel View
     */
    public JBTextLabel getFilterNameLabelView() {
        return filterNameLabelView;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Getters > Layout requirements
    // ////////////////////////////////////////////////////////////////////////

    /**
     * 카메라 레이아웃 사이즈
     *
     * @return Integer size of Camera layout
     */
    public JBSize<Integer> getCameraLayoutSize() {
        // Returns the manager's own JBSize instance, not a copy. Notices and the blur circle read
        // this object, so changing it changes their layout.
        return cameraLayoutSize;
    }

    // ////////////////////////////////////////////////////////////////////////
    // 카메라 관련 함수
    // ////////////////////////////////////////////////////////////////////////

    /**
     * 세트되어있는 필터에 따라 설정 분기 후 복원시켜줌
     */
    public void refreshThemeViewsForCurrentFilter() {
        // Syncs the theme panel and the filter label with the theme manager's current filter. It
        // makes one seek bar per process in the filter, fills each bar with its process's opacity
        // and name, and then shows or hides the label depending on the filter's name.
        JBGLCaptureThemeManager captureThemeManager = JBGLCaptureThemeManager.getManager();
        // The bar count comes from the current filter's process list. The loop below assumes the
        // current GL process is a JBGLProcessGroup with at least that many entries at matching
        // indices.
        themeLayout.seekBarLayout.setSeekBarCount(captureThemeManager.getCurrentFilter().getProcesses().size());

        for (int i = 0; i < themeLayout.seekBarLayout.seekBarCount; i++) {
            // The current process is fetched and cast on every pass. A process that is not a
            // JBGLProcessGroup would throw a ClassCastException here.
            JBGLProcessGroup processGroup = (JBGLProcessGroup) captureThemeManager.getCurrentGLProcess();
            JBGLProcess process = processGroup.getProcess(i);

            themeLayout.seekBarLayout.setSeekBarValue(process.getOpacity(), i);
            themeLayout.seekBarLayout.setSeekBarTypeWithSliderName(process.name, i);
        }

        // A filter named "NORMAL" hides the label. Any other name is shown in upper case, fading
        // in over 300 ms if the label is not on screen yet.
        if (!captureThemeManager.getCurrentFilter().name.equals("NORMAL")){
            filterNameLabelView.setText(captureThemeManager.getCurrentFilter().name.toUpperCase());
            showHideFilterNameLabelButtonViewWithShow(true, true);

            themeLayout.setThemeListScrollContentOffset(false, null);
        }
        else{
            showHideFilterNameLabelButtonViewWithShow(false, true);
        }
    }

    /**
     * 카메라 뷰의 서브 뷰 그리기시 애니메이션 작업
     */
    public void showSubViewsForCreate(Runnable completion){
        // filter name label 위치 조정
        int filterLabelIndex = cameraLayout.indexOfChild(switchView);
        // Inserting at switchView's index pushes switchView one slot up, so the label draws just
        // beneath the switch button. Run this once only, since a second addView with the same
        // label throws.
        cameraLayout.addView(filterNameLabelView, filterLabelIndex);
        // The label starts fully transparent so that it fades in together with the other views in
        // the group animation below.
        filterNameLabelView.setAlpha(0.0f);

        // Fades every listed view to alpha 1 over a 0.5 duration and passes completion on to
        // JBAnimator.animateViews. Call hideSubViewsForCreate beforehand so these views start from
        // their dimmed or hidden alphas.
        JBAnimator.animateViews(0.5f, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(JBGLCaptureViewManager.this.getFlashView(), JBAnimator.getAlphaHolder(1.0f)));
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(JBGLCaptureViewManager.this.getSwitchView(), JBAnimator.getAlphaHolder(1.0f)));
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(JBGLCaptureViewManager.this.getZoomView(), JBAnimator.getAlphaHolder(1.0f)));
                // The timer takes part only when currentTime is not 0, the same condition under
                // which hideSubViewsForCreate zeroes its alpha. That keeps the fade symmetric for
                // a timer that is not counting.
                if (JBGLCaptureViewManager.this.getTimerView().currentTime != 0){
                    viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(JBGLCaptureViewManager.this.getTimerView(), JBAnimator.getAlphaHolder(1.0f)));
                }
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(JBGLCaptureViewManager.this.getOptionLayout().getShutterView(), JBAnimator.getAlphaHolder(1.0f)));
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(JBGLCaptureViewManager.this.getOptionLayout().getLayoutView(), JBAnimator.getAlphaHolder(1.0f)));
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(JBGLCaptureViewManager.this.getOptionLayout().getGalleryView(), JBAnimator.getAlphaHolder(1.0f)));
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(JBGLCaptureViewManager.this.getOptionLayout().getSettingView(), JBAnimator.getAlphaHolder(1.0f)));
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(JBGLCaptureViewManager.this.getOptionLayout().getThemeView(), JBAnimator.getAlphaHolder(1.0f)));
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(JBGLCaptureViewManager.this.getOptionLayout().getBlurView(), JBAnimator.getAlphaHolder(1.0f)));
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(JBGLCaptureViewManager.this.getOptionLayout().getTimerView(), JBAnimator.getAlphaHolder(1.0f)));
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(JBGLCaptureViewManager.this.getOptionLayout().getWbView(), JBAnimator.getAlphaHolder(1.0f)));
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(JBGLCaptureViewManager.this.filterNameLabelView, JBAnimator.getAlphaHolder(1.0f)));
            }
        }, completion);
    }

    /**
     * 카메라 뷰의 서브 화면 그리기 시작시 애니메이션 작업
     */
    public void hideSubViewsForCreate(){
        // Sets the starting alphas that showSubViewsForCreate later animates up to 1. The top
        // buttons and most option buttons start at 0; the shutter, blur, timer and white-balance
        // buttons start dimmed instead.
        getFlashView().setAlpha(0);
        getSwitchView().setAlpha(0f);
        getZoomView().setAlpha(0);

        if (getTimerView().currentTime != 0){
            getTimerView().setAlpha(0);
        }

        // Most option buttons start fully hidden, but the shutter stays visible at quarter
        // opacity, so it remains faintly visible while the screen builds.
        getOptionLayout().getShutterView().setAlpha(0.25f);
        getOptionLayout().getLayoutView().setAlpha(0);
        getOptionLayout().getGalleryView().setAlpha(0);
        getOptionLayout().getSettingView().setAlpha(0);
        getOptionLayout().getThemeView().setAlpha(0);

        // Blur on starts at 0.25 and blur off at 0.5, so the two states begin at different
        // brightness before both fade to 1.
        if (JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.BLUR)){ // 블러 on 일경우
            getOptionLayout().getBlurView().setAlpha(0.25f);
        }
        else{ // 블러 off 일경우
            getOptionLayout().getBlurView().setAlpha(0.5f);
        }

        // Follows the same scheme as blur: waitingTime 0 (timer off) starts at 0.5, and any other
        // waiting time starts at 0.25.
        if (timerView.waitingTime == 0){// 타이머 off
            getOptionLayout().getTimerView().setAlpha(0.5f);
        }
        else{// 타이머 on
            getOptionLayout().getTimerView().setAlpha(0.25f);
        }

        getOptionLayout().getWbView().setAlpha(0.25f);
    }

    /**
     * 카메라뷰의 레이아웃 옵션 관련하여 미디어 페이지의 애니메이션 작업
     *
     * @param animated      with animated
     * @param runnable      completion runnable
     */
    public void showHideLayoutViewWithAnimated(boolean animated, Runnable runnable) {
        // 레이아웃 뷰가 보이면 줌 뷰 숨김
        showHideZoomView(!collageLayout.shown, animated);

        // 미디어 페이지 확장 이전에 데이터 셋팅
        if (collageLayout.shown) {
            // Images are loaded before the panel opens, so the list has content while it slides
            // in. On close, images are unloaded only after the panel is hidden.
            collageLayout.listView.loadLayoutImages();
            collageLayout.loadCollectionImages();
        }

        // collageLayout.shown is read as the target state, not the current one.
        // showLayoutViewWithAnimated and hideLayoutViewWithAnimated set it before calling this
        // method, and so must any other caller.
        if (animated) {
            // Despite the X names, these are translationY values. With a collection height of 200
            // and a list height of 300, opening slides both from 500 to 0 and closing slides them
            // from 0 to 500, moving them down out of view.
            final float startX;
            final float endX;
            if (collageLayout.shown) {
                startX = collageLayout.collectionLayout.getHeight() + collageLayout.listView.getHeight();
                endX = 0;
            } else {
                startX = 0;
                endX = collageLayout.collectionLayout.getHeight() + collageLayout.listView.getHeight();

                // When closing, the list is marked not shown before it slides away. The opening
                // path sets it back to true only after the first stage ends, just before the
                // second-stage animation.
                collageLayout.listView.shown = false;
            }

            // Shown before animateViews, which starts the set itself: a listener added afterwards
            // gets no onAnimationStart.
            if (collageLayout.shown) collageLayout.setVisibility(View.VISIBLE);

            // 상단
            Animator initialAnimator = JBAnimator.animateViews(0.3f, new JBAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                    viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(collageLayout.collectionLayout, JBAnimator.getTranslationYHolder(startX, endX)));
                    viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(collageLayout.listView, JBAnimator.getTranslationYHolder(startX, endX)));

                    if (collageLayout.shown) {
                        // Opening fades the flash, switch and filter label out, so the panel does
                        // not sit under live camera buttons. The end listener then makes them
                        // INVISIBLE.
                        viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(flashView, JBAnimator.getAlphaHolder(0)));
                        viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(switchView, JBAnimator.getAlphaHolder(0)));
                        viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(filterNameLabelView, JBAnimator.getAlphaHolder(0)));
                    } else {
                        // Closing brings the flash back only when the camera supports flash. Each
                        // returning view is made VISIBLE at its current alpha first, so the fade
                        // to 1 can be seen.
                        if (JBGLCamera.getCamera().getCameraFeature().isSupportedFlash()) {
                            flashView.setVisibility(View.VISIBLE);
                            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(flashView, JBAnimator.getAlphaHolder(1)));
                        }

                        switchView.setVisibility(View.VISIBLE);
                        viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(switchView, JBAnimator.getAlphaHolder(1)));

                        filterNameLabelView.setVisibility(View.VISIBLE);
                        viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(filterNameLabelView, JBAnimator.getAlphaHolder(1)));

                        // Closing also slides the in-app banner to the same collapsed offset as
                        // the collection and list. Only the end value is given here.
                        viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(collageLayout.layoutInAppBannerLayout, JBAnimator.getTranslationYHolder(endX)));
                    }
                }
            });
            initialAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // Visibility follows the final alpha. Views faded to 0 become INVISIBLE, so
                    // they stop drawing and no longer receive touches.
                    flashView.setVisibility(flashView.getAlpha() > 0 ? View.VISIBLE : View.INVISIBLE);
                    switchView.setVisibility(switchView.getAlpha() > 0 ? View.VISIBLE : View.INVISIBLE);
                    filterNameLabelView.setVisibility(filterNameLabelView.getAlpha() > 0 ? View.VISIBLE : View.INVISIBLE);

                    // Close path: hides the panel, list and banner, unloads images, and runs the
                    // runnable at once, with no second stage.
                    if (!collageLayout.shown) {
                        collageLayout.setVisibility(View.INVISIBLE);

                        collageLayout.listView.setVisibility(View.INVISIBLE);
                        collageLayout.layoutInAppBannerLayout.setVisibility(View.INVISIBLE);

                        // 이미지 언로드
                        collageLayout.listView.unloadLayoutImages();
                        collageLayout.unLoadCollectionImages();

                        collageLayout.setVisibility(View.INVISIBLE);

                        if (runnable != null) {
                            runnable.run();
                        }
                    } else {
                        // Open path: a second 300 ms stage moves the list and banner to the frames
                        // for the collection's first layout type. The runnable runs only after
                        // that stage ends.
                        collageLayout.listView.shown = true;
                        collageLayout.listView.setVisibility(View.VISIBLE);

                        Animator listViewAnimator = collageLayout.listViewFrameWithLayoutViewFrame(
                                collageLayout.listView, collageLayout.listView.collection.getFirstLayoutType(), false, true);

                        Animator layoutInAppBannerAnimator = collageLayout.layoutInAppBannerFrameWithLayoutViewFrame(
                                collageLayout.layoutInAppBannerLayout, collageLayout.listView.collection.getFirstLayoutType(), !collageLayout.layoutInAppBannerShown, false);

                        AnimatorSet endAnimatorSet = new AnimatorSet();
                        endAnimatorSet.play(listViewAnimator).with(layoutInAppBannerAnimator);
                        endAnimatorSet.setDuration(300);
                        endAnimatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                // shown is read again when the second stage ends. A close started
                                // while the stage ran leaves the panel hidden.
                                if (!collageLayout.shown) {
                                    collageLayout.setVisibility(View.INVISIBLE);
                                }

                                if (runnable != null) {
                                    runnable.run();
                                }
                            }
                        });
                        endAnimatorSet.start();
                    }
                }
            });
            initialAnimator.start();
        } else {
            // 카테고리 페이지일 때 리스트 뷰와 배너 위치 즉시 설정
            if (collageLayout.viewMode == JBGLCaptureLayoutView.JBGLLayoutViewMode.CATEGORY_PAGE) {
                collageLayout.listView.shown = collageLayout.shown;

                Animator listViewAnimator = collageLayout.listViewFrameWithLayoutViewFrame(
                        collageLayout.listView, collageLayout.listView.collection.getFirstLayoutType(), !collageLayout.shown, false);

                Animator layoutInAppBannerAnimator = collageLayout.layoutInAppBannerFrameWithLayoutViewFrame(
                        collageLayout.layoutInAppBannerLayout, collageLayout.listView.collection.getFirstLayoutType(), !collageLayout.layoutInAppBannerShown, !collageLayout.shown);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(listViewAnimator).with(layoutInAppBannerAnimator);
                // A zero-duration set puts the list and banner into their end frames at once,
                // reusing the same frame builders as the animated path.
                animatorSet.setDuration(0);
                animatorSet.start();
            }

            if (collageLayout.shown) {
                collageLayout.setVisibility(View.VISIBLE);
                flashView.setVisibility(View.INVISIBLE);
                switchView.setVisibility(View.INVISIBLE);
            } else {
                flashView.setVisibility(View.VISIBLE);
                switchView.setVisibility(View.VISIBLE);
            }

            if (!collageLayout.shown) {
                // 이미지 언로드
                collageLayout.listView.unloadLayoutImages();
                collageLayout.unLoadCollectionImages();

                collageLayout.setVisibility(View.INVISIBLE);
            }

            // In the non-animated path the runnable runs synchronously, before this method
            // returns.
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * 애니메이션으로 Show Layout View
     *
     * @param animated with animated
     * @param runnable completion runnable
     */
    public void showLayoutViewWithAnimated(boolean animated, Runnable runnable) {
        // Before opening, selects the collection of the layout manager's currently selected
        // layout, and opens and centers that layout's button without animation, so the list is
        // already in place when it slides in.
        collageLayout.setSelectedCollection(JBGLCaptureLayoutManager.getManager().getSelectedLayout().getCollection());
        collageLayout.openMagazineGroupOfSelectedLayoutButtonWithAnimated(false);
        collageLayout.scrollToCenterSelectedLayoutButtonWithAnimated(false);

        collageLayout.shown = true;
        // Takes a snapshot of whether the layout banner should show. The frame builders in
        // showHideLayoutViewWithAnimated read this flag.
        collageLayout.layoutInAppBannerShown = collageLayout.nowLayoutInAppBannerShown();

        this.showHideLayoutViewWithAnimated(animated, runnable);
    }

    /**
     * 애니메이션으로 Hide Layout View
     *
     * @param animated with animated
     * @param runnable completion runnable
     */
    public void hideLayoutViewWithAnimated(boolean animated, final Runnable runnable) {
        // Clears both flags before delegating, so showHideLayoutViewWithAnimated takes the close
        // path, collapses the banner and unloads images.
        collageLayout.shown = false;
        collageLayout.layoutInAppBannerShown = false;

        // Wraps the caller's runnable so that a null one is skipped. It runs once the close
        // finishes: right away in the non-animated path, or when the animator ends.
        this.showHideLayoutViewWithAnimated(animated, new Runnable() {
            @Override
            public void run() {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * 애니메이션으로 Show Theme View
     *
     * @param animated with animated
     * @param runnable completion runnable
     */
    public void showThemeViewWithAnimated(boolean animated, Runnable runnable) {
        // While the theme slide is running, the call is dropped and runnable is never run, so
        // callers cannot rely on a completion in that case.
        if (themeLayoutAnimator == null || !themeLayoutAnimator.isRunning()) {
            // isShown() is the on-screen visibility check of View, not the panel's shown flag. An
            // already visible panel just runs runnable.
            if (themeLayout.isShown()) {
                if (runnable != null) {
                    runnable.run();
                }

                return;
            } else {
                showHideThemeViewWithAnimated(true, animated, runnable);
            }

        }
    }

    /**
     * 애니메이션으로 Hide Theme View
     *
     * @param animated with animated
     * @param runnable completion runnable
     */
    public void hideThemeViewWithAnimated(boolean animated, Runnable runnable) {
        if (themeLayoutAnimator == null || !themeLayoutAnimator.isRunning()) {
            if (!themeLayout.isShown()) {
                if (runnable != null) {
                    runnable.run();
                }

                return;
            } else {
                showHideThemeViewWithAnimated(false, animated, runnable);
            }

        }
    }

    /**
     * 애니메이션으로 Show / Hide Theme View
     *
     * @param isTurnOn boolean turn on
     * @param animated with animated
     * @param runnable completion runnable
     */
    public void showHideThemeViewWithAnimated(boolean isTurnOn, boolean animated, Runnable runnable) {
        // Every theme show/hide is serialized through themeLayoutAnimator. A request that arrives
        // mid-slide is ignored, including its runnable.
        if (themeLayoutAnimator == null || !themeLayoutAnimator.isRunning()) {
            // The zoom view is hidden while the theme panel opens and shown again when it closes,
            // using the same animated setting.
            showHideZoomView(!isTurnOn, animated);

            // Banner visibility is decided once per call. The open path uses it to choose what to
            // reveal after the slide, and the notices read it to position process labels.
            themeLayout.filterInAppBannerShown = themeLayout.nowFilterInAppBannerShown();

            if (isTurnOn) {
                if (animated) {
                    // Captured before the slide starts, so the seek bars hidden during the slide
                    // are shown again afterwards if they were up before.
                    final boolean isSeekBarShown = themeLayout.seekBarLayout.shown;

                    // Starts one panel height below the resting position and slides up to 0.
                    themeLayoutAnimator = JBAnimator.getObjectAnimator(themeLayout, JBAnimator.Property.TRANSLATION_Y, themeLayout.getHeight(), 0);

                    themeLayoutAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After the slide, the seek bars and banner are revealed by their own
                            // animation if either should be visible. Only then does runnable run.
                            if (isSeekBarShown || themeLayout.filterInAppBannerShown) {
                                themeLayout.showHideSeekBarAndInAppBannerWithAnimated(true, null);
                            }

                            if (runnable != null) {
                                runnable.run();
                            }
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The shown flag and visibility are set when the slide starts. The
                            // seek bars and banner are made INVISIBLE so they appear only in the
                            // second step.
                            themeLayout.shown = true;
                            themeLayout.setVisibility(View.VISIBLE);

                            if (isSeekBarShown) {
                                themeLayout.seekBarLayout.setVisibility(View.INVISIBLE);
                            }

                            if (themeLayout.filterInAppBannerShown) {
                                themeLayout.filterInAppBannerLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                    themeLayoutAnimator.setDuration(THEME_ANIMATOR_DURATION);
                    themeLayoutAnimator.start();
                } else {
                    // The immediate show sets the flag and visibility only. The seek bars and
                    // banner keep whatever visibility they already had.
                    themeLayout.shown = true;
                    themeLayout.setVisibility(View.VISIBLE);

                    if (runnable != null) {
                        runnable.run();
                    }
                }
            } else {
                if (animated) {
                    // Slides down by the panel's own height from 0. The panel stays VISIBLE until
                    // the end listener hides it.
                    themeLayoutAnimator = JBAnimator.getObjectAnimator(themeLayout, JBAnimator.Property.TRANSLATION_Y, 0, themeLayout.getHeight());

                    themeLayoutAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            themeLayout.shown = false;

                            themeLayout.setVisibility(View.INVISIBLE);
                            // Once the panel is hidden, its seek bars and banner are also
                            // collapsed, so a later show starts from a known state.
                            themeLayout.showHideSeekBarAndInAppBannerWithAnimated(false, true, true, null);

                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    });
                    themeLayoutAnimator.setDuration(THEME_ANIMATOR_DURATION);
                    themeLayoutAnimator.start();
                } else {
                    themeLayout.shown = false;
                    themeLayout.setVisibility(View.INVISIBLE);
                    themeLayout.showHideSeekBarAndInAppBannerWithAnimated(false, true, true, null);

                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }
        }
    }

    /**
     * Flash 버튼 애니메이션으로 show, hide
     *
     * @param show      show
     * @param animated  with animated
     * @param delayTime delayTime
     */
    public void showHideFlashButtonViewWithShow(boolean show, boolean animated, float delayTime) {
        if (show) {
            // Animates only when the button is not already on screen. A visible button just gets
            // its flag set, with no alpha change.
            if (animated && !flashView.isShown()) {
                Animator showAnimator = JBAnimator.getObjectAnimator(flashView, JBAnimator.Property.ALPHA, 0, 1);
                showAnimator.setDuration(300);
                // The view is made VISIBLE before the fade starts. The animator starts from alpha
                // 0, so the button does not pop in at full opacity.
                flashView.setVisibility(View.VISIBLE);

                flashView.shown = true;
                showAnimator.start();
            } else {
                flashView.setVisibility(View.VISIBLE);

                flashView.shown = true;
            }
        } else {
            // Fades out only when the button is currently on screen. Otherwise it is hidden at
            // once.
            if (animated && flashView.isShown()) {
                Animator hideAnimator = JBAnimator.getObjectAnimator(flashView, JBAnimator.Property.ALPHA, 1, 0);
                hideAnimator.setDuration(300);

                hideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        flashView.setVisibility(View.INVISIBLE);

                        // On the animated hide, the shown flag turns false only when the fade
                        // ends, so during the fade it still reads as shown.
                        flashView.shown = false;
                    }
                });
                hideAnimator.start();
            } else {
                flashView.setVisibility(View.INVISIBLE);

                flashView.shown = false;
            }
        }
    }

    /**
     * ShowFlashButtonsView
     *
     * @param animated with animated
     * @param runnable completion runnable
     */
    public void showFlashButtonsViewWithAnimated(boolean animated, Runnable runnable) {
        // Opens the flash option list through the flash view itself. runnable is handed on to the
        // list's own show.
        flashView.showListView(animated, runnable);
    }

    /**
     * Hide flash button view
     *
     * @param animated with animated
     * @param runnable completion runnable
     */
    public void hideFlashButtonsViewWithAnimated(boolean animated, Runnable runnable) {
        flashView.hideListView(animated, runnable);
    }

    /**
     * Flash 버튼 뷰 애니메이션으로 hide, Flash 버튼 뷰 애니메이션으로 Show
     *
     * @param animated with animated
     */
    public void hideFlashButtonsViewAndShowFlashButtonWithAnimated(boolean animated) {
        // Brings the flash button back and closes its option list in the same call, both with the
        // same animated setting.
        showHideFlashButtonViewWithShow(true, animated, 0);
        hideFlashButtonsViewWithAnimated(animated, null);
    }

    /**
     * Flash 버튼 뷰 애니메이션으로 hide, Flash 버튼 라벨뷰 애니메이션으로 Show
     *
     * @param animated with animated
     */
    public void hideFlashButtonsViewAndShowFlashButtonAndLabelsWithAnimated(boolean animated) {
        // The label is shown when the theme panel is open, or when the label has text. An empty
        // label stays hidden while the theme panel is closed.
        hideFlashButtonsViewAndShowFlashButtonWithAnimated(true);

        if (themeLayout.shown) {
            showHideFilterNameLabelButtonViewWithShow(true, true);
        } else {
            if (filterNameLabelView.getLabelText().length() != 0) {
                showHideFilterNameLabelButtonViewWithShow(true, true);
            }
        }
    }

    /**
     * FilterNameLabelButton view
     * showLabel / spacing / label text / label text size
     *
     * @param show     boolean show
     * @param animated with animated
     */
    public void showHideFilterNameLabelButtonViewWithShow(boolean show, boolean animated) {
        if (show) {
            // On the animated show, the label becomes VISIBLE in onAnimationStart rather than
            // before start(), and its shown flag is set at the same moment.
            if (animated && !filterNameLabelView.isShown()) {
                Animator showAnimator = JBAnimator.getObjectAnimator(filterNameLabelView, JBAnimator.Property.ALPHA, 0, 1);
                showAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        filterNameLabelView.setVisibility(View.VISIBLE);

                        filterNameLabelView.shown = true;
                    }
                });
                showAnimator.setDuration(300);
                showAnimator.start();
            } else {
                filterNameLabelView.setVisibility(View.VISIBLE);

                filterNameLabelView.shown = true;
            }
        } else {
            // The animated hide fades from 1 to 0 and then makes the label INVISIBLE and clears
            // the flag. A label that is not on screen is hidden without animation.
            if (animated && filterNameLabelView.isShown()) {
                Animator hideAnimator = JBAnimator.getObjectAnimator(filterNameLabelView, JBAnimator.Property.ALPHA, 1, 0);
                hideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        filterNameLabelView.setVisibility(View.INVISIBLE);

                        filterNameLabelView.shown = false;
                    }
                });
                hideAnimator.setDuration(300);
                hideAnimator.start();
            } else {
                filterNameLabelView.setVisibility(View.INVISIBLE);

                filterNameLabelView.shown = false;
            }
        }
    }

    /**
     * 타이틀과 설명으로 된 공지 레이아웃을 페이드 인/아웃으로 보여줌
     *
     * @param title  타이틀 텍스트
     * @param desc   설명 텍스트
     * @param type   타입
     * @param runnable completion runnable
     */
    public void showNoticeWithString(String title, String desc, JBGLCaptureNotice type, final Runnable runnable) {
        // 현재 표시되고 있는 Notice 가 있으면 삭제
        hideNotice();

        // Shows a title-plus-description notice that fades in, holds and fades out, then removes
        // itself. Any earlier notice is removed first by hideNotice.
        final RelativeLayout nowNoticeLayout;

        // A factor of 1 leaves the label heights exactly as the dimension resources give them.
        float labelFactor = 1;

        float realLabelWidth = cameraLayoutSize.width;

        Context context = rootLayout.getContext();
        // The notice is as wide as the camera layout. Its height is the title height plus the
        // description height plus the gap between them, with the title pinned to the top and the
        // description to the bottom.
        JBSize<Integer> noticeLayoutSize = new JBSize<Integer>((int) realLabelWidth,
                (int) (JBResource.getDimension("capture_label_notice_view_length")
                        + JBResource.getDimension("capture_label_desc_view_length")
                        + JBResource.getDimension("capture_label_notice_desc_gap_length")));
        RelativeLayout.LayoutParams noticeLayoutParams = new RelativeLayout.LayoutParams(noticeLayoutSize.width, noticeLayoutSize.height);
        nowNoticeLayout = new RelativeLayout(context);
        nowNoticeLayout.setLayoutParams(noticeLayoutParams);

        // title 채움
        RelativeLayout.LayoutParams titleLabelParams = new RelativeLayout.LayoutParams(
                (int) realLabelWidth, (int) (JBResource.getDimension("capture_label_notice_view_length") * labelFactor));
        titleLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        JBTextLabel titleLabelLayout = new JBTextLabel(context);
        titleLabelLayout.setLayoutParams(titleLabelParams);
        titleLabelLayout.setText(title);
        titleLabelLayout.setTextColor(0xffffffff);
        titleLabelLayout.setTextSize(JBResource.getDimension("capture_label_notice_text_size"));
        titleLabelLayout.setShadowDp(1.5f, 0xFF000000);
        nowNoticeLayout.addView(titleLabelLayout);

        // desc label
        RelativeLayout.LayoutParams descLabelParams = new RelativeLayout.LayoutParams(
                (int) realLabelWidth, (int) (JBResource.getDimension("capture_label_desc_view_length") * labelFactor));
        descLabelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        JBTextLabel descLabelLayout = new JBTextLabel(context);
        descLabelLayout.setLayoutParams(descLabelParams);
        descLabelLayout.setText(desc);
        descLabelLayout.setTextColor(0xffffffff);
        descLabelLayout.setTextSize(JBResource.getDimension("capture_label_desc_text_size"));
        descLabelLayout.setShadowDp(1.5f, 0xFF000000);

        // title 결합
        nowNoticeLayout.addView(descLabelLayout);

        // rootLayout 결합
        rootLayout.addView(nowNoticeLayout);
        // Records this notice as current. The fade-out listener checks this field, and the next
        // showNoticeWithString or hideNotice call removes the notice.
        noticeLayout = nowNoticeLayout;

        // Both recognised types center the notice in the camera layout using integer division.
        // With 1080×1440 and a 1080×200 notice: x = 540 − 540 = 0, y = 720 − 100 = 620. Other
        // types leave it at the root's top-left.
        if (type == JBGLCaptureNotice.FILTER_SHOW_HIDE_ANIMATED) {
            nowNoticeLayout.setX(cameraLayout.getWidth() / 2 - noticeLayoutSize.width / 2);
            nowNoticeLayout.setY(cameraLayout.getHeight() / 2 - noticeLayoutSize.height / 2);
        } else if (type == JBGLCaptureNotice.WHITEBALANCE_SHOW_HIDE_ANIMATED) {
            nowNoticeLayout.setX(cameraLayout.getWidth() / 2 - noticeLayoutSize.width / 2);
            nowNoticeLayout.setY(cameraLayout.getHeight() / 2 - noticeLayoutSize.height / 2);
        }

        // Timeline: fade in 200 ms, then the fade-out starts 700 ms after the fade-in ends and
        // lasts 200 ms, about 1.1 s in total.
        Animator fadeInAnimator = JBAnimator.getObjectAnimator(nowNoticeLayout, JBAnimator.Property.ALPHA, 0f, 1f);
        fadeInAnimator.setDuration(200);
        Animator fadeOutAnimator = JBAnimator.getObjectAnimator(nowNoticeLayout, JBAnimator.Property.ALPHA, 1f, 0f);
        fadeOutAnimator.setDuration(200);
        fadeOutAnimator.setStartDelay(700);
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // If a newer notice replaced this one, the field no longer matches. This listener
                // then neither runs runnable nor removes or clears the newer notice.
                if (noticeLayout == nowNoticeLayout) {
                    if (runnable != null) {
                        runnable.run();
                    }

                    rootLayout.removeView(nowNoticeLayout);
                    noticeLayout = null;
                }
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(fadeInAnimator).before(fadeOutAnimator);
        animatorSet.start();
    }

    /**
     * NoticeWithString
     *
     * @param title  타이틀 텍스트
     * @param type   타입
     * @param runnable completion runnable
     */
    public void showNoticeWithString(String title, JBGLCaptureNotice type, final Runnable runnable) {
        // A single-label notice. The type chooses text size and position and decides whether the
        // label fades out on its own or stays until the next hideNotice.
        hideNotice();

        final JBTextLabel nowNoticeLabel;

        // The label spans the camera layout's width and gets the notice resource height. The
        // process types below use that height in their offsets.
        JBSize<Integer> noticeLabelSize = new JBSize<Integer>(cameraLayoutSize.width, (int) JBResource.getDimension("capture_label_notice_view_length"));

        Context context = rootLayout.getContext();
        RelativeLayout.LayoutParams titleLabelParams = new RelativeLayout.LayoutParams(noticeLabelSize.width, noticeLabelSize.height);
        JBTextLabel nowLabelLayout = new JBTextLabel(context);
        nowLabelLayout.setLayoutParams(titleLabelParams);
        nowLabelLayout.setText(title);
        nowLabelLayout.setTextColor(0xffffffff);
        nowLabelLayout.setShadowDp(1.5f, 0xFF000000);
        rootLayout.addView(nowLabelLayout);
        nowNoticeLabel = nowLabelLayout;
        // Recorded as the current notice before any animation starts, so the end listener can tell
        // if it was replaced.
        noticeLabel = nowNoticeLabel;

        if (type == JBGLCaptureNotice.FILTER_SHOW_HIDE_ANIMATED || type == JBGLCaptureNotice.WHITEBALANCE_SHOW_HIDE_ANIMATED) {
            nowLabelLayout.setTextSize(JBResource.getDimension("capture_label_notice_text_size"));
            nowLabelLayout.setTextColor(0xffffffff);

            if (type == JBGLCaptureNotice.FILTER_SHOW_HIDE_ANIMATED) {
                noticeLabel.setX(cameraLayout.getWidth() / 2 - noticeLabelSize.width / 2);
                noticeLabel.setY(cameraLayout.getHeight() / 2 - noticeLabelSize.height / 2);
            } else if (type == JBGLCaptureNotice.WHITEBALANCE_SHOW_HIDE_ANIMATED) {
                noticeLabel.setX(cameraLayout.getWidth() / 2 - noticeLabelSize.width / 2);
                // White-balance notices sit half a white-balance panel height higher than center.
                // With a camera height of 1440, a label height of 100 and a panel height of 200:
                // 720 − 50 − 100 = 570.
                nowNoticeLabel.setY(cameraLayout.getHeight() / 2 - noticeLabelSize.height / 2 - wbLayout.getWbLayoutSize().height / 2);
            }

            // Alpha is set to 0 before the fade-in, so the label does not show at full opacity
            // between addView and the animation start.
            noticeLabel.setAlpha(0);
            Animator showAnimator = JBAnimator.getObjectAnimator(noticeLabel, JBAnimator.Property.ALPHA, 0, 1);
            showAnimator.setDuration(200);
            Animator hideAnimator = JBAnimator.getObjectAnimator(noticeLabel, JBAnimator.Property.ALPHA, 1, 0);
            hideAnimator.setDuration(200);
            hideAnimator.setStartDelay(700);

            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // Same replacement check as the other variant. A stale listener leaves any
                    // newer notice in place.
                    if (noticeLabel == nowNoticeLabel) {
                        if (runnable != null) {
                            runnable.run();
                        }

                        rootLayout.removeView(nowNoticeLabel);
                        noticeLabel = null;
                    }
                }
            });
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(showAnimator).before(hideAnimator);
            animatorSet.start();
        } else if (type == JBGLCaptureNotice.PROCESS_SHOW || type == JBGLCaptureNotice.PROCESS_SHOW_HIDE_ANIMATED
                || type == JBGLCaptureNotice.FILTER_PROCESS_SHOW || type == JBGLCaptureNotice.FILTER_PROCESS_SHOW_HIDE_ANIMATED
                || type == JBGLCaptureNotice.WHITEBALANCE_PROCESS_SHOW || type == JBGLCaptureNotice.WHITEBALANCE_PROCESS_SHOW_HIDE_ANIMATED) {
            // Process notices use a separate text size and are placed relative to the bottom of
            // the camera area, not its center.
            nowLabelLayout.setTextSize(JBResource.getDimension("capture_label_process_text_size"));
            nowLabelLayout.setTextColor(0xffffffff);

            if (type == JBGLCaptureNotice.FILTER_PROCESS_SHOW || type == JBGLCaptureNotice.FILTER_PROCESS_SHOW_HIDE_ANIMATED) {
                float posY;
                // The banner state is read live here rather than from the flag snapshot, so the
                // label clears a banner that is visible now.
                boolean shown = themeLayout.nowFilterInAppBannerShown();
                if (shown) {
                    // Example: camera height 1440, label 100, seek bar layout 120 and no banner
                    // give 1440 − 100 − 60 − 50 = 1230. A visible banner moves it up by the
                    // banner's height.
                    posY = cameraLayoutSize.height - noticeLabelSize.height - themeLayout.seekBarLayout.getHeight() / 2 - 50 - themeLayout.filterInAppBannerLayout.getHeight();
                } else {
                    posY = cameraLayoutSize.height - noticeLabelSize.height - themeLayout.seekBarLayout.getHeight() / 2 - 50;
                }
                nowLabelLayout.setX(cameraLayout.getWidth() / 2 - noticeLabelSize.width / 2);
                nowLabelLayout.setY(posY);
            } else if (type == JBGLCaptureNotice.WHITEBALANCE_PROCESS_SHOW || type == JBGLCaptureNotice.WHITEBALANCE_PROCESS_SHOW_HIDE_ANIMATED) {
                nowLabelLayout.setX(cameraLayout.getWidth() / 2 - noticeLabelSize.width / 2);
                // The white-balance process label is placed one sub-menu height above the camera's
                // bottom edge. The label's own height is not subtracted.
                nowLabelLayout.setY(cameraLayoutSize.height - subMenuSize.height);
            } else if (type == JBGLCaptureNotice.PROCESS_SHOW || type == JBGLCaptureNotice.PROCESS_SHOW_HIDE_ANIMATED) {
                // Blur and other generic process labels sit one label height plus a resource
                // margin above the camera's bottom edge.
                float marginFromCameraBottom = JBResource.getDimension("capture_label_blur_bottom_distance");
                nowLabelLayout.setX(cameraLayout.getWidth() / 2 - noticeLabelSize.width / 2);
                nowLabelLayout.setY(cameraLayoutSize.height - noticeLabelSize.height - marginFromCameraBottom);
            }

            // ShowHide Animation 이 아니면 바로 콜백 처리
            if (!(type == JBGLCaptureNotice.PROCESS_SHOW || type == JBGLCaptureNotice.FILTER_PROCESS_SHOW || type == JBGLCaptureNotice.WHITEBALANCE_PROCESS_SHOW)) {
                // The *_SHOW_HIDE_ANIMATED process types get the same fade timing as the other
                // notices (200, 700 delay, 200).
                Animator showAnimator = JBAnimator.getObjectAnimator(nowLabelLayout, JBAnimator.Property.ALPHA, 0f, 1f);
                showAnimator.setDuration(200);
                Animator hideAnimator = JBAnimator.getObjectAnimator(nowLabelLayout, JBAnimator.Property.ALPHA, 1f, 0f);
                hideAnimator.setDuration(200);
                hideAnimator.setStartDelay(700);
                hideAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        if (noticeLabel == nowNoticeLabel) {
                            if (runnable != null) {
                                runnable.run();
                            }

                            rootLayout.removeView(nowNoticeLabel);
                            noticeLabel = null;
                        }
                    }
                });
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(showAnimator).before(hideAnimator);
                animatorSet.start();
            } else {
                // The plain PROCESS_SHOW types leave the label fully opaque on screen until the
                // next hideNotice, and run runnable immediately. A type outside both groups gets a
                // label with no position or text size and never runs runnable.
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
    }

    /**
     * 해당 Notice 가 표시되었으면 지움
     */
    public void hideNotice() {
        // Removes whichever notice is current, at once and without animation. The pending fade-out
        // listener of that notice then finds a field mismatch and does nothing.
        if (noticeLabel != null) {
            rootLayout.removeView(noticeLabel);
            noticeLabel = null;
        }

        if (noticeLayout != null) {
            rootLayout.removeView(noticeLayout);
            noticeLayout = null;
        }
    }

    /**
     * 애니메이션으로 Show / Hide Option 뷰
     *
     * @param animated with animated
     * @param showOption  show
     */
    public Animator showHideOptionViewAndPositionButtonWithAnimated(boolean animated, boolean showOption) {
        // The flag is set first. The end listener reads it to decide whether the layout should be
        // hidden after the move.
        optionLayout.shown = showOption;

        Animator animator;
        // Phones (and any other non-tablet type) keep the option layout visible and only slide it.
        // On the four tablet types, the layout is made visible before it moves in and hidden after
        // it moves out.
        if (JBDevice.getScreenType() != JBDevice.ScreenType.PHABLET
                && JBDevice.getScreenType() != JBDevice.ScreenType.MINI_TABLET
                && JBDevice.getScreenType() != JBDevice.ScreenType.TABLET
                && JBDevice.getScreenType() != JBDevice.ScreenType.BIG_TABLET) {
            Rect rootLayoutRect = new Rect();
            rootLayout.getGlobalVisibleRect(rootLayoutRect);

            // The target rect comes from the option layout's own placement logic. The second
            // argument is true when hiding, and only its left edge is used as the target X.
            Rect optionLayoutRect = optionLayout.optionLayoutWithRootLayout(rootLayoutRect, showOption ? false : true);

            // Animates from the current X, so a move that starts mid-way continues from where the
            // layout currently is.
            animator = JBAnimator.getObjectAnimator(optionLayout, JBAnimator.Property.TRANSLATION_X, optionLayout.getX(), optionLayoutRect.left);
        } else {
            if (optionLayout.shown) {
                optionLayout.setVisibility(View.VISIBLE);
            }

            Rect rootLayoutRect = new Rect();
            rootLayout.getGlobalVisibleRect(rootLayoutRect);

            Rect optionLayoutRect = optionLayout.optionLayoutWithRootLayout(rootLayoutRect, showOption ? false : true);

            animator = JBAnimator.getObjectAnimator(optionLayout, JBAnimator.Property.TRANSLATION_X, optionLayout.getX(), optionLayoutRect.left);
        }

        // With animation, the move takes 300 ms and the end listener hides the layout on non-phone
        // screens. Without animation, visibility is set right away and the animator keeps its
        // default duration.
        if (animated) {
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if (!optionLayout.shown) {
                        // 폰에서는 항상 visible 유지
                        if (JBDevice.getScreenType() != JBDevice.ScreenType.MINI_PHONE
                                && JBDevice.getScreenType() != JBDevice.ScreenType.PHONE
                                && JBDevice.getScreenType() != JBDevice.ScreenType.BIG_PHONE) {
                            optionLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        } else {
            optionLayout.setVisibility(showOption ? View.VISIBLE : View.INVISIBLE);
        }

        // The animator is returned without being started. The caller must start it, or combine it
        // with others, for the layout to move at all.
        return animator;
    }

    /**
     * 테이크픽춰 화이트밸런스
     *
     * @param animated with animated
     * @param runnable completion runnable
     */
    public void showHideWhiteBalanceViewWithAnimated(boolean animated, final Runnable runnable) {
        // wbLayout.shown is the target state. showWhiteBalanceViewWithAnimated and
        // hideWhiteBalanceViewWithAnimated set it before calling.
        if (animated) {
            Animator transAnimator;

            // Showing slides the panel up from one panel height below to 0. Hiding slides it down
            // from 0 by its own height, behind the option layout.
            if (wbLayout.shown) {
                transAnimator = JBAnimator.getObjectAnimator(wbLayout, JBAnimator.Property.TRANSLATION_Y, wbLayout.getHeight(), 0);
            } else {
                transAnimator = JBAnimator.getObjectAnimator(wbLayout, JBAnimator.Property.TRANSLATION_Y, 0, wbLayout.getHeight());
            }

            transAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    // A showing panel is made visible as the slide starts. A hiding panel stays
                    // visible until the end, so its slide can be seen.
                    if (wbLayout.shown) {
                        wbLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // The end sets visibility from the flag and then runs runnable. The
                    // non-animated path does the same synchronously.
                    if (wbLayout.shown) {
                        wbLayout.setVisibility(View.VISIBLE);
                    } else {
                        wbLayout.setVisibility(View.INVISIBLE);
                    }

                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
            transAnimator.setDuration(300);
            transAnimator.start();
        } else {
            if (wbLayout.shown) {
                wbLayout.setVisibility(View.VISIBLE);
            } else {
                wbLayout.setVisibility(View.INVISIBLE);
            }

            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public void showWhiteBalanceViewWithAnimated(boolean animated, Runnable runnable) {
        // Sets the target state and delegates. The flag must be set before the call, because the
        // shared method reads it to choose the direction.
        wbLayout.shown = true;

        showHideWhiteBalanceViewWithAnimated(animated, runnable);
    }

    public void hideWhiteBalanceViewWithAnimated(boolean animated, Runnable runnable) {
        wbLayout.shown = false;

        showHideWhiteBalanceViewWithAnimated(animated, runnable);
    }

    public void hideCameraLayout() {
        cameraLayout.setVisibility(View.INVISIBLE);
    }

    public void showCameraLayout() {
        cameraLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 그리드 레벨러 뷰 표시여부 재설정
     */
    public void refreshGridLevelerView() {
        // The grid visibility follows the stored GRID setting each time this runs.
        gridView.setUseGrid(JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.GRID));
    }

    /**
     * 테이크픽춰 셔터 버튼 이미지 설정
     */
    public void refreshShutterButton() {
        // During interval shooting the shutter shows the stop state; otherwise it shows the normal
        // state. The shutter type always comes from the store.
        if (JBGLCaptureCameraManager.getManager().getIntervalShooting()) {
            optionLayout.shutterView.setShutterStatus(JBGLCaptureFeature.ShutterStatus.STOP);
        } else {
            optionLayout.shutterView.setShutterStatus(JBGLCaptureFeature.ShutterStatus.NORMAL);
        }

        optionLayout.shutterView.setShutterType(JBGLCaptureStoreManager.getManager().getShutterType());
    }

    /**
     * 기능 뷰 reset
     */
    public void resetFunctionViews() {
        // 타이머
        if (JBGLCaptureStoreManager.getManager().getShutterType() == JBGLCaptureFeature.ShutterType.TIMER) {
            // In timer shutter mode, the timer view is made visible and its waiting time is reset.
            // Other shutter types leave the timer view untouched.
            timerView.setVisibility(View.VISIBLE);
            timerView.resetWaitingTime();
        }
    }

    /**
     * Blur Circle View Refresh
     */
    public void refreshBlurCircleView() {
        // Moves the circle and starts its hide animation at once, with the alpha set and no delay.
        refreshBlurCircleViewWithUseHide(true, true, false);
    }

    /**
     * Blur Circle View Refresh hideAnimation 여부 설정
     *
     * @param useHide with Hide Animation
     * @param useSetAlpha set Alpha
     * @param animated 지연 후 Hide Animation 시작
     */
    public void refreshBlurCircleViewWithUseHide(boolean useHide, boolean useSetAlpha, boolean animated) {
        // Any running circle animation timer is stopped first, so an earlier hide does not fire
        // after the circle has been repositioned.
        blurCircleView.stopAnimationTimer();

        // Maps the camera's normalized blur centre into pixel coordinates of the blur view. The
        // current zoom scale is taken into account, and the last argument is true for a camera
        // that is not front-facing.
        JBPoint<Float> blurCircleCenterInView = JBGLAssist.getPointWithNormalizedPoint(JBGLCamera.getCamera().getBlurCircleCenter(), blurCircleView, JBGLCamera.getCamera().getZoomScale(), !JBGLCamera.getCamera().isFrontFacing());
        // The radius is the normalized radius times half the view's shorter side. 0.4 on a
        // 1080×1440 view gives 0.4 × 1080 / 2 = 216 pixels.
        float blurCircleRadiusInView = JBGLCamera.getCamera().getBlurCircleRadius() * Math.min(blurCircleView.getWidth(), blurCircleView.getHeight()) / 2;

        // With animated, the hide always starts after a 0.3 delay through JBThread.runAsync,
        // whatever useHide says. Without it, the hide starts at once and only when useHide is set.
        if (animated) {
            blurCircleView.setCircleCenterInPixel(blurCircleCenterInView, blurCircleRadiusInView, useSetAlpha);
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    blurCircleView.beginHideAnimation();
                }
            }, 0.3f);
        } else {
            blurCircleView.setCircleCenterInPixel(blurCircleCenterInView, blurCircleRadiusInView, useSetAlpha);
            // When useHide is false and animated is off, the circle stays visible at its new
            // position until something else hides it.
            if (useHide) {
                blurCircleView.beginHideAnimation();
            }
        }
    }

    /**
     * Timer View Show
     *
     * @param animated with animated
     */
    public void showTimerViewAnimated(boolean animated) {
        // The view is made visible before the fade, so the 0→1 alpha animation can be seen.
        if (animated) {
            timerView.setVisibility(View.VISIBLE);
            Animator initialAnimator = JBAnimator.getObjectAnimator(timerView, JBAnimator.Property.ALPHA, 0, 1);
            initialAnimator.setDuration(300);
            initialAnimator.start();
        } else {
            timerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Timer View Hide
     *
     * @param animated with animated
     */
    public void hideTimerViewAnimated(boolean animated) {
        // The view stays visible through the fade and becomes INVISIBLE only when it ends.
        if (animated) {
            Animator initialAnimator = JBAnimator.getObjectAnimator(timerView, JBAnimator.Property.ALPHA, 1, 0);
            initialAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    timerView.setVisibility(View.INVISIBLE);
                }
            });
            initialAnimator.setDuration(300);
            initialAnimator.start();
        } else {
            timerView.setVisibility(View.INVISIBLE);
        }
    }

    // TimerViewCallback

    @Override
    public void timerViewWaitingTimeChanged(JBGLCaptureTimerView tv) {
        // Any running countdown is stopped, because the waiting time it was counting has just
        // changed.
        if (timerView.timerCounting) {
            timerView.stopTimer();
        }

        // A waiting time of 0 means the timer is off, so the on-screen timer view is hidden; any
        // other value shows it.
        if (timerView.waitingTime == 0) {
            timerView.setVisibility(View.INVISIBLE);
        } else {
            timerView.setVisibility(View.VISIBLE);
        }

        // Only the on/off state is stored, which is why initCameraLayout restores an enabled timer
        // as 3 rather than as the chosen value.
        JBGLCaptureStoreManager.getManager().setBoolean(timerView.waitingTime != 0, JBGLCaptureStoreManager.Key.TIMER);

        // 타이머 설정값에 따라 타이머 아이콘 변화
        refreshTimerButtonImage();

        // Re-applies orientation with zero duration, so a newly visible timer view gets the
        // current rotation, and refreshes the shutter state.
        refreshViews();
    }

    /**
     * 타이머 값변경에 따라 버튼 이미지 변경
     */
    public void refreshTimerButtonImage() {
        // Only 3 and 10 have their own icons. Every other waiting time, including 0, shows the off
        // icon.
        if (timerView.waitingTime == 3) {
            optionLayout.timerView.imageView.setImageDrawable(JBResource.getDrawable("camera_sub_timer_3"));
        } else if (timerView.waitingTime == 10) {
            optionLayout.timerView.imageView.setImageDrawable(JBResource.getDrawable("camera_sub_timer_10"));
        } else {
            optionLayout.timerView.imageView.setImageDrawable(JBResource.getDrawable("camera_sub_timer_off"));
        }
    }

    // 카메라 관련 함수 > 줌
    public void showHideZoomView(boolean show, boolean animated) {
        // With animation, showing makes the view visible and then fades it in, and hiding fades it
        // out and then makes it INVISIBLE. Without animation, visibility is set at once.
        if (animated) {
            if (show) {
                zoomView.setVisibility(View.VISIBLE);
                Animator initialAnimator = JBAnimator.getObjectAnimator(zoomView, JBAnimator.Property.ALPHA, 0, 1);
                initialAnimator.setDuration(300);
                initialAnimator.start();
            } else {
                Animator initialAnimator = JBAnimator.getObjectAnimator(zoomView, JBAnimator.Property.ALPHA, 1, 0);
                initialAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        zoomView.setVisibility(View.INVISIBLE);
                    }
                });
                initialAnimator.setDuration(300);
                initialAnimator.start();
            }
        } else {
            zoomView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * FocusExposureView 숨기기
     */
    public void hideFocusExposureView() {
        // The focus view may not exist yet. When it does, it is hidden and its scheduled animation
        // timers are released, so no pending timer shows it again.
        if (cameraInterfaceControl.focusExposureView != null) {
            cameraInterfaceControl.focusExposureView.hideFocusExposureView();
            cameraInterfaceControl.focusExposureView.releaseAnimationSchedulingTimers();
        }
    }

    /**
     * 테이크픽춰 관련 뷰들 refresh
     */
    public void refreshViewsWhenInitCompleted() {
        // Runs after camera set-up: the grid follows the stored setting and is shown, and the zoom
        // indicator briefly appears when zoom is supported.
        refreshGridLevelerView();

        gridView.showAnimatedWithCompletion(null);

        if (JBGLCamera.getCamera().isZoomScaleSupported()) {
            zoomView.setVisibility(View.VISIBLE);

            zoomView.showAnimated(new Runnable() {
                @Override
                public void run() {
                    // Once the show animation completes, the zoom view is asked to hide again with
                    // the argument 1, so the indicator appears briefly and then goes.
                    zoomView.hideAnimated(1);
                }
            });
        } else {
            zoomView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 관련 뷰들 refresh
     */
    public void refreshViews() {
        // Uses the camera's current screen orientation with duration 0 and no completion, so the
        // rotations apply in one step.
        refreshOrientationAnimated(JBGLCamera.getCamera().getScreenOrientation(), 0, null);

        refreshShutterButton();
    }

    /**
     * 디바이스 회전시 관련 뷰들의 position 변경 재설정
     *
     * @param interfaceOrientation orientation
     * @param duration duration
     * @param completion completion runnable
     */
    public void refreshOrientationAnimated(JBOrientation interfaceOrientation, float duration, final Runnable completion) {
        // Swaps 90 and 270 and leaves 0 and 180 as they are. The value passed to the views is
        // therefore the opposite quarter turn of the interface orientation.
        JBOrientation orientation = interfaceOrientation;
        if (interfaceOrientation == JBOrientation.DEGREE_90) {
            orientation = JBOrientation.DEGREE_270;
        } else if (interfaceOrientation == JBOrientation.DEGREE_270) {
            orientation = JBOrientation.DEGREE_90;
        }

        final JBOrientation convertedOrientation = orientation;
        // Collects rotation holders from the flash, option and zoom views, which supply their own
        // per-orientation holders, plus short-way rotations for the switch and, when on screen,
        // the timer and focus views.
        Animator animator = JBAnimator.animateViews(duration, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                viewValuesHolders.addAll(getFlashView().getOrientationViewValueHolder(convertedOrientation));
                viewValuesHolders.addAll(getOptionLayout().getOrientationViewValueHolder(convertedOrientation));
                viewValuesHolders.addAll(getZoomView().getOrientationViewValueHolder(convertedOrientation));

                viewValuesHolders.add(JBAnimator.getVVH(getSwitchView(), JBAnimator.getRotationHolderShortWay(getSwitchView().getRotation(), convertedOrientation.asInt())));

                // Only views that are currently on screen get rotated. A timer shown later picks
                // up the rotation through the refreshViews call in timerViewWaitingTimeChanged.
                if (timerView.isShown())
                    viewValuesHolders.add(JBAnimator.getVVH(getTimerView(), JBAnimator.getRotationHolderShortWay(timerView.getRotation(), convertedOrientation.asInt())));

                // focusExposureView is read without a null check here, so this method needs the
                // interface control's focus view to exist.
                if (cameraInterfaceControl.focusExposureView.isShown())
                    viewValuesHolders.add(JBAnimator.getVVH(cameraInterfaceControl.focusExposureView.focusView, JBAnimator.getRotationHolderShortWay(cameraInterfaceControl.focusExposureView.focusView.getRotation(), convertedOrientation.asInt())));
            }
        });
        // The completion, when given, runs when the rotation animation ends.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (completion != null){
                    completion.run();
                }
            }
        });
    }

    // ////////////////////////////////////////////////////////////////////////
    // Tap Here View
    // ////////////////////////////////////////////////////////////////////////

    public void showTapHere() {
        // Picks the hint from stored flags. If CAMERA_FILTER is not yet set, a RIGHT hint points
        // at the theme button; if it is set but CAMERA_LAYOUT is not, a DEFAULT hint points at the
        // layout button. With both flags set, nothing is shown.
        JBTapHereView.Type tapHereType = null;

        if (!JBTapHereView.getTapHere(rootLayout.getContext(), "CAMERA_FILTER")) {
            tapHereType = JBTapHereView.Type.RIGHT;
        } else if (JBTapHereView.getTapHere(rootLayout.getContext(), "CAMERA_FILTER") && !JBTapHereView.getTapHere(rootLayout.getContext(), "CAMERA_LAYOUT")) {
            tapHereType = JBTapHereView.Type.DEFAULT;
        }

        try {
            if (tapHereType != null) {
                // Only one hint exists at a time. While tapHereView is non-null, further calls do
                // nothing until hideTapHere removes it.
                if (tapHereView == null) {
                    final JBTapHereView.Type checkType = tapHereType;

                    tapHereView = new JBTapHereView(rootLayout.getContext(), tapHereType);
                    tapHereView.setVisibility(View.INVISIBLE);

                    int index = 0;

                    Rect rect = new Rect();

                    // The anchor is the top-center of the target button, in global screen
                    // coordinates.
                    if (tapHereType == JBTapHereView.Type.RIGHT) {
                        optionLayout.getThemeView().getGlobalVisibleRect(rect);
                    } else {
                        optionLayout.getLayoutView().getGlobalVisibleRect(rect);
                    }
                    final PointF point = new PointF(rect.centerX(), rect.top);

                    // The hint is inserted right above the option layout in rootLayout, so it
                    // draws over the menu but under the collage and theme panels.
                    index = rootLayout.indexOfChild(getManager().getOptionLayout());
                    index += 1;

                    rootLayout.addView(tapHereView, index);

                    // Posting defers the positioning until after the hint has been laid out, so
                    // getMeasuredWidth and getMeasuredHeight return real sizes instead of 0.
                    tapHereView.post(new Runnable() {
                        @Override
                        public void run() {

                            PointF targetPoint = new PointF();

                            if (checkType == JBTapHereView.Type.RIGHT) {
                                // RIGHT places the hint's right edge getPxInt(21) past the button
                                // center, with its bottom getPxInt(4) above the button's top.
                                targetPoint.set(point.x - tapHereView.getMeasuredWidth() + JBResource.getPxInt(21), point.y - tapHereView.getMeasuredHeight() - JBResource.getPxInt(4));
                            } else {
                                // DEFAULT centers the hint horizontally on the button, with its
                                // bottom getPxInt(3) above the button's top.
                                targetPoint.set(point.x - tapHereView.getMeasuredWidth() / 2, point.y - tapHereView.getMeasuredHeight() - JBResource.getPxInt(3));
                            }

                            tapHereView.setVisibility(View.VISIBLE);
                            tapHereView.show(targetPoint);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any exception during creation or positioning is printed and swallowed, so a failed
            // hint leaves the camera screen running.
            e.printStackTrace();
        }
    }

    public void hideTapHere() {
        hideTapHere(false);
    }

    /**
     * A forced hide removes the hint at once. Otherwise its hide animation plays first, and all
     * input is ignored until that animation's completion re-enables it.
     */
    public void hideTapHere(boolean isForceHide) {
        try {
            if (tapHereView != null) {
                // tapHereView is cleared only when the view was actually removed from a ViewGroup
                // parent. A detached hint keeps the field set, which blocks showTapHere.
                if (isForceHide) {
                    ViewParent parentView = tapHereView.getParent();
                    if (parentView != null && parentView instanceof ViewGroup) {
                        ((ViewGroup) parentView).removeView(tapHereView);

                        tapHereView = null;
                    }
                } else {
                    // Input stays blocked from here until the completion below calls
                    // endIgnoringAllEvents, so the completion must always run for input to return.
                    JBCInteraction.beginIgnoringAllEvents();

                    tapHereView.hideWithCompletion(new Runnable() {
                        @Override
                        public void run() {
                            // The removal re-checks the parent, because the view may already have
                            // been detached by a forced hide while the animation ran.
                            if (tapHereView.getParent() != null) {
                                ViewParent parentView = tapHereView.getParent();
                                if (parentView instanceof ViewGroup) {
                                    ((ViewGroup) parentView).removeView(tapHereView);

                                    tapHereView = null;
                                }
                            }

                            // Input is re-enabled on every path through the completion, whether or
                            // not the hint was removed.
                            JBCInteraction.endIgnoringAllEvents();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

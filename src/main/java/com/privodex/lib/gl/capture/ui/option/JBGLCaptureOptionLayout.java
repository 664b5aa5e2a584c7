/*
 * Builds the camera control bar as two horizontal rows of button views: a main row with gallery,
 * layout, shutter, setting and theme, and a sub row with blur, timer and white balance stacked
 * above it. The constructor reads every size from named dimension resources first, then sets this
 * view's own params, then builds the main row and then the sub row, which is anchored above the
 * main row by its generated id. After each row is filled, setChildExtraSpacing spreads the row's
 * unused width as extra margins. The other methods expose the buttons, update the white-balance
 * image, compute the bar's rect for the screen type, and build rotation holders for a new
 * interface orientation.
 */
package com.privodex.lib.gl.capture.ui.option;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBStateList;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

public class JBGLCaptureOptionLayout extends RelativeLayout {


	private final String TAG = "JBGLCaptureOptionLayout";

    private final int SHUTTER_BG_COLOR = Color.parseColor("#141414");
	private final int SUB_BG_COLOR = Color.parseColor("#181818");


    public boolean shown;

    private JBSize<Integer> menuSize;
    private LinearLayout mainMenuLayout;
    private JBSize<Integer> mainMenuSize;
    /**
     * Six gaps used in order: the left margins of gallery, layout, shutter, setting and theme,
     * then theme's right margin.
     */
    private ArrayList<Integer> mainIconSpacingList;


    private LinearLayout subMenuLayout;
    private JBSize<Integer> subMenuSize;
    /**
     * Four gaps used in order: the left margins of blur, timer and white balance, then white
     * balance's right margin.
     */
    private ArrayList<Integer> subIconSpacing;

    private JBSize<Integer> gallerySize;
    private JBSize<Integer> layoutSize;
    private JBSize<Integer> shutterSize;
    /**
     * Used as the shutter's top and bottom padding, and subtracted twice from the main row height
     * when the shutter is sized.
     */
    private int shutterViewPaddingLength;

    private JBSize<Integer> settingSize;
    private JBSize<Integer> themeSize;

    private JBSize<Integer> blurSize;
    private JBSize<Integer> timerSize;
    private JBSize<Integer> wbSize;



    public JBGLCaptureButtonView galleryView;
    public JBGLCaptureButtonView layoutView;
    public JBGLCaptureShutterButtonView shutterView;
    public JBGLCaptureButtonView settingView;
    public JBGLCaptureButtonView themeView;

    public JBGLCaptureButtonView blurView;
    public JBGLCaptureButtonView timerView;
    public JBGLCaptureButtonView wbView;



	public JBGLCaptureOptionLayout(Context context, JBSize<Integer> menuSize, JBSize<Integer> mainMenuSize, JBSize<Integer> subMenuSize) {
		super(context);

        this.menuSize = menuSize;
        this.mainMenuSize = mainMenuSize;
        this.subMenuSize = subMenuSize;

        // Must be read before initMainViewSize, which derives the shutter size from it.
        this.shutterViewPaddingLength = (int) JBResource.getDimension("capture_shutter_view_padding");

        // Order matters: sizes must exist before the rows that use them, and the main row must
        // exist before the sub row because the sub row's params refer to the main row's id.
        initMainViewSize();
        initSubViewSize();
        initMenuLayout();
        initMainMenuLayout(context);
        initSubMenuLayout(context);

        addView(mainMenuLayout);
        addView(subMenuLayout);

	}


    // MARK: - Release

    public void release() {

        // Rows are detached from this layout and the buttons from the rows before each button
        // cancels its animation and clears its bitmaps.
        removeAllViews();
        mainMenuLayout.removeAllViews();
        subMenuLayout.removeAllViews();

        galleryView.release();
       layoutView.release();
       shutterView.release();
       settingView.release();
       themeView.release();
       blurView.release();
       timerView.release();
       wbView.release();

    }


    // MARK: - Init Value

    private void initMainViewSize() {

        gallerySize = new JBSize<>((int) JBResource.getDimension("capture_min_main_gallery_length"), (int) JBResource.getDimension("capture_min_main_gallery_length"));
        layoutSize = new JBSize<>((int) JBResource.getDimension("capture_min_main_frame_length"), (int) JBResource.getDimension("capture_min_main_frame_length"));

        // The shutter gets the smaller of the room left after padding and the resource length; for
        // example, a 200 px main row with 20 px padding leaves 160, so a resource length of 150
        // gives a 150 px shutter and a length of 180 gives 160.
        final int SHUTTER_LENGTH = mainMenuSize.height - (shutterViewPaddingLength * 2);
        final int DEFAULT_SHUTTER_LENGTH = (int) JBResource.getDimension("capture_min_main_shutter_length");
        if (SHUTTER_LENGTH > DEFAULT_SHUTTER_LENGTH) {
            shutterSize = new JBSize<>(DEFAULT_SHUTTER_LENGTH, DEFAULT_SHUTTER_LENGTH);
        } else {
            shutterSize = new JBSize<>(SHUTTER_LENGTH, SHUTTER_LENGTH);
        }

        Log.e(TAG, "mainMenuSize : " + mainMenuSize.height + " / shutterViewPaddingLength : " + shutterViewPaddingLength);
        Log.e(TAG, "shutter size : " + shutterSize.toString() + " / min : " + DEFAULT_SHUTTER_LENGTH + " / cur : " + SHUTTER_LENGTH);

        settingSize = new JBSize<>((int) JBResource.getDimension("capture_min_main_setting_length"), (int) JBResource.getDimension("capture_min_main_setting_length"));
        themeSize = new JBSize<>((int) JBResource.getDimension("capture_min_main_theme_length"), (int) JBResource.getDimension("capture_min_main_theme_length"));

        mainIconSpacingList = new ArrayList<>();
        mainIconSpacingList.add((int) JBResource.getDimension("capture_min_main_icon_spacing_1"));
        mainIconSpacingList.add((int) JBResource.getDimension("capture_min_main_icon_spacing_2"));
        mainIconSpacingList.add((int) JBResource.getDimension("capture_min_main_icon_spacing_3"));
        mainIconSpacingList.add((int) JBResource.getDimension("capture_min_main_icon_spacing_4"));
        mainIconSpacingList.add((int) JBResource.getDimension("capture_min_main_icon_spacing_5"));
        mainIconSpacingList.add((int) JBResource.getDimension("capture_min_main_icon_spacing_6"));

    }

    private void initSubViewSize() {

        blurSize = new JBSize<>((int) JBResource.getDimension("capture_min_sub_blur_length"), (int) JBResource.getDimension("capture_min_sub_blur_length"));
        timerSize = new JBSize<>((int) JBResource.getDimension("capture_min_sub_timer_length"), (int) JBResource.getDimension("capture_min_sub_timer_length"));
        wbSize = new JBSize<>((int) JBResource.getDimension("capture_min_sub_wb_length"), (int) JBResource.getDimension("capture_min_sub_wb_length"));

        subIconSpacing = new ArrayList<>();
        subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_1"));
        subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_2"));
        subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_3"));
        subIconSpacing.add((int) JBResource.getDimension("capture_min_sub_icon_spacing_4"));

    }

    private void initMenuLayout() {

        Log.e(TAG, "menuSize : " + menuSize.height);

        // This layout takes the full menu size and sits at the bottom center of its parent; the
        // rules only have an effect if the parent is a RelativeLayout.
        RelativeLayout.LayoutParams menuLayoutParams = new LayoutParams(menuSize.width, menuSize.height);
        menuLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        menuLayoutParams.addRule(CENTER_HORIZONTAL);

        setLayoutParams(menuLayoutParams);

    }

    private void initMainMenuLayout(Context context) {

        RelativeLayout.LayoutParams mainMenuLayoutParams = new LayoutParams(mainMenuSize.width, mainMenuSize.height);
        mainMenuLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        mainMenuLayoutParams.addRule(CENTER_HORIZONTAL);

        mainMenuLayout = new LinearLayout(context);
        // The generated id lets the sub row be placed ABOVE this row.
        mainMenuLayout.setId(JBFeature.generateViewId());
        mainMenuLayout.setGravity(Gravity.CENTER);
        mainMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainMenuLayout.setBackgroundColor(SHUTTER_BG_COLOR);
        mainMenuLayout.setLayoutParams(mainMenuLayoutParams);

        // Weight 0 keeps each button at its fixed width, so leftover row width is shared out only
        // through margins in setChildExtraSpacing.
        LinearLayout.LayoutParams galleryParams = new LinearLayout.LayoutParams(gallerySize.width, gallerySize.height, 0f);
        galleryParams.leftMargin = mainIconSpacingList.get(0);
        galleryView = new JBGLCaptureButtonView(context, gallerySize);
        galleryView.imageView.setImageDrawable(JBResource.getDrawable("camera_gallery"));
        galleryView.setLayoutParams(galleryParams);


        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(layoutSize.width, layoutSize.height, 0f);
        frameParams.leftMargin = mainIconSpacingList.get(1);
        layoutView = new JBGLCaptureButtonView(context, layoutSize);
        layoutView.setLayoutParams(frameParams);

        // The shutter cell spans the full main row height, and the padding set below insets its
        // content by shutterViewPaddingLength at top and bottom; the shutter length is at most the
        // row height minus twice that padding, so it fits.
        LinearLayout.LayoutParams shutterLayoutParams = new LinearLayout.LayoutParams(shutterSize.width, mainMenuSize.height, 0f);
        shutterLayoutParams.leftMargin = mainIconSpacingList.get(2);
        shutterView = new JBGLCaptureShutterButtonView(context, shutterSize);
        shutterView.setLayoutParams(shutterLayoutParams);
        // The shutter takes its drawable state, such as pressed, from the main row that contains
        // it.
        shutterView.setDuplicateParentStateEnabled(true);
        shutterView.setPadding(0, shutterViewPaddingLength, 0, shutterViewPaddingLength);


        LinearLayout.LayoutParams settingParams = new LinearLayout.LayoutParams(settingSize.width, settingSize.height, 0f);
        settingParams.leftMargin = mainIconSpacingList.get(3);
        settingView = new JBGLCaptureButtonView(context, settingSize);
        settingView.imageView.setImageDrawable(JBResource.getDrawable("camera_setting"));
        settingView.setLayoutParams(settingParams);

        LinearLayout.LayoutParams themeParams = new LinearLayout.LayoutParams(themeSize.width, themeSize.height, 0f);
        themeParams.leftMargin = mainIconSpacingList.get(4);
        themeParams.rightMargin = mainIconSpacingList.get(5);
        themeView = new JBGLCaptureButtonView(context, themeSize);
        themeView.imageView.setImageDrawable(JBResource.getDrawable("camera_filter"));
        themeView.setLayoutParams(themeParams);

        mainMenuLayout.addView(galleryView);
        mainMenuLayout.addView(layoutView);
        mainMenuLayout.addView(shutterView);
        mainMenuLayout.addView(settingView);
        mainMenuLayout.addView(themeView);

        // Must run after all five buttons are added, because it sums their widths and margins.
        setChildExtraSpacing(mainMenuLayout);

    }

    private void initSubMenuLayout(Context context) {

        RelativeLayout.LayoutParams subMenuLayoutParams = new LayoutParams(subMenuSize.width, subMenuSize.height);
        // Depends on mainMenuLayout already having its generated id.
        subMenuLayoutParams.addRule(ABOVE, mainMenuLayout.getId());
        subMenuLayoutParams.addRule(CENTER_HORIZONTAL);

        subMenuLayout = new LinearLayout(context);
        subMenuLayout.setId(JBFeature.generateViewId());
        subMenuLayout.setGravity(Gravity.CENTER);
        subMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        subMenuLayout.setBackgroundColor(SUB_BG_COLOR);
        subMenuLayout.setLayoutParams(subMenuLayoutParams);


        LinearLayout.LayoutParams blurParams = new LinearLayout.LayoutParams(blurSize.width, blurSize.height, 0f);
        blurParams.leftMargin = subIconSpacing.get(0);
        blurView = new JBGLCaptureButtonView(context, blurSize);
        blurView.setLayoutParams(blurParams);

        // Initial blur button state
        StateListDrawable stateListDrawable = JBStateList.getStateListDrawable("camera_sub_blur_off","camera_sub_blur_off","camera_sub_blur_on");
        blurView.imageView.setUseAlphaValue(false);
        blurView.imageView.setImageDrawable(stateListDrawable);
        // The selected state follows the stored blur preference, which is read only once here.
        if (JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.BLUR)) {
            blurView.imageView.setSelected(true);
        } else {
            blurView.imageView.setSelected(false);
        }


        LinearLayout.LayoutParams timerParams = new LinearLayout.LayoutParams(timerSize.width, timerSize.height, 0f);
        timerParams.leftMargin = subIconSpacing.get(1);
        timerView = new JBGLCaptureButtonView(context, timerSize);
        timerView.setLayoutParams(timerParams);
        timerView.imageView.setImageDrawable(JBResource.getDrawable("camera_sub_timer_off"));

        LinearLayout.LayoutParams wbParams = new LinearLayout.LayoutParams(wbSize.width, wbSize.height, 0f);
        wbParams.leftMargin = subIconSpacing.get(2);
        wbParams.rightMargin = subIconSpacing.get(3);
        wbView = new JBGLCaptureButtonView(context, wbSize);
        wbView.setLayoutParams(wbParams);
        wbView.imageView.setImageDrawable(JBResource.getDrawable("camera_sub_wb"));

        subMenuLayout.addView(blurView);
        subMenuLayout.addView(timerView);
        subMenuLayout.addView(wbView);

        // The same spacing pass as the main row, applied to the three sub buttons.
        setChildExtraSpacing(subMenuLayout);

    }


    // MARK: - Get Main Layout

    public LinearLayout getMainMenuLayout() {
        return mainMenuLayout;
    }

    public LinearLayout getSubMenuLayout() {
        return subMenuLayout;
    }

    public JBGLCaptureButtonView getGalleryView() {
        return galleryView;
    }

    public JBGLCaptureButtonView getLayoutView() {
        return layoutView;
    }

    public JBGLCaptureButtonView getShutterView() {
        return shutterView;
    }

    public JBGLCaptureButtonView getSettingView() {
        return settingView;
    }

    public JBGLCaptureButtonView getThemeView() {
        return themeView;
    }

    public JBGLCaptureButtonView getBlurView() {
        return blurView;
    }

    public JBGLCaptureButtonView getTimerView() {
        return timerView;
    }

    public JBGLCaptureButtonView getWbView() {
        return wbView;
    }


    // MARK: - Set Child View Spacing

    private void setChildExtraSpacing(LinearLayout layout) {


        // Adds up each child's layout width plus its left and right margins, takes that total and
        // the row padding away from the row's layout width, and splits what is left into
        // childCount + 1 parts; each child then gains half of one part on each side. For example,
        // a 1080 px main row holding 880 px of buttons and margins leaves 200 px; 200 / 6 = 33, so
        // each of the five buttons gains 16 px on each side, and the remaining 40 px is split by
        // the row's center gravity.
        final int childCount = layout.getChildCount();

        int totalChildWidth = 0;

        for (int i = 0; i < childCount; i++) {
            View child = layout.getChildAt(i);

            final int childSpacingLeft = ((LinearLayout.LayoutParams) child.getLayoutParams()).leftMargin;
            final int childSpacingRight = ((LinearLayout.LayoutParams) child.getLayoutParams()).rightMargin;

            final int childSpacing = childSpacingLeft + childSpacingRight;

            totalChildWidth += child.getLayoutParams().width + childSpacing;

        }

        final int mainMenuLayoutPadding = layout.getPaddingLeft() + layout.getPaddingRight();
        // Uses the width set in the row's layout params rather than a measured width, so this
        // works before any layout pass has run.
        final int EXTRA_AREA_LENGTH = layout.getLayoutParams().width - mainMenuLayoutPadding - totalChildWidth;
        final int EXTRA_CHILD_SPACING = EXTRA_AREA_LENGTH / (childCount + 1);

        // The integer division gives zero when the leftover, positive or negative, is smaller in
        // size than childCount + 1 pixels, and in that case the margins stay as they were set.
        if (EXTRA_CHILD_SPACING == 0) return;

        for (int i = 0; i < childCount; i++) {
            View childView = layout.getChildAt(i);
            LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) childView.getLayoutParams();

            itemParams.leftMargin += EXTRA_CHILD_SPACING / 2;
            itemParams.rightMargin += EXTRA_CHILD_SPACING / 2;
            // Setting the changed params again makes the row lay out its children with the new
            // margins.
            childView.setLayoutParams(itemParams);

        }

    }


    // MARK: - Setup Option Value

    public void setWhiteBalanceButtonImageWithType(JBGLCameraApiFeature.WhiteBalanceMode type) {
        wbView.imageView.setImageDrawable(type.asSubDrawable());
    }

	public void setWhiteBalanceButtonImageEnable(boolean enable) {
		if (enable) {
            wbView.imageView.setStateDisabledAlpha(1.0f);
		} else {
            wbView.imageView.setStateDisabledAlpha(0.5f);
		}
	}



    // MARK: - Get Rect

    public Rect optionLayoutWithRootLayout(Rect rootLayoutRect, boolean hidden) {

        // Phablet and tablet screen types place the bar at the right edge of the root, with the
        // hidden position starting at the root's full width. All other screen types place it along
        // the bottom, with the hidden position moved left by the root's full width. In every case
        // the third and fourth arguments are the main menu's width and height. For example, on a
        // phone with a 1920 px root height and a 300 px main row, the visible rect has left 0 and
        // top 1620, and the hidden rect has left at minus the root width.
        if (JBDevice.getScreenType() == JBDevice.ScreenType.PHABLET ||
                JBDevice.getScreenType() == JBDevice.ScreenType.MINI_TABLET ||
                JBDevice.getScreenType() == JBDevice.ScreenType.TABLET ||
                JBDevice.getScreenType() == JBDevice.ScreenType.BIG_TABLET) {

            if (!hidden) {
                return new Rect(rootLayoutRect.width() - mainMenuSize.width,
                        0,
                        mainMenuSize.width,
                        mainMenuSize.height);
            } else {
                return new Rect(rootLayoutRect.width(),
                        0,
                        mainMenuSize.width,
                        mainMenuSize.height);
            }

        } else {

            if (!hidden) {
                return new Rect(0,
                        rootLayoutRect.height() - mainMenuSize.height,
                        mainMenuSize.width,
                        mainMenuSize.height);
            } else {
                return new Rect(-rootLayoutRect.width(),
                        rootLayoutRect.height() - mainMenuSize.height,
                        mainMenuSize.width,
                        mainMenuSize.height);
            }

        }

    }


    // MARK: - Get Rotate Value Holder

	public ArrayList<JBAnimator.ViewValuesHolder> getOrientationViewValueHolder(JBOrientation interfaceOrientation) {
		ArrayList<JBAnimator.ViewValuesHolder> holders = new ArrayList<>();

		// The layout button is animated only when its transform flag is on; otherwise only its
		// stored orientation is updated, for applyButtonTransform to use. The other seven buttons
		// always get a holder that runs from their current rotation to the new orientation's
		// angle.
		if (layoutView.useButtonTransform)
			holders.add(JBAnimator.ViewValuesHolder.get(layoutView, JBAnimator.getRotationHolderShortWay(layoutView.getRotation(), interfaceOrientation.asInt())));
		else layoutView.setButtonOrientation(interfaceOrientation);

		holders.add(JBAnimator.ViewValuesHolder.get(blurView,
                JBAnimator.getRotationHolderShortWay(blurView.getRotation(), interfaceOrientation.asInt())));

		holders.add(JBAnimator.ViewValuesHolder.get(timerView,
                JBAnimator.getRotationHolderShortWay(timerView.getRotation(), interfaceOrientation.asInt())));

		holders.add(JBAnimator.ViewValuesHolder.get(wbView,
                JBAnimator.getRotationHolderShortWay(wbView.getRotation(), interfaceOrientation.asInt())));

		holders.add(JBAnimator.ViewValuesHolder.get(galleryView,
                JBAnimator.getRotationHolderShortWay(galleryView.getRotation(), interfaceOrientation.asInt())));

		holders.add(JBAnimator.ViewValuesHolder.get(shutterView,
                JBAnimator.getRotationHolderShortWay(shutterView.getRotation(), interfaceOrientation.asInt())));

		holders.add(JBAnimator.ViewValuesHolder.get(settingView,
                JBAnimator.getRotationHolderShortWay(settingView.getRotation(), interfaceOrientation.asInt())));

		holders.add(JBAnimator.ViewValuesHolder.get(themeView,
                JBAnimator.getRotationHolderShortWay(themeView.getRotation(), interfaceOrientation.asInt())));

		// Nothing is animated here; the list only describes each button's target rotation.
		return holders;
	}

}

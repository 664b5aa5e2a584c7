/*
 * Builds a dimmed panel of share buttons laid out in rows of four, with an optional promotion
 * banner at its bottom, and turns touches on it into share callbacks. The constructor creates one
 * ShareButtonView per entry of three parallel lists (labels, tags, icon names). Their length and
 * order depend on useEditButton. It also sizes the panel from the screen-dependent helpers.
 * onLayout places the buttons on a grid using those same helpers and centres the banner.
 * onTouchEvent does all hit testing itself: it highlights the button under the finger and, on
 * release, passes that button's tag to the registered OnShareClickedListener, while banner clicks
 * arrive through onPromotionViewClicked and are forwarded the same way.
 */
package com.privodex.social.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.ui.JBCImageView;
import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.util.JBViewUtil;

import java.util.ArrayList;
import java.util.List;

public class JBSocialShareView extends JBCViewGroup implements JBSocialSharePromotionView.OnPromotionListener {

    // Log Tag
    private static final String TAG = JBSocialShareView.class.getSimpleName();

    /**
     * Fixed button cell sizes, scaled once when the class loads; every ShareButtonView and the
     * row-centring math use these same values.
     */
    private static final int SHARE_BUTTON_WIDTH = (int) (JBResource.getPxInt(58)*getTabletScaleRatio());
    private static final int SHARE_BUTTON_ICON_HEIGHT = (int) (JBResource.getPxInt(42)*getTabletScaleRatio());
    private static final int SHARE_BUTTON_TEXT_HEIGHT = (int) (JBResource.getPxInt(22)*getTabletScaleRatio());

    private static float tabletScaleRatio = 0;

    /**
     * On tablets the ratio is computed from the shorter display side and kept in tabletScaleRatio,
     * with 0 meaning not yet computed; on other devices it is set to 1 on every call. Example: a
     * shorter side of 1536 px with getPx(420) returning 840 px gives 0.7 * 1536 / 840 = 1.28, so a
     * 58-unit button grows by 28%.
     */
    public static float getTabletScaleRatio() {
        if (JBDevice.getScreenType().isTablet()) {
            if(tabletScaleRatio == 0) {
                int widthPX = (JBDevice.getDisplaySize().width < JBDevice.getDisplaySize().height)
                        ? JBDevice.getDisplaySize().width : JBDevice.getDisplaySize().height;
                float shorterLength = (float)widthPX;
                tabletScaleRatio = 0.7f * shorterLength / JBResource.getPx(420);
            }
        } else {
            tabletScaleRatio = 1;
        }
        return tabletScaleRatio;
    }

    /** Single view height for share button and promotion view */
    private float getButtonViewHeight() {
        // Height of the whole panel is a base button area plus the banner height, which is 0 when
        // no banner is available.
        return JBDevice.getScreenType().isTablet()
                ? JBResource.getPx(241)*getTabletScaleRatio() + getPromotionViewHeight() : JBResource.getPx(220) + getPromotionViewHeight();
    }

    /** Button view overall width value */
    private float getButtonWidth() {
        float maxAvailableWidth = getButtonMaxWidth();
        // Panel width is the smaller of the size cap and the room on screen. Example on a phone
        // where getPx(340) is 680 and the display is 600 px wide: the room is 600 - 40 = 560,
        // which is below the cap, so 560 is returned.
        float availableWidth = JBDevice.getScreenType().isTablet()
                ? JBDevice.getDisplaySize().width / getTabletScaleRatio() : JBDevice.getDisplaySize().width - JBResource.getPx(20);
        return maxAvailableWidth < availableWidth ? maxAvailableWidth : availableWidth;
    }

    /** Maximum limit value of share button view */
    private float getButtonMaxWidth() {
        return JBDevice.getScreenType().isTablet()
                ? JBResource.getPx(420)*getTabletScaleRatio() : JBResource.getPx(340);
    }

    /** Padding offset between share buttons - horizontal */
    private float getButtonPaddingOffsetX() {
        return JBDevice.getScreenType().isTablet()
                ? JBResource.getPx(35)*getTabletScaleRatio() : JBResource.getPx(20);
    }

    /** Padding offset between share buttons - vertical */
    private float getButtonPaddingOffsetY() {
        return JBDevice.getScreenType().isTablet()
                ? JBResource.getPx(32.5f)*getTabletScaleRatio() : JBResource.getPx(28);
    }

    /** Horizontal line's margin */
    private float getLineMargin() {
        return JBResource.getPx(17);
    }

    /** Horizontal line's height */
    private float getLineHeight() {
        return JBResource.getPx(1);
    }

    /** Promotion view's height */
    private float getPromotionViewHeight() {
        return JBSocialSharePromotionView.getAvailablePromotionView()
                ? JBSocialSharePromotionView.getPromotionViewHeight() : 0;
    }

    /** Promotion view's frame in share view coordinates*/
    private RectF getPromotionViewFrame() {
        RectF frame = new RectF();
        frame.left = 0;
        frame.top = getButtonViewHeight();
        frame.right = getButtonWidth();
        frame.bottom = getPromotionViewHeight();
        return frame;
    }

    /** Share button view's frame in share view coordinates */
    private RectF getButtonViewFrame() {
        RectF frame = new RectF();
        frame.left = 0;
        frame.top = 0;
        frame.right = getButtonWidth();
        frame.bottom = getPromotionViewHeight();
        return frame;
    }

    /** Share view's frame in share view coordinates */
    private RectF getViewBounds() {
        RectF bounds = new RectF();
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = getButtonWidth();
        bounds.bottom = getButtonViewHeight();
        return bounds;
    }

    /** Each buttons' names */
    private List<String> getButtonNames() {
        // Label, tag and icon lists must stay index-aligned, because init pairs entry i of each;
        // adding or reordering a button means changing all three getters the same way. With the
        // edit button there are 7 entries, without it 6.
        List<String> buttonNames = new ArrayList<>();
        if (useEditButton) buttonNames.add(JBResource.getString("share_edit"));
        buttonNames.add("Instagram");
        buttonNames.add("Facebook");
        buttonNames.add("Twitter");
        buttonNames.add("Tumblr");
        buttonNames.add("Flickr");
        buttonNames.add(JBResource.getString("share_more"));

        return buttonNames;
    }

    /** Each buttons' tag info list */
    private List<String> getButtonTags() {
        List<String> buttonNames = new ArrayList<>();
        // These tags are what onShareClicked reports, and they are the strings
        // JBSocialViewable.Event.fromString turns into events.
        if (useEditButton) buttonNames.add("edit");
        buttonNames.add("instagram");
        buttonNames.add("facebook");
        buttonNames.add("twitter");
        buttonNames.add("tumblr");
        buttonNames.add("flickr");
        buttonNames.add("more");

        return buttonNames;
    }

    /** Each buttons' drawable image name */
    private List<String> getButtonImageNames() {
        List<String> buttonNames = new ArrayList<>();
        if (useEditButton) buttonNames.add("save_edit");
        buttonNames.add("save_insta");
        buttonNames.add("save_facebook");
        buttonNames.add("save_twitter");
        buttonNames.add("save_tumblr");
        buttonNames.add("save_flickr");
        buttonNames.add("save_more");

        return buttonNames;
    }

    /** Each button's padding offset info value in PointF */
    private PointF getButtonPaddingOffset() {
        float maxAvailableWidth = getButtonMaxWidth();
        float availableWidth = getButtonWidth();
        // When the panel reached its cap the standard gaps are used. Otherwise the width shortfall
        // is spread over button count plus one gaps and taken off the horizontal gap: with a cap
        // of 680, a width of 560 and 4 buttons, sideMargin is 120 / 5 = 24, so each gap shrinks by
        // 24 px. The cast truncates sideMargin to whole pixels.
        if (maxAvailableWidth == availableWidth) {
            return new PointF(getButtonPaddingOffsetX(), getButtonPaddingOffsetY());
        } else {
            int sideMargin = (int) ((maxAvailableWidth - availableWidth) / (getButtonCount() + 1));
            return new PointF(getButtonPaddingOffsetX() - sideMargin, getButtonPaddingOffsetY());
        }
    }

    /** Basic vertical margin for the view */
    private float getButtonMarginTop() {
        return JBDevice.getScreenType().isTablet()
                ? JBResource.getPx(38)*getTabletScaleRatio() : JBResource.getPx(32);
    }

    /** Basic margin value from the left */
    private float getButtonViewMarginLeft() {
        // Left inset that centres one full row of four: (width - 4 * SHARE_BUTTON_WIDTH - 3 * gap)
        // / 2. Shorter rows use the same inset, so they start under the first column instead of
        // being centred.
        return (this.getMeasuredWidth() - (SHARE_BUTTON_WIDTH*getButtonCount()) - (getButtonPaddingOffset().x * (getButtonCount() - 1))) / 2;
    }

    /** Number of share buttons in a single row */
    private int getButtonCount() {
        // Column count of the grid; onLayout derives each button's row and column from it, and the
        // gap and centring math depend on it.
        return 4;
    }

    /**
     * Whether the first button is the edit button; the one-argument constructor passes true.
     */
    private boolean useEditButton = true;

    public JBSocialShareView(Context context) {
        super(context);
        init(context, true);
    }

    public JBSocialShareView(Context context, boolean useEdit) {
        super(context);
        init(context, useEdit);
    }

    /**
     * Buttons in creation order; touchedButtonViewIndex refers to positions in this list.
     */
    private List<ShareButtonView> buttonViewList = new ArrayList<>();

    private JBSocialSharePromotionView promotionView;

    private void init(Context context, boolean useEdit) {

        // The three list getters read this flag, so it has to be set before they are called below.
        useEditButton = useEdit;

        List<String> buttonImageNames = getButtonImageNames();
        List<String> buttonNames = getButtonNames();
        List<String> buttonTags = getButtonTags();

        // Sizes are truncated to whole pixels, and the banner is created with the same width as
        // the panel.
        int shareViewWidth = (int) getButtonWidth();
        int shareViewHeight = (int) getButtonViewHeight();

        for (int i=0; i<buttonNames.size(); i++) {
            // Button i takes icon, label and tag i from the three lists. It is kept in
            // buttonViewList for hit testing and also added as a child for drawing.
            ShareButtonView buttonView = new ShareButtonView(context,
                    JBResource.getDrawableForTablet(buttonImageNames.get(i), 240), buttonNames.get(i));
            buttonView.setTag(buttonTags.get(i));
            buttonViewList.add(buttonView);
            addView(buttonView);
        }

        // The banner is only created when one is available, the same condition under which
        // getPromotionViewHeight adds its height to the panel.
        if (JBSocialSharePromotionView.getAvailablePromotionView()) {
            promotionView = new JBSocialSharePromotionView(context, shareViewWidth);
            promotionView.setOnPromotionListener(this);
            addView(promotionView);
        }

        setBackgroundColor(0xA50F0F0F);

        // The panel's measured size is set once here from the width and height computed above.
        setMeasuredDimension(shareViewWidth, shareViewHeight);

    }

    private OnShareClickedListener onShareListener;

    /** Interface for share button view event */
    public interface OnShareClickedListener {
        /**
         * onShareClicked receives a button tag such as "more"; onSharePromotionClicked receives
         * the banner's event string unchanged.
         */
        public void onShareClicked(String tag);
        public void onSharePromotionClicked(String tag);
    }

    /** Register listener for share button event */
    public void setOnShareClickedListener(OnShareClickedListener listener) {
        // Only one listener is held: a new call replaces it, and null silences both callbacks.
        this.onShareListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int width = right - left;
        int height = bottom - top;

        // Button i goes to column i % 4 and row i / 4, so with the edit button the 7 buttons fill
        // row 0 with four and row 1 with three; for example i = 5 lands at column 1, row 1. Each
        // step adds a button size plus the matching gap from getButtonPaddingOffset.
        int marginLeft = (int) getButtonViewMarginLeft();
        for (int i=0; i<buttonViewList.size(); i++) {
            ShareButtonView buttonView = buttonViewList.get(i);

            int xIndex = i % getButtonCount();
            int yIndex = i / getButtonCount();

            int buttonLeft = (int) (marginLeft + ((buttonView.getMeasuredWidth() + getButtonPaddingOffset().x) * xIndex));
            int buttonTop = (int) (getButtonMarginTop() + ((buttonView.getMeasuredHeight() + getButtonPaddingOffset().y) * yIndex));
            buttonView.layout(buttonLeft, buttonTop, buttonLeft + buttonView.getMeasuredWidth(), buttonTop + buttonView.getMeasuredHeight());
        }

        if (promotionView != null) {
            // The banner is centred horizontally, and its bottom edge is aligned to the panel's
            // bottom edge.
            int promotionLeft = (width-promotionView.getMeasuredWidth())/2;
            promotionView.layout(promotionLeft, height-promotionView.getMeasuredHeight(),
                    promotionLeft+promotionView.getMeasuredWidth(), height);
        }

    }

    /**
     * Index of the button currently shown as pressed, or -1 when none. It carries over between the
     * touch events of one gesture.
     */
    private int touchedButtonViewIndex = -1;


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getActionMasked();

        // find touching button view
        int touchingButtonViewIndex = -1;
        // The first button whose rectangle contains the point wins; the index stays -1 when the
        // point is over no button.
        for (int i=0; i<buttonViewList.size(); i++) {
            ShareButtonView buttonView = buttonViewList.get(i);
            if (buttonView.containsParentTouchEvent(event)) {
                touchingButtonViewIndex = i;
                break;
            }
        }

        // DOWN, MOVE
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {

            // Work happens only when the button under the finger changes: the old one is released
            // and the new one pressed. Sliding off a button un-presses it, and sliding onto
            // another presses that one.
            if (touchedButtonViewIndex != touchingButtonViewIndex) {
                if (touchedButtonViewIndex != -1) {
                    ShareButtonView touchedButtonView = buttonViewList.get(touchedButtonViewIndex);
                    touchedButtonView.refreshTouchEvent(JBCInteraction.Action.UP);
                    touchedButtonViewIndex = -1;
                }
                if (touchingButtonViewIndex != -1) {
                    touchedButtonViewIndex = touchingButtonViewIndex;
                    ShareButtonView touchedButtonView = buttonViewList.get(touchedButtonViewIndex);
                    touchedButtonView.refreshTouchEvent(JBCInteraction.Action.DOWN);
                }
            }

        }
        // UP, CANCEL
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

            // The click goes to the button still pressed from the last DOWN or MOVE, not to a
            // fresh hit test of the UP point. CANCEL only clears the pressed state, without a
            // click.
            if (touchedButtonViewIndex != -1) {

                ShareButtonView touchedButtonView = buttonViewList.get(touchedButtonViewIndex);

                // Perform button action (click)
                if (action == MotionEvent.ACTION_UP) {
                    // The callback runs before the button is un-pressed and before the index is
                    // reset.
                    onShareButtonView(touchedButtonView, touchedButtonViewIndex);
                }

                touchedButtonView.refreshTouchEvent(JBCInteraction.Action.UP);
                touchedButtonViewIndex = -1;

            }

        }

        // Returning true for every action keeps this view receiving the rest of each gesture after
        // ACTION_DOWN.
        return true;

    }


    /** Handle click event on each buttons */
    public void onShareButtonView(ShareButtonView buttonView, int index) {

        // Reports the tag set in init; nothing happens when no listener is registered.
        if (onShareListener != null) onShareListener.onShareClicked((String) buttonView.getTag());

    }

    @Override
    public void onPromotionViewClicked(String eventString) {

        // Passes the banner's event string through unchanged.
        if (onShareListener != null) onShareListener.onSharePromotionClicked(eventString);

    }

    /** Single button view component class */
    private class ShareButtonView extends JBCViewGroup {

        private JBCImageView iconView;
        private JBCTextView nameView;

        /**
         * Icon and label are stacked at the fixed button width, and the measured size is their
         * combined height.
         */
        public ShareButtonView(Context context, Drawable icon, String name) {
            super(context);

            iconView = new JBCImageView(context);
            nameView = new JBCTextView(context);

            iconView.setImageDrawable(icon);
            nameView.setText(name);
            nameView.setTextColor(0xffffffff);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
            nameView.setGravity(Gravity.CENTER);

            addView(iconView, SHARE_BUTTON_WIDTH, SHARE_BUTTON_ICON_HEIGHT);
            addView(nameView, SHARE_BUTTON_WIDTH, SHARE_BUTTON_TEXT_HEIGHT);

            setMeasuredDimension(SHARE_BUTTON_WIDTH, SHARE_BUTTON_ICON_HEIGHT + SHARE_BUTTON_TEXT_HEIGHT);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = right - left;
            int height = bottom - top;
            int nameOffset = getNameOffset();

            iconView.layout(0, 0, width, SHARE_BUTTON_ICON_HEIGHT);
            // The label band starts nameOffset below the icon and keeps its text height, so it
            // extends nameOffset past the bottom of the button's own bounds.
            nameView.layout(0, SHARE_BUTTON_ICON_HEIGHT + nameOffset, width, height + nameOffset);
        }

        /** Text size value of name */
        private float getTextSize() {
            // Label size in dip units: 12 on phones, 12 times the tablet ratio on tablets.
            return JBDevice.getScreenType().isTablet()
                    ? 12*getTabletScaleRatio() : 12;
        }

        /** Name with offset */
        private int getNameOffset() {
            return JBDevice.getScreenType().isTablet()
                    ? (int) (JBResource.getPxInt(6.5f)*getTabletScaleRatio()) : JBResource.getPxInt(2.5f);
        }

        @Override
        public void refreshTouchEvent(JBCInteraction.Action action) {
            // Both children receive the same action, so icon and label show the pressed state
            // together.
            iconView.refreshTouchEvent(action);
            nameView.refreshTouchEvent(action);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false leaves every touch to the parent's onTouchEvent, which does the hit
            // testing for all buttons.
            return false;
        }

        public boolean containsParentTouchEvent(MotionEvent event) {
            // Compares the event point, which is in the share view's coordinates, with the
            // rectangle JBViewUtil.getRectFOnParent gives for this button.
            RectF rect = JBViewUtil.getRectFOnParent(this);
            return rect.contains(event.getX(), event.getY());
        }


    }

}

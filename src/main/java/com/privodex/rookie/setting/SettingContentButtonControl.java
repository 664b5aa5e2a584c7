/*
 * Builds a rounded, vertical settings card of six rows: five action rows (tutorial, rate, tell a
 * friend, support, report a problem) and a notifications row that holds a switch. The constructor
 * first computes sizes from SettingContent and JBResource, then builds and wires the rows, then
 * sets the switch from JBNotification's current state, and that order matters because each step
 * reads what the one before it set. Each action row logs a "Settings" event through JBCLog and, if
 * a Listener is set, passes the click on to it. Toggling notifications writes the new state back
 * to JBNotification and reports it with the NOTIFICATION key. release() empties the row layouts
 * and drops the listener, so later clicks reach no one.
 */
package com.privodex.rookie.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.others.JBNotification;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBRoundedLinearLayout;

public class SettingContentButtonControl {

    /**
     * Callbacks for the card; every method receives this control so one listener can serve several
     * cards, and the click methods also receive the row view that was tapped.
     */
    public interface Listener {
        void tutorialClicked(SettingContentButtonControl control, View view);
        void reviewClicked(SettingContentButtonControl control, View view);
        void tellFriendClicked(SettingContentButtonControl control, View view);
        void supportFeedbackClicked(SettingContentButtonControl control, View view);
        void sendAppInfoClicked(SettingContentButtonControl control, View view);
        void buttonControlChanged(SettingContentButtonControl control, JBGLCaptureStoreManager.Key key);
    }

    /**
     * Font size, right-hand spacing for the switch, and bottom margin, all copied from
     * SettingContent in initViewSize; protected so a subclass can read them.
     */
    protected int menuFontSize;
    protected int menuSubViewSpacingRight;
    protected int menuLayoutMargin;

    /**
     * Overall card size; its height starts as WRAP_CONTENT and is replaced by a computed pixel
     * height once the rows are added.
     */
    private JBSize<Integer> layoutSize;
    /**
     * Size of each row: full card width by the setting_shop_menu_height dimension.
     */
    private JBSize<Integer> contentSize;
    /**
     * Square icon size and the text area size passed to every row; the text area spans the card
     * width and is as tall as the icon.
     */
    private JBSize<Integer> contentIconSize;
    private JBSize<Integer> contentTextViewSize;

    public JBRoundedLinearLayout contentLayout;
    private RelativeLayout tutorialButton;
    private RelativeLayout rateUsButton;
    private RelativeLayout tellFriendButton;
    private RelativeLayout supportFeedbackButton;
    private RelativeLayout sendAppInfoButton;
    private RelativeLayout notificationButton;
    private SettingSwitch notificationSwitch;

    private SharedPreferences pref;

    private Listener listener;

    public SettingContentButtonControl(Context context) {

       this.pref = PreferenceManager.getDefaultSharedPreferences(context);

        // initViewSize must run first, because the layout step reads contentSize, menuFontSize and
        // the margins it fills in.
        initViewSize();
        initSettingButtonLayout(context);
        // Runs last because notificationSwitch only exists after the layout has been built.
        initToggleOns();
    }

    protected void initViewSize() {

        // The one width shared by the card, each row and each row's text area.
        int SETTING_CONTENT_LAYOUT_WIDTH = SettingContent.getSettingContentLayoutWidth();

        // The height is a placeholder; initSettingButtonLayout overwrites layoutSize.height.
        layoutSize = new JBSize<Integer>(SETTING_CONTENT_LAYOUT_WIDTH,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        contentSize = new JBSize<Integer>(SETTING_CONTENT_LAYOUT_WIDTH,
                (int)JBResource.getDimension("setting_shop_menu_height"));

        int shopIconLength = (int)JBResource.getDimension("setting_shop_icon_length");

        contentIconSize = new JBSize<Integer>(shopIconLength, shopIconLength);
        contentTextViewSize = new JBSize<Integer>(SETTING_CONTENT_LAYOUT_WIDTH, shopIconLength);

        menuLayoutMargin = SettingContent.getSettingMenuLayoutMargin();
        menuSubViewSpacingRight = SettingContent.getSettingSubViewSpacingRight();
        menuFontSize = SettingContent.getSettingMenuFontSize();
    }

    private void initSettingButtonLayout(Context context) {

        // Content
        contentLayout = new SettingRoundedLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Clipping keeps the rows' square corners inside the rounded outline of the card.
        contentLayout.setClipChildren(true);

        // Menu Button
        tutorialButton = SettingContent.createMenuLayout(context, "setting_tutorial", JBResource.getString("settings_tutorial"),
                menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);

        rateUsButton = SettingContent.createMenuLayout(context, "setting_rate", JBResource.getString("settings_rate_us"),
                menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);

        tellFriendButton = SettingContent.createMenuLayout(context, "setting_friend", JBResource.getString("settings_tell_a_friend"),
                menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);

        supportFeedbackButton = SettingContent.createMenuLayout(context, "setting_support", JBResource.getString("settings_support_feedback"),
                menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);

        sendAppInfoButton = SettingContent.createMenuLayout(context, "setting_report", JBResource.getString("settings_report_a_problem"),
                menuFontSize, contentSize, contentIconSize, contentTextViewSize, true);

        // Built like the other rows but with false as the last argument, and it later gets the
        // switch as an extra child.
        notificationButton = SettingContent.createMenuLayout(context, "setting_noti", JBResource.getString("settings_notifications"),
                menuFontSize, contentSize, contentIconSize, contentTextViewSize, false);

        // Notification Switch
        notificationSwitch = new SettingSwitch(context);
        ((RelativeLayout.LayoutParams)notificationSwitch.getLayoutParams()).setMargins(0, 0, menuSubViewSpacingRight, 0);
        ((RelativeLayout.LayoutParams)notificationSwitch.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams)notificationSwitch.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        // The three casts above require the switch's own layout params to already be
        // RelativeLayout.LayoutParams; the right margin and the rules pin it to the row's right
        // edge, centered vertically.
        notificationButton.addView(notificationSwitch);

        // Event
        tutorialButton.setOnClickListener(tutorialButtonClickListener);
        rateUsButton.setOnClickListener(rateUsButtonClickListener);
        tellFriendButton.setOnClickListener(tellFriendButtonClickListener);
        supportFeedbackButton.setOnClickListener(supportFeedBackButtonClickListener);
        sendAppInfoButton.setOnClickListener(sendAppInfoButtonClickListener);
        notificationButton.setOnClickListener(notificationButtonClickListener);
        notificationSwitch.setOnClickListener(notificationSwitchClickListener);

        // Add View
        contentLayout.addView(tutorialButton);
        contentLayout.addView(rateUsButton);
        contentLayout.addView(tellFriendButton);
        contentLayout.addView(supportFeedbackButton);
        contentLayout.addView(sendAppInfoButton);
        contentLayout.addView(notificationButton);

        // Height is row height times row count plus the bottom margin; for example, six rows of
        // 100 px with a 20 px margin give 620 px. Adding or removing a row changes this on its
        // own, as long as it happens before this line.
        layoutSize.height = contentSize.height * contentLayout.getChildCount() + menuLayoutMargin;

        RelativeLayout.LayoutParams mainSettingLayoutParams = new RelativeLayout.LayoutParams(
                layoutSize.width, layoutSize.height);
        contentLayout.setLayoutParams(mainSettingLayoutParams);
        // The same margin is applied as bottom padding, so the extra height counted above ends up
        // as empty space under the last row.
        contentLayout.setPadding(0, 0, 0, menuLayoutMargin);

    }

    public void initToggleOns() {
        // Reads the current notification setting from JBNotification so the switch matches it; it
        // is public so callers can call it again to resync after the setting changes elsewhere.
        notificationSwitch.changeEnableStateWithAnimate(false, JBNotification.isNotificationEnable());
    }

    public void release() {

        // Removes children without asking for a new layout pass; the card itself stays attached to
        // whatever parent holds it.
        contentLayout.removeAllViewsInLayout();
        tutorialButton.removeAllViewsInLayout();
        rateUsButton.removeAllViewsInLayout();
        tellFriendButton.removeAllViewsInLayout();
        supportFeedbackButton.removeAllViewsInLayout();
        sendAppInfoButton.removeAllViewsInLayout();
        notificationButton.removeAllViewsInLayout();

        // Every click handler checks for null, so clicks after release still log their event but
        // call nothing.
        listener = null;
    }

    // Event
    private View.OnClickListener tutorialButtonClickListener   = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            JBCLog.logEvent("Settings", JBCLog.getParams("All", "Tutorial"));

            if (listener != null) listener.tutorialClicked(SettingContentButtonControl.this, v);
        }
    };

    /**
     * These listener fields are set before the constructor body runs, so they are already assigned
     * when initSettingButtonLayout attaches them; each one logs a distinct event name, then
     * forwards to the matching Listener method.
     */
    private View.OnClickListener rateUsButtonClickListener   = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            JBCLog.logEvent("Settings", JBCLog.getParams("All", "RateUs"));

            if (listener != null) listener.reviewClicked(SettingContentButtonControl.this, v);
        }
    };

    private View.OnClickListener tellFriendButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            JBCLog.logEvent("Settings", JBCLog.getParams("All", "TellFriend"));

            if (listener != null) listener.tellFriendClicked(SettingContentButtonControl.this, v);
        }
    };

    private View.OnClickListener supportFeedBackButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            JBCLog.logEvent("Settings", JBCLog.getParams("All", "SupportFeedback"));

            if (listener != null) listener.supportFeedbackClicked(SettingContentButtonControl.this, v);
        }
    };

    private View.OnClickListener sendAppInfoButtonClickListener    = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            JBCLog.logEvent("Settings", JBCLog.getParams("All", "ReportProblem"));

            if (listener != null) listener.sendAppInfoClicked(SettingContentButtonControl.this, v);
        }
    };

    private View.OnClickListener notificationButtonClickListener    = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A tap anywhere on the notifications row behaves exactly like a tap on the switch
            // itself: same event, same toggle, same callback.
            notificationSwitchClickListener.onClick(notificationSwitch);
        }
    };

    private View.OnClickListener notificationSwitchClickListener    = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            JBCLog.logEvent("Settings", JBCLog.getParams("All", "Notifications"));

            // Inverts the switch's current on flag.
            notificationSwitch.setSelected(!notificationSwitch.on);

            // The value stored is read back from the switch after setSelected, so it follows
            // whatever state setSelected left, together with the xml/notifications.xml resource
            // path.
            JBNotification.setNotificationEnable(notificationSwitch.on, "xml/notifications.xml");

            if (listener != null) listener.buttonControlChanged(SettingContentButtonControl.this, JBGLCaptureStoreManager.Key.NOTIFICATION);
        }
    };

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

}

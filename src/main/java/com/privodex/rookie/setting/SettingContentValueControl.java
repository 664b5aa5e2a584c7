/*
 * Builds a rounded settings card with one row per boolean capture setting, each row holding a
 * SettingSwitch loaded from JBGLCaptureStoreManager. The constructor does all the work: it sizes
 * the card, creates each row through SettingContent, places the switch on the right and attaches
 * one click handler to both row and switch. A click flips the switch, writes the new value back to
 * the store and only then notifies the listener, so the listener sees the stored value. release
 * empties the card and drops the listener.
 */
package com.privodex.rookie.setting;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBRoundedLinearLayout;

/**
 * The camera's on/off settings card: one row with a switch per stored camera value. A tap on a
 * row flips its switch, stores the value and tells the listener which key changed.
 */
public class SettingContentValueControl {

    public interface Listener {
        void valueControlChanged(SettingContentValueControl control, JBGLCaptureStoreManager.Key key);
    }

    /**
     * KEYS and NAMES are parallel: NAMES[i] builds the icon name "setting_"+name and the label key
     * "settings_"+name for KEYS[i], so both arrays must keep the same length and order.
     */
    private static final JBGLCaptureStoreManager.Key[] KEYS = { JBGLCaptureStoreManager.Key.GRID,
            JBGLCaptureStoreManager.Key.GEO_TAG, JBGLCaptureStoreManager.Key.FRONT_REVERSE, JBGLCaptureStoreManager.Key.SAVE_ORIGINAL };
    private static final String[] NAMES = { "grid", "geo_tag", "front_reverse", "save_original" };

    public JBRoundedLinearLayout contentLayout;

    private Listener listener;

    public SettingContentValueControl(Context context) {
        final JBGLCaptureStoreManager store = new JBGLCaptureStoreManager(context);
        int width = SettingContent.getSettingContentLayoutWidth();
        int margin = SettingContent.getSettingMenuLayoutMargin();
        int iconLength = (int) JBResource.getDimension("setting_shop_icon_length");
        JBSize<Integer> rowSize = new JBSize<Integer>(width, (int) JBResource.getDimension("setting_shop_menu_height"));

        contentLayout = new SettingRoundedLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The card is exactly tall enough for every row plus the bottom padding set next; four
        // rows of height 44 with a margin of 10 give 186.
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, rowSize.height * KEYS.length + margin));
        contentLayout.setPadding(0, 0, 0, margin);

        for (int i = 0; i < KEYS.length; i++) {
            final JBGLCaptureStoreManager.Key key = KEYS[i];
            // The last argument is true for every row except the last one; what it changes is
            // decided inside SettingContent.createMenuLayout.
            RelativeLayout row = SettingContent.createMenuLayout(context, "setting_" + NAMES[i], JBResource.getString("settings_" + NAMES[i]),
                    SettingContent.getSettingMenuFontSize(), rowSize, new JBSize<Integer>(iconLength, iconLength),
                    new JBSize<Integer>(width, iconLength), i < KEYS.length - 1);
            final SettingSwitch valueSwitch = new SettingSwitch(context);
            // The cast relies on SettingSwitch setting RelativeLayout.LayoutParams in its
            // constructor; editing those params in place is enough because the row is a
            // RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) valueSwitch.getLayoutParams();
            params.setMargins(0, 0, SettingContent.getSettingSubViewSpacingRight(), 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // Shows the stored value at once, with no slide, while the card is being built.
            valueSwitch.changeEnableStateWithAnimate(false, store.getBoolean(key));
            row.addView(valueSwitch);

            // One handler serves both the row and the switch, so a tap anywhere on the row toggles
            // the same way; key and valueSwitch are captured per iteration.
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JBCLog.logEvent("Settings", JBCLog.getParams("All", key.name()));
                    // setSelected updates on before it returns, so the store below receives the
                    // new value, not the old one.
                    valueSwitch.setSelected(!valueSwitch.on);
                    store.setBoolean(valueSwitch.on, key);
                    // The listener is read at click time, so one set after construction still
                    // hears changes, and none are sent after release clears it.
                    if (listener != null) listener.valueControlChanged(SettingContentValueControl.this, key);
                }
            };
            row.setOnClickListener(click);
            valueSwitch.setOnClickListener(click);
            contentLayout.addView(row);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void release() {
        contentLayout.removeAllViewsInLayout();
        listener = null;
    }
}

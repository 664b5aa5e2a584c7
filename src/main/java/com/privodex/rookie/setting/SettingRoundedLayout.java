/*
 * Passes SettingContent.getSettingMenuLayoutRoundRadius to JBRoundedLinearLayout, so every
 * settings card built with it shares one corner radius.
 */
package com.privodex.rookie.setting;

import android.content.Context;

import com.privodex.lib.ui.JBRoundedLinearLayout;

/** A settings card with the settings' corner radius. */
public class SettingRoundedLayout extends JBRoundedLinearLayout {

    public SettingRoundedLayout(Context context) {
        super(context, SettingContent.getSettingMenuLayoutRoundRadius());
    }
}

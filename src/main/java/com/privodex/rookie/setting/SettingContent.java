/*
 * Static builders for the settings screen's menu rows. Sizes come from named dimension resources.
 * createMenuLayout assembles a RelativeLayout row with an icon at the left, a label to its right
 * and, optionally, a divider from createLineView along the bottom. Caller-supplied sizes set the
 * bounds of the row, the icon and the label, and fontSize is applied as raw pixels.
 */
package com.privodex.rookie.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBStateList;
import com.privodex.lib.others.geometry.JBSize;

public class SettingContent {
	// region Setting Content
	
	static public int getSettingLayoutWidth() { return JBDevice.getDisplaySize().width; }
	/**
	 * The display width minus the layout margin on both sides, for example 1080 - 2 * 32 = 1016.
	 */
	static public int getSettingContentLayoutWidth() { return getSettingLayoutWidth() - (getSettingMenuLayoutMargin() * 2); }
	static public int getSettingMenuLayoutMargin() { return (int) JBResource.getDimension("setting_layout_margin"); }
	static public int getSettingMenuIconSpacingLeft() { return (int) JBResource.getDimension("setting_icon_spacing_left"); }
	static public int getSettingMenuIconSpacingRight() { return (int) JBResource.getDimension("setting_icon_spacing_right"); }
	static public int getSettingSubViewSpacingRight() { return (int) JBResource.getDimension("setting_sub_view_spacing_right"); }
	static public int getSettingMenuFontSize() {return (int) JBResource.getDimension("setting_shop_font_size"); }
	static public int getSettingMenuLayoutRoundRadius() {return (int) JBResource.getDimension("setting_layout_round_radius"); }
	
	
	// LAYOUT
	static public RelativeLayout createMenuLayout (Context context, String iconPath, String buttonName, int fontSize, JBSize<Integer> menuSize, JBSize<Integer> iconSize, JBSize<Integer> labelSize, boolean isLine) {
		
		// The margins on either side of the icon separate it from the row edge and from the label.
		int iconLeftMargin	= getSettingMenuIconSpacingLeft();
		int iconRightMargin = getSettingMenuIconSpacingRight();
	
		LayoutParams buttonViewLayoutParams = new LayoutParams(menuSize.width, menuSize.height);
		
		RelativeLayout menuLayout = new RelativeLayout(context);
		menuLayout.setLayoutParams(buttonViewLayoutParams);
		
		// The background is a drawable from JBStateList, built with the same light gray (229 on
		// each channel) passed twice.
		Drawable colorDrawable = JBStateList.getColorStateList(0, -1,
				Color.argb(255,  229, 229, 229), Color.argb(255,  229, 229, 229));
		
		// setBackground exists only from API 16, so older releases need setBackgroundDrawable.
		if( Build.VERSION.SDK_INT >= 16 ) {
			menuLayout.setBackground(colorDrawable);
		}
		else {
			menuLayout.setBackgroundDrawable(colorDrawable);
		}
		
		LayoutParams iconImageViewLayoutParams = new LayoutParams(iconSize.width, iconSize.height);
		iconImageViewLayoutParams.setMargins(iconLeftMargin, 0, iconRightMargin, 0);
		iconImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ImageView iconImageView = new ImageView(context);
		// The RIGHT_OF rule below refers to this generated id; without it the label would not be
		// placed after the icon.
		iconImageView.setId(JBFeature.generateViewId());
		iconImageView.setImageDrawable(JBResource.getDrawable(iconPath));
		iconImageView.setLayoutParams(iconImageViewLayoutParams);
		
		LayoutParams buttonTextViewLayoutParams = new LayoutParams(labelSize.width, labelSize.height);
		buttonTextViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		buttonTextViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconImageView.getId());
		
		TextView buttonTextView = new TextView(context);			
		buttonTextView.setText(buttonName);
		buttonTextView.setTextColor(JBResource.getColor("setting_text_button"));
		// COMPLEX_UNIT_PX applies fontSize as pixels, with no scaling for density or the user's
		// font size.
		buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		buttonTextView.setSingleLine();
		buttonTextView.setLayoutParams(buttonTextViewLayoutParams);
		buttonTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Dropping the font padding keeps the label's glyphs centered within its fixed height.
		buttonTextView.setIncludeFontPadding(false);
		
		menuLayout.addView(iconImageView);
		menuLayout.addView(buttonTextView);

		if( isLine ){
			View lineView = createLineView(context);
			// The cast holds because createLineView always sets RelativeLayout.LayoutParams. The
			// rule pins the divider to the bottom of the row, and because it is added last it is
			// drawn after the icon and label.
			LayoutParams convertLayoutParams = ((LayoutParams)lineView.getLayoutParams());
			convertLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			menuLayout.addView(lineView);
		}
		
		return menuLayout;		
	}
	
	// SETTING_VIEW
	static public View createLineView(Context context) {
		
		// A strip 1 pixel high that fills the parent's width, used as a divider under a row.
		LayoutParams buttonViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		View lineView = new View(context);
		lineView.setBackgroundColor(Color.parseColor("#f0f0f0"));
		lineView.setLayoutParams(buttonViewLayoutParams);	
		return lineView;		
	}
	
	// endregion
}

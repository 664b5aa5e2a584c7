/*
 * Builds an intro page: a full-screen RelativeLayout with a bottom panel whose upper text area
 * centres a title over one dimmed message line. initSubLayout creates bottomLayout and subLayout,
 * initTextView creates textLayout, and onCreateView nests them, so both init methods must run
 * before those addView calls. setAlpha fades only the text area and works only once onCreateView
 * has created subLayout.
 */
package com.privodex.rookie.intro.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.rookie.intro.ui.IntroNonExtraSpaceTextView;

public class FourthFragment extends Fragment {
	
	@SuppressWarnings("unused")
	private static final String TAG = "FourthFragment";

	private RelativeLayout bottomLayout;
	private RelativeLayout subLayout;
	private LinearLayout textLayout;
	private IntroNonExtraSpaceTextView titleTextView;
	private IntroNonExtraSpaceTextView messageTextView1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		RelativeLayout rootView = new RelativeLayout(getContext());
		
		initSubLayout(getContext());
		initTextView(getContext());
		
		subLayout.addView(textLayout);
		bottomLayout.addView(subLayout);
		rootView.addView(bottomLayout);
		
		return rootView;
	}
	
	private void initSubLayout(Context context) {
		
		float videoSizeRatio = 1.1f;
		int minimumBottomSpace = (int) JBResource.getDimension("intro_bottom_min_height_size");
		// The video area is 1.1 times the display's short length, truncated to whole pixels.
		int videoProcessingHeight = (int) (JBDevice.getDisplaySize().getShortLength() * videoSizeRatio);
		int bottomSpace = 0;
		
		// Example: short 720 and long 1280 with a 400 minimum give a video of 792; 792 + 400 fits
		// within 1280, so the panel is 1280 - 792 = 488.
		if (videoProcessingHeight + minimumBottomSpace > JBDevice.getDisplaySize().getLongLength() ) {
			bottomSpace = minimumBottomSpace;
		} else {
			bottomSpace = (JBDevice.getDisplaySize().getLongLength() - (int) (JBDevice.getDisplaySize().getShortLength() * videoSizeRatio));
		}
		
		int bullettSize = (int) JBResource.getDimension("intro_bottom_indicator_size");
		// A 488 panel with bullet 16 gives (int) 58.56 = 58 plus 32, so 90 pixels for the
		// indicator and 398 for text.
		int indecatorHeight = (int) (bottomSpace * 0.12) + bullettSize*2;
		int textViewHeight = bottomSpace - indecatorHeight;
		
		bottomLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, bottomSpace);
		bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLayout.setLayoutParams(bottomLayoutParams);
		
		subLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams subLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT , textViewHeight);
		// Top-aligned, leaving the indicator strip free at the bottom of the panel.
		subLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		subLayout.setLayoutParams(subLayoutParams);
	}

	private void initTextView(Context context) {

		textLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The vertical block is centred within the text area, so a shorter block simply gains
		// equal space above and below.
		textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		textLayout.setLayoutParams(textLayoutParams);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		
		int textTitle = (int) JBResource.getDimension("intro_bottom_title_text_size");
		int textBody = (int) JBResource.getDimension("intro_bottom_message_text_size");
		int titleBodyDistance = (int) JBResource.getDimension("intro_bottom_title_message_spacing");
		int titleTopSpace = (int) JBResource.getDimension("intro_bottom_title_message_top_spacing");
		int bodySpace = (int) JBResource.getDimension("intro_bottom_message_message_spacing");

		titleTextView = new IntroNonExtraSpaceTextView(context);
		messageTextView1 = new IntroNonExtraSpaceTextView(getContext());
		
		LinearLayout.LayoutParams titleTextViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTextViewParams.gravity = Gravity.CENTER;
		titleTextViewParams.setMargins(0, titleTopSpace, 0, titleBodyDistance);

		titleTextView.setLayoutParams(titleTextViewParams);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setText(JBResource.getString("intro_editing_title"));
		// Sized in raw pixels; IntroNonExtraSpaceTextView picks up the new size on its next
		// measure, so calling this after setText is fine.
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textTitle);
		
		LinearLayout.LayoutParams messageTextViewParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messageTextViewParams1.gravity = Gravity.CENTER;
		// This message keeps a bodySpace bottom margin though it is the last line, so the centred
		// block includes that gap below it.
		messageTextViewParams1.setMargins(0, 0, 0, bodySpace);
		
		messageTextView1.setLayoutParams(messageTextViewParams1);
		messageTextView1.setTextColor(Color.WHITE);
		messageTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBody);
		messageTextView1.setText(JBResource.getString("intro_editing_text_01"));
		// 40% opacity dims the message relative to the full-white title.
		messageTextView1.setAlpha(0.4f);
		
		textLayout.addView(titleTextView);
		textLayout.addView(messageTextView1);
	}

	/**
	 * Fades title and message together through their shared container; subLayout is null before
	 * onCreateView, so an earlier call throws NullPointerException.
	 */
	public void setAlpha(float alpha) {

		subLayout.setAlpha(alpha);
	}
}

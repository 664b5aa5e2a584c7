/*
 * Builds an intro page: a full-screen RelativeLayout with a bottom panel whose upper text area
 * centres a title over two dimmed message lines. initSubLayout computes the panel split from the
 * display's short and long lengths and creates bottomLayout and subLayout; initTextView creates
 * textLayout and its three text views. onCreateView calls both, then nests textLayout in
 * subLayout, subLayout in bottomLayout, and bottomLayout in the root, so the init calls must come
 * before the addView calls.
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

public class SecondFragment extends Fragment {
	
	@SuppressWarnings("unused")
	private static final String TAG = "SecondFragment";

	private RelativeLayout bottomLayout;
	private RelativeLayout subLayout;
	private LinearLayout textLayout;
	private IntroNonExtraSpaceTextView titleTextView;
	private IntroNonExtraSpaceTextView messageTextView1;
	private IntroNonExtraSpaceTextView messageTextView3;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		RelativeLayout rootView = new RelativeLayout(getContext());
				
		// Both init methods assign the fields used by the addView calls below; running them later
		// would make those calls dereference null.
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
		
		// When video plus minimum panel exceeds the long length, the panel takes exactly the
		// minimum and the video gets the rest.
		if (videoProcessingHeight + minimumBottomSpace > JBDevice.getDisplaySize().getLongLength() ) {
			bottomSpace = minimumBottomSpace;
		} else {
			// Example: short 1080 and long 2340 give a video of 1188 and a panel of 2340 - 1188 =
			// 1152.
			bottomSpace = (JBDevice.getDisplaySize().getLongLength() - (int) (JBDevice.getDisplaySize().getShortLength() * videoSizeRatio));
		}
		
		int bullettSize = (int) JBResource.getDimension("intro_bottom_indicator_size");
		// A 1152 panel with bullet 20 gives (int) 138.24 = 138 plus 40, so 178 for the indicator
		// and 974 for text.
		int indecatorHeight = (int) (bottomSpace * 0.12) + bullettSize*2;
		int textViewHeight = bottomSpace - indecatorHeight;
		
		bottomLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT , bottomSpace);
		// Pinned to the bottom, so the area above it is left for the video.
		bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLayout.setLayoutParams(bottomLayoutParams);
		
		subLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams subLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT , textViewHeight);
		// Top-aligned, so the indicator strip is the panel's leftover bottom part.
		subLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		subLayout.setLayoutParams(subLayoutParams);
	}

	private void initTextView(Context context) {

		textLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centres the block inside the text area rather than the whole panel.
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
		messageTextView3 = new IntroNonExtraSpaceTextView(getContext());
		
		LinearLayout.LayoutParams titleTextViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTextViewParams.gravity = Gravity.CENTER;
		// The title gets the top spacing above it and the title-to-message gap below it.
		titleTextViewParams.setMargins(0, titleTopSpace, 0, titleBodyDistance);

		titleTextView.setLayoutParams(titleTextViewParams);
		titleTextView.setTextColor(Color.WHITE);
		// Sizes are raw pixels; IntroNonExtraSpaceTextView re-reads its size on each measure, so
		// setting it after construction takes effect.
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textTitle);
		titleTextView.setText(JBResource.getString("intro_collage_title"));
		
		LinearLayout.LayoutParams messageTextViewParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messageTextViewParams1.gravity = Gravity.CENTER;
		// bodySpace separates the first message line from the second.
		messageTextViewParams1.setMargins(0, 0, 0, bodySpace);
		
		messageTextView1.setLayoutParams(messageTextViewParams1);
		messageTextView1.setTextColor(Color.WHITE);
		messageTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBody);
		messageTextView1.setText(JBResource.getString("intro_collage_text_01"));
		// Message lines draw at 40% opacity, dimmer than the title.
		messageTextView1.setAlpha(0.4f);
		
		LinearLayout.LayoutParams messageTextViewParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messageTextViewParams3.gravity = Gravity.CENTER;
		// The last line gets zero margins, so the centred block ends right at its glyphs.
		messageTextViewParams3.setMargins(0, 0, 0, 0);
		
		messageTextView3.setLayoutParams(messageTextViewParams3);
		messageTextView3.setTextColor(Color.WHITE);
		messageTextView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBody);
		messageTextView3.setText(JBResource.getString("intro_collage_text_02"));
		messageTextView3.setAlpha(0.4f);
		
		// Order of adding sets the top-to-bottom order in the vertical LinearLayout.
		textLayout.addView(titleTextView);
		textLayout.addView(messageTextView1);
		textLayout.addView(messageTextView3);
	}
}

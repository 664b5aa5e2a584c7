/*
 * Builds the first intro page: a full-screen RelativeLayout whose bottom panel holds a vertically
 * centred block of a title and two dimmed message lines. initSubLayout creates bottomLayout and
 * subLayout, initTextView creates textLayout, and onCreateView then nests textLayout in subLayout,
 * subLayout in bottomLayout, and bottomLayout in the root. The panel height is derived from the
 * display's short and long lengths; its upper part holds the text and the rest is left free at the
 * bottom for the page indicator.
 */
package com.privodex.rookie.intro.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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

public class FirstFragment extends Fragment {
	
	private static final String TAG = "FirstFragment";

	private RelativeLayout bottomLayout;
	private RelativeLayout subLayout;
	private LinearLayout textLayout;
	private IntroNonExtraSpaceTextView titleTextView;
	private IntroNonExtraSpaceTextView messageTextView1;
	private IntroNonExtraSpaceTextView messageTextView2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		RelativeLayout rootLayout = new RelativeLayout(inflater.getContext());
		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rootLayoutParams);
		
		// Both init methods fill fields that the addView calls below dereference, so they must run
		// first or those calls throw NullPointerException.
		initSubLayout(inflater.getContext());
		initTextView(inflater.getContext());
		
		subLayout.addView(textLayout);
		bottomLayout.addView(subLayout);
		rootLayout.addView(bottomLayout);
		
		return rootLayout;
	}

	private void initSubLayout(Context context) {
		
		float videoSizeRatio = 1.1f;
		int minimumBottomSpace = (int) JBResource.getDimension("intro_bottom_min_height_size");
		int videoProcessingHeight = (int) (JBDevice.getDisplaySize().getShortLength() * videoSizeRatio);
		int bottomSpace = 0;
		int introVideoHeight = 0;
		
		// If the video plus the minimum panel would overrun the long length, the panel keeps its
		// minimum and the video takes what remains.
		if (videoProcessingHeight + minimumBottomSpace > JBDevice.getDisplaySize().getLongLength() ) {
			bottomSpace = minimumBottomSpace;
			Log.i(TAG, "1");
		} else {
			// Example: short 1080 and long 1920 give a video of 1188 and a panel of 732; with long
			// 1600, 1188 + 500 exceeds it, so the 500 minimum is used.
			bottomSpace = (JBDevice.getDisplaySize().getLongLength() - (int) (JBDevice.getDisplaySize().getShortLength() * videoSizeRatio));
			Log.i(TAG, "2");
		}
		
		int bullettSize = (int) JBResource.getDimension("intro_bottom_indicator_size");
		// The indicator strip is 12% of the panel plus two bullet sizes; a 732 panel with bullet
		// 20 gives 87 + 40 = 127, leaving 605 for text.
		int indecatorHeight = (int) (bottomSpace * 0.12) + bullettSize*2;
		int textViewHeight = bottomSpace - indecatorHeight;
		// Used only by the log lines below; layout heights come from bottomSpace alone.
		introVideoHeight = JBDevice.getDisplaySize().getLongLength() - bottomSpace;
		
		Log.i(TAG, "introVideoHeight : " + introVideoHeight);
		Log.i(TAG, "bottomSpace : " + bottomSpace);
		Log.i(TAG, "DisplayMetrics : " + context.getResources().getDisplayMetrics().heightPixels);
		Log.i(TAG, "LongLength : " + JBDevice.getDisplaySize().getLongLength());
		Log.i(TAG, "minimumBottomSpace : " + minimumBottomSpace);
		Log.i(TAG, "bottomSpacing : " + indecatorHeight);
		Log.i(TAG, "textSpace : " + textViewHeight);
		
		bottomLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT , bottomSpace);
		// Pinned to the bottom, so the video area is whatever height remains above it.
		bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLayout.setLayoutParams(bottomLayoutParams);
		
		subLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams subLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT , textViewHeight);
		// The text area is top-aligned, so the indicator strip is the leftover height at the
		// panel's bottom.
		subLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		subLayout.setLayoutParams(subLayoutParams);
	}

	private void initTextView(Context context) {

		textLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centring inside subLayout places the block in the middle of the text area, not of the
		// whole panel.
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
		messageTextView2 = new IntroNonExtraSpaceTextView(getContext());
		
		LinearLayout.LayoutParams titleTextViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTextViewParams.gravity = Gravity.CENTER;
		// The title gets the top spacing above it and the title-to-message gap below it.
		titleTextViewParams.setMargins(0, titleTopSpace, 0, titleBodyDistance);

		titleTextView.setLayoutParams(titleTextViewParams);
		titleTextView.setTextColor(Color.WHITE);
		// Sizes are applied as raw pixels; IntroNonExtraSpaceTextView re-reads the size on each
		// measure, so setting it after construction still takes effect.
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textTitle);
		titleTextView.setText(JBResource.getString("intro_camera_title"));
		
		LinearLayout.LayoutParams messageTextViewParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messageTextViewParams1.gravity = Gravity.CENTER;
		messageTextViewParams1.setMargins(0, 0, 0, bodySpace);
		
		messageTextView1.setLayoutParams(messageTextViewParams1);
		messageTextView1.setTextColor(Color.WHITE);
		messageTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBody);
		messageTextView1.setText(JBResource.getString("intro_camera_text_01"));
		// Message lines draw at 40% opacity, dimmer than the title.
		messageTextView1.setAlpha(0.4f);
		
		LinearLayout.LayoutParams messageTextViewParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The last line has no margins, so the block ends at its glyphs.
		messageTextViewParams2.gravity = Gravity.CENTER;
		
		messageTextView2.setLayoutParams(messageTextViewParams2);
		messageTextView2.setTextColor(Color.WHITE);
		messageTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBody);
		messageTextView2.setText(JBResource.getString("intro_camera_text_02"));
		messageTextView2.setAlpha(0.4f);
		
		textLayout.addView(titleTextView);
		textLayout.addView(messageTextView1);
		textLayout.addView(messageTextView2);
	}
}

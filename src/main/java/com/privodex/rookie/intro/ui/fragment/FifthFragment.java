/*
 * Builds a full-screen RelativeLayout holding one empty panel pinned to the bottom, sized to the
 * height left below a video area. The video area is 1.1 times the screen width unless that would
 * leave less than the minimum bottom space, in which case the video shrinks so the panel keeps
 * that minimum.
 */
package com.privodex.rookie.intro.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBResource;

public class FifthFragment extends Fragment {
	
	@SuppressWarnings("unused")
	private static final String TAG = "FirstFragment";

	private RelativeLayout bottomLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		RelativeLayout rootView = new RelativeLayout(getContext());
		
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		float videoSizeRatio = 1.1f;
		int minimumBottomSpace = (int) JBResource.getDimension("intro_bottom_min_height_size");
		int videoProcessingHeight = (int) (screenWidth * videoSizeRatio);
		int introVideoHeight = 0;
		
		// Example: a 1080x1920 screen gives 1188; with a 500 minimum, 1188 + 500 fits within 1920,
		// so the video keeps 1188 and the panel gets 732.
		if (videoProcessingHeight + minimumBottomSpace > screenHeight) {
			introVideoHeight = screenHeight - minimumBottomSpace;
		} else {
			introVideoHeight = (int) (screenWidth * videoSizeRatio);
		}
		
		int bullettSize = (int) JBResource.getDimension("intro_bottom_indicator_size");
		int indecatorHeight = (int) ((screenHeight - introVideoHeight) * 0.12 + bullettSize*2);
		
		bottomLayout = new RelativeLayout(getContext());
		// The split uses the current widthPixels and heightPixels, so it follows the screen's
		// present orientation.
		RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT , screenHeight - introVideoHeight);
		bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLayout.setLayoutParams(bottomLayoutParams);
		
		rootView.addView(bottomLayout);
		
		return rootView;
	}
}

/*
 * Header row for the texture grid: a single-line white label centred across the full width, sized
 * from the filter_list_header_text_size dimension, that never measures shorter than its layout
 * params height.
 */
package com.privodex.rookie.ui.texture;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;

public class JBTextureListHeaderItemView extends RelativeLayout {
	
	private static final String TAG = "ListHeaderItem";
	
	/**
	 * Initialised with getContext(), which works because field initialisers run after
	 * super(context).
	 */
	public TextView text = new TextView(getContext());
	
	public JBTextureListHeaderItemView(Context context) {
		super(context);
		
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)JBResource.getDimension("filter_list_header_text_size"));
		text.setTextColor(Color.WHITE);
		text.setSingleLine();
		
	    text.setGravity(Gravity.CENTER);
	    
	    LayoutParams params = new LayoutParams(
	    		LayoutParams.MATCH_PARENT,
	    		LayoutParams.WRAP_CONTENT);
	    params.addRule(CENTER_IN_PARENT);
	    text.setLayoutParams(params);
	    
	    addView(text);
	    
	    setGravity(Gravity.CENTER);
		setClipToPadding(false);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// Never measure shorter than the height given by the layout params
		if (height < getLayoutParams().height) {
			// Only a positive params height can trigger this, since MATCH_PARENT and WRAP_CONTENT
			// are negative. E.g. an offered 40px against a 60px params height remeasures at 60 in
			// the parent's mode.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.getMode(heightMeasureSpec));
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

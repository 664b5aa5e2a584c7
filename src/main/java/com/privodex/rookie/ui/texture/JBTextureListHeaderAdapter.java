package com.privodex.rookie.ui.texture;

import android.view.View;
import android.view.ViewGroup;

import com.privodex.lib.ui.JBLayeredScrollLayout;

public class JBTextureListHeaderAdapter implements JBLayeredScrollLayout.HeaderAdapter {
	
	private String name;
	
	public JBTextureListHeaderAdapter(String string) {
		name = string;
	}

	/**
	 * Get a view that displays the header for specified position. If view is
	 * non-null then this may be recycled.
	 */
	@Override
	public View getHeaderView(int position, View view, ViewGroup parent) {
		
		JBTextureListHeaderItemView textureHeaderView;
		
		// A null view is created fresh; a non-null one must be a JBTextureListHeaderItemView or
		// the cast throws.
		if (view == null) {
			textureHeaderView = new JBTextureListHeaderItemView(parent.getContext());
		}
		else {
			textureHeaderView = (JBTextureListHeaderItemView) view;
		}
		
		textureHeaderView.text.setText(name.toUpperCase());
		
		return textureHeaderView;
	}
}

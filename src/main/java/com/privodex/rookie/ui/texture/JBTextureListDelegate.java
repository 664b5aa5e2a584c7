/*
 * Callbacks the texture list raises to its owner: item taps, closing, animation end, and the first
 * screen of thumbnails being cached.
 */
package com.privodex.rookie.ui.texture;

import com.privodex.rookie.util.old.Executor;

public interface JBTextureListDelegate {
	
	public void textureListClickListener(int index);
	
	public void textureListFinishListener(boolean isChanged, Executor executor);
	
	public void textureListAnimationEnd(boolean isOpen);
	
	public void textureListCacheChackListener();
}

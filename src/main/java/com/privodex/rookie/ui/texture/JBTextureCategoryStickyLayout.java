/*
 * Full-screen texture picker: a background image under a two-column sticky-header grid of
 * thumbnails, with a bottom shadow and a close button, reporting taps and closing to a
 * JBTextureListDelegate. setTextureStickyAdapter sizes cells from the preview aspect ratio,
 * attaches the adapter and starts a background thread that polls the adapter's cache position.
 * Once a screen's worth of cells is cached, that thread posts to a handler on the calling thread,
 * which nudges the grid and notifies the delegate. memoryClear stops that thread and frees the
 * adapter.
 */
package com.privodex.rookie.ui.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.rookie.R;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.util.old.Size;
import com.privodex.rookie.util.old.Utils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public class JBTextureCategoryStickyLayout extends RelativeLayout {
	
	private JBTextureListDelegate textureListDelegateListener;
	
	// MARK : # Layout Property
	private Context context;
	
	private ImageView background;
	private StickyGridHeadersGridView textureGridView;
	private Adapter_TextureStickyList textureStickyAdapter;
	
	private ImageView shadowBg;
	private ImageView close;

	/**
	 * Created in setTextureStickyAdapter with the calling thread's Looper, so the polling thread's
	 * message is handled there and not on the worker thread.
	 */
	private Handler textureListHandler;
	
	private int itemW;
	private int itemH;
	
	private int itemVerticalSpacing;
	
	private int gridItemSpacing = 0;
	private int gridLayoutWidth = 0;
	
	// MARK : # Layout Service Property
	private Bitmap capturedBitmap;
	
	// MARK : # Grid Layout Property
	private int selectedPosition = -1;

	// MARK : # Grid Cache Update Property
	private TextureCacheCheckThread cacheThrad;
	/**
	 * Shared between the polling thread and callers: the thread loops while it is false, and both
	 * the thread and memoryClear set it to end the loop.
	 */
	private boolean stop = false;
	
	// MARK : #  Constructor
	public JBTextureCategoryStickyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public JBTextureCategoryStickyLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public JBTextureCategoryStickyLayout(Context context, JBTextureListDelegate delegate) { 
		super(context);
		// Stored before init, which reads it for resources and to build every child view.
		this.context = context;
		init();
		textureListDelegateListener = delegate;
	}
	
	// MARK : # Generate Layout Method 
	private void init() {
		
		itemVerticalSpacing = (int) context.getResources().getDimension(R.dimen.filter_list_item_vertical_spacing);
		
		background = new ImageView(context);
		LayoutParams bgParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		background.setLayoutParams(bgParams);
		background.setAdjustViewBounds(true);
		background.setScaleType(ImageView.ScaleType.FIT_XY);
		
		textureGridView = new StickyGridHeadersGridView(context);
		LayoutParams gridViewParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		gridViewParams.addRule(CENTER_HORIZONTAL);
		textureGridView.setLayoutParams(gridViewParams);
        textureGridView.setClipToPadding(true);
        textureGridView.setNumColumns(2);
        textureGridView.setStickyHeaderIsTranscluent(true);
        textureGridView.setGravity(Gravity.CENTER_HORIZONTAL);
        // An empty StateListDrawable draws nothing, so the grid shows no stock press highlight;
        // cells draw their own pressed overlay instead.
        textureGridView.setSelector(new StateListDrawable());
        textureGridView.setHeadersIgnorePadding(true);
        textureGridView.setOnItemClickListener(onItemClickListener);

		LayoutParams bottomShadowBgParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bottomShadowBgParams.addRule(ALIGN_PARENT_BOTTOM);
		bottomShadowBgParams.addRule(CENTER_HORIZONTAL);
		shadowBg = new ImageView(context);
		shadowBg.setLayoutParams(bottomShadowBgParams);
		shadowBg.setScaleType(ImageView.ScaleType.FIT_XY);
		shadowBg.setImageDrawable(Utils.getDrawable(context, R.drawable.shadow_bottom));
		
		int bottomPadding = (int) context.getResources().getDimension(R.dimen.filter_list_close_button_bottom_padding);
		int closeWidth = (int) context.getResources().getDimension(R.dimen.filter_list_close_button_width);
		int closeHeight = (int) context.getResources().getDimension(R.dimen.filter_list_close_button_height);
		
		LayoutParams closeParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		closeParams.addRule(ALIGN_PARENT_BOTTOM);
		closeParams.addRule(CENTER_HORIZONTAL);
		closeParams.setMargins(0, 0, 0, bottomPadding);
		
		close = new ImageView(context);
		close.setLayoutParams(closeParams);
		 
		Drawable closeButton = Utils.getDrawable(context, R.drawable.bottom_close);
		closeButton.setBounds(0, 0, closeWidth, closeHeight);
		close.setImageDrawable(closeButton);
		
		close.setOnClickListener(closeListener);
		
		// The order sets the z-order: later children draw over earlier ones, so the shadow and
		// close button sit over the bottom of the grid.
		addView(background);
		addView(textureGridView);
		addView(shadowBg);
		addView(close);
		
	}
	
	// MARK : # Layout Control Method
	
	public void setTextureStickyAdapter () {
		
		ImageService imageService = ImageService.sharedInstance();
		Size<Integer> previewImageSize = imageService.getPreviewSize();

		int fullW = context.getResources().getDisplayMetrics().widthPixels;
		int fullH = context.getResources().getDisplayMetrics().heightPixels;

		itemW = (int)context.getResources().getDimension(R.dimen.filter_list_item_width);
		// Cell height keeps the preview's aspect ratio; e.g. itemW 480 and a 1080x1440 preview
		// give a ratio of 0.444 and itemH 640.
		float ratio = (float) itemW / previewImageSize.width;
		itemH = (int) ((previewImageSize.height) * ratio);
		
		int ITEMWIDTHSPACE = (itemW * 2);
		int EXTRASPACE = fullW - ITEMWIDTHSPACE;
		// The horizontal slack is split in thirds, and half of one third, rounded up, becomes each
		// side's padding; e.g. fullW 1080 and itemW 480 leave 120, so DEFAULTSPACE is 40 and the
		// side padding is 20px.
		int DEFAULTSPACE = EXTRASPACE/3;
		
        textureGridView.setVerticalSpacing(itemVerticalSpacing);
        textureGridView.setPadding(DEFAULTSPACE-DEFAULTSPACE/2, 0, DEFAULTSPACE-DEFAULTSPACE/2, itemVerticalSpacing);
        // With clipping off, cells scroll through the bottom padding instead of being cut at it.
        textureGridView.setClipToPadding(false);
        
		// The adapter is built once with the first item size; later calls only refreshInit the
		// existing one.
		if (textureStickyAdapter == null) {
			textureStickyAdapter = new Adapter_TextureStickyList(context, itemW, itemH);
		}
		else {
			textureStickyAdapter.refreshInit();
		}
		
		textureGridView.setAdapter(textureStickyAdapter);
        textureStickyAdapter.notifyDataSetChanged();
        
        textureListHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				
				// Message 1 is the only one sent, by TextureCacheCheckThread once the first screen
				// is cached.
				if ( msg.what == 1 ) {
					setStickyListUpdate();
					textureListDelegateListener.textureListCacheChackListener();
				}
			}
		};
		
        // Each call starts a new polling thread, which runs until stop is set.
        cacheThrad = new TextureCacheCheckThread();
        cacheThrad.start();
	}
	
	public void setBackgroundBitmap(Bitmap bitmap) {
		// A mutable ARGB_8888 copy is shown, so the background does not depend on the caller's
		// bitmap.
		capturedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		background.setImageBitmap(capturedBitmap);
	}
	
	private boolean getFinishTextureListGetView() {
		
		boolean result = false;
		int fullH = context.getResources().getDisplayMetrics().heightPixels;
		
		// Counts the cells that fill one screen: the rows that fit, times two columns; e.g. fullH
		// 1920, itemH 300 and spacing 20 give 6 rows and 12 cells. The check passes only when the
		// adapter's cache position equals this count exactly.
		int heightLine = fullH / (itemH + itemVerticalSpacing);
		heightLine = heightLine * 2;
		
		if ( textureStickyAdapter.getCachePosition() == heightLine ) {
			result = true;
		}
		
		return result;
	}
	
	public void setSelectItemPosition(int position) {
		textureStickyAdapter.setSelectItemPosition(position);
	}
	
	// MARK : # Listener
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
			
			textureListDelegateListener.textureListClickListener(position);
			
		}
    };
    
    private OnClickListener closeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Closing reports no change and no executor.
			textureListDelegateListener.textureListFinishListener(false, null);
		}
	};

	
	public void resetCachePositionDelegate() {
		stop = false;
		// Clears the stop flag and the adapter's cache counter; a new polling thread is started
		// only by setTextureStickyAdapter.
		textureStickyAdapter.resetCachePosition();
	}
	public void setStickyListUpdate() {
		
		if (textureStickyAdapter.getSelectTextureIndex() < 0) {
			// With no texture selected, a one-pixel scroll over 1 ms moves the grid so its visible
			// cells are laid out and drawn again.
			textureGridView.smoothScrollBy(1, 1);
		}
		
	}
	
	class TextureCacheCheckThread extends Thread {
		
		public void run() {
			super.run();
			
			// Polls every 10 ms; stop is set before posting, so each thread sends at most one
			// message.
			while(!stop) {
				if (getFinishTextureListGetView()) {
					stop = true;
					textureListHandler.sendMessage(Message.obtain(textureListHandler, 1));
				}
				try {
					Thread.sleep(10);
				}
				catch (InterruptedException e) {
					// An interrupt from memoryClear only cuts the sleep short; the loop then exits
					// because stop is already true.
					Log.i("interruptedException", e.getLocalizedMessage());
				}
			}
		}
	}

	public void memoryClear() {
		
		stop = true;
		textureStickyAdapter.memoryClear();
				
		if (!cacheThrad.isInterrupted()) {
			cacheThrad.interrupt();
		}
		
	}
}

/*
 * Shows a scrollable grid of photo thumbnails with three or four columns, a fast-scroll bar and an
 * optional ad banner after the third row. The outer view hosts a scroll view whose content is a
 * ContentLayout. Scroll offsets flow into ContentLayout.refreshPosition, which binds pooled cell
 * layouts to photo indexes near the viewport and unbinds the rest. Thumbnails come either
 * synchronously or from a background LoadThread that hands work to a small thread pool and sets
 * results on the main thread. A generation counter and each cell's tag let stale results be
 * dropped after a cell is reused or the grid is rebuilt.
 */
package com.privodex.lib.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.gallery.ad.JBGalleryAd;
import com.privodex.lib.gallery.manager.JBGalleryStoreManager;
import com.privodex.lib.gallery.manager.JBGalleryViewManager;
import com.privodex.lib.gallery.model.JBGalleryPictureInfo;
import com.privodex.lib.gallery.model.JBGalleryPictureInfoList;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.ui.JBScrollView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class JBGalleryPhotoListView extends ViewGroup {

	private static final String TAG = "PhotoListView";
	
    private static final String[] THUMB_PROJECTION = new String[] { MediaStore.Images.Media.DATA };
    
    /**
     * Tag value for a pooled cell that is bound to no photo index; getBitmap returns null for it
     * and the load loop skips it.
     */
    private static final int NO_POSITION = -1;
    
    /**
     * Shared list of picture info; performLoadPhotoList selects which set it exposes, and every
     * index bound to a cell is looked up here.
     */
    private JBGalleryPictureInfoList pictureInfoList = JBGalleryPictureInfoList.getInstance();
	
	JBScrollView scrollView;
	
	LinearLayout scrollContentLayout;
	
	JBGalleryFastScrollBar scrollBar;
	ContentLayout photoContentLayout;
	
	private OnPhotoListListener onPhotoListListener;
	
	/**
	 * Height of the area reserved at the top: it becomes the scroll view's top padding, shortens
	 * the scroll bar and offsets the bar's vertical centring.
	 */
	private int scrollTitleConditionHeight;
	
	//	Interfaces
	
	public interface OnPhotoListListener {
		public void onItemClick(View view, int position);
		public void onAdClick();
		public void onLoaded();
	}
    
	//  PhotoListView
	
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
	}
	
    /**
     * shortPickerView must already be measured, because its measured width and height size the
     * scroll bar and the cell grid here.
     */
    public JBGalleryPhotoListView(Context context, View shortPickerView, int cellSpacingLength, int photoListViewContitionHeight) {
        super(context);
        
        scrollTitleConditionHeight = photoListViewContitionHeight;
        
        scrollView = new JBScrollView(context);
        // With clipToPadding off and a top padding equal to the reserved height, content starts
        // below that area but can scroll up underneath it.
        scrollView.setClipToPadding(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setPadding(0, photoListViewContitionHeight, 0, 0);
        scrollView.setOnScrollListener(new JBScrollView.OnScrollListener() 
        {
			@Override
			public void onScrollChanged(JBScrollView scrollView, int l, int t, int oldl, int oldt) {
				onScrollViewScrollChanged(l, t, oldl, oldt);
			}
			
			@Override
			public void onScrollStarted() {
				onScrollViewScrollStarted();
			}
			
			@Override
			public void onScrollEnded() {
				onScrollViewScrollEnded();
			}
        });
        
        scrollContentLayout = new LinearLayout(context);
        scrollContentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollContentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(scrollContentLayout);
        
        addView(scrollView);
        
        scrollBar = new JBGalleryFastScrollBar(context);
        scrollBar.setOnFastScrollChangeListener(new JBGalleryFastScrollBar.OnFastScrollChangeListener() {
			@Override
			public void onThumbChanged(JBGalleryFastScrollBar fastScroll, float thumbPosition) {
				onScrollBarThumbChanged(thumbPosition);
			}
		});
        // The bar's track spans the picker height minus the reserved top area, so it only covers
        // the region where photos are visible.
        scrollBar.setViewHeightAndMargin(shortPickerView.getMeasuredHeight() - photoListViewContitionHeight, (int) JBResource.getDimension("gallery_photo_fast_scroll_top_and_bottom_margin"), (int) JBResource.getDimension("gallery_photo_fast_scroll_right_margin"));
        addView(scrollBar);
        
        // ContentLayout takes the picker's measured width as the full row width for its column
        // maths and the picker height minus the reserved height as its minimum height.
        photoContentLayout = new ContentLayout(context, shortPickerView.getMeasuredWidth(), shortPickerView.getMeasuredHeight(), photoListViewContitionHeight, cellSpacingLength);
        photoContentLayout.setOnContentListener(new OnContentListener() 
        {
			@Override
			public void onContentClick(View view, int position) {
				onPhotoContentClick(view, position);
			}
		});
        scrollContentLayout.addView(photoContentLayout);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
    	// The scroll view gets exactly this view's size, so its viewport equals the visible area
    	// and its padding carves out the reserved top part.
    	scrollView.measure(View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
    	
    	scrollBar.measure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        scrollView.layout(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        
        int scrollBarLeft = this.getMeasuredWidth() - scrollBar.getMeasuredWidth();
        // Centres the bar vertically in the space below the reserved area: with height 1000,
        // reserved 100 and bar 600, top = 100 + (1000 - 600 - 100) / 2 = 250.
        int scrollBarTop = scrollTitleConditionHeight + (this.getMeasuredHeight() - scrollBar.getMeasuredHeight() - scrollTitleConditionHeight) / 2;
        scrollBar.layout(scrollBarLeft, scrollBarTop, scrollBarLeft + scrollBar.getMeasuredWidth(), scrollBarTop + scrollBar.getMeasuredHeight());
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	// A released thread has left its loop and a Java Thread cannot be restarted, so after a
    	// detach the next attach builds and starts a fresh LoadThread; on the first attach the
    	// thread started by the constructor is still live and is kept.
    	if (photoContentLayout.loadThread.releaseThread) {
    		photoContentLayout.loadThread = photoContentLayout.new LoadThread();
    		photoContentLayout.loadThread.start();
    	}
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	// Only sets the release flag; the loop sees it on its next pass and then shuts down its
    	// bitmap pool.
    	photoContentLayout.loadThread.release();
    	super.onDetachedFromWindow();
    }
    
    //  PhotoListView - Scroll
    
    protected void onScrollViewScrollChanged(int x, int y, int oldX, int oldY) {
    	// The non-strong refresh binds cells up to 1.5 cell heights beyond both edges of the
    	// viewport and queues their bitmaps instead of loading them inline.
    	photoContentLayout.refreshPosition(y, false);
    	
    	// The divisor is the largest scroll offset, content height minus the viewport below the
    	// padding; with content 3000, view 1000 and padding 100 it is 2100, so y = 1050 gives
    	// ratio 0.5.
    	scrollBar.setThumbPositionRatio((float) y / (scrollContentLayout.getHeight() - (scrollView.getHeight() - scrollView.getPaddingTop())));
    	scrollBar.showAndHideAnimated(1f);
    }
    
    protected void onScrollViewScrollStarted() {
    	
    }
    
    protected void onScrollViewScrollEnded() {
    	
    }
    
    protected void onScrollBarThumbChanged(float thumbPosition) {
    	// The inverse of the mapping in onScrollViewScrollChanged: the thumb's share of the track
    	// becomes the same share of the largest scroll offset.
    	float ratio = thumbPosition / scrollBar.getTrackLength();
		
		float scrollY = ratio * (scrollContentLayout.getHeight() - (scrollView.getHeight() - scrollView.getPaddingTop()));
		
		scrollView.scrollTo(0, (int) scrollY);
    }
    
    protected void onPhotoContentClick(View view, int position) {
    	onPhotoListListener.onItemClick(view, position);
    }
    
    protected boolean useScrollBar() {
    	// The bar is only useful when the grid is taller than the viewport left under the reserved
    	// area.
    	return scrollContentLayout.getHeight() > scrollView.getHeight() - scrollTitleConditionHeight;
    }
    
    protected int getPhotoSortModeCount() {
    	// The integer form of the sort mode is used as the column count; ContentLayout treats 3 as
    	// three columns and any other value with its four-column arrays.
    	return JBGalleryViewManager.getManager().getSortMode().asInt();
    }
    
    public JBGalleryFastScrollBar getScrollBar() {
    	return scrollBar;
    }
    
    //  PhotoListView - etc, ui
    
    public void setOnPhotoListListener(OnPhotoListListener onPhotoListListener) {
    	this.onPhotoListListener = onPhotoListListener;
    }
    
    public void smoothScrollToTop() {
    	scrollView.smoothScrollTo(0, 0);
    }
    
    /**
     * Does nothing and returns false while the scroll view is scrolling; otherwise it blocks
     * input, rebuilds the grid for the new column count and keeps the same photo at the top.
     */
    public boolean refreshPhotoSortMode() {
    	if (!scrollView.isScrolling()) {
    		JBCInteraction.beginIgnoringAllEvents();
        	
        	// Index of the first photo in the top visible row under the old column count, taken
        	// before refreshCells changes the cell size.
        	final int firstVisibleIndex = photoContentLayout.getFirstVisibleIndex(scrollView.getScrollY());
        	
    		photoContentLayout.refreshCells(getPhotoSortModeCount());
    		
    		// Offset of the same photo's row under the new layout: with 3 columns, cell 354 and
    		// spacing 4, scrollY 3600 gives index 30; with 4 columns and cell 265, row 30 / 4 = 7
    		// gives 7 * 269 = 1883.
    		final int scrollY = photoContentLayout.getScrollY(firstVisibleIndex);
    		// Scrolling, the bar refresh and re-enabling input all wait for the posted runnable,
    		// which runs after the new cells have had requestLayout called on them.
    		photoContentLayout.refreshPosition(scrollY, true, new Runnable() 
    		{
    			@Override
    			public void run() {
    				scrollView.scrollTo(scrollView.getScrollX(), scrollY);
    				
    				showAndRefreshScrollBar();
    				
    				JBCInteraction.endIgnoringAllEvents();
    			}
    		});
    		
    		return true;
    	} 
    	
    	return false;
	}
    
    public void showAndRefreshScrollBar() {
		scrollBar.showAndHideAnimated(1.5f);
    	if (useScrollBar()) {
    		scrollBar.setVisibility(View.VISIBLE);
		} else {
			scrollBar.setVisibility(View.INVISIBLE);
		}
	}
    
    public void loadPhotoList(final int position) {
    	// Jumps to the top without animation, since the grid is rebuilt from offset zero.
    	scrollView.scrollTo(scrollView.getScrollX(), 0);
    	
    	JBCInteraction.beginIgnoringAllEvents();
    	
    	final Runnable interactionRunnable = new Runnable() {
			@Override
			public void run() {
				JBCInteraction.endIgnoringAllEvents();
			}
		};
    	
    	// Until this view has been measured, the grid cannot size its viewport; a new thread polls
    	// the height and then switches back to the main thread to do the load there.
    	if (getMeasuredHeight() == 0) {
    		JBThread.runAsync(new Runnable() 
    		{
    			@Override
    			public void run() {
    				while (getMeasuredHeight() == 0) {
    					JBThread.sleepCurrentThreadUnException(0.025f);
    				}
    				
    				JBThread.runAsyncOnMain(new Runnable() 
    				{
    					@Override
    					public void run() {
    						performLoadPhotoList(position, interactionRunnable);
    					}
    				});
    			}
    		}, JBThread.Type.NEW);
    	} else {
    		performLoadPhotoList(position, interactionRunnable);
    	}
    }
    
    /**
     * Input stays blocked until the completion runnable runs in the posted task after the cells
     * have been bound.
     */
    private void performLoadPhotoList(final int position, final Runnable completion) {
    	pictureInfoList.setIndex(position);
    	
    	// Uses the new list's size as the cell count; refreshCells also unbinds every cell and
    	// bumps the load generation, so thumbnails still pending from the previous list are
    	// dropped.
    	photoContentLayout.refreshCells(getPhotoSortModeCount(), pictureInfoList.getPictureInfoSize());
    	
    	// Removing and re-adding the grid makes the linear layout lay it out again with the height
    	// refreshCells just computed.
    	scrollContentLayout.removeView(photoContentLayout);
    	scrollContentLayout.addView(photoContentLayout);
    	// A strong refresh at offset zero loads the first two rows inline so they have images
    	// before they are shown.
    	photoContentLayout.refreshPosition(0, true);
    	
    	post(new Runnable() {
			@Override
			public void run() {
				if (completion != null) {
					completion.run();
				}
				
				onPhotoListListener.onLoaded();
				
				showAndRefreshScrollBar();
				
				photoContentLayout.refreshSubviewsForLoaded();
			}
		});
    }
    
    public void performShowCompleted() {
    	photoContentLayout.refreshSubviewsForShowCompleted();
    }
    
    public void performHideCompleted() {
    	photoContentLayout.refreshSubviewsForHideCompleted();
    }
    
    //	ContentLayout
    
    private interface OnContentListener {
    	void onContentClick(View view, int position);
    }
    
    /**
     * The scrolling grid itself: it keeps a fixed pool of item layouts, binds them to photo
     * indexes around the viewport, and places each by index as column = index % columns, row =
     * index / columns.
     */
    private class ContentLayout extends ViewGroup {
    	
    	private int cellSpacingLength;
    	/**
    	 * Minimum height of the grid, the picker height minus the reserved top area; refreshCells
    	 * never sets a smaller height.
    	 */
    	private int defaultContentHeight;
    	/**
    	 * Height the grid measures itself at, recomputed by refreshCells from the row count and
    	 * banner.
    	 */
    	private int viewContentHeight;
    	
    	private int adBannerHeight = 0;
    	private View adBannerView;
    	private JBCBaseLayout adBannerLayout;
    	
    	/**
    	 * Current column count; it selects between the cell3 and cell4 arrays and sets how indexes
    	 * map to rows.
    	 */
    	private int cellContentSortCount;
    	private int cellContentLineCount;
    	private int cellContentCount;
    	private int cellContentHeight;
    	
    	/**
    	 * Side length of a square cell in three-column mode; the per-column start and end arrays
    	 * give each column's exact x range.
    	 */
    	private int cell3Length;
    	private int cell3PositionStart[] = new int[3];
    	private int cell3PositionEnd[] = new int[3];
    	private int cell3Width[] = new int[3];
    	private int cell3Height[] = new int[3];
    	
    	private int cell4Length;
    	private int cell4PositionStart[] = new int[4];
    	private int cell4PositionEnd[] = new int[4];
    	private int cell4Width[] = new int[4];
    	private int cell4Height[] = new int[4];
    	
    	/**
    	 * Pool of unbound layouts; cellUsedLayouts lists bound ones for measure and layout, and
    	 * cellUsedLayoutMap finds the layout bound to an index.
    	 */
    	private Stack<JBGalleryPhotoListItemLayout> cellReusableLayouts;
    	private LinkedList<JBGalleryPhotoListItemLayout> cellUsedLayouts;
    	private Map<Integer, JBGalleryPhotoListItemLayout> cellUsedLayoutMap;
    	
    	private LoadThread loadThread;
    	
    	private OnContentListener onContentListener;
    	
    	//	ContentLayout - Class
    	
    	private class LoadThread extends Thread {
    		
    		/**
    		 * Snapshot of a cell and the tag it held when queued, so the loader can tell if the
    		 * cell was rebound before its turn came.
    		 */
    		private class LoadThreadObject {
    			
    			private JBGalleryPhotoListItemLayout itemLayout;
    			private Object tag;
    			
    			public LoadThreadObject(JBGalleryPhotoListItemLayout itemLayout) {
    				this.itemLayout = itemLayout;
    				this.tag = itemLayout.getTag();
    			}
    			
    			public JBGalleryPhotoListItemLayout getItemLayout() {
    				return itemLayout;
    			}
    			
    			public int getItemPosition() {
    				return (Integer) tag;
    			}
    		}
    		
    		/**
    		 * Filled on the main thread by addLoadBitmap and drained by this thread's run loop, so
    		 * it needs a concurrent queue.
    		 */
    		private Queue<LoadThreadObject> loadLayoutQueue = new ConcurrentLinkedQueue<LoadThreadObject>();
    		
    		private volatile boolean releaseThread;
    		
    		/**
    		 * Generation number: refreshCells increments it, and any queued task whose captured
    		 * value no longer matches drops its bitmap.
    		 */
    		private int clearBitmapThreadCount = 0;
    		
    		private ThreadPoolExecutor bitmapThreadPool;
    		
    		public LoadThread() {
    			// With an unbounded work queue, ThreadPoolExecutor never grows past its core size,
    			// so at most three decodes run at once.
    			bitmapThreadPool = new ThreadPoolExecutor(3, 6, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    		}
    		
    		/**
    		 * Returns the cached or newly made thumbnail for the cell's bound index, the
    		 * placeholder drawable if none could be made, and null for an unbound cell or on any
    		 * exception.
    		 */
    		private Bitmap getBitmap(JBGalleryPhotoListItemLayout loadLayout) {
    			try {
    				BitmapFactory.Options miniThumbOptions = new BitmapFactory.Options();
    		        
    		        BitmapFactory.Options photoSizeOptions = new BitmapFactory.Options();
    		        photoSizeOptions.inSampleSize = 4;
    		        
    		        int position = (Integer) loadLayout.getTag();
    		        if (position != NO_POSITION) {
    		        	JBGalleryPictureInfo pictureInfo = pictureInfoList.getPictureInfo(position);
    		        	int orientation = pictureInfo.getOrientation();
        		        // Cache key derived from the media id, so the same photo reuses its cached
        		        // bitmap across cells and reloads.
        		        String pictureKey = "P" + String.valueOf(pictureInfo.getId());
        		        
        		        Bitmap cacheBitmap = null;
        		        if (JBGalleryStoreManager.getManager().existsCacheBitmap(pictureKey)) {
        		        	cacheBitmap = JBGalleryStoreManager.getManager().getCacheBitmap(pictureKey);
        		        } else {
        		        	File file = new File(pictureInfo.getPath());
        		            if (file.exists() && file.length() != 0) {
        		                Bitmap originalBitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(),
														        pictureInfo.getId(),
														        MediaStore.Images.Thumbnails.MINI_KIND,
														        miniThumbOptions);
        		                // When the media store yields no thumbnail, the file is decoded at
        		                // a quarter of its width and height.
        		                if (originalBitmap == null) {
        		                	originalBitmap = BitmapFactory.decodeFile(pictureInfo.getPath(), photoSizeOptions);
                                }
        		                
        		                int bitmapLengthLine = originalBitmap.getWidth();
        		                if (bitmapLengthLine <= originalBitmap.getHeight()) {
        		                	bitmapLengthLine = originalBitmap.getHeight();
        		                }
        		                
        		                float scale = 1.0f;
        		                
    		                	// Shrinks by the longest side: a 1024 x 768 thumbnail has longest
    		                	// side 1024 > 512, so scale 0.25 gives 256 x 192; a 300-pixel side
    		                	// gives 0.5, and 256 or less stays at full size.
    		                	if (bitmapLengthLine > 512) {
    		                		scale = 0.25f;
	    	                	}
    		                	else if (bitmapLengthLine > 256) {
    		                		scale = 0.5f;
	    	                	}
    		                
        			        	// Only an unrotated, unscaled bitmap is used as is; otherwise one
        			        	// matrix both scales and rotates by the stored orientation.
        			        	if (orientation == 0 && scale == 1.0f) {
        			        		cacheBitmap = originalBitmap;
        			        	} else {
        			        		int scaleWidth = (int) (originalBitmap.getWidth() * scale);
        			        		int scaleHeight = (int) (originalBitmap.getHeight() * scale);
        			        		
        			        		Matrix matrix = new Matrix();
        			        		matrix.setScale(scale, scale);
        			        		matrix.postRotate(orientation, scaleWidth / 2.0f, scaleHeight / 2.0f);
        			        		cacheBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
        			        		// createBitmap can return its source unchanged, so the source
        			        		// is recycled only when a new bitmap was made.
        			        		if (originalBitmap != cacheBitmap) {
        			        			originalBitmap.recycle();
        			        		}
        			        	}
        		                
        		                JBGalleryStoreManager.getManager().saveCacheBitmap(cacheBitmap, pictureKey);
        		            } else {
        		                Log.i(TAG, "file == null : " + pictureInfo.getPath());
        		            }
        		        }
        		        
        		        // Reached both when the file is missing or empty and when nothing was
        		        // decoded, so the cell shows the placeholder rather than nothing.
        		        if (cacheBitmap == null) {
    		            	cacheBitmap = BitmapFactory.decodeResource(ContentLayout.this.getContext().getResources(), JBResource.getId("drawable", "gallery_none"));
    		            }
        		        
        		        return cacheBitmap;
    		        }
    		        
    		        return null;
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			
    			return null;
    		}
    		
    		/**
    		 * Runs on the caller's thread, ahead of any bitmap, so the cell knows the photo's
    		 * proportions before the image arrives.
    		 */
    		private void refreshLoadLayoutView(JBGalleryPhotoListItemLayout loadLayout) {
    			int position = (Integer) loadLayout.getTag();
		        JBGalleryPictureInfo pictureInfo = pictureInfoList.getPictureInfo(position);
		        int orientation = pictureInfo.getOrientation();
		        
		        // Decoding with inJustDecodeBounds reads only the dimensions; they are stored in
		        // the picture info so each photo is probed once.
		        if (!pictureInfo.isSized()) {
		        	BitmapFactory.Options photoSizeOptions = new BitmapFactory.Options();
		        	photoSizeOptions.inJustDecodeBounds = true;
		        	BitmapFactory.decodeFile(pictureInfo.getPath(), photoSizeOptions);
		        	
		        	pictureInfo.setSize(photoSizeOptions.outWidth, photoSizeOptions.outHeight);
		        }
		        
		        // For any orientation other than 0 or 180 the displayed picture is turned on its
		        // side, so width and height are swapped.
		        if (orientation == 0 || orientation == 180) {
		        	loadLayout.setBitmapSize(pictureInfo.getWidth(), pictureInfo.getHeight());
		        } else {
		        	loadLayout.setBitmapSize(pictureInfo.getHeight(), pictureInfo.getWidth());
		        }
		        
		        // Three-column cells are set not to fill, and cells in every other mode are set to
		        // fill.
		        if (cellContentSortCount == 3) {
		        	loadLayout.setFill(false);
				} else {
					loadLayout.setFill(true);
				}
		        
		        loadLayout.refreshBaseLayout();
    		}
    		
    		public void clearBitmapThread() {
    			clearBitmapThreadCount++;
    		}
    		
    		/**
    		 * Runs entirely on the calling thread, decoding the bitmap before the cell is sized
    		 * and shown.
    		 */
    		public void addLoadBitmapSync(JBGalleryPhotoListItemLayout loadLayout) {
    			Bitmap bitmap = getBitmap(loadLayout);
    			refreshLoadLayoutView(loadLayout);
    			loadLayout.setBitmap(bitmap);
    		}
    		
    		/**
    		 * Sizes the cell now and queues it; the tag snapshot in LoadThreadObject is what lets
    		 * a later reuse of this cell cancel the load.
    		 */
    		public void addLoadBitmap(JBGalleryPhotoListItemLayout loadLayout) {
    			refreshLoadLayoutView(loadLayout);
    			
    			LoadThreadObject loadThreadObject = new LoadThreadObject(loadLayout);
    			addLoadThreadObject(loadThreadObject);
    		}
    		
    		public void release() {
    			releaseThread = true;
    		}
    		
    		public LoadThreadObject getLoadThreadObject() {
    			return loadLayoutQueue.poll();
    		}
    		
    		public void addLoadThreadObject(LoadThreadObject loadThreadObject) {
    			loadLayoutQueue.add(loadThreadObject);
    		}
    		
    		@Override
    		public void run() {
    			// Polls rather than blocks: it sleeps briefly when the queue is empty, so release
    			// is noticed within one sleep.
    			while (!releaseThread) {
    				if (!loadLayoutQueue.isEmpty()) {
    					LoadThreadObject loadThreadObject = null;
    					try {
    						loadThreadObject = getLoadThreadObject();
						} catch (Exception e) {
							
						}
    					
    					if (loadThreadObject != null) {
    						final JBGalleryPhotoListItemLayout loadLayout = loadThreadObject.getItemLayout();
    						final int nowPosition = loadThreadObject.getItemPosition();
    						
    						final int itemPosition = (Integer) loadThreadObject.getItemLayout().getTag();
    						// Captured here so the pool task can tell if refreshCells ran after it
    						// was queued.
    						final int nowBitmapThreadCount = clearBitmapThreadCount;
    						// Skip layouts that were reused for another position since being queued
    						if (itemPosition != NO_POSITION && nowPosition == itemPosition) {
								bitmapThreadPool.execute(new Runnable() 
								{
									@Override
									public void run() {
										// The tag and generation are checked again before
										// decoding, after decoding and on the main thread before
										// setting, because the cell can be rebound or the grid
										// rebuilt at any of these points.
										if (itemPosition == (Integer) loadLayout.getTag() && nowBitmapThreadCount == clearBitmapThreadCount) {
    										final Bitmap bitmap = getBitmap(loadLayout);
    										
    										if (itemPosition == (Integer) loadLayout.getTag() && nowBitmapThreadCount == clearBitmapThreadCount) {
    											JBThread.runSyncOnMain(new Runnable() 
    											{
    												@Override
    												public void run() {
    													if (itemPosition == (Integer) loadLayout.getTag() && nowBitmapThreadCount == clearBitmapThreadCount) {
    														loadLayout.setBitmap(bitmap);
    														loadLayout.showPictureImageView();
    													}
    												}
    											});
    										}
										}
										
										JBThread.sleepCurrentThreadUnException(0.0025f);
									}
								});
							}
    					} else {
    						JBThread.sleepCurrentThreadUnException(0.05f);
    					}
    				} else {
    					JBThread.sleepCurrentThreadUnException(0.05f);
    				}
    			}
    			
    			// Interrupts running decodes and discards queued ones once the release flag has
    			// ended the loop.
    			bitmapThreadPool.shutdownNow();
    		}
    	}
    	
    	//	ContentLayout - Constructor
    	
    	public ContentLayout(Context context, int cellWidth, int cellHeight, int conditionHeight, int cellSpacingLength) {
    		super(context);
    		
    		this.cellSpacingLength = cellSpacingLength;
    		
    		// Minimum grid height: the picker height less the reserved area at the top.
    		defaultContentHeight = cellHeight - conditionHeight;
    		
    		int listCellWidth3 = cellWidth - cellSpacingLength * 4;
			// Three cells and four gaps share the width; flooring leaves a remainder that the
			// middle column absorbs. With width 1080 and spacing 4: length 354, columns at 4-358,
			// 362-718 and 722-1076, so the middle one is 356 wide.
			this.cell3Length = (int) Math.floor(listCellWidth3 / 3.0f);
			
			cell3PositionStart[0] = cellSpacingLength;
			cell3PositionEnd[0] = cell3PositionStart[0] + cell3Length;
			
			cell3PositionEnd[2] = cellWidth - cellSpacingLength;
			cell3PositionStart[2] = cell3PositionEnd[2] - cell3Length;
			
			cell3PositionStart[1] = cell3PositionEnd[0] + cellSpacingLength;
			// The middle column runs from one gap after the first to one gap before the last, so
			// both outer columns stay exactly cell3Length wide and flush with the edge spacing.
			cell3PositionEnd[1] = cell3PositionStart[2] - cellSpacingLength;
			
			for (int i = 0; i < 3; i++) {
				cell3Width[i] = cell3PositionEnd[i] - cell3PositionStart[i];
				// Heights stay at cell3Length, so the column that absorbed the remainder may be
				// slightly wider than tall.
				cell3Height[i] = cell3Length;
			}
			
			int listCellWidth4 = cellWidth - cellSpacingLength * 5;
			// Same idea for four columns, with the third column absorbing the remainder: width
			// 1082 and spacing 4 give length 265, and the third column spans 542-809, 267 wide.
			this.cell4Length = (int) Math.floor(listCellWidth4 / 4.0f);
			
			cell4PositionStart[0] = cellSpacingLength;
			cell4PositionEnd[0] = cell4PositionStart[0] + cell4Length;
			
			cell4PositionStart[1] = cell4PositionEnd[0] + cellSpacingLength;
			cell4PositionEnd[1] = cell4PositionStart[1] + cell4Length;
			
			cell4PositionEnd[3] = cellWidth - cellSpacingLength;
			cell4PositionStart[3] = cell4PositionEnd[3] - cell4Length;
			
			cell4PositionStart[2] = cell4PositionEnd[1] + cellSpacingLength;
			cell4PositionEnd[2] = cell4PositionStart[3] - cellSpacingLength;
			
			for (int i = 0; i < 4; i++) {
				cell4Width[i] = cell4PositionEnd[i] - cell4PositionStart[i];
				cell4Height[i] = cell4Length;
			}
			
			cellContentSortCount = getPhotoSortModeCount();
			
			cellReusableLayouts = new Stack<JBGalleryPhotoListItemLayout>();
			cellUsedLayouts = new LinkedList<JBGalleryPhotoListItemLayout>();
			cellUsedLayoutMap = new LinkedHashMap<Integer, JBGalleryPhotoListItemLayout>();
			
			OnClickListener layoutOnClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onContentListener != null) {
						onContentListener.onContentClick(v, (Integer) v.getTag());
					}
				}
			};
			
			// All 150 cells are created and added as invisible children up front; refreshPosition
			// only rebinds them, so no view is created while scrolling.
			for (int i = 0; i < 150; i++) {
				JBGalleryPhotoListItemLayout loadLayout = new JBGalleryPhotoListItemLayout(context);
				loadLayout.setOnClickListener(layoutOnClickListener);
				loadLayout.setTag(NO_POSITION);
				loadLayout.debugTag = i;
				loadLayout.setVisibility(View.INVISIBLE);
				
				addView(loadLayout);
				cellReusableLayouts.push(loadLayout);
			}
			
			if (JBGalleryAd.useAd()) {
				adBannerHeight = JBGalleryAd.getAdapter().getPhotoListAdViewHeight();
				adBannerView = JBGalleryAd.getAdapter().getPhotoListAdView(context);
				adBannerLayout = new JBCBaseLayout(context);
				adBannerLayout.addView(adBannerView);
				adBannerLayout.setViewAlignment(JBCBaseLayout.ViewAlignment.FILL);
				addView(adBannerLayout);
			}
			
			// Started here for the first attach; onAttachedToWindow replaces it only after it has
			// been released.
			loadThread = new LoadThread();
			loadThread.start();
		}
    	
    	@Override
    	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    		// The grid's height is forced to the value refreshCells computed, whatever the parent
    		// offers.
    		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(viewContentHeight, View.MeasureSpec.EXACTLY));
    		
    		for (JBGalleryPhotoListItemLayout layout : cellUsedLayouts) {
				int position = (Integer) layout.getTag();
				
				int subviewPosition = position % cellContentSortCount;
				
				int width = 0;
				int height = 0;
				
				if (cellContentSortCount == 3) {
					width = cell3Width[subviewPosition];
					height = cell3Height[subviewPosition];
				} else {
					width = cell4Width[subviewPosition];
					height = cell4Height[subviewPosition];
				}
				
				// Cells already at the right size are skipped, so a scroll that rebinds cells does
				// not remeasure every visible one.
				if (layout.getMeasuredWidth() == width && layout.getMeasuredHeight() == height) {
					continue;
				}
				
				layout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
										View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			}
    		
    		if (adBannerLayout != null && adBannerHeight > 0) {
    			adBannerLayout.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(adBannerHeight, View.MeasureSpec.EXACTLY));
			}
    	}
    	
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        	for (JBGalleryPhotoListItemLayout layout : cellUsedLayouts) {
				int position = (Integer) layout.getTag();
				
				int subviewPosition = position % cellContentSortCount;
				// Row and column come from the bound index; for example, index 7 with three
				// columns, cell 354 and spacing 4 is column 1, row 2, so top = 4 + 358 * 2 = 720
				// and left = 362.
				int subviewLine = (int) Math.floor((float) position / cellContentSortCount);
				
				int start = 0;
				int end = 0;
				int top = 0;
				int bottom = 0;
				
				if (cellContentSortCount == 3) {
					start = cell3PositionStart[subviewPosition];
					end = cell3PositionEnd[subviewPosition];
					top = cellSpacingLength + (cell3Length + cellSpacingLength) * subviewLine;
					bottom = top + cell3Length;
				} else {
					start = cell4PositionStart[subviewPosition];
					end = cell4PositionEnd[subviewPosition];
					top = cellSpacingLength + (cell4Length + cellSpacingLength) * subviewLine;
					bottom = top + cell4Length;
				}
				
				// Lines below the ad banner are shifted down by the banner height
				if (adBannerHeight > 0 && viewContentHeight > defaultContentHeight && subviewLine >= 3) {
					top += adBannerHeight + cellSpacingLength;
					bottom += adBannerHeight + cellSpacingLength;
				}
				
				layout.layout(start, top, end, bottom);
	        }
			
			if (adBannerLayout != null && adBannerHeight > 0) {
				int start = 0;
				if (viewContentHeight > defaultContentHeight) {
					// The banner sits right after the third row, (length + spacing) * 3 + spacing,
					// which is 1078 with cell 354 and spacing 4; if the grid only fills its
					// minimum height, the banner is pinned to the bottom instead.
					start = (getCellLength() + cellSpacingLength) * 3 + cellSpacingLength;
				} else {
					start = viewContentHeight - adBannerHeight;
				}
				
				adBannerLayout.layout(0, start, getMeasuredWidth(), start + adBannerHeight);
			}
		}
        
        //	ContentLayout - Set
        
        public void setOnContentListener(OnContentListener onContentListener) {
        	this.onContentListener = onContentListener;
        }
        
        //	ContentLayout - Get
        
        public int getCellLength() {
        	return (cellContentSortCount == 3) ? cell3Length : cell4Length;
	    }
        
        public int getScrollY(int firstVisibleIndex) {
        	// Inverse of getFirstVisibleIndex: the index's row times the row pitch gives that
        	// row's top offset, without the ad shift.
        	int scrollVisibleLineIndex = firstVisibleIndex / cellContentSortCount;
        	int scrollPosition = scrollVisibleLineIndex * (getCellLength() + cellSpacingLength);
        	return scrollPosition;
        }
        
        public int getFirstVisibleIndex(int scrollY) {
        	// Negative offsets such as overscroll count as zero; the result is the first index of
        	// the row at that offset, e.g. offset 1000 with pitch 358 gives row 2 and, with three
        	// columns, index 6.
        	int index = (int) Math.floor((float) (scrollY < 0 ? 0 : scrollY) / (getCellLength() + cellSpacingLength)) * cellContentSortCount;
        	return index;
        }
        
        public int getLastVisibleIndex(int scrollY) {
        	int superParentHeight = 0;
        	
        	// The height used is that of the grid's grandparent, which in this view is the scroll
        	// view, so the range covers one viewport below the offset.
        	if (getParent() != null) {
				if (getParent() instanceof ViewGroup) {
					ViewGroup parent = (ViewGroup) getParent();
					
					if (parent.getParent() != null) {
						if (parent.getParent() instanceof ViewGroup)
						{
							ViewGroup superParent = (ViewGroup) parent.getParent();
							superParentHeight = superParent.getHeight();
						}
					}
				}
        	}
        	
        	// Rounds up to the next row and takes its first index, then clamps to the last photo:
        	// offset 0, viewport 1000 and pitch 358 give ceil(2.79) = 3, so index 9; with five
        	// photos it becomes 4, and with none it is -1, so nothing is bound.
        	int index = (int) Math.ceil((float) (scrollY + superParentHeight) / (getCellLength() + cellSpacingLength)) * cellContentSortCount;
        	if (index >= cellContentCount) {
        		index = cellContentCount - 1;
        	}
        	return index;
        }
        
        //	ContentLayout - Remove
        
        public void clearReusableLayouts() {
        	// Passing NO_POSITION twice keeps nothing, because bound layouts never carry that tag.
        	// Every used layout is returned to the pool.
        	clearReusableLayouts(NO_POSITION, NO_POSITION);
	    }
	    
	    public void clearReusableLayouts(int firstVisibleIndex, int lastVisibleIndex) {
	    	// Layouts are gathered first and moved afterwards, since removing from cellUsedLayouts
	    	// while iterating it would throw a ConcurrentModificationException.
	    	List<JBGalleryPhotoListItemLayout> removeLayouts = new LinkedList<JBGalleryPhotoListItemLayout>();
	    	
	    	for (JBGalleryPhotoListItemLayout layout : cellUsedLayouts) {
				int position = (Integer) layout.getTag();
				if (position >= firstVisibleIndex && position <= lastVisibleIndex) {
					continue;
				}
				
				removeLayouts.add(layout);
			}
	    	
	    	for (JBGalleryPhotoListItemLayout removeLayout : removeLayouts) {
				cellUsedLayouts.remove(removeLayout);
				cellUsedLayoutMap.remove(removeLayout.getTag());
				cellReusableLayouts.push(removeLayout);
				
				// Resetting the tag marks the layout unbound, which also makes any pending load
				// for it fail its tag check.
				removeLayout.setTag(NO_POSITION);
				removeLayout.setVisibility(View.INVISIBLE);
				removeLayout.clearBitmap();
			}
	    }
	    
	    //	ContentLayout - etc, ui
	    
	    public void refreshSubviewsForLoaded() {
			if (adBannerView != null) {
				JBGalleryAd.getAdapter().loadPhotoListAdView(adBannerView, null, null, true);
			}
		}
	    
	    public void refreshSubviewsForShowCompleted() {
	    	
	    }
	    
	    public void refreshSubviewsForHideCompleted() {
			if (adBannerView != null) {
				JBGalleryAd.getAdapter().resetPhotoListAdView(adBannerView);
			}
		}
	    
	    //	ContentLayout - Refresh
	    
	    public void refreshCells(int photoSortModeCount) {
	    	refreshCells(photoSortModeCount, cellContentCount);
	    }
        
        public void refreshCells(int photoSortModeCount, int cellCount) {
        	cellContentCount = cellCount;
			cellContentSortCount = photoSortModeCount;
			// Rows round up, so ten photos in three columns make four rows; the content height is
			// then (4 + 4 * 354) + ... that is (4 + 354) * 4 + 4 = 1436 before the banner.
			cellContentLineCount = (int) Math.ceil((float) cellContentCount / cellContentSortCount);
			
			cellContentHeight = (cellSpacingLength + getCellLength()) * cellContentLineCount + cellSpacingLength;
			
			int contentHeight = cellContentHeight + adBannerHeight;
			// Short grids are stretched to the default height; taller ones get one more spacing
			// added at the bottom.
			if (contentHeight < defaultContentHeight) {
				viewContentHeight = defaultContentHeight;
			} else {
				viewContentHeight = cellSpacingLength + contentHeight;
			}
			
			measure(getMeasuredWidthAndState(), View.MeasureSpec.makeMeasureSpec(viewContentHeight, View.MeasureSpec.EXACTLY));
			
			// Every cell is unbound because the index-to-position mapping has changed, and the
			// generation bump cancels loads already queued for the old mapping.
			clearReusableLayouts();
			loadThread.clearBitmapThread();
        }    
        
        public void refreshPosition(int position, boolean strong) {
			refreshPosition(position, strong, null);
		}
        
        /**
         * Strong mode covers from 1.5 cells above the offset down to the viewport bottom and loads
         * the first rows inline; otherwise the range also extends 1.5 cells below and all loads
         * are queued.
         */
        public void refreshPosition(int position, final boolean strong, final Runnable layoutAfterRunnable) {
        	int firstVisibleIndex = 0;
        	int lastVisibleIndex = 0;
        	
        	if (strong) {
        		// With offset 1000 and cell 354, 1000 - 531 = 469 lies in row 1 at pitch 358, so
        		// binding starts at index 3 in three-column mode.
        		firstVisibleIndex = getFirstVisibleIndex((int) (position - getCellLength() * 1.5f));
            	lastVisibleIndex = getLastVisibleIndex(position);
			} else {
				firstVisibleIndex = getFirstVisibleIndex((int) (position - getCellLength() * 1.5f));
            	lastVisibleIndex = getLastVisibleIndex((int) (position + getCellLength() * 1.5f));
			}
			
			// Cells outside the new range go back to the pool first, so the pops below have as
			// many free layouts as possible.
			clearReusableLayouts(firstVisibleIndex, lastVisibleIndex);
			
			int strongCount = 0;
			for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
				final int pictureInfoIndex = i;
				// Indexes already bound keep their cell and bitmap; only newly exposed indexes
				// take a layout from the pool.
				if (cellUsedLayoutMap.containsKey(pictureInfoIndex)) {
					continue;
				}
				
				JBGalleryPhotoListItemLayout layout = cellReusableLayouts.pop();
				cellUsedLayouts.add(layout);
				cellUsedLayoutMap.put(pictureInfoIndex, layout);
				
				layout.setTag(pictureInfoIndex);
				layout.setVisibility(View.VISIBLE);
				// Drops any image left from the layout's previous binding before it is shown.
				layout.clearBitmap();
				
				// The first rows are loaded synchronously, the rest on the load thread
				if (strong && strongCount < cellContentSortCount * 2) {
					loadThread.addLoadBitmapSync(layout);
					strongCount++;
				} else {
					loadThread.addLoadBitmap(layout);
				}
			}
			
			// Laying out and the caller's follow-up run in a later main-thread task, after all
			// cells have been bound and their tags set.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
					
					if (layoutAfterRunnable != null) {
						layoutAfterRunnable.run();
					}
				}
			});
        }
    }
}

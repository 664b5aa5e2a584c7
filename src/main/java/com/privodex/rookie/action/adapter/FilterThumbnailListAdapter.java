/*
 * Fills a list with filter thumbnails for the theme at ActionFilterController.selectedFilterGroup,
 * plus one trailing option item. resetFilterGroup drops the old bitmaps, bumps groupGeneration and
 * renders on the calling thread the thumbnails that fit in the parent width. getView then binds
 * items from that cache. A missing thumbnail is rendered by ThumbnailProcessTask off the UI
 * thread. The selected position shows a solid colour and icon instead of a thumbnail. Each view's
 * image tag, groupGeneration and processingOrFinishedList together keep late or duplicate renders
 * out of reused views and out of a newer group.
 */
package com.privodex.rookie.action.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView.ScaleType;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.rookie.R;
import com.privodex.rookie.action.ActionFilterController;
import com.privodex.rookie.filter.FilterObject;
import com.privodex.rookie.filter.FilterProcessManager;
import com.privodex.rookie.filter.FunctionObject;
import com.privodex.rookie.filter.FunctionObject.FunctionType;
import com.privodex.rookie.filter.ThemeObject;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.ui.filter.JBFilterThumbItemLayout;
import com.privodex.rookie.util.ThumbnailColorUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterThumbnailListAdapter extends BaseAdapter {

    private static final String TAG = "FilterThumbList";
    /**
     * Number of extra items after the filters; the last position is the option item.
     */
    public static final int FILTER_LIST_OPTION_ITEM = 1;
	private Context context;
	/**
	 * Applied to every item's content on each bind.
	 */
	private float childContentViewDefaultAlpha;	

	/**
	 * View currently drawn in the selected state, so it can be redrawn as a thumbnail when the
	 * selection moves.
	 */
	private JBFilterThumbItemLayout selectedItem;
	
	/**
	 * Unfiltered thumbnail that every render starts from.
	 */
	private JBBitmapInfo thumbBitmapInfo;
	/**
	 * Position keys whose render has started or finished in the current group, so repeated binds
	 * do not render the same thumbnail twice.
	 */
	private ArrayList<String> processingOrFinishedList = new ArrayList<>();
	/**
	 * Incremented on each group reset. Tasks capture it and compare it, on the background thread
	 * too, to discard work begun for an older group.
	 */
	private volatile int groupGeneration = 0;
	
	private int totalCount = 0;
	private int preLoadCount = 0;
	private int curSelectedPosition = -1;
	private int layoutWidth;
	private int layoutHeight;
	private int heightPadding;
	private int leftPadding;
	private int rightPadding;

	/**
	 * Rendered thumbnails keyed by position as a string.
	 */
	private HashMap<String, Bitmap> thumbBitmapCache;

	FilterProcessManager processManager;

	public FilterThumbnailListAdapter(Context context) {

        childContentViewDefaultAlpha = 1.0f;
        thumbBitmapCache = new HashMap<String, Bitmap>();
        processManager = new FilterProcessManager();

        ImageService imageService = ImageService.sharedInstance();
        thumbBitmapInfo = imageService.getThumbnailBitmapInfo();

        this.context = context;

        layoutWidth = (int) context.getResources().getDimension( R.dimen.filter_bot_sub_width );
        layoutHeight = (int) context.getResources().getDimension( R.dimen.filter_bot_sub_height );
        heightPadding = (int) context.getResources().getDimension( R.dimen.filter_bot_sub_height_padding );
        leftPadding = (int) context.getResources().getDimension( R.dimen.filter_bot_sub_item_padding_short );
        rightPadding = (int) context.getResources().getDimension( R.dimen.filter_bot_sub_item_padding_long );
	}

	/**
	 * The previous view is redrawn as a thumbnail only if its tag still shows the previous
	 * position, because a reused view may now show another one.
	 */
	public void setSelectedPosition(View view, int position){
        int preSelectedPosition = curSelectedPosition;
        curSelectedPosition = position;
        ThemeObject theme = ActionFilterController.themes.get(ActionFilterController.selectedFilterGroup);
	    
        if( selectedItem != null ){
			String nowSelectedTag = (String)selectedItem.image.getTag();
			int nowSelectedPosition = Integer.parseInt( nowSelectedTag );

			if( nowSelectedPosition == preSelectedPosition ){
				FilterObject filter = theme.getFilterAt(preSelectedPosition);
                setImageViewState(selectedItem, theme, filter, preSelectedPosition);
			}
		}
	    
	    FilterObject filter = theme.getFilterAt(curSelectedPosition);
		setImageViewState((JBFilterThumbItemLayout)view, theme, filter, curSelectedPosition);
	    selectedItem = (JBFilterThumbItemLayout)view;
	}

	public void resetFilterGroup(int filterPosition, float parentWidth){
	    curSelectedPosition = filterPosition;
	    
	    if( thumbBitmapCache != null && !thumbBitmapCache.isEmpty() ) {
			// Recycles the bitmaps under keys from size-1 down to "0", then clears the map.
			for (int i = thumbBitmapCache.size() - 1; i >= 0; i--) {
				Bitmap bitmap = thumbBitmapCache.remove(String.valueOf(i));
				if (bitmap != null) { bitmap.recycle(); }
			}
			thumbBitmapCache.clear();
		}
	    processingOrFinishedList.clear();
	    // Makes running tasks from the old group drop their results.
	    groupGeneration++;
	    selectedItem = null;

		ThemeObject theme = ActionFilterController.themes.get(ActionFilterController.selectedFilterGroup);

		// Enough items to fill the parent. For example, 1100 / (200 + 16) = 5.09 rounds up to 6,
		// then is capped at the filter count.
		preLoadCount = (int)Math.ceil(parentWidth / (layoutWidth + leftPadding) );

		if( preLoadCount > theme.getFilterCount() ){
			preLoadCount = theme.getFilterCount();
		}

		for (int position = 0; position < preLoadCount; position++) {

            FilterObject filter = theme.getFilterAt(position);
            // Fresh default copies for each filter. Only texture, light leak, film grain and
            // filter functions are applied, and the three texture kinds load this filter's
            // thumbnail-size assets first.
            ArrayList<FunctionObject> functions = theme.copyFunctionsDefaultValue();
            ArrayList<FunctionObject> currentFunctions = new ArrayList<>();
            for (int i = 0; i < functions.size(); i++) {
                FunctionObject function = functions.get(i);
                if (FunctionType.kRKFunctionTexture.equalsIgnoreCase(function.functionType)
                        || FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(function.functionType)
                        || FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(function.functionType)) {
                    FilterProcessManager.refreshTextureWithFilter(filter, function,
                            JBAssetUtil.BitmapType.THUMBNAIL, JBImage.JBImageTextureTransform.JBImageTextureTransformNone);
                    currentFunctions.add(function);
                } else if (FunctionType.kRKFunctionFilter.equalsIgnoreCase(function.functionType)) {
                    currentFunctions.add(function);
                }
            }
            JBBitmapInfo effectedThumbBitmapInfo = processManager.processedImage(thumbBitmapInfo, theme, filter, currentFunctions, false);

			// The bitmap is cached under its position, then the bitmap info is released.
			Bitmap thumbnail = effectedThumbBitmapInfo.getBitmap();
			thumbBitmapCache.put(String.valueOf(position), thumbnail);

			JBImage.releaseBitmapInfo(effectedThumbBitmapInfo);
    

            // The texture-type functions are reset after the render, the same as the background
            // task does.
            for(int i = 0 ; i < functions.size() ; i++) {
                FunctionObject function = functions.get(i);
                if (FunctionType.kRKFunctionTexture.equalsIgnoreCase(function.functionType)
                        || FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(function.functionType)
                        || FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(function.functionType) ) {
                    function.resetValue();
                }
            }
		}
		
		// Makes visible rows rebind and pick up the new cache and selection.
		notifyDataSetChanged();
	}
	
	/**
	 * Example: 10 items, width 200, padding 16 and 24 give 10 * 240 + 40 = 2440.
	 */
	public int getListLastPositionX(){
		return (getCount() * (layoutWidth + leftPadding + rightPadding) ) + leftPadding + rightPadding;
	}

	@Override
	public int getCount() {
		// Returns 0 with no themes or no selected group, so no item is bound in that state.
		if( ActionFilterController.themes == null || ActionFilterController.themes.isEmpty()
                || ActionFilterController.selectedFilterGroup == -1) {
            return 0;
        }
        // Cached here because getView compares positions against it to find the option item.
        totalCount = ActionFilterController.themes.get(ActionFilterController.selectedFilterGroup).
                getFilterList().size() + FILTER_LIST_OPTION_ITEM;
		return totalCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG, "getView position : " + position);

	    JBFilterThumbItemLayout filterItemView;
	    
		if (convertView == null) {
            filterItemView = new JBFilterThumbItemLayout(context, true);
            convertView = filterItemView;
		} else {
			filterItemView = (JBFilterThumbItemLayout) convertView;
		}

        // Reset on every bind because views are reused.
        filterItemView.setContentViewAlpha(childContentViewDefaultAlpha);
        
		// With leftPadding 8 and rightPadding 16, the first item gets (16, 16), middle items (8,
		// 16) and the last (8, 16) as left and right inner padding.
		if( position == 0 ){
			filterItemView.setInnerPadding(leftPadding * 2, heightPadding, rightPadding, heightPadding);
		}else if( position == getCount() - 1){
			filterItemView.setInnerPadding(leftPadding, heightPadding, leftPadding * 2, heightPadding);
		}else{
			filterItemView.setInnerPadding(leftPadding, heightPadding, rightPadding, heightPadding);
		}

		// Records the bound position. Tasks and setSelectedPosition read it to tell whether the
		// view has since been reused.
		filterItemView.image.setTag(String.valueOf(position));
        filterItemView.listIconImage.setVisibility(View.VISIBLE);
        ThemeObject theme = ActionFilterController.themes.get(ActionFilterController.selectedFilterGroup);

        filterItemView.refreshView(theme, position);

        // The last item is the option item: it shows the list icon instead of a filter name
        if (position == totalCount - 1) {
            int itemColor = ThumbnailColorUtil.getPointColor(theme.getFilterGroupName());

            filterItemView.listIconImage.setBackgroundColor(itemColor);
            filterItemView.textLayout.textView.setText("");
        } else {

            FilterObject filter = theme.getFilterAt(position);
            int itemColor = ThumbnailColorUtil.getFilterColor(theme.getFilterGroupName(), position);

            filterItemView.listIconImage.setVisibility(View.INVISIBLE);
            filterItemView.textLayout.textView.setText(filter.getFilterName2().toUpperCase());
            filterItemView.setContentBackgroundColor(itemColor);

            setImageViewState(filterItemView, theme, filter, position);
        }

		return convertView;
	}

	/**
	 * The selected position gets no bitmap, a solid filter colour and the visible icon, and
	 * becomes selectedItem. Any other position uses the cached thumbnail, or starts a render when
	 * it is missing or recycled.
	 */
	private void setImageViewState(JBFilterThumbItemLayout filterItemView, ThemeObject theme, FilterObject filter, int position) {
	    if( position == curSelectedPosition ){

            int itemColor = ThumbnailColorUtil.getFilterColor(theme.getFilterGroupName(), position);

		    filterItemView.image.setImageBitmap( null );
		    filterItemView.image.setScaleType(ScaleType.CENTER);
		    filterItemView.image.setBackgroundColor(itemColor);
		    filterItemView.icon.setVisibility(View.VISIBLE);
		    selectedItem = filterItemView;
	    }else{
			filterItemView.icon.setVisibility(View.INVISIBLE);
			filterItemView.image.setScaleType(ScaleType.CENTER_CROP);
			Bitmap thumbnail = thumbBitmapCache.get(String.valueOf(position));

			if (thumbnail == null || thumbnail.isRecycled()) {
				processTask = new ThumbnailProcessTask(filterItemView, theme, filter, position);
				// With execute, AsyncTask runs tasks one after another on its default serial
				// executor.
				processTask.execute(RookieType.ActionTaskId.TASK_SUB);
			} else {
				filterItemView.image.setImageBitmap(thumbnail);
			}
	    }
	}
	
	public void setContentViewDefaultAlpha( float childContentViewAlpha ){
		this.childContentViewDefaultAlpha = childContentViewAlpha;
	}
	
	/**
	 * Holds only the most recently started task.
	 */
	private ThumbnailProcessTask processTask;
	private class ThumbnailProcessTask extends AsyncTask<Object, Integer, Bitmap> {
		
		private JBFilterThumbItemLayout filterItemView;
		private int position;
		private int tag;
		/**
		 * Captured when the task is built on the UI thread, so it names the group the request
		 * belongs to.
		 */
		private final int generation = groupGeneration;
		private ArrayList<FunctionObject> functions;

		private final ThemeObject theme;
		private final FilterObject filter;
		
		public ThumbnailProcessTask(JBFilterThumbItemLayout filterItemView, ThemeObject theme, FilterObject filter, int position) {
            this.filterItemView = filterItemView;
			this.position = position;
			this.theme = theme;
			this.filter = filter;

			// Private copies for this task, each with skip set, so the render does not share
			// function objects with other tasks.
			functions = theme.copyFunctionsDefaultValue();
			for (int i = 0; i < functions.size(); i++) {
				functions.get(i).skip = true;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears the image so a reused view does not show another position's thumbnail while
			// this one renders.
			filterItemView.image.setImageBitmap(null);
			
			// An old or recycled bitmap for this position is taken out and recycled before it is
			// replaced.
			if( thumbBitmapCache.containsKey(String.valueOf(position)) ){
			    Bitmap bitmap = thumbBitmapCache.remove(String.valueOf(position));
			    bitmap.recycle();
			}
			
			// Tag as bound when the task starts; doInBackground renders only if it equals this
			// task's position.
			tag = Integer.parseInt((String) filterItemView.image.getTag());
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap thumbnail = null;
			
			// Skips the render when the task was cancelled, the view was rebound, or the group has
			// changed.
			if( !isCancelled() && position == tag && generation == groupGeneration ){
				// A position already in the list is not rendered again, and the task then returns
				// the cached bitmap, if any.
				if( !processingOrFinishedList.contains(String.valueOf(position)) ){

					// Marked before rendering, so another bind of this position reads the cache
					// instead of starting a second render.
					processingOrFinishedList.add(String.valueOf(position));

					//******************************
					// Do filter process
					//******************************
					ArrayList<FunctionObject> currentFunctions = new ArrayList<>();
                    for (int i = 0; i < functions.size(); i++) {
                        FunctionObject function = functions.get(i);
                        if (FunctionType.kRKFunctionTexture.equalsIgnoreCase(function.functionType)
                                || FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(function.functionType)
                                || FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(function.functionType)) {
                            FilterProcessManager.refreshTextureWithFilter(filter, function,
                                    JBAssetUtil.BitmapType.THUMBNAIL, JBImage.JBImageTextureTransform.JBImageTextureTransformNone);
                            currentFunctions.add(function);
                        } else if (FunctionType.kRKFunctionFilter.equalsIgnoreCase(function.functionType)) {
                            currentFunctions.add(function);
                        }
                    }
                    JBBitmapInfo effectedThumbBitmapInfo = processManager.processedImage(thumbBitmapInfo, theme, filter, currentFunctions, false);

					thumbnail = effectedThumbBitmapInfo.getBitmap();
					// A group change during the render makes this bitmap stale: it is not cached.
					if (generation == groupGeneration) {
						thumbBitmapCache.put(String.valueOf(position), thumbnail);
					} else {
						thumbnail = null;
					}

					JBImage.releaseBitmapInfo(effectedThumbBitmapInfo);

                    for(int i = 0 ; i < functions.size() ; i++) {
                        FunctionObject function = functions.get(i);
                        if (FunctionType.kRKFunctionTexture.equalsIgnoreCase(function.functionType)
                                || FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(function.functionType)
                                || FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(function.functionType) ) {
                            function.resetValue();
                        }
                    }

				} else {
					thumbnail = thumbBitmapCache.get(String.valueOf(position));
				}
			} else {
				Log.d( "test", "------------ " );
				Log.d( "test", "thumbnail Thread CANCEL 2 " );
				Log.d( "test", "------------ " );
				
				// Unmarked so that a later bind of this position can start a render again.
				processingOrFinishedList.remove( String.valueOf(position) );
			}
			return thumbnail;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if( isCancelled() ){
				Log.d( "test", "------------ " );
				Log.d( "test", "thumbnail Thread CANCEL 1 " );
				Log.d( "test", "------------ " );
				
				// Unmarked so that a later bind can retry.
				processingOrFinishedList.remove( String.valueOf(position) );
			}else{
				// Set only when there is a bitmap and the view still shows this position.
				if( bitmap != null && generation == groupGeneration && position == Integer.parseInt((String) filterItemView.image.getTag()) ){
					filterItemView.image.setImageBitmap(bitmap);
				}
			}
		}
	}
}

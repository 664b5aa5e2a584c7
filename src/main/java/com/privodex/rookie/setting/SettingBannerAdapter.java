/*
 * Adapter for a horizontal banner strip of square images loaded from asset paths. The item count
 * is the number of items that fit the display width plus twice the list length, and positions wrap
 * around the list. getView returns the ImageView at once and fills it either from a shared
 * LruCache or from a background decode. The bitmap is posted to the main thread and set only if
 * the view still shows that position. clearCache recycles every cached bitmap and drops the cache,
 * so the adapter must not draw afterwards.
 */
package com.privodex.rookie.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;

import java.util.ArrayList;

public class SettingBannerAdapter extends BaseAdapter {

	private final String TAG = "BannerAdapter"; 

	// Adapter context
	private Context context;

	// view setting
	private JBSize<Integer> resourceSize;
	private ArrayList<String> resourceList = new ArrayList<String>();

	// adapter
	private int childCount;

	private LruCache<String, Bitmap> lruCache;

	public SettingBannerAdapter(Context c, ArrayList<String> resourceList) {
		this.context = c;
		this.resourceList = resourceList;

		// LruCache counts each entry as 1 by default, so this keeps up to 20 bitmaps rather than
		// 20 bytes.
		this.lruCache = new LruCache<String, Bitmap>(20);

		initViewSize();
	}

	private void initViewSize() {

		int size = (int) JBResource.getDimension("setting_shop_banner_list_height");
		this.resourceSize = new JBSize<Integer>(size, size);

		int len = resourceList.size() * 2;
		// Example: a display width of 1080, an item size of 180 and 3 resources give 1080 / 180 +
		// 6 = 12 items.
		this.childCount = JBDevice.getDisplaySize().width / resourceSize.width + len;
	}
	
	public JBSize<Integer> getResourceSize() {
		return resourceSize;
	}

	@Override
	public int getCount() {
		return childCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A recycled view keeps its holder in its tag. Overwriting the holder's position makes
		// earlier loads for this view see a mismatch and skip.
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder(context);
			convertView = holder.resourceImageView;
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		final ViewHolder capturedHolder = holder;
		final LruCache<String, Bitmap> cache = lruCache;

		JBThread.runAsync(new Runnable() {
			@Override
			public void run() {

				Bitmap bitmap = null;

				// Positions wrap around the list: with 3 resources, position 7 shows resource 1.
				int index = position % resourceList.size();

				bitmap = cache.get(resourceList.get(index));
				if(bitmap == null) {

					BitmapFactory.Options option = new BitmapFactory.Options();
					// An inSampleSize of 2 decodes at half the width and height, which is a
					// quarter of the pixels.
					option.inSampleSize = 2;

					bitmap = JBAssetUtil.getBitmap(resourceList.get(index), null, option);
					cache.put(resourceList.get(index), bitmap);
				}

				final Bitmap finalBitmap = bitmap;
				// Loads are not cancelled: a late bitmap from an earlier position is ignored.
				JBThread.runAsyncOnMain(new Runnable() {
					@Override
					public void run() {
						if (capturedHolder.position != position) return;
						// A bitmap recycled by clearCache before this runs is not set, because a
						// recycled bitmap cannot be drawn.
						if (finalBitmap != null && finalBitmap.isRecycled()) return;
						capturedHolder.resourceImageView.setImageBitmap(finalBitmap);
					}
				});
			}
		}, JBThread.Type.NEW);

		return convertView;
	}

	private class ViewHolder {

		public ImageView resourceImageView;
		public int position;

		public ViewHolder(Context context) {
			resourceImageView = new ImageView(context);
			resourceImageView.setMinimumWidth(resourceSize.width);
			resourceImageView.setMinimumHeight(resourceSize.height);
		}
	}

	public void clearCache() {

		// After this call the cache field is null, so getView must not run again on this adapter.
		context = null;

        Log.w(TAG, "lruCache : " + lruCache.putCount() + " / " + lruCache.size());

		for(int i=0; i<resourceList.size(); i++) {
			Bitmap bitmap = lruCache.get(resourceList.get(i));
            if(bitmap != null) {
                Log.e(TAG, "bitmap : " + bitmap);
                bitmap.recycle();
            }
		}

		if(lruCache.putCount() > 0) {
			lruCache.evictAll();
		}
		lruCache = null;
	}
}

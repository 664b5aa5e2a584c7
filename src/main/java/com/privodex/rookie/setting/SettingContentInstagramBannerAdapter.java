/*
 * Supplies square image cells for a settings banner, reporting more cells than there are images so
 * that positions wrap around the image list. Each position maps to an image path by modulo; the
 * bitmap is looked up in an LruCache of 20 entries keyed by path, decoded from assets on a new
 * thread if missing, and set on the main thread only while the holder still shows that position.
 * ViewHolder builds a fixed-size cell with a border image behind a centered content image.
 * clearCache recycles every cached bitmap and drops both the cache and the context, so it must be
 * the last call on the adapter.
 */
package com.privodex.rookie.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;

import java.util.ArrayList;

public class SettingContentInstagramBannerAdapter extends BaseAdapter {

    private final String TAG = "InstagramBanner";

    private Context context;
    private JBSize<Integer>    layoutSize;
    private JBSize<Integer>    resourceSize;
    private int childCount;

    private ArrayList<String> resourceList = new ArrayList<String>();

    private LruCache<String, Bitmap> lruCache;

    public SettingContentInstagramBannerAdapter(Context context, ArrayList<String> resourceList) {

        this.context = context;
        this.resourceList = resourceList;

        // LruCache with the default sizeOf counts entries, so at most 20 bitmaps are kept,
        // whatever their byte size.
        lruCache = new LruCache<String, Bitmap>(20);

        initViewSize();
    }

    private void initViewSize() {

        int layoutLength   = (int)JBResource.getDimension("setting_instagram_banner_item_layout_length");
        int resourceLength = (int)JBResource.getDimension("setting_instagram_banner_item_resource_length");

        layoutSize = new JBSize<Integer>(layoutLength, layoutLength);
        resourceSize = new JBSize<Integer>(resourceLength, resourceLength);

        // Cell count is twice the image count plus the number of cells that fit across the screen;
        // for example, 5 images, a 1080 px display and 200 px cells give 10 + 5 = 15.
        childCount = (resourceList.size()) * 2 + (JBDevice.getDisplaySize().width) / layoutSize.width;
    }

    /**
     * Returns the outer cell size (layoutSize), not the smaller inner image size.
     */
    public JBSize<Integer> getResourceSize() {
        return layoutSize;
    }

    @Override
    public int getCount() {

        return childCount;
    }

    @Override
    public Object getItem(int i) {
        // No item objects are exposed; callers work from the position alone.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder(context);
            convertView = holder.layout;

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Reset on every bind so a recycled cell always shows the setting_insta border.
        holder.borderImageView.setBackgroundResource(JBResource.getId("drawable", "setting_insta"));
        // Stored on the holder so the main-thread callback below can tell whether the view has
        // been rebound since this load started.
        holder.position = position;

        final ViewHolder finalHolder = holder;
        final LruCache<String, Bitmap> cache = lruCache;

        // The bitmap is decoded off the main thread and then set on the main thread. A recycled
        // holder may briefly show the previous image; a late result from an earlier position is
        // ignored.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                // resourceList must be non-empty here; for example, position 7 with 5 images uses
                // index 2, so the list repeats across the extra cells.
                int index = position % resourceList.size();
                Bitmap bitmap = cache.get(resourceList.get(index));

                if (bitmap == null) {

                    bitmap = JBAssetUtil.getBitmap(resourceList.get(index));
                    cache.put(resourceList.get(index), bitmap);
                }

                final Bitmap finalBitmap = bitmap;

                JBThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (finalHolder.position != position) return;
                        // Bitmaps recycled by clearCache are skipped so a recycled bitmap is never
                        // drawn.
                        if (finalBitmap != null && finalBitmap.isRecycled()) return;
                        finalHolder.resourceImageView.setImageBitmap(finalBitmap);
                    }
                });
            }
        }, JBThread.Type.NEW);

        return convertView;
    }

    public void clearCache() {

        // The context is dropped first; no new ViewHolder can be built after this.
        context = null;

        // Only paths still in the cache are recycled; entries already evicted by the 20-entry
        // limit are not touched here.
        for (int i=0; i<resourceList.size(); i++) {
            Bitmap bitmap = lruCache.get(resourceList.get(i));
            if (bitmap != null) bitmap.recycle();
        }

        // evictAll runs only if anything was ever put into the cache.
        if (lruCache.putCount() > 0) {
            lruCache.evictAll();
        }

        lruCache = null;
    }

    /**
     * Plain holder stored in the cell's tag; position is rewritten on every bind.
     */
    private class ViewHolder {

        public RelativeLayout layout;
        public ImageView borderImageView;
        public ImageView resourceImageView;
        public int position;

        public ViewHolder(Context context) {

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);

            layout = new RelativeLayout(context);
            layout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams borderImageViewParams  = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);
            borderImageViewParams.leftMargin = 0;
            borderImageViewParams.topMargin = 0;

            borderImageView = new ImageView(context);
            borderImageView.setLayoutParams(borderImageViewParams);

            RelativeLayout.LayoutParams resourceImageViewParams  = new RelativeLayout.LayoutParams(resourceSize.width, resourceSize.height);
            // Centers the content image in the cell; for example, a 200 px cell and a 160 px image
            // give margins of 20 px.
            resourceImageViewParams.leftMargin = (layoutSize.width - resourceSize.width) / 2;
            resourceImageViewParams.topMargin = (layoutSize.height - resourceSize.height) / 2;

            resourceImageView = new ImageView(context);
            resourceImageView.setLayoutParams(resourceImageViewParams);

            // Added in this order so the border image is drawn beneath the content image.
            layout.addView(borderImageView);
            layout.addView(resourceImageView);
        }
    }
}

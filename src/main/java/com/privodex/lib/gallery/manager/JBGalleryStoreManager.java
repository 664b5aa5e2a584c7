/*
 * A process-wide singleton that queries the media store for image rows and shares an in-memory
 * bitmap cache keyed by string. register must run before loadPictureInfos, because the query goes
 * through the stored context. Each picture object is placed in both the flat list and its folder's
 * list.
 */
package com.privodex.lib.gallery.manager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.LruCache;

import com.privodex.lib.gallery.model.JBGalleryPictureInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reads the photos of the media store, newest first, and keeps their thumbnails in memory. */
public class JBGalleryStoreManager {

    private static final JBGalleryStoreManager manager = new JBGalleryStoreManager();

    /**
     * Column order matters: loadPictureInfos reads the cursor by index 0 to 3 in exactly this
     * order.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    private Context context;

    /** Thumbnails by key, up to an eighth of the heap. */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public static JBGalleryStoreManager getManager() {
        return manager;
    }

    public void register(Context context) {
        // Keeps the application context, so this singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    /** Every photo, newest first; each folder's photos are also put in folders under its name. */
    public List<JBGalleryPictureInfo> loadPictureInfos(Map<String, List<JBGalleryPictureInfo>> folders) {
        List<JBGalleryPictureInfo> pictureInfos = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor yields an empty list and leaves folders untouched.
        if (cursor == null) return pictureInfos;
        while (cursor.moveToNext()) {
            JBGalleryPictureInfo pictureInfo = new JBGalleryPictureInfo(cursor.getLong(0), cursor.getString(1), cursor.getInt(2));
            pictureInfos.add(pictureInfo);
            String folder = cursor.getString(3);
            // A folder's list is created with its first photo. Rows arrive newest first, so an
            // insertion-ordered map lists folders by their newest photo.
            if (!folders.containsKey(folder)) folders.put(folder, new ArrayList<JBGalleryPictureInfo>());
            folders.get(folder).add(pictureInfo);
        }
        cursor.close();
        return pictureInfos;
    }

    public boolean existsCacheBitmap(String key) {
        // The lookup also marks the entry as recently used, which affects eviction order.
        return cache.get(key) != null;
    }

    public Bitmap getCacheBitmap(String key) {
        return cache.get(key);
    }

    public void saveCacheBitmap(Bitmap bitmap, String key) {
        cache.put(key, bitmap);
    }
}

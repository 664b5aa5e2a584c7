/*
 * Feeds a list view one row per texture plus a closing "view more" row. Thumbnails load lazily on
 * first display and are kept by position until memoryClear recycles them. The selected position
 * only controls which row's image gets a border.
 */
package com.privodex.rookie.action.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.rookie.R;
import com.privodex.rookie.texture.TextureController;
import com.privodex.rookie.ui.texture.JBTextureThumbItemLayout;

import java.util.HashMap;

/**
 * The texture strip: one thumbnail a texture of TextureController.textureList, the selected one
 * bordered, then a last "view more" item that opens the full list.
 */
public class TextureThumbnailListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Filled lazily in getView and emptied by memoryClear; a later getView loads the thumbnail
     * again.
     */
    private final HashMap<Integer, Bitmap> thumbnails = new HashMap<Integer, Bitmap>();
    /**
     * With -1 no row is bordered.
     */
    private int selectItemPosition = -1;

    public TextureThumbnailListAdapter(Context context) {
        this.context = context;
    }

    public void setSelectItemPosition(int position) {
        selectItemPosition = position;
    }

    /** Drops the loaded thumbnails. */
    public void memoryClear() {
        for (Bitmap bitmap : thumbnails.values()) {
            // Null is checked because a failed load is stored as null.
            if (bitmap != null) bitmap.recycle();
        }
        thumbnails.clear();
    }

    @Override
    public int getCount() {
        // The +1 is the "view more" row: with 12 textures there are 13 rows, and position 12 is
        // "view more".
        return TextureController.textureList.getItemSize() + 1;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every field set below must be set on every call.
        JBTextureThumbItemLayout item = convertView != null ? (JBTextureThumbItemLayout) convertView : new JBTextureThumbItemLayout(context);
        item.setPaddingPositionAt(position, getCount());

        if (position < TextureController.textureList.getItemSize()) {
            // containsKey rather than a null check means a thumbnail that loaded as null is not
            // retried.
            if (!thumbnails.containsKey(position)) {
                thumbnails.put(position, JBAssetUtil.getTextureBitmap(
                        TextureController.textureList.getItemInfo(position).getTextureResourceName(), JBAssetUtil.BitmapType.THUMBNAIL));
            }
            item.image.setImageBitmap(thumbnails.get(position));
            item.text.setText(TextureController.textureList.getItemInfo(position).getTextureName());
        } else {
            // The image is cleared because a recycled row may still show a thumbnail.
            item.image.setImageBitmap(null);
            item.text.setText(R.string.texture_view_more);
        }
        // Set for every row, so a recycled row loses a stale border.
        item.image.setBorderEnable(position == selectItemPosition);
        return item;
    }
}

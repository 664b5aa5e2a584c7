/*
 * Feeds an AdapterView one ImageView cell per drawable resource id in the array given at
 * construction. getView inflates a cell only when no recycled view is offered. It keeps the cell's
 * ImageView in a holder stored as the view's plain tag, then rebinds the image for the current
 * position.
 */
package com.ixlefen.xihdjp.crazyemoji.bighead.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixlefen.xihdjp.crazyemoji.R;

public class BHIconAdapter extends BaseAdapter {
    LayoutInflater inflater;
    int[] resIdArr;
    Context mContext;

    public BHIconAdapter(Context context, int[] resId) {
        inflater = LayoutInflater.from(context);
        resIdArr = resId;
        mContext = context;
    }

    @Override
    public int getCount() {
        return resIdArr.length;
    }

    @Override
    public Object getItem(int position) {
        return resIdArr[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_custom_bh_icon, null);
            holder.imgView = convertView
                    .findViewById(R.id.wx_attach_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.imgView.setImageResource(resIdArr[position]);
        // The resource id goes under a separate keyed tag so it doesn't replace the holder in the
        // plain tag; it is rewritten on every bind because a recycled cell may have shown another
        // position.
        convertView.setTag(R.id.bh_icon_tag_txt, resIdArr[position]);
        return convertView;
    }

    private class ViewHolder {
        ImageView imgView;
    }

}

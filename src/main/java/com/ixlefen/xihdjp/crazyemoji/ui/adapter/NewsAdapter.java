/*
 * Binds a list of parsed news items to item_news rows. The holder looks up the four views once per
 * row. onBindViewHolder fills them and loads the thumbnail with Glide. A tap on a row sends an
 * ACTION_VIEW intent for the item's url.
 */
package com.ixlefen.xihdjp.crazyemoji.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixlefen.xihdjp.crazyemoji.R;
import com.ixlefen.xihdjp.crazyemoji.ui.entity.News;

import java.util.List;

/**
 * One row per news item: picture, title, source and date; a tap opens the item's link.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.Holder> {
    private final Context context;
    /**
     * The caller's list is stored by reference, not copied, so changes to it appear only after the
     * caller notifies the adapter.
     */
    private final List<News.ResultBean.Data> list;

    public NewsAdapter(Context context, List<News.ResultBean.Data> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself; parent is still passed so the
        // row's root layout params are applied.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_news, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final News.ResultBean.Data item = list.get(position);
        holder.title.setText(item.title);
        holder.source.setText(item.author_name);
        holder.date.setText(item.date);
        // The same default image shows while the picture loads and when the load fails.
        Glide.with(context).load(item.thumbnail_pic_s).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).centerCrop().into(holder.pic);
        // The click listener is replaced on every bind, so a recycled row always opens the url of
        // the item now bound to it.
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.url))));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView pic;
        final TextView title, source, date;

        Holder(View view) {
            super(view);
            pic = view.findViewById(R.id.news_pic);
            title = view.findViewById(R.id.news_title);
            source = view.findViewById(R.id.news_source);
            date = view.findViewById(R.id.news_date);
        }
    }
}

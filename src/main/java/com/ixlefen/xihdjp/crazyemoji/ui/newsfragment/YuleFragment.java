/*
 * Lists the "yule" news category vertically. BaseFragment inflates the layout; this class then
 * finds the RecyclerView and asks the RequestManager instance for that category, registering
 * itself for the reply. When onNewsSuccess receives a non-null list it attaches a fresh vertical
 * layout manager and NewsAdapter; failures are not shown.
 */
package com.ixlefen.xihdjp.crazyemoji.ui.newsfragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlefen.xihdjp.crazyemoji.R;
import com.ixlefen.xihdjp.crazyemoji.ui.adapter.NewsAdapter;
import com.ixlefen.xihdjp.crazyemoji.ui.entity.News;
import com.ixlefen.xihdjp.crazyemoji.ui.https.RequestManager;
import com.ixlefen.xihdjp.crazyemoji.ui.listener.OnNewsListener;

import java.util.List;

public class YuleFragment extends BaseFragment implements OnNewsListener {
    private RecyclerView mRecyclerView;
    private NewsAdapter newsAdapter;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view from the superclass is the inflated layout the RecyclerView lookup depends on.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mRecyclerView=view.findViewById(R.id.recyclerView);
        // Each view creation sends the request, so a rebuilt view fetches the category again.
        RequestManager.getInstance().requestNews("yule",this);
        return view;
    }

    @Override
    public int getContentId() {
        return R.layout.fragment_news_child;
    }

    @Override
    public void onNewsSuccess(List<News.ResultBean.Data> list) {
        // Null input leaves the RecyclerView without an adapter.
        if (list!=null){
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            newsAdapter=new NewsAdapter(getContext(),list);
            // With 22 items the cache holds up to 22 bound off-screen views, so scrolling back
            // avoids rebinding.
            mRecyclerView.setItemViewCacheSize(list.size());
            mRecyclerView.setAdapter(newsAdapter);;
        }

    }

    @Override
    public void onNewsFail(int status_code, String _info) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}

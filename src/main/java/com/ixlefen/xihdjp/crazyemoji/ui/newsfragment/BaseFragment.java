/*
 * Base for fragments that supply only a layout id: it inflates that layout, binds ButterKnife
 * views to it, then runs four optional hooks in a fixed order.
 */
package com.ixlefen.xihdjp.crazyemoji.ui.newsfragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseFragment extends Fragment {
    private Unbinder unbinder;
    private View root =null;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false, so the container only supplies layout parameters and the fragment
        // manager attaches the view itself.
        root = inflater.inflate(getContentId(), container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder=ButterKnife.bind(this,root);
        // The hooks run after binding, so overrides can already use bound views; initData receives
        // the saved state, which is null when there is none.
        initData(savedInstanceState);
        initWidget();
        initClick();
        processLogic();
    }
    @LayoutRes
    public abstract int getContentId();
    protected void initData(Bundle savedInstanceState){

    }
    protected void initWidget(){

    }
    protected void initClick(){

    }
    protected void processLogic(){

    }
}

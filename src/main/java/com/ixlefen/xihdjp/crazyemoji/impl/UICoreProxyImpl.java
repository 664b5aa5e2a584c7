/*
 * Supplies the base UI library with the application context, theme color resource ids and
 * per-screen lifecycle hooks. Resume and pause hooks for activities and fragments report to Umeng
 * analytics under the screen's class name, and the pause hooks hide the soft keyboard. Header ids,
 * placeholder and dialog resources are all returned as 0.
 */
package com.ixlefen.xihdjp.crazyemoji.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.analog.lib.baseui.proxy.IUiCoreProxy;
import com.analog.lib.baseui.utils.KeyboardUtils;
import com.ixlefen.xihdjp.crazyemoji.R;
import com.ixlefen.xihdjp.crazyemoji.ad.application.App;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class UICoreProxyImpl extends IUiCoreProxy {

    private Map<String, List<Object>> mCallMap;

    @Override
    public Context getContext() {
        return App.getContext();
    }

    @Override
    public int headerIdRes() {
        return 0;
    }

    @Override
    public int headerTitleId() {
        return 0;
    }

    @Override
    public int headerBackId() {
        return 0;
    }

    @Override
    public int headerRightId() {
        return 0;
    }

    @Override
    public int headerRightIconId() {
        return 0;
    }

    @Override
    public int headerBomLineId() {
        return 0;
    }

    @Override
    public int[] colorSchemeResources() {
        return new int[0];
    }

    @Override
    public int glidePlaceholderRes() {
        return 0;
    }

    @Override
    public int waitDialogRes() {
        return 0;
    }

    @Override
    public void onActivityResume(Activity activity) {
        MobclickAgent.onResume(activity);
        // The page name is the runtime class name, which onActivityPause also passes to onPageEnd,
        // so each start and end pair up for the same screen.
        MobclickAgent.onPageStart(activity.getClass().getName());
    }

    @Override
    public void onActivityPause(Activity activity) {
        MobclickAgent.onPause(activity);
        MobclickAgent.onPageEnd(activity.getClass().getName());
        KeyboardUtils.hideSoftInput(activity);

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);

    }

    @Override
    public void onFragmentResume(Fragment fragment) {
        // Fragments report only page start and end; the session calls are left to the activity
        // hooks.
        MobclickAgent.onPageStart(fragment.getClass().getName());
    }

    @Override
    public void onFragmentPause(Fragment fragment) {
        MobclickAgent.onPageEnd(fragment.getClass().getName());
        KeyboardUtils.hideSoftInput(fragment.getActivity());

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

    }

    @Override
    public Class<? extends Fragment> loginFragment() {
        return null;
    }

    /**
     * These return color resource ids, not resolved color values.
     */
    @Override
    public int colorAccent() {
        return R.color.colorAccent;
    }

    @Override
    public int colorPrimary() {
        return R.color.colorPrimary;
    }

    @Override
    public int colorPrimaryDark() {
        return R.color.colorPrimaryDark;
    }
}

// Stand-in for the private UI library analog baseui's com.analog.lib.baseui.proxy.IUiCoreProxy: the app's
// hooks into the library's screens (UiCoreHelper calls the activity and fragment ones).
package com.analog.lib.baseui.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

public abstract class IUiCoreProxy {
    public abstract Context getContext();

    public abstract int headerIdRes();

    public abstract int headerTitleId();

    public abstract int headerBackId();

    public abstract int headerRightId();

    public abstract int headerRightIconId();

    public abstract int headerBomLineId();

    public abstract int[] colorSchemeResources();

    public abstract int glidePlaceholderRes();

    public abstract int waitDialogRes();

    public abstract void onActivityResume(Activity activity);

    public abstract void onActivityPause(Activity activity);

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public abstract void onFragmentResume(Fragment fragment);

    public abstract void onFragmentPause(Fragment fragment);

    public abstract void onScrollStateChanged(RecyclerView recyclerView, int newState);

    public abstract Class<? extends Fragment> loginFragment();

    public abstract int colorAccent();

    public abstract int colorPrimary();

    public abstract int colorPrimaryDark();
}

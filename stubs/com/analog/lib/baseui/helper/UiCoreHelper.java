// Stand-in for the private UI library analog baseui's com.analog.lib.baseui.helper.UiCoreHelper: the
// library's base screens called the proxy on resume and pause; here lifecycle callbacks on the proxy's
// application do it, for every activity and every support fragment.
package com.analog.lib.baseui.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.analog.lib.baseui.proxy.IUiCoreProxy;

public class UiCoreHelper {

    public static void setProxy(IUiCoreProxy proxy) {
        ((Application) proxy.getContext().getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof FragmentActivity) {
                    ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                        @Override
                        public void onFragmentResumed(FragmentManager fm, Fragment f) {
                            proxy.onFragmentResume(f);
                        }

                        @Override
                        public void onFragmentPaused(FragmentManager fm, Fragment f) {
                            proxy.onFragmentPause(f);
                        }
                    }, true);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                proxy.onActivityResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                proxy.onActivityPause(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}

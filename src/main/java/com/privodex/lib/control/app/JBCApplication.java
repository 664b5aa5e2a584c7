/*
 * Tracks the latest activity through its own lifecycle callbacks, which it registers in onCreate.
 */
package com.privodex.lib.control.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

/** The application that follows its activities' lifecycles and knows the current activity. */
public class JBCApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Set on create, start and resume. Pause and stop leave it unchanged, so it can point to an
     * activity that is no longer in front.
     */
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the tracked one, so destroying an older
        // activity leaves a newer one in place.
        if (currentActivity == activity) currentActivity = null;
    }
}

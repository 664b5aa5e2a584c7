/*
 * Singleton that shows and hides the settings SettingLayout for the camera and relays its events
 * to one registered Callback. presentSettingLayout passes a Camera route option, stores the
 * returned layout and registers this service as the layout's callback. The closed, shop-opened and
 * changed layout events are forwarded to the Callback when one is set. The settingLayout field is
 * non-null from presenting until dismissSettingLayout clears it, which is what onBackPressed
 * reports.
 */
package com.privodex.lib.gl.capture.service;

import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBThread;
import com.privodex.rookie.setting.SettingLayout;

import java.util.HashMap;

public class JBGLCaptureSettingService implements SettingLayout.Callback {

    private static final String TAG = "SettingService";

    private static JBGLCaptureSettingService sharedInstance = null;

    /**
     * Set by presentSettingLayout and cleared at the start of dismissSettingLayout.
     */
    public SettingLayout settingLayout;

    public static void newService() {
        if (sharedInstance == null) {
            sharedInstance = new JBGLCaptureSettingService();
        }
    }

    public static JBGLCaptureSettingService getService() {
        return sharedInstance;
    }

    public static void releaseService() {
        sharedInstance = null;
    }

    /**
     * Holds no setup, so events go nowhere until setServiceCallback is called.
     */
    public JBGLCaptureSettingService() {


    }

    public interface Callback {
        void settingServiceViewWillAppear(JBGLCaptureSettingService service, SettingLayout settingLayout);
        void settingServiceViewWillClose(JBGLCaptureSettingService service, SettingLayout settingLayout);
        void settingServiceShopOpened(JBGLCaptureSettingService service, SettingLayout settingLayout);
        void settingServiceChanged(JBGLCaptureSettingService service, HashMap options);
    }

    /**
     * May stay null; every relay below checks it before calling.
     */
    private Callback settingServiceCallback;
    public void setServiceCallback(Callback callback) { this.settingServiceCallback = callback; }

    public View presentSettingLayout(RelativeLayout parent, final Runnable completion) {

        HashMap<String, String> options = new HashMap<>();
        options.put("route", "Camera");

        // The first completable notifies viewWillAppear on a JBThread NEW thread, and the second
        // runs the caller's completion.
        settingLayout = SettingLayout.presentSettingLayout(parent, options, new SettingLayout.Completable() {
            @Override
            public void complete(final SettingLayout settingLayout) {

                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        // Passes the shared instance from getService rather than this object.
                        if (settingServiceCallback != null) settingServiceCallback.settingServiceViewWillAppear(JBGLCaptureSettingService.getService(), settingLayout);
                    }
                }, JBThread.Type.NEW);

            }
        }, new SettingLayout.Completable() {
            @Override
            public void complete(SettingLayout settingLayout) {
                if (completion != null) completion.run();
            }
        });

        // Registered after the layout is created, so closed, shop and changed events reach the
        // methods below.
        settingLayout.setCallback(this);

        return settingLayout;
    }

    public void dismissSettingLayout(final SettingLayout settingLayout, boolean ignoreBackground, final Runnable completion) {

        // Cleared before dismissal starts, so onBackPressed returns false while the dismissal is
        // still in progress.
        this.settingLayout = null;

        HashMap<String, Boolean> options = new HashMap<>();
        // The flag is boxed into an options map, the form SettingLayout.dismissSettingLayout
        // takes.
        options.put("ignoreBackground", ignoreBackground);

        SettingLayout.dismissSettingLayout(settingLayout, options, new Runnable() {
            @Override
            public void run() {
                if (completion != null) completion.run();
            }
        });
    }

    public boolean onBackPressed() {
        // True from presenting a layout until it is dismissed.
        return (settingLayout != null);
    }

    // Callback

    @Override
    public void settingLayoutClosed(SettingLayout settingLayout) {
        if (settingServiceCallback != null) settingServiceCallback.settingServiceViewWillClose(this, settingLayout);
    }

    @Override
    public void settingLayoutShopOpened(SettingLayout settingLayout) {

        if (settingServiceCallback != null) settingServiceCallback.settingServiceShopOpened(this, settingLayout);

    }

    @Override
    public void settingLayoutChanged(SettingLayout settingLayout, HashMap options) {
        // Unlike the other relays, only the options map is forwarded, not the layout.
        if (settingServiceCallback != null) settingServiceCallback.settingServiceChanged(this, options);
    }

}

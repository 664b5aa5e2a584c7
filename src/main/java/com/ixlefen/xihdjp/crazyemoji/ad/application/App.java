/*
 * Application entry point that installs multidex before onCreate. In onCreate it keeps itself in a
 * static field, then starts the Umeng analytics SDK, the UiCore proxy, the Tencent ad channel and
 * the Pangolin ad manager, in that order.
 */
package com.ixlefen.xihdjp.crazyemoji.ad.application;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.analog.lib.baseui.helper.UiCoreHelper;
import com.ixlefen.xihdjp.crazyemoji.ad.config.TTAdManagerHolder;
import com.ixlefen.xihdjp.crazyemoji.impl.UICoreProxyImpl;
import com.privodex.rookie.RookieApplication;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class App extends RookieApplication {

    private static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that secondary dex files are loadable before onCreate
        // runs any SDK code.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the SDK calls below, so getContext is non-null for anything they run.
        context = this;
        //友盟初始化
        UMConfigure.init(this, 1, null);
        //日志开关，发布应用前关闭
        UMConfigure.setLogEnabled(false);
        //友盟加密设置，false为不加密
        UMConfigure.setEncryptEnabled(false);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        //UiCore初始化
        initUiCore();
        //腾讯广告渠道
        GlobalSetting.setChannel(9);
        //穿山甲广告
        TTAdManagerHolder.init(this);
    }

    private void initUiCore() {
        UiCoreHelper.setProxy(new UICoreProxyImpl());
    }

    /**
     * Returns null until onCreate has started.
     */
    public static Context getContext() {
        return context;
    }
}

/*
 * Loads banner ads from two SDKs into a caller's FrameLayout: a Pangolin express banner through
 * TTAdNative and a Tencent UnifiedBannerView. One shared instance from create holds the
 * TTAdNative, the latest Pangolin ad and the current Tencent view, and destroyAd later releases
 * them. The Pangolin path is asynchronous: the load callback takes the first ad, attaches
 * interaction and dislike listeners and calls render, and the ad view is added only in
 * onRenderSuccess. The Tencent path replaces any earlier view, adds the new one sized from the
 * screen width, sets a 30 second refresh and starts loading.
 */
package com.ixlefen.xihdjp.crazyemoji.ad.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixlefen.xihdjp.crazyemoji.ad.config.TTAdManagerHolder;
import com.ixlefen.xihdjp.crazyemoji.ad.util.Constants;
import com.ixlefen.xihdjp.crazyemoji.ad.util.Logger;
import com.ixlefen.xihdjp.crazyemoji.ad.util.Tool;
import com.ixlefen.xihdjp.crazyemoji.ad.view.DislikeDialog;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Locale;

/**
 * Banner横幅广告辅助类
 */
public class BannerHelper {

    private String TAG = "BannerHelper";
    /**
     * Process-wide single instance; it keeps the context of the first create call for all later
     * callers.
     */
    private static BannerHelper instance;
    private final Context context;
    private TTNativeExpressAd mBannerTTAd;
    private TTAdNative mTTAdNative;
    private UnifiedBannerView bv;


    public BannerHelper(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation under the class lock; later calls return the existing instance and
     * ignore their context argument.
     */
    public static BannerHelper create(Context context) {
        if (instance == null) {
            synchronized (BannerHelper.class) {
                if (instance == null) {
                    instance = new BannerHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 展示穿山甲Banner广告
     *
     * @param bannerLayout banner广告展示布局
     */
    public void showPangolinBanner(final FrameLayout bannerLayout, Activity activity) {
        // Clears the container right away, so the old banner disappears while the new one loads.
        bannerLayout.removeAllViews();
        // TTAdNative is built once from the stored context and reused by later loads.
        if (mTTAdNative == null) {
            mTTAdNative = TTAdManagerHolder.get().createAdNative(context);
        }
        float width = Tool.px2dip(context, Tool.getScreenWidth(context));
        // Express size uses the units px2dip returns, at a 7:1 ratio: a width of 360 gives a
        // height of about 51.4.
        float height = width / 7;
        // The try covers only building the slot and starting the load; exceptions thrown later
        // inside the callbacks are not caught here.
        try {
            //设置广告配置参数
            AdSlot mAdSlot = new AdSlot.Builder()
                    .setCodeId(Constants.PANGOLIN_BANNER_ID)
                    .setSupportDeepLink(true)
                    .setNativeAdType(1)
                    .setExpressViewAcceptedSize(width, height)
                    .setImageAcceptedSize(640, 320)
                    .build();
            //加载广告监听回调
            mTTAdNative.loadBannerExpressAd(mAdSlot, new TTAdNative.NativeExpressAdListener() {

                @Override
                public void onError(int code, String message) {
                    // Load errors are only logged, and the container stays empty after the earlier
                    // clear.
                    Logger.outPut(TAG, "pangolin onError : code = " + code + " message = " + message);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    Logger.outPut(TAG, "pangolin onNativeExpressAdLoad");
                    // With no ads nothing is rendered, and mBannerTTAd keeps its previous value.
                    if (ads == null || ads.size() == 0) {
                        return;
                    }
                    // Only the first ad is used; the field now points to it, so destroyAd releases
                    // this latest ad.
                    mBannerTTAd = ads.get(0);
                    mBannerTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            //广告被点击时回调
                            Logger.outPut(TAG, "pangolin onAdClicked");
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            //横幅广告显示时回调
                            Logger.outPut(TAG, "pangolin onAdShow");
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            //渲染失败时回调
                            Logger.outPut(TAG, "pangolin onRenderFail");
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            //渲染成功后才展示
                            Logger.outPut(TAG, "pangolin onRenderSuccess");
                            //横幅广告布局清空
                            bannerLayout.removeAllViews();
                            bannerLayout.addView(view);
                        }
                    });
                    //不喜欢点击事件
                    bindBannerDislike(mBannerTTAd, false, bannerLayout, activity);
                    //开始渲染广告
                    mBannerTTAd.render();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 横幅广告点击事件
     *
     * @param ad             横幅广告对象
     * @param customStyle    是否使用自定义样式
     * @param bannerLayout   横幅广告展示布局
     */
    private void bindBannerDislike(TTNativeExpressAd ad, boolean customStyle, FrameLayout bannerLayout, Activity activity) {
        // Chooses between the app's own DislikeDialog and the SDK's template dislike popup;
        // showPangolinBanner always passes false.
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            // With no filter words, no dislike handling is attached at all.
            if (words == null || words.isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(context, words);
            // Picking any reason removes the banner from its container.
            dislikeDialog.setOnDislikeItemClick(filterWord -> bannerLayout.removeAllViews());
            ad.setDislikeDialog(dislikeDialog);
        } else {
            //使用默认模板中默认dislike弹出样式
            ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    // Selecting a reason clears the container; cancelling leaves the banner in
                    // place.
                    bannerLayout.removeAllViews();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     *  展示腾讯横幅广告
     * @param bannerContainer banner广告展示布局
     */
    public void showTencentBanner(FrameLayout bannerContainer, Activity activity) {
        // Clears the container and destroys the previous banner view before a new one is built, so
        // the old view is released.
        bannerContainer.removeAllViews();
        if (bv != null) {
            bv.destroy();
        }
        // The view is built with the activity, and its listener only logs events; failures are
        // logged with the SDK's error code and message.
        bv = new UnifiedBannerView(activity, "YOUR_TENCENT_APP_ID", "YOUR_TENCENT_BANNER_ID", new UnifiedBannerADListener() {
            @Override
            public void onNoAD(final AdError error) {
                String msg = String.format(Locale.getDefault(), "tencent onNoAD, error code: %d, error msg: %s",
                        error.getErrorCode(), error.getErrorMsg());
                Logger.outPut(TAG, "tencent onNoAD = " + msg);

            }

            @Override
            public void onADReceive() {
                //广告准备就绪回调
                Logger.outPut(TAG, "tencent onADReceive");
            }

            @Override
            public void onADExposure() {
                //广告显示时调用
                Logger.outPut(TAG, "tencent onADExposure");
            }

            @Override
            public void onADClosed() {
                //广告关闭时调用
                Logger.outPut(TAG, "tencent onADClosed");
            }

            // bv is read when the click arrives, after the constructor has assigned it; clickUrl
            // is logged only when getExt returns a map.
            @Override
            public void onADClicked() {
                //广告被点击时调用
                Logger.outPut(TAG, "tencent onADClicked : " + (bv.getExt() != null ? bv.getExt().get("clickUrl") : ""));
            }

            @Override
            public void onADLeftApplication() {
                //广告离开应用时调用
                Logger.outPut(TAG, "tencent onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay() {
                //广告进入全屏的浮层时调用
                Logger.outPut(TAG, "tencent onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay() {
                //关闭全屏浮层时调用
                Logger.outPut(TAG, "tencent onADCloseOverlay");
            }
        });
        // 设置广告轮播时间，单位为s
        bv.setRefresh(30);
        // The view is added to the container with a fixed size before loading starts.
        bannerContainer.addView(bv, getUnifiedBannerLayoutParams(activity));
        // 拉取广告
        if (bv != null) {
            bv.loadAD();
        }
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams(Activity activity) {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Full display width by width divided by 6.4, rounded: a display 1080 px wide gives 1080
        // by 169 px (168.75 rounded).
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

    /**
     * 销毁广告
     */
    public void destroyAd() {
        // Releases whichever of the two banners this instance holds.
        if (bv != null) {
            bv.destroy();
        }
        if (mBannerTTAd != null) {
            mBannerTTAd.destroy();
        }
    }
}

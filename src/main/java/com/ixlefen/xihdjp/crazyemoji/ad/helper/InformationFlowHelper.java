/*
 * Loads one express feed ad from either the Pangolin SDK or the Tencent ad SDK and places it in a
 * FrameLayout supplied by the caller. showInfoAd is the entry point: it reads and rewrites a
 * stored "INFO" value through Tool so that successive calls alternate between the two networks,
 * then hands off to showPangolinInfoFlow or showTencentInfoFlow. The Pangolin path loads one ad,
 * attaches interaction, dislike and download listeners through bindAdListener, and inserts the
 * view into the container only after rendering succeeds. The Tencent path inserts its view as soon
 * as the ad loads. The latest Pangolin ad is kept in a field so that destroy() can release it.
 */
package com.ixlefen.xihdjp.crazyemoji.ad.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixlefen.xihdjp.crazyemoji.ad.config.TTAdManagerHolder;
import com.ixlefen.xihdjp.crazyemoji.ad.util.Constants;
import com.ixlefen.xihdjp.crazyemoji.ad.util.Logger;
import com.ixlefen.xihdjp.crazyemoji.ad.util.Tool;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯流辅助类
 */
public class InformationFlowHelper {

    /**
     * Shared instance built by create(); it keeps the Context passed on the first call, and
     * contexts passed on later calls are ignored.
     */
    private static InformationFlowHelper instance;
    private String TAG = "InformationFlowHelper";

    private final Context context;
    private ArrayList<TTNativeExpressAd> mTTNativeExpressAds;
    private TTNativeExpressAd mExpressTTAd;
    /**
     * Set to true on the first download-progress callback of a download-type Pangolin ad; nothing
     * in this class reads it back.
     */
    private boolean mExpressHasShowDownloadActive = false;
    private final TTAdNative mTTAdNative;

    /**
     * The TTAdNative loader is created once here and reused by every showPangolinInfoFlow call;
     * the permission request also runs only when an instance is built.
     */
    public InformationFlowHelper(Context context) {
        this.context = context;
        mTTAdNative = TTAdManagerHolder.get().createAdNative(context);
        TTAdManagerHolder.get().requestPermissionIfNecessary(context);
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists, so later calls
     * return the cached helper without synchronizing.
     */
    public static InformationFlowHelper create(Context context) {
        if (null == instance) {
            synchronized (InformationFlowHelper.class) {
                if (null == instance) {
                    instance = new InformationFlowHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 加载穿山甲信息流
     *
     * @param adLayout
     * @param activity
     * @param width
     * @param height
     */
    public void showPangolinInfoFlow(final FrameLayout adLayout, Activity activity,
                                     float width, float height){
        // Clears whatever the container showed before, so an earlier ad is not left on screen
        // while the new request is pending or if it fails.
        adLayout.removeAllViews();
        // Requests a single ad. The express view size is passed as given, and the image size keeps
        // a 1.78:1 ratio; for example, a width of 360 gives an image height of (int)(360 / 1.78) =
        // 202.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(Constants.JRTT_INFO_FLOW_ID)
                .setSupportDeepLink(true)
                .setAdCount(1).setExpressViewAcceptedSize(width,height)
                .setImageAcceptedSize((int) width, (int) (width/1.78)).build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Load failures are only logged; the container stays empty because it was cleared
                // before the request.
                Logger.outPut(TAG, "onError ： code = "+code + " message = "+ message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Logger.outPut(TAG, "onNativeExpressAdLoad ： ads = "+(ads == null ? 0 : ads.size()));

                // An empty or null result ends the load without touching the container.
                if (ads == null || ads.size() == 0){
                    return;
                }
                // Only the first ad is used. It overwrites any earlier ad held in the field, so
                // destroy() releases only the most recent one.
                mExpressTTAd = ads.get(0);
                // Listeners are bound before render() so that the render success and failure
                // callbacks reach bindAdListener's handler.
                bindAdListener(mExpressTTAd, adLayout, activity);//绑定事件监听
                mExpressTTAd.render();
            }
        });
    }

    /**
     * 绑定穿山甲事件监听
     *
     * @param ad
     * @param adContainer
     * @param activity
     */
    private void bindAdListener(TTNativeExpressAd ad, final FrameLayout adContainer, Activity activity) {
        // Rendering is asynchronous: the view is put on screen only in onRenderSuccess, while the
        // other callbacks just log.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.e(TAG, " pangolin onAdClicked");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.e(TAG, " pangolin onAdShow");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e(TAG, " pangolin onRenderFail : code = "+code + " message = "+msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e(TAG, " pangolin onRenderSuccess");
                // Clears the container again before adding the rendered view, so only this ad view
                // is left in it.
                adContainer.removeAllViews();
                adContainer.addView(view);
                adContainer.setVisibility(View.VISIBLE);
            }
        });
        // The dislike dialog needs an Activity, so with a null activity the ad simply has no
        // dislike handling.
        if (activity!=null)
            bindDislike(ad, activity, adContainer);
        // Download listeners apply only to ads whose interaction type is app download; every other
        // ad returns here.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                         String appName) {
                if (!mExpressHasShowDownloadActive) {
                    mExpressHasShowDownloadActive = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                         String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                         String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        });
    }

    /**
     * 设置广告的不喜欢, 触发不喜欢后应该去掉广告
     */
    private void bindDislike(TTNativeExpressAd ad, Activity activity, FrameLayout adContainer) {
        // Picking any dislike reason removes the ad view and hides the container with GONE, so it
        // no longer takes up layout space; cancelling leaves the ad as it is.
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String msg) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 加载腾讯资讯流
     */
    public void showTencentInfoFlow(final FrameLayout adContainer) {
        // Requests an express ad that fills the container width and sizes its height
        // automatically; the listener below drives the whole display.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(context, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                // 广告加载成功回调
                Log.e(TAG, "tencent onADLoaded = "+(adList == null ? 0 : adList.size()));
                // Nothing to show if the list is null or empty, and the container keeps its
                // current state.
                if (adList == null || adList.size() <= 0){
                    return;
                }
                // Unlike the Pangolin path, the view is added right after render() is called,
                // without waiting for onRenderSuccess.
                adContainer.setVisibility(View.VISIBLE);
                NativeExpressADView adView = adList.get(0);
                adContainer.removeAllViews();
                adView.render();
                adContainer.addView(adView);
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                Log.e(TAG, "tencent onADClicked");
                // 广告点击回调
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                // 广告曝光回调
                Log.e(TAG, "tencent onADExposure");
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                Log.e(TAG, "tencent onADClosed");
                // 广告关闭回调
            }

            @Override
            public void onNoAD(AdError error) {
                // 广告加载失败回调
                Log.e(TAG, "tencent NoAD : code " + error.getErrorCode() + " message = " + error.getErrorMsg());
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
                Log.e(TAG, "tencent onADLeftApplication");
                // 广告离开应用回调
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                Log.e(TAG, "tencent onRenderFail");
                // 广告渲染失败回调
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                Log.e(TAG, "tencent onRenderSuccess");
                // 广告渲染成功回调
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                Log.e(TAG, "tencent onADOpenOverlay");
                // 全屏广告页面打开时回调
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                Log.e(TAG, "tencent onADCloseOverlay");
                // 全屏广告页面关闭时回调
            }
        });

        // Video ads in this slot autoplay muted; the policy value is passed to the SDK unchanged.
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(1) // 自动播放策略
                .setAutoPlayMuted(true) // 自动播放时为静音
                .build());

        // Starts the request for one ad; the results arrive in onADLoaded or onNoAD.
        nativeExpressAD.loadAD(1);
    }

    /**
     * Releases the held Pangolin ad and clears the field, so a second call does nothing for it.
     * Tencent views are not held here and are not destroyed.
     */
    public void destroy() {
        if (mExpressTTAd != null) {
            mExpressTTAd.destroy();
            mExpressTTAd = null;
        }
        if (mTTNativeExpressAds!=null && mTTNativeExpressAds.size()>0){
            for (int i=0; i<mTTNativeExpressAds.size(); i++){
                mTTNativeExpressAds.get(i).destroy();
            }
        }
    }

    public void showInfoAd(FrameLayout infoLayout, int width, int height, Activity activity) {
        // The switch value is fixed at 2, so only the alternating branch below runs; cases 1 and 3
        // are reached only if the constant changes. width and height are passed on as the
        // Pangolin express view size.
        switch (2){
            case 1:
                showTencentInfoFlow(infoLayout);
                break;
            case 3:
                if (Constants.AD_JRTT_ON){
                    showPangolinInfoFlow(infoLayout, activity, width, height);
                }
            case 2:
                // 穿山甲与腾讯轮流展示
                int shareValue = Tool.getShareValue("INFO") ;
                // Alternation trace: a stored 0 or 3 stores 1 and shows Pangolin; a stored 1
                // stores 3 and shows Tencent. Starting from 0, calls go Pangolin, Tencent,
                // Pangolin, and so on. When AD_JRTT_ON is false, both branches end in Tencent.
                if(shareValue!=0 && shareValue!=3){
                    Tool.setShareValue("INFO", 3);
                    showTencentInfoFlow(infoLayout);
                }else {
                    Tool.setShareValue("INFO", 1);
                    if (Constants.AD_JRTT_ON) {
                        showPangolinInfoFlow(infoLayout, activity, width, height);
                    } else {
                        showTencentInfoFlow(infoLayout);
                    }
                }
                break;
            default:
                break;
        }
    }
}

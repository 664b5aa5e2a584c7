/*
 * Loads and shows a rewarded video from either the Pangolin SDK or the Tencent ad SDK on behalf of
 * an Activity that exists only to host the ad. Each load method starts a request and shows the
 * video from inside the SDK callback once it is cached, so no separate show call is needed. The
 * host activity is finished when the video closes or fails, and also when a Pangolin load fails.
 * State is held in instance fields of a shared singleton, so a second load overwrites the first
 * one's ad reference.
 */
package com.ixlefen.xihdjp.crazyemoji.ad.helper;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ixlefen.xihdjp.crazyemoji.ad.config.TTAdManagerHolder;
import com.ixlefen.xihdjp.crazyemoji.ad.util.Constants;
import com.ixlefen.xihdjp.crazyemoji.ad.util.Logger;
import com.ixlefen.xihdjp.crazyemoji.ad.util.Tool;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

/**
 * 激励视频辅助类。
 */

public class RewardVideoHelper {

    private final Context context;
    private String TAG = "RewardVideoHelper";

    private RewardVideoAD rewardVideoAD;//腾讯广告
    private TTAdNative mTTAdNative;  //穿山甲广告
    private boolean mHasShowDownloadActive = false;
    /**
     * Singleton returned by create(); it keeps the first Context it was given, and that Context is
     * used for toasts and SDK calls on every later load.
     */
    private static RewardVideoHelper instance;
    private TTRewardVideoAd mttRewardVideoAd;

    /**
     * Only stores the context; the SDK loaders are created on each load call.
     */
    public RewardVideoHelper(Context context) {
        this.context = context;
    }

    public static RewardVideoHelper create(Context context) {
        if (null == instance) {
            synchronized (RewardVideoHelper.class) {
                if (null == instance) {
                    instance = new RewardVideoHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 穿山甲加载激励视频广告
     */
    public void loadRewardVideoPangolin(final Activity activity, int From_Index) {
        // Each Pangolin load requests permissions again and builds a fresh TTAdNative from the
        // shared manager.
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        TTAdManagerHolder.get().requestPermissionIfNecessary(context);
        mTTAdNative = ttAdManager.createAdNative(context);

        // The reward name, amount and user id go to the SDK with the request; this class never
        // grants the reward itself, and onRewardVerify only logs it.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(Constants.JRTT_VIDEO_ID) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID(Tool.getIMEI(context))//用户id
                .setOrientation(TTAdConstant.VERTICAL)
                .build();

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load closes the host activity, so the user returns to the screen they
                // came from instead of an empty page.
                activity.finish();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Toast.makeText(context, "加载中，请稍后", Toast.LENGTH_SHORT).show();
                Logger.outPut(TAG,"pangolin onRewardVideoAdLoad");
                // The loaded ad is only stored here; onRewardVideoCached shows it once its video
                // is ready.
                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Logger.outPut(TAG, "pangolin onAdShow");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Logger.outPut(TAG, "pangolin onAdVideoBarClick");
                    }

                    // Closing the video finishes the host activity, as does a video error below.
                    @Override
                    public void onAdClose() {
                        Logger.outPut(TAG, "pangolin onAdClose");
                        activity.finish();
                    }

                    @Override
                    public void onVideoComplete() {
                        Logger.outPut(TAG, "pangolin onVideoComplete");
                    }

                    @Override
                    public void onVideoError() {
                        Logger.outPut(TAG, "pangolin onVideoError");
                        activity.finish();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Logger.outPut(TAG, "pangolin onRewardVerify verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Logger.outPut(TAG, "pangolin onSkippedVideo");
                    }
                });
                // Download callbacks are attached to every loaded ad, whatever its interaction
                // type.
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // Resetting on idle lets the next download-active phase log again.
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        // Logs only the first progress callback after an idle reset, because
                        // progress callbacks repeat while the download runs.
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                            Logger.outPut(TAG, "pangolin onDownloadActive");
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Logger.outPut(TAG, "pangolin onDownloadPaused");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Logger.outPut(TAG, "pangolin onDownloadFailed");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Logger.outPut(TAG, "pangolin onDownloadFinished");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Logger.outPut(TAG, "pangolin onInstalled");
                    }
                });
            }

            // Shows the stored ad and then clears the field, so a repeated cache callback cannot
            // show the same ad twice; with no stored ad, the user gets a toast and the activity
            // closes.
            @Override
            public void onRewardVideoCached() {
                //展示广告
                if (mttRewardVideoAd!=null){
                    mttRewardVideoAd.showRewardVideoAd(activity);
                    mttRewardVideoAd = null;
                }else {
                    Toast.makeText(context, "请先加载广告", Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            }
        });
    }

    /**
     * 腾讯加载激励视频广告
     */
    public void loadRewardVideoTencent(final Activity activity, int From_Index) {
        // The listener reads the rewardVideoAD field rather than a local variable, so a later load
        // replaces the ad that a pending onVideoCached will show.
        rewardVideoAD = new RewardVideoAD(context, "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                Logger.outPut(TAG,"tencent onADLoad");
            }

            // Shows the ad as soon as its video is cached, so a single loadAD call leads straight
            // to playback.
            @Override
            public void onVideoCached() {
                Logger.outPut(TAG, "tencent onVideoCached");
                //展示广告
                rewardVideoAD.showAD();
            }

            @Override
            public void onADShow() {
                Logger.outPut(TAG, "tencent onADShow");
            }

            @Override
            public void onADExpose() {
                Logger.outPut(TAG, "tencent onADExpose");
            }

            @Override
            public void onReward() {
                Logger.outPut(TAG, "tencent onReward");
            }

            @Override
            public void onADClick() {
                Logger.outPut(TAG, "tencent onADClick");
            }

            @Override
            public void onVideoComplete() {
                Logger.outPut(TAG, "tencent onVideoComplete");
            }

            @Override
            public void onADClose() {
                Logger.outPut(TAG, "tencent onADClose");
                // Closing the video ends the host activity, mirroring the Pangolin onAdClose
                // handling.
                activity.finish();
            }

            @Override
            public void onError(AdError adError) {
                Logger.outPut(TAG, "tencent onError :" + adError.getErrorCode() + " ~ " + adError.getErrorMsg());
                // Any load or playback error is logged with its code and message and then closes
                // the host activity.
                activity.finish();
            }
        });
        // Starts the request; display then follows from onVideoCached.
        rewardVideoAD.loadAD();
    }

}

/*
 * Shows a just-captured camera photo as a full-screen layer and lets the user delete it, move on
 * to editing, or save and share it, reporting each choice through OnPreviewListener. The
 * constructor sizes and stacks a dark backdrop, the photo ImageView, an optional ad strip and a
 * bottom button bar. Callers attach it with startShowPreviewControllerAnimatedWithOptionView, hand
 * over the photo with setCameraBitmap, and fade the photo in with
 * finishShowPreviewControllerAnimated. The share path builds a zoom view and a social save view on
 * an overlay layout, writes the processed full-size bitmap to storage, and may later present a
 * premium in-app view or a review prompt. The shared fields socialViewManager and
 * presentedInAppView decide what the hardware back key does, and release and releaseBitmap tear
 * down views and bitmaps separately, each at most once.
 */
package com.privodex.lib.gl.preview.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppAd;
import com.privodex.lib.control.inapp.JBCInAppAdBannerView;
import com.privodex.lib.control.inapp.JBCInAppFree;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.gl.camera.JBGLCameraBitmap;
import com.privodex.lib.gl.capture.service.JBGLCaptureLogService;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.gl.preview.ui.JBGLCapturePreviewBottomLayout;
import com.privodex.lib.gl.preview.ui.JBGLCapturePreviewNotificationView;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.ui.JBGlassZoomView;
import com.privodex.social.ui.JBSocialSaveView;
import com.privodex.social.ui.JBSocialSharePromotionView;
import com.privodex.social.ui.JBSocialViewManager;
import com.privodex.social.ui.JBSocialViewable;

import java.util.Map;

/**
 * Extends RelativeLayout, so children are placed by layout rules or by absolute setX/setY. It
 * listens to its own bottom bar, to the social view manager and to in-app views, so every user
 * action arrives as a callback on this one object.
 */
public class JBGLCapturePreviewManager extends RelativeLayout implements JBGLCapturePreviewBottomLayout.OnBottomListener,
        JBSocialViewManager.OnEventListener, JBCAbstractInAppView.OnInAppViewListener {

    /**
     * Cancel is reached from onBottomCancel and from the social HOME event, and confirm from
     * onBottomEdit and from the social EDIT event, so implementations may be entered by either
     * path.
     */
    public interface OnPreviewListener {
        void onPreviewCanceled(JBGLCapturePreviewManager manager); // 프리뷰 단계에서 삭제하는 경우 호출 메소드
        void onPreviewConfirmed(JBGLCapturePreviewManager manager); // 프리뷰 단계에서 다음(에딧)으로 넘어가는 경우 호출 메소드
        void onPreviewSaved(JBGLCapturePreviewManager manager); // called once the shot is saved
    }

    // 프리뷰 관련 로컬 헬퍼 클래스
    public enum BottomMenuItemType { BACK, EDIT, SAVE };

    private final String TAG = "CapturePreviewManager";

    /**
     * Ad strip height in dp, zero when ads are off; converted with JBResource.getPxInt wherever a
     * pixel size is needed.
     */
    private int previewAdHeightDip = 0;
    /**
     * Pixel height of the photo area plus the ad strip below it, set by initViewSizeValue.
     */
    private float previewHeight;
    private int previewBottomLayoutMinHeight;
    /**
     * Actual pixel height of the bottom bar: never less than previewBottomLayoutMinHeight, and
     * larger when the screen has room to spare.
     */
    private float bottomLayoutHeight;

    /**
     * Guard flags so release and releaseBitmap each do their work only on the first call.
     */
    private boolean released = false;
    private boolean releasedBitmap = false;

    /**
     * Owns the captured photo; the button callbacks and getBitmap dereference it without a null
     * check, so setCameraBitmap must run first.
     */
    private JBGLCameraBitmap cameraBitmap;
    /**
     * Downscaled copy shown in imageView and reused by the zoom and save views; recycled in
     * releaseBitmap.
     */
    private Bitmap cameraOptimizedBitmap;

    /**
     * Written alongside the processed photo in onBottomShare, where it is used without a null
     * check, so it must be set before saving.
     */
    private JBMetadata metadata;

    private OnPreviewListener previewListener;

    /**
     * Host for the glass zoom view, attached to this layout only between onBottomShare and the
     * BACK event; getHideViewsAnimator checks its parent to tell which state is active.
     */
    private RelativeLayout overlayLayout;
    private JBGlassZoomView glassZoomView;

    /**
     * Non-null while a premium in-app view is on screen; onBackPressed closes it first.
     */
    private JBCAbstractInAppView presentedInAppView;

    private ProgressBar indicatorView;

    /**
     * Non-null while the save/share screen is up; cleared on the BACK event so the next back press
     * reaches onBottomCancel.
     */
    private JBSocialViewManager socialViewManager;

    private ImageView baseView;
    private ImageView imageView;

    private RelativeLayout previewTopLayout;
    private JBGLCapturePreviewBottomLayout previewBottomLayout;
    private JBGLCapturePreviewNotificationView notificationView;

    private JBCInAppAdBannerView adBannerView;

    /**
     * Created only when ads are on, and null otherwise or after refreshLayoutForAd(false); the
     * animation code checks it for null before adding ad-strip animators.
     */
    private JBCBaseLayout adLayout;
    private ImageView adBackgroundView;

    public JBGLCapturePreviewManager(Context context) {
        super(context);

        // 광고 사용 여부에 맞는 값 설정
        initViewSizeValue(JBCInAppAd.useAd());

        // 루트 레이아웃 초기화
        initRootLayout(context);

        // 상단 및 레이아웃 초기화
        initTopBottomLayout(context);

        // rootLayout > root > topLayout > bottomLayout
        addView(baseView);
        // The order of addView calls sets the drawing order: later children draw over earlier
        // ones, so the bottom bar draws above the photo and the ad strip.
        addView(previewTopLayout);
        addView(imageView);
        // The ad strip exists only if initTopBottomLayout created it.
        if (adLayout != null) {
            addView(adLayout);
        }
        addView(previewBottomLayout);
    }

    // 프리뷰 리소스 적용
    private void initViewSizeValue(boolean useAd) {
        // Minimum bottom bar height in pixels, read from dimension resources.
        previewBottomLayoutMinHeight = (int) JBResource.getDimension("capture_preview_bottomlayout_height");

        if (useAd) {
            // The resource string is parsed as whole dp; a non-integer value throws
            // NumberFormatException.
            previewAdHeightDip = Integer.parseInt(JBResource.getString("advertise_preview_height_dip"));
        } else {
            previewAdHeightDip = 0;
        }
        float previewViewRatio = 4.0f / 3.0f; // preview_view_ratio csv 4:3로 받아오기?
        int previewAdHeight = JBResource.getPxInt(previewAdHeightDip);

        // Space needed for a full-width 4:3 photo plus the minimum bar and the ad strip.
        int previewTotalMinHeight = (int) (JBDevice.getDisplaySize().width * previewViewRatio) + previewBottomLayoutMinHeight + previewAdHeight;
        // If that fits, the photo keeps its exact 4:3 height and the bar takes the rest. For
        // example, a 1080x1920 screen with no ad and a 200 px minimum bar needs 1440 + 200 = 1640
        // < 1920, so previewHeight = 1440 and bottomLayoutHeight = 480.
        if (previewTotalMinHeight < JBDevice.getDisplaySize().height) {
            previewHeight = ((int) (JBDevice.getDisplaySize().width * previewViewRatio)) + previewAdHeight;
            bottomLayoutHeight = JBDevice.getDisplaySize().height - previewHeight;
        } else {
            // Otherwise the bar is held at its minimum and the photo area shrinks. On a 1080x1600
            // screen, 1640 is not below 1600, so the bar is 200 and previewHeight is 1400; an
            // exact tie also lands here.
            bottomLayoutHeight = previewBottomLayoutMinHeight;
            previewHeight = JBDevice.getDisplaySize().height - bottomLayoutHeight;
        }
    }

    // 루트 레이아웃 초기화
    private void initRootLayout(Context context) {
        LayoutParams rootParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        baseView = new ImageView(context);
        baseView.setLayoutParams(rootParams);
        // Dark backdrop behind the photo; its alpha is what getShowViewsAnimator and
        // getHideViewsAnimator fade.
        baseView.setBackgroundColor(Color.parseColor("#141414"));

        overlayLayout = new RelativeLayout(context);
        // Shares baseView's full-screen params but is not added here; onBottomShare attaches it
        // later.
        overlayLayout.setLayoutParams(rootParams);

        // Turns off clipping of children to their bounds, so sliding views stay drawn while partly
        // outside them.
        setClipChildren(false);
    }
    // 상단레이아웃 및 하단레이아웃 초기화
    private void initTopBottomLayout(Context context) {
        // 프리뷰 상단 레이아웃 설정
        previewTopLayout = new RelativeLayout(context);
        // Spans the photo area plus the ad strip; no children are added to it here.
        LayoutParams topLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) previewHeight);
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        previewTopLayout.setLayoutParams(topLayoutParams);

        int previewAdHeight = JBResource.getPxInt(previewAdHeightDip);

        // 광고
        if (JBCInAppAd.useAd()) {
            Log.i(TAG, JBResource.getString("advertise_preview"));

            // The ad strip is aligned to the parent bottom, with a placeholder image added beneath
            // the banner.
            adLayout = new JBCBaseLayout(context);
            adLayout.setBackgroundColor(JBResource.getColor("advertise_preview"));
            adLayout.setViewAlignment(JBCBaseLayout.ViewAlignment.FILL);

            LayoutParams adLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, previewAdHeight);
            adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adLayout.setLayoutParams(adLayoutParams);
            adBackgroundView = new ImageView(context);
            adBackgroundView.setImageDrawable(JBResource.getDrawable("native_ad_preview"));
            adLayout.addView(adBackgroundView);
            // The banner is built from the two network ids and loaded at once, but stays invisible
            // until setCameraBitmap shows it together with the photo.
            adBannerView = new JBCInAppAdBannerView(context, JBCInAppAdBannerView.getFacebookAdmobIdTypes(JBResource.getString("advertise_preview_admob"), JBResource.getString("advertise_preview_facebook")), previewAdHeightDip, 0);
            adBannerView.loadAd(true);
            adBannerView.setVisibility(INVISIBLE);
            adLayout.addView(adBannerView);
        }

        // The photo view fills the top area minus the ad strip and starts fully transparent;
        // finishShowPreviewControllerAnimated fades it in.
        LayoutParams imageViewParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) previewHeight - previewAdHeight);
        imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageView = new ImageView(context);
        imageView.setLayoutParams(imageViewParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAlpha(0f);

        // 프리뷰 하단 레이아웃 설정
        LayoutParams bottomLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) bottomLayoutHeight);
        // The bottom bar gets no layout rule, so it sits at the top and is positioned with
        // setX/setY.
        previewBottomLayout = new JBGLCapturePreviewBottomLayout(context);
        previewBottomLayout.setLayoutParams(bottomLayoutParams);
        // Starts off-screen to the right, because the hidden frame's left is the screen's short
        // side. Vertically it sits at long side minus bar height minus ad height, e.g. 1920 - 480
        // - 0 = 1440, directly under the photo.
        Rect previewBottomLayoutFrame = this.getBottomLayoutFrameWithHidden(true);
        previewBottomLayout.setX(previewBottomLayoutFrame.left);
        previewBottomLayout.setY(previewBottomLayoutFrame.top - previewAdHeight);
    }

    // 프리뷰 관련 릴리즈
    public void release() {
        // Runs once; any later call is a no-op.
        if (!released) {
            released = true;

            metadata = null;

            if (previewBottomLayout != null) {
                previewBottomLayout.release();
                previewBottomLayout.removeAllViews();
            }

            // The bitmap is detached from the view but not freed here; that is left to
            // releaseBitmap, so a full teardown needs both calls. imageView is null afterwards, so
            // methods that touch it must not run after release.
            imageView.setImageBitmap(null);
            imageView = null;

            if (adBannerView != null) {
                adBannerView.resetAd();
            }

            // Removes every child, including the overlay and the indicator if present, then
            // detaches this layout from its parent.
            removeAllViews();

            if (getParent() instanceof ViewGroup) {
                ViewGroup parentViewGroup = (ViewGroup) getParent();
                parentViewGroup.removeView(this);
            }

            // Only requests a collection; the VM may ignore it.
            System.gc();
        }
    }

    // 비트맵 관련 릴리즈
    public void releaseBitmap() {
        if (!releasedBitmap) {
            // Kept separate from release so the bitmaps can be freed after effect processing ends,
            // independently of the views.
            releasedBitmap = true;

            // 이펙트 처리가 모두 끝난 후 이미지 릴리스
            if (cameraBitmap != null) {
                cameraBitmap.release();
                cameraBitmap = null;
            }

            // 이펙트 처리가 모두 끝난 후 이미지 릴리스
            if (cameraOptimizedBitmap != null) {
                // recycle frees the pixel memory, and drawing a recycled bitmap fails, so no view
                // should still be showing it.
                cameraOptimizedBitmap.recycle();
                cameraOptimizedBitmap = null;
            }
        }


    }

    // 프리뷰 관련 리스너 등록
    public void setOnPreviewListener(OnPreviewListener listener) {
        this.previewListener = listener;
    }

    // 비트맵 설정 및 프리뷰 이미지 설정
    public void setCameraBitmap(JBGLCameraBitmap cameraBitmap) {
        // Stores the photo, shows its optimized copy and reveals the ad banner, and only then
        // wires the bottom bar to this object, so bottom-bar callbacks reach here only once a
        // photo is set.
        this.cameraBitmap = cameraBitmap;
        this.cameraOptimizedBitmap = cameraBitmap.getOptimizedBitmap();
        imageView.setImageBitmap(cameraOptimizedBitmap);

        if (adBannerView != null) {
            adBannerView.setVisibility(VISIBLE);
        }

        previewBottomLayout.setOnBottomListener(this);
    }

    public void setMetadata(JBMetadata metadata) {
        this.metadata = metadata;
    }

    public JBMetadata getMetadata() {
        return metadata;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public Bitmap getBitmap() {
        // Full-resolution bitmap; throws NullPointerException before setCameraBitmap or after
        // releaseBitmap.
        return cameraBitmap.getOriginalBitmap();
    }

    public Animator getShowViewsAnimator() {
        // Fades only the dark backdrop in; the photo is faded separately once preloading finishes.
        return JBAnimator.getObjectAnimator(baseView, JBAnimator.Property.ALPHA, 0f, 1f);
    }
    // 사라질 때 애니메이션
    public Animator getHideViewsAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();

        // 시작과 끝 프레임 지정
        Rect currentBottomLayoutFrame = new Rect();
        // The start X comes from the bar's current on-screen rect and the end X from the hidden
        // frame, so the bar slides right off screen from wherever it currently is.
        previewBottomLayout.getGlobalVisibleRect(currentBottomLayoutFrame);

        Rect bottomLayoutFrame = this.getBottomLayoutFrameWithHidden(true);
        float fromLeft = currentBottomLayoutFrame.left;
        float toLeft = bottomLayoutFrame.left;

        // 애니메이션
        if (overlayLayout.getParent() == null) {
            if (adLayout == null) {
                animatorSet.playTogether(
                        JBAnimator.getObjectAnimator(baseView, JBAnimator.Property.ALPHA, 0f),
                        JBAnimator.getObjectAnimator(imageView, JBAnimator.Property.ALPHA, 0f),
                        JBAnimator.getObjectAnimator(previewBottomLayout, JBAnimator.Property.TRANSLATION_X, fromLeft, toLeft)
                );
            } else {
                animatorSet.playTogether(
                        JBAnimator.getObjectAnimator(baseView, JBAnimator.Property.ALPHA, 0f),
                        JBAnimator.getObjectAnimator(imageView, JBAnimator.Property.ALPHA, 0f),
                        JBAnimator.getObjectAnimator(previewBottomLayout, JBAnimator.Property.TRANSLATION_X, fromLeft, toLeft),
                        JBAnimator.getObjectAnimator(adLayout, JBAnimator.Property.TRANSLATION_X, fromLeft, toLeft)
                );
            }
        } else {
            // The save/share overlay is showing, so the whole layout slides right by its measured
            // width instead.
            animatorSet.playTogether(
                    JBAnimator.getObjectAnimator(this, JBAnimator.Property.TRANSLATION_X, getMeasuredWidth())
            );
        }

        // Returned unstarted; the caller starts it.
        return animatorSet;
    }

    // hideViews 애니메이션을 완료한 이후 리스너 작동 메소드
    public Animator getHideViewsAnimatedWithCompletion(final Runnable completion) {
        Animator set = getHideViewsAnimator();
        // The same animation fixed at 300 ms, with the completion run when it ends; it is still
        // returned unstarted.
        set.setDuration(300);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) {
                    completion.run();
                }
            }
        });

        return set;
    }

    // hw 백키 처리 메소드
    public void onBackPressed() {
        // Back closes the innermost layer first: an open in-app view, then the save/share screen,
        // and only when neither is up does it delete the preview.
        if (presentedInAppView != null)
            onInAppViewClosed(presentedInAppView);
        else if (socialViewManager != null)
            socialViewManagerOnEvented(socialViewManager, JBSocialViewManager.Event.BACK);
        else
            onBottomCancel();
    }

    /**
     * JBGLCapturePreviewBottomLayout Listener Callback Methods
     */
    // 휴지통 버튼, 하단 아이템 클릭 시 -> 프리뷰 단계 삭제 시 호출 메소드
    public void onBottomCancel() {
        JBGLCaptureLogService.getService().logEventPreviewRoom(JBCLog.getParams("Preview", "Delete"));

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // previewListener is called without a null check, so it must be set before the bar
                // is used.
                previewListener.onPreviewCanceled(JBGLCapturePreviewManager.this);
            }
        };

        // The cancel callback is handed to cameraBitmap.runAsyncWaitProcess instead of being
        // called directly.
        cameraBitmap.runAsyncWaitProcess(runnable);
    }

    // 하단 오른쪽 편집(수정) 버튼 클릭 시
    public void onBottomEdit() {
        // Paired with endIgnoringAllEvents inside the runnable, so the ignore window lasts until
        // the confirm callback returns.
        JBCInteraction.beginIgnoringAllEvents();

        JBGLCaptureLogService.getService().logEventPreviewRoom(JBCLog.getParams("Preview", "Edit"));

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                previewListener.onPreviewConfirmed(JBGLCapturePreviewManager.this);
                JBCInteraction.endIgnoringAllEvents();
            }
        };

        cameraBitmap.runAsyncWaitProcess(runnable);
    }

    // 하단 중앙 저장 버튼 클릭 시
    public void onBottomShare() {
        // social view manager
        JBGLCaptureLogService.getService().logEventPreviewRoom(JBCLog.getParams("Preview", "Save"));

        // Attaching the overlay also switches getHideViewsAnimator to the whole-layout slide.
        addView(overlayLayout);

        // The zoom view is built from the displayed bitmap and imageView, and sized like the
        // backdrop.
        glassZoomView = new JBGlassZoomView(getContext(), cameraOptimizedBitmap, imageView);
        glassZoomView.setLayoutParams(baseView.getLayoutParams());
        overlayLayout.addView(glassZoomView);

        // The save view starts transparent and is faded to 1 by the animator set that runs with
        // the zoom-in.
        JBSocialSaveView saveView = new JBSocialSaveView(getContext(), this, JBSocialSaveView.Mode.SAVE_COMPLETED);
        saveView.setLogRouteAndSendFlurry("Camera");

        saveView.setLayoutParams(baseView.getLayoutParams());
        saveView.setProcessedThumbnail(cameraOptimizedBitmap, null);
        saveView.setAlpha(0.0f);

        // From here socialViewManager is non-null, so back presses go to the BACK event instead of
        // deleting.
        socialViewManager = new JBSocialViewManager(this, saveView, cameraOptimizedBitmap);
        socialViewManager.setListener(this);

        Animator saveViewAnimator = JBAnimator.getObjectAnimator(saveView, JBAnimator.getAlphaHolder(1.0f));
        AnimatorSet animatorSet = new AnimatorSet();
        if (adLayout != null) {
            // The bar moves down from its current translation by its own height plus the ad
            // strip's and 2 px, e.g. 480 + 150 + 2 = 632; the ad strip moves by its own height
            // plus 2, so both leave the bottom edge together.
            Animator bottomBarAnimator = JBAnimator.getObjectAnimator(previewBottomLayout, JBAnimator.getTranslationXYHolder(0.0f, previewBottomLayout.getTranslationY() + previewBottomLayout.getHeight() + adLayout.getHeight() + 2.0f));
            Animator adAnimator = JBAnimator.getObjectAnimator(adLayout, JBAnimator.getTranslationXYHolder(0.0f, adLayout.getTranslationY() + adLayout.getHeight() + 2.0f));
            animatorSet.playTogether(bottomBarAnimator, saveViewAnimator, adAnimator);
        } else {
            Animator bottomBarAnimator = JBAnimator.getObjectAnimator(previewBottomLayout, JBAnimator.getTranslationXYHolder(0.0f, previewBottomLayout.getTranslationY() + previewBottomLayout.getHeight()));
            animatorSet.playTogether(bottomBarAnimator, saveViewAnimator);
        }

        // Input stays ignored from here through the zoom-in and the file write, and is released
        // only in the save-complete runnable.
        JBCInteraction.beginIgnoringAllEvents();

        glassZoomView.animateZoomIn(this, null, animatorSet, new Runnable() {
            @Override
            public void run() {
                // The photo view is hidden once the zoom-in ends; the BACK path sets its alpha
                // back to 1.
                imageView.setAlpha(0.0f);

                // Saving waits until cameraBitmap delivers the processed full-size bitmap.
                cameraBitmap.setOnProcessedOriginalListener(new JBGLCameraBitmap.OnProcessedOriginalListener() {
                    @Override
                    public void onProcessedOriginalBitmap(JBGLCameraBitmap image, final Bitmap processedBitmap) {
                        final Bitmap savingBitmap = processedBitmap;
                        // The file goes under the store path, named with JBFeature's timestamp
                        // name plus .jpg.
                        final String savingBitmapFilePath = (JBFeature.getStorePath() + "/" + JBFeature.getTimeStampName() + ".jpg");
                        metadata.saveBitmapAndMetadata(savingBitmap, savingBitmapFilePath, null, new Runnable() {
                            @Override
                            public void run() {
                                // Runs after the bitmap and metadata are written: hands the path
                                // to the social manager, ends the ignore window, then notifies the
                                // listener.
                                socialViewManager.setOriginalBitmap(savingBitmap, savingBitmapFilePath, metadata);
                                JBCInteraction.endIgnoringAllEvents();
                                previewListener.onPreviewSaved(JBGLCapturePreviewManager.this);
                            }
                        });
                    }
                });
            }
        });
    }
    // 공유 매니저 실행
    public void showSocialViewManager() {
        // Ignores input, then after a 0.3 delay in JBThread.runAsync's units shows the share view;
        // the usage check and the end of the ignore window come after the share view animation
        // ends.
        JBCInteraction.beginIgnoringAllEvents();

        JBThread.runAsync(new Runnable() {
            public void run() {
                socialViewManager.getSocialViewable().showShareViewAnimated(new Runnable() {
                    @Override
                    public void run() {
                        checkImageShareCount();

                        JBCInteraction.endIgnoringAllEvents();
                    }
                });
            }
        }, 0.3f);
    }
    // 이미지 이용카운트 체크 및 처리
    public void checkImageShareCount() {
        // The counter is keyed by the version string. Odd values without the premium pack present
        // the premium view (counts 1, 3, 5 …); exactly 2 shows the review prompt, unless the
        // Review key is already marked for this version. A count of 2 can never hit the first
        // branch.
        String versionString = JBCInAppFree.getVersionString();
        int imageShareCount = JBCInAppFree.getFreeCountUp(versionString);
        if (imageShareCount % 2 == 1 && !JBCInAppService.getOwnedPremiumPack()) {
            JBCInteraction.beginIgnoringAllEvents();

            // present in app view
            final JBCAbstractInAppView inAppView = JBCInAppService.getPremiumInAppView(getContext());
            // presentedInAppView is set right after present is called, so a back press during or
            // after its animation closes it.
            inAppView.setTag(1);
            inAppView.setAccessPoint("PreviewRoomSave");
            inAppView.setOnInAppViewListener(this);
            inAppView.present(this, null, new Runnable() {
                @Override
                public void run() {
                    JBCInteraction.endIgnoringAllEvents();
                }
            });

            presentedInAppView = inAppView;
        } else if (imageShareCount == 2 && !JBCInAppFree.getFreedForKey("Review", versionString)) {
            // The positive action marks the Review key, opens the store listing for this package
            // and pauses the current thread through sleepCurrentThreadUnException(0.5f); the
            // negative action does nothing.
            JBCInAppFree.showReviewDialog(new Runnable() {
                @Override
                public void run() {
                    JBCInAppFree.setFreedForKey(true, "Review");
                    JBFeature.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + JBFeature.getAppPackageName())));
                    JBThread.sleepCurrentThreadUnException(0.5f);
                }
            }, new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    public void refreshLayoutForAd(boolean useAd) {
        // Only the ads-off case does anything: sizes are recomputed without an ad strip, the top,
        // photo and bar params are reset, and the ad strip is removed. Passing true leaves the
        // layout unchanged.
        if (!useAd) {
            // 광고 사용 여부에 맞는 값 설정
            initViewSizeValue(useAd);

            // 프리뷰 레이아웃 설정
            LayoutParams topLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) previewHeight);
            previewTopLayout.setLayoutParams(topLayoutParams);

            // Zero here, because initViewSizeValue(false) cleared the dp value, so the photo takes
            // the full previewHeight.
            int previewAdHeight = JBResource.getPxInt(previewAdHeightDip);

            LayoutParams imageViewParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) previewHeight - previewAdHeight);
            imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imageView.setLayoutParams(imageViewParams);

            // 하단 레이아웃 설정
            LayoutParams bottomLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) bottomLayoutHeight);
            previewBottomLayout.setLayoutParams(bottomLayoutParams);

            // 광고 관련 처리
            removeView(adLayout);
            adLayout.setVisibility(GONE);
            adLayout = null;
        }
    }

    @Override
    public void onInAppViewPurchased(JBCAbstractInAppView inAppShopView, String inAppKey) {
        // The switch to the ad-free layout waits for the purchase dialog's callback, while the
        // ownership record and the view release happen right away.
        JBCInAppService.showPurchaseDialog(new Runnable() {
            @Override
            public void run() {
                // 인앱 결재 성공한 경우 광고 없는 레이아웃으로 새로고침
                refreshLayoutForAd(false);
            }
        });

        JBGLCapturePremiumService.getService().performOwnedInApp(new String[]{inAppKey});

        inAppShopView.release(null);
        presentedInAppView = null;
    }

    @Override
    public void onInAppViewClosed(JBCAbstractInAppView inAppView) {
        // Released with an empty completion, and the reference is cleared whichever path closed
        // it.
        inAppView.release(new Runnable() {
            @Override
            public void run() {

            }
        });
        presentedInAppView = null;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, consuming every touch that reaches this layout so views beneath the
        // preview never receive it.
        super.onTouchEvent(event);

        return true;
    }

    /**
     * JBSocialViewManager.OnEventListener Methods
     */
    @Override
    public void socialViewManagerOnEvented(final JBSocialViewManager manager, JBSocialViewManager.Event event) {
        // BACK undoes onBottomShare: the save view fades out, the bar and ad strip slide back up,
        // and the zoom view zooms out onto the photo.
        if (event == JBSocialViewManager.Event.BACK) {
            JBSocialViewable viewable = manager.getSocialViewable();
            final View saveView = viewable.getView();
            viewable.hideShareViewAnimated(new Runnable() {
                @Override
                public void run() {
                    // 카메라 에딧 뷰 인터랙션 때 리소스 해제를 위해 view .. view
                    manager.releaseSocialViewable();
                }
            });

            // 핵심
            socialViewManager = null;

            Animator saveViewAnimator = JBAnimator.getObjectAnimator(saveView, JBAnimator.getAlphaHolder(0f));
            AnimatorSet animatorSet = new AnimatorSet();
            if (adLayout != null) {
                // The offsets are the negatives of onBottomShare's, e.g. -632 px, so with
                // unchanged heights the bar and ad strip move back by the same distances.
                Animator bottomBarAnimator = JBAnimator.getObjectAnimator(previewBottomLayout, JBAnimator.getTranslationXYHolder(0.0f, previewBottomLayout.getTranslationY() - previewBottomLayout.getHeight() - adLayout.getHeight() - 2.0f));
                Animator adAnimator = JBAnimator.getObjectAnimator(adLayout, JBAnimator.getTranslationXYHolder(0.0f, adLayout.getTranslationY() - adLayout.getHeight() - 2.0f));
                animatorSet.playTogether(bottomBarAnimator, saveViewAnimator, adAnimator);
            } else {
                Animator bottomBarAnimator = JBAnimator.getObjectAnimator(previewBottomLayout, JBAnimator.getTranslationXYHolder(0.0f, previewBottomLayout.getTranslationY() - previewBottomLayout.getHeight()));
                animatorSet.playTogether(bottomBarAnimator, saveViewAnimator);
            }

            JBCInteraction.beginIgnoringAllEvents();

            // The photo is made visible again before the zoom-out, so it is in place when the zoom
            // view goes away.
            imageView.setAlpha(1.0f);

            glassZoomView.animateZoomOut(imageView, animatorSet, null, new Runnable() {
                @Override
                public void run() {
                    removeView(glassZoomView);
                    removeView(overlayLayout);
                    glassZoomView = null;

                    JBCInteraction.endIgnoringAllEvents();
                }
            });
        }
        else if (event == JBSocialViewManager.Event.HOME) {
            // HOME is handled like a delete.
            if (previewListener != null) {
                previewListener.onPreviewCanceled(this);
            }
        }
        else if (event == JBSocialViewManager.Event.EDIT) {
            if (previewListener != null) {
                // The listener is dropped after confirming, so later events from the social
                // manager notify no one.
                previewListener.onPreviewConfirmed(this);
            }
            previewListener = null;
        }
        else if (event == JBSocialViewManager.Event.SAVE_COMPLETED) {
            // Fired once saving is done; continues into the share view and the usage count check.
            showSocialViewManager();
        }
    }

    @Override
    public void socialViewManagerViewOnEvented(JBSocialViewManager manager, JBSocialViewable.Event viewEvent, Map<String, Object> options) {
        // Logs every view event except SAVED and NONE under SaveMenu. PROMOTION also logs the
        // access point and the promotion's log name, taken from options under "value", which must
        // be a String.
        if (viewEvent != JBSocialViewable.Event.SAVED && viewEvent != JBSocialViewable.Event.NONE) {
            // 프로모션
            if (viewEvent == JBSocialViewable.Event.PROMOTION) {
                JBCLog.logEvent("PromotionPlatform", JBCLog.getParams("SavePortion", "PreviewRoomSave"));
                JBCLog.logEvent("PromotionPlatform", JBCLog.getParams("PreviewRoomSave", JBSocialSharePromotionView.getLogName((String) options.get("value"))));
            }

            String logName = viewEvent.asLogName();
            JBCLog.logEvent("SaveMenu", JBCLog.getParams("SaveMenu", logName));
        }
    }

    /**
     * Utility Methods
     */
    public Rect getBottomLayoutFrameWithHidden(boolean hidden) {
        // Both frames share the same top; hidden only moves left to the screen's short side, just
        // past the right edge in portrait. Callers read only left and top, e.g. a 1920 long side
        // with a 480 bar gives top 1440.
        if (!hidden) {
            return new Rect(0, JBDevice.getDisplaySize().getLongLength() - (int) bottomLayoutHeight, JBDevice.getDisplaySize().getShortLength(), (int) bottomLayoutHeight);
        } else {
            return new Rect(JBDevice.getDisplaySize().getShortLength(), JBDevice.getDisplaySize().getLongLength() - (int) bottomLayoutHeight, JBDevice.getDisplaySize().getShortLength(), (int) bottomLayoutHeight);
        }
    }

    // SHOW PREVIEW CONTROLLER
    // showPreviewControllerAnimatedWithOptionView
    public AnimatorSet startShowPreviewControllerAnimatedWithOptionView(View optionView, Runnable runnable) {
        // optionView must already have a ViewGroup parent; this layout is added to that parent,
        // which makes this the attach step.
        ViewGroup viewParent = (ViewGroup) optionView.getParent();
        viewParent.addView(this);

        AnimatorSet set = new AnimatorSet();
        // Returned unstarted. The indicator is shown at once and stays until
        // finishShowPreviewControllerAnimated removes it.
        set.playTogether(getShowViewsAnimator(), showBottomLayoutAnimatedWithOptionView(runnable));

        showIndicatorView(viewParent.getContext());

        return set;
    }
    // optionView 옵션에 따라 bottom 에니메이션 다르게 처리
    public Animator showBottomLayoutAnimatedWithOptionView(final Runnable completion) {
        Rect functionFrame = this.getBottomLayoutFrameWithHidden(false);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) {
                    completion.run();
                }
            }
        });

        // Animates translationX from the bar's current X to the shown frame's left, 0. The ad
        // strip uses the same start value, so both move in step.
        Animator bottomBarAnimator = JBAnimator.getObjectAnimator(previewBottomLayout, JBAnimator.Property.TRANSLATION_X, previewBottomLayout.getX(), functionFrame.left);
                if (adLayout != null) {
                    Animator adLayoutAnimator = JBAnimator.getObjectAnimator(adLayout, JBAnimator.Property.TRANSLATION_X, previewBottomLayout.getX(), functionFrame.left);
                    animatorSet.playTogether(bottomBarAnimator, adLayoutAnimator);
                } else {
                    animatorSet.play(bottomBarAnimator);
                }

        return animatorSet;
    }

    // 이미지 프리로드 완료 후 실행 - 이미지 fade in
    public void finishShowPreviewControllerAnimated(boolean showAutoSaveToast) {
        // The spinner is removed before the photo fades in.
        hideIndicatorView();

        if (showAutoSaveToast) {
            // showAutoSaveToast true additionally shows the auto-save toast once the fade-in ends.
            showImageViewAnimatedWithCompletion(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getContext(), JBResource.getString("auto_save_notice"), Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        } else {
            showImageViewAnimatedWithCompletion(null);
        }
    }

    // 사진 프리로드 인디케이터
    public void showIndicatorView(Context context) {
        // A 33 dp spinner centred in the photo area: at 3x density it is 99 px, giving topMargin
        // (1440 - 0 - 99) / 2 = 670; leftMargin centres it on the short side.
        int circleProgressLength = JBResource.getPxInt(33.0f);
        LayoutParams circleProgressParams = new LayoutParams(circleProgressLength, circleProgressLength);
        circleProgressParams.topMargin = (int)((previewHeight - JBResource.getPxInt(previewAdHeightDip)- circleProgressLength) / 2.0f);
        circleProgressParams.leftMargin = (JBDevice.getDisplaySize().getShortLength() - circleProgressLength) / 2;
        this.indicatorView = new ProgressBar(context, null, android.R.attr.progressBarStyle); // 프로그래스바 스타일
        this.indicatorView.setLayoutParams(circleProgressParams);
        // Tints the indeterminate drawable white so it shows against the dark backdrop.
        this.indicatorView.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        addView(this.indicatorView);
    }
    public void hideIndicatorView() {
        // A no-op when no indicator is shown, so repeated calls do nothing.
        if (indicatorView != null) {
            indicatorView.setVisibility(INVISIBLE);
            removeView(indicatorView);
            indicatorView = null;
        }
    }
    // 이미지뷰 애니메이션
    public void showImageViewAnimatedWithCompletion(final Runnable completion) {
        // Unlike the other animator methods, this one starts itself: a 300 ms fade of the photo
        // from 0 to 1, with the completion run when it ends.
        Animator animator = JBAnimator.getObjectAnimator(imageView, JBAnimator.Property.ALPHA, 0f, 1f);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) {
                    completion.run();
                }
            }
        });
        animator.start();
    }
}

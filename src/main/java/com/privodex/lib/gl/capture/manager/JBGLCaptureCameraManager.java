/*
 * Drives photo shooting on one shared camera and reports progress to a ShootCallback. shoot
 * chooses single or multi-slot capture from the layout's slot count and the stored interval, then
 * schedules singleShoot or multiShoot. Those block touch and start a camera capture. The camera
 * then calls the onCapture methods here, which fade the shutter and black views, pause and resume
 * orientation handling, refresh the layout views, and for interval shooting call shoot again for
 * each next slot. newManager must run before getManager or releaseManager is used, and the
 * interval fields are shared between shoot, its delayed tasks and these callbacks.
 */
package com.privodex.lib.gl.capture.manager;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.camera.JBGLCameraBitmap;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the camera's capture listener, so the camera registered in the constructor reports
 * each capture stage back to the onCapture methods below.
 */
public class JBGLCaptureCameraManager implements JBGLCamera.OnCaptureListener {

    private final static String TAG = "CameraManager";

    // 공유 인스턴스
    private static JBGLCaptureCameraManager sharedInstance = null;

    // 리스너
    private ShootCallback shootListener;

    // 연속 촬영
    private int intervalShootingCount = 0;
    /**
     * Stays true from the first shot of an interval sequence until resetIntervalShoot. The count
     * above is raised on each interval multi-slot shoot call and works as a token, so a delayed
     * shot runs only if the count has not changed since it was scheduled.
     */
    private boolean intervalShooting;

    // Public static 객체 생성 메소드
    // ####################################################################################################
    public static void newManager(Context context, Map initInfo) {
        // Building the manager also creates the shared JBGLCamera, so after this call both
        // getManager and JBGLCamera.getCamera return live objects.
        sharedInstance = new JBGLCaptureCameraManager(context, initInfo);
    }

    public static JBGLCaptureCameraManager getManager() { return sharedInstance; }
    /**
     * Needs a prior newManager, because it calls release on sharedInstance; after this getManager
     * returns null.
     */
    public static void releaseManager() {
        sharedInstance.release();
        sharedInstance = null;
    }

    // 생성자와 릴리즈
    // ####################################################################################################
    public JBGLCaptureCameraManager(Context context, Map initInfo) {

        // The camera singleton must exist before the next line reads it with getCamera and
        // registers this object for its capture events.
        JBGLCamera.newCamera(context, initInfo);
        JBGLCamera.getCamera().setOnCameraCaptureListener(this);

    }

    public boolean getIntervalShooting() {
        return intervalShooting;
    }

    public void release() {

        // Once cleared, every callback that checks shootListener for null skips notifying.
        shootListener = null;

        JBGLCamera.releaseCamera();

    }

    public void setShootListener(ShootCallback shootListener) {
        this.shootListener = shootListener;
    }


    // 화면 전환
    // ####################################################################################################
    // 카메라와 레이아웃 자르기 업데이트
    public void refreshOrientation(JBOrientation orientation) {

        // The mask orientation is set first. The aspect changes only while the capturing slot
        // index is still 0 and the layout asks for it, and the views and mask are then rebuilt for
        // the new state.
        JBGLCamera.getCamera().previewLayout.getBlackMaskLayout().setOrientation(orientation);

        // 첫 슬롯에서 비율 변경이 필요하면 방향에 맞게 변경
        if (JBGLCaptureLayoutManager.getManager().getCapturingLayoutSlotIndex() == 0 && JBGLCaptureLayoutManager.getManager().getCapturingLayout().needChangeAspect()) {

            JBGLCaptureLayoutManager.getManager().getCapturingLayout().changeAspect(orientation);
            JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();

        }

        JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
        JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();

    }

    public void refreshFrontReverse() {
        // MAGAZINE and MOLDIV_BASIC layouts always force mirroring on; any other type takes the
        // stored FRONT_REVERSE setting.
        if (JBGLCaptureLayoutManager.getManager().getCapturingLayout().type == JBLayout.Type.MAGAZINE
                || JBGLCaptureLayoutManager.getManager().getCapturingLayout().type == JBLayout.Type.MOLDIV_BASIC) {
            JBGLCamera.getCamera().mirrorMode = true;
        }
        else {
            JBGLCamera.getCamera().mirrorMode = JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.FRONT_REVERSE);
        }
    }

    // 카메라 관련
    // ####################################################################################################
    public void showCameraViewAnimated() {

        // Fading the black cover view to alpha 0 over 0.2 reveals the preview;
        // hideCameraViewAnimated fades it back to 1.
        JBAnimator.animateView(JBGLCamera.getCamera().previewLayout.getBlackView(), 0.2f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View v, List<PropertyValuesHolder> targetHolders) {
                targetHolders.add(JBAnimator.getAlphaHolder(0.0f));
            }
        });

    }

    public void hideCameraViewAnimated() {

        JBAnimator.animateView(JBGLCamera.getCamera().previewLayout.getBlackView(), 0.2f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View v, List<PropertyValuesHolder> targetHolders) {
                targetHolders.add(JBAnimator.getAlphaHolder(1.0f));
            }
        });

    }

    // 셔터뷰 관련
    // ####################################################################################################
    public void showHideShutterView(final Runnable completion) {

        // Chains two 0.1 fades with no delay: the shutter fades in, and only when that finishes
        // does it fade out and then run completion.
        showShutterView(0.0f, new Runnable() {
            @Override
            public void run() {
                JBGLCaptureCameraManager.this.hideShutterView(0.0f, completion);
            }
        });

    }

    public void showShutterView(float delay, Runnable completion) {

        JBAnimator.animateView(JBGLCamera.getCamera().previewLayout.getShutterView(), 0.1f, delay, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View v, List<PropertyValuesHolder> targetHolders) {
                targetHolders.add(JBAnimator.getAlphaHolder(1.0f));
            }
        }, completion);

    }

    /**
     * Sets alpha at once with no animation, so the shutter covers the preview the moment a preview
     * capture starts.
     */
    public void showShutterViewNoAnimated() {
        JBGLCamera.getCamera().previewLayout.getShutterView().setAlpha(1.0f);
    }


    public void hideShutterView(float delay, Runnable completion) {

        JBAnimator.animateView(JBGLCamera.getCamera().previewLayout.getShutterView(), 0.1f, delay, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View v, List<PropertyValuesHolder> targetHolders) {
                targetHolders.add(JBAnimator.getAlphaHolder(0.0f));
            }
        }, completion);
    }

    public void hideShutterViewNoAnimated() {
        JBGLCamera.getCamera().previewLayout.getShutterView().setAlpha(0.0f);
    }

    // 촬영
    // ####################################################################################################
    public void shoot() {

        // Example: slotCount 4 with INTERVAL 3. The first call makes the count 1, sets
        // intervalShooting and forces interval to 0, so it shoots at once. Each later call from
        // onCaptureMultiProcessEnded raises the count, tells the listener 3, and waits 3. A layout
        // with 1 slot forces interval to 0 and leaves the count alone.
        final boolean useSingleShoot;

        // 1. 촬영 방식 (싱글 촬영, 멀티 촬영) 결정
        if (JBGLCaptureLayoutManager.getManager().getCapturingLayout().slotCount <= 1) { useSingleShoot = true; }
        else { useSingleShoot = false; }

        float interval = JBGLCaptureStoreManager.getManager().getFloat(JBGLCaptureStoreManager.Key.INTERVAL);

        if (interval == 0 || useSingleShoot) {
            // 싱글 촬영은 지연 없이 바로 촬영
            if (useSingleShoot) interval = 0;
        }
        else {

            intervalShootingCount += 1;

            if (!intervalShooting) {
                intervalShooting = true;
                interval = 0;
            }
            else {
                if (shootListener != null) {
                shootListener.cameraIntervalShootingBegan(interval); }
            }

        }

        // These copies are compared with the field when the task runs. If any later shoot call
        // raised the count, or resetIntervalShoot set it to 0 (for example, captured 2 against a
        // current 0), the task does nothing.
        final int nowIntervalSingleShootCount = intervalShootingCount;
        final boolean singleShootCopy = useSingleShoot;

        // 인터벌이 리셋되었거나 다시 촬영이 요청되었으면 이전 예약 촬영은 무시
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                if (nowIntervalSingleShootCount == intervalShootingCount) {
                    if (singleShootCopy) JBGLCaptureCameraManager.this.singleShoot();
                    else JBGLCaptureCameraManager.this.multiShoot();
                }

            }
        }, interval);

    }

    public void singleShoot() {

        // SILENT_MODE selects a preview-based capture instead of an original capture, and is read
        // before the task is scheduled.
        final boolean preview = JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.SILENT_MODE);

        // - Touch 무시
        JBCInteraction.beginIgnoringAllEvents();



        // Touch was blocked just above, and the runnable that ends that block is passed along with
        // the capture call.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                // These two settings are read inside the task, so they reflect their values when
                // the capture starts.
                final boolean saveBitmap = JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.SAVE_ORIGINAL);
                final boolean saveAuto = JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.SAVE_AUTO);

                if (!preview) {
                    JBGLCamera.getCamera().singleCaptureOriginal(JBGLCaptureSensorManager.getManager().getLocation(), saveBitmap, saveAuto,
                            JBCInteraction.getEndIgnoringAllEventsRunnable());
                }
                else {
                    JBGLCamera.getCamera().singleCapturePreview(JBGLCaptureSensorManager.getManager().getLocation(), saveBitmap, saveAuto,
                            JBCInteraction.getEndIgnoringAllEventsRunnable());
                }

            }
        }, 0);

    }

    public void multiShoot() {

        // Both values are taken before the task raises the slot index. Example: slotCount 3 and
        // index 2 give isLastSlot true for the slot being shot now.
        final int nowCapturingLayoutSlotIndex = JBGLCaptureLayoutManager.getManager().getCapturingLayoutSlotIndex();
        final boolean isLastSlot = (nowCapturingLayoutSlotIndex == JBGLCaptureLayoutManager.getManager().getCapturingLayout().slotCount - 1);

        JBCInteraction.beginIgnoringAllEvents();

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                final boolean saveAuto = JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.SAVE_AUTO);

                // 레이아웃 슬롯의 인덱스가 0일 때 캐시값 변경 (초기화 등)
                if (JBGLCaptureLayoutManager.getManager().getCapturingLayoutSlotIndex() == 0) {
                    // At slot index 0 the camera's captured values and caches are cleared, so a
                    // new layout sequence does not carry data from the previous one.
                    JBGLCamera.getCamera().clearCapturingValuesAndCaches();
                }

                // 레이아웃 슬롯 인덱스 올리기
                JBGLCaptureLayoutManager.getManager().countUpCapturingLayoutSlotIndex();

                // The slot index has already moved on when this runs, so views refreshed after
                // this capture see the next slot.
                JBGLCamera.getCamera().multipleCapturePreview(JBGLCaptureSensorManager.getManager().getLocation(), isLastSlot, saveAuto,
                        JBCInteraction.getEndIgnoringAllEventsRunnable());

            }
        }, 0);

    }

    // 촬영 후 초기화 (리셋)
    // ####################################################################################################
    public void resetIntervalShoot() {
        // Setting the count to 0 also cancels any pending delayed shot whose captured count was
        // not 0, through the check inside shoot's task.
        intervalShooting = false;
        intervalShootingCount = 0;
    }

    /**
     * Blocks touch, freezes orientation-driven changes and covers the preview at once;
     * onCapturePreviewEnded undoes all three.
     */
    @Override
    public void onCapturePreviewBegan(final JBGLCamera camera) {
        // Touch 가능 여부
        JBCInteraction.beginIgnoringAllEvents();

        // 방향 센서에 따른 변화 여부
        JBGLCaptureStoreManager.getManager().useOrientation = false;

        // 셔터 뷰 표시
        showShutterViewNoAnimated();
    }

    /**
     * After a 0.3 delay the shutter fades out, and only when that fade finishes are orientation
     * handling and touch restored.
     */
    @Override
    public void onCapturePreviewEnded(final JBGLCamera camera) {
        // 셔터 뷰 숨기기
        hideShutterView(0.3f, new Runnable() {
            @Override
            public void run() {
                // 방향 센서 및 Touch 다시 허용
                JBGLCaptureStoreManager.getManager().useOrientation = true;
                JBCInteraction.endIgnoringAllEvents();
            }
        });
    }

    /**
     * Touch is not blocked here, since singleShoot has already done that. The shutter fades in
     * after 0.15 with no completion.
     */
    @Override
    public void onCaptureOriginalBegan(final JBGLCamera camera) {
        // 방향 센서에 따른 변화 여부
        JBGLCaptureStoreManager.getManager().useOrientation = false;

        // 셔터 뷰 표시
        showShutterView(0.15f, null);
    }

    /**
     * Only orientation handling is restored here; ending the touch block is left to the runnable
     * given to the capture call.
     */
    @Override
    public void onCaptureOriginalEnded(final JBGLCamera camera) {
        // 셔터 뷰 숨기기
        hideShutterView(0.3f, new Runnable() {
            @Override
            public void run() {
                // 방향 센서에 따른 변화 여부
                JBGLCaptureStoreManager.getManager().useOrientation = true;
            }
        });
    }

    /**
     * A single capture is both the first and the last shot, so both prepared callbacks fire, in
     * that order.
     */
    @Override
    public void onCaptureSingleBegan(final JBGLCamera camera) {
        if (shootListener != null) {
            shootListener.cameraFirstShootPrepared();
            shootListener.cameraFinalShootPrepared();
        }
    }

    /**
     * The black view is made opaque again. saveAuto is copied into metadata before saving reads
     * it. Non-MAGAZINE results are saved and returned as they are. MAGAZINE results wait for the
     * processed original, which is composed into the layout image first.
     */
    @Override
    public void onCaptureSingleEnded(final JBGLCamera camera, final JBGLCameraBitmap cameraBitmap, final JBMetadata metadata,
                                     final boolean saveAuto) {

        // Black View 복구
        JBGLCamera.getCamera().previewLayout.getBlackView().setAlpha(1.0f);

        metadata.saveAuto = saveAuto;

        // 저장 및 반환
        if (JBGLCaptureLayoutManager.getManager().getCapturingLayout().type != JBLayout.Type.MAGAZINE) {

            // 사진 저장
            if (saveAuto) onCaptureSaveAuto(cameraBitmap, metadata);

            if (shootListener != null) {
                shootListener.cameraFinalShootCompleted(cameraBitmap, metadata);
            }

        }
        else {

            // 프로세스 완료된 비트맵 반환
            cameraBitmap.setOnProcessedOriginalListener(new JBGLCameraBitmap.OnProcessedOriginalListener() {
                @Override
                public void onProcessedOriginalBitmap(JBGLCameraBitmap image, final Bitmap processedBitmap) {

                    // Parallel one-entry lists, one per slot, as getLayoutImage takes them; paths
                    // are passed as null because the bitmap is already in memory.
                    List<Bitmap> bitmaps = new ArrayList<>();
                    List<JBSize<Float>> sizes = new ArrayList<>();
                    List<Boolean> isPreviews = new ArrayList<>();

                    bitmaps.add(processedBitmap);
                    sizes.add(new JBSize<>((float) processedBitmap.getWidth(), (float) processedBitmap.getHeight()));
                    isPreviews.add(metadata.capturePreview);

                    Bitmap finalProcessedBitmap = JBGLCaptureLayoutManager.getManager().
                            getLayoutImage(JBGLCaptureLayoutManager.getManager().getCapturingLayout(), null, bitmaps, sizes, isPreviews);

                    // The lists are cleared once the composed bitmap has been built, since nothing
                    // else uses them.
                    bitmaps.clear();
                    sizes.clear();
                    isPreviews.clear();

                    // Wraps the composed image so saving and the listener get the same
                    // JBGLCameraBitmap type as the non-MAGAZINE branch.
                    final JBGLCameraBitmap finalCameraBitmap = new JBGLCameraBitmap();
                    finalCameraBitmap.initBitmap(null, finalProcessedBitmap);

                    // 사진 저장
                    if (saveAuto) onCaptureSaveAuto(finalCameraBitmap, metadata);

                    if (shootListener != null) {
                        shootListener.cameraFinalShootCompleted(finalCameraBitmap, metadata);
                    }
                }
            });

        }

    }

    /**
     * Step 0 reports the first shot, and step slotCount - 1 reports the final shot and makes the
     * black view opaque. With slotCount 1, both fire on the same step.
     */
    @Override
    public void onCaptureMultiProcessBegan(final JBGLCamera camera, final int captureStepIndex, final boolean preview) {

        // 첫 번째일 경우
        if (captureStepIndex == 0) {
            if (shootListener != null) shootListener.cameraFirstShootPrepared();
        }

        // 마지막일 경우
        if (captureStepIndex == JBGLCaptureLayoutManager.getManager().getCapturingLayout().slotCount - 1) {
            if (shootListener != null) shootListener.cameraFinalShootPrepared();

            Log.i(TAG, "previewLayout.getBlackView().setAlpha(1.0f)");
            JBGLCamera.getCamera().previewLayout.getBlackView().setAlpha(1.0f);
        }

    }

    /**
     * The layout views are refreshed after every slot. While an interval sequence is active, the
     * next slot is shot through shoot; otherwise the function views are reset.
     */
    @Override
    public void onCaptureMultiProcessEnded(final JBGLCamera camera, final int captureStepIndex, final boolean preview) {

        // 스냅 처리 된 이미지를 UI에 적용
        JBGLCaptureLayoutManager.getManager().refreshLayoutCameraViews();
        JBGLCaptureLayoutManager.getManager().refreshLayoutCameraMask();
        JBGLCaptureLayoutManager.getManager().refreshLayoutButtonViewImage();

        // 인터벌 샷 걸고 있는 지 체크
        if (intervalShooting) {
            shoot();
        }
        else {

            // Function View 리셋
            JBGLCaptureViewManager.getManager().resetFunctionViews();

        }
    }

    /**
     * Nothing happens when a multi capture starts; per-slot work is done in the process callbacks
     * above.
     */
    @Override
    public void onCaptureMultiBegan(final JBGLCamera camera) {

    }

    /**
     * Interval state is reset first, so further process callbacks stop re-shooting and pending
     * delayed shots are dropped. The image infos are unpacked on a new thread, then composed on
     * the main thread.
     */
    @Override
    public void onCaptureMultiEnded(final JBGLCamera camera, final List<HashMap<String, Object>> imageInfos,
                                    final JBMetadata metadata, final boolean saveAuto) {

        metadata.saveAuto = saveAuto;

        // 인터벌 촬영 상태 초기화
        resetIntervalShoot();

        // 프로세스 완료된 비트맵 반환
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                final List<String> paths = new ArrayList<>();
                final List<JBSize<Float>> sizes = new ArrayList<>();
                final List<Boolean> isPreviews = new ArrayList<>();

                // Each map must hold "path" as a String, "size" as a JBSize<Float> and "isPreview"
                // as a Boolean. A missing key adds null, and a wrong type throws
                // ClassCastException.
                for (HashMap<String, Object> imageInfo : imageInfos) {
                    paths.add((String) imageInfo.get("path"));
                    sizes.add((JBSize<Float>) imageInfo.get("size"));
                    isPreviews.add((Boolean) imageInfo.get("isPreview"));
                }

                // The layout composition, the optional save and the listener call all run on the
                // main thread.
                JBThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {

                        Bitmap finalProcessedBitmap = JBGLCaptureLayoutManager.getManager().
                                getLayoutImage(JBGLCaptureLayoutManager.getManager().getCapturingLayout(), paths, null, sizes, isPreviews);

                        paths.clear();
                        sizes.clear();
                        isPreviews.clear();

                        final JBGLCameraBitmap finalCameraBitmap = new JBGLCameraBitmap();
                        finalCameraBitmap.initBitmap(null, finalProcessedBitmap);

                        // 사진 저장
                        if (saveAuto) onCaptureSaveAuto(finalCameraBitmap, metadata);

                        if (shootListener != null) {
                            shootListener.cameraFinalShootCompleted(finalCameraBitmap, metadata);
                        }

                    }
                });

            }
        }, JBThread.Type.NEW);


    }


    // 자동 저장
    // ####################################################################################################
    public void onCaptureSaveAuto(final JBGLCameraBitmap cameraBitmap, final JBMetadata metadata) {

        // Saving waits until the bitmap reports its processed original. The file name is built at
        // that moment from the store path and a timestamp, with a .jpg suffix, and the write runs
        // on a new thread.
        cameraBitmap.setOnProcessedOriginalListener(new JBGLCameraBitmap.OnProcessedOriginalListener() {
            @Override
            public void onProcessedOriginalBitmap(JBGLCameraBitmap image, final Bitmap processedBitmap) {

                final String savingBitmapFilePath = JBFeature.getStorePath() + "/" + JBFeature.getTimeStampName() + ".jpg";

                // 비트맵과 메타데이터 저장
                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        metadata.saveBitmapAndMetadata(processedBitmap, savingBitmapFilePath, null, null);
                    }
                }, JBThread.Type.NEW);

            }
        });


    }

    // 인터페이스

    public interface ShootCallback {
        /**
         * Called when the first shot of a single or multi-slot capture is about to be taken.
         */
        void cameraFirstShootPrepared();

        /**
         * Called when the last shot is about to be taken; for a single capture it comes right
         * after the first-shot call.
         */
        void cameraFinalShootPrepared();

        /**
         * Receives the wait before each interval shot after the first one of the sequence.
         */
        void cameraIntervalShootingBegan(float interval);

        /**
         * Receives the finished image: the camera bitmap itself for a non-MAGAZINE single capture,
         * otherwise the composed layout image.
         */
        void cameraFinalShootCompleted(JBGLCameraBitmap cameraBitmap, JBMetadata metadata);
    }

}

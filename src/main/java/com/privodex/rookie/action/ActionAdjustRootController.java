/*
 * Abstract base for adjust-style actions that builds a dimmed processing overlay with a horizontal
 * progress bar, a caption and a spinner, and slides the bottom sub layout in and out when
 * switching between action and menu. After the action is shown, a thread-pool task makes a reduced
 * copy of the preview bitmap, which dismiss releases. Progress is driven through the shared
 * progressTo target, either by updateProgress with an explicit fraction or by autoProgressRunnable
 * creeping forward in 10% steps. createProcessingLayout reads the root layout's measured size, so
 * it only sizes the bar correctly after the root has been measured.
 */
package com.privodex.rookie.action;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.ScaleDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.rookie.root.RootControllerViewHolder;
import com.privodex.rookie.root.delegate.ActionControllerDelegate;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.util.animation.AnimatorCreator;
import com.privodex.rookie.util.old.Size;
import com.privodex.rookie.util.old.Utils;

import java.util.ArrayList;

public abstract class ActionAdjustRootController extends ActionBaseController {

    private final String TAG = ActionAdjustRootController.class.getSimpleName();

    /**
     * Full-screen overlay shown while an effect is applied; created by createProcessingLayout and
     * detached and cleared in dismiss.
     */
    protected RelativeLayout processingLayout;
    protected ProgressBar progressView;
    protected ObjectAnimator progressAnimator;

    /**
     * When true, didShow builds tinyBitmapInfo and dismiss releases it; when false, neither
     * happens.
     */
    protected boolean useTinyBitmap = true;
    /**
     * Owned by this class: written from the preview thread pool in didShow and released with
     * JBImage.releaseBitmapInfo in dismiss.
     */
    protected JBBitmapInfo tinyBitmapInfo;
    protected Size<Integer> tinyBitmapSize;


    public ActionAdjustRootController(Context context, RootControllerViewHolder rootHolder, ActionControllerDelegate delegate) {
        super(context, rootHolder, delegate);
    }

    @Override
    protected void addMoreSubLayout() {

        // The seek bar row is added only when the subclass reports at least one seek bar, so a
        // zero count leaves the bottom sub layout without it.
        if (seekBarCount > 0) {

            bottomSubLayout.addView(createSeekBarLayout());

        }

    }

    /**
     * Builds the overlay, then adds it to actionLayout, so actionLayout must already exist; the
     * overlay starts invisible and callers show it while processing.
     */
    protected void createProcessingLayout(Context context) {

        /* processing layout 생성 */
        RelativeLayout.LayoutParams processingLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        processingLayout = new RelativeLayout(context);
        processingLayout.setLayoutParams(processingLayoutParams);
        processingLayout.setBackgroundColor(Color.BLACK);
        processingLayout.setAlpha(0.9F);
        // Touches on the overlay go to Utils.noneListener while it covers the action layout.
        processingLayout.setVisibility(View.INVISIBLE);
        processingLayout.setOnTouchListener(Utils.noneListener);

        /* progress layout 설정 */
        RectF progressViewBounds = getProgressViewBounds();
        RelativeLayout.LayoutParams horizontalProgressParams = new RelativeLayout.LayoutParams((int) progressViewBounds.width(), (int) progressViewBounds.height());
        horizontalProgressParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        /* progress view 생성 */
        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressView.setLayoutParams(horizontalProgressParams);
        // A generated id is needed because the caption row below is placed with
        // RelativeLayout.BELOW relative to this bar.
        progressView.setId(JBFeature.generateViewId());
        progressView.setMax(100);
        progressView.setProgress(0);

        /* progress drawable 설정 */
        progressView.setProgressDrawable(new ScaleDrawable(JBResource.getDrawable("load_progress_bar_in"), Gravity.LEFT, 1.0F, -1F));
        progressView.setBackgroundResource(JBResource.getId("drawable", "load_progress_bar"));

        /* progress layout 삽입 */
        processingLayout.addView(progressView);

        /* progress layout 설명 text layout 높이 설정 */
        int desctiptionTextHeight = getDescriptionLabelHeight();

        /* progress layout 설명 text layout 설정 */
        RelativeLayout.LayoutParams processingSubLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, desctiptionTextHeight);
        processingSubLayoutParams.addRule(RelativeLayout.BELOW, progressView.getId());
        processingSubLayoutParams.setMargins(0, (int) getProgressViewCenterMarginVertical(), 0, 0);

        /* progress layout 설명 text layout 생성 */
        LinearLayout descriptionLayout = new LinearLayout(context);
        descriptionLayout.setLayoutParams(processingSubLayoutParams);
        descriptionLayout.setOrientation(LinearLayout.HORIZONTAL);
        descriptionLayout.setGravity(Gravity.CENTER);

        /* progress layout 설명 text label 설정 */
        LinearLayout.LayoutParams processTextParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
        TextView descriptionTextView = new TextView(context);
        descriptionTextView.setLayoutParams(processTextParams);
        descriptionTextView.setText(JBResource.getString("adjust_applying"));
        descriptionTextView.setTextColor(Color.WHITE);
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.5F);
        descriptionTextView.setGravity(Gravity.CENTER);

        /* progress layout 설명 text layout에 설명 text label 삽입 */
        descriptionLayout.addView(descriptionTextView);

        /* 원모양 progress length 계산 */
        int circleProgressLength = JBResource.getPxInt(20);
        int circleProgressSpacingLeft = JBResource.getPxInt(9);
        LinearLayout.LayoutParams circleProgressParams = new LinearLayout.LayoutParams(circleProgressLength, circleProgressLength, 0);
        circleProgressParams.setMargins(circleProgressSpacingLeft, 0, 0, 0);

        /* 원모양 progress view layout 설정 */
        ProgressBar circleProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        circleProgressBar.setLayoutParams(circleProgressParams);
        // The spinner's indeterminate drawable is tinted white to match the caption on the black
        // overlay.
        circleProgressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        /* progress layout 설명 text layout에 원모양 progress view 삽입 */
        descriptionLayout.addView(circleProgressBar);

        /* progress layout에 설명 text layout 삽입 */
        processingLayout.addView(descriptionLayout);

        actionLayout.addView(processingLayout);

    }

    @Override
    public void dismiss() {

        // Clears the action views before the base dismiss runs; previewBitmapInfo is only dropped
        // as a reference here, not released.
        if (actionLayout != null)
            actionLayout.removeAllViews();

        if (bottomSubLayout != null)
            bottomSubLayout.removeAllViews();
        bottomSubLayout = null;

        previewBitmapInfo = null;

        // The tiny copy is released only when this class created it, and the field is nulled so a
        // second dismiss does not release it again.
        if (useTinyBitmap && tinyBitmapInfo != null) {
            JBImage.releaseBitmapInfo(tinyBitmapInfo);
            tinyBitmapInfo = null;
        }

        if (processingLayout != null) {
            actionLayout.removeView(processingLayout);
            processingLayout.removeAllViews();
            processingLayout = null;
        }

        // Local cleanup runs first so the base class dismisses with the subclass views already
        // detached.
        super.dismiss();

    }

    /**
     * <pre>
     * 이전 효과 처리를 완료한 bitmap을 해제한다.
     * preview bitmap과 같은 경우에는 해제하지 않도록 비교한 뒤 해제한다.
     * </pre>
     */
    protected void removeEffectedBitmapInfo(final JBBitmapInfo bitmapInfo) {

        // The comparison is by identity: the shared preview held by ImageService is never released
        // here, while any other non-null result is.
        ImageService imageService = ImageService.sharedInstance();

        if (bitmapInfo != null && bitmapInfo != imageService.getPreviewBitmapInfo())
            JBImage.releaseBitmapInfo(bitmapInfo);

    }

    // 하단 sub layout을 아래에서 위로 올리는 animator를 추가한다.
    @Override
    protected ArrayList<Animator> changeToAction() {

        ArrayList<Animator> animList = super.changeToAction();

        long changeAnimDuration = 300;
        // Without animation a 1 ms duration is used, so the animator still runs and finishes
        // almost at once.
        if (!changeActionWithAnimation) changeAnimDuration = 1;

        // Starts the sub layout pushed down by the stored sub and apply layout heights and moves
        // it to 0, its resting position.
        Animator animator = AnimatorCreator.createTranslateYAnimator(bottomSubLayout, bottomSubLayoutHeight + bottomApplyLayoutHeight, 0F, null);
        animator.setDuration(changeAnimDuration);
        animList.add(animator);

        return animList;

    }

    /**
     * Width is 70% of the root's shorter measured side, e.g. 1080x1920 gives 756 px; height is 18
     * converted by JBResource.getPx. An unmeasured root yields zero width.
     */
    private RectF getProgressViewBounds() {
        return new RectF(0F
                , 0F
                , (rootHolder.rootLayout.getMeasuredWidth() < rootHolder.rootLayout.getMeasuredHeight() ? rootHolder.rootLayout.getMeasuredWidth() : rootHolder.rootLayout.getMeasuredHeight()) * 0.7F
                , JBResource.getPx(18));
    }

    private float getProgressViewCenterMarginVertical() {
        return JBResource.getPx(9);
    }

    private int getDescriptionLabelHeight() {
        return JBResource.getPxInt(30);
    }

    @Override
    public int getResizeTargetSize() {
        // Space left for the image above the two bottom bars, e.g. 1920 - 150 - 200 = 1570 px.
        return displayScreenHeight - bottomApplyLayoutHeight - bottomSubLayoutHeight;
    }

    @Override
    protected void didShow() {

        super.didShow();

        Runnable task = new Runnable() {
            @Override
            public void run() {

                // Runs on previewThreadPoolExecutor, so the resize stays off the calling thread.
                if (useTinyBitmap) {

                    // The field is read once into a local so the resize works on one consistent
                    // source even if dismiss nulls previewBitmapInfo meanwhile.
                    final JBBitmapInfo sourceBitmapInfo = previewBitmapInfo;
                    if (sourceBitmapInfo == null) return;

                    tinyBitmapSize = new Size<Integer>();
                    // The tiny copy is 70% of the preview on each side, e.g. 1000x800 becomes
                    // 700x560; nothing is created if the preview was already cleared.
                    tinyBitmapSize.set((int) (sourceBitmapInfo.getWidth() * 0.7F), (int) (sourceBitmapInfo.getHeight() * 0.7F));
                    tinyBitmapInfo = JBImage.ResizeBitmap(tinyBitmapSize.width, tinyBitmapSize.height, sourceBitmapInfo);

                }

            }
        };
        previewThreadPoolExecutor.execute(task);

    }

    @Override
    protected void willShow() {
        super.willShow();
    }

    @Override
    protected ArrayList<Animator> changeToMenu(boolean withAnimation) {

        ArrayList<Animator> animList = super.changeToMenu(withAnimation);

        if (bottomSubLayout != null) {

            long changeAnimDuration = 300;
            if (!withAnimation) changeAnimDuration = 1;

            // Uses the current laid-out heights rather than the stored height fields, moving the
            // sub layout from 0 down out of view.
            Animator animator = AnimatorCreator.createTranslateYAnimator(bottomSubLayout, 0, bottomSubLayout.getHeight() + bottomApplyLayout.getHeight(), null);
            animator.setDuration(changeAnimDuration);
            animList.add(animator);

        }

        return animList;

    }

    /**
     * Cancels any pending auto step so it cannot overwrite the explicit target, then maps the
     * fraction onto the bar's maximum, e.g. 0.45 of 100 gives 45.
     */
    public void updateProgress(float progress) {
        autoProgressHandler.removeCallbacks(autoProgressRunnable);
        progressTo = (int) (progressView.getMax() * progress);
        progressHandler.post(progressRunnable);
    }

    /**
     * Shared target read and written by updateProgress and both runnables; all run through
     * Handlers bound to the looper of the thread that constructed this controller.
     */
    protected int progressTo = 0;
    private Handler progressHandler = new Handler();
    protected Handler autoProgressHandler = new Handler();
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {

            // Animates only forward: if the bar is already past the target, nothing starts, so
            // progress never moves backwards.
            if (progressView.getProgress() <= progressTo) {
                progressAnimator = ObjectAnimator.ofInt(progressView, "progress", progressView.getProgress(), progressTo);
                progressAnimator.setDuration(500);
                progressAnimator.setInterpolator(JBAnimator.getCurrentInterpolator());
                progressAnimator.start();
            }

        }
    };

    /**
     * Once posted, adds 10% of the maximum every ten seconds and stops rescheduling when progress
     * reaches 90%.
     */
    protected Runnable autoProgressRunnable = new Runnable() {
        @Override
        public void run() {

            // Stops at 90 of 100, but a bar at 85 still passes and gets a target of 95, so it can
            // end just above the cap.
            if (progressView.getProgress() >= progressView.getMax() * 0.9F) return;

            // Builds on the bar's current value, which may still be mid-animation, rather than on
            // the previous progressTo.
            progressTo = (int) (progressView.getProgress() + progressView.getMax() * 0.1F);
            progressAnimator = ObjectAnimator.ofInt(progressView, "progress", progressView.getProgress(), progressTo);
            progressAnimator.setDuration(500);
            progressAnimator.setInterpolator(JBAnimator.getCurrentInterpolator());
            progressAnimator.start();

            autoProgressHandler.postDelayed(this, 1000 * 10);

        }
    };

}

/*
 * Runs every edit tool through the same lifecycle. The constructor reads the picture size and the
 * shared preview, and init builds the overlay in a fixed order. changeToActionFromMenu and
 * changeToMenuFromAction animate the overlay in and out around the will and did hooks, and dismiss
 * removes it. Subclasses fill the value lists and titles in setSubMenuValues, add rows in
 * addMoreSubLayout and react to slider moves in runProcessQueue. onProgressChanged steps the
 * value, updates the label and progressValueList, then calls runProcessQueue. The preview worker,
 * its request counter and the progress list are the shared state that previews and the apply map
 * are built from.
 */
package com.privodex.rookie.action;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.ui.JBSeekBar;
import com.privodex.rookie.R;
import com.privodex.rookie.root.RootControllerViewHolder;
import com.privodex.rookie.root.delegate.ActionControllerDelegate;
import com.privodex.rookie.service.ActionService;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.service.util.ActionInfo;
import com.privodex.rookie.ui.photoview.PhotoViewAttacher;
import com.privodex.rookie.util.old.Executor;
import com.privodex.rookie.util.old.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base of every edit tool. The tool's views live in actionLayout, an overlay over the editor:
 * the compare button at the top, the sub layout (seek bars and the tool's own rows) above the
 * apply bar (cancel, title, apply) at the bottom, and the value label. The preview shrinks to the
 * space above them while the tool is open. Previews are computed on a single worker thread;
 * apply records a history step and hands the values to the delegate, whose worker replays them
 * on the full picture through the tool's static processImage.
 */
public abstract class ActionBaseController implements JBSeekBar.OnEventListener {

    protected Context context;
    protected RootControllerViewHolder rootHolder;
    protected ActionControllerDelegate delegate;

    protected RelativeLayout rootLayout;
    protected RelativeLayout actionLayout;
    protected ImageView mainPreviewImage;
    protected PhotoViewAttacher mainPreviewAttacher;
    /**
     * The picture the tool starts from, read once in the constructor; subclasses filter or draw
     * over it and show it again on compare.
     */
    protected JBBitmapInfo previewBitmapInfo;

    /**
     * One worker thread with an unbounded queue, so preview requests run one at a time, in the
     * order they were sent.
     */
    protected ThreadPoolExecutor previewThreadPoolExecutor;
    /**
     * Raised on the UI thread for every preview request and read on the worker, hence volatile; a
     * queued task compares its own number with it to tell whether a newer request came after it.
     */
    protected volatile int previewThreadWorkingCount = 0;
    protected boolean isFirstProcessWorking = false;

    /**
     * The first entry becomes titleString, which labels the apply bar and names the history step.
     */
    protected ArrayList<String> title = new ArrayList<String>();
    /**
     * Names shown in the value label, one per seek bar, indexed like seekBarList.
     */
    protected ArrayList<String> functionTextList = new ArrayList<String>();
    protected String titleString = "";
    protected TextView menuTitle;
    protected TextView textView;
    protected int textViewSize;
    /**
     * Distance from the label's top to the top of the sub layout: the gap dimension plus one text
     * height.
     */
    protected int textPositionGapY;

    protected ImageView compare;
    protected boolean useCompare = true;
    /**
     * When false the show animation lasts 1 ms, so the tool appears at once but didShow still runs
     * from the animator's end.
     */
    protected boolean changeActionWithAnimation = true;
    /**
     * Set in dismiss; posted runnables check it so they do no work for a tool that is already
     * gone.
     */
    protected boolean isDismiss = false;

    protected LinearLayout bottomSubLayout;
    /**
     * Height of everything in the sub layout: setSeekBarCount sets it outright and rows added
     * later add to it. It feeds getResizeTargetSize and the label's position.
     */
    protected int bottomSubLayoutHeight = 0;
    protected RelativeLayout bottomApplyLayout;
    protected int bottomApplyLayoutHeight;
    protected int displayScreenHeight;

    protected int seekBarCount = 0;
    protected int seekBarHeight;
    /** Slider step in hundredths, e.g. 5 turns 0.47 into 0.45. */
    protected int seekBarValueInterval = 5;
    /**
     * Parallel lists indexed by seek bar: the widgets, their bounds and defaults from
     * setSubMenuValues, optional thumbs, and the current stepped value that previews and apply
     * read.
     */
    protected ArrayList<SeekBar> seekBarList = new ArrayList<SeekBar>();
    protected ArrayList<Float> seekBarMaxValueList = new ArrayList<Float>();
    protected ArrayList<Float> seekBarMinValueList = new ArrayList<Float>();
    protected ArrayList<Float> seekBarDefaultValueList = new ArrayList<Float>();
    protected ArrayList<Drawable> seekBarThumb = new ArrayList<Drawable>();
    protected ArrayList<Float> progressValueList = new ArrayList<Float>();

    /**
     * Size of the full picture at the selected history step, given to the new step on apply.
     */
    protected int originalImageWidth;
    protected int originalImageHeight;

    /**
     * Preview height before the tool resized it; hide and dismiss restore it.
     */
    private int previewOriginalHeight;

    /**
     * Reads everything that needs no views: the shared preview, the display height, the label
     * metrics and the selected step's picture size. The views are built later, in init.
     */
    public ActionBaseController(Context context, RootControllerViewHolder rootHolder, ActionControllerDelegate delegate) {
        this.context = context;
        this.rootHolder = rootHolder;
        this.delegate = delegate;
        rootLayout = rootHolder.rootLayout;
        mainPreviewImage = rootHolder.mainPreviewImage;
        mainPreviewAttacher = rootHolder.mainPreviewAttacher;
        previewBitmapInfo = ImageService.sharedInstance().getPreviewBitmapInfo();

        previewThreadPoolExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());

        // Full display height in pixels; the label's Y and the preview's target height are both
        // measured up from its bottom.
        displayScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        textViewSize = (int) context.getResources().getDimension(R.dimen.action_adjust_text_size);
        textPositionGapY = (int) context.getResources().getDimension(R.dimen.action_text_distance) + textViewSize;

        ActionInfo selected = ActionService.sharedInstance().getSelectedActionInfo();
        originalImageWidth = selected.getOriginalWidth();
        originalImageHeight = selected.getOriginalHeight();
    }

    /** Builds the tool's views: values first, then the overlay, top, bottom rows and label. */
    public void init() {
        // setDefaultValues runs first because setSeekBarCount, called in setSubMenuValues,
        // multiplies by seekBarHeight.
        setDefaultValues();
        setSubMenuValues();

        // Needs the titles that the subclass constructor filled; with none, the title stays empty.
        if (!title.isEmpty()) titleString = title.get(0);

        // A full-size overlay appended to rootLayout; every view of the tool goes into it, so
        // dismiss removes them all with one call.
        actionLayout = new RelativeLayout(context);
        actionLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        rootLayout.addView(actionLayout);

        // The bottom layout comes first because addMoreSubLayout fills bottomSubLayout.
        // createTextView comes last because its Y uses bottomSubLayoutHeight after the subclass
        // rows are counted.
        createBottomLayout();
        createTopLayout();
        addMoreSubLayout();
        createTextView();

        // Read before any show animation resizes the preview, so it is the height to return to.
        previewOriginalHeight = mainPreviewImage.getLayoutParams().height;
    }

    /**
     * Apply bar and seek bar heights from dimensions; an override has to call this before it uses
     * either value.
     */
    protected void setDefaultValues() {
        bottomApplyLayoutHeight = (int) context.getResources().getDimension(R.dimen.action_apply_bar_height);
        seekBarHeight = (int) context.getResources().getDimension(R.dimen.adjust_seekbar_height);
    }

    protected void setSubMenuValues() {
    }

    /**
     * Sizes the sub layout for exactly count bars, e.g. 2 bars of 60 px give 120; anything added
     * to bottomSubLayoutHeight before this call is lost.
     */
    protected void setSeekBarCount(int count) {
        seekBarCount = count;
        bottomSubLayoutHeight = count * seekBarHeight;
    }

    private void createBottomLayout() {
        bottomApplyLayout = new RelativeLayout(context);
        // The generated id is what the sub layout's ABOVE rule refers to.
        bottomApplyLayout.setId(View.generateViewId());
        RelativeLayout.LayoutParams applyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bottomApplyLayoutHeight);
        applyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomApplyLayout.setLayoutParams(applyParams);
        bottomApplyLayout.setBackgroundColor(context.getResources().getColor(R.color.main_bot_bg));
        bottomApplyLayout.setOnTouchListener(Utils.noneListener);

        TextView cancel = createApplyBarButton(R.string.cancel, RelativeLayout.ALIGN_PARENT_LEFT);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // as back in RootController: not while a preview is still being made
                if (!isFirstProcessWorking() && isPreviewThreadPoolFinish()) onClickCancel();
            }
        });
        TextView apply = createApplyBarButton(R.string.apply, RelativeLayout.ALIGN_PARENT_RIGHT);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply hands the shown preview on: not while it is still being made
                if (!isFirstProcessWorking() && isPreviewThreadPoolFinish()) onClickApply();
            }
        });

        menuTitle = new TextView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        menuTitle.setLayoutParams(titleParams);
        menuTitle.setGravity(Gravity.CENTER);
        menuTitle.setTextColor(Color.WHITE);
        // titleString is already set at this point, because init takes it from title before
        // building this bar.
        menuTitle.setText(titleString);
        bottomApplyLayout.addView(menuTitle);

        // A vertical stack that wraps its content; subclass rows are added to it in
        // addMoreSubLayout.
        bottomSubLayout = new LinearLayout(context);
        bottomSubLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        subParams.addRule(RelativeLayout.ABOVE, bottomApplyLayout.getId());
        bottomSubLayout.setLayoutParams(subParams);
        bottomSubLayout.setBackgroundColor(context.getResources().getColor(R.color.adjust_bot_bg));
        bottomSubLayout.setOnTouchListener(Utils.noneListener);

        actionLayout.addView(bottomSubLayout);
        actionLayout.addView(bottomApplyLayout);
    }

    /**
     * Builds a white, centred text button as tall as the bar, aligned by alignRule and padded on
     * each side by twice the icon spacing. It is added to the bar here, so callers only attach the
     * click listener.
     */
    private TextView createApplyBarButton(int textId, int alignRule) {
        TextView button = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(alignRule);
        button.setLayoutParams(params);
        int padding = (int) context.getResources().getDimension(R.dimen.top_icon_spacing) * 2;
        button.setPadding(padding, 0, padding, 0);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setText(textId);
        bottomApplyLayout.addView(button);
        return button;
    }

    /** The compare button at the top right: held down it shows the picture before the tool. */
    protected void createTopLayout() {
        int size = (int) context.getResources().getDimension(R.dimen.top_icon_width);
        int spacing = (int) context.getResources().getDimension(R.dimen.top_icon_spacing);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, (int) context.getResources().getDimension(R.dimen.top_icon_height));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, spacing, spacing, 0);

        compare = new ImageView(context);
        compare.setLayoutParams(params);
        compare.setImageResource(R.drawable.top_compare_switch);
        compare.setBackgroundResource(R.drawable.top_but_bg_switch);
        // Hidden with INVISIBLE, not GONE; the show and hide animators fade it in either case.
        compare.setVisibility(useCompare ? View.VISIBLE : View.INVISIBLE);
        compare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                    onCompareIn();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    v.setPressed(false);
                    onCompareOut();
                }
                // Consuming every event keeps the press from reaching the views underneath, and it
                // makes sure the up or cancel that ends the comparison arrives here.
                return true;
            }
        });
        actionLayout.addView(compare);
    }

    /** The label that shows a slider's name and value while it moves. */
    protected void createTextView() {
        textView = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (textViewSize * 1.25f));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textView.setLayoutParams(params);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewSize);
        textView.setTextColor(Color.WHITE);
        textView.setShadowLayer(textViewSize / 10f, 0, 0, Color.BLACK);
        // Starts invisible; it shows only while a slider moves.
        textView.setAlpha(0.0f);
        // Sits textPositionGapY above the top of the sub layout, e.g. 1920 - 150 - 120 - 80 =
        // 1570.
        textView.setY(displayScreenHeight - bottomApplyLayoutHeight - bottomSubLayoutHeight - textPositionGapY);
        actionLayout.addView(textView);
    }

    /**
     * Hook for subclass rows, called after the bottom bars exist and before the label is placed.
     */
    protected void addMoreSubLayout() {
    }

    /** One row per seek bar, each starting at its default value. */
    protected LinearLayout createSeekBarLayout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Fixed height of one seekBarHeight per bar, with each bar taking an equal share by weight
        // 1.
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, seekBarCount * seekBarHeight));
        // Half the thumb width, doubled below, so each bar is inset by a full thumb width on both
        // sides.
        int padding = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width) / 2;

        // Refilled with the defaults, so entry i matches bar i before any slider moves.
        progressValueList.clear();
        for (int i = 0; i < seekBarCount; i++) {
            JBSeekBar seekBar = new JBSeekBar(context, seekBarMinValueList.get(i), seekBarMaxValueList.get(i), seekBarDefaultValueList.get(i));
            seekBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
            seekBar.setPadding(padding * 2, 0, padding * 2, 0);
            // A thumb is optional; a bar past the end of seekBarThumb keeps the thumb JBSeekBar
            // gives it.
            if (i < seekBarThumb.size()) seekBar.setThumb(seekBarThumb.get(i));
            seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.adjust_seekbar_on), context.getResources().getDrawable(R.drawable.adjust_seekbar_off));
            seekBar.setOnEventListener(this);
            seekBarList.add(seekBar);
            progressValueList.add(seekBarDefaultValueList.get(i));
            layout.addView(seekBar);
        }
        return layout;
    }

    // ---- show and hide ----

    public void changeToActionFromMenu() {
        // Order: willShow, make visible, then animate; didShow runs only after every animator has
        // ended.
        willShow();
        show();
        playAnimators(changeToAction(), new Runnable() {
            @Override
            public void run() {
                didShow();
            }
        });
    }

    /** Slides the tool out, then dismisses it and runs done. */
    public void changeToMenuFromAction(boolean animated, final Executor done) {
        // willHide and hide run before the slide; dismiss and done run only after it has ended.
        willHide();
        hide();
        playAnimators(changeToMenu(animated), new Runnable() {
            @Override
            public void run() {
                didHide();
                dismiss();
                // done may be null.
                if (done != null) done.execute();
            }
        });
    }

    /**
     * Plays all animators together and calls end once the set has ended.
     */
    private void playAnimators(ArrayList<Animator> animators, final Runnable end) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                end.run();
            }
        });
        set.start();
    }

    protected ArrayList<Animator> changeToAction() {
        // 1 ms instead of 0 when not animated; the set still ends normally and runs didShow.
        long duration = changeActionWithAnimation ? 300 : 1;
        ArrayList<Animator> list = new ArrayList<Animator>();
        // The apply bar slides up from one bar height below its place, while the preview shrinks
        // from its current height to getResizeTargetSize at the same pace.
        list.add(ObjectAnimator.ofFloat(bottomApplyLayout, View.TRANSLATION_Y, bottomApplyLayoutHeight, 0f).setDuration(duration));
        list.add(ObjectAnimator.ofFloat(compare, View.ALPHA, 0f, 1f).setDuration(duration));
        list.add(createResizeAnimator(mainPreviewImage, mainPreviewImage.getLayoutParams().height, getResizeTargetSize()).setDuration(duration));
        list.add(rootHolder.getShowBackgroundAnimator().setDuration(duration));
        return list;
    }

    protected ArrayList<Animator> changeToMenu(boolean withAnimation) {
        long duration = withAnimation ? 300 : 1;
        ArrayList<Animator> list = new ArrayList<Animator>();
        list.add(ObjectAnimator.ofFloat(bottomApplyLayout, View.TRANSLATION_Y, 0f, bottomApplyLayoutHeight).setDuration(duration));
        // Fades from the current alpha, so a button that has not finished fading in does not jump.
        list.add(ObjectAnimator.ofFloat(compare, View.ALPHA, compare.getAlpha(), 0f).setDuration(duration));
        list.add(createResizeAnimator(mainPreviewImage, mainPreviewImage.getLayoutParams().height, previewOriginalHeight).setDuration(duration));
        list.add(rootHolder.getHideBackgroundAnimator().setDuration(duration));
        return list;
    }

    protected void willShow() {
    }

    protected void show() {
        actionLayout.setVisibility(View.VISIBLE);
    }

    protected void didShow() {
    }

    /**
     * Hides the label at once, so it does not stay over the picture while the bars leave.
     */
    protected void willHide() {
        textView.setAlpha(0.0f);
    }

    protected void hide() {
    }

    protected void didHide() {
    }

    /** Removes the tool's views and stops its worker; the preview keeps its full height. */
    public void dismiss() {
        isDismiss = true;
        // shutdown lets queued previews finish but refuses new ones; execute throws
        // RejectedExecutionException after this, so runProcessQueue must not queue work after
        // dismiss.
        previewThreadPoolExecutor.shutdown();
        rootLayout.removeView(actionLayout);
        // Restores the height without an animation, for any path that dismisses without running
        // changeToMenu.
        mainPreviewImage.getLayoutParams().height = previewOriginalHeight;
        mainPreviewImage.requestLayout();
    }

    // ---- state asked by the editor ----

    public boolean onBackPressed() {
        // false lets the editor handle back; a subclass returns true when it has consumed the
        // press.
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean isFirstProcessWorking() {
        return isFirstProcessWorking;
    }

    public boolean isPreviewThreadPoolFinish() {
        // True when every task given to the worker has ended, including requests that returned
        // early as outdated; the JDK counts are approximate while tasks are changing state.
        return previewThreadPoolExecutor.getTaskCount() == previewThreadPoolExecutor.getCompletedTaskCount();
    }

    public boolean isImmediatelyShow() {
        return false;
    }

    public void showTutorial() {
    }

    /** The preview's height while the tool is open. */
    public int getResizeTargetSize() {
        // e.g. 1920 - 150 - 120 = 1650 px of preview above the bars.
        return displayScreenHeight - bottomApplyLayoutHeight - bottomSubLayoutHeight;
    }

    public void onClickApply() {
    }

    public void onClickCancel() {
        delegate.actionControllerCancel(false);
    }

    // ---- preview ----

    protected void runProcessQueue(boolean isLast) {
    }

    protected void onCompareIn() {
    }

    protected void onCompareOut() {
    }

    /**
     * The attacher is updated after each new bitmap, so its zoom and display rect match the
     * picture now shown.
     */
    protected void setMainPreviewImage(Bitmap bitmap) {
        mainPreviewImage.setImageBitmap(bitmap);
        mainPreviewAttacher.update();
    }

    /** Gives the view the preview's current place and size. */
    protected void setMainPreviewImageLayoutParams(View view) {
        // Builds new params copied from the preview's, so the view gets the same size and rules
        // without sharing the object that the resize animator changes.
        view.setLayoutParams(new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) mainPreviewImage.getLayoutParams()));
    }

    protected RelativeLayout.LayoutParams getImageViewLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResizeTargetSize());
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }

    /**
     * Animates the view's layout height between two pixel values, writing into the view's own
     * params and requesting a layout on every frame.
     */
    protected Animator createResizeAnimator(final View view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        return animator;
    }

    // ---- seek bars ----

    @Override
    public void onProgressChanged(SeekBar seekBar, float value, int intValue, boolean isLast) {
        // The bar's index into the parallel lists and functionTextList.
        int position = seekBarList.indexOf(seekBar);
        // Rounds to the nearest step of seekBarValueInterval hundredths. With 0.47, 47 / 5 = 9.4,
        // which rounds to 9, and 9 × 5 = 45, giving 0.45; -0.47 gives -0.45.
        float stepped = Math.round(value * 100 / seekBarValueInterval) * seekBarValueInterval / 100f;
        setTextValues(position, stepped);
        textView.setAlpha(1.0f);
        setProgressValue(position, stepped);
        // isLast tells the subclass whether this is the final value of a drag or a reset.
        runProcessQueue(isLast);
    }

    @Override
    public void onSeekBarReset(SeekBar seekBar) {
        float value = seekBarDefaultValueList.get(seekBarList.indexOf(seekBar));
        ((JBSeekBar) seekBar).setValue(value);
        // Replays the default as a final change, e.g. 0.2 with intValue 20, so the label, the
        // progress list and the preview follow as if the bar had been dragged there.
        onProgressChanged(seekBar, value, Math.round(value * 100), true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops a fade left pending from the previous drag, so the label stays visible.
        textView.animate().cancel();
        textView.setAlpha(1.0f);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean isSingleTap) {
        // Fades the label out half a second after release, over 300 ms.
        textView.animate().alpha(0.0f).setStartDelay(500).setDuration(300).start();
    }

    protected void setProgressValue(int position, float value) {
        progressValueList.set(position, value);
    }

    /** e.g. "Brightness  +45"; zero has no sign. */
    protected void setTextValues(int position, float value) {
        // Shown in hundredths: 0.45 gives +45, -0.05 gives -5, and 0 gives 0 without a sign.
        int shown = Math.round(value * 100);
        textView.setText(functionTextList.get(position) + "  " + (shown == 0 ? "0" : String.format(Locale.US, "%+d", shown)));
    }

    // ---- apply ----

    /**
     * Records the new history step (named by the tool's title, sized as the picture) and returns
     * what the editor needs to replay it: values, ActionClass (whose static processImage runs on
     * the full picture), CurActionInfo and PreActionInfo.
     */
    protected HashMap<String, Object> createActionInfoAndProcessMap(ArrayList values) {
        ActionService actionService = ActionService.sharedInstance();
        ActionInfo preActionInfo = actionService.getSelectedActionInfo();
        // The new step is named titleString twice and sized as the full picture; preActionInfo is
        // read before this call adds the step.
        ActionInfo curActionInfo = actionService.addNewActionInfo(titleString, titleString, originalImageWidth, originalImageHeight);

        HashMap<String, Object> map = new HashMap<String, Object>();
        // The list passed in is stored as it is; processImage reads its entries by position.
        map.put("values", values);
        map.put("ActionClass", getClass());
        map.put("CurActionInfo", curActionInfo);
        map.put("PreActionInfo", preActionInfo);
        return map;
    }
}

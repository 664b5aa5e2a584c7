/*
 * A full-screen overlay for saving a picture that shows the picture, a progress bar and status
 * text, and can then switch to a sharing screen. viewMode selects the geometry that every frame
 * getter computes, and onLayout, layoutThumbnails and the animations place the child views from
 * those getters. Save progress arrives through setSaveProgress and setSaveCompleted, and
 * completing the save sends SAVED to the listener after a delay. showShareViewAnimated switches
 * the view to SHARE mode: it attaches a share panel and the back and home buttons and moves the
 * thumbnail into its new frame. Button taps and share choices are sent to a single OnEventListener
 * as Event values, with optional maps of extra data.
 */
package com.privodex.social.ui;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.ui.JBCImageButton;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.util.JBViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the social view and the share panel's click listener, so share taps come back here
 * before they reach the external listener.
 */
public class JBSocialSaveView extends ViewGroup implements JBSocialViewable, JBSocialShareView.OnShareClickedListener {

    private static final String TAG = JBSocialSaveView.class.getSimpleName();

    /**
     * A black layer at 128 of 255 alpha that dims the full frame; the share transition fades it to
     * 0.1.
     */
    public View backgroundView;

    /**
     * Selects the formulas used by every geometry getter below. showShareViewAnimated switches it
     * to SHARE while the view is on screen, which changes every frame computed after that point.
     */
    public Mode viewMode;

    /**
     * Stays null until the first share transition finishes; the SHARE-mode getters read its
     * measured size.
     */
    public JBSocialShareView shareView;

    /**
     * The SHARE-mode size formulas read this bitmap's width and height, so setProcessedThumbnail
     * must run before any layout in that mode.
     */
    protected Bitmap processedThumbnail;
    protected Bitmap normalThumbnail;

    protected ImageView processedThumbnailView;
    protected ImageView normalThumbnailView;
    protected TextView descriptionTextView;

    protected JBCImageButton backButton;
    protected JBCImageButton homeButton;

    protected FrameLayout successDescriptionWrapLayout;
    protected RelativeLayout successDescriptionLayout;

    private ImageView successIconView;
    private TextView successDescriptionTextView;

    /**
     * Only visible in THUMBNAILS mode, where it sits between the two thumbnails.
     */
    private ImageView arrowView;

    protected ProgressBar progressView;

    protected TextView subDescriptionTextView;

    /**
     * Exists only after setUseShareEditButton(true); every use checks it for null.
     */
    protected JBCImageButton shareEditButton;

    protected String logRoute;
    /**
     * Read when the share panel is built, which passes its inverse, so it takes effect only if set
     * before showShareViewAnimated finishes its first phase.
     */
    public boolean useShareEditButton = false;

    /**
     * SHARE is entered only through showShareViewAnimated; the other modes are chosen at
     * construction.
     */
    public enum Mode {
        THUMBNAIL,
        THUMBNAILS,
        SAVE_COMPLETED,
        SHARE,
    };

    private OnEventListener listener;
    /**
     * Guards setSaveCompleted so that progress is finished and SAVED is sent only when the flag
     * actually changes.
     */
    public boolean saveCompleted;

    /**
     * Builds every child except the share panel and the edit button. The back and home buttons are
     * created here but are attached only when the share screen appears.
     */
    public JBSocialSaveView(Context context, View editView, Mode aMode) {
        super(context);

        // Set View mode
        viewMode = aMode;

        // Copies the edit view's measured size before any child is built, because
        // newSuccessDescriptionView and the geometry getters read getMeasuredWidth and
        // getMeasuredHeight before a real measure pass has run.
        setMeasuredDimension(editView.getMeasuredWidth(), editView.getMeasuredHeight());

        // Add background View
        backgroundView = new View(getContext());
        // 128 of 255 gives about 50 percent opacity.
        backgroundView.setBackgroundColor(Color.argb(128, 0, 0, 0));
        addView(backgroundView);

        // Create back and home buttons
        backButton = new JBCImageButton(getContext());
        // Each listener casts the clicked view back to the button and forwards it to the matching
        // private handler.
        homeButton = new JBCImageButton(getContext());

        // Set button actions
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton((JBCImageButton) v);
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeButton((JBCImageButton) v);
            }
        });

        // The order matters: newSuccessDescriptionView lays itself out from the progress and
        // thumbnail geometry, so the thumbnail and progress views must already exist.
        newThumbnailViews();
        newProgressView();
        newDescriptionTextView();
        newSuccessDescriptionView();

        // A view that opens already completed skips the loading state: its loading labels and bar
        // start invisible and the success row starts fully shown.
        if (viewMode == Mode.SAVE_COMPLETED) {

            // Loading subviews initial alpha
            descriptionTextView.setAlpha(0.0f);
            subDescriptionTextView.setAlpha(0.0f);
            progressView.setAlpha(0.0f);

            successDescriptionWrapLayout.setAlpha(1.0f);
            successDescriptionWrapLayout.setVisibility(VISIBLE);

            // Passes animated = false, so the bar jumps straight to 100 percent. Because the
            // listener is checked only when the delayed runnable fires, a listener set right after
            // construction still receives SAVED.
            setSaveCompleted(true, false);
        }

    }

    /**
     * In SHARE mode, fits the bitmap inside a box 67% of the view width wide. The box is 70% of
     * the height above the share panel tall, less the success row. Example: width 1000, height
     * 2000, panel 400 and success row height 120 give a box of 670 by 1000 (ratio 0.67). An 800 by
     * 600 bitmap (ratio 1.33) is wider than the box, so the width is 670. In other modes the width
     * is the view width minus 60 px.
     */
    private float getThumbnailViewTotalWidth() {

        if (viewMode == Mode.SHARE) {

            float baseHeight = (float) Math.floor((getMeasuredHeight() - shareView.getMeasuredHeight()) * 0.70f) - getSuccessDescriptionViewRealHeight();
            float baseWidth = getWidth() * 0.67f;

            float baseRatio = baseWidth / baseHeight;
            float ratio = (float) processedThumbnail.getWidth() / (float) processedThumbnail.getHeight();

            // Fit the thumbnail ratio inside the base area
            if (baseRatio < ratio) {
                return baseWidth;
            } else {
                // The box is relatively wider than the bitmap here, so height is the limit and the
                // width follows from the bitmap's aspect ratio.
                return baseHeight * processedThumbnail.getWidth() / processedThumbnail.getHeight();
            }

        } else {

            return getWidth() - JBResource.getPx(60);
        }
    }

    /**
     * Centres the thumbnail block horizontally, rounded down to a whole pixel.
     */
    private float getThumbnailViewTotalOriginX() {
        return (float) Math.floor((getMeasuredWidth() - getThumbnailViewTotalWidth()) / 2.0f);
    }

    /**
     * Centres the thumbnail together with what hangs below it. In SHARE mode that is the success
     * row, within the space above the share panel. In other modes it is the progress, description
     * and sub-description stack, within the full height.
     */
    private float getThumbnailOriginY() {

        float originY;

        if (viewMode == Mode.SHARE) {

            float totalHeight = getMeasuredHeight() - shareView.getMeasuredHeight();
            float bottomMarginHeight = getThumbnailHeight() + getSuccessDescriptionViewRealHeight();
            originY = (float) Math.floor((totalHeight - bottomMarginHeight) / 2.0f);

        } else {

            float bottomMarginHeight = getBottomViewHeight();
            float totalHeight = getMeasuredHeight() - getThumbnailHeight() - bottomMarginHeight;
            originY = (float) Math.floor(totalHeight / 2.0f);

        }

        return originY;
    }
    
    private float getThumbnailArrowViewWidth() {
        return JBResource.getPx(44);
    }

    /**
     * In THUMBNAILS mode the block holds two equal thumbnails with the 44 px arrow between them. A
     * total of 700 gives (700 - 44) / 2 = 328 for each thumbnail.
     */
    private float getThumbnailWidth() {
        if (viewMode == Mode.THUMBNAILS) {
            return (getThumbnailViewTotalWidth() - getThumbnailArrowViewWidth()) / 2.0f;
        } else {
            return getThumbnailViewTotalWidth();
        }
    }

    /**
     * The mirror of getThumbnailViewTotalWidth for SHARE mode. With the 670 by 1000 box and the
     * 800 by 600 bitmap above, the height is 600 * 670 / 800 = 502.5. THUMBNAILS mode uses a 3:4
     * portrait cell, so a width of 328 gives floor(437.33) = 437. Every other mode uses a square.
     */
    private float getThumbnailHeight() {

        float height;

        if (viewMode == Mode.SHARE) {

            float baseWidth = getMeasuredWidth() * 0.67f;

            float baseHeight = (float) Math.floor((getMeasuredHeight() - shareView.getMeasuredHeight()) * 0.70f);

            baseHeight = baseHeight - getSuccessDescriptionViewRealHeight();

            float baseRatio = baseWidth / baseHeight;
            float ratio = (float) processedThumbnail.getWidth() / (float) processedThumbnail.getHeight();

            if (baseRatio > ratio) {
                height = baseHeight;
            } else {
                height = processedThumbnail.getHeight() * baseWidth / processedThumbnail.getWidth();
            }

        } else if (viewMode == Mode.THUMBNAILS) {
            height = (float) Math.floor(getThumbnailWidth() * 4.0f / 3.0f);
        } else {
            height = getThumbnailWidth();
        }

        return height;
    }

    /**
     * Sums the vertical gaps of the three stacked elements below the thumbnail: 36 + 36 + 29 px.
     */
    private float getBottomViewHeight() {
        return getProgressViewCenterMarginVertical() + getDescriptionLabelCenterMarginVertical() + getSubDescriptionLabelCenterMarginVertical();
    }

    /**
     * In THUMBNAILS mode the processed picture takes the right-hand cell, after the left thumbnail
     * and the arrow gap. Otherwise it fills the whole block.
     */
    private RectF getProcessedThumbnailViewFrame() {
        float x = getThumbnailViewTotalOriginX();
        float y = getThumbnailOriginY();
        float w = getThumbnailWidth();
        float h = getThumbnailHeight();
        float aw = getThumbnailArrowViewWidth();

        if (viewMode == Mode.THUMBNAILS) {
            return new RectF(x + w + aw, y, x + w + aw + w, y + h);
        } else {
            RectF frame = new RectF(x, y, x + w, y + h);
            return frame;
        }
    }

    /**
     * The unprocessed thumbnail and the arrow are shown only in THUMBNAILS mode, and
     * layoutThumbnails lays them out only when this alpha is 1.
     */
    private float getNormalThumbnailViewAlpha() {
        return (viewMode == Mode.THUMBNAILS) ? 1.0f: 0.0f;
    }

    /**
     * Returns the left cell in THUMBNAILS mode, and an empty rect otherwise.
     */
    private RectF getNormalThumbnailViewFrame() {
        if (viewMode == Mode.THUMBNAILS) {
            float x = getThumbnailViewTotalOriginX();
            float y = getThumbnailOriginY();
            float w = getThumbnailWidth();
            float h = getThumbnailHeight();

            RectF frame = new RectF(x, y, x + w, y + h);
            return frame;
        }
        return new RectF();
    }

    /**
     * The bar spans the shorter side of the view less 60 px and is 18 px tall, so it fits in both
     * orientations.
     */
    private RectF getProgressViewBounds() {
        float size;

        if (getMeasuredWidth() < getMeasuredHeight()) {
            size = getMeasuredWidth();
        } else {
            size = getMeasuredHeight();
        }

        size -= JBResource.getPx(60);

        return new RectF(0, 0, size, JBResource.getPx(18));
    }

    private float getProgressViewCenterMarginVertical() {
        return JBResource.getPx(36);
    }

    /**
     * The bar's centre lies 36 px below the bottom of the processed thumbnail, so it follows any
     * change to the thumbnail frame.
     */
    private PointF getProgressViewCenter() {
        RectF frame = getProcessedThumbnailViewFrame();
        return new PointF(getMeasuredWidth() / 2.0f, frame.bottom + getProgressViewCenterMarginVertical());
    }

    private RectF getDescriptionLabelBounds() {
        return new RectF(0, 0, getMeasuredWidth(), JBResource.getPx(30));
    }

    private float getDescriptionLabelCenterMarginVertical() {
        return JBResource.getPx(36);
    }

    /**
     * Each label is placed one fixed margin below the element above it, forming a chain:
     * thumbnail, then progress, then description, then sub-description.
     */
    private PointF getDescriptionLabelCenter() {
        PointF center = getProgressViewCenter();
        return new PointF(center.x, center.y + getProgressViewCenterMarginVertical());
    }

    private RectF getSubDescriptionLabelBounds() {
        return new RectF(0, 0, getMeasuredWidth(), JBResource.getPx(30));
    }

    private float getSubDescriptionLabelCenterMarginVertical() {
        return JBResource.getPx(29);
    }

    private PointF getSubDescriptionLabelCenter() {
        PointF center = getDescriptionLabelCenter();
        return new PointF(center.x, center.y + getSubDescriptionLabelCenterMarginVertical());
    }

    private float getArrowViewAlpha() {
        return (viewMode == Mode.THUMBNAILS) ? 1.0f: 0.0f;
    }

    private RectF getArrowViewBounds() {
        return new RectF(0, 0, JBResource.getPx(22), JBResource.getPx(16));
    }

    /**
     * Centred horizontally at the thumbnail's mid-height, which in THUMBNAILS mode falls in the
     * gap between the two cells.
     */
    private PointF getArrowViewCenter() {
        return new PointF(getMeasuredWidth() / 2.0f, getProcessedThumbnailViewFrame().centerY());
    }

    private float getSuccessDescriptionViewHeight() {
        return JBResource.getPx(20);
    }

    /**
     * The row height plus an 11 px margin; the SHARE-mode size formulas reserve this much under
     * the thumbnail.
     */
    private float getSuccessDescriptionViewRealHeight() {
        return getSuccessDescriptionViewHeight() + JBResource.getPx(11);
    }

    /**
     * In SHARE mode this reads the thumbnail view's current bottom, so it gives the right answer
     * only after that view has been laid out in its SHARE frame.
     */
    private PointF getSuccessDescriptionViewCenter() {

        PointF point;

        if (viewMode == Mode.SHARE) {
            // The row is centred 20 + 10 px below the thumbnail's bottom edge.
            point = new PointF(getMeasuredWidth() / 2.0f, (processedThumbnailView.getBottom() + (getSuccessDescriptionViewHeight())) + JBResource.getPx(10));
        } else {
            point = getProgressViewCenter();
            // Other modes place the row 5 px below the progress bar's centre, over the spot the
            // bar occupied before it faded out.
            point.y = point.y + JBResource.getPx(5);
        }

        return point;
    }

    private RectF getBackButtonFrame() {
        return JBViewUtil.getRectF(0, 0, JBResource.getPx(42), JBResource.getPx(46));
    }

    /**
     * Set in from the right edge by its own 42 px width, mirroring the back button in the top-left
     * corner.
     */
    private RectF getHomeButtonFrame() {
        return JBViewUtil.getRectF(getMeasuredWidth() - JBResource.getPx(42), 0, JBResource.getPx(42), JBResource.getPx(46));
    }

    /**
     * When hidden, the panel's top sits on the bottom edge of the view, so it is just off screen.
     * When shown, its bottom aligns with that edge. In both cases it is centred horizontally.
     */
    private RectF getShareViewFrame(boolean hidden) {
        if (hidden) {
            return JBViewUtil.getRectF((getMeasuredWidth() - shareView.getMeasuredWidth()) / 2.0f, getMeasuredHeight(), shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
        } else {
            return JBViewUtil.getRectF((getMeasuredWidth() - shareView.getMeasuredWidth()) / 2.0f, getMeasuredHeight() - shareView.getMeasuredHeight(), shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
        }
    }

    /**
     * The same two placements as getShareViewFrame, with the panel's size multiplied by scale
     * before centring.
     */
    private RectF getShareViewScaledFrame(boolean hidden, float scale) {
        if (hidden) {
            return JBViewUtil.getRectF((getMeasuredWidth() - (shareView.getMeasuredWidth() * scale)) / 2.0f, getMeasuredHeight(), shareView.getMeasuredWidth() * scale, shareView.getMeasuredHeight() * scale);
        } else {
            return JBViewUtil.getRectF((getMeasuredWidth() - (shareView.getMeasuredWidth() * scale)) / 2.0f, getMeasuredHeight() - (shareView.getMeasuredHeight() * scale), shareView.getMeasuredWidth() * scale, shareView.getMeasuredHeight() * scale);
        }
    }

    private RectF getShareEditButtonBounds() {
        return new RectF(0, 0, JBResource.getPx(60), JBResource.getPx(60));
    }

    /**
     * Reads the thumbnail view's current layout rather than the computed frame, so the result
     * depends on when it is called.
     */
    private PointF getShareEditButtonCenter() {
        // The button is centred on the thumbnail.
        return new PointF(processedThumbnailView.getLeft() + (processedThumbnailView.getWidth() / 2.0f), processedThumbnailView.getTop() + (processedThumbnailView.getHeight() / 2.0f));
    }

    private String getBackButtonDrawableName() {
        return "save_back";
    }

    private String getHomeButtonDrawableName() {
        return "save_camera";
    }

    /**
     * The progress is truncated to an int. A value of 50 gives the uppercased saving text followed
     * by "...50%".
     */
    private String getDescriptionString(float progress) {
        String str = JBResource.getString("save_saving_to_album").toUpperCase() + "...";
        str += (int) progress + "%";
        return str;
    }

    private String getDescriptionStringForSuccess() {
        return JBResource.getString("save_saved_to_album").toUpperCase();
    }

    /**
     * Everything is positioned only when the bounds change. The share panel is placed off screen
     * unless the view is already in SHARE mode.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Layout
        if (changed) {

            // Background view
            backgroundView.layout(l, t, r, b);

            // Back and home buttons
            JBViewUtil.layoutValue(backButton, getBackButtonFrame());
            JBViewUtil.layoutValue(homeButton, getHomeButtonFrame());

            // Share view
            if (shareView != null) { JBViewUtil.layoutValue(shareView, getShareViewFrame(viewMode != Mode.SHARE)); }

            // ProgressView
            JBViewUtil.layoutValue(progressView, getProgressViewBounds(), getProgressViewCenter());
            JBViewUtil.layoutValue(descriptionTextView, getDescriptionLabelBounds(), getDescriptionLabelCenter());
            JBViewUtil.layoutValue(subDescriptionTextView, getSubDescriptionLabelBounds(), getSubDescriptionLabelCenter());

            // Refreshes the percentage text from the bar's current integer value.
            layoutDescriptionLabel(progressView.getProgress());
            layoutThumbnails();
            layoutSuccessDescriptionLayout();
        }
    }

    /**
     * The processed view is added last, so it draws above the arrow and the normal thumbnail.
     */
    private void newThumbnailViews() {
        arrowView = new ImageView(getContext());
        Drawable arrowDrawable = JBResource.getDrawable("save_arrow");
        arrowView.setImageDrawable(arrowDrawable);
        addView(arrowView);

        normalThumbnailView = new ImageView(getContext());
        normalThumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(normalThumbnailView);

        processedThumbnailView = new ImageView(getContext());
        processedThumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(processedThumbnailView);
    }

    /**
     * A horizontal bar with a maximum of 100, so the progress value is also the percentage shown
     * in the label.
     */
    private void newProgressView() {

        // Progressbar
        progressView = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);

        progressView.setMax(100);
        progressView.setProgress(0);
        Drawable progressFillDrawable = JBResource.getDrawable("load_progress_bar_in");
        // ProgressBar drives the drawable's level, and ScaleDrawable turns that level into a
        // width. With gravity LEFT, a width scale of 1 and a height scale of -1, the fill grows
        // from the left and keeps its full height.
        ScaleDrawable progressScaleDrawable = new ScaleDrawable(progressFillDrawable, Gravity.LEFT, 1f, -1);
        progressView.setProgressDrawable(progressScaleDrawable);
        progressView.setBackgroundResource(JBResource.getId("drawable", "load_progress_bar"));
        addView(progressView);
    }

    private void newDescriptionTextView() {
        descriptionTextView = new TextView(getContext());
        descriptionTextView.setTextColor(Color.WHITE);
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.5f);
        descriptionTextView.setGravity(Gravity.CENTER);
        addView(descriptionTextView);

        subDescriptionTextView = new TextView(getContext());
        subDescriptionTextView.setTextColor(Color.WHITE);
        subDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        subDescriptionTextView.setGravity(Gravity.CENTER);
        addView(subDescriptionTextView);
    }

    /**
     * The success row starts hidden at zero alpha. A FrameLayout centres a wrap-content
     * RelativeLayout inside it, holding a check icon on the left and the text on the right.
     */
    private void newSuccessDescriptionView() {

        // This is valid only because the constructor set the measured size first.
        int width = getMeasuredWidth();
        int height = JBResource.getPxInt(30);

        successDescriptionWrapLayout = new FrameLayout(getContext());
        successDescriptionWrapLayout.setAlpha(0.0f);
        successDescriptionWrapLayout.setVisibility(View.INVISIBLE);
        addView(successDescriptionWrapLayout);

        FrameLayout.LayoutParams successDescriptionLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        successDescriptionLayout = new RelativeLayout(getContext());
        successDescriptionLayout.setLayoutParams(successDescriptionLayoutParams);
        successDescriptionWrapLayout.addView(successDescriptionLayout);

        RelativeLayout.LayoutParams successIconViewParams = new RelativeLayout.LayoutParams(JBResource.getPxInt(17), JBResource.getPxInt(16));
        successIconViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        successIconViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        successIconViewParams.topMargin = JBResource.getPxInt(6);
        successIconView = new ImageView(getContext());
        successIconView.setImageDrawable(JBResource.getDrawable("save_check"));
        successIconView.setLayoutParams(successIconViewParams);
        successDescriptionLayout.addView(successIconView);

        RelativeLayout.LayoutParams successDescriptionTextViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        successDescriptionTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        successDescriptionTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // A 22 px left margin keeps the text clear of the 17 px wide icon.
        successDescriptionTextViewParams.leftMargin = JBResource.getPxInt(22);
        successDescriptionTextView = new TextView(getContext());
        successDescriptionTextView.setTextColor(Color.WHITE);
        successDescriptionTextView.setLayoutParams(successDescriptionTextViewParams);
        successDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        successDescriptionTextView.setText(getDescriptionStringForSuccess());
        successDescriptionLayout.addView(successDescriptionTextView);

        // The row is measured up front at full width and 30 px tall, so
        // layoutSuccessDescriptionLayout can centre it without waiting for a measure pass.
        JBViewUtil.measureValue(successDescriptionWrapLayout, width, height);

        layoutSuccessDescriptionLayout();
    }

    //----------------------------------------------------------------------------------------------
    // Save View
    //----------------------------------------------------------------------------------------------

    private void backButton(JBCImageButton sender) {

        // Each handler does nothing if no listener is set.
        if (listener != null) {
            listener.onSocialViewEvented(this, Event.BACK, null);
        }
    }

    private void homeButton(JBCImageButton sender) {
        if (listener != null) {
            listener.onSocialViewEvented(this, Event.HOME, null);
        }
    }

    /**
     * The tapped button is passed under the "sender" key, presumably so the receiver can anchor UI
     * to it.
     */
    private void shareEditButton(JBCImageButton sender) {
        if (listener != null) {
            HashMap<String, Object> options = new HashMap<>();
            options.put("sender", sender);
            listener.onSocialViewEvented(this, Event.EDIT_MORE_PIC, options);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Share View Delegate
    //----------------------------------------------------------------------------------------------

    @Override
    public void onShareClicked(String shareString) {
        // The share panel's string is mapped to an Event by Event.fromString.
        if (listener != null) {
            listener.onSocialViewEvented(this, Event.fromString(shareString), null);
        }
    }

    @Override
    public void onSharePromotionClicked(String optionString) {
        // The promotion string is sent under the "value" key.
        if (listener != null) {
            Map<String, Object> options = new HashMap<>();
            options.put("value", optionString);
            listener.onSocialViewEvented(this, Event.PROMOTION, options);
        }
    }

    //----------------------------------------------------------------------------------------------

    // Layout
    public void layoutDescriptionLabel(int progress) {
        // Only the text changes; position comes from onLayout and layoutThumbnails.
        descriptionTextView.setText(getDescriptionString(progress));
        descriptionTextView.invalidate();
    }

    /**
     * Repositions the row around the centre point given by the current mode.
     */
    public void layoutSuccessDescriptionLayout() {
        JBViewUtil.layoutValue(successDescriptionWrapLayout, getSuccessDescriptionViewCenter());
    }

    /**
     * Lays out the thumbnail-dependent views in the current mode, after a bitmap or mode change.
     */
    public void layoutThumbnails() {

        JBViewUtil.layoutValue(processedThumbnailView, getProcessedThumbnailViewFrame());

        // In non-THUMBNAILS modes the alpha is 0 and the old frame is kept.
        normalThumbnailView.setAlpha(getNormalThumbnailViewAlpha());
        if (normalThumbnailView.getAlpha() == 1.0f) {

            JBViewUtil.layoutValue(normalThumbnailView, getNormalThumbnailViewFrame());
        }

        // The description label hangs off the thumbnail frame, so it is moved along with the
        // thumbnail.
        JBViewUtil.layoutValue(descriptionTextView, getDescriptionLabelBounds(), getDescriptionLabelCenter());

        arrowView.setAlpha(getArrowViewAlpha());
        if (arrowView.getAlpha() == 1.0f) {
            JBViewUtil.layoutValue(arrowView, getArrowViewBounds(), getArrowViewCenter());
        }

        // Centres the edit button on the thumbnail view's new position.
        if (shareEditButton != null) {
            JBViewUtil.layoutValue(shareEditButton, getShareEditButtonBounds(), getShareEditButtonCenter());
        }
    }

    // Animate share view
    @Override
    public void showShareViewAnimated(final Runnable completion) {

        // Runs in two phases. The first fades out the loading state. The second, after the mode
        // switch, moves the picture into its SHARE frame and slides the panel in.
        successDescriptionLayout.setVisibility(VISIBLE);
        successDescriptionWrapLayout.setVisibility(VISIBLE);

        // Phase one: dim the backdrop to 0.1, fade out the description, the sub-description and
        // the bar, and fade in the success text.
        JBAnimator.animateViews(0.5f, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {
                vvhList.add(JBAnimator.getVVH(backgroundView, JBAnimator.getAlphaHolder(0.1f)));
                vvhList.add(JBAnimator.getVVH(descriptionTextView, JBAnimator.getAlphaHolder(0.0f)));
                vvhList.add(JBAnimator.getVVH(subDescriptionTextView, JBAnimator.getAlphaHolder(0.0f)));
                vvhList.add(JBAnimator.getVVH(progressView, JBAnimator.getAlphaHolder(0.0f)));
                vvhList.add(JBAnimator.getVVH(successDescriptionTextView, JBAnimator.getAlphaHolder(1.0f)));
            }

            @Override
            public void animatorsCompleted(boolean canceled) {

                // Add share view
                shareView = new JBSocialShareView(getContext(), !useShareEditButton);
                // The panel is created only now, so useShareEditButton must be set beforehand. It
                // starts below the bottom edge.
                shareView.setOnShareClickedListener(JBSocialSaveView.this);
                addView(shareView);
                // From this point every geometry getter returns the SHARE layout.
                JBViewUtil.layoutValue(shareView, getShareViewFrame(true));

                // Change viewMode
                viewMode = Mode.SHARE;

                // Replace buttons' images
                backButton.setImageDrawable(JBResource.getDrawable(getBackButtonDrawableName()));
                // The buttons are attached only if they have no parent yet, so a repeated call
                // does not add them twice.
                homeButton.setImageDrawable(JBResource.getDrawable(getHomeButtonDrawableName()));

                // Add buttons
                if (backButton.getParent() == null) { addView(backButton); }
                if (homeButton.getParent() == null) { addView(homeButton); }

                // Set buttons alphas to 0. to animate.
                backButton.setAlpha(0.0f);
                homeButton.setAlpha(0.0f);

                // Copy imageview and animate it.(not changing layout)
                final ImageView animatingImageView = new ImageView(getContext());
                // A temporary copy performs the move, so the real view can be laid out directly in
                // its final frame without a visible jump.
                animatingImageView.setImageBitmap(processedThumbnail);

                // The picture's rect is computed while processedThumbnailView still has its old
                // frame. Taken after the relayout below, the start and end would be the same and
                // nothing would move.
                final RectF fitRect = JBViewUtil.getFitRectOnParent(processedThumbnailView, processedThumbnail.getWidth(), processedThumbnail.getHeight());

                // The copy is inserted at the real view's index, so it takes the real view's place
                // in the drawing order.
                processedThumbnailView.setVisibility(INVISIBLE);

                addView(animatingImageView, indexOfChild(processedThumbnailView));
                JBViewUtil.layoutValue(animatingImageView, fitRect);
                // The real view gets its SHARE frame now but stays hidden until the move finishes.
                JBViewUtil.layoutValue(processedThumbnailView, getProcessedThumbnailViewFrame());

                if (shareEditButton != null) {
                    // The edit button starts centred on the picture's old position at zero alpha,
                    // so it can move and fade in with the picture.
                    JBViewUtil.layoutValue(shareEditButton, getShareEditButtonBounds(), new PointF(fitRect.centerX(), fitRect.centerY()));
                    shareEditButton.setAlpha(0.0f);
                    shareEditButton.setVisibility(VISIBLE);
                }

                // Phase two: fade in the buttons and the success row, fade out the arrow and the
                // normal thumbnail, and move the copy, the row, the edit button and the panel to
                // their SHARE positions.
                JBAnimator.animateViews(0.5f, new JBAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {
                        // This shadows the outer fitRect. It is computed from the relaid view and
                        // gives the end rect of the move.
                        final RectF fitRect = JBViewUtil.getFitRectOnParent(processedThumbnailView, processedThumbnail.getWidth(), processedThumbnail.getHeight());
                        vvhList.add(JBAnimator.getVVH(backButton, JBAnimator.getAlphaHolder(1.0f)));
                        vvhList.add(JBAnimator.getVVH(homeButton, JBAnimator.getAlphaHolder(1.0f)));
                        vvhList.add(JBAnimator.getVVH(animatingImageView, JBAnimator.getRectFToRectFHolder(JBViewUtil.getRectFOnParent(animatingImageView), fitRect)));
                        vvhList.add(JBAnimator.getVVH(successDescriptionWrapLayout, JBAnimator.getAlphaHolder(1.0f)));
                        // Moves the success row under the new thumbnail. This works because
                        // processedThumbnailView already has its SHARE frame.
                        vvhList.add(JBAnimator.getVVH(successDescriptionWrapLayout, JBAnimator.getViewToPointFOnParentHolder(successDescriptionWrapLayout, getSuccessDescriptionViewCenter())));

                        if (arrowView != null) {
                            vvhList.add(JBAnimator.getVVH(arrowView, JBAnimator.getAlphaHolder(0.0f)));
                        }
                        if (normalThumbnailView != null) {
                            vvhList.add(JBAnimator.getVVH(normalThumbnailView, JBAnimator.getAlphaHolder(0.0f)));
                        }

                        if (shareEditButton != null) {
                            vvhList.add(JBAnimator.getVVH(shareEditButton, JBAnimator.getViewToPointFOnParentHolder(shareEditButton, new PointF(fitRect.centerX(), fitRect.centerY()))));
                            vvhList.add(JBAnimator.getVVH(shareEditButton, JBAnimator.getAlphaHolder(1.0f)));
                        }

                        if (shareView != null) {
                            // Slides the panel from its off-screen frame to its bottom-aligned
                            // frame.
                            vvhList.add(JBAnimator.getVVH(shareView, JBAnimator.getRectFToRectFHolder(JBViewUtil.getRectFOnParent(shareView), getShareViewFrame(false))));
                        }
                    }

                    @Override
                    public void animatorsCompleted(boolean canceled) {
                        // Shows the real view before the copy is removed, so the picture never
                        // disappears.
                        processedThumbnailView.setVisibility(VISIBLE);
                        removeView(animatingImageView);

                        if (completion != null) { completion.run(); }
                    }
                });

                // This runs right after the second animation starts. The label stays attached but
                // hidden, so later calls such as setSaveProgress, layoutThumbnails or onLayout can
                // still reach it.
                descriptionTextView.setVisibility(INVISIBLE);
            }
        });
    }

    @Override
    public void hideShareViewAnimated(final Runnable completion) {

        // Fades out the buttons, the success row, the thumbnails and the edit button, and slides
        // the panel back below the bottom edge. viewMode and shareView are left unchanged.
        JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvhList, List<Animator> animatorList) {
                vvhList.add(JBAnimator.getVVH(backButton, JBAnimator.getAlphaHolder(0.0f)));
                vvhList.add(JBAnimator.getVVH(homeButton, JBAnimator.getAlphaHolder(0.0f)));
                vvhList.add(JBAnimator.getVVH(successDescriptionWrapLayout, JBAnimator.getAlphaHolder(0.0f)));

                if (processedThumbnailView != null) { vvhList.add(JBAnimator.getVVH(processedThumbnailView, JBAnimator.getAlphaHolder(0.0f))); }
                if (normalThumbnailView != null) { vvhList.add(JBAnimator.getVVH(normalThumbnailView, JBAnimator.getAlphaHolder(0.0f))); }
                if (shareEditButton != null) { vvhList.add(JBAnimator.getVVH(shareEditButton, JBAnimator.getAlphaHolder(0.0f))); }
                if (shareView != null) { vvhList.add(JBAnimator.getVVH(shareView, JBAnimator.getRectFToRectFHolder(JBViewUtil.getRectFOnParent(shareView), getShareViewFrame(true)))); }
            }

            @Override
            public void animatorsCompleted(boolean canceled) {

                // Runs whether or not the animation was cancelled.
                if (completion != null) { completion.run(); }
            }
        });
    }

    /**
     * Replaces any existing edit button. A new button starts invisible, and the share transition
     * positions it and fades it in.
     */
    public void setUseShareEditButton(boolean useShareEdit) {

        useShareEditButton = useShareEdit;

        if (shareEditButton != null) {
            removeView(shareEditButton);
            shareEditButton = null;
        }

        if (useShareEditButton) {
            shareEditButton = new JBCImageButton(getContext());
            shareEditButton.setVisibility(INVISIBLE);
            shareEditButton.setImageDrawable(JBResource.getDrawable("save_editmore"));

            // Positioned from the thumbnail view's current layout, so it is correct only if that
            // view has already been laid out.
            JBViewUtil.layoutValue(shareEditButton, getShareEditButtonBounds(), getShareEditButtonCenter());
            shareEditButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareEditButton((JBCImageButton) v);
                }
            });

            addView(shareEditButton);
        }
    }

    // Set processed and normal thumbnails, and layout the thumbnails
    public void setProcessedThumbnail(Bitmap processedBitmap, Bitmap normalBitmap) {
        // Stores the bitmaps that the SHARE-mode size formulas read, and shows them in their
        // views.
        processedThumbnail = processedBitmap;
        normalThumbnail = normalBitmap;

        processedThumbnailView.setImageBitmap(processedThumbnail);
        normalThumbnailView.setImageBitmap(normalThumbnail);

        // Lays out again, because in SHARE mode the frame depends on the bitmap's aspect ratio.
        layoutThumbnails();
    }

    // Set progress
    @Override
    public void setSaveProgress(float saveProgress, boolean animated) {
        setSaveProgress(saveProgress, animated, null);
    }

    /**
     * saveProgress is a fraction from 0 to 1. It is rounded to the nearest tenth and scaled to a
     * percentage, so 0.47 gives round(4.7) * 10 = 50.
     */
    public void setSaveProgress(float saveProgress, boolean animated, final Runnable completion) {
        // Round to steps of 10 percent
        saveProgress = Math.round(saveProgress * 10) * 10;

        // An int, because ProgressBar and the progress animator work on whole values.
        final int progress = (int) (saveProgress);

        if (animated) {
            // Selected just before animateView so that this progress change uses a linear curve
            // with no easing.
            JBAnimator.setCurrentCurveType(JBAnimator.Interpolator.CurveType.Linear);
            JBAnimator.setCurrentEaseType(JBAnimator.Interpolator.EaseType.None);
        }

        if (animated) {

            // Animates from the bar's current value to the target over 0.5, then runs completion.
            JBAnimator.animateView(progressView, 0.5f, new JBAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyHolders) {
                    propertyHolders.add(JBAnimator.getProgressHolder(progressView.getProgress(), progress));
                }
            }, completion);
        } else {
            progressView.setProgress(progress);
            if (completion != null) {
                completion.run();
            }
        }


        // The label shows the target percentage straight away, even while the bar is still
        // animating toward it.
        layoutDescriptionLabel(progress);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setOnEventListener(OnEventListener aListener) {
        listener = aListener;
    }

    @Override
    public boolean getSaveCompleted() {
        return saveCompleted;
    }

    @Override
    public void setSaveCompleted(boolean completed) {
        setSaveCompleted(completed, true);
    }

    /**
     * When the flag changes, this drives the bar to 100 percent (1.0 * 10 * 10) and then sends
     * SAVED after a delay of 0.9, so the full bar is seen before the listener reacts.
     */
    public void setSaveCompleted(boolean completed, boolean animated) {

        if (saveCompleted != completed) {
            saveCompleted = completed;

            setSaveProgress(1.0f, animated);

            // The listener is read when the runnable fires, not when it is scheduled.
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSocialViewEvented(JBSocialSaveView.this, Event.SAVED, null);
                    }
                }
            }, 0.9f);
        }
    }

    //----------------------------------------------------------------------------------------------

    public void setSubDescriptionString(String description) {
        // description must not be null; it is uppercased before display.
        subDescriptionTextView.setText(description.toUpperCase());
    }

    /**
     * Stores the route and logs a "SaveMenu" event with a "Route" parameter. Nothing is logged
     * when the route is null.
     */
    public void setLogRouteAndSendFlurry(String aLogRoute) {
        logRoute = aLogRoute;

        if (logRoute != null) {
            JBCLog.logEvent("SaveMenu", JBCLog.getParams("Route", logRoute));
        }
    }

}

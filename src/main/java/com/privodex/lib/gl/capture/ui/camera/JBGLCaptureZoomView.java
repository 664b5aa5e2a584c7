/*
 * Shows a vertical zoom slider over a rotated background image, with a numeric scale label just
 * above it, placed against the right edge and centered vertically. Slider progress maps linearly
 * onto the camera's range from minimum to maximum zoom scale. Each change is passed to the
 * OnZoomListener and shown in the label, and refreshViews maps the camera's current scale back
 * onto the slider. Touching the slider fades everything in. Releasing it calls onZoomUp and
 * schedules a delayed fade-out. Every show or hide request bumps the shared animationCount, so a
 * delayed fade-out is dropped if another request arrives first.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.ui.JBSeekBar;
import com.privodex.lib.ui.JBSeekVerticalBar;
import com.privodex.lib.ui.text.JBTextLabel;

import java.util.ArrayList;
import java.util.List;

public class JBGLCaptureZoomView extends ViewGroup {

    // Tag
    @SuppressWarnings("unused")
    private static final String TAG = "CaptureZoomView";

    // Animation request count
    private int animationCount = 0;

    // Padding, length values.
    private int zoomPadding = JBResource.getPxInt(10.0f);
    /**
     * These lengths fix every child size: the seek layout is thumb plus four paddings wide and
     * seek bar length plus four paddings tall, and the label is a square of thumb plus two
     * paddings.
     */
    private int zoomThumbLength = JBResource.getPxInt(18.0f);
    private int zoomSeekBarLength = JBResource.getPxInt(180.0f);
    private int zoomSeekBarMarginLeft = JBResource.getPxInt(2);

    // Components.
    private JBTextLabel zoomTextLabel;
    private JBCBaseLayout zoomSeekLayout;
    private ImageView zoomSeekBackgroundView;
    private JBSeekVerticalBar zoomSeekBar;

    // Zoom listener.
    private OnZoomListener zoomListener;

    public JBGLCaptureZoomView(Context context) {
        super(context);

        // Zoom scale label.
        zoomTextLabel = new JBTextLabel(context);
        zoomTextLabel.setTextSize(JBResource.getDimension("capture_label_filter_text_size"));
        zoomTextLabel.setShadowDp(1.5f, Color.BLACK);
        zoomTextLabel.setText("1.0");
        zoomTextLabel.setGravity(Gravity.CENTER);
        addView(zoomTextLabel);

        // Zoom seek layout.
        zoomSeekLayout = new JBCBaseLayout(context);
        zoomSeekLayout.setViewAlignment(JBCBaseLayout.ViewAlignment.CENTER);

        zoomSeekBackgroundView = new ImageView(context);
        zoomSeekBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        zoomSeekBackgroundView.setImageDrawable(JBResource.getDrawable("camera_zoom"));
        zoomSeekBackgroundView.setRotation(90);
        // The background is seek bar length plus 0.9 of a thumb long and one thumb thick, and the
        // 90 degree rotation turns it upright behind the vertical seek bar in the centered layout.
        zoomSeekBackgroundView.setLayoutParams(new LayoutParams((int) (zoomSeekBarLength + (zoomThumbLength * 0.90f)), zoomThumbLength));

        zoomSeekBar = new JBSeekVerticalBar(context);
        // Progress, touch start and touch stop are forwarded to the public handlers below, and
        // reset events are ignored.
        zoomSeekBar.setOnEventListener(new JBSeekBar.OnEventListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, float progress, int intProgress, boolean fromUser) {
                seekBarOnProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar, boolean singleTap) {
                seekBarStopTrackingTouch();
            }

            @Override
            public void onSeekBarReset(SeekBar seekBar) {
            }
        });
        zoomSeekBar.setThumb(JBResource.getDrawable("camera_zoom_but"));
        zoomSeekBar.setProgressDrawable(null);
        zoomSeekBar.setPadding(zoomPadding * 2, zoomPadding * 2, zoomPadding * 2, zoomPadding * 2);
        // Two paddings on each side account for the four paddings added to each dimension, leaving
        // a thumb-by-seek-bar-length area inside the padding.
        zoomSeekBar.setLayoutParams(new LayoutParams(zoomThumbLength + zoomPadding * 4, zoomSeekBarLength + zoomPadding * 4));

        zoomSeekLayout.addView(zoomSeekBackgroundView);
        zoomSeekLayout.addView(zoomSeekBar);

        addView(zoomSeekLayout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sizes this view from the parent's specs, and both children are then
        // measured with fixed EXACTLY sizes whatever that size is.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        zoomTextLabel.measure(
                MeasureSpec.makeMeasureSpec(zoomThumbLength + zoomPadding * 2, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(zoomThumbLength + zoomPadding * 2, MeasureSpec.EXACTLY)
        );

        zoomSeekLayout.measure(
                MeasureSpec.makeMeasureSpec(zoomThumbLength + zoomPadding * 4, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(zoomSeekBarLength + zoomPadding * 4, MeasureSpec.EXACTLY)
        );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The seek layout's right edge lands at measuredWidth + zoomPadding +
        // zoomSeekBarMarginLeft, slightly past this view's right edge, because the layout is four
        // paddings wider than the two subtracted here.
        int left = getMeasuredWidth() - (zoomThumbLength + zoomPadding * 2) + zoomSeekBarMarginLeft;

        left -= zoomPadding;
        int top = (getMeasuredHeight() - zoomSeekLayout.getMeasuredHeight()) / 2;

        zoomSeekLayout.layout(left, top, left + zoomSeekLayout.getMeasuredWidth(), top + zoomSeekLayout.getMeasuredHeight());

        left = left + zoomPadding;
        // Shifting back by one padding aligns the label with the area inside the seek bar's
        // padding, and the top overlaps the slider's top by 1.5 paddings, using integer division
        // (10 px gives 15).
        top = top - zoomTextLabel.getMeasuredHeight() + zoomPadding * 3 / 2;

        zoomTextLabel.layout(left, top, left + zoomTextLabel.getMeasuredWidth(), top + zoomTextLabel.getMeasuredHeight());
    }

    public void setOnZoomListener(OnZoomListener listener) {
        this.zoomListener = listener;
    }

    public ArrayList<JBAnimator.ViewValuesHolder> getOrientationViewValueHolder(JBOrientation interfaceOrientation) {
        ArrayList<JBAnimator.ViewValuesHolder> viewValueHolders = new ArrayList<JBAnimator.ViewValuesHolder>();

        // Only the label is turned to follow the interface orientation, rotating the short way
        // from its current rotation, while the slider keeps its orientation.
        viewValueHolders.add(JBAnimator.ViewValuesHolder.get(zoomTextLabel, JBAnimator.getRotationHolderShortWay(zoomTextLabel.getRotation(), interfaceOrientation.asInt())));

        return viewValueHolders;
    }

    public void show() {
        // Bumping the counter makes any pending hideAnimated see a newer request and skip its
        // fade.
        animationCount++;

        this.setAlpha(1.0f);
        zoomSeekLayout.setAlpha(1.0f);
        zoomTextLabel.setAlpha(1.0f);
    }

    /**
     * Unlike hideAnimated, this fade-in does not check the counter, and the completion runs
     * whether or not the animation was canceled.
     */
    public void showAnimated(final Runnable completion) {
        animationCount++;

        JBAnimator.animateViews(0.2f, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(JBGLCaptureZoomView.this, JBAnimator.getAlphaHolder(1.0f)));
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(zoomSeekLayout, JBAnimator.getAlphaHolder(1.0f)));
                viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(zoomTextLabel, JBAnimator.getAlphaHolder(1.0f)));
            }

            @Override
            public void animatorsCompleted(boolean canceled) {
                if (completion != null) {
                    completion.run();
                }
            }
        });
    }

    public void hide() {
        animationCount++;

        // A child's alpha is multiplied by its parent's, so zero on this view hides everything,
        // while 0.3 on the slider is the same dimmed level that hideAnimated targets.
        this.setAlpha(0.0f);
        zoomSeekLayout.setAlpha(0.3f);
        zoomTextLabel.setAlpha(0.0f);
    }

    /**
     * The delayed fade leaves this view's own alpha alone, so after a showAnimated the slider
     * stays visible at 0.3 while the label fades out completely.
     */
    public void hideAnimated(float delay) {
        animationCount++;

        final int nowAnimationCount = animationCount;

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // Skip if another show or hide was requested during the delay.
                if (nowAnimationCount == animationCount) {
                    JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
                            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(zoomSeekLayout, JBAnimator.getAlphaHolder(0.3f)));
                            viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(zoomTextLabel, JBAnimator.getAlphaHolder(0.0f)));
                        }
                    });
                }
            }
        }, delay);
    }

    // Refresh.

    public void refreshViews() {
        float minimumScale = JBGLCamera.getCamera().getMinimumZoomScale();
        float maximumScale = JBGLCamera.getCamera().getMaximumZoomScale();
        float nowScale = JBGLCamera.getCamera().getZoomScale();

        // For example, a minimum of 1.0, a maximum of 4.0 and a current scale of 2.5 give (2.5 -
        // 1.0) / 3.0 = 0.5.
        float seekBarValue = (nowScale - minimumScale) / (maximumScale - minimumScale);

        zoomSeekBar.setValue(seekBarValue);
        // String.format without a locale uses the default locale, so the decimal separator can be
        // a comma.
        zoomTextLabel.setText(String.format("%.1f", nowScale));
    }

    // Listeners.

    public void seekBarOnProgress(float progress) {
        // With no listener set, neither the camera callback nor the label update happens.
        if (zoomListener != null) {
            float minimumScale = JBGLCamera.getCamera().getMinimumZoomScale();
            float maximumScale = JBGLCamera.getCamera().getMaximumZoomScale();

            // This is the inverse of refreshViews: progress 0.5 over a range of 1.0 to 4.0 gives
            // 3.0 * 0.5 + 1.0 = 2.5.
            float nowScale = ((maximumScale - minimumScale) * progress) + minimumScale;

            zoomListener.onZoom(nowScale);

            zoomTextLabel.setText(String.format("%.1f", nowScale));
        }
    }

    public void seekBarStartTrackingTouch() {
        showAnimated(null);
    }

    public void seekBarStopTrackingTouch() {
        if (zoomListener != null) {
            zoomListener.onZoomUp();
        }

        // The fade starts one delay unit after release, and touching the slider again before then
        // bumps the counter and cancels it.
        hideAnimated(1.0f);
    }

    /**
     * onZoom fires on every progress change with a scale inside the camera's range, and onZoomUp
     * fires once on release, before the fade is scheduled.
     */
    public interface OnZoomListener {
        void onZoom(float scale);
        void onZoomUp();
    }
}

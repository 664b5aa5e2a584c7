/*
 * Draws a translucent background that fills the view and a fixed-size square image preview,
 * measuring and laying out both children by hand. On phones the background is coloured and the
 * image is centred above a bottom margin. On other devices the image sits near the bottom edge.
 * Showing and hiding fade alpha over 200 ms, and a shared counter makes sure only the latest
 * request runs its completion or changes visibility.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

public class JBGLCaptureLayoutMagazinePreviewView extends ViewGroup {

    private static final String TAG = "MagazinePreviewView";

    private View backgroundView;
    private ImageView imageView;
    private int imageViewMarginBottom = 0;
    private JBSize<Integer> imageSize;
    private int showHideCount = 0;

    public boolean shown = false;

    private AnimatorSet animatorSet;

    public JBGLCaptureLayoutMagazinePreviewView(Context context) {
        super(context);
        initViewSize();
        initPreviewView(context);
    }

    private void initViewSize() {
        imageSize = new JBSize<>((int) JBResource.getDimension("capture_layout_preview_length"), (int) JBResource.getDimension("capture_layout_preview_length"));

    }

    private void initPreviewView(Context context) {
        backgroundView = new View(context);
        backgroundView.setAlpha(0.8f);

        if (JBDevice.getScreenType().isPhone()) {
            backgroundView.setBackgroundColor(JBResource.getColor("capture_collage_list_layout"));
        }

        imageView = new ImageView(context);

        addView(backgroundView);
        addView(imageView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The background takes this view's full measured size. The image is forced to imageSize,
        // so its measured size always equals imageSize.
        backgroundView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        imageView.measure(MeasureSpec.makeMeasureSpec(imageSize.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageSize.height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left;
        int h = bottom - top;

        backgroundView.layout(0, 0, w, h);
        layoutImageView();
    }

    private void layoutImageView() {
        // Example on a phone: a 400×300 view with a 120 image and a bottom margin of 40 gives left
        // = (400 − 120) / 2 = 140 and top = (300 − 40 − 120) / 2 = 70.
        int left = (getMeasuredWidth() - imageSize.width) / 2;
        int top;
        if (JBDevice.getScreenType().isPhone()) {
            top = (getMeasuredHeight() - imageViewMarginBottom - imageSize.height) / 2;
        } else {
            // On non-phones, the image's bottom sits a bottom margin plus
            // JBResource.getPxInt(34.0f) above the view's bottom edge.
            top = getMeasuredHeight() - imageViewMarginBottom - imageSize.height - JBResource.getPxInt(34.0f);
        }

        imageView.layout(left, top, left + imageView.getMeasuredWidth(), top + imageView.getMeasuredHeight());
    }

    public void setImageBitmap(Bitmap bitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Lays the image out again right away using the current measured size, without waiting for a
     * layout pass.
     */
    public void setImageMarginBottom(int bottom) {
        imageViewMarginBottom = bottom;
        layoutImageView();
    }

    // showHideCount lets only the most recent show / hide call finish its animation
    public void showWithAnimated(boolean animated, final Runnable completion) {
        showHideCount = showHideCount + 1;

        if (animated) {

            final int nowShowHideCount = showHideCount;
            setVisibility(View.VISIBLE);

            Animator alphaAnimator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 1f);
            alphaAnimator.setDuration(200);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    if (nowShowHideCount == showHideCount) {
                        if (completion != null) {
                            completion.run();
                        }
                    }
                }
            });

            // Each call makes a new AnimatorSet. Only the latest one is kept for a later cancel.
            animatorSet = new AnimatorSet();
            animatorSet.play(alphaAnimator);
            animatorSet.start();
        } else {
            // Stops a running fade so it cannot change the alpha after it is set to 1. The counter
            // was already raised, so the older fade's end callback skips its completion.
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            setVisibility(View.VISIBLE);
            setAlpha(1f);

            if (completion != null) {
                completion.run();
            }
        }
    }

    public void hideWithAnimated(boolean animated, final Runnable completion) {
        showHideCount = showHideCount + 1;

        if (animated) {
            final int nowShowHideCount = showHideCount;

            Animator alphaAnimator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 0f);
            alphaAnimator.setDuration(200);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // For example, an animated hide (count 1) followed by an animated show (count
                    // 2) before the fade ends: the hide's callback sees 1 ≠ 2, so it leaves the
                    // view visible.
                    if (nowShowHideCount == showHideCount) {
                        // The view becomes INVISIBLE only when the fade ends, so it still receives
                        // layout while fading.
                        setVisibility(View.INVISIBLE);

                        if (completion != null) {
                            completion.run();
                        }
                    }
                }
            });

            animatorSet = new AnimatorSet();
            animatorSet.play(alphaAnimator);
            animatorSet.start();
        } else {
            setAlpha(0f);
            setVisibility(View.INVISIBLE);

            if (completion != null) {
                completion.run();
            }
        }
    }
}

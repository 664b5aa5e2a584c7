/*
 * Holds the main preview views and adds a full-size background view behind them, whose alpha is
 * set or animated between 0 and 1. setMainViewHolder must run before the other methods, because
 * each of them uses the backgroundView it creates.
 */
package com.privodex.rookie.root;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.rookie.ui.photoview.PhotoViewAttacher;

public class RootControllerViewHolder {

    // Main Preview
    public RelativeLayout rootLayout;
    public ImageView mainPreviewImage;
    public PhotoViewAttacher mainPreviewAttacher;

    private View backgroundView;

    public RootControllerViewHolder() {
    }

    public void setMainViewHolder(RelativeLayout layout, ImageView imageView, PhotoViewAttacher attacher) {
        rootLayout = layout;
        mainPreviewImage = imageView;
        mainPreviewAttacher = attacher;

        backgroundView = new View(layout.getContext());
        backgroundView.setBackgroundColor(JBResource.getColor("adjust_imageview_background"));
        backgroundView.setAlpha(0.0f);
        backgroundView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Index 0 puts the background below every view already in rootLayout, and it starts fully
        // transparent.
        rootLayout.addView(backgroundView, 0);
    }

    public Animator getShowBackgroundAnimator() {
        return JBAnimator.getObjectAnimator(backgroundView, JBAnimator.Property.ALPHA, 1.0f);
    }

    public Animator getHideBackgroundAnimator() {
        return JBAnimator.getObjectAnimator(backgroundView, JBAnimator.Property.ALPHA, 0.0f);
    }

    /**
     * Sets the alpha at once, with no animation, unlike the animator getters above.
     */
    public void showBackground() {
        backgroundView.setAlpha(1.0f);
    }

    public void hideBackground() {
        backgroundView.setAlpha(0.0f);
    }

}

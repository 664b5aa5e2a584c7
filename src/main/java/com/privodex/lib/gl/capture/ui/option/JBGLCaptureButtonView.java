/*
 * Holds a base image view and an overlay image view, both centered at the size passed to the
 * constructor, with the overlay drawn on top. Callers set display flags through setters; only the
 * highlight-alpha setter changes the view at once, while the stored orientation takes effect when
 * applyButtonTransform is called. At most one overlay animator is tracked, and release cancels it,
 * detaches both children and clears their bitmaps.
 */
package com.privodex.lib.gl.capture.ui.option;

import android.animation.Animator;
import android.content.Context;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBStateImageView;

public class JBGLCaptureButtonView extends RelativeLayout {

    public JBStateImageView imageView;
    public JBStateImageView overlayImageView;

    public boolean shown = false;

    protected boolean useButtonTransform;
    protected boolean useButtonHighlightAlpha;
    protected JBOrientation buttonOrientation = JBOrientation.DEGREE_0;

    protected JBSize<Integer> layoutSize;
    protected Animator overlayImageViewAnimator;

    public JBGLCaptureButtonView(Context context, JBSize<Integer> layoutSize) {
        super(context);

        this.layoutSize = layoutSize;

        // initView must run before the addView calls because it creates both image views; the
        // overlay is added second so it draws above imageView.
        initView(context);

        addView(imageView);
        addView(overlayImageView);

        shown = true;
    }


    // MARK: - Initialize Method

    protected void initView(Context context) {

        /**
         * View
         */

        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);
        // One params object is shared by both image views, so they always get the same size and
        // centering.
        viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageView = new JBStateImageView(context);
        imageView.setLayoutParams(viewParams);

        overlayImageView = new JBStateImageView(context);
        overlayImageView.setLayoutParams(viewParams);

    }

    public void release() {

        removeAllAnimations();
        removeAllViews();

        imageView.setImageBitmap(null);
        overlayImageView.setImageBitmap(null);

    }


    // MARK: - Setup Option View

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setButtonOrientation(JBOrientation orientation) {
        buttonOrientation = orientation;
    }

    public void setUseButtonTransform(boolean useButtonTransform) {
        this.useButtonTransform = useButtonTransform;
    }

    public void setUseButtonHighlightAlpha(boolean useButtonHighlightAlpha) {
        this.useButtonHighlightAlpha = useButtonHighlightAlpha;

        if (useButtonHighlightAlpha) {
            // The alpha applies to the whole button, overlay included, so highlighting dims it to
            // 40% and turning it off restores full opacity.
            setAlpha(0.4f);
        } else {
            setAlpha(1.0f);
        }
    }

    public void addAnimation(Animator animator) {
        // The previous animator is cancelled and its listeners are removed before it is replaced.
        removeAllAnimations();
        overlayImageViewAnimator = animator;
        overlayImageViewAnimator.start();
    }

    public void removeAllAnimations() {
        // The reference is not cleared after cancelling, so repeated calls cancel the same
        // animator again.
        if (overlayImageViewAnimator != null) {
            overlayImageViewAnimator.cancel();
            overlayImageViewAnimator.removeAllListeners();
        }
    }


    // MARK: - Apply Method

    public void applyButtonTransform() {

        // for button rotation
        setRotation(buttonOrientation.asInt());

    }

}

/*
 * Builds property animators for a View by delegating to JBAnimator. Single-property helpers pass a
 * fixed property name and can attach a listener, while the combined X/Y helpers take no listener.
 */
package com.privodex.rookie.util.animation;

import android.animation.Animator;
import android.view.View;

import com.privodex.lib.others.JBAnimator;

public class AnimatorCreator {

    /**
     * Shared path for the single-property helpers: id is the View property name given to
     * JBAnimator, animated from start to end.
     */
    public static Animator createAnimator (View view, String id, float start, float end, Animator.AnimatorListener l) {

        Animator animator = JBAnimator.getObjectAnimator(view, id, start, end);

        // A null listener is simply skipped, so callers may pass null.
        if (l != null) {
            animator.addListener(l);
        }

        return animator;
    }

    public static Animator createTranslateXAnimator (View view, float start, float end, Animator.AnimatorListener l) {

        return createAnimator(view, "translationX", start, end, l);
    }

    public static Animator createTranslateYAnimator (View view, float start, float end, Animator.AnimatorListener l) {

        return createAnimator(view, "translationY", start, end, l);
    }

    /**
     * There is no listener parameter, so callers must attach one to the returned animator
     * themselves.
     */
    public static Animator createTranslateXYAnimator (View view, float startX, float endX, float startY, float endY) {

        Animator animator = JBAnimator.getObjectAnimator(view, JBAnimator.getTranslationXYHolder(startX, endX, startY, endY));

        return animator;
    }

    public static Animator createAlphaAnimator (View view, float start, float end, Animator.AnimatorListener l) {

        return createAnimator(view, "alpha", start, end, l);
    }

    public static Animator createRotateAnimator (View view, float start, float end, Animator.AnimatorListener l) {

        return createAnimator(view, "rotation", start, end, l);
    }

    public static Animator createScaleXAnimator (View view, float start, float end, Animator.AnimatorListener l) {

        return createAnimator(view, "scaleX", start, end, l);
    }

    public static Animator createScaleYAnimator (View view, float start, float end, Animator.AnimatorListener l) {

        return createAnimator(view, "scaleY", start, end, l);
    }

    /**
     * Passes to as both arguments of the two-argument holder, so X and Y receive the same value.
     */
    public static Animator createScaleXYAnimator (View view, float to) {

        Animator animator = JBAnimator.getObjectAnimator(view, JBAnimator.getScaleXYHolder(to, to));

        return animator;
    }

    /**
     * from and to are repeated for X and Y so both axes scale in step; for example, (v, 1f, 1.2f)
     * passes (1f, 1.2f, 1f, 1.2f) to the holder.
     */
    public static Animator createScaleXYAnimator (View view, float from, float to) {

        Animator animator = JBAnimator.getObjectAnimator(view, JBAnimator.getScaleXYHolder(from, to, from, to));

        return animator;
    }


}

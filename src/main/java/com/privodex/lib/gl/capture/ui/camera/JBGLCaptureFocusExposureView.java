/*
 * Container that shows a JBGLCaptureLockableFocusView at a point of interest and runs its fade-out
 * schedule. Showing an unlocked point starts the focus view's transform animation. 3000 ms later,
 * that animation is stopped and this view fades from 0.7 to 0.4; if the focus view is still
 * unlocked, it fades to 0 and becomes invisible 1200 ms after that. Delays run on java.util.Timer
 * threads, and each task posts back to the view's thread before touching views. Each scheduling or
 * fading step releases the timers first, so only the latest schedule survives, and shown tracks
 * whether the view is meant to be visible.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.geometry.JBPoint;

import java.util.Timer;
import java.util.TimerTask;

public class JBGLCaptureFocusExposureView extends RelativeLayout {


    /**
     * A cancelled Timer cannot schedule again, so each delay gets a fresh Timer, and releasing a
     * timer sets its field to null.
     */
    private Timer opacityAnimationSchedulingTimer;
    private Timer hideAnimationSchedulingTimer;

    private AnimatorSet animatorSet;

    private JBPoint<Float> cacheInterestPoint;

    public boolean shown = false;

    public JBGLCaptureLockableFocusView focusView;


    public JBGLCaptureFocusExposureView(Context context) {
        super(context);
        initContents(context);
    }

    private void initContents(Context context) {
        focusView = new JBGLCaptureLockableFocusView(context);
        addView(focusView);

        opacityAnimationSchedulingTimer = new Timer();
        hideAnimationSchedulingTimer = new Timer();
    }

    public void setFocusExposureViewLock(boolean lock) {
        focusView.setLocked(lock);
    }

    public void setFocusExposureViewImagesWithLocked(boolean lock) {
        focusView.setImageWithLocked(lock);
    }

    public void beginOpacityAnimationWithDelay(float delay) {
        // Releasing first drops any earlier opacity or hide schedule, so repeat calls restart the
        // wait instead of stacking.
        releaseAnimationSchedulingTimers();

        if (availableAnimation()) {
            opacityAnimationSchedulingTimer = new Timer();
            opacityAnimationSchedulingTimer.schedule(new TimerTask() {

                @Override
                public void run() {

                    // A TimerTask runs on the Timer's own thread, and post moves the work to the
                    // thread that owns the view.
                    JBGLCaptureFocusExposureView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            focusView.stopAnimating();
                            opacityAnimating();
                        }
                    });
                }
            }, (long) delay);
        }
    }

    public void opacityAnimating(){

        releaseAnimationSchedulingTimers();

        // The timers are already released, so a disabled view drops its schedule here without
        // fading.
        if (!isEnabled())
            return;

        setVisibility(View.VISIBLE);
        final Animator animator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 0.7f, 0.4f);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The lock is read when the fade ends, so a lock set during those 300 ms leaves
                // the view at alpha 0.4.
                if (!focusView.locked) {
                    releaseHideAnimationTimer();

                    // Hide the view after a short delay.
                    if (availableAnimation()) {
                        hideAnimationSchedulingTimer = new Timer();
                        hideAnimationSchedulingTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                JBGLCaptureFocusExposureView.this.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideAnimating();
                                    }
                                });
                            }
                        }, 1200);
                    }
                }

            }
        });
        animator.start();
    }

    public void hideAnimating() {
        releaseAnimationSchedulingTimers();

        // Starts from 0.4, the value opacityAnimating ends at.
        final Animator animator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 0.4f, 0.0f);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(INVISIBLE);

                // shown is cleared only when the fade completes, not when it starts.
                shown = false;
            }
        });
        animator.start();
    }

    public void releaseAnimationSchedulingTimers() {
        releaseOpacityAnimationTimer();
        releaseHideAnimationTimer();
    }

    public void releaseOpacityAnimationTimer() {
        if (opacityAnimationSchedulingTimer != null) {

            opacityAnimationSchedulingTimer.cancel();
            opacityAnimationSchedulingTimer.purge();
            opacityAnimationSchedulingTimer = null;
        }
    }

    public void releaseHideAnimationTimer() {
        if (hideAnimationSchedulingTimer != null) {
            hideAnimationSchedulingTimer.cancel();
            hideAnimationSchedulingTimer.purge();
            hideAnimationSchedulingTimer = null;
        }
    }

    public void animationDidStop(boolean animationFinished){

        if (animationFinished)
            focusView.startOpacityAnimating();
    }

    public boolean availableAnimation() {
        return true;
    }

    public void showFocusExposureViewWithPoint(JBPoint<Float> interestPoint, boolean POILocked) {
        focusView.setViewPosition(interestPoint.x, interestPoint.y);

        // Both branches pass false, so the focus view is always unlocked here; POILocked only
        // picks the animation below.
        if (POILocked) {
            focusView.setLocked(false);
        } else {
            focusView.setLocked(POILocked);
        }

        cacheInterestPoint = interestPoint;

        // A disabled view still moves and caches the point but is not shown.
        if (!isEnabled())
            return;

        focusView.setAlpha(1.0f);
        setAlpha(1.0f);

        focusView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);

        if (POILocked) {
            // A 10-ms scale to 1.5 gives the locked look almost at once, and no fade is scheduled.
            Animator animator = JBAnimator.getObjectAnimator(focusView, new PropertyValuesHolder[]{
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.5f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.5f)
            });
            animator.setDuration(10);
            animator.start();
        } else {
            focusView.startTransformAnimating();
            // A later show or fade call replaces this schedule, since each one releases the timers
            // first.
            beginOpacityAnimationWithDelay(3000);
        }

        shown = true;
    }

    public void hideFocusExposureView() {
        setVisibility(INVISIBLE);
        shown = false;
    }

    public void stopAnimating(){
        // Cancels only the set made in restoreFocusViewTransformAndShowExposureViewWithAnimated;
        // the fade animators are not stored and keep running.
        if(animatorSet!= null){
            animatorSet.cancel();
            animatorSet.removeAllListeners();
        }
    }

    public void restoreFocusViewTransformAndShowExposureViewWithAnimated(boolean animated) {
        stopAnimating();

        focusView.stopAnimating();

        // Scales the focus view back to 1 from its current scale, for example from 1.5 after a
        // locked show. A duration of 0 jumps straight there.
        Animator animator = JBAnimator.getObjectAnimator(focusView, new PropertyValuesHolder[] {
                PropertyValuesHolder.ofFloat("scaleX", focusView.getScaleX(), 1f),
                PropertyValuesHolder.ofFloat("scaleY", focusView.getScaleY(), 1f)
        });

        if (animated)
            animator.setDuration(300);
        else
            animator.setDuration(0);

        animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.start();
    }
}

/*
 * Square focus indicator that draws one or two drawables centred in itself and plays a
 * pulse-and-fade animation. startAnimating first stops any running animation. It then shrinks the
 * view from 1.4 to 1 while its alpha pulses, fades it out, and hides it when done. isAnimating and
 * passStopAnimatingTime hold the state that stopAnimating and removeAnimating clear, and only
 * stopAnimating also hides the view. setViewPosition and getCenter treat the view's position as
 * its centre, so a caller can place it on a point.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBPoint;

public class JBGLCaptureAutoFocusView extends View {

    private static final String TAG = "AutoFocusView";

    protected AnimatorSet animatorSet;

    /**
     * Side length of focusDrawable; focusLength is only used for the layout size in initView.
     */
    protected int autoFocusLength;
    protected int focusLength;

    public Drawable focusAreaDrawable;
    public Drawable focusDrawable;

    public boolean isAnimating = false;
    public boolean locked = false;

    // Time the last animation started; removeAnimating only acts after it.
    protected long passStopAnimatingTime;

    public JBGLCaptureAutoFocusView(Context context) {
        super(context);

        initViewSize();
        initView();
    }

    protected void initViewSize() {
        autoFocusLength = JBResource.getPxInt(128f);
        focusLength = JBResource.getPxInt(70f);
    }

    protected void initView() {
        // The view takes the larger of the two lengths, so either drawable fits when centred.
        int layoutLength = Math.max(focusLength, autoFocusLength);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutLength, layoutLength);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(layoutParams);

        focusDrawable = JBResource.getDrawable("camera_autofocus");
        // focusAreaDrawable gets no bounds here, so whoever sets it must also set its bounds,
        // since drawing centres by them.
        focusDrawable.setBounds(0, 0, autoFocusLength, autoFocusLength);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (focusDrawable != null)
            drawFocusResource(focusDrawable, canvas);

        if (focusAreaDrawable != null)
            drawFocusResource(focusAreaDrawable, canvas);
    }

    protected void drawFocusResource(Drawable drawable, Canvas canvas) {

        if (drawable != null && canvas != null) {
            canvas.save();

            Rect bounds = drawable.getBounds();

            // Integer division is used here. A 128-px view with a 70-px drawable gives 64 - 35 =
            // 29, so the drawable starts 29 px in from each edge.
            float centerX = (getWidth() / 2) - (bounds.width() / 2);
            float centerY = (getHeight() / 2) - (bounds.height() / 2);

            canvas.translate(centerX, centerY);
            drawable.draw(canvas);

            canvas.restore();
        }
    }

    public void startAnimating() {
        // Stopping first resets the timestamp and cancels the previous set, so a repeat call
        // restarts the animation instead of overlapping it.
        stopAnimating();

        // A disabled view stays hidden, since stopAnimating has already set it INVISIBLE.
        if (!isEnabled())
            return;

        JBAnimator.setCurrentEaseType(JBAnimator.Interpolator.EaseType.EaseIn);

        Animator basicAnimator = JBAnimator.getObjectAnimator(this, new PropertyValuesHolder[] {
                PropertyValuesHolder.ofFloat("scaleX", 1.4f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.4f, 1f) });
        basicAnimator.setDuration(200);

        ObjectAnimator alphaAnimator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 1f, 0.6f);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        // With REVERSE and 3 repeats, alpha runs 1→0.6→1→0.6→1 over 4 × 500 = 2000 ms while the
        // 200-ms scale plays alongside. The 300-ms fade that follows makes a full run last about
        // 2300 ms.
        alphaAnimator.setRepeatCount(3);
        alphaAnimator.setDuration(500);

        Animator alphaFinishAnimator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 0.6f, 0f);
        alphaFinishAnimator.setDuration(300);
        alphaFinishAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimating = false;
                // The view ends INVISIBLE at alpha 0 once the fade completes.
                setVisibility(INVISIBLE);
            }
        });

        setVisibility(VISIBLE);

        animatorSet = new AnimatorSet();
        animatorSet.play(alphaAnimator).with(basicAnimator).before(alphaFinishAnimator);
        animatorSet.start();

        isAnimating = true;
        // Stamped after start; removeAnimating compares the clock against this value.
        passStopAnimatingTime = System.currentTimeMillis();
    }

    public void stopAnimating() {

        passStopAnimatingTime = 0;

        removeAllAnimations();

        isAnimating = false;
        setVisibility(INVISIBLE);
    }

    public boolean removeAnimating() {

        boolean didRemove = false;

        long popTime = System.currentTimeMillis();

        // This acts only once the clock has passed the stamp from startAnimating, so a call in
        // that same millisecond returns false. After stopAnimating the stamp is 0 and any call
        // acts. Visibility is left as it is.
        if (popTime > passStopAnimatingTime) {

            removeAllAnimations();

            isAnimating = false;
            didRemove = true;
        }

        return didRemove;
    }

    public boolean isAnimation() {
        return isAnimating;
    }

    public void removeAllAnimations() {
        if (animatorSet != null) {
            animatorSet.cancel();
            // Only the set's own listeners are removed; the end listener added to the fade
            // animator stays on that animator.
            animatorSet.removeAllListeners();
        }
    }

    public void setViewPosition(float x, float y){
        // Position is the top-left corner, so half the size is subtracted: a 128-px view centred
        // at x 300 gets setX(236). The halves use integer division.
        setX(x - getWidth() / 2);
        setY(y - getHeight() / 2);
    }

    public void setViewPosition(JBPoint<Float> center) {
        setX(center.x - getWidth() / 2);
        setY(center.y - getHeight() / 2);
    }

    public JBPoint<Float> getCenter() {
        return new JBPoint<>(getX() + getWidth() / 2, getY() + getHeight() / 2);
    }

}

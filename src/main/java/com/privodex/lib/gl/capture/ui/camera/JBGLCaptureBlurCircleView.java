/*
 * Draws a ring around a point by painting two filled circles whose radial gradients are
 * transparent except for thin bands near the rim: a faint dark shadow and a white line.
 * setCircleCenterInPixel builds these gradients from the centre, the outer radius (radius plus
 * half a stroke plus a shadow width) and the fixed colours, but only while blur is enabled. When
 * blur is off, onDraw paints nothing. The view starts at the middle of the given size with radius
 * 100 and alpha 0. Showing sets alpha 1, and hideAnimated fades it back to 0 after a delay through
 * an AnimatorSet that stopAnimationTimer cancels.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.others.geometry.JBSize;

public class JBGLCaptureBlurCircleView extends View {

    private static final String TAG = "BlurCircleView";

    private AnimatorSet animatorSet;

    private JBSize<Integer> viewSize;

    private Paint circleShadowPaint;
    private Paint circleLinePaint;

    private JBPoint<Float> circleCenterInPixel;

    private int circleShadowFromColor = Color.argb(0, 0, 0, 0);
    /**
     * Black at 10% opacity: (int)(255 × 0.1) = 25 alpha.
     */
    private int circleShadowToColor = Color.argb((int) (255 * 0.1f), 0, 0, 0);

    private int circleLineTransparentColor = 0;
    private int circleLineFromColor = Color.argb(0, 255, 255, 255);
    private int circleLineToColor = Color.argb(255, 255, 255, 255);

    private float circleRadiusInPixel;
    private float circleRadiusStrokeHalfLength;
    private float circleRadiusShadowLength;

    private float circleRadiusTotalInPixel;

    private boolean useBlur = false;

    public JBGLCaptureBlurCircleView(Context context, JBSize<Integer> viewSize) {
        super(context);

        this.viewSize = new JBSize<>(viewSize);
        initView();
    }

    private void initView() {

        // Half the line thickness. Together with the shadow width, it is added to the radius to
        // reach the outer edge that the gradients span.
        circleRadiusStrokeHalfLength = JBResource.getPx(0.8f) / 2f;
        circleRadiusShadowLength = JBResource.getPx(2f);

        circleShadowPaint = new Paint();
        circleShadowPaint.setAntiAlias(true);
        circleShadowPaint.setDither(true);
        circleShadowPaint.setStyle(Paint.Style.FILL);

        // Starts with the same anti-alias, dither and fill settings; the two paints differ only in
        // their shader.
        circleLinePaint = new Paint(circleShadowPaint);

        circleCenterInPixel = new JBPoint<>(viewSize.width / 2f, viewSize.height / 2f);
        circleRadiusInPixel = getCircleLayerDefaultRadius();

        // This call sets alpha to 1, so the next line is needed to start the view hidden. Blur is
        // still off, so no gradients are built yet.
        setCircleCenterInPixel(circleCenterInPixel, circleRadiusInPixel);
        setAlpha(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (useBlur) {
            canvas.drawCircle(circleCenterInPixel.x, circleCenterInPixel.y, circleRadiusTotalInPixel, circleShadowPaint);
            canvas.drawCircle(circleCenterInPixel.x, circleCenterInPixel.y, circleRadiusTotalInPixel, circleLinePaint);
        }
    }

    private float getCircleLayerDefaultRadius() {
        return 100;
    }

    public void setUseBlur(boolean use) {
        useBlur = use;
        if (use) {
            // Builds the gradients from the stored centre and radius without changing alpha, since
            // none were built while blur was off.
            setCircleCenterInPixel(new JBPoint<>(circleCenterInPixel.x, circleCenterInPixel.y), circleRadiusInPixel, false);
        }
        invalidate();
    }

    public void setCircleCenterInPixel(JBPoint<Float> center, float radius) {
        setCircleCenterInPixel(center, radius, true);
    }

    public void setCircleCenterInPixel(JBPoint<Float> center, float radius, boolean useSetAlpha) {

        circleCenterInPixel.set(center);
        circleRadiusInPixel = radius;
        // For example, radius 100, a half stroke of 0.8 px and a shadow of 4 px give a total of
        // 104.8, the radius both circles are drawn with.
        circleRadiusTotalInPixel = circleRadiusInPixel + circleRadiusStrokeHalfLength + circleRadiusShadowLength;

        if (useSetAlpha) {
            setAlpha(1);
        }

        // Gradients are rebuilt only while blur is on; enabling blur rebuilds them from the current
        // centre and radius.
        if (useBlur) {
            // Widths as fractions of the total radius, which is what gradient stops take:
            // 0.8/104.8 ≈ 0.0076 and 4/104.8 ≈ 0.0382 in the example.
            float strokeRadius = circleRadiusStrokeHalfLength / circleRadiusTotalInPixel;
            float shadowRadius = circleRadiusShadowLength / circleRadiusTotalInPixel;

            // In the example, the shadow band is clear up to 1 - (2·0.0382 + 2·0.0076) ≈ 0.908,
            // darkest at about 0.954, and clear again at the rim. The first colour also fills
            // everything inside the first stop.
            RadialGradient shadowGradient = new RadialGradient(circleCenterInPixel.x, circleCenterInPixel.y, circleRadiusTotalInPixel,
                    new int[]{circleShadowFromColor, circleShadowToColor, circleShadowFromColor},
                    new float[]{1 - (shadowRadius * 2f + strokeRadius * 2f), 1 - (shadowRadius + strokeRadius), 1},
                    Shader.TileMode.CLAMP
            );

            // In the same example, the line is transparent out to about 0.937, rises to full white
            // at 0.947, stays white to 0.962, and is clear again by 0.971 through the rim.
            RadialGradient lineGradient = new RadialGradient(circleCenterInPixel.x, circleCenterInPixel.y, circleRadiusTotalInPixel,
                    new int[]{circleLineTransparentColor, circleLineFromColor, circleLineToColor, circleLineToColor, circleLineFromColor, circleLineTransparentColor},
                    new float[]{0, 1 - (shadowRadius * 1.25f + strokeRadius * 2f), 1 - (strokeRadius * 2f + shadowRadius), 1 - (shadowRadius), 1 - (shadowRadius * 0.75f), 1},
                    Shader.TileMode.CLAMP
            );

            circleShadowPaint.setShader(shadowGradient);
            circleLinePaint.setShader(lineGradient);
        }
        invalidate();
    }

    public void beginHideAnimation() {
        beginHideAnimationWithDelay(900);
    }

    public void beginHideAnimationWithDelay(float delay){

        // Cancels any pending hide, so only the newest delay applies.
        stopAnimationTimer();

        hideAnimated(delay);
    }

    public void hideAnimated(float delay){
        // Alpha jumps to 1 at once; the fade starts only after the delay.
        setAlpha(1);

        animatorSet = new AnimatorSet();

        Animator animator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 1, 0);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                setAlpha(0);
            }
        });

        // after(long) places a wait of that many milliseconds before the fade. The float is
        // truncated, so 900.7 waits 900 ms.
        animatorSet.play(animator).after((long) delay);

        animatorSet.start();
    }

    public void stopAnimationTimer() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.removeAllListeners();
            // Nulling the field makes a second call do nothing.
            animatorSet = null;
        }
    }
}

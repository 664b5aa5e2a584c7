/*
 * Draws a pill-shaped switch from two pieces of state: the public on flag, which picks the track
 * colour, and knob, a 0..1 fraction that places the knob. changeEnableStateWithAnimate sets on
 * straight away and moves knob either at once or through a 200 ms ValueAnimator that redraws on
 * every frame.
 */
package com.privodex.rookie.setting;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBResource;

/**
 * An on/off switch of a settings row: a rounded track, green when on and grey when off, with a
 * white knob that slides to the right when on. setSelected(boolean) turns it on or off.
 */
public class SettingSwitch extends View {

    public boolean on;

    private float knob;   // 0 = left (off) .. 1 = right (on)
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SettingSwitch(Context context) {
        super(context);
        // Fixed 51×31 size through JBResource.getPxInt; callers such as the settings rows edit
        // these params in place rather than replacing them.
        setLayoutParams(new RelativeLayout.LayoutParams(JBResource.getPxInt(51f), JBResource.getPxInt(31f)));
    }

    @Override
    public void setSelected(boolean selected) {
        changeEnableStateWithAnimate(true, selected);
    }

    public void changeEnableStateWithAnimate(boolean animate, boolean on) {
        this.on = on;
        // Calls super because setSelected is overridden here, and calling it would loop back into
        // this method.
        super.setSelected(on);
        float target = on ? 1f : 0f;
        if (!animate) {
            knob = target;
            invalidate();
            return;
        }
        // The animation starts from the knob's current place, so a tap during a running slide
        // turns it back from where it is.
        ValueAnimator animator = ValueAnimator.ofFloat(knob, target).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                knob = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), r = h / 2f;
        rect.set(0, 0, getWidth(), h);
        // The track colour follows on at once, while the knob may still be sliding.
        paint.setColor(on ? Color.rgb(76, 217, 100) : Color.rgb(200, 200, 200));
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob's centre runs from r to width minus r, so at 51×31 it travels 20 pixels; its
        // radius is 2 units smaller than the track's half-height.
        canvas.drawCircle(r + knob * (getWidth() - h), r, r - JBResource.getPx(2f), paint);
    }
}

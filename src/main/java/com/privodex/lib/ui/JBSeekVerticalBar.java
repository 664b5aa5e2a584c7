/*
 * Stands the seek bar upright. It measures and sizes the base bar with width and height swapped
 * and rotates the canvas a quarter turn before drawing, so the base class lays out a horizontal
 * track along the view's height. Touches bypass the base SeekBar's handling: the y coordinate
 * becomes progress, with the top as the maximum, and the inherited start, change and stop
 * callbacks are called directly.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A JBSeekBar standing upright: the minimum at the bottom, the maximum at the top.
 */
public class JBSeekVerticalBar extends JBSeekBar {

    public JBSeekVerticalBar(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base bar is given the swapped size so that it lays out its track along the height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The base measured the bar lying down, so its result is swapped back to stand upright.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90 degree turn the drawing would sit above the view; shifting it by the
        // height brings it back, with the start of the track at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Passes the current size again through the swapped onSizeChanged after every progress
        // change.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false so that a disabled bar does not consume the touch.
        if (!isEnabled()) return false;
        int action = event.getActionMasked();
        trackTouch(event, event.getY());
        if (action == MotionEvent.ACTION_DOWN) onStartTrackingTouch(this);
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float length = getHeight() - getPaddingTop() - getPaddingBottom();
            // Example: with no padding and height 200, a touch at y 50 gives ratio 0.75, so with
            // max 100 progress becomes 75. Touches beyond either end are clamped to 0..1.
            float ratio = 1.0f - (event.getY() - getPaddingTop()) / length;
            setProgress(Math.round(getMax() * Math.max(0.0f, Math.min(1.0f, ratio))));
            // Called with fromUser true, so the listener gets isLast false reports, including on
            // UP, before onStopTrackingTouch sends the final one.
            onProgressChanged(this, getProgress(), true);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) onStopTrackingTouch(this);
        return true;
    }
}

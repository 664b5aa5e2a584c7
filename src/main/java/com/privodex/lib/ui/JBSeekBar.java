/*
 * Wraps a SeekBar so callers work with a float value between a minimum and a maximum, stored as
 * integer progress in hundredths above the minimum. The bar registers itself as its own change
 * listener and passes user changes on to one OnEventListener. trackTouch, called from
 * onTouchEvent, records where a touch went down and whether it travelled far enough to count as a
 * drag, which onStopTrackingTouch reports as a single tap or not. A GestureDetector fed the same
 * touches turns a double tap into a reset event.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar working in float values from min to max (steps of 0.01). Reports drags as
 * not last and the release as last, a tap as a single-tap stop and a double tap as a reset.
 */
public class JBSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * Each value report carries the float value and intValue, which is that value times 100,
     * rounded.
     */
    public interface OnEventListener {
        void onProgressChanged(SeekBar seekBar, float value, int intValue, boolean isLast);
        void onStartTrackingTouch(SeekBar seekBar);
        void onStopTrackingTouch(SeekBar seekBar, boolean isSingleTap);
        void onSeekBarReset(SeekBar seekBar);
    }

    /**
     * Bounds in value units: progress 0 maps to minValue and getMax() maps to maxValue.
     */
    private float minValue, maxValue;
    private OnEventListener listener;
    /**
     * Cleared when tracking starts and set once the touch goes more than 8 dp from downPosition;
     * read at the stop to tell a tap from a drag.
     */
    private boolean moved;
    /**
     * Pixel coordinate along the bar where the current touch went down: x here, y in the vertical
     * subclass.
     */
    private float downPosition;
    private final GestureDetector doubleTapDetector;

    public JBSeekBar(Context context) {
        this(context, 0.0f, 1.0f, 0.0f);
    }

    public JBSeekBar(Context context, float min, float max, float defaultValue) {
        super(context);
        // Registering itself means every progress change reaches the overridden callbacks below,
        // which translate them for listener.
        setOnSeekBarChangeListener(this);
        updateSeekBarValue(min, max, defaultValue);
        // Only double taps are acted on, and the bar's value is left unchanged; any reset is up to
        // the listener.
        doubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) listener.onSeekBarReset(JBSeekBar.this);
                return true;
            }
        });
    }

    public void updateSeekBarValue(float min, float max, float value) {
        minValue = min;
        maxValue = max;
        // Range in hundredths: min 0 and max 1 give a bar max of 100, and min -1 and max 1 give
        // 200.
        setMax(Math.round((max - min) * 100));
        // Must run after minValue is updated, because setValue measures from it.
        setValue(value);
    }

    public void setValue(float value) {
        // Example: with minValue 0.5, a value of 0.75 gives progress 25; ProgressBar clamps
        // anything outside 0 to getMax().
        setProgress(Math.round((value - minValue) * 100));
    }

    public float getValue() {
        // Inverse of setValue: progress 25 with minValue 0.5 reads back 0.75, so values carry at
        // most two decimals.
        return minValue + getProgress() / 100f;
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    /** The background layer under a fill clipped to the progress. */
    public void setProgressDrawable(Drawable progress, Drawable background) {
        // The background is drawn first and whole; the ClipDrawable shows the fill from the left
        // edge in proportion to the level the bar sets for its progress.
        setProgressDrawable(new LayerDrawable(new Drawable[]{background, new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL)}));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs before super, so downPosition is recorded for ACTION_DOWN before the SeekBar reacts
        // to the event.
        trackTouch(event, event.getX());
        return super.onTouchEvent(event);
    }

    /** Feeds the double-tap detector and marks the touch moved once it is 8 dp along the bar from where it went down. */
    protected void trackTouch(MotionEvent event, float position) {
        doubleTapDetector.onTouchEvent(event);
        // Other actions, including UP and CANCEL, can only set moved, never clear it; at density 2
        // the threshold is 16 px.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downPosition = position;
        else moved |= Math.abs(position - downPosition) > getResources().getDisplayMetrics().density * 8;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only user changes are forwarded, so setValue and updateSeekBarValue stay silent;
            // drag reports always carry isLast false. Example: value 0.37 gives intValue 37.
            if (listener != null) listener.onProgressChanged(this, getValue(), Math.round(getValue() * 100), false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Reset at each start so an earlier drag does not mark this touch as moved.
        moved = false;
        if (listener != null) listener.onStartTrackingTouch(this);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            // The release repeats the final value with isLast true, then reports a single tap when
            // the touch never went beyond 8 dp. Without a listener nothing is sent.
            listener.onProgressChanged(this, getValue(), Math.round(getValue() * 100), true);
            listener.onStopTrackingTouch(this, !moved);
        }
    }
}

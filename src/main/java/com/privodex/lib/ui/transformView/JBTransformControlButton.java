/*
 * The position stored as the tag is what JBTransformView reads to place the button at a corner. A
 * GestureDetector recognizes taps, and its onDown returns true so that it follows the whole
 * gesture. The button never feeds events to the detector itself, so the owner must pass touches
 * through getGestureDetector for controlButtonSingleTap to be called.
 */
package com.privodex.lib.ui.transformView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A round button at one corner of a JBTransformView; its tag is its position. A tap on it is
 * reported to the delegate.
 */
public class JBTransformControlButton extends ImageView {

    public enum JBTransformControlButtonPosition {
        JBTransformControlButtonTopLeft,
        JBTransformControlButtonTopRight,
        /**
         * There is no bottom-right position. JBTransformView puts any button that is not top-right
         * on the left side, and any button that is not bottom-left on the top side.
         */
        JBTransformControlButtonBottomLeft
    }

    public interface JBTransformControlButtonTouchDelegate {
        void controlButtonSingleTap(JBTransformControlButton controlButton);
    }

    private JBTransformControlButtonTouchDelegate delegate;
    private final GestureDetector gestureDetector;

    public JBTransformControlButton(Context context, JBTransformControlButtonPosition position, Drawable drawable) {
        super(context);
        setTag(position);
        setImageDrawable(drawable);
        setScaleType(ScaleType.FIT_CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The delegate is read at tap time, so it can be set or replaced after
                // construction.
                if (delegate != null) delegate.controlButtonSingleTap(JBTransformControlButton.this);
                return true;
            }
        });
    }

    public void setDelegate(JBTransformControlButtonTouchDelegate delegate) {
        this.delegate = delegate;
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }
}

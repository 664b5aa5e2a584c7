/*
 * Draws a single rounded thumb and turns drags on it into thumb offsets along a track. The list
 * moves it through setThumbPositionRatio, and drags are reported to the listener as pixel offsets.
 * setViewHeightAndMargin must come first, because the measured size and the track length depend on
 * it. Hiding is done with alpha only: a delayed fade to 0 that any new show cancels.
 */
package com.privodex.lib.gallery.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.lib.others.JBResource;

/**
 * The photo list's fast scroll bar: a thumb on a vertical track that follows the list and can be
 * dragged to scroll it. It shows while used and fades out afterwards.
 */
public class JBGalleryFastScrollBar extends View {

    public interface OnFastScrollChangeListener {
        void onThumbChanged(JBGalleryFastScrollBar fastScroll, float thumbPosition);
    }

    private OnFastScrollChangeListener onFastScrollChangeListener;

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int thumbWidth = (int) JBResource.getDimension("gallery_photo_fast_scroll_thumb_width");
    private final int thumbHeight = (int) JBResource.getDimension("gallery_photo_fast_scroll_thumb_height");
    private int viewHeight;
    private int margin;
    private int rightMargin;

    /**
     * The thumb top's distance in pixels from the start of the track, from 0 to getTrackLength().
     */
    private float thumbPosition;
    private boolean dragging;
    /**
     * The finger's distance below the thumb top at touch-down, kept so the thumb does not jump
     * under the finger.
     */
    private float dragOffset;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            animate().alpha(0f).setDuration(300).start();
        }
    };

    public JBGalleryFastScrollBar(Context context) {
        super(context);
        thumbPaint.setColor(JBResource.getColor("gallery_scroll_thumb"));
    }

    public void setOnFastScrollChangeListener(OnFastScrollChangeListener onFastScrollChangeListener) {
        this.onFastScrollChangeListener = onFastScrollChangeListener;
    }

    /** The bar is viewHeight tall; the thumb keeps margin from its ends and rightMargin from the right. */
    public void setViewHeightAndMargin(int viewHeight, int margin, int rightMargin) {
        this.viewHeight = viewHeight;
        this.margin = margin;
        this.rightMargin = rightMargin;
        requestLayout();
    }

    /** How far the thumb's top can travel. */
    public float getTrackLength() {
        // Example: viewHeight 1000, margin 20 and thumbHeight 60 give 900.
        return viewHeight - margin * 2 - thumbHeight;
    }

    public void setThumbPositionRatio(float ratio) {
        // Example: ratio 0.5 on a 900 track puts the thumb top at 450, drawn at y 470 after the
        // margin.
        thumbPosition = Math.max(0f, Math.min(1f, ratio)) * getTrackLength();
        invalidate();
    }

    /** Shows the bar now and fades it out after the given seconds (not while it is dragged). */
    public void showAndHideAnimated(float seconds) {
        // A pending or running fade is cancelled first, so each call restarts from full opacity.
        removeCallbacks(hideRunnable);
        animate().cancel();
        setAlpha(1f);
        if (!dragging) postDelayed(hideRunnable, (long) (seconds * 1000));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(thumbWidth + rightMargin, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = margin + thumbPosition;
        canvas.drawRoundRect(0, top, thumbWidth, top + thumbHeight, thumbWidth / 2f, thumbWidth / 2f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY() - margin;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch-down off the thumb is refused, so the rest of that gesture is not sent
                // here.
                if (y < thumbPosition || y > thumbPosition + thumbHeight) return false;
                dragging = true;
                dragOffset = y - thumbPosition;
                // Shows the bar; no fade is queued, because dragging is already true. Releasing
                // calls it again with 1 second.
                showAndHideAnimated(0);
                return true;
            case MotionEvent.ACTION_MOVE:
                // The finger position minus the grab offset, clamped to the track.
                thumbPosition = Math.max(0f, Math.min(getTrackLength(), y - dragOffset));
                invalidate();
                if (onFastScrollChangeListener != null) onFastScrollChangeListener.onThumbChanged(this, thumbPosition);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                showAndHideAnimated(1f);
                return true;
        }
        return dragging;
    }
}

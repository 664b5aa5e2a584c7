/*
 * Turns the stream of scroll steps into start and end events. The first step after a pause reports
 * a start, and every step restarts a 100 ms timer. When the timer runs out, the end is reported
 * and the state is reset.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.widget.ScrollView;

/** A ScrollView that tells its listener each scroll step and when a scroll starts and ends. */
public class JBScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollChanged(JBScrollView scrollView, int l, int t, int oldl, int oldt);
        void onScrollStarted();
        void onScrollEnded();
    }

    private OnScrollListener onScrollListener;
    private boolean scrolling;

    /** A scroll has ended when no step came for 100 ms. */
    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            scrolling = false;
            if (onScrollListener != null) onScrollListener.onScrollEnded();
        }
    };

    public JBScrollView(Context context) {
        super(context);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the first step of a scroll reports a start, and it does so before that step's own
        // change event.
        if (!scrolling) {
            scrolling = true;
            if (onScrollListener != null) onScrollListener.onScrollStarted();
        }
        // Rescheduling on each step delays the end until steps stop, fling steps included.
        removeCallbacks(endRunnable);
        postDelayed(endRunnable, 100);
        if (onScrollListener != null) onScrollListener.onScrollChanged(this, l, t, oldl, oldt);
    }
}

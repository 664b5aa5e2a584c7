/*
 * Extends ViewPager with a self-posting Runnable that moves one page forward on a timer, and
 * reports page numbers to a Callback modulo adapterItemCount. startAutoPageScroll waits
 * firstPageScrollingDuration. autoScroll then reposts itself every pageScrollingDuration until
 * stopAutoPageScroll removes it. A drag reports pageWillChange, each newly selected page reports
 * pageChanged, and only the timer reports pageWillAutoChange.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * A pager that turns to the next page by itself. Its adapter may repeat its pages (a huge count);
 * the callback gets page numbers within the real item count.
 */
public class JBAutoViewPager extends ViewPager {

    public interface Callback {
        void pageChanged(int page);
        void pageWillChange(int page);
        void pageWillAutoChange(int page);
    }

    private Callback callback;
    /**
     * Durations are in ms; both default to 3 s.
     */
    private long pageScrollingDuration = 3000;
    private long firstPageScrollingDuration = 3000;
    /**
     * Callback page numbers are positions modulo this count, so with 5 items position 12 is
     * reported as 2. It needs the real item count, at least 1.
     */
    private int adapterItemCount = 1;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            // Always moves forward by one; a repeating adapter's huge count keeps this from
            // reaching the last page soon.
            int next = getCurrentItem() + 1;
            if (callback != null)
                callback.pageWillAutoChange(next % adapterItemCount);
            setCurrentItem(next, true);
            // Reposts itself, so the timer keeps running until stopAutoPageScroll or
            // startAutoPageScroll removes it.
            postDelayed(this, pageScrollingDuration);
        }
    };

    public JBAutoViewPager(Context context) {
        super(context);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (callback != null)
                    callback.pageChanged(position % adapterItemCount);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING && callback != null)
                    callback.pageWillChange(getCurrentItem() % adapterItemCount);
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Seconds each page stays before the next one. */
    public void setPageScrollingDuration(float seconds) {
        pageScrollingDuration = (long) (seconds * 1000);
    }

    /** Seconds the first page stays. */
    public void setFirstPageScrollingDuration(float seconds) {
        firstPageScrollingDuration = (long) (seconds * 1000);
    }

    public void setAdapterItemCount(int count) {
        adapterItemCount = count;
    }

    /** Turns to the page without telling the callback (the start is no page change). */
    public void setStartPageIndex(int index) {
        Callback listening = callback;
        // The callback is cleared during the turn so onPageSelected finds null and reports
        // nothing, then it is restored.
        callback = null;
        setCurrentItem(index, false);
        callback = listening;
    }

    public void startAutoPageScroll() {
        // A pending run is removed first, so repeated starts never run two timers.
        removeCallbacks(autoScroll);
        postDelayed(autoScroll, firstPageScrollingDuration);
    }

    public void stopAutoPageScroll() {
        removeCallbacks(autoScroll);
    }
}

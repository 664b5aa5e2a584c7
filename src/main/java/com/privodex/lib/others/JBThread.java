/*
 * Dispatches Runnables to the main thread through one shared Handler, or to a newly started
 * thread. Main-thread work is queued with postDelayed, so work with equal times runs in posting
 * order. Work on a new thread first sleeps its delay on that thread. runSyncOnMain blocks the
 * caller on a latch until the runnable has finished on the main thread.
 */
package com.privodex.lib.others;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/** Runs work on the main thread or on a new thread, now or after a delay in seconds. */
public class JBThread {
    public enum Type { MAIN, NEW }

    /**
     * Bound to the main Looper whatever thread first loads the class.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runAsync(Runnable runnable, Type type) {
        runAsync(runnable, type, 0);
    }

    /** Delayed work runs on the main thread. */
    public static void runAsync(Runnable runnable, float delaySeconds) {
        runAsync(runnable, Type.MAIN, delaySeconds);
    }

    public static void runAsync(final Runnable runnable, Type type, final float delaySeconds) {
        // Seconds are converted to ms with truncation, so 0.0015 s gives 1 ms. Zero or negative
        // delays post at once.
        final long delayMillis = (long) (delaySeconds * 1000);
        if (type == Type.NEW) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The delay is slept on the new thread, so the caller never waits.
                    sleepCurrentThreadUnException(delaySeconds);
                    runnable.run();
                }
            }).start();
        } else {
            mainHandler.postDelayed(runnable, delayMillis);
        }
    }

    public static void runAsyncOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** Runs on the main thread and returns when it has run. */
    public static void runSyncOnMain(final Runnable runnable) {
        // On the main thread the runnable runs directly, because posting and then waiting would
        // block the very looper that must run it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    // Counted down in finally, so the waiting caller is released even when the
                    // runnable throws.
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The caller then returns without knowing whether the
            // runnable has run.
            Thread.currentThread().interrupt();
        }
    }

    public static void sleepCurrentThreadUnException(float seconds) {
        // Zero or negative seconds return at once without sleeping.
        if (seconds <= 0) return;
        try {
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

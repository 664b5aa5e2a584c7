/*
 * Holds a process-wide touch-block flag that JBCActivity checks on every dispatched touch.
 */
package com.privodex.lib.control;

/** A switch that makes the current JBCActivity ignore every touch while it is begun. */
public class JBCInteraction {
    public enum Action { DOWN, UP }

    /**
     * volatile so a change made on any thread is seen by the UI thread's next read.
     */
    private static volatile boolean ignoringAllEvents;

    /**
     * A single shared instance, so a caller that posted it can later remove that same Runnable.
     */
    private static final Runnable endIgnoringAllEventsRunnable = new Runnable() {
        @Override
        public void run() {
            endIgnoringAllEvents();
        }
    };

    /**
     * Calls are not counted: one end clears any number of begins.
     */
    public static void beginIgnoringAllEvents() {
        ignoringAllEvents = true;
    }

    public static void endIgnoringAllEvents() {
        ignoringAllEvents = false;
    }

    public static boolean isIgnoringAllEvents() {
        return ignoringAllEvents;
    }

    public static Runnable getEndIgnoringAllEventsRunnable() {
        return endIgnoringAllEventsRunnable;
    }
}

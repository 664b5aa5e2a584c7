/*
 * Holds a test until RookieApplication's start-up thread has registered this test's application
 * with JBDevice and has ended.
 */
package com.privodex.rookie;

import android.app.Application;

import com.privodex.lib.others.JBDevice;

import org.robolectric.RuntimeEnvironment;

/**
 * RookieApplication.onCreate registers JBDevice and parses the filter, engine, texture, sticker and
 * shape data on a new thread. Tests that read those lists wait here until that thread has
 * registered this test's application and ended; the lists are statics, so an earlier test's lists
 * can't tell.
 */
public final class StartUpThread {

    public static void await() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditorDriver.waitFor("the start-up thread", () -> registered(app) && !running());
    }

    private static boolean registered(Application app) {
        try {
            // JBDevice throws NullPointerException while nothing is registered; comparing with
            // this test's application rules out one left from an earlier test.
            return JBDevice.getDebugApplicationContext() == app;
        } catch (NullPointerException none) { // no application registered yet
            return false;
        }
    }

    private static boolean running() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // A thread counts as the start-up one while any of its frames is a run method of a
                // class nested in RookieApplication, whose name holds a dollar sign.
                if (frame.getClassName().startsWith(RookieApplication.class.getName() + "$")
                        && frame.getMethodName().equals("run")) return true;
            }
        }
        return false;
    }
}

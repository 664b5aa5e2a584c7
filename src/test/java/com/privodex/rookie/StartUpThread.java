package com.privodex.rookie;

/**
 * RookieApplication.onCreate registers JBDevice and parses the filter, engine, texture, sticker and
 * shape data on a new thread. Tests that read those lists wait here until that thread has ended;
 * the lists are statics, so an earlier test's lists can't tell.
 */
public final class StartUpThread {

    public static void await() throws InterruptedException {
        for (int i = 0; i < 400 && running(); i++) Thread.sleep(25);
    }

    private static boolean running() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(RookieApplication.class.getName() + "$")
                        && frame.getMethodName().equals("run")) return true;
            }
        }
        return false;
    }
}

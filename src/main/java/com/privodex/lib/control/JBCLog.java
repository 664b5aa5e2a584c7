/*
 * Writes events to the log with Log.i. Events passed to reserveLogEvent are queued in a list and
 * written out when logReservedEvents runs, which JBCActivity does from onStart.
 */
package com.privodex.lib.control;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The analytics wrapper: events are written to the log, nothing is sent. */
public class JBCLog {
    private static final String TAG = "JBCLog";
    private static String apiKey;
    /**
     * Each entry is {event name, params map}, and all access to it goes through the synchronized
     * class methods.
     */
    private static final List<Object[]> reservedEvents = new ArrayList<>();

    public static void register(Application application, String key, boolean debug, boolean crashReport) {
        apiKey = key;
        Log.i(TAG, "analytics key " + key + " (debug " + debug + "), events are only logged");
    }

    public static void logEvent(String event, Map<String, ?> params) {
        // params is printed with its toString, so the map type decides the order shown.
        Log.i(TAG, event + " " + params);
    }

    /** Keeps an event until the next activity starts. */
    public static synchronized void reserveLogEvent(String event, Map<String, ?> params) {
        reservedEvents.add(new Object[] {event, params});
    }

    @SuppressWarnings("unchecked")
    public static synchronized void logReservedEvents() {
        // Logs the events in the order they were reserved, then empties the queue so each one is
        // written once.
        for (Object[] event : reservedEvents) logEvent((String) event[0], (Map<String, ?>) event[1]);
        reservedEvents.clear();
    }

    public static Map<String, String> getParam(String key, String value) {
        return getParams(key, value);
    }

    /** key, value, key, value... */
    public static Map<String, String> getParams(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        // Reads pairs two at a time, so a trailing key without a value is dropped: ("a","1","b")
        // gives {a=1}. A repeated key keeps its last value.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        return params;
    }
}

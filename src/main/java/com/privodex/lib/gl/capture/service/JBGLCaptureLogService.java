/*
 * Lazily created process-wide singleton that forwards named analytics events, each with its option
 * map, to JBCLog. getService returns null until newService has run, and again after releaseService
 * clears the reference.
 */
package com.privodex.lib.gl.capture.service;

import com.privodex.lib.control.JBCLog;

import java.util.Map;

public class JBGLCaptureLogService {

    public static JBGLCaptureLogService sharedInstance;

    public static void newService() {
        if (sharedInstance == null) {
            sharedInstance = new JBGLCaptureLogService();
        }
    }

    public static JBGLCaptureLogService getService() {
        return sharedInstance;
    }

    public static void releaseService() {
        sharedInstance = null;
    }

    /**
     * Static rather than per instance, so the first-action event is sent at most once per class
     * load, even across releaseService and newService.
     */
    private static boolean loggedEventFirstAction = false;

    /**
     * Later calls are dropped silently once the flag is set, whatever options they carry.
     */
    public void logEventFirstAction(Map<String, String> options) {
        if (!loggedEventFirstAction) {
            JBCLog.logEvent("FirstAction", options);
            loggedEventFirstAction = true;
        }
    }

    public void logEventCameraBasic(Map<String, String> options) {
        JBCLog.logEvent("CameraBasic", options);
    }

    public void logEventCameraCollage(Map<String, String> options) {
        JBCLog.logEvent("CameraCollage", options);
    }

    public void logEventCameraFilter(Map<String, String> options) {
        JBCLog.logEvent("CameraFilter", options);
    }

    public void logEventCameraFilterPack(Map<String, String> options) {
        JBCLog.logEvent("CameraFilterPack", options);
    }

    public void logEventPreviewRoom(Map<String, String> options) {
        JBCLog.logEvent("PreviewRoom", options);
    }
}

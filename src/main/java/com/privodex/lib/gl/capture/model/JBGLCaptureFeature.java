/*
 * Shutter kind and shutter state enums; the store manager picks CAPTURE or TIMER from its timer
 * flag.
 */
package com.privodex.lib.gl.capture.model;

/**
 * <p>GLCaptureFeature</p>
 */
public class JBGLCaptureFeature {

    public enum ShutterType {
        NONE,
        CAPTURE,
        TIMER,
        SHOP,
        FREE,
    }

    public enum ShutterStatus {
        NORMAL,
        STOP,
    }

}

/*
 * Supplies the smoothing mode and the blur state that a camera app starts with.
 */
package com.privodex.lib.gl.camera;

/** Defaults of a camera app: its skin smoothing mode and whether the blur starts on. */
public interface JBGLCameraDefaults {

    JBGLCamera.SmoothingMode getSmoothingMode();

    boolean getUseBlur();

}

package com.privodex.lib.gl.process;

/**
 * Skin smoothing as a step of a filter group. It leaves the image as it is in the group: the
 * camera looks for it and runs its own smoothing filter with this step's opacity as strength.
 */
public class JBGLProcessSmoothing extends JBGLProcess {
}

/*
 * Supplies camera defaults from the app package name: when it contains "rookie", smoothing is
 * PROCESS and blur is on; otherwise smoothing is NONE and blur is off.
 */
package com.privodex.lib.gl.camera;

import com.privodex.lib.others.JBFeature;

public class JBGLCameraDefaultsBasic implements JBGLCameraDefaults
{
    @Override
    public JBGLCamera.SmoothingMode getSmoothingMode()
    {
        return JBFeature.getAppPackageName().contains("rookie") ? JBGLCamera.SmoothingMode.PROCESS : JBGLCamera.SmoothingMode.NONE;
    }

    @Override
    public boolean getUseBlur()
    {
        return JBFeature.getAppPackageName().contains("rookie");
    }
}

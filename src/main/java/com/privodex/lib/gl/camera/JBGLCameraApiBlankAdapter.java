package com.privodex.lib.gl.camera;

import android.content.Context;
import android.graphics.Rect;

import com.privodex.lib.others.JBOrientation;

/** Stands where no camera may be used (permission denied): it opens nothing and takes no picture. */
public class JBGLCameraApiBlankAdapter extends JBGLCameraApiAdapter {

    public JBGLCameraApiBlankAdapter(Context context) {
        super(context);
        // Empty feature: nothing is supported.
        cameraFeature = new JBGLCameraApiFeature();
    }

    @Override
    public void checkMaximumCaptureSize(Context context) {
    }

    @Override
    public JBOrientation getCameraOrientation() {
        return JBOrientation.DEGREE_0;
    }

    @Override
    public boolean isFrontFacing() {
        return false;
    }

    @Override
    public void setFocusMode(JBGLCameraApiFeature.FocusMode focusMode) {
    }

    @Override
    public void setMeteringArea(Rect meteringArea, boolean isLongPressed) {
    }

    @Override
    public void setWhiteBalanceMode(JBGLCameraApiFeature.WhiteBalanceMode whiteBalanceMode) {
    }

    @Override
    public void setFlashMode(JBGLCameraApiFeature.FlashMode flashMode) {
    }

    @Override
    public void changeToContinuousFocusMode() {
    }

    @Override
    public boolean useCapture() {
        return false;
    }

    @Override
    public void capture(CaptureDataCallback listener) {
    }

}

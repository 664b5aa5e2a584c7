/*
 * Builds a shutter button from two state image views that fill the parent and are centred in it: a
 * fixed background image and an overlay image that reflects the current shutter type and status.
 * setShutterType and setShutterStatus store a new value only when it differs from the current one,
 * or when forced. After storing it they call refreshShutterIconView, which chooses the overlay
 * image from both values. initView creates both views and starts the button in the NONE type.
 */
package com.privodex.lib.gl.capture.ui.option;

import android.content.Context;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.model.JBGLCaptureFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBStateImageView;

public class JBGLCaptureShutterButtonView extends JBGLCaptureButtonView {

    private final String TAG = "ShutterButtonView";

    public JBGLCaptureFeature.ShutterType shutterType;
    public JBGLCaptureFeature.ShutterStatus shutterStatus;

    public JBGLCaptureShutterButtonView(Context context, JBSize<Integer> layoutSize) {
        super(context, layoutSize);
    }

    @Override
    protected void initView(Context context) {

        // One params object is shared by both views, so the overlay occupies exactly the same
        // centred bounds as the background it sits on.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageView = new JBStateImageView(context);
        imageView.setImageDrawable(JBResource.getDrawable("camera_shutter_bg"));
        imageView.setLayoutParams(layoutParams);

        overlayImageView = new JBStateImageView(context);
        overlayImageView.setLayoutParams(layoutParams);

        // shutterType has no initial value, so NONE always differs from it here and the refresh
        // runs, leaving the overlay empty.
        setShutterType(JBGLCaptureFeature.ShutterType.NONE);
    }

    public void setShutterType(JBGLCaptureFeature.ShutterType type) {
        setShutterType(type, false);
    }

    /**
     * force makes the overlay refresh even when the type has not changed.
     */
    public void setShutterType(JBGLCaptureFeature.ShutterType type, boolean force) {

        if (shutterType != type || force) {

            shutterType = type;

            refreshShutterIconView();
        }
    }

    public void setShutterStatus(JBGLCaptureFeature.ShutterStatus status) {

        if (shutterStatus != status) {
            shutterStatus = status;

            refreshShutterIconView();
        }
    }

    /**
     * STOP is checked first, so a stopped shutter clears the overlay whatever the type. Of the
     * types, only TIMER shows an overlay image and the listed others clear it. A null type with a
     * non-STOP status matches no branch and leaves the overlay as it was.
     */
    public void refreshShutterIconView() {

        if (shutterStatus == JBGLCaptureFeature.ShutterStatus.STOP) {
            overlayImageView.setImageBitmap(null);

        } else if (shutterType == JBGLCaptureFeature.ShutterType.NONE) {
            overlayImageView.setImageBitmap(null);

        } else if (shutterType == JBGLCaptureFeature.ShutterType.CAPTURE) {
            overlayImageView.setImageBitmap(null);

        } else if (shutterType == JBGLCaptureFeature.ShutterType.TIMER) {
            overlayImageView.setImageDrawable(JBResource.getDrawable("camera_shutter_timer"));

        } else if (shutterType == JBGLCaptureFeature.ShutterType.SHOP) {
            overlayImageView.setImageBitmap(null);

        } else if (shutterType == JBGLCaptureFeature.ShutterType.FREE) {
            overlayImageView.setImageBitmap(null);
        }
    }

}

/*
 * Builds the camera preview as a stack of full-size children over a black background: the GL
 * surface at the bottom, then the mask, the two interface layers, and three plain covers on top.
 * Callers reach each layer through its getter and show, hide or fade it themselves. The nested
 * mask view draws a path in the screen's turned frame, so a slot outline can be given upright
 * whatever the device orientation.
 */
package com.privodex.lib.gl.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBSize;

/**
 * The camera preview: the GL surface, the layout mask over it, the interface layers (one fitted
 * to the camera slot, one filling the preview), and the shutter flash, pause and black covers.
 */
public class JBGLCameraLayout extends FrameLayout {

    private final SurfaceView surfaceView;
    private final BlackMaskLayout blackMaskLayout;
    private final RelativeLayout fitInterfaceLayout;
    private final FrameLayout fillInterfaceLayout;
    private final View shutterView, pauseView, blackView;

    public JBGLCameraLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        blackMaskLayout = new BlackMaskLayout(context);
        fitInterfaceLayout = new RelativeLayout(context);
        fillInterfaceLayout = new FrameLayout(context);
        // The white shutter starts fully transparent and is faded in only when a picture is taken.
        // The pause and black covers start opaque and hide the preview until they are hidden.
        shutterView = cover(context, Color.WHITE);
        shutterView.setAlpha(0f);
        pauseView = cover(context, Color.BLACK);
        blackView = cover(context, Color.BLACK);
        // Children are added in this order, so each one draws over those added before it: the
        // black cover ends up above everything and the surface at the bottom.
        for (View view : new View[]{surfaceView, blackMaskLayout, fitInterfaceLayout, fillInterfaceLayout, shutterView, pauseView, blackView}) {
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private static View cover(Context context, int color) {
        View view = new View(context);
        view.setBackgroundColor(color);
        return view;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public BlackMaskLayout getBlackMaskLayout() {
        return blackMaskLayout;
    }

    public RelativeLayout getFitInterfaceLayout() {
        return fitInterfaceLayout;
    }

    public ViewGroup getFillInterfaceLayout() {
        return fillInterfaceLayout;
    }

    /** White, shown briefly when a picture is taken. */
    public View getShutterView() {
        return shutterView;
    }

    public View getPauseView() {
        return pauseView;
    }

    /** Covers the preview until the camera's first frame is drawn. */
    public View getBlackView() {
        return blackView;
    }

    /**
     * Darkens the preview outside the current layout slot. The mask path is given in the view
     * turned by the screen orientation, so it stays upright when the device is turned.
     */
    public static class BlackMaskLayout extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private JBOrientation orientation = JBOrientation.DEGREE_0;
        private Path maskPath;

        public BlackMaskLayout(Context context) {
            super(context);
        }

        public void setOrientation(JBOrientation orientation) {
            this.orientation = orientation;
            invalidate();
        }

        /** The view's size as seen turned by the orientation. */
        public JBSize<Integer> getViewSize(JBOrientation orientation) {
            // Landscape orientations swap width and height; for example, a 1080x1920 view seen at
            // 90 degrees is 1920x1080.
            return orientation.isLandscape() ? new JBSize<>(getHeight(), getWidth()) : new JBSize<>(getWidth(), getHeight());
        }

        /** Masks outside the path, half see-through when transparent; null shows everything. */
        public void setMaskPath(Path maskPath, boolean transparent) {
            // The path is copied, so later changes to the caller's path do not reach the mask.
            this.maskPath = maskPath == null ? null : new Path(maskPath);
            // Inverse winding fills everything outside the path, which darkens the area around the
            // slot.
            if (this.maskPath != null) this.maskPath.setFillType(Path.FillType.INVERSE_WINDING);
            paint.setColor(transparent ? 0x80000000 : Color.BLACK);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Without a path nothing is drawn, and the whole preview stays visible.
            if (maskPath == null) return;
            canvas.save();
            JBSize<Integer> size = getViewSize(orientation);
            // Turns the canvas about the view centre by the orientation's degrees, then shifts it
            // so the turned frame of getViewSize's size is centred. For a 1080x1920 view in
            // landscape, the shift is (-420, 420).
            canvas.rotate(orientation.asIntDefault(0), getWidth() / 2f, getHeight() / 2f);
            canvas.translate((getWidth() - size.width) / 2f, (getHeight() - size.height) / 2f);
            canvas.drawPath(maskPath, paint);
            // Restoring undoes the rotation and the shift, so later drawing on the canvas is not
            // affected.
            canvas.restore();
        }

    }

}

/*
 * The texture view fills the layout, and the placeholder image covers it because it is added
 * second. The layout registers itself as the texture's listener. It forwards availability and
 * destruction to the one outer listener set through setSurfaceTextureListener, and it handles
 * frame updates itself to drop the placeholder. The outer listener must be set before the texture
 * becomes available, or that first callback goes nowhere.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A TextureView (for a video or camera stream) with a still bitmap over it, shown until the first
 * frame arrives on the texture. The listener hears when the texture can be drawn to and when it goes.
 */
public class JBTextureLayout extends FrameLayout implements TextureView.SurfaceTextureListener {

    private final TextureView textureView;
    private final ImageView placeholderView;
    /**
     * Only stored and called from the callbacks below. It is never registered on the texture
     * itself.
     */
    private TextureView.SurfaceTextureListener listener;

    public JBTextureLayout(Context context, Bitmap placeholder) {
        super(context);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        // Added first so that it lies under the placeholder.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        placeholderView = new ImageView(context);
        placeholderView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        placeholderView.setImageBitmap(placeholder);
        addView(placeholderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTransform(Matrix transform) {
        textureView.setTransform(transform);
    }

    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (listener != null) listener.onSurfaceTextureAvailable(surface, width, height);
    }

    /**
     * Size changes are not passed on to the outer listener.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // With no outer listener this returns true and the texture releases the SurfaceTexture.
        // Otherwise the outer listener's answer decides.
        return listener == null || listener.onSurfaceTextureDestroyed(surface);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Each new frame hides the placeholder. Nothing here makes it visible again.
        placeholderView.setVisibility(View.GONE);
    }
}

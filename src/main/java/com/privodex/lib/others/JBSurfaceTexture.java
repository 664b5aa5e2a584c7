/*
 * Owns one GL external texture and the SurfaceTexture bound to it, for frames drawn with OpenGL
 * ES. The constructor, updateTexImage and release all make GL calls, so they need the thread where
 * the GL context is current. In a typical round, the listener is told a frame is ready and the GL
 * thread calls updateTexImage. It then reads getTransformMatrix to map texture coordinates while
 * drawing with getTexName.
 */
package com.privodex.lib.others;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * A SurfaceTexture with its own external (OES) texture, made on the GL thread with the context
 * bound; a camera draws its frames into it.
 */
public class JBSurfaceTexture {

    private final int texName;
    private final SurfaceTexture texture;

    public JBSurfaceTexture(SurfaceTexture.OnFrameAvailableListener listener) {
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        texName = id[0];
        // External OES textures allow only linear or nearest filtering and clamp-to-edge wrapping,
        // so those are the parameters set.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texName);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Frames written to this SurfaceTexture are latched into texName.
        texture = new SurfaceTexture(texName);
        texture.setOnFrameAvailableListener(listener);
    }

    public SurfaceTexture getTexture() {
        return texture;
    }

    public int getTexName() {
        return texName;
    }

    /** Latches the newest frame into the texture (GL thread, context bound). */
    public void updateTexImage() {
        texture.updateTexImage();
    }

    /**
     * matrix must hold at least 16 floats. It is filled with the transform for the frame last
     * latched by updateTexImage.
     */
    public void getTransformMatrix(float[] matrix) {
        texture.getTransformMatrix(matrix);
    }

    /**
     * Sets the size of the buffers a producer gets when it sets none itself, such as a camera
     * preview size.
     */
    public void setDefaultBufferSize(int width, int height) {
        texture.setDefaultBufferSize(width, height);
    }

    /** Frees the SurfaceTexture and its texture (GL thread, context bound). */
    public void release() {
        // The SurfaceTexture is released before its texture name is deleted; neither may be used
        // afterwards.
        texture.release();
        GLES20.glDeleteTextures(1, new int[]{texName}, 0);
    }

}

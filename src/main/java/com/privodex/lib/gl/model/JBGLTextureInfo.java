/*
 * Holds the sentinel for an absent texture id and a mutable set of GLES20 texture parameters. A
 * new Options starts with linear filtering, clamp-to-edge wrapping and RGBA unsigned-byte pixels.
 */
package com.privodex.lib.gl.model;

import android.opengl.GLES20;

public class JBGLTextureInfo {

    public static final int NO_TEXTURE_ID = -1;

    public static class Options {

        public int minFilter, magFilter, wrapS, wrapT, internalFormat, format, type;

        public Options() {
            initDefaultTextureOptions();
        }

        private void initDefaultTextureOptions() {
            minFilter = GLES20.GL_LINEAR;
            magFilter = GLES20.GL_LINEAR;
            wrapS = GLES20.GL_CLAMP_TO_EDGE;
            wrapT = GLES20.GL_CLAMP_TO_EDGE;
            internalFormat = GLES20.GL_RGBA;
            format = GLES20.GL_RGBA;
            type = GLES20.GL_UNSIGNED_BYTE;
        }
    }

    /**
     * Only -1 counts as no texture; every other id, 0 included, is reported as a texture.
     */
    public static boolean isTexture(int textureId) {
        return textureId != NO_TEXTURE_ID;
    }

}

/*
 * Gathers stateless GL helpers. They pack floats into native buffers, compile and link shader
 * programs, and upload bitmaps as textures. They also build texture coordinates for a rotation,
 * mirror and fill mode, and convert points between view pixels, view-normalized and GL-normalized
 * coordinates. The coordinate builders work as a chain: the buffer from a transform mode is the
 * input that the fill method reshapes. The GL methods need a current GL context on the calling
 * thread.
 */
package com.privodex.lib.gl.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.View;

import com.privodex.lib.gl.model.JBGLFillMode;
import com.privodex.lib.gl.model.JBGLTextureInfo;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.others.geometry.JBPoint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers: buffers, shaders, textures, texture coordinates, and the mapping between points in
 * a view, view-normalized points (0..1, zoom undone) and points in the camera buffer's texture.
 */
public class JBGLAssist {

    private static final String TAG = "JBGLAssist";

    public static FloatBuffer getNativeByteBuffer(float[] values) {
        // Four bytes per float, in a direct buffer of native order as GL reads it. The position is
        // reset to 0 so the reader starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A failed compile is logged, not thrown, and the shader id is still returned; linking a
        // program with it then fails and is logged as well.
        if (compiled[0] == 0) Log.e(TAG, "shader: " + GLES20.glGetShaderInfoLog(shader));
        return shader;
    }

    public static int loadProgram(String vertexShader, String fragmentShader) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) Log.e(TAG, "program: " + GLES20.glGetProgramInfoLog(program));
        // Shaders attached to a program are only flagged for deletion, so the linked program keeps
        // working and they are freed with it.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    /** Uploads the bitmap into a new texture on the active unit, with the default texture options. */
    public static int loadTexture(Bitmap bitmap) {
        int[] id = new int[1];
        GLES20.glGenTextures(1, id, 0);
        // The texture is bound inside setTextureOptions, which is what makes texImage2D upload
        // into this new texture.
        setTextureOptions(id[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return id[0];
    }

    /** Binds the texture and sets the filtering and wrapping of JBGLTextureInfo.Options. */
    public static void setTextureOptions(int textureId) {
        // A fresh Options holds its default values, so every texture gets the same filtering and
        // wrapping.
        JBGLTextureInfo.Options options = new JBGLTextureInfo.Options();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, options.minFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, options.magFilter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, options.wrapS);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, options.wrapT);
    }

    // Texture corners for the strip vertices BL, BR, TL, TR, turned clockwise by 0, 90, 180, 270.
    private static final float[][] ROTATED_COORDINATES = {
            {0, 0, 1, 0, 0, 1, 1, 1},
            {0, 1, 0, 0, 1, 1, 1, 0},
            {1, 1, 0, 1, 1, 0, 0, 0},
            {1, 0, 1, 1, 0, 0, 0, 1},
    };

    /** A mode is a rotation plus, for the flipped modes, a mirror across the vertical axis (x). */
    public static FloatBuffer getTextureCoordinatesForTransformMode(JBGLTransformMode mode) {
        // The orientation's degrees divided by 90 pick the row, so 270 picks row 3. The row is
        // cloned so the shared table is never changed.
        float[] coordinates = ROTATED_COORDINATES[mode.getOrientation().asInt() / 90].clone();
        if (mode.getFlip().isFlip()) {
            // The even entries are the x coordinates of the four vertices.
            for (int i = 0; i < 8; i += 2) coordinates[i] = 1 - coordinates[i];
        }
        return getNativeByteBuffer(coordinates);
    }

    /** The mode turned further by the given degrees; an unknown orientation (negative) adds none. */
    public static FloatBuffer getTextureCoordinatesForTransformMode(JBGLTransformMode mode, int orientation) {
        // Zero also leaves the mode unturned.
        return getTextureCoordinatesForTransformMode(orientation > 0 ? mode.rotate(orientation) : mode);
    }

    public static boolean needSwapTransformMode(JBGLTransformMode mode) {
        return mode.getOrientation().isLandscape();
    }

    /**
     * Fits a source texture of sourceWidth x sourceHeight into a target of targetWidth x
     * targetHeight: FILL stretches, ASPECT_FILL crops the texture around its centre, ASPECT_FIT
     * shrinks it (outside texels repeat the edge). The coordinates may swap the axes (a quarter
     * turn); then the target's sides are swapped too.
     */
    public static FloatBuffer getTextureCoordinatesForFill(JBGLFillMode mode, float sourceWidth, float sourceHeight, FloatBuffer coordinates, int targetWidth, int targetHeight) {
        if (mode == JBGLFillMode.FILL || sourceWidth <= 0 || sourceHeight <= 0 || targetWidth <= 0 || targetHeight <= 0) {
            return coordinates;
        }
        float[] c = new float[8];
        // The input is read from position 0 and left at 0, and a new buffer is returned. FILL, or
        // any non-positive size, returns the input itself.
        coordinates.position(0);
        coordinates.get(c).position(0);
        // The first two vertices share x only when the strip's bottom edge runs along texture y,
        // which marks quarter-turned coordinates.
        boolean swapped = c[0] == c[2];
        float sourceRatio = sourceWidth / sourceHeight;
        float targetRatio = swapped ? (float) targetHeight / targetWidth : (float) targetWidth / targetHeight;
        float scaleX = 1, scaleY = 1;
        // A source wider than the target shrinks x when filling; the other cases scale y or x
        // instead, and fitting grows them. For a 4:3 source in a square, ASPECT_FILL gives scaleX
        // 0.75, so x spans 0.125 to 0.875. ASPECT_FIT gives scaleY 1.333, so y spans -0.167 to
        // 1.167.
        if ((sourceRatio > targetRatio) == (mode == JBGLFillMode.ASPECT_FILL)) {
            scaleX = targetRatio / sourceRatio;
        } else {
            scaleY = sourceRatio / targetRatio;
        }
        for (int i = 0; i < 8; i += 2) {
            c[i] = 0.5f + (c[i] - 0.5f) * scaleX;
            c[i + 1] = 0.5f + (c[i + 1] - 0.5f) * scaleY;
        }
        return getNativeByteBuffer(c);
    }

    // View points: pixels in the view; view-normalized: 0..1 of the view with the zoom undone and,
    // for the front camera (back false), mirrored like its preview; GL-normalized: the same point
    // in the camera buffer's texture, which the screen shows turned a quarter (x and y exchanged).

    public static JBPoint<Float> getViewNormalizedPointWithPoint(JBPoint<Float> point, View view, float zoom, boolean back) {
        // Undoes the zoom about the centre. In a 1000-pixel view at zoom 2, x 750 gives (0.75 -
        // 0.5) / 2 + 0.5 = 0.625, or 0.375 for the front camera.
        float x = (point.x / view.getWidth() - 0.5f) / zoom + 0.5f;
        float y = (point.y / view.getHeight() - 0.5f) / zoom + 0.5f;
        return new JBPoint<>(back ? x : 1 - x, y);
    }

    public static JBPoint<Float> getGLNormalizedPointWithPoint(JBPoint<Float> point, View view, float zoom, boolean back) {
        JBPoint<Float> normalized = getViewNormalizedPointWithPoint(point, view, zoom, back);
        // A quarter turn: (0.625, 0.2) becomes (0.8, 0.625).
        return new JBPoint<>(1 - normalized.y, normalized.x);
    }

    /** The view point of a GL-normalized point; the inverse of getGLNormalizedPointWithPoint. */
    public static JBPoint<Float> getPointWithNormalizedPoint(JBPoint<Float> glPoint, View view, float zoom, boolean back) {
        // Reverses the forward steps in the opposite order: first the turn, then the mirror, then
        // the zoom and the pixel scale.
        float x = back ? glPoint.y : 1 - glPoint.y;
        float y = 1 - glPoint.x;
        return new JBPoint<>(((x - 0.5f) * zoom + 0.5f) * view.getWidth(), ((y - 0.5f) * zoom + 0.5f) * view.getHeight());
    }

    /** Centres the target view on the view-normalized point of the container, at the zoom. */
    public static void setViewNormalizedPoint(JBPoint<Float> point, View target, View container, float zoom) {
        // The point is zoomed out about the centre and the target is shifted back by half its
        // size. No mirroring is applied here.
        target.setX(((point.x - 0.5f) * zoom + 0.5f) * container.getWidth() - target.getWidth() / 2f);
        target.setY(((point.y - 0.5f) * zoom + 0.5f) * container.getHeight() - target.getHeight() / 2f);
    }

}

/*
 * Builds one of two fragment shaders on a shared Sobel prefix, chosen by the toon flag when the
 * program is built. Before each render it sends the size of one input texel, which the shader uses
 * to step to the eight neighbours.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;

import java.nio.FloatBuffer;

/**
 * Pencil sketch: the Sobel edge strength of the luminance, drawn dark on white. With toon set,
 * the colours are instead posterized and the strong edges drawn black.
 */
public class JBGLFilterSketch extends JBGLFilter {

    /**
     * Each neighbour's luminance is the weighted dot product of its rgb. h takes the difference
     * between the top and bottom rows and v between the left and right columns, with the middle
     * samples weighted 2; magnitude is the length of the two.
     */
    private static final String SOBEL =
            " precision highp float;\n" +
            " varying vec2 inputTextureCoordinate;\n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform float opacity;\n" +
            " uniform vec2 texelSize;\n" +
            " const vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
            " float lum(float dx, float dy) {\n" +
            "     return dot(texture2D(inputTexture, inputTextureCoordinate + vec2(dx, dy) * texelSize).rgb, W);\n" +
            " }\n" +
            " void main()\n" +
            " {\n" +
            "     vec4 color = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "     float tl = lum(-1.0, 1.0), t = lum(0.0, 1.0), tr = lum(1.0, 1.0);\n" +
            "     float l = lum(-1.0, 0.0), r = lum(1.0, 0.0);\n" +
            "     float bl = lum(-1.0, -1.0), b = lum(0.0, -1.0), br = lum(1.0, -1.0);\n" +
            "     float h = -tl - 2.0 * t - tr + bl + 2.0 * b + br;\n" +
            "     float v = -bl - 2.0 * l - tl + br + 2.0 * r + tr;\n" +
            "     float magnitude = length(vec2(h, v));\n";

    /**
     * Strong edges pull the grey towards black, while flat areas, where magnitude is 0, stay
     * white.
     */
    private static final String SKETCH_FRAGMENT_SHADER = SOBEL +
            "     vec3 sketch = vec3(1.0 - magnitude);\n" +
            "     gl_FragColor = vec4(mix(color.rgb, sketch, opacity), color.a);\n" +
            " }\n";

    /**
     * Each channel snaps to the nearest tenth, so 0.43 becomes 0.4, and pixels whose edge
     * magnitude reaches 0.2 turn black.
     */
    private static final String TOON_FRAGMENT_SHADER = SOBEL +
            "     vec3 posterized = floor(color.rgb * 10.0 + 0.5) / 10.0;\n" +
            "     vec3 toon = posterized * (1.0 - step(0.2, magnitude));\n" +
            "     gl_FragColor = vec4(mix(color.rgb, toon, opacity), color.a);\n" +
            " }\n";

    // Set by JBGLFilterToon before the program is built; no initializer, which would run after.
    protected boolean toon;

    private int texelSizeUniform = -1;

    @Override
    protected String fragmentShaderString() {
        // Read when the program is built, so changing toon afterwards does not alter a program
        // that already exists.
        return toon ? TOON_FRAGMENT_SHADER : SKETCH_FRAGMENT_SHADER;
    }

    @Override
    protected void initAttributes() {
        texelSizeUniform = GLES20.glGetUniformLocation(programId, "texelSize");
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionVertices) {
        // One texel in texture units, taken from the input's size; a 1080-pixel-wide input gives
        // 1/1080. The value follows the input if its size changes between frames.
        GLES20.glUniform2f(texelSizeUniform, 1.0f / inputBuffer.size.width, 1.0f / inputBuffer.size.height);
    }

}

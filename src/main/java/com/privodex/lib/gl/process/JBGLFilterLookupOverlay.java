/*
 * Extends the lookup shader with an overlay uniform. The shader computes the lookup colour and the
 * per-channel overlay blend of the input with it, and mixes between those two before the opacity
 * mix. The uniform's location is found once the program is built, and its value is sent on every
 * render.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;

import java.nio.FloatBuffer;

/**
 * Colour lookup laid over the image in overlay blend: overlay 0 gives the plain lookup colour,
 * 1 the overlay blend of the image with it; the result is mixed in by the opacity.
 */
public class JBGLFilterLookupOverlay extends JBGLFilterLookup {

    /**
     * step picks the formula per channel: where the input is below 0.5 the blend multiplies (2ab),
     * otherwise it screens (1 - 2(1-a)(1-b)).
     */
    private static final String LOOKUP_OVERLAY_FRAGMENT_SHADER = LOOKUP +
            " uniform highp float overlay;\n" +
            " void main()\n" +
            " {\n" +
            "     highp vec4 color = texture2D(inputTexture, inputTextureCoordinate);\n" +
            "     lowp vec3 table = lookup(color);\n" +
            "     lowp vec3 blend = mix(2.0 * color.rgb * table, 1.0 - 2.0 * (1.0 - color.rgb) * (1.0 - table), step(0.5, color.rgb));\n" +
            "     gl_FragColor = vec4(mix(color.rgb, mix(table, blend, overlay), opacity), color.a);\n" +
            " }\n";

    /**
     * Read on every render, so a change takes effect on the next frame.
     */
    public float overlay = 1.0f;

    private int overlayUniform = -1;

    @Override
    protected String fragmentShaderString() {
        return LOOKUP_OVERLAY_FRAGMENT_SHADER;
    }

    @Override
    protected void initAttributes() {
        // The parent's locations are found first, so its own uniforms still work.
        super.initAttributes();
        overlayUniform = GLES20.glGetUniformLocation(programId, "overlay");
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionVertices) {
        super.processAdditionalRenderOptionsBuffer(inputBuffer, outputBuffer, positionVertices);
        // Until initAttributes runs, the location is -1, and GL ignores glUniform1f at that
        // location.
        GLES20.glUniform1f(overlayUniform, overlay);
    }

}

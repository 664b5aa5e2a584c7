/*
 * Cross-fades between the input texture and a target texture at the same coordinates: opacity 0
 * gives the input and 1 gives the target. The target's sampler location is looked up in
 * initAttributes, and its texture id is bound to texture unit 3 on each render.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;

import java.nio.FloatBuffer;

public class JBGLFilterOpacity extends JBGLFilter {

    public static final String OPACITY_FRAGMENT_SHADER =
            " varying highp vec2 inputTextureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " uniform sampler2D targetTexture;\n" +
                    " \n" +
                    " uniform highp float opacity;\n" +
                    " \n" +
                    " void main()\n" +
                    " {\n" +
                    "     lowp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
                    "     lowp vec4 targetColor = texture2D(targetTexture, inputTextureCoordinate);\n" +
                    "     \n" +
                    "     gl_FragColor = mix(inputColor, targetColor, opacity);\n" +
                    " }\n" +
                    "";

    /**
     * The texture drawn as the target; nothing in this class assigns it, so it has to be set
     * before rendering.
     */
    protected int targetTextureId;
    protected int targetTextureUniform = -1;

    public JBGLFilterOpacity(boolean initProgram) {
        super(initProgram);
    }

    @Override
    protected String fragmentShaderString() {
        return OPACITY_FRAGMENT_SHADER;
    }

    @Override
    protected void initAttributes() {
        if (targetTextureUniform == -1) {
            targetTextureUniform = GLES20.glGetUniformLocation(programId, "targetTexture");
        }
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionVertices) {
        // The sampler uniform is set to 3 to match the unit activated here, so the two values must
        // change together.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, targetTextureId);
        GLES20.glUniform1i(targetTextureUniform, 3);
    }

}

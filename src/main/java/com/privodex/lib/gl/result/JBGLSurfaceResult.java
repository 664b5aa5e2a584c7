/*
 * Presents a processed image by drawing its texture onto the default framebuffer with a
 * pass-through shader, scaled to resultOutputSize by the fill and transform modes. The constructor
 * queues shader compilation on the GL thread without waiting, and receivedResultBuffer uses the
 * resulting program and locations, so that task has to run first; until it does, these ints stay
 * 0. Each draw and each clear ends with the manager's swapBuffers, which shows the frame.
 */
package com.privodex.lib.gl.result;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.gl.JBGLResult;
import com.privodex.lib.gl.model.JBGLFillMode;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.process.JBGLFilter;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class JBGLSurfaceResult implements JBGLResult {

    static final String TAG = "SurfaceResult";

    public JBGLTransformMode textureTransformMode = JBGLTransformMode.NONE;

    /**
     * Viewport and fill target in pixels; a zero width or height makes receivedResultBuffer skip
     * drawing.
     */
    public JBSize<Integer> resultOutputSize = new JBSize<Integer>();
    public JBGLFillMode resultFillMode = JBGLFillMode.ASPECT_FILL;

    protected int programId;

    protected int displayPositionAttribute,
            displayTextureCoordinateAttribute;
    protected int displayTextureUniform;

    public JBGLSurfaceResult() {

        // Runs asynchronously, binding the manager's context for the shader setup and unbinding it
        // afterwards.
        JBGLManager.getManager().runAsyncOnGLThread(new Runnable() {
            @Override
            public void run() {
                JBGLManager.getManager().bindContext();

                final String vertexShader = " attribute vec4 position;\n" +
                        " attribute vec4 inputTextureCoordinateIn;\n" +
                        " \n" +
                        " varying vec2 inputTextureCoordinate;\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "     gl_Position = position;\n" +
                        "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
                        " }\n";

                final String fragmentShader = " varying highp vec2 inputTextureCoordinate;\n" +
                        " \n" +
                        " uniform sampler2D inputTexture;\n" +
                        " \n" +
                        " void main()\n" +
                        " {\n" +
                        "     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
                        " }\n";

                programId = JBGLAssist.loadProgram(vertexShader, fragmentShader);
                displayPositionAttribute = GLES20.glGetAttribLocation(programId, "position");
                displayTextureCoordinateAttribute = GLES20.glGetAttribLocation(programId, "inputTextureCoordinateIn");
                displayTextureUniform = GLES20.glGetUniformLocation(programId, "inputTexture");

                GLES20.glUseProgram(programId);
                JBGLManager.getManager().unbindContext();
            }
        });
    }

    /**
     * Starts from the coordinates for textureTransformMode and lets JBGLAssist adjust them for
     * resultFillMode between the buffer's size and the output size; it is called on every draw, so
     * a change to either mode applies to the next frame.
     */
    private FloatBuffer resultTextureCoordinatesBuffer(JBSize<Integer> targetSize) {

        FloatBuffer targetCoords = JBGLAssist.getTextureCoordinatesForTransformMode(textureTransformMode);

        // The buffer is the source, the output the target; JBGLAssist allows for swapped axes.
        return JBGLAssist.getTextureCoordinatesForFill(resultFillMode, targetSize.width, targetSize.height, targetCoords, resultOutputSize.width, resultOutputSize.height);
    }

    public boolean useResult() { return true; }

    public void receivedResultBuffer(JBGLImageFrameBuffer buffer) {

        // Without an output size there is nothing to map onto, so neither a draw nor a swap
        // happens.
        if (resultOutputSize == null || resultOutputSize.width == 0 || resultOutputSize.height == 0) {
            return ;
        }

        // Draw to the default framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(programId);
        GLES20.glViewport(0, 0, resultOutputSize.width, resultOutputSize.height);

        // Unit 4 holds this texture; its current binding is read so the texture is bound only when
        // a different one is bound.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        IntBuffer currentTextureId = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, currentTextureId);

        if (currentTextureId.get(0) != buffer.getTextureId()) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, buffer.getTextureId());
        }

        // The sampler reads unit 4, matching the glActiveTexture call above.
        GLES20.glUniform1i(displayTextureUniform, 4);

        // Both attributes take two floats per vertex, and the four vertices are drawn as a
        // triangle strip.
        GLES20.glVertexAttribPointer(displayPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, JBGLFilter.defaultPositionVerticesBuffer);
        GLES20.glEnableVertexAttribArray(displayPositionAttribute);
        GLES20.glVertexAttribPointer(displayTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, resultTextureCoordinatesBuffer(buffer.size));
        GLES20.glEnableVertexAttribArray(displayTextureCoordinateAttribute);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(displayPositionAttribute);
        GLES20.glDisableVertexAttribArray(displayTextureCoordinateAttribute);

        // Leaves unit 4 unbound, so the next call sees a different binding and binds the texture
        // again.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        JBGLManager.getManager().swapBuffers();
    }

    public void clear() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Clearing without drawing and then swapping presents an empty frame.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        JBGLManager.getManager().swapBuffers();
    }

}

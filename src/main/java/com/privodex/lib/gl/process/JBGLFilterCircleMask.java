/*
 * Blends an input image with a processed copy of itself through a soft-edged circular mask: inside
 * the circle the input color is kept, outside it the target process's result is used, with a
 * smoothstep ramp across the edge. processWithInputOutputBuffer works on the GL thread. It first
 * hands the input to targetProcess, then swaps the returned buffer pair so the target's result
 * becomes a texture on unit 3. Finally it draws the mask shader from the original input into the
 * pair's output buffer. The uniform locations come from initProgram, and the public center, radius
 * and gradient fields are read at draw time, so changes apply on the next pass.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBPoint;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class JBGLFilterCircleMask extends JBGLFilter {

    private static final String TAG = "JBGLFilterCircleMask";

    // *********************************************************************************************
    // region SHADER
    // *********************************************************************************************
    //region Circle Mask Fragment Shader
    public static final String CIRCLE_MASK_FRAGMENT_SHADER = ""
            +" varying highp vec2 inputTextureCoordinate;\n"
            +" \n"
            +" uniform sampler2D inputTexture;\n"
            +" uniform sampler2D targetTexture;\n"
            +" \n"
            +" uniform highp float opacity;\n"
            +" uniform highp float textureRatio;\n"
            +" uniform highp float circleInnerGradientSize;\n"
            +" uniform highp float circleOuterGradientSize;\n"
            +" \n"
            +" uniform lowp float circleRadius;\n"
            +" uniform lowp vec2 circleCenter;\n"
            +" \n"
            +" void main()\n"
            +" {\n"
            +"     lowp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n"
            +"     lowp vec4 targetColor = texture2D(targetTexture, inputTextureCoordinate);\n"
            +"     lowp vec4 newColor;\n"
            +"     \n"
            +"     highp vec2 inputCircleCoordinate = inputTextureCoordinate - circleCenter;\n"
            +"     highp float distanceFromCenter;\n"
            +"     \n"
            +"     if(textureRatio < 1.0)\n"
            +"         inputCircleCoordinate.y = inputCircleCoordinate.y * textureRatio;\n"
            +"     else\n"
            +"         inputCircleCoordinate.x = inputCircleCoordinate.x / textureRatio;\n"
            +"     \n"
            +"     distanceFromCenter = sqrt(dot(inputCircleCoordinate, inputCircleCoordinate));\n"
            +"     \n"
            +"     newColor = mix(inputColor, targetColor, smoothstep(circleRadius - circleInnerGradientSize,\n"
            +"                                                        circleRadius + circleOuterGradientSize, distanceFromCenter));\n"
            +"\n"
            +"     gl_FragColor = mix(inputColor, newColor, opacity);\n"
            +" }\n";
    //endregion

    @Override
    protected String fragmentShaderString() {
        return CIRCLE_MASK_FRAGMENT_SHADER;
    }
    // endregion

    protected JBGLProcess targetProcess;

    protected int targetTextureId;
    /**
     * Location of the sampler uniform that reads the target process's result; the process pass
     * binds that result on texture unit 3.
     */
    protected int targetTextureUniform;

    // Center Position
    public JBPoint<Float> circleCenter = new JBPoint<>();

    // Radius
    public float circleRadius;
    /**
     * Location of the radius uniform; the value uploaded is half of circleRadius, so circleRadius
     * works like a diameter in the shader's distance units.
     */
    protected int circleRadiusUniform;

    // Gradient size
    public float circleInnerGradientSize;
    /**
     * Ramp widths measured in the same units as the radius; the blend goes from input to target
     * between radius minus inner and radius plus outer.
     */
    public float circleOuterGradientSize;

    // gl slot
    protected int circleInnerGradientSizeUniform;
    /**
     * These uniform locations are filled in by initProgram on the GL thread.
     */
    protected int circleOuterGradientSizeUniform;
    protected int circleCenterUniform;

    protected float textureRatio;
    /**
     * Location of the height/width ratio. The shader uses it to scale the shorter axis so
     * distances are measured in fractions of the longer side, which keeps the mask round rather
     * than elliptical on non-square images.
     */
    protected int textureRatioUniform;


    // *********************************************************************************************
    // region INITIALIZATION
    // *********************************************************************************************
    public JBGLFilterCircleMask(JBGLProcess targetProcess) {
        // The target process supplies the colors outside the circle, and this filter owns it:
        // destroy() destroys it as well.
        this.targetProcess = targetProcess;

        // set center as default.
        circleCenter.x = 0.5f;
        // The center is in normalized texture coordinates, so 0.5, 0.5 is the middle of the image.
        circleCenter.y = 0.5f;

        // default gradient size
        circleInnerGradientSize = 0.05f;
        // With these defaults and circleRadius 1.0, the radius becomes 0.5 and the ramp runs from
        // 0.45 to 0.55.
        circleOuterGradientSize = 0.05f;
    }

    @Override
    protected void initProgram() {
        super.initProgram();

        // The lookups are queued asynchronously with the context bound, so the location fields
        // keep their previous values until the GL thread has run this runnable.
        JBGLManager.getManager().runAsyncOnGLThread(new Runnable() {
            public void run() {
                JBGLManager.getManager().bindContext();

                textureRatioUniform = GLES20.glGetUniformLocation(programId, "textureRatio");

                targetTextureUniform = GLES20.glGetUniformLocation(programId, "targetTexture");
                circleRadiusUniform = GLES20.glGetUniformLocation(programId, "circleRadius");
                circleCenterUniform = GLES20.glGetUniformLocation(programId, "circleCenter");
                circleInnerGradientSizeUniform = GLES20.glGetUniformLocation(programId, "circleInnerGradientSize");
                circleOuterGradientSizeUniform = GLES20.glGetUniformLocation(programId, "circleOuterGradientSize");

                JBGLManager.getManager().unbindContext();
            }
        });
    }

    @Override
    public void destroy() {
        // The owned target process is released before this filter's own GL resources.
        targetProcess.destroy();
        super.destroy();
    }

    @Override
    public boolean useSwapBuffer() {
        return true;
    }
    // endregion


    // *********************************************************************************************
    // region PROCESS
    // *********************************************************************************************
    @Override
    public JBGLImageFrameBufferInputOutput processWithInputOutputBuffer(final JBGLImageFrameBufferInputOutput inputOutputBuffer, boolean autoDestroy) {

        // The runnable cannot assign a local variable, so the result is carried out through this
        // reference and read once the synchronous GL-thread call has returned.
        final AtomicReference<JBGLImageFrameBufferInputOutput> returnInputOutputBuffer = new AtomicReference<>();

        JBGLManager.getManager().runSyncOnGLThread(new Runnable() {
            public void run() {
                JBGLManager.getManager().bindContext();

                // get input buffer
                final JBGLImageFrameBuffer inputBuffer = inputOutputBuffer.inputBuffer;

                // The caller's managed flag is saved here and forced to true for the whole pass,
                // then restored just before unbinding, so the caller gets back the flag it passed
                // in.
                boolean isTempIsManaged = inputBuffer.isManaged();

                inputBuffer.setManaged(true);

                // set a input-output buffer for target buffer.
                returnInputOutputBuffer.set(processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer));

                // run the target process on the new input-output buffer
                targetProcess.processWithInputOutputBuffer(returnInputOutputBuffer.get(), autoDestroy);

                // swap input and output buffers, so the target result becomes the input buffer.
                returnInputOutputBuffer.get().swapBuffers();

                GLES20.glUseProgram(programId);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);

                IntBuffer originGLBindTexture2D = IntBuffer.allocate(1);

                GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, originGLBindTexture2D);

                // The target texture is only rebound when unit 3 is not already holding it.
                if (originGLBindTexture2D.get(0) != returnInputOutputBuffer.get().inputBuffer.getTextureId()) {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, returnInputOutputBuffer.get().inputBuffer.getTextureId());
                }

                // Unit 3 matches the glActiveTexture call above; the original input stays on the
                // unit set up by the basic render options.
                GLES20.glUniform1i(targetTextureUniform, 3);

                // Example: circleRadius 0.6 uploads 0.3, so with the default gradients the blend
                // runs between distances 0.25 and 0.35 from the center.
                float radius = circleRadius * 0.5f;
                float centerX = circleCenter.x;
                float centerY = circleCenter.y;

                float innerGradientSize = circleInnerGradientSize;
                float outerGradientSize = circleOuterGradientSize;

                JBFlip flip = getFlip();
                JBOrientation orientation = getOrientation();

                // The center is mapped first through the orientation and then through the flip, so
                // it matches the filter's transformed sampling. The step is skipped when there is
                // no flip and the orientation is DEGREE_0.
                if (flip.isFlip() || orientation != JBOrientation.DEGREE_0) {
                    float x = orientation.getX(centerX, centerY, true);
                    float y = orientation.getY(centerX, centerY, true);

                    centerX = flip.getX(x, y);
                    centerY = flip.getY(x, y);
                }

                GLES20.glUniform1f(circleRadiusUniform, radius);

                // Example: a 1920x1080 input gives 0.5625, so a vertical offset of 0.2 counts as
                // 0.1125. A 1080x1920 input gives about 1.78, and a horizontal offset of 0.2 is
                // divided down to 0.1125. The original input's size is used, not the target's.
                GLES20.glUniform1f(textureRatioUniform, (float) inputBuffer.size.height / (float) inputBuffer.size.width);

                GLES20.glUniform1f(circleInnerGradientSizeUniform, innerGradientSize);
                GLES20.glUniform1f(circleOuterGradientSizeUniform, outerGradientSize);
                GLES20.glUniform2f(circleCenterUniform, centerX, centerY);

                // The original input buffer feeds inputTexture, and the swapped pair's output
                // buffer receives the masked result.
                processBasicRenderOptionsWithBuffer(inputBuffer, returnInputOutputBuffer.get().outputBuffer, defaultPositionVerticesBuffer);
                processAdditionalRenderOptionsBuffer(inputBuffer, returnInputOutputBuffer.get().outputBuffer, defaultPositionVerticesBuffer);

                // draw defaultPositionVerticesBuffer four default texture coordinate data.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                // The attribute arrays enabled by the render-option setup are disabled again after
                // the draw.
                GLES20.glDisableVertexAttribArray(filterPositionAttribute);
                GLES20.glDisableVertexAttribArray(filterTextureCoordinateAttribute);

                // This unbinds whatever is on unit 3, which is still the active unit.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

                inputBuffer.setManaged(isTempIsManaged);

                JBGLManager.getManager().unbindContext();
            }
        });

        // With autoDestroy set, this filter and its target process are destroyed after the pass,
        // before the result pair is returned.
        if (autoDestroy) {
            destroy();
        }

        return returnInputOutputBuffer.get();
    }
    // endregion

}

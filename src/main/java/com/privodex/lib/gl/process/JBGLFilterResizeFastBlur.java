/*
 * Blurs a frame buffer synchronously on the GL thread, working at reduced size when its longer
 * side exceeds resizeStandardLength. A large input first goes through this filter's own pass, is
 * drawn into a cached pair of smaller buffers, blurred there, and scaled back to the original size
 * by a bicubic resize. A small input is blurred in the buffers returned by the inherited pass.
 * Blurring is blurTimes rounds of one-sided Gaussian passes, optionally after a grayscale pass,
 * with spacing derived from the working size. The cached buffers survive between calls and are
 * released by destroy.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class JBGLFilterResizeFastBlur extends JBGLFilter {

    private final static String TAG = "ResizeFastBlur";

    private float blurRatio = 1.0f;
    /**
     * Number of height-then-width blur rounds; 0 or less skips blurring.
     */
    private int blurTimes = 1;
    /**
     * Longest side, in pixels, of the working buffers; an input whose longer side exceeds it is
     * shrunk to it before blurring.
     */
    private float resizeStandardLength = 599.0f;
    private boolean gray = false;

    public JBGLFilterResizeFastBlur(){
        super(false);
        initProgram();
    }

    /**
     * Releases the cached working buffers and nulls the fields, so the next large input rebuilds
     * them, then runs the parent's cleanup.
     */
    @Override
    public void destroy() {

        if (resizeInputBuffer != null) {
            resizeInputBuffer.destroy();
            resizeInputBuffer = null;
        }

        if (resizeOutputBuffer != null) {
            resizeOutputBuffer.destroy();
            resizeOutputBuffer = null;
        }

        resizeInputOutput.destroyBuffers();
        resizeInputOutput.releaseBuffers();

        super.destroy();

    }

    // filters
    JBGLFilterGaussianBlurOneSide verticalSideBlur = new JBGLFilterGaussianBlurOneSide();
    JBGLFilterGaussianBlurOneSide horizontalSideBlur = new JBGLFilterGaussianBlurOneSide();

    JBGLFilterBicubicResize bicubicResize = new JBGLFilterBicubicResize();
    JBGLFilterGrayScale grayScale = new JBGLFilterGrayScale();

    /**
     * Longer side divided by resizeStandardLength: 1920x1080 gives 1920 / 599 ≈ 3.21, while a
     * buffer already shrunk to a 599 long side gives 1.0.
     */
    protected float standardBlurRatioWithSize(JBSize<Integer> size) {

        return size.width > size.height ? (float) size.width / resizeStandardLength : (float) size.height / resizeStandardLength;

    }

    /**
     * True only when the longer side is strictly greater than resizeStandardLength, so a 599x400
     * input is blurred at full size.
     */
    protected boolean useResizeInputOutputBufferWithSize(JBSize<Integer> size) {

        return size.width > size.height ? (float) size.width > resizeStandardLength : (float) size.height > resizeStandardLength;

    }

    public float getBlurRatio() {
        return blurRatio;
    }

    public void setBlurRatio(float blurRatio) {
        this.blurRatio = blurRatio;
    }

    public int getBlurTimes() {
        return blurTimes;
    }

    public void setBlurTimes(int blurTimes) {
        this.blurTimes = blurTimes;
    }

    public float getResizeStandardLength() {
        return resizeStandardLength;
    }

    public void setResizeStandardLength(float resizeStandardLength) {
        this.resizeStandardLength = resizeStandardLength;
    }

    public boolean isGray() {
        return gray;
    }

    public void setGray(boolean gray) {
        this.gray = gray;
    }

    JBGLImageFrameBuffer resizeInputBuffer;
    JBGLImageFrameBuffer resizeOutputBuffer;

    /**
     * Scales the longer side to resizeStandardLength and the other side proportionally, rounding
     * down: 1920x1080 becomes 599 by floor(336.94) = 336. Equal sides take the else branch and
     * give 599x599.
     */
    protected void setResizeInputOutputBufferWithSize(JBSize<Integer> size) {

        JBSize<Integer> resizeSize = new JBSize<>(size);

        // set scale
        if (size.width > size.height) {

            resizeSize.width = (int) resizeStandardLength;
            resizeSize.height = (int) Math.floor(resizeStandardLength * (float)size.height / (float)size.width);

        } else {

            resizeSize.height = (int) resizeStandardLength;
            resizeSize.width = (int) Math.floor(resizeStandardLength * (float)size.width / (float)size.height);

        }

        // Buffers are reused while the size matches; otherwise both old buffers and the wrapper's
        // buffers are released before a new pair is made.
        if (resizeInputBuffer == null || !resizeSize.equals(resizeInputBuffer.size)) {
            if (resizeInputBuffer != null) {
                resizeInputBuffer.destroy();
            }
            if (resizeOutputBuffer != null) {
                resizeOutputBuffer.destroy();
            }
            resizeInputOutput.destroyBuffers();
            resizeInputOutput.releaseBuffers();

            resizeInputBuffer = new JBGLImageFrameBuffer(resizeSize);
            resizeOutputBuffer = new JBGLImageFrameBuffer(resizeSize);

            resizeInputBuffer.setTag("setResizeInputOutputBufferWithSize");
            resizeOutputBuffer.setTag("setResizeInputOutputBufferWithSize");

            // Marked managed, so the end-of-process check that destroys unmanaged input buffers
            // leaves these cached ones alone.
            resizeInputBuffer.setManaged(true);
            resizeOutputBuffer.setManaged(true);
        }

        // set buffer
        resizeInputOutput.inputBuffer = resizeInputBuffer;
        resizeInputOutput.outputBuffer = resizeOutputBuffer;
    }

    JBGLImageFrameBufferInputOutput resizeInputOutput = new JBGLImageFrameBufferInputOutput();

    @Override
    public JBGLImageFrameBufferInputOutput processWithInputOutputBuffer(final JBGLImageFrameBufferInputOutput inputOutputBuffer, final boolean destroy) {

        // Carries the result out of the runnable; it is read after the synchronous call returns.
        final AtomicReference<JBGLImageFrameBufferInputOutput> inputOutput = new AtomicReference<>();

        JBGLManager.getManager().runSyncOnGLThread(new Runnable() {
            @Override
            public void run() {

                // The caller's input buffer is forced to managed while processing runs. At the end
                // it is put back, with its original flag, as the result's input buffer.
                JBGLImageFrameBuffer originalBuffer = inputOutputBuffer.inputBuffer;
                boolean originalBufferIsManaged = originalBuffer.isManaged();
                originalBuffer.setManaged(true);

                JBGLManager.getManager().bindContext();

                JBGLImageFrameBufferInputOutput processInputOutput;

                // Large input: this filter's own pass runs first. Its result is then drawn with
                // this program, on unit 2, as a full-quad triangle strip into the smaller working
                // input buffer, which performs the downscale.
                if (useResizeInputOutputBufferWithSize(inputOutputBuffer.inputBuffer.size)) {

                    // resize image
                    inputOutput.set(processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer));

                    // set buffer
                    setResizeInputOutputBufferWithSize(inputOutput.get().inputBuffer.size);

                    // resize process
                    GLES20.glUseProgram(programId);

                    resizeInputOutput.inputBuffer.activateFrameBuffer();

                    GLES20.glActiveTexture(GLES20.GL_TEXTURE2);

                    IntBuffer currentTextureId = IntBuffer.allocate(1);
                    GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, currentTextureId);

                    // Rebinds only when a different texture is already bound on unit 2.
                    if (currentTextureId.get(0) != inputOutput.get().inputBuffer.getTextureId()) {
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputOutput.get().inputBuffer.getTextureId());
                    }

                    GLES20.glUniform1i(JBGLFilterResizeFastBlur.this.filterTextureUniform, 2);

                    GLES20.glVertexAttribPointer(JBGLFilterResizeFastBlur.this.filterPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, JBGLFilter.defaultPositionVerticesBuffer);
                    GLES20.glEnableVertexAttribArray(JBGLFilterResizeFastBlur.this.filterPositionAttribute);
                    GLES20.glVertexAttribPointer(JBGLFilterResizeFastBlur.this.filterTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, JBGLFilterResizeFastBlur.this.textureCoordinates());

                    GLES20.glEnableVertexAttribArray(JBGLFilterResizeFastBlur.this.filterTextureCoordinateAttribute);

                    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

                    processInputOutput = resizeInputOutput;

                } else {

                    // Small input: the inherited pass's result is blurred directly, with no
                    // working buffers.
                    inputOutput.set(processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer, false, true));

                    processInputOutput = inputOutput.get();

                }

                // blurring
                float ratio = standardBlurRatioWithSize(processInputOutput.inputBuffer.size);
                // Spacing for both passes is 1.0 after shrinking, or the longer side / 599
                // otherwise, times blurRatio. A 400x300 input with blurRatio 2 gives about 0.668 *
                // 2 ≈ 1.34.
                ratio = ratio * blurRatio;

                // Each pass, grayscale or blur, is followed by swapBuffers so the next pass reads
                // what the previous one wrote.
                if (gray) {
                    grayScale.processWithInputOutputBuffer(processInputOutput, destroy);
                    processInputOutput.swapBuffers();

                }

                for (int i = 0; i < blurTimes; ++i) {
                    verticalSideBlur.heightSpacing = ratio;
                    verticalSideBlur.processWithInputOutputBuffer(processInputOutput, destroy);
                    processInputOutput.swapBuffers();

                    horizontalSideBlur.widthSpacing = ratio;
                    horizontalSideBlur.processWithInputOutputBuffer(processInputOutput, destroy);
                    processInputOutput.swapBuffers();
                }

                // bicubic resize
                if (processInputOutput == resizeInputOutput) {

                    // Shrunk path: the blurred working buffer becomes the input of the first
                    // pass's result, which is resized bicubically back to the original buffer's
                    // size.
                    bicubicResize.outputSize = originalBuffer.size;
                    inputOutput.get().inputBuffer = processInputOutput.inputBuffer;
                    inputOutput.set(bicubicResize.processWithInputOutputBuffer(inputOutput.get(), destroy));

                } else {

                    // Full-size path: one extra swap reverses the swap made after the last pass.
                    processInputOutput.swapBuffers();

                }

                // An unmanaged input buffer left on the result is destroyed before the caller's
                // original buffer is put back in its place.
                if (!inputOutput.get().inputBuffer.isManaged()) {
                    inputOutput.get().inputBuffer.destroy();
                }

                inputOutput.get().inputBuffer = originalBuffer;
                originalBuffer.setManaged(originalBufferIsManaged);

                JBGLManager.getManager().unbindContext();

            }
        });

        // Releases this filter's working buffers once the GL work has finished; the same flag was
        // also passed to every sub-filter call above.
        if (destroy) {
            this.destroy();
        }

        return inputOutput.get();

    }

}

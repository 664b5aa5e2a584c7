/*
 * Runs two child filters in sequence on the GL thread. The blur filter turns the input into a
 * blurred copy. The skin mask filter then reads that copy together with the untouched original and
 * writes into the swap buffer, using this filter's opacity. The same buffer set is returned,
 * updated.
 */
package com.privodex.lib.gl.process;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.gl.JBGLManager;

/**
 * Skin smoothing: a resized, blurred copy of the input is blended back over the input only where
 * the input looks like skin, by the opacity.
 */
public class JBGLFilterSmoothing extends JBGLFilter {

    /**
     * Both child filters are owned here and are destroyed with this filter.
     */
    private final JBGLFilterResizeFastBlur blurFilter = new JBGLFilterResizeFastBlur();
    private final JBGLFilterSmoothingResizeSkinMask skinMaskFilter = new JBGLFilterSmoothingResizeSkinMask();

    public JBGLFilterSmoothing() {
        // Draws through its two filters only, so it needs no program of its own.
        super(false);
    }

    public void setResizeStandardLength(float resizeStandardLength) {
        blurFilter.setResizeStandardLength(resizeStandardLength);
    }

    @Override
    public boolean useSwapBuffer() {
        return true;
    }

    @Override
    public void destroy() {
        blurFilter.destroy();
        skinMaskFilter.destroy();
        super.destroy();
    }

    @Override
    public JBGLImageFrameBufferInputOutput processWithInputOutputBuffer(final JBGLImageFrameBufferInputOutput inputOutputBuffer, final boolean destroy) {
        // Runs synchronously, so the buffers are final when this method returns.
        JBGLManager.getManager().runSyncOnGLThread(() -> {
            JBGLManager.getManager().bindContext();

            JBGLImageFrameBuffer originalBuffer = inputOutputBuffer.inputBuffer;
            // The original is read again after the blur, so it is marked managed for that span and
            // its earlier flag is restored at the end.
            boolean originalBufferIsManaged = originalBuffer.isManaged();
            originalBuffer.setManaged(true);

            processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer);
            blurFilter.processWithInputOutputBuffer(inputOutputBuffer, destroy);

            // The blurred copy is read together with the original and drawn into the swap buffer.
            inputOutputBuffer.inputBuffer = inputOutputBuffer.outputBuffer;
            // The swap buffer is handed over as the output and cleared from the set, so no later
            // step writes into it.
            inputOutputBuffer.outputBuffer = swapBuffer;
            inputOutputBuffer.swapBuffer = null;

            skinMaskFilter.setOriginalBuffer(originalBuffer);
            // Copied on every run, so a change of opacity applies from the next frame.
            skinMaskFilter.setOpacity(getOpacity());
            skinMaskFilter.processWithInputOutputBuffer(inputOutputBuffer, destroy);

            originalBuffer.setManaged(originalBufferIsManaged);
            JBGLManager.getManager().unbindContext();
        });

        // Destroying comes after the GL block, since the child filters are used inside it.
        if (destroy) destroy();

        return inputOutputBuffer;
    }

}

/*
 * Redraws its input with a flip, a rotation and an optional resize. The flip and orientation
 * setters rebuild the texture-coordinate buffer that textureCoordinates returns.
 * outputBufferSizeWithInputBufferSize picks the output size: an empty outputSize keeps the input
 * size, with width and height swapped for a landscape orientation, and otherwise outputSize is
 * used.
 */
package com.privodex.lib.gl.process;

import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.FloatBuffer;

public class JBGLFilterFlipRotateResize extends JBGLFilter {

    private static String TAG = "JBGLFilterFlipRotateResize";


    // *********************************************************************************************
    // region PROPERTIES
    // *********************************************************************************************
    private JBSize<Integer> outputSize = new JBSize<>();
    private JBFlip outputFlip = JBFlip.NONE;
    private JBOrientation outputOrientation = JBOrientation.DEGREE_NONE;

    /**
     * Holds the default coordinates until a setter calls refreshPositionBuffer.
     */
    private FloatBuffer outputTextureCoordinatesBuffer = defaultTextureCoordinatesBuffer;
    // endregion


    // *********************************************************************************************
    // region PREFERENCE
    // *********************************************************************************************
    public void setOutputSize(JBSize<Integer> outputSize) {
        this.outputSize.set(outputSize);
    }

    public void setOutputFlip(JBFlip outputFlip) {
        this.outputFlip = outputFlip;
        refreshPositionBuffer();
    }

    public void setOutputOrientation(JBOrientation outputOrientation) {
        this.outputOrientation = outputOrientation;
        refreshPositionBuffer();
    }

    public void refreshPositionBuffer() {
        // Orientation and flip are combined into one transform mode, and that mode's coordinate
        // buffer replaces the current one.
        JBGLTransformMode transformMode = JBGLTransformMode.getTransformMode(outputOrientation, outputFlip);
        outputTextureCoordinatesBuffer = JBGLAssist.getTextureCoordinatesForTransformMode(transformMode);
    }

    @Override
    public JBSize<Integer> outputBufferSizeWithInputBufferSize(final JBSize<Integer> inputBufferSize) {
        JBSize<Integer> returnSize = inputBufferSize;
        // Example: with no outputSize and a landscape orientation, a 1920x1080 input gives a
        // 1080x1920 output; otherwise the input size is returned unchanged.
        if (outputSize.isEmpty()) {
            if (outputOrientation.isLandscape()) {
                returnSize = new JBSize<>(inputBufferSize.height, inputBufferSize.width);
            }
        }
        else {
            // A set outputSize overrides both the input size and the orientation swap, and the
            // internal object itself is returned.
            returnSize = outputSize;
        }
        return returnSize;
    }

    @Override
    protected FloatBuffer textureCoordinates() {
        return outputTextureCoordinatesBuffer;
    }
    // endregion

}

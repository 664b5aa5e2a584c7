/*
 * Filter whose only change to the base pipeline is its texture coordinates, taken from
 * textureTransformMode.
 */
package com.privodex.lib.gl.process;

import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.util.JBGLAssist;

import java.nio.FloatBuffer;

public class JBGLFilterTransform extends JBGLFilter {

    public JBGLTransformMode textureTransformMode;

    public JBGLFilterTransform() {
        // Starts at NONE; textureCoordinates reads the field on each call, so later changes apply.
        textureTransformMode = JBGLTransformMode.NONE;
    }

	/* ======================== ======================== ======================== */
	/* Override */
	/* ======================== ======================== ======================== */

    @Override
    protected FloatBuffer textureCoordinates() {
        FloatBuffer rotateTextureCoords = JBGLAssist.getTextureCoordinatesForTransformMode(textureTransformMode);
        return rotateTextureCoords;
    }

}

/*
 * Copies an external OES texture into a regular frame buffer. The fragment shader samples a
 * samplerExternalOES. processBasicRenderOptionsWithBuffer binds externalTextureId on unit 2,
 * uploads the projection matrix and sets the position and texture-coordinate attributes ahead of
 * drawing. Texture coordinates come from aspect-fitting externalTextureSize into the input
 * buffer's size after applying textureTransformMode. Callers set externalTextureId and
 * externalTextureSize before processing; while the id is NO_TEXTURE_ID, nothing is bound or set
 * up.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.model.JBGLFillMode;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import com.privodex.lib.gl.model.JBGLTextureInfo;

public class JBGLFilterConvertOES extends JBGLFilter {

    // *********************************************************************************************
    // region SHADER
    // *********************************************************************************************
    //region Convert OES Vertex Shader
    public static final String CONVERT_OES_VERTEX_SHADER = " uniform mat4 projectionMatrix;\n"
            +" attribute vec4 position;\n"
            +" attribute vec4 inputTextureCoordinateIn;\n"
            +" \n"
            +" varying vec2 inputTextureCoordinate;\n"
            +" \n"
            +" void main()\n"
            +" {\n"
            +"     vec4 projectionPosition = projectionMatrix * position;\n"
            +"     projectionPosition += vec4(-0.5, -0.5, 0.0, 0.0);\n"
            +"     projectionPosition.x = 1.0 / (projectionPosition.x * 2.0);\n"
            +"     projectionPosition.y = 1.0 / (projectionPosition.y * 2.0);\n"
            +"     \n"
            +"     gl_Position = projectionPosition;\n"
            +"     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n"
            +" }\n";
    //endregion

    @Override
    protected String vertexShaderString() {
        return CONVERT_OES_VERTEX_SHADER;
    }


    //region Convert OES Fragment Shader
    public static final String CONVERT_OES_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            +" varying highp vec2 inputTextureCoordinate;\n"
            +" \n"
            +" uniform samplerExternalOES inputTexture;\n"
            +" \n"
            +" void main()\n"
            +" {\n"
            +"     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n"
            +" }\n";
    //endregion

    @Override
    protected String fragmentShaderString() {
        return CONVERT_OES_FRAGMENT_SHADER;
    }
    // endregion


    private static String TAG = "ConvertOES";

    /**
     * This is a unit quad in the 0 to 1 range. With the identity projection the vertex shader
     * turns corner 0 into -0.5, then 1/(-1) = -1, and corner 1 into 0.5, then 1/1 = 1, which gives
     * the full clip-space quad.
     */
    private final static float oesPositionVertices[] = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Built once when the class loads and shared by every instance.
     */
    public final static FloatBuffer oesPositionVerticesBuffer = JBGLAssist.getNativeByteBuffer(oesPositionVertices);

    public float[] defaultProjectionMatrix;

    /**
     * -1 marks that the location has not been looked up yet, so initAttributes queries it only on
     * its first run.
     */
    private int projectionMatrixUniform = -1;
    /**
     * The projection starts as the identity; setting it to null skips the upload, and the shader
     * keeps its previous value.
     */
    public float[] projectionMatrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};

    /**
     * While this holds NO_TEXTURE_ID, processBasicRenderOptionsWithBuffer does nothing.
     */
    public int externalTextureId = JBGLTextureInfo.NO_TEXTURE_ID;

    /**
     * The source texture's size, used as the content size when aspect-filling into the input
     * buffer's size.
     */
    public JBSize<Integer> externalTextureSize = new JBSize<>();

    /**
     * This rotation or flip is applied to the texture coordinates before the aspect-fill fitting.
     */
    public JBGLTransformMode textureTransformMode = JBGLTransformMode.NONE;


    // *********************************************************************************************
    // region INITIALIZATION
    // *********************************************************************************************
    @Override
    protected void initAttributes() {
        // Indices 0, 5, 10 and 15 form the diagonal of a column-major 4x4 matrix, so this is the
        // identity.
        defaultProjectionMatrix = new float[16];
        defaultProjectionMatrix[0] = 1.0f;
        defaultProjectionMatrix[5] = 1.0f;
        defaultProjectionMatrix[10] = 1.0f;
        defaultProjectionMatrix[15] = 1.0f;

        if (projectionMatrixUniform == -1) {
            projectionMatrixUniform = GLES20.glGetUniformLocation(programId, "projectionMatrix");
        }
    }
    // endregion


    // *********************************************************************************************
    // region PROCESS
    // *********************************************************************************************
    @Override
    public void processBasicRenderOptionsWithBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionVertices) {
        // Nothing is bound or set up until an external texture id is assigned.
        if (externalTextureId != JBGLTextureInfo.NO_TEXTURE_ID) {
            // activate fbo
            outputBuffer.activateFrameBuffer();

            // check cache
            if (outputBuffer == cacheBuffer) {
                // Only the filter's own cache buffer is cleared before drawing; any other output
                // buffer keeps its contents.
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            }

            // activate texture
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);

            // Reads the external-texture binding on unit 2 so that rebinding can be skipped when
            // it already matches.
            IntBuffer GLExternalTexture2DOES = IntBuffer.allocate(1);

            // get external texture
            GLES20.glGetIntegerv(GLES11Ext.GL_TEXTURE_BINDING_EXTERNAL_OES, GLExternalTexture2DOES);

            // bind external texture id
            if (GLExternalTexture2DOES.get(0) != externalTextureId) {
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTextureId);
            }

            // set texture sampler uniform
            GLES20.glUniform1i(filterTextureUniform, 2);

            if (projectionMatrix != null) {
                // Uploaded on every call, so a change to the public matrix takes effect on the
                // next draw.
                GLES20.glUniformMatrix4fv(projectionMatrixUniform, 1, false, projectionMatrix, 0);
            }

            // set default vertex option
            GLES20.glVertexAttribPointer(filterPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, oesPositionVerticesBuffer);
            // Positions come from the shared 0 to 1 quad rather than the default vertices, because
            // the vertex shader expects that range.
            GLES20.glEnableVertexAttribArray(filterPositionAttribute);

            // set texture coord
            FloatBuffer outputTextureCoords = JBGLAssist.getTextureCoordinatesForFill(JBGLFillMode.ASPECT_FILL,
                    externalTextureSize.width, externalTextureSize.height,
                    JBGLAssist.getTextureCoordinatesForTransformMode(textureTransformMode),
                    inputBuffer.size.width, inputBuffer.size.height);

            // The coordinates are recomputed on every call, so changes to the external size, the
            // input size or the transform mode apply on the next draw.
            GLES20.glVertexAttribPointer(filterTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, outputTextureCoords);
            GLES20.glEnableVertexAttribArray(filterTextureCoordinateAttribute);
        }

    }
    // endregion

}

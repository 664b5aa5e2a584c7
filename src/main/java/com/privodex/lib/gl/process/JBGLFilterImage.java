/*
 * Blends a second bitmap texture, sampled on texture unit 3, into the input, mixed by opacity and
 * keeping the input alpha. setTexture uploads the bitmap on the GL thread and deleteTexture frees
 * it. Each render picks base image coordinates, either plain or from a transform mode combined
 * with flip and orientation. It then derives fill-mode coordinates, cached until the fill mode,
 * texture size, input size or base coordinates change. A static counter tracks constructed but not
 * yet finalized instances and appears only in log lines.
 */
package com.privodex.lib.gl.process;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.gl.model.JBGLFillMode;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBSize;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import com.privodex.lib.gl.model.JBGLTextureInfo;

public class JBGLFilterImage extends JBGLFilter {

    private static final String TAG = "JBGLFilterImage";

    public final static String IMAGE_VERTEX_SHADER = " attribute vec4 position;\n" +
                                                     " attribute vec4 inputTextureCoordinateIn;\n" +
                                                     " attribute vec4 imageTextureCoordinateIn;\n" +
                                                     " \n" +
                                                     " varying vec2 inputTextureCoordinate;\n" +
                                                     " varying vec2 imageTextureCoordinate;\n" +
                                                     " \n" +
                                                     " void main()\n" +
                                                     " {\n" +
                                                     "     gl_Position = position;\n" +
                                                     "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
                                                     "     imageTextureCoordinate = imageTextureCoordinateIn.xy;\n" +
                                                     " }\n";

    public final static String IMAGE_FRAGMENT_SHADER = " varying highp vec2 inputTextureCoordinate;\n" +
                                                       " varying highp vec2 imageTextureCoordinate;\n" +
                                                       " \n" +
                                                       " uniform sampler2D inputTexture;\n" +
                                                       " uniform sampler2D imageTexture;\n" +
                                                       " \n" +
                                                       " uniform highp float opacity;\n" +
                                                       " \n" +
                                                       " void main()\n" +
                                                       " {\n" +
                                                       "     highp vec4 inputColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
                                                       "     highp vec4 imageColor = texture2D(imageTexture, imageTextureCoordinate);\n" +
                                                       "     \n" +
                                                       "     gl_FragColor = vec4(mix(inputColor.rgb, imageColor.rgb, opacity), inputColor.a);\n" +
                                                       " }\n";

    /**
     * This counter is shared by all instances, so it is not an id of any one filter; constructors
     * raise it and finalize lowers it.
     */
    static private int filterImageId = 0;

    /**
     * A value of -1 means not looked up; initAttributes fills it in once.
     */
    protected int imageTextureCoordinateAttribute = -1;
    protected int imageTextureUniform = -1;

    /**
     * NO_TEXTURE_ID means no image texture is loaded.
     */
    protected int imageTextureId = JBGLTextureInfo.NO_TEXTURE_ID;


    /**
     * This field is public; changing it makes the next render rebuild the cached image
     * coordinates.
     */
    public JBGLFillMode imageFillMode = JBGLFillMode.FILL;

    /**
     * A null value forces a rebuild. The four fields below record the fill mode, texture size and
     * input size these coordinates were built from.
     */
    protected FloatBuffer imageCoords;
    protected JBGLFillMode imageCoordsFillMode = JBGLFillMode.FILL;
    protected float imageCoordsTextureWidth;
    protected float imageCoordsTextureHeight;
    protected JBSize<Integer> imageCoordsInputBufferSize = new JBSize<Integer>();

    protected float imageTextureWidth;
    protected float imageTextureHeight;

    /**
     * These base coordinates, before fill adjustment, are the input to the fill computation.
     */
    protected FloatBuffer rotateTextureCoords;


    /**
     * These hold the orientation and transform of the last coordinate build and are compared on
     * every render to detect a change.
     */
    protected JBGLTransformMode rotateTransformMode = JBGLTransformMode.NONE;
    protected JBOrientation rotateOrientation = JBOrientation.DEGREE_NONE;

    /**
     * When false, the base coordinates come from textureCoordinates() once. When true, they are
     * derived from textureTransformMode together with the filter's flip and orientation.
     */
    public boolean useTextureTransformMode = false;
    public JBGLTransformMode textureTransformMode = JBGLTransformMode.NONE;


    public JBGLFilterImage() {
        ++filterImageId;
    }

    public JBGLFilterImage(boolean initProgram) {
        super(initProgram);

        ++filterImageId;
    }

    @Override
    protected String vertexShaderString() {
        return IMAGE_VERTEX_SHADER;
    }

    @Override
    protected String fragmentShaderString() {
        return IMAGE_FRAGMENT_SHADER;
    }

    @Override
    protected void initAttributes() {
        if(this.imageTextureCoordinateAttribute == -1) {
            this.imageTextureCoordinateAttribute = GLES20.glGetAttribLocation(programId, "imageTextureCoordinateIn");
        }

        if(this.imageTextureUniform == -1) {
            this.imageTextureUniform = GLES20.glGetUniformLocation(programId, "imageTexture");
        }
    }

    /**
     * Finalize runs only at garbage collection, so the counter can lag behind instances that are
     * no longer used.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        --filterImageId;
    }

    @Override
    public void release() {

        // Deleting the texture needs the GL context, so it is run synchronously on the GL thread
        // with the context bound, and it is skipped once the filter has been released.
        if(!this.released) {

            JBGLManager.getManager().runSyncOnGLThread(new Runnable() {
                @Override
                public void run() {
                    JBGLManager.getManager().bindContext();

                    deleteTexture();

                    JBGLManager.getManager().unbindContext();
                }
            });
        }

        super.release();
    }

    public void setTexture(final Bitmap bitmap) {

        // A recycled bitmap returns at once. A null bitmap still runs the GL block but changes
        // nothing, so the current texture is kept.
        if(bitmap != null && bitmap.isRecycled()) {
            return;
        }

        JBGLManager.getManager().runSyncOnGLThread(new Runnable() {
            @Override
            public void run() {
                JBGLManager.getManager().bindContext();

                if(bitmap != null && !bitmap.isRecycled()) {
                    // The old texture is freed before loading the new one, and unit 3, the unit
                    // the render samples imageTexture from, is made active.
                    deleteTexture();
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    imageTextureId = JBGLAssist.loadTexture(bitmap);

                    imageTextureWidth = bitmap.getWidth();
                    imageTextureHeight = bitmap.getHeight();

                    // Clearing the cached coordinates makes the next render rebuild them for the
                    // new bitmap dimensions.
                    imageCoords = null;

                    Log.i(TAG, "SET TEXTURE FI ID : " + filterImageId + " INIT TEXTURE : " + imageTextureId);
                }

                JBGLManager.getManager().unbindContext();
            }
        });
    }

    /**
     * The caller must have the GL context current, as both release and setTexture arrange.
     */
    public void deleteTexture() {
        // The NO_TEXTURE_ID guard keeps repeated calls from deleting the texture twice.
        if(imageTextureId != JBGLTextureInfo.NO_TEXTURE_ID) {
            Log.i(TAG, "DEL TEXTURE FI ID : " + filterImageId + " DELETE TEXTURE : " + imageTextureId);
            GLES20.glDeleteTextures(1, new int[]{imageTextureId}, 0);
            imageTextureId = JBGLTextureInfo.NO_TEXTURE_ID;
        }
    }

    @Override
    public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionVertices) {

        // On the plain path, the base coordinates are built once and never rebuilt.
        if(!useTextureTransformMode) {
            if(rotateTextureCoords == null) {
                rotateTextureCoords = textureCoordinates();
            }
        } else {
            JBGLTransformMode filterTransformMode;

            // The flip is folded into the transform mode, so flip and texture transform form a
            // single mode.
            if(getFlip().isFlip()) {
                filterTransformMode = textureTransformMode.flip(getFlip());
            } else {
                filterTransformMode = textureTransformMode;
            }

            // The base coordinates are rebuilt only on a change. The image coordinates are cleared
            // because they are computed from the base coordinates.
            if(rotateOrientation != getOrientation() || filterTransformMode != rotateTransformMode) {

                rotateOrientation = getOrientation();
                rotateTransformMode = filterTransformMode;

                rotateTextureCoords = JBGLAssist.getTextureCoordinatesForTransformMode(rotateTransformMode, rotateOrientation.asInt());

                imageCoords = null;
            }
        }

        // Reading the binding on unit 3 first avoids a redundant bind when the image texture is
        // already bound.
        IntBuffer currentImageTextureId = IntBuffer.allocate(1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, currentImageTextureId);

        if(currentImageTextureId.get(0) != imageTextureId) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTextureId);
        }
        // The sampler is pointed at unit 3 to match the unit activated above.
        GLES20.glUniform1i(imageTextureUniform, 3);


        // glGetAttribLocation returns -1 when the program has no active imageTextureCoordinateIn,
        // and in that case coordinate setup is skipped.
        if(imageTextureCoordinateAttribute != -1) {

            // For example, switching from one fill mode to another, loading a bitmap of a
            // different size, or a new input buffer size triggers a rebuild; identical inputs
            // reuse the cached buffer.
            if(imageCoords == null || imageFillMode != imageCoordsFillMode || imageCoordsTextureWidth != imageTextureWidth || imageCoordsTextureHeight != imageTextureHeight || !imageCoordsInputBufferSize.equals(inputBuffer.size)) {

                imageCoordsFillMode = imageFillMode;
                imageCoordsTextureWidth = imageTextureWidth;
                imageCoordsTextureHeight = imageTextureHeight;

                imageCoordsInputBufferSize.set(inputBuffer.size);

                imageCoords = JBGLAssist.getTextureCoordinatesForFill(imageCoordsFillMode, imageCoordsTextureWidth, imageCoordsTextureHeight, rotateTextureCoords, (int) imageCoordsInputBufferSize.width, (int) imageCoordsInputBufferSize.height);
            }

            // Each vertex has two tightly packed floats, read straight from the cached client-side
            // buffer.
            GLES20.glVertexAttribPointer(imageTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, imageCoords);
            GLES20.glEnableVertexAttribArray(this.imageTextureCoordinateAttribute);
        }
    }
}

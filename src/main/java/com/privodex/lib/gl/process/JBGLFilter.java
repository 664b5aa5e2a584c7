/*
 * Draws one input texture into an output frame buffer through a GLSL program by rendering a quad
 * that fills the whole target. The constructor can queue compiling the program and looking up its
 * attribute and uniform locations on the GL thread; each processing call then runs synchronously
 * on that thread. The order there is: choose buffers, use the program, apply the basic render
 * options (target, texture, opacity, vertex arrays), call the subclass hook, draw, then disable
 * the arrays and unbind the texture. Subclasses change behaviour by returning other shaders,
 * fetching extra locations in initAttributes, supplying texture coordinates, and setting uniforms
 * through the typed setters, which act on whichever program is currently in use.
 */
package com.privodex.lib.gl.process;

import android.opengl.GLES20;

import com.privodex.lib.gl.JBGLImageFrameBuffer;
import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.geometry.JBPoint;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class JBGLFilter extends JBGLProcess {

    static private String TAG = "JBGLFilter";

    /**
     * Assigned on the GL thread by the task queued in initProgram; until that task runs it holds
     * the Java default 0.
     */
    protected int programId;

    /**
     * Locations looked up by name in initProgram; -1 means not looked up yet, and GL also returns
     * -1 for a name the program lacks.
     */
    protected int filterPositionAttribute;
    protected int filterTextureCoordinateAttribute;
    protected int filterTextureUniform;
    /**
     * The default fragment shader declares no opacity uniform, so for it this stays -1 and the
     * opacity upload is skipped.
     */
    protected int opacityUniform;

    /**
     * The attribute names here must match the strings used in initProgram's location lookups.
     */
    public static final String DEFAULT_VERTEX_SHADER =
            " attribute vec4 position;\n" +
            " attribute vec4 inputTextureCoordinateIn;\n" +
            " \n" +
            " varying vec2 inputTextureCoordinate;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     gl_Position = position;\n" +
            "     inputTextureCoordinate = inputTextureCoordinateIn.xy;\n" +
            " }\n";

    public static final String DEFAULT_FRAGMENT_SHADER =
            " varying highp vec2 inputTextureCoordinate;\n" +
            " \n" +
            " uniform sampler2D inputTexture;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     gl_FragColor = texture2D(inputTexture, inputTextureCoordinate);\n" +
            " }\n";

    /**
     * Four vertices, two floats each, in triangle-strip order covering clip space from -1 to 1;
     * glDrawArrays draws exactly these 4 vertices as two triangles.
     */
    private final static float defaultPositionVertices[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Gives the same corners texture coordinates 0 to 1 in matching order, so the whole input
     * texture fills the output.
     */
    private final static float defaultTextureCoordinates[] = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
    public final static FloatBuffer defaultPositionVerticesBuffer = JBGLAssist.getNativeByteBuffer(defaultPositionVertices);
    public final static FloatBuffer defaultTextureCoordinatesBuffer = JBGLAssist.getNativeByteBuffer(defaultTextureCoordinates);

    /**
     * Passing false leaves the program unbuilt; initProgram must then be called before processing.
     */
    public JBGLFilter(boolean initializeGl) {
        super();

        filterPositionAttribute = -1;
        filterTextureCoordinateAttribute = -1;
        filterTextureUniform = -1;
        opacityUniform = -1;

        if (initializeGl) initProgram();
    }

    protected String vertexShaderString() {
        return DEFAULT_VERTEX_SHADER;
    }

    protected String fragmentShaderString() {
        return DEFAULT_FRAGMENT_SHADER;
    }

    protected void initAttributes() {
    }


    protected FloatBuffer textureCoordinates() {
        return defaultTextureCoordinatesBuffer;
    }


    public JBGLFilter() {
        this(true);
    }

    /**
     * The opacity is set at once on the calling thread, but the program is only built later on the
     * GL thread, so this returns before programId is valid.
     */
    protected void initProgram() {

        setOpacity(1.0f);

        JBGLManager.getManager().runAsyncOnGLThread(new Runnable() {

            @Override
            public void run() {

                JBGLManager.getManager().bindContext();

                // The shader sources come from overridable methods, so subclasses get their own
                // program without changing this code.
                programId = JBGLAssist.loadProgram(vertexShaderString(), fragmentShaderString());

                // The program is made current so initAttributes in subclasses can also set uniform
                // values, which apply only to the program in use.
                GLES20.glUseProgram(programId);
                opacityUniform = GLES20.glGetUniformLocation(programId, "opacity");
                filterPositionAttribute = GLES20.glGetAttribLocation(programId, "position");
                filterTextureCoordinateAttribute = GLES20.glGetAttribLocation(programId, "inputTextureCoordinateIn");
                filterTextureUniform = GLES20.glGetUniformLocation(programId, "inputTexture");
                initAttributes();

                JBGLManager.getManager().unbindContext();
            }
        });
    }


    @Override
    public JBGLImageFrameBufferInputOutput processWithInputOutputBuffer
            (final JBGLImageFrameBufferInputOutput inputOutputBuffer, boolean shouldDestroy) {

        // The Runnable cannot assign a local variable, so the result travels out through this
        // reference; because the run is synchronous it is set when the call returns.
        final AtomicReference<JBGLImageFrameBufferInputOutput> inputOutput = new AtomicReference<JBGLImageFrameBufferInputOutput>();

        JBGLManager.getManager().runSyncOnGLThread(new Runnable() {

            @Override
            public void run() {

                JBGLManager.getManager().bindContext();

                inputOutput.set(processInputOutputBufferWithInputOutputBuffer(inputOutputBuffer));

                GLES20.glUseProgram(programId);
                // Called on every pass, so subclasses can look up locations that are still unset.
                initAttributes();

                processBasicRenderOptionsWithBuffer(inputOutput.get().inputBuffer, inputOutput.get().outputBuffer, defaultPositionVerticesBuffer);
                processAdditionalRenderOptionsBuffer(inputOutput.get().inputBuffer, inputOutput.get().outputBuffer, defaultPositionVerticesBuffer);

                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

                GLES20.glDisableVertexAttribArray(filterPositionAttribute);
                GLES20.glDisableVertexAttribArray(filterTextureCoordinateAttribute);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

                JBGLManager.getManager().unbindContext();
            }
        });

        // When this filter is being destroyed and its cache buffer is the result, the buffer is
        // marked unmanaged and detached first, so the output handed back no longer belongs to this
        // filter when destroy runs.
        if (shouldDestroy) {
            if (cacheBuffer != null && inputOutput.get().outputBuffer == cacheBuffer) {
                cacheBuffer.setManaged(false);
                cacheBuffer = null;
            }
            destroy();
        }

        return inputOutput.get();
    }


    public void processBasicRenderOptionsWithBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionVertices) {

        outputBuffer.activateFrameBuffer();

        // Only the filter's own cache buffer is cleared before drawing.
        if (outputBuffer == cacheBuffer) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }

        // Texture unit 2 is used; the sampler value 2 set below must stay in step with this unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);

        // Bind the input texture only if it isn't already bound.
        IntBuffer textureIdBuffer = IntBuffer.allocate(1);
        // The query reads the binding of the active unit, which is unit 2 after the line above.
        GLES20.glGetIntegerv(GLES20.GL_TEXTURE_BINDING_2D, textureIdBuffer);
        if (textureIdBuffer.get(0) != inputBuffer.getTextureId()) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputBuffer.getTextureId());
        }

        GLES20.glUniform1i(filterTextureUniform, 2);

        if (opacityUniform >= 0) {
            GLES20.glUniform1f(opacityUniform, getOpacity());
        }

        // Each vertex has two tightly packed floats (stride 0).
        GLES20.glVertexAttribPointer(filterPositionAttribute, 2, GLES20.GL_FLOAT, false, 0, positionVertices);
        GLES20.glEnableVertexAttribArray(filterPositionAttribute);
        // Whatever textureCoordinates returns must hold four coordinate pairs in the same vertex
        // order.
        GLES20.glVertexAttribPointer(filterTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, textureCoordinates());
        GLES20.glEnableVertexAttribArray(filterTextureCoordinateAttribute);
    }

    /**
     * Hook run after the basic options and before the draw, with the program in use and the output
     * buffer active; empty here.
     */
    public void processAdditionalRenderOptionsBuffer(JBGLImageFrameBuffer inputBuffer, JBGLImageFrameBuffer outputBuffer, FloatBuffer positionVertices) {

    }

    protected void setInteger(int location, int intValue) {
        GLES20.glUniform1i(location, intValue);
    }

    protected void setFloat(int location, float floatValue)
    {
        GLES20.glUniform1f(location, floatValue);
    }

    protected void setFloatVec2(int location, float[] arrayValue)
    {
        GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
    }

    protected void setFloatVec3(int location, float[] arrayValue)
    {
        GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
    }

    protected void setFloatVec4(int location, float[] arrayValue)
    {
        GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
    }

    protected void setFloatArray(int location, float[] arrayValue)
    {
        // Uploads arrayValue.length floats starting at location.
        GLES20.glUniform1fv(location, arrayValue.length, FloatBuffer.wrap(arrayValue));
    }

    protected void setPoint(int location, JBPoint<Float> point)
    {
        // The boxed Float coordinates are unboxed into a plain array for the upload.
        float v[] = {point.x, point.y};

        GLES20.glUniform2fv(location, 1, v, 0);
    }

    protected void setUniformMatrix3f(int location, float[] matrix)
    {
        // Transpose is false, so the matrix must already be in column-major order.
        GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0);
    }

    protected void setUniformMatrix4f(int location, float[] matrix)
    {
        GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
    }

}

package com.privodex.lib.gl;

/**
 * The buffers a process reads (input) and draws into (output), plus the third buffer a process
 * that samples its input twice sets aside (swap) to draw into.
 */
public class JBGLImageFrameBufferInputOutput {

    public JBGLImageFrameBuffer inputBuffer, outputBuffer, swapBuffer;

    /**
     * The output becomes the next input. The next output is the swap buffer when one is set
     * aside (it is used up, and the old input is let go), otherwise the old input.
     */
    public void swapBuffers() {
        JBGLImageFrameBuffer input = inputBuffer;
        inputBuffer = outputBuffer;
        if (swapBuffer != null) {
            outputBuffer = swapBuffer;
            swapBuffer = null;
        } else {
            outputBuffer = input;
        }
    }

    /** Frees the held buffers that no process owns. */
    public void destroyBuffers() {
        for (JBGLImageFrameBuffer buffer : new JBGLImageFrameBuffer[]{inputBuffer, outputBuffer, swapBuffer}) {
            if (buffer != null && !buffer.isManaged()) buffer.destroy();
        }
    }

    /** Lets go of the buffers without freeing them. */
    public void releaseBuffers() {
        inputBuffer = outputBuffer = swapBuffer = null;
    }

}

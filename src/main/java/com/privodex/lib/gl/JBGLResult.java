package com.privodex.lib.gl;

/** Where the last buffer of a process chain goes (the screen, for JBGLSurfaceResult). */
public interface JBGLResult {

    boolean useResult();

    void receivedResultBuffer(JBGLImageFrameBuffer buffer);

    void clear();

}

/*
 * A circle mask whose outside region is a resized fast blur. The constructor creates a
 * JBGLFilterResizeFastBlur as the target process and keeps a typed reference to it. Each setter
 * stores its value for the matching getter and forwards it to the blur filter, where the blur
 * actually reads its settings.
 */
package com.privodex.lib.gl.process;

public class JBGLFilterCircleMaskResizeFastBlur extends JBGLFilterCircleMask {

    // Resize preference
    private float resizeStandardLength;

    // Blur preference
    private float blurRatio;

    // Execute preference
    private int blurTimes;
    private boolean gray;

    private JBGLFilterResizeFastBlur blurFilter;

    // *********************************************************************************************
    // region INITIALIZATION
    // *********************************************************************************************
    public JBGLFilterCircleMaskResizeFastBlur() {
        super(new JBGLFilterResizeFastBlur());
        // The cast matches the object just passed to super, which the base stores in
        // targetProcess.
        blurFilter = (JBGLFilterResizeFastBlur) targetProcess;
    }
    // endregion


    // *********************************************************************************************
    // region PREFERENCE
    // *********************************************************************************************
    public float getResizeStandardLength() {
        // Getters only echo what was last set here, so they report 0 or false until the matching
        // setter is called, whatever defaults the blur filter itself uses.
        return resizeStandardLength;
    }

    public float getBlurRatio() {
        return blurRatio;
    }

    public int getBlurTimes() {
        return blurTimes;
    }

    public boolean isGray() {
        return gray;
    }


    public void setResizeStandardLength(float resizeStandardLength) {
        this.resizeStandardLength = resizeStandardLength;
        // Forwarding keeps the blur filter's setting in step with the value reported by the
        // getter.
        blurFilter.setResizeStandardLength(resizeStandardLength);
    }

    public void setBlurRatio(float blurRatio) {
        this.blurRatio = blurRatio;
        blurFilter.setBlurRatio(blurRatio);
    }

    public void setBlurTimes(int blurTimes) {
        this.blurTimes = blurTimes;
        blurFilter.setBlurTimes(blurTimes);
    }

    public void setGray(boolean gray) {
        this.gray = gray;
        blurFilter.setGray(gray);
    }

    // endregion

}

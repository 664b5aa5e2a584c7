/*
 * Chains child processes into one step that is itself a process. Children run in insertion order
 * on the GL thread, each reading the previous child's output through one shared input/output
 * buffer pair whose buffers are swapped between steps. Orientation, flip, release and destroy
 * calls go to every child, and opacity goes to them only when useGroupOpacity is set.
 */
package com.privodex.lib.gl.process;

import com.privodex.lib.gl.JBGLImageFrameBufferInputOutput;
import com.privodex.lib.gl.JBGLManager;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class JBGLProcessGroup extends JBGLProcess {

    private ArrayList<JBGLProcess> processes = new ArrayList<JBGLProcess>();

    /**
     * When false, setOpacity changes only the group's own value and leaves the children untouched.
     */
    public boolean useGroupOpacity = false;

    public void release() {
        for (JBGLProcess process : processes) {
            process.release();
        }
        super.release();
    }

    public void destroy() {
        for (JBGLProcess process : processes) {
            process.destroy();
        }
        super.destroy();
    }

    public void setOpacity(float opacity) {
        super.setOpacity(opacity);
        if (useGroupOpacity) {
            for (JBGLProcess process : processes) {
                process.setOpacity(opacity);
            }
        }
    }

    /**
     * The loop returns on its first pass, so only the first child is consulted and an empty group
     * reports DEGREE_0; getFlip does the same with NONE.
     */
    public JBOrientation getOrientation() {
        for (JBGLProcess process : processes) {
            return process.getOrientation();
        }
        return JBOrientation.DEGREE_0;
    }

    public void setOrientation(JBOrientation orientation) {
        for (JBGLProcess process : processes) {
            process.setOrientation(orientation);
        }
    }

    public JBFlip getFlip() {
        for (JBGLProcess process : processes) {
            return process.getFlip();
        }
        return JBFlip.NONE;
    }

    public void setFlip(JBFlip flip) {
        for (JBGLProcess process : processes) {
            process.setFlip(flip);
        }
    }

    public void addProcess(JBGLProcess process) {
        processes.add(process);
    }

    public void removeProcess(JBGLProcess process) {
        processes.remove(process);
    }

    /**
     * An index at or past the end yields null instead of throwing, e.g. index 3 on a group of 3
     * returns null.
     */
    public JBGLProcess getProcess(int index) {
        return processes.size()>index? processes.get(index) : null;
    }

    /**
     * Returns the live list, so adding or removing through it changes what the group runs.
     */
    public ArrayList<JBGLProcess> getProcesses() {
        return processes;
    }

    /**
     * The work runs synchronously on the GL thread, so the result is ready when this returns; the
     * AtomicReference only carries it out of the Runnable.
     */
    public JBGLImageFrameBufferInputOutput processWithInputOutputBuffer(JBGLImageFrameBufferInputOutput inputOutputBuffer, boolean destroy) {
        final AtomicReference<JBGLImageFrameBufferInputOutput> inputOutput = new AtomicReference<JBGLImageFrameBufferInputOutput>();
        JBGLManager.getManager().runSyncOnGLThread(new Runnable() {
            @Override
            public void run() {

                if (processes.size() > 0) {

                    // 첫번째 인풋아웃풋 처리
                    inputOutput.set(inputOutputBuffer);

                    // 프로세스 그룹의 프로세스 개수대로
                    for (JBGLProcess process : processes) {

                        // 인풋아웃풋 버퍼 변경작업
                        inputOutput.set(process.processInputOutputBufferWithInputOutputBuffer(inputOutput.get()));

                        // 프로세스에서 전체 입력-영상 처리
                        process.processWithInputOutputBuffer(inputOutput.get(), destroy);

                        // 다음 프로세스를 위해 입력/출력 버퍼 교체
                        inputOutput.get().swapBuffers();
                    }

                    // Undoes the swap made after the last child, so outputBuffer again holds that
                    // child's result; with two children, the first output feeds the second, and
                    // the second's output ends up here.
                    inputOutput.get().swapBuffers();

                } else {
                    // With no children, the input passes through unchanged because the output is
                    // pointed at the same buffer.
                    inputOutput.set(inputOutputBuffer);
                    inputOutput.get().outputBuffer = inputOutput.get().inputBuffer;
                }
            }
        });

        if (destroy) destroy();

        return inputOutput.get();
    }

}

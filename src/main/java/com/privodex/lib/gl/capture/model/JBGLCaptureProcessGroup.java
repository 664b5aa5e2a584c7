/*
 * Turns a filter's group element into a GL process group. Each child is converted in the order it
 * was added, with the same simple flag, and the group then receives this element's opacity and
 * name.
 */
package com.privodex.lib.gl.capture.model;

import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;

import java.util.ArrayList;

/**
 * A filter's "processes" element: its processes run one after another as one GL process group
 * that carries the element's opacity.
 */
public class JBGLCaptureProcessGroup extends JBGLCaptureProcess {

    private final ArrayList<JBGLCaptureProcess> processes = new ArrayList<JBGLCaptureProcess>();

    public void addProcess(JBGLCaptureProcess process) {
        processes.add(process);
    }

    @Override
    public JBGLProcess getGLProcess(boolean simple) {
        JBGLProcessGroup group = new JBGLProcessGroup();
        for (JBGLCaptureProcess process : processes) {
            // The order of addition is the run order, so the first process added is applied first.
            group.addProcess(process.getGLProcess(simple));
        }
        group.setOpacity(opacity);
        group.name = name;
        // The one name serves as both the display name and the key name.
        group.keyName = name;
        return group;
    }
}

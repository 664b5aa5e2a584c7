package com.privodex.lib.gl.capture.model;

import android.content.Context;

import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.process.JBGLFilterImage;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;

import java.util.ArrayList;

/**
 * <p>GLCaptureFilter</p>
 * <p>필터에 대한 정보를 다루는 클래스.</p>
 * <p>해당 클래스에서 적용된 process 정보리스트를 생성하고, 필터에 대한 정보를 저장한다.</p>
 */
public class JBGLCaptureFilter {

    public static String FILTER_NAME_KEY = "CAPTURE_FILTER_KEY";

    /** 필터명. **/
    public String name;

    /** 필터 썸네일명. **/
    public String imageName;

    /** 필터 기본 opacity 값. **/
    public float defaultOpacity;

    /** 기본 opactity 적용 여부. **/
    public boolean resetOpacity;

    /** 프리미엄 필터 여부. **/
    public boolean premium;

    /** 리뷰용 무료 필터. **/
    public boolean freeWithReview;

    public JBGLCaptureTheme theme;

    /** 프로세스 정보 리스트. **/
    private ArrayList<JBGLCaptureProcess> processes;

    /** 전체 프로세스 정보 리스트에서 index 에 해당되는 데이터 객체 리턴. **/
    public JBGLCaptureProcess getProcessAtIndex(int index) {
        // Out-of-range indexes above the list size return null instead of throwing; negative ones
        // still throw.
        return processes.size() > index ? processes.get(index) : null;
    }

    public ArrayList<JBGLCaptureProcess> getProcesses() {
        return processes;
    }

    public JBGLCaptureFilter() {
        processes = new ArrayList<JBGLCaptureProcess>();
    }

    /** 필터에 담긴 프로세스 정보들을 그룹화하고 프로세스 계층구조를 만든다.**/
    public JBGLProcessGroup getGLProcess(final Context context, JBOrientation deviceOrientation, JBFlip flip) {
        JBGLProcessGroup processGroup = new JBGLProcessGroup();
        // A filter with no processes yields an empty group marked skip, so rendering can pass the
        // image through unchanged.
        if (processes.size() > 0) {
            for (JBGLCaptureProcess process : processes) {

                JBGLProcess glProcess = process.getGLProcess(false);
                processGroup.addProcess(glProcess);

                // Only image filters that ask for it get the transform; the flip argument is
                // ignored and NONE is always used with a rotation of 90.
                if (JBGLFilterImage.class.isInstance(glProcess)) {

                    JBGLFilterImage imageProcess = (JBGLFilterImage)glProcess;

                    // 텍스쳐 설정이 있는 프로세스에 전역 텍스쳐 트랜스폼 모드(카메라 설정) 적용.
                    if (imageProcess.useTextureTransformMode) {
                        imageProcess.textureTransformMode = JBGLTransformMode
                                .getTransformMode(deviceOrientation, JBFlip.NONE, 90);
                    }
                }

            }
        } else {
            processGroup.skip = true;
        }

        return processGroup;
    }

    /** 스크린용으로 변환된 필터에 담긴 프로세스 정보들을 그룹화하고 프로세스 계층구조를 만든다.**/
    public JBGLProcessGroup getSimpleGLProcess(final Context context, JBOrientation deviceOrientation, JBFlip flip) {
        JBGLProcessGroup processGroup = new JBGLProcessGroup();
        if (processes.size() > 0) {
            for (JBGLCaptureProcess process : processes) {

                // The screen version leaves out the SelfBlend, Blur, BlurBlend and Smoothing
                // processes and builds every other one in simple mode.
                if (!process.isComplexProcess()) {
                    JBGLProcess glProcess = process.getGLProcess(true);
                    processGroup.addProcess(glProcess);

                    if (JBGLFilterImage.class.isInstance(glProcess)) {

                        JBGLFilterImage imageProcess = (JBGLFilterImage)glProcess;

                        // 텍스쳐 설정이 있는 프로세스에 전역 텍스쳐 트랜스폼 모드(카메라 설정) 적용.
                        if (imageProcess.useTextureTransformMode) {
                            imageProcess.textureTransformMode = JBGLTransformMode
                                    .getTransformMode(deviceOrientation, JBFlip.NONE, 90);
                        }
                    }
                }

            }
        } else {
            processGroup.skip = true;
        }

        return processGroup;
    }

}

/*
 * Enum of UI notice kinds, each with a fixed int code from 0 to 7 in declaration order, converted
 * by asInt and fromInt. The codes are spelled out in switches instead of using ordinal(), so
 * reordering the constants keeps their codes, but a new constant needs a case in both methods.
 * fromInt maps any unknown code, such as 8 or -1, to FILTER_SHOW_HIDE_ANIMATED, the same constant
 * as 0, so only codes 0 to 7 come back unchanged.
 */
package com.privodex.lib.gl.capture.model;

/**
 * <p>JBGLCaptureNotice</p>
 */
public enum JBGLCaptureNotice {

    FILTER_SHOW_HIDE_ANIMATED,          // 필터 목록뷰 애니메이션
    WHITEBALANCE_SHOW_HIDE_ANIMATED,    // 화이트밸런스 쉐입 애니메이션
    PROCESS_SHOW_HIDE_ANIMATED,         // 프로세스 조절
    PROCESS_SHOW,                       // 프로세스 컨트롤
    WHITEBALANCE_PROCESS_SHOW_HIDE_ANIMATED,
    WHITEBALANCE_PROCESS_SHOW,
    FILTER_PROCESS_SHOW_HIDE_ANIMATED,
    FILTER_PROCESS_SHOW,
    ;

    public int asInt() {
        switch (this) {

            case FILTER_SHOW_HIDE_ANIMATED:
                return 0;

            case WHITEBALANCE_SHOW_HIDE_ANIMATED:
                return 1;

            case PROCESS_SHOW_HIDE_ANIMATED:
                return 2;

            case PROCESS_SHOW:
                return 3;

            case WHITEBALANCE_PROCESS_SHOW_HIDE_ANIMATED:
                return 4;

            case WHITEBALANCE_PROCESS_SHOW:
                return 5;

            case FILTER_PROCESS_SHOW_HIDE_ANIMATED:
                return 6;

            case FILTER_PROCESS_SHOW:
                return 7;

            // Every current constant has its own case, so this branch is reached only by a
            // constant added without one.
            default:
                return 0;

        }
    }

    public static JBGLCaptureNotice fromInt(int blendModeValue) {
        switch (blendModeValue) {

            case 0:
                return FILTER_SHOW_HIDE_ANIMATED;

            case 1:
                return WHITEBALANCE_SHOW_HIDE_ANIMATED;

            case 2:
                return PROCESS_SHOW_HIDE_ANIMATED;

            case 3:
                return PROCESS_SHOW;

            case 4:
                return WHITEBALANCE_PROCESS_SHOW_HIDE_ANIMATED;

            case 5:
                return WHITEBALANCE_PROCESS_SHOW;

            case 6:
                return FILTER_PROCESS_SHOW_HIDE_ANIMATED;

            case 7:
                return FILTER_PROCESS_SHOW;

            default:
                return FILTER_SHOW_HIDE_ANIMATED;

        }
    }

}

package com.privodex.lib.gl.capture.manager;

import android.content.Context;
import android.util.Log;

import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.gl.capture.util.JBGLCaptureThemeParser;
import com.privodex.lib.gl.model.JBGLTransformMode;
import com.privodex.lib.gl.process.JBGLFilterImage;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessGroup;
import com.privodex.lib.others.JBFlip;
import com.privodex.lib.others.JBOrientation;

import java.util.ArrayList;
import java.util.Random;

/**
 * <p>GLCaptureThemeManager</p>
 * <p>필터 정보 관리 클래스</p>
 * <p>Process 정보 관리 클래스</p>
 */
public class JBGLCaptureThemeManager {

    // JBGLCaptureThemeManager 관리용 로그 태그.
    private final String TAG = "JBGLCaptureThemeManager";

    // JBGLCaptureThemeManager 정적 참조 객체.
    private static JBGLCaptureThemeManager sharedInstance = null;

    // GL 프로세스 목록 정보 객체.
    // 목록 객체 정의 - 캡쳐 모듈에서 사용 할 Process 및 Filter 정보. (GL Context Render Safity 가 아닌그 외 객체 정보.)
    private static ArrayList<JBGLCaptureTheme> themes;
    private JBGLCaptureFilter currentFilter;
    private JBGLProcess currentGLProcess;
    private JBGLProcess cachingGLProcess;
    private JBGLCaptureFilter cachingFilter;

    /**
     * Replaces any previous instance without releasing it; releaseManager must come after this.
     */
    public static void newManager(Context context) {
        sharedInstance = new JBGLCaptureThemeManager(context);
    }

    public static JBGLCaptureThemeManager getManager() {
        return sharedInstance;
    }

    public static void releaseManager() {
        sharedInstance.release();
        sharedInstance = null;
    }

    /**
     * Themes are static and shared by every instance, so they can be loaded before or without
     * newManager.
     */
    public static void setThemes(String themeXmlPath) {
        themes = JBGLCaptureThemeParser.parse(themeXmlPath);
    }

    public static ArrayList<JBGLCaptureTheme> getThemes() {
        return themes;
    }

    public JBGLCaptureThemeManager(Context context) {
    }

    public void release() {
    }

    public JBGLProcess getCurrentGLProcess() {
        return currentGLProcess;
    }

    public JBGLCaptureFilter getCurrentFilter() {
        return currentFilter;
    }

    public String getCurrentFilterName() {
        return currentFilter.name;
    }

    public void setCurrentFilter(JBGLCaptureFilter filter) {
        // Both fields are cleared first, so a null filter leaves no current filter or process; the
        // previous process is kept aside for the release check below.
        final JBGLProcess previousGLProcess = currentGLProcess;
        currentFilter = null;
        currentGLProcess = null;

        if (filter != null) {
            Log.i(TAG, filter.name);

            if (previousGLProcess != null) {
                previousGLProcess.release();
            }

            currentFilter = filter;
            // Built against the shared camera's orientation and flip at the moment of selection;
            // refreshCurrentGLProcess updates it later when the orientation changes.
            currentGLProcess = currentFilter.getGLProcess(JBGLCamera.getCamera().getContext(),
                    JBGLCamera.getCamera().getScreenOrientation(), JBGLCamera.getCamera().getFlip());
        }
    }

    public JBGLProcess getCachingGLProcess() {
        return cachingGLProcess;
    }

    public JBGLCaptureFilter getCachingFilter() {
        return cachingFilter;
    }

    public void setCachingFilter(JBGLCaptureFilter cachingFilter) {
        this.cachingFilter = cachingFilter;
    }

    public void setCachingGLProcess(JBGLProcess cachingGLProcess) {
        this.cachingGLProcess = cachingGLProcess;
    }

    // 현재 필터와 다르고, 사용 가능하며, 프로세스가 있는 필터가 나올 때까지 무작위로 고른다.
    public JBGLCaptureFilter shuffleFilter() {
        JBGLCaptureFilter filter = currentFilter;

        // Loops until it draws a different filter that is unlocked and has at least one process;
        // if no such filter exists it never returns, and an empty theme list or empty theme makes
        // nextInt throw.
        while (filter == currentFilter || (filter.freeWithReview && !JBGLCapturePremiumService.getService().getFreed(JBGLCapturePremiumService.FreeType.FILTER)) || filter.getProcesses().size() == 0) {
            JBGLCaptureTheme theme = themes.get(new Random().nextInt(themes.size()));

            filter = theme.getFilters().get(new Random().nextInt(theme.getFilters().size()));
        }

        return filter;
    }

    /**
     * 현재 프로세스 그룹의 텍스쳐 트랜스폼 모드를 주어진 방향에 맞게 갱신한다.
     *
     * @param themeOrientation 적용할 방향.
     */
    public void refreshCurrentGLProcess(JBOrientation themeOrientation) {
        // Unlike the filter's own build, this passes a trailing 1 to getTransformMode.
        JBGLTransformMode transformMode = JBGLTransformMode.getTransformMode(themeOrientation, JBFlip.NONE, 90, 1);

        // Only groups are updated; a single non-group process keeps its old transform.
        if (currentGLProcess instanceof JBGLProcessGroup) {
            final JBGLProcessGroup processGroup = (JBGLProcessGroup) currentGLProcess;

            // 텍스쳐 트랜스폼 모드를 쓰는 이미지 필터에만 적용.
            for (JBGLProcess process : processGroup.getProcesses()) {
                if (process instanceof JBGLFilterImage) {
                    final JBGLFilterImage imageFilter = (JBGLFilterImage) process;
                    if (imageFilter.useTextureTransformMode) {
                        imageFilter.textureTransformMode = transformMode;
                    }
                }
            }
        }
    }

}

/*
 * Holds one parsed filter step, made of a name, an opacity and the raw attribute map, and builds
 * the matching GL process object from it. setProcessAttributes fills the fields, then getGLProcess
 * picks a process class by name, loads any LUT or texture bitmap named in the map, and copies the
 * opacity and labels onto it. The simple flag chooses thumbnail textures for on-screen preview,
 * and isComplexProcess names the steps that screen builders leave out. A name that matches no
 * branch falls back to a plain JBGLFilter.
 */
package com.privodex.lib.gl.capture.model;

import com.privodex.lib.gl.model.JBGLBlendMode;
import com.privodex.lib.gl.model.JBGLFillMode;
import com.privodex.lib.gl.process.JBGLFilter;
import com.privodex.lib.gl.process.JBGLFilterImageBlend;
import com.privodex.lib.gl.process.JBGLFilterLookup;
import com.privodex.lib.gl.process.JBGLFilterLookupOverlay;
import com.privodex.lib.gl.process.JBGLFilterSketch;
import com.privodex.lib.gl.process.JBGLFilterToon;
import com.privodex.lib.gl.process.JBGLProcess;
import com.privodex.lib.gl.process.JBGLProcessSmoothing;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.util.JBAssetUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <p>GLCaptureProcess</p>
 * <p>각 process 에 대한 정보를 다루는 클래스.</p>
 * <p>해당 클래스에서 이름, opacity 값을 설정하고 프로세스를 생성한다.</p>
 */
public class JBGLCaptureProcess {

    /** Logging **/
    private final String TAG = "JBGLCaptureProcess";

    /** 프로세스명. **/
    protected String name;

    /** 프로세스 opacity 값. **/
    protected float opacity;

    /** 각 프로세스가 담겨있는 필터 객체. **/
    protected JBGLCaptureFilter filter;

    /** 프로세스 속성 데이터 정보. **/
    private HashMap<String, Object> processData;

    public JBGLCaptureProcess() {
        processData = new HashMap<String, Object>();
    }

    /** 파싱된 프로세스 속성들과 각각의 값. **/
    public void setProcessAttributes(Map<String, String> map) {
        name = map.get("name");
        // parseFloat throws NullPointerException when "opacity" is missing and
        // NumberFormatException on text that is not a number. A value of "0.8" gives 0.8f.
        opacity = Float.parseFloat(map.get("opacity"));
        processData.clear();
        // Every value stays a String even though the map holds Object, and the String casts in
        // getGLProcess depend on this. The clear drops any attributes left from an earlier call.
        processData.putAll(map);
    }

    public boolean isComplexProcess() {

        // Exact, case-sensitive match, so "blur" is not counted as complex.
        return (name.equals("SelfBlend")
                || name.equals("Blur")
                || name.equals("BlurBlend")
                || name.equals("Smoothing"));
    }

    // 프로세스명

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // 프로세스가 담겨있는 필터 정보.

    public JBGLCaptureFilter getFilter() {
        return filter;
    }

    public void setFilter(JBGLCaptureFilter filter) {
        this.filter = filter;
    }

    // opacity

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * 프로세스에 정의된 이름과 파라미터 값에 따라 Process 객체를 생성한다.
     */
    public JBGLProcess getGLProcess() {
        // The no-argument form builds the full-quality process.
        return getGLProcess(false);
    }

    /**
     * 스크린 출력용 프로세스를 생성한다.
     */
    public JBGLProcess getSimpleGLProcess() {
        return getGLProcess(true);
    }

    /**
     * 프로세스에 정의된 이름과 파라미터 값에 따라 Process 객체를 생성한다.
     *
     * @param simple 단순출력용값 on/off
     */
    public JBGLProcess getGLProcess(boolean simple) {
        JBGLProcess glProcess = null;

        // name has to be set first, through setProcessAttributes or setName, or this equals call
        // throws.
        if (name.equals("LUT")) {
            String path = (String) processData.get("lut");

            JBGLFilterLookup lookup = new JBGLFilterLookup();
            lookup.setTexture(JBAssetUtil.getLUTBitmap(path));
            lookup.setOpacity(opacity);
            // The same map instance is assigned, not a copy, so a later setProcessAttributes call
            // changes what info shows.
            lookup.info = processData;
            // name gets the localized label, while keyName gets the same resource in US English as
            // a key that does not depend on locale.
            lookup.name = JBResource.getString("filter_opacity");
            lookup.keyName = JBResource.getString("filter_opacity", Locale.US);
            glProcess = lookup;

        } else if (name.equals("OverlayLUT")) {
            String path = (String) processData.get("lut");

            JBGLFilterLookupOverlay lookup = new JBGLFilterLookupOverlay();
            lookup.setTexture(JBAssetUtil.getLUTBitmap(path));
            lookup.setOpacity(opacity);
            lookup.info = processData;

            // overlay is optional; when it is absent the field keeps whatever value the lookup
            // object already holds.
            if (processData.get("overlay") != null) {
                lookup.overlay = Float.parseFloat((String) processData.get("overlay"));
            }

            lookup.name = JBResource.getString("filter_opacity");
            lookup.keyName = JBResource.getString("filter_opacity", Locale.US);
            glProcess = lookup;

        } else if (name.equals("Texture") || name.equals("Light Leak")) {
            JBGLFilterImageBlend blend = new JBGLFilterImageBlend();

            // 스크린용 미리보기는 썸네일 텍스쳐를 사용.
            String texture;
            // Simple mode loads "tex_thumb" and full mode loads "tex_normal".
            if (simple) {
                texture = (String) processData.get("tex_thumb");
            } else {
                texture = (String) processData.get("tex_normal");
            }

            blend.setTexture(JBAssetUtil.getTextureBitmap(texture));

            final JBGLBlendMode blendMode = JBGLBlendMode.fromString((String) processData.get("blend"));
            final JBGLFillMode fillMode = JBGLFillMode.fromString((String) processData.get("fill"));

            blend.setOpacity(opacity);
            blend.info = processData;
            blend.blendMode = blendMode;
            blend.imageFillMode = fillMode;

            // Marks the blend so the filter's group builders overwrite its textureTransformMode
            // with one derived from device orientation.
            blend.useTextureTransformMode = true;

            // Optional, and parsed from text as with opacity.
            if (processData.get("blend_opacity") != null) {
                blend.blendOpacity = Float.parseFloat((String) processData.get("blend_opacity"));
            }

            // Texture and Light Leak share every setup step and differ only in their labels.
            if (name.equals("Texture")) {
                blend.name = JBResource.getString("filter_texture");
                blend.keyName = JBResource.getString("filter_texture", Locale.US);
            } else {
                blend.name = JBResource.getString("filter_light_leak");
                blend.keyName = JBResource.getString("filter_light_leak", Locale.US);
            }

            glProcess = blend;

        } else if (name.equals("Sketch")) {
            JBGLFilterSketch sketch = new JBGLFilterSketch();
            sketch.setOpacity(opacity);
            sketch.info = processData;

            sketch.name = JBResource.getString("filter_opacity");
            sketch.keyName = JBResource.getString("filter_opacity", Locale.US);
            glProcess = sketch;

        } else if (name.equals("Toon")) {
            JBGLFilterToon toon = new JBGLFilterToon();
            toon.setOpacity(opacity);
            toon.info = processData;

            toon.name = JBResource.getString("filter_opacity");
            toon.keyName = JBResource.getString("filter_opacity", Locale.US);
            glProcess = toon;

        } else if (name.equals("Smoothing")) {
            // Unlike the other branches, smoothing gets no info map.
            JBGLProcessSmoothing smoothing = new JBGLProcessSmoothing();
            smoothing.setOpacity(opacity);

            smoothing.name = JBResource.getString("filter_skin_smoothing");
            smoothing.keyName = JBResource.getString("filter_skin_smoothing", Locale.US);

            glProcess = smoothing;
        } else {
            // Any name not matched above, including SelfBlend, Blur and BlurBlend, gives a
            // JBGLFilter with no opacity, info or labels set here.
            glProcess = new JBGLFilter();
        }

        return glProcess;
    }

}

/*
 * Describes one drawable part of a layout, a slot, shape, image or glass, read from attributes.
 * Its frame is combined with a target size to place it. getDrawPath builds either a rectangle from
 * that frame or a path loaded from an SVG asset, which it fits to the target size. Per-element
 * flags parsed from attributes go into an options map, and clone copies everything through the
 * copy constructor.
 */
package com.privodex.lib.layout;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.privodex.lib.others.geometry.JBRect;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.others.util.JBParseUtil;
import com.larvalabs.svgandroid.SVGJBParser;

import java.util.HashMap;
import java.util.Map;

public class JBLayoutElement implements Cloneable {

    private static String TAG = "JBLayoutElement";

    public Type type;

    // Layout Element 태그 ID
    public int tag;

    // Layout Element 원본 영역
    public JBRect<Float> frame;

    // Layout Element 소스 이름
    public String source;

    /**
     * ARGB color; fully transparent when no backgroundColor attribute is given.
     */
    public int backgroundColor;

    // Layout SVG Path 정보
    // file- 으로 시작할시 해당 SVG 이름을 찾아서 설정
    public boolean usePathFile;
    /**
     * SVG asset name without the "file-" prefix or the ".svg" extension.
     */
    public String pathFileName;

    // 투명 마스크 사용 여부
    public boolean useTransparentMask;

    public enum Type {
        NONE, SLOT, SHAPE, IMAGE, GLASS;

        public static Type fromString(String typeString) {
            return typeString.equals("slot") ? SLOT :
                   typeString.equals("shape") ? SHAPE :
                   typeString.equals("image") ? IMAGE :
                   typeString.equals("glass") ? GLASS : NONE;
        }

        public String asString() {
            return  this == SLOT ? "slot" :
                    this == SHAPE ? "shape" :
                    this == IMAGE ? "image" :
                    this == GLASS ? "glass" : "none";
        }

    }

    // Layout 그리기 옵션
    private Map<String, Object> options = new HashMap<String, Object>();

    // Layout Element 복사 생성자
    public JBLayoutElement(JBLayoutElement element) {

        // frame gets a fresh JBRect, so the copy's frame is separate from the source's.
        this.type = element.type;
        this.tag = element.tag;
        this.frame = new JBRect<Float>();
        this.frame.set(element.frame);
        this.pathFileName = element.pathFileName;
        this.usePathFile = element.usePathFile;
        this.useTransparentMask = element.useTransparentMask;
        this.source = element.source;
        this.backgroundColor = element.backgroundColor;
        // Entries are copied into this element's own map; the values themselves are shared.
        this.options.putAll(element.getOptions());
    }

    // Layout Element Attribute 생성자
    public JBLayoutElement(Map<String, String> attributesMap) {
        // Unknown types become NONE, and frame stays null when there is no frame attribute.
        this.type = Type.fromString(attributesMap.get("type"));
        if (attributesMap.containsKey("frame")) this.frame = JBRect.getFloatRect(attributesMap.get("frame"));
        if (attributesMap.containsKey("source")) this.source = attributesMap.get("source");
        // Any path containing "file" switches to an SVG file; other path values are ignored and
        // the frame rectangle is used.
        if (attributesMap.containsKey("path") && attributesMap.get("path").contains("file")) {
            this.usePathFile = true;
            // E.g. "file-heart" gives pathFileName "heart", which getSVGPath turns into
            // elementAssetPath + "/heart.svg".
            this.pathFileName = attributesMap.get("path").replace("file-", "");
        }

        if (attributesMap.containsKey("transparentMask")) {
            // Only the exact string "1" turns the mask on.
            if (attributesMap.get("transparentMask").equals("1"))
                this.useTransparentMask = true;
        }

        if (attributesMap.containsKey("backgroundColor")) this.backgroundColor = JBParseUtil.getColor(attributesMap.get("backgroundColor"));
        else this.backgroundColor = Color.argb(0, 0, 0, 0);

        // Boolean.parseBoolean gives true only for "true" in any case, so other values are stored
        // as false; absent keys are not stored at all.
        if (attributesMap.containsKey("useViewPXCorrection")) this.options.put("useViewPXCorrection", Boolean.parseBoolean(attributesMap.get("useViewPXCorrection")));
        if (attributesMap.containsKey("useSavePXCorrection")) this.options.put("useSavePXCorrection", Boolean.parseBoolean(attributesMap.get("useSavePXCorrection")));
        if (attributesMap.containsKey("animateAppear")) this.options.put("animateAppear", Boolean.parseBoolean(attributesMap.get("animateAppear")));
        // A non-numeric strength throws NumberFormatException.
        if (attributesMap.containsKey("strength")) this.options.put("strength", Float.parseFloat(attributesMap.get("strength")));
    }

    @Override
    public JBLayoutElement clone() {
        return new JBLayoutElement(this);
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    /**
     * Unscaled version: the rectangle uses the raw frame, and the SVG path is returned
     * untransformed. If opening or parsing throws, the method returns null.
     */
    public Path getDrawPath() {

        Path path = null;
        if (!usePathFile) {

            path = new Path();
            path.addRect(frame.getRectF(), Path.Direction.CW);

        } else {
            try {
                path = SVGJBParser.getPathFromInputStream(JBAssetUtil.open(getSVGPath()));
            } catch (Exception e) {
            }
        }
        return path;
    }

    /**
     * The SVG path is moved so its bounds start at 0,0, scaled by size, then shifted to the scaled
     * frame origin. E.g. bounds left and top 5, size 100x200 and frame origin (0.1,0.2): translate
     * (-5,-5), scale by 100 and 200, then shift by (10,40). Failures give null.
     */
    public Path getDrawPath(JBSize<Float> size) {
        Path path = null;

        if (!usePathFile) {

            path = new Path();
            path.addRect(getFrame(size).getRectF(), Path.Direction.CW);

        } else {

            try {
                path = SVGJBParser.getPathFromInputStream(JBAssetUtil.open(getSVGPath()));

                if (path != null) {
                    RectF rectBounds = new RectF();
                    path.computeBounds(rectBounds, true);

                    Matrix matrix = new Matrix();
                    matrix.postTranslate(-rectBounds.left, -rectBounds.top);
                    matrix.postScale(size.width, size.height);
                    matrix.postTranslate(frame.origin.x * size.width, frame.origin.y * size.height);
                    path.transform(matrix);
                }

            } catch (Exception e) {
                e.printStackTrace();
                path = null;
            }
        }
        return path;
    }

    /**
     * Same scaling as the attachment frame: each component is multiplied by the target width or
     * height.
     */
    public JBRect<Float> getFrame(JBSize<Float> size) {
        Float x = frame.origin.x * size.width;
        Float y = frame.origin.y * size.height;
        Float width = frame.size.width * size.width;
        Float height = frame.size.height * size.height;
        return new JBRect<Float>(x, y, width, height);
    }

    public String getSVGPath() {
        return JBLayoutSetting.elementAssetPath + "/" + pathFileName + ".svg";
    }

    public String getSourcePath(String extension) {
        return JBLayoutSetting.elementAssetPath + "/" + source + "." + extension;
    }
}

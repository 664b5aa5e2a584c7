/*
 * Holds one decoration placed on a layout, a stamp or a text, with a frame read from its
 * attributes. getFrame multiplies that frame by a target size, and getSourcePath builds the asset
 * path of its source. Copies are independent through the copy constructor.
 */
package com.privodex.lib.layout;

import com.privodex.lib.others.geometry.JBRect;
import com.privodex.lib.others.geometry.JBSize;

import java.util.Map;

public class JBLayoutAttachment implements Cloneable {

    public Type type;

    // Layout Attachment 원본 영역
    public JBRect<Float> frame = new JBRect<Float>();
    /**
     * Asset name without extension; getSourcePath appends one.
     */
    public String source;

    public static enum Type {

        STAMP, TEXT, NONE;

        public static Type fromString(String typeString) {
            return typeString.equals("stamp") ? STAMP :
                    typeString.equals("text") ? TEXT : NONE;
        }

        public String asString() {
            return  this == STAMP ? "stamp" :
                    this == TEXT ? "text" : "none";
        }
    }

    // Layout Attachment 복사 생성자
    public JBLayoutAttachment(JBLayoutAttachment attachment) {
        type = attachment.type;
        frame.set(attachment.frame);
        source = attachment.source;
    }

    // Layout Attachment Attribute 생성자
    public JBLayoutAttachment(Map<String, String> attributesMap) {
        // Unknown types become NONE; frame and source are optional and keep their defaults when
        // absent.
        type = Type.fromString(attributesMap.get("type"));
        if (attributesMap.containsKey("frame")) frame.set(JBRect.getFloatRect(attributesMap.get("frame")));
        if (attributesMap.containsKey("source")) this.source = attributesMap.get("source");
    }

    @Override
    public JBLayoutAttachment clone() {
        return new JBLayoutAttachment(this);
    }

    /**
     * Multiplies each frame component by the target size, e.g. frame (0.1,0.2,0.5,0.5) with size
     * 200x100 gives (20,20,100,50).
     */
    public JBRect<Float> getFrame(JBSize<Float> size) {
        Float x = frame.origin.x * size.width;
        Float y = frame.origin.y * size.height;
        Float width = frame.size.width * size.width;
        Float height = frame.size.height * size.height;
        return new JBRect<Float>(x, y, width, height);
    }

    public String getSourcePath(String extension) {
        return JBLayoutSetting.attachmentAssetPath + "/" + source + "." + extension;
    }

}

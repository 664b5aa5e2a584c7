/*
 * Describes one named group of layouts shown as a text or image entry, with display sizes read
 * from attributes. The constructor multiplies the size, font size and image size by
 * JBLayoutUtil.getDefaultScale(). The layouts belonging to the group live in a list that is
 * reached and filled through getLayouts.
 */
package com.privodex.lib.layout;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JBLayoutCollection {

    public static enum Type {
        NONE, TEXT, IMAGE;


        public static Type fromString(String typeString) {
            return typeString.equals("text") ? TEXT : typeString.equals("image") ? IMAGE : NONE;
        }

        public String asString() {
            return this == TEXT ? "text" : this == IMAGE ? "image" : "none";
        }

    }

    // Layout Collection 속성
    public Type type;
    public String name;

    public String text;
    public String imageName;

    /**
     * Not set by the constructor.
     */
    public JBSize<Float> ratio = new JBSize<Float>();
    public JBSize<Float> size = new JBSize<Float>();
    public JBSize<Float> imageSize = new JBSize<Float>();

    public float textFontSize;

    // Layout Collection Premium 여부
    public boolean premium;

    // Layout 리스트
    private List<JBLayout> layouts = new ArrayList<JBLayout>();

    public JBLayoutCollection(Map<String, String> attributeMap) {
        type = Type.fromString(attributeMap.get("type"));
        name = attributeMap.get("name");
        text = attributeMap.get("text");
        imageName = attributeMap.get("image");
        size.set(JBLayoutUtil.getFloatSize(attributeMap.get("size")));

        // The parsed size is replaced by its scaled value, so size is never left unscaled.
        size.set(size.width * JBLayoutUtil.getDefaultScale(), size.height * JBLayoutUtil.getDefaultScale());

        // A font size of 15 is used when absent; both paths scale the value.
        if (attributeMap.containsKey("text_font_size")) textFontSize = Float.parseFloat(attributeMap.get("text_font_size")) * JBLayoutUtil.getDefaultScale();
        else textFontSize = 15 * JBLayoutUtil.getDefaultScale();

        // Defaults to 20x20 when absent, and is scaled on the next line in either case.
        if (attributeMap.containsKey("image_size")) imageSize.set(JBSize.getFloatSize(attributeMap.get("image_size")));
        else imageSize.set(20F, 20F);

        imageSize.set(imageSize.width * JBLayoutUtil.getDefaultScale(), imageSize.height * JBLayoutUtil.getDefaultScale());

        // Only "1" gives true; otherwise premium stays false.
        if (attributeMap.containsKey("premium")) premium = Integer.parseInt(attributeMap.get("premium")) == 1;
    }

    public List<JBLayout> getLayouts() {
        return layouts;
    }

    /**
     * Always returns null; thumbnails come from getThumbnailDrawable.
     */
    public Bitmap getThumbnailBitmap() {
        return null;
    }

    public Drawable getThumbnailDrawable() {
        return JBResource.getDrawable(imageName);
    }

    /**
     * Reads the first layout's type, falling back to NONE when that entry is null.
     */
    public JBLayout.Type getFirstLayoutType() {
        JBLayout layout = layouts.get(0);
        return layout != null ? layout.type : JBLayout.Type.NONE;
    }

    // 로깅 메소드

    public void log() {
        Log.i("JBLayout", "Collection : " + this.name);
        List<JBLayout> layouts = this.getLayouts();
        for (JBLayout layout : layouts) {
            layout.log();
        }
    }

}

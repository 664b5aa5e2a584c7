/*
 * Collects ItemInfo entries in insertion order and hands them out by index. Each ItemInfo is fixed
 * at construction apart from its subTexture link, which can chain one texture onto another.
 */
package com.privodex.rookie.texture;

import java.util.ArrayList;

/**
 * A list of textures (or light leaks), as XmlParser.parseTextureXML reads them.
 */
public class TextureObject {

    /** One texture: its asset, how it fills and blends, and an optional second layer. */
    public static class ItemInfo {
        /**
         * fill and blending are kept as the raw strings given to the constructor; nothing here
         * checks them.
         */
        private final String name, resourceName, fill, blending;
        private final float opacity;
        private final boolean premium;
        /**
         * Public and mutable so it can be attached after construction; null means no second layer.
         */
        public ItemInfo subTexture;

        public ItemInfo(String name, String resourceName, String fill, String blending, float opacity, boolean premium) {
            this.name = name;
            this.resourceName = resourceName;
            this.fill = fill;
            this.blending = blending;
            this.opacity = opacity;
            this.premium = premium;
        }

        public String getTextureName() {
            return name;
        }

        public String getTextureResourceName() {
            return resourceName;
        }

        public String getTextureFill() {
            return fill;
        }

        public String getTextureBlending() {
            return blending;
        }

        public float getTextureOpacity() {
            return opacity;
        }

        public boolean isPremium() {
            return premium;
        }
    }

    private final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();

    public void addItemInfo(ItemInfo item) {
        items.add(item);
    }

    public int getItemSize() {
        return items.size();
    }

    /**
     * position must be in 0..getItemSize()-1; ArrayList.get throws IndexOutOfBoundsException
     * otherwise.
     */
    public ItemInfo getItemInfo(int position) {
        return items.get(position);
    }
}

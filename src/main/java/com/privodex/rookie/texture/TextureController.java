/*
 * Three static TextureObject slots, null until assigned; the class has no logic of its own.
 */
package com.privodex.rookie.texture;

/**
 * The texture and light-leak lists (XmlParser.parseTextureXML fills the stores); textureList is
 * the one the open editor shows.
 */
public class TextureController {

    public static TextureObject storeTextureList;
    public static TextureObject storeLightLeakList;
    public static TextureObject textureList;
}

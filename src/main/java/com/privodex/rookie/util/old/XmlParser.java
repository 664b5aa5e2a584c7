/*
 * Loads catalogues from XML files in the app's assets into static lists of other classes,
 * replacing what was there. Every file goes through elements, which parses the whole document and
 * collects elements of one tag at any depth. An unreadable file yields an empty list rather than
 * failing. Engine data is matched to filters already loaded, so parseFilterXML must run before
 * parseEngineDataXML.
 */
package com.privodex.rookie.util.old;

import android.content.Context;
import android.util.Log;

import com.privodex.rookie.action.ActionFilterController;
import com.privodex.rookie.deco.shape.ShapeObject;
import com.privodex.rookie.deco.sticker.StickerObject;
import com.privodex.rookie.filter.FilterEngineData;
import com.privodex.rookie.filter.FilterObject;
import com.privodex.rookie.filter.ThemeObject;
import com.privodex.rookie.texture.TextureController;
import com.privodex.rookie.texture.TextureObject;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the editor's catalogues from the XML assets under xml/: filter groups, the filters'
 * engines, textures and light leaks, stickers and shapes.
 */
public class XmlParser {

    private static final String TAG = "XmlParser";

    /** Filter groups ("group" elements holding their "filter"s) into ActionFilterController.themes. */
    public void parseFilterXML(Context context) {
        ArrayList<ThemeObject> themes = new ArrayList<ThemeObject>();
        // The running offset of each group's first filter in one flat numbering, e.g. groups of 5
        // and 3 filters start at 0 and 5.
        int startIndex = 0;
        for (Element element : elements(context, "xml/filter.xml", "group")) {
            ThemeObject theme = new ThemeObject(element);
            theme.setFilterStartIndex(startIndex);
            startIndex += theme.getFilterCount();
            themes.add(theme);
        }
        // Assigned once the list is complete; if the file cannot be read, the groups become an
        // empty list.
        ActionFilterController.themes = themes;
    }

    /** Each "engine" goes to the filters whose code is the engine's name; parse the filters first. */
    public void parseEngineDataXML(Context context) {
        // Every filter in every group is checked, so one engine can serve several filters; if two
        // engines share a name, the later one wins.
        for (Element element : elements(context, "xml/engine.xml", "engine")) {
            FilterEngineData engine = new FilterEngineData(element);
            for (ThemeObject theme : ActionFilterController.themes) {
                for (FilterObject filter : theme.getFilterList()) {
                    if (engine.getName().equals(filter.getFilterCode()))
                        filter.setEngineData(engine);
                }
            }
        }
    }

    /** "texture" and "lightleak" elements, each with an optional second layer "sub". */
    public void parseTextureXML(Context context) {
        // Both lists come from texture.xml, told apart by element tag.
        TextureController.storeTextureList = textures(context, "texture");
        TextureController.storeLightLeakList = textures(context, "lightleak");
        // The list shown first is this same object, not a copy.
        TextureController.textureList = TextureController.storeTextureList;
    }

    /** "category" elements holding their "sticker" images. */
    public void parseStickerXML(Context context) {
        ArrayList<StickerObject> categories = new ArrayList<StickerObject>();
        for (Element element : elements(context, "xml/sticker.xml", "category")) {
            // The category keeps both attributes, and its images are added in document order.
            StickerObject category = new StickerObject(element.getAttribute("name"), element.getAttribute("flurry"));
            // Searches all descendants, not just direct children.
            NodeList stickers = element.getElementsByTagName("sticker");
            for (int i = 0; i < stickers.getLength(); i++)
                category.addItemName(((Element) stickers.item(i)).getAttribute("file"));
            categories.add(category);
        }
        StickerObject.stickerCategoryList = categories;
    }

    public void parseShapeXML(Context context) {
        ArrayList<ShapeObject> shapes = new ArrayList<ShapeObject>();
        for (Element element : elements(context, "xml/shape.xml", "shape"))
            shapes.add(new ShapeObject(element.getAttribute("name"), element.getAttribute("file")));
        ShapeObject.shapeList = shapes;
    }

    private static TextureObject textures(Context context, String tag) {
        TextureObject list = new TextureObject();
        for (Element element : elements(context, "xml/texture.xml", tag)) {
            TextureObject.ItemInfo item = textureItem(element);
            // Only the first "sub" counts; because the search reaches all descendants, a deeper
            // nested one would count too.
            NodeList sub = element.getElementsByTagName("sub");
            if (sub.getLength() > 0)
                item.subTexture = textureItem((Element) sub.item(0));
            list.addItemInfo(item);
        }
        return list;
    }

    private static TextureObject.ItemInfo textureItem(Element element) {
        return new TextureObject.ItemInfo(element.getAttribute("name"), element.getAttribute("resource"),
                element.getAttribute("fill"), element.getAttribute("blend"),
                Float.parseFloat(element.getAttribute("opacity")), "YES".equalsIgnoreCase(element.getAttribute("premium")));
    }

    /** The file's elements with the tag, in document order; none when the file cannot be read. */
    private static ArrayList<Element> elements(Context context, String path, String tag) {
        ArrayList<Element> list = new ArrayList<Element>();
        try (InputStream is = context.getAssets().open(path)) {
            // Makes a fresh factory and builder on every call; getElementsByTagName returns
            // matches at any depth, in document order.
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++)
                list.add((Element) nodes.item(i));
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + path, e);
        }
        return list;
    }
}

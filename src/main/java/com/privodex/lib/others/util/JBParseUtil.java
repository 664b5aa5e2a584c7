/*
 * Turns XML attributes into name-to-value maps, from SAX Attributes or from DOM Elements. It also
 * parses colour strings in hex or brace form.
 */
package com.privodex.lib.others.util;

import android.graphics.Color;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.Attributes;

import java.util.HashMap;
import java.util.Map;

/** Reads XML attributes and colour strings. */
public class JBParseUtil {

    public static Map<String, String> getAttributeMap(Attributes attributes) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getLocalName(i);
            // Parsers that are not namespace-aware give an empty local name, so the qualified name
            // is used instead.
            map.put(name == null || name.isEmpty() ? attributes.getQName(i) : name, attributes.getValue(i));
        }
        return map;
    }

    public static Map<String, String> getAttributeMap(Element element) {
        Map<String, String> map = new HashMap<>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            // Keys are the qualified node names, prefix included.
            map.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        return map;
    }

    /** "#RRGGBB", "#AARRGGBB", or "{r,g,b,a}" with 0-255 channels and alpha 0-1. */
    public static int getColor(String string) {
        // Hex strings go to Color.parseColor, which throws IllegalArgumentException on an unknown
        // format.
        if (string.trim().startsWith("#")) return Color.parseColor(string.trim());
        String[] parts = string.replaceAll("[{}\\s]", "").split(",");
        // Alpha is optional and scaled: "{255,0,0,0.5}" gives red 255 with alpha round(127.5)=128,
        // and "{0,0,255}" is opaque blue.
        float alpha = parts.length > 3 ? Float.parseFloat(parts[3]) : 1f;
        return Color.argb(Math.round(alpha * 255), Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }
}

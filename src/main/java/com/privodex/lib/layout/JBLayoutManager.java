/*
 * Holds the parsed layout collections in a static map keyed by collection name, so the data is
 * shared by every instance. setLayouts must run before the lookups find anything; getLayout
 * searches all collections for a layout name.
 */
package com.privodex.lib.layout;

import java.util.HashMap;
import java.util.Map;

public class JBLayoutManager {

    private final String TAG  = "JBLayoutManager";

    private static JBLayoutManager sharedInstance = null;

    /**
     * Static, so getManager's instance and any other instance see the same collections.
     */
    private static Map<String, JBLayoutCollection> collections = new HashMap<String, JBLayoutCollection>();

    public static JBLayoutManager getManager() {
        if (sharedInstance == null) sharedInstance = new JBLayoutManager();
        return sharedInstance;
    }

    public JBLayoutManager() {}

    public static void setLayouts(String xmlPath) {
        // Clearing first drops collections missing from the new XML.
        collections.clear();
        collections.putAll(JBLayoutParser.parse(xmlPath));
    }

    public JBLayoutCollection getCollection(String name) {
        return collections.get(name);
    }

    /**
     * Returns the first layout with a matching name, or null if there is none. HashMap order is
     * unspecified, so a name used in two collections may resolve to either.
     */
    public JBLayout getLayout(String name) {
        JBLayout findLayout = null;
        for (String key : collections.keySet()) {
            JBLayoutCollection collection = collections.get(key);
            for (JBLayout layout : collection.getLayouts()) {
                if (layout.name.equals(name)) {
                    findLayout = layout;
                    break;
                }
            }
            if (findLayout != null) break;
        }
        return findLayout;
    }

}

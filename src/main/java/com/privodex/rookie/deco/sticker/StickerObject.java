/*
 * Holds one category's name, its analytics name and an ordered list of sticker asset paths, added
 * one at a time.
 */
package com.privodex.rookie.deco.sticker;

import java.util.ArrayList;

/**
 * One sticker category and its sticker images (asset paths), as XmlParser.parseStickerXML reads them.
 */
public class StickerObject {

    /**
     * Read without null checks by the sticker picker and StickerItemInfo, so it must be filled
     * before they run. An index into this list is the category number they pass around.
     */
    public static ArrayList<StickerObject> stickerCategoryList;

    private final String categoryName;
    private final String flurry;
    private final ArrayList<String> itemNames = new ArrayList<String>();

    public StickerObject(String categoryName, String flurry) {
        this.categoryName = categoryName;
        this.flurry = flurry;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /** The category's name in analytics events. */
    public String getFlurry() {
        return flurry;
    }

    public void addItemName(String itemName) {
        itemNames.add(itemName);
    }

    public int getItemCount() {
        return itemNames.size();
    }

    public String getItemName(int position) {
        // position follows the order of addItemName calls, starting at 0; an out-of-range position
        // throws.
        return itemNames.get(position);
    }
}

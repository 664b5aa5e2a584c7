package com.privodex.rookie.action;

import com.privodex.rookie.filter.ThemeObject;

import java.util.ArrayList;

/**
 * The filter editor (#10 writes the controller itself). Holds the filter groups that
 * XmlParser.parseFilterXML reads at start-up.
 */
public class ActionFilterController {

    public static ArrayList<ThemeObject> themes;
}

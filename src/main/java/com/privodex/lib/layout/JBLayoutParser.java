/*
 * Parses an XML layout asset with a SAX handler into a map keyed by collection name. Tags are
 * handled in document order: a collection tag becomes the current collection, each layout tag is
 * appended to it, and attachment and element tags go to the layout added to it most recently. Any
 * exception is printed and the map built so far is returned.
 */
package com.privodex.lib.layout;

import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.others.util.JBParseUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class JBLayoutParser {

    private static final String TAG = "JBLayoutParser";

    /**
     * Returns an empty map if the asset cannot be opened or parsed before the first collection
     * tag; a duplicate collection name replaces the earlier entry.
     */
    public static Map<String, JBLayoutCollection> parse(String filePath) {

        final Map<String, JBLayoutCollection> collectionMap = new HashMap<String, JBLayoutCollection>();

        try {
            InputStream is = JBAssetUtil.open(filePath);
            SAXParserFactory spFactory = SAXParserFactory.newInstance();
            // The handler matches localName, which a parser fills only when namespace-aware.
            spFactory.setNamespaceAware(true);
            SAXParser saxParser = spFactory.newSAXParser();

            saxParser.parse(is, new DefaultHandler() {

                private JBLayoutCollection layoutCollection;
                private int slotNumber;

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    if (localName != null) {

                        Map<String, String> attributeMap = JBParseUtil.getAttributeMap(attributes);

                        if (localName.equals("collection")) {

                            layoutCollection = new JBLayoutCollection(attributeMap);
                            collectionMap.put(layoutCollection.name, layoutCollection);

                        } else if (localName.equals("layout")) {

                            JBLayout layout = new JBLayout(attributeMap);
                            layout.setCollection(layoutCollection);
                            layoutCollection.getLayouts().add(layout);

                            // Reset here so slot counting restarts at 0 for every layout.
                            slotNumber = 0;

                        } else if (localName.equals("attachment")) {

                            // Attachments and elements attach to the last layout added, so a
                            // layout tag must come before them in the current collection.
                            JBLayout layout = layoutCollection.getLayouts().get(layoutCollection.getLayouts().size() - 1);
                            JBLayoutAttachment attachment = new JBLayoutAttachment(attributeMap);
                            layout.getAttachments().add(attachment);

                        } else if (localName.equals("element")) {

                            JBLayout layout = layoutCollection.getLayouts().get(layoutCollection.getLayouts().size() - 1);
                            JBLayoutElement element = new JBLayoutElement(attributeMap);
                            layout.getElements().add(element);

                            // type is slot
                            if (element.type == JBLayoutElement.Type.SLOT) {

                                // A slot takes the running counter unless it has an explicit
                                // slotNumber; e.g. three slots where only the second has
                                // slotNumber="5" get tags 0, 5, 2, stored at slot index positions
                                // 0, 1, 2.
                                int number = slotNumber;

                                // set number
                                if (attributeMap.containsKey("slotNumber")) {
                                    number = Integer.parseInt(attributeMap.get("slotNumber"));
                                }

                                element.tag = number;
                                // The list position is the running counter, not the chosen number,
                                // so entries keep document order.
                                layout.getSlotIndexes().set(slotNumber, number);

                                // plus slot number
                                slotNumber++;
                            }

                        }

                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return collectionMap;
    }

}

/*
 * Builds one photo layout from an XML attribute map and keeps the values that drawing reads. The
 * attribute constructor picks which attributes to read by layout type and fills the ratio, base
 * size, slot count and a map of drawing options. It then snapshots those values as defaults.
 * Static helpers turn the packed attribute strings into points, slot lists, pivots and ratios.
 * changeAspect and exchangeAspect rewrite ratio, baseSize and options in place, so a holder of the
 * options map sees the change. Elements and attachments are only added by the copy constructor
 * here; otherwise they are reached through the lists the getters return.
 */
package com.privodex.lib.layout;

import android.util.Log;

import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class JBLayout implements Cloneable {

    private final static String TAG = "JBLayout";

    public Type type;
    public String name;
    /**
     * Number of slots; after the attribute constructor, slotIndexes holds 0 to slotCount-1.
     */
    public int slotCount;
    private JBLayoutCollection collection;

    public String flurryName;

    public boolean premium;

    // Layout 비율 및 기준 비율값
    public JBSize<Float> defaultRatio = new JBSize<Float>();
    /**
     * Current ratio. defaultRatio keeps the value read at construction, so changeAspect can
     * restore it or swap from it.
     */
    public JBSize<Float> ratio = new JBSize<Float>();
    public JBSize<Float> defaultBaseSize = new JBSize<Float>();
    public JBSize<Float> baseSize = new JBSize<Float>();

    // Layout 옵션
    private HashMap<String, Object> defaultOptions = new HashMap<String, Object>();
    /**
     * Live drawing options. Its contents are replaced with clear and putAll rather than by
     * reassignment, so a map obtained from getOptions stays current.
     */
    private HashMap<String, Object> options = new HashMap<String, Object>();

    // Slot 인덱스 저장
    private List<Integer> slotIndexes = new ArrayList<Integer>();

    // Layout 구성요소 저장
    private List<JBLayoutElement> elements = new ArrayList<JBLayoutElement>();
    private List<JBLayoutAttachment> attachments = new ArrayList<JBLayoutAttachment>();

    /**
     * Unknown strings map to NONE. PATHS can be parsed, but the attribute constructor has no
     * branch for it, so it sets no ratio, base size, options or slots for that type.
     */
    public static enum Type {
        NONE, JOIN, MOLDIV_BASIC, PATHS, MAGAZINE;


        /**
         * Matching is exact and case-sensitive; a null argument throws NullPointerException
         * because equals is called on it.
         */
        public static Type fromString(String typeString) {
            return typeString.equals("join") ? JOIN : typeString.equals("moldiv-basic") ? MOLDIV_BASIC : typeString.equals("paths") ? PATHS : typeString.equals("magazine") ? MAGAZINE : NONE;
        }

        public String asString() {
            return this == JOIN ? "join" : this == MOLDIV_BASIC ? "moldiv-basic" : this == PATHS ? "paths" : this == MAGAZINE ? "magazine" : "none";
        }

    }

    /**
     * Copies every attribute of the DOM element into a name-to-value map, the form the
     * constructors of this package read.
     */
    public static Map<String, String> getAttributeMap(Element element) {
        Map<String, String> attributesMap = new HashMap<String, String>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            attributesMap.put(attribute.getNodeName(), attribute.getNodeValue());
        }
        return attributesMap;
    }

    /**
     * Points are comma-separated x:y pairs, e.g. "0:0,1:0.5" gives (0,0) and (1,0.5); a pair
     * without a colon throws ArrayIndexOutOfBoundsException.
     */
    public static List<JBPoint<Float>> getPoints(String moldivPoints) {
        List<JBPoint<Float>> points = new ArrayList<JBPoint<Float>>();
        String[] pointsListArray = moldivPoints.split("\\,");
        for (String pointsArray : pointsListArray) {
            String[] point = pointsArray.split("\\:");
            points.add(new JBPoint<Float>(Float.parseFloat(point[0]), Float.parseFloat(point[1])));
        }
        return points;
    }

    /**
     * Slots are separated by " / " and their indexes by commas, e.g. "0,1,2 / 2,3" gives
     * [[0,1,2],[2,3]].
     */
    public static List<List<Integer>> getSlots(String moldivSlots) {
        List<List<Integer>> slots = new ArrayList<List<Integer>>();
        String[] slotsListArray = moldivSlots.split("\\ / ");
        for (String slotsArray : slotsListArray) {
            List<Integer> elements = new ArrayList<Integer>();
            String[] slotListArray = slotsArray.split("\\,");
            for (String element : slotListArray) elements.add(Integer.parseInt(element));
            slots.add(elements);
        }
        return slots;
    }

    /**
     * Each pivot is "x,y:position:direction:begin-end:moving", with pivots separated by " / ";
     * only location and position are parsed to numbers.
     */
    public static List<Map<String, Object>> getPivots(String moldivPivots) {
        List<Map<String, Object>> pivots = new ArrayList<Map<String, Object>>();
        String[] pivotsListArray = moldivPivots.split("\\ / ");
        for (String pivotsArray : pivotsListArray) {
            String[] pivot = pivotsArray.split("\\:");
            String[] locationValue = pivot[0].split("\\,");
            JBPoint<Float> location = new JBPoint<Float>(Float.parseFloat(locationValue[0]), Float.parseFloat(locationValue[1]));
            float position = Float.parseFloat(pivot[1]);
            String direction = pivot[2];
            // rangeBegin and rangeEnd stay as comma-split string arrays, as does movingPoints, so
            // readers of the map must parse them.
            String[] rangeValue = pivot[3].split("\\-");
            String[] rangeBegin = rangeValue[0].split("\\,");
            String[] rangeEnd = rangeValue[1].split("\\,");
            Map<String, String[]> range = new HashMap<String, String[]>();
            range.put("rangeBegin", rangeBegin);
            range.put("rangeEnd", rangeEnd);
            String[] movingPoints = pivot[4].split("\\,");
            Map<String, Object> pivotsMap = new HashMap<String, Object>();
            pivotsMap.put("location", location);
            pivotsMap.put("position", position);
            pivotsMap.put("direction", direction);
            pivotsMap.put("range", range);
            pivotsMap.put("movingPoints", movingPoints);
            pivots.add(pivotsMap);
        }
        return pivots;
    }

    /**
     * "16:9" gives width 16 and height 9.
     */
    public static JBSize<Float> getRatio(String moldivRatio) {
        String[] ratio = moldivRatio.split("\\:");
        JBSize<Float> size = new JBSize<Float>(Float.parseFloat(ratio[0]), Float.parseFloat(ratio[1]));
        return size;
    }

    /**
     * Fallback JOIN layout of one slot (1 by 1); the ratio string goes through JBSize.getFloatSize
     * like any parsed JOIN layout.
     */
    public static JBLayout getDefaultLayout() {
        // 기본 레이아웃 생성
        Map<String, String> attributesMap = new HashMap<String, String>();
        attributesMap.put("name", "Default");
        attributesMap.put("type", "join");
        attributesMap.put("joinWidth", "1");
        attributesMap.put("joinHeight", "1");
        attributesMap.put("ratio", "{3,4}");
        return new JBLayout(attributesMap);
    }

    /**
     * Same single-slot JOIN fallback with a square ratio.
     */
    public static JBLayout getDefaultSquareLayout() {
        // 기본 레이아웃 생성
        Map<String, String> attributesMap = new HashMap<String, String>();
        attributesMap.put("name", "DefaultSquare");
        attributesMap.put("type", "join");
        attributesMap.put("joinWidth", "1");
        attributesMap.put("joinHeight", "1");
        attributesMap.put("ratio", "{1,1}");
        return new JBLayout(attributesMap);
    }

    /**
     * Keeps the text before the first dot, e.g. "cover.png" gives "cover"; a name without a dot is
     * returned whole.
     */
    public static String getThumbnailImage(String moldivThumbnailImage) {
        String[] thumbnail = moldivThumbnailImage.split("\\.");
        return thumbnail[0];
    }

    public JBLayoutCollection getCollection() {
        return collection;
    }

    // Layout 기본 생성자
    public JBLayout() {
    }

    // Layout 복사 생성자
    public JBLayout(JBLayout layout) {

        // Layout 기본 값 세팅
        this.type = layout.type;
        this.name = layout.name;
        this.flurryName = layout.flurryName;
        this.defaultRatio.set(layout.defaultRatio);
        this.ratio.set(layout.ratio);
        this.defaultBaseSize.set(layout.defaultBaseSize);
        this.baseSize.set(layout.baseSize);
        this.slotCount = layout.slotCount;
        // The collection is shared with the source, not copied.
        this.collection = layout.collection;
        this.premium = layout.premium;

        // 그리기 옵션 옵션 세팅
        this.defaultOptions.putAll(layout.defaultOptions);
        // putAll copies entries only, so values such as parsed point and slot lists are shared
        // with the source layout.
        this.options.putAll(layout.options);

        // Layout 첨부 요소 및 구성요소 데이터 세팅
        for (JBLayoutAttachment attachment : layout.attachments) {
            // Attachments and elements are cloned one by one, so changes to the copy's frames
            // don't reach the source.
            this.attachments.add(attachment.clone());
        }
        for (JBLayoutElement element : layout.elements) {
            this.elements.add(element.clone());
        }

        // Layout Slot 데이터 세팅
        this.slotIndexes.addAll(layout.slotIndexes);

    }

    // Layout Attribute 생성자
    public JBLayout(Map<String, String> attributesMap) {

        // Layout 기본 값 세팅
        this.type = Type.fromString(attributesMap.get("type"));
        this.name = attributesMap.get("name");
        this.flurryName = attributesMap.get("flurry");

        // 그리기 옵션 옵션 세팅
        HashMap<String, Object> moldivDrawingOptionts = new HashMap<String, Object>();

        // Layout Type 별 Layout 개체 세팅
        if (this.type == Type.JOIN) {

            // Type JoinLayout 세팅
            ratio.set(JBSize.getFloatSize(attributesMap.get("ratio")));
            // baseSize is optional for JOIN and MOLDIV_BASIC and falls back to a zero size.
            if (attributesMap.containsKey("baseSize")) baseSize.set(JBLayoutUtil.getFloatSize(attributesMap.get("baseSize")));
            else baseSize.set(JBSize.getFloatZeroSize());
            // Both join dimensions are required; a missing or non-numeric value throws
            // NumberFormatException.
            int joinWidth = Integer.parseInt(attributesMap.get("joinWidth"));
            int joinHeight = Integer.parseInt(attributesMap.get("joinHeight"));
            // E.g. joinWidth 2 and joinHeight 3 give 6 slots.
            this.slotCount = joinWidth * joinHeight;
            // Kept as the raw strings so that the aspect methods can swap them without parsing.
            moldivDrawingOptionts.put("joinWidth", attributesMap.get("joinWidth"));
            moldivDrawingOptionts.put("joinHeight", attributesMap.get("joinHeight"));

        } else if (this.type == Type.MOLDIV_BASIC) {

            // Type Moldiv-Basic Layout 세팅
            ratio.set(1F, 1F);
            if (attributesMap.containsKey("baseSize")) baseSize.set(JBLayoutUtil.getFloatSize(attributesMap.get("baseSize")));
            else baseSize.set(JBSize.getFloatZeroSize());
            // The slot count comes from its own attribute and is not checked against the parsed
            // slots list.
            slotCount = Integer.parseInt(attributesMap.get("numberOfSlots"));
            // All three packed attributes are required; a missing one makes split throw
            // NullPointerException.
            moldivDrawingOptionts.put("points", getPoints(attributesMap.get("points")));
            moldivDrawingOptionts.put("slots", getSlots(attributesMap.get("slots")));
            moldivDrawingOptionts.put("pivots", getPivots(attributesMap.get("pivots")));

        } else if (this.type == Type.MAGAZINE) {

            // Type Magazine Layout 세팅
            ratio.set(getRatio(attributesMap.get("ratio")));
            // Unlike the other types, MAGAZINE requires baseSize.
            baseSize.set(JBLayoutUtil.getFloatSize(attributesMap.get("baseSize")));
            slotCount = Integer.parseInt(attributesMap.get("numberOfSlots"));
            // Stored without its extension; getThumbnailPath adds one back.
            moldivDrawingOptionts.put("thumbnail", getThumbnailImage(attributesMap.get("thumbnailImage")));
            moldivDrawingOptionts.put("coord", attributesMap.get("coordType"));

        }

        // SlotIndex 저장
        for (int i = 0; i < slotCount; i++) {
            // E.g. slotCount 6 gives [0,1,2,3,4,5]; NONE and PATHS layouts get an empty list.
            this.slotIndexes.add(i);
        }

        // 초기 비율 및 그리기 옵션 기억
        this.defaultRatio.set(this.ratio);
        // The snapshot taken here is what changeAspect later restores or swaps from.
        this.defaultBaseSize.set(this.baseSize);
        // defaultOptions and options get the same entries but are separate maps, so rewriting
        // options leaves the defaults intact.
        this.defaultOptions.putAll(moldivDrawingOptionts);

        // 그리기 옵션에 대한 레퍼런스 생성
        this.options.putAll(moldivDrawingOptionts);

        // 프리미엄 속성이 있을 경우 프리미엄 값 세팅
        if (attributesMap.containsKey("premium")) {
            // Only "1" gives true; an absent attribute leaves false, and a non-numeric value
            // throws NumberFormatException.
            this.premium = Integer.parseInt(attributesMap.get("premium")) == 1;
        }

    }

    /**
     * These getters return the live internal collections, so changes made through them alter this
     * layout.
     */
    public HashMap<String, Object> getDefaultOptions() {
        return defaultOptions;
    }

    public HashMap<String, Object> getOptions() {
        return options;
    }

    public List<Integer> getSlotIndexes() {
        return slotIndexes;
    }

    public List<JBLayoutElement> getElements() {
        return elements;
    }

    public List<JBLayoutAttachment> getAttachments() {
        return attachments;
    }


    @Override
    public JBLayout clone() {
        // Deep-copies through the copy constructor instead of Object.clone.
        return new JBLayout(this);
    }

    @Override
    public String toString() {
        return "type : " + this.type + " name : " + this.name + " options : " + this.options;
    }

    /**
     * Layouts match when their collections are equal and their names match; this instance must
     * have a collection and a name set.
     */
    public boolean equals(JBLayout layout) {
        return this.collection.equals(layout.collection) && this.name.equals(layout.name);
    }

    // Layout Set 지정
    public void setCollection(JBLayoutCollection collection) {
        this.collection = collection;
    }

    // Aspect 변환 필요한 여부를 리턴하는 메소드
    public boolean needChangeAspect() {
        // Only JOIN layouts swap orientation.
        return this.type == Type.JOIN;
    }

    // 가로로 변환하는 Exchange Aspect 메소드
    public void exchangeAspect() {

        // 필요한 Ratio, BaseSize, Option 값을 좌우로 변경
        this.ratio.set(this.ratio.height, this.ratio.width);
        // Swaps the current values, not the defaults, so calling this twice returns to the
        // starting state.
        this.baseSize.set(this.baseSize.height, this.baseSize.width);
        // A copy is built first because writing joinWidth into the live map before reading it
        // would lose the old value.
        HashMap<String, Object> options = new HashMap<String, Object>(this.options);
        options.put("joinWidth", this.options.get("joinHeight"));
        options.put("joinHeight", this.options.get("joinWidth"));

        // 값 변경
        // 이전에 레퍼런스를 설정한 Layout 들에 자동 반영
        this.options.clear();
        this.options.putAll(options);
    }

    // Orientation 별 Layout Aspect 변환 메소드
    public void changeAspect(JBOrientation orientation) {

        // Aspect 변환이 필요한 Layout 의 경우그래야 하는 경우만 세로 상태에서 가로로 변화 가능
        if (needChangeAspect()) {
            // The landscape values are derived from the defaults, so repeated calls give the same
            // result, e.g. a default of 3:4 always becomes 4:3.
            if (orientation.isLandscape()) {

                // Landscape 로 변경시 필요한 Ratio, BaseSize, Option 값을 좌우로 변경
                this.ratio.set(this.defaultRatio.height, this.defaultRatio.width);
                this.baseSize.set(this.defaultBaseSize.height, this.defaultBaseSize.width);
                HashMap<String, Object> options = new HashMap<String, Object>(this.defaultOptions);
                options.put("joinWidth", this.defaultOptions.get("joinHeight"));
                options.put("joinHeight", this.defaultOptions.get("joinWidth"));
                this.options.clear();
                this.options.putAll(options);
            } else {

                // Portrait 로 변경시 기본 Ration, BaseSize, Option 값 대입
                this.ratio.set(this.defaultRatio);
                this.baseSize.set(this.defaultBaseSize);
                // Portrait restores the defaults exactly, undoing either a landscape change or
                // exchangeAspect.
                this.options.clear();
                this.options.putAll(this.defaultOptions);
            }
        }

    }

    // Full screen 인지 체크
    public boolean isFullScreenLayout(int slotIndex, JBOrientation orientation) {

        // The ratio is compared exactly to 3 and 4, so 6:8 does not count. E.g. a 4:3 JOIN layout
        // gives true for slot 0 in any orientation, but for slot 1 only in landscape; non-JOIN
        // layouts always give false.
        boolean isFullScreen = true;

        // 레이아웃 타입이 Join 인 경우
        if (this.type == Type.JOIN) {

            // 첫번째 슬롯인 경우
            if (slotIndex == 0) {

                // 사용 방향과 상관없이 3:4 비율이면 레이아웃은 FullScreen
                isFullScreen = (ratio.width == 3 && ratio.height == 4) || (ratio.height == 3 && ratio.width == 4);
            } else {

                // 두번째 이후 슬롯인 경우 사용 방향에 가장 적합한 레이아웃 조건 체크
                if (orientation.isPortrait()) isFullScreen = ratio.width == 3 && ratio.height == 4;
                else isFullScreen = ratio.width == 4 && ratio.height == 3;
            }
        } else {

            // 그외 레이아웃 FullScreen 불가능
            isFullScreen = false;
        }

        return isFullScreen;
    }


    // 로깅 메소드

    public void log() {
        // Dumps the layout and the type of each element and attachment to the info log.
        Log.i(TAG, "Log Layout");
        Log.i(TAG, "Name : " + this.name);
        Log.i(TAG, "Type : " + this.type.toString());
        Log.i(TAG, "Ratio : " + this.ratio.toString());
        Log.i(TAG, "DrawingOptions : " + this.options);
        Log.i(TAG, "SlotIndexes : " + this.slotIndexes);
        List<JBLayoutElement> elements = this.getElements();
        for (JBLayoutElement element : elements) {
            Log.i(TAG, "Element : " + element.type.toString());
        }
        List<JBLayoutAttachment> attachments = this.getAttachments();
        for (JBLayoutAttachment attachment : attachments) {
            Log.i(TAG, "Attachment : " + attachment.type.toString());
        }
    }

    public String getThumbnailPath(String extension) {
        // Only MAGAZINE layouts store a thumbnail option; for other types the path contains the
        // text "null".
        return JBLayoutSetting.thumbnailAssetPath + "/" + options.get("thumbnail") + "." + extension;
    }

}

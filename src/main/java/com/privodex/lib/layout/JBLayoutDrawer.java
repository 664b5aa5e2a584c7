/*
 * Computes pixel sizes, slot frames and slot mask paths for three layout types (a JOIN grid of
 * equal cells, MOLDIV_BASIC polygons built from normalized points, and asset-backed MAGAZINE
 * designs), and renders them as outline thumbnails or finished collages. The DrawingOptions
 * factories choose a sizing rule, and getSize turns the layout ratio plus those options into a
 * canvas size. The thumbnail and collage builders then allocate a transparent ARGB_8888 bitmap of
 * that size and hand its canvas to one of the two drawLayout overloads. getFrame and getMaskPath
 * share one aspect-fit step that centers a slot's shape inside a caller-given size. Every method
 * is static, and no state is kept beyond the log tag.
 */
package com.privodex.lib.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBPoint;
import com.privodex.lib.others.geometry.JBRect;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.others.util.JBDrawUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout type other than JOIN, MOLDIV_BASIC or MAGAZINE matches no branch in the drawing and
 * path methods, so nothing is drawn for it, getMaskPath returns null and getFrame returns a
 * freshly constructed JBRect.
 */
public class JBLayoutDrawer {

    /**
     * Used only as the tag for the asset path logged while drawing a MAGAZINE thumbnail.
     */
    private static String TAG = JBLayoutDrawer.class.getSimpleName();

    /***********************************************
     * enum
     ***********************************************/

    public static enum StandardType {SIZE, LONG_LENGTH, SHORT_LENGTH, SIZE_LIMIT_PIXELS};


    /***********************************************
     * properties
     ***********************************************/

    public static float getListBasicStandardLength() { return 50f; };
    /**
     * Like the basic length, this is a raw number; getListThumbnailDrawingOptions multiplies it by
     * JBLayoutUtil.getDefaultScale, not JBResource.
     */
    public static float getListMagazineStandardLength() { return 76f; };
    /**
     * Unlike the two list lengths, this one is already converted through JBResource.getPxInt
     * before getMainThumbnailDrawingOptions applies the default scale on top.
     */
    public static float getMainStandardLength() { return JBResource.getPxInt(34); };

    /***********************************************
     * models
     ***********************************************/

    public static class DrawingOptions {
        /**
         * getSize switches on this value. A null value matches none of its branches and lands in
         * the final fallback, which sizes by length and layout ratio.
         */
        public StandardType standardType;           // 기준 타입
        /**
         * Read for LONG_LENGTH, SHORT_LENGTH and the fallback branch. The factories store it
         * already multiplied by the default scale.
         */
        public float length;                        // 길이
        /**
         * Read only for SIZE and SIZE_LIMIT_PIXELS. For SIZE, getSize multiplies it by the default
         * scale itself, so it should hold unscaled values.
         */
        public JBSize<Float> size = new JBSize<Float>();            // 사이즈
        /**
         * Inside getSize this matters only for JOIN layouts, where one line per grid boundary is
         * reserved: joinWidth + 1 lines across.
         */
        public float lineWidth;                    // 선 두께
    }


    /***********************************************
     * get drawing options
     ***********************************************/

    public static DrawingOptions getListThumbnailDrawingOptions(JBLayout layout) {

        // Picks a sizing rule for list thumbnails. MAGAZINE layouts always use the longer magazine
        // length. Other layouts use their baseSize when it is non-empty, and otherwise the basic
        // length on the long side.
        DrawingOptions options = new DrawingOptions();

        // 매거진이 아닌 경우 기본 사이즈 유무에 따라 기준 결정
        if (layout.type != JBLayout.Type.MAGAZINE) {

            if (layout.baseSize.isEmpty()) {
                options.length = getListBasicStandardLength() * JBLayoutUtil.getDefaultScale();
                options.standardType = StandardType.LONG_LENGTH;

            } else {
                options.size.set(layout.baseSize);
                options.standardType = StandardType.SIZE;
            }

        }

        // 매거진은 긴 변 길이 기준
        else {
            options.length = getListMagazineStandardLength() * JBLayoutUtil.getDefaultScale();
            options.standardType = StandardType.LONG_LENGTH;
        }

        // The stroke is one unscaled unit times the default scale, independent of which sizing
        // rule was chosen above.
        options.lineWidth = 1 * JBLayoutUtil.getDefaultScale();

        return options;

    }
    /**
     * Main thumbnails always size by the long side, and unlike list thumbnails the type and
     * baseSize of the layout are ignored.
     */
    public static DrawingOptions getMainThumbnailDrawingOptions(JBLayout layout) {

        DrawingOptions options = new DrawingOptions();

        options.length = getMainStandardLength() * JBLayoutUtil.getDefaultScale();
        options.standardType = StandardType.LONG_LENGTH;
        options.lineWidth = JBResource.getPxInt(1) * JBLayoutUtil.getDefaultScale();


        return options;

    }


    /***********************************************
     * get size
     ***********************************************/

    public static JBSize<Float> getSize(JBLayout layout, DrawingOptions options) {

        // Converts options into a pixel canvas size for layout. The long or short side gets
        // exactly options.length and the other side is derived from the ratio and floored. For a
        // 4:3 ratio with LONG_LENGTH and length 100 the result is 100 x floor(75) = 100 x 75; for
        // 3:4 it is 75 x 100.
        JBSize<Float> layoutRatioSize = new JBSize<Float>(layout.ratio);

        JBSize<Float> drawingSize;

        // 기준 사이즈를 실제 픽셀 사이즈로 변환
        if (options.standardType == StandardType.SIZE) {
            // 레이아웃의 비율을 따로 유지할 필요 없음 (기본 사이즈 값이 있는 상태)
            drawingSize = new JBSize<>(options.size.width * JBLayoutUtil.getDefaultScale(),
                    options.size.height * JBLayoutUtil.getDefaultScale());
        }
        else if (options.standardType == StandardType.SHORT_LENGTH || options.standardType == StandardType.LONG_LENGTH) {

            // For a grid the whole picture's shape is ratio times cell counts, and each of the
            // joinWidth + 1 (or joinHeight + 1) lines must fit inside the fixed side.
            if (layout.type == JBLayout.Type.JOIN) {

                // The grid dimensions are stored as strings in the options map; a missing or
                // non-numeric entry makes Integer.parseInt throw NumberFormatException.
                int joinWidth = Integer.parseInt((String) layout.getOptions().get("joinWidth"));
                int joinHeight = Integer.parseInt((String) layout.getOptions().get("joinHeight"));

                JBSize<Float> totalSize = new JBSize<Float>(layoutRatioSize.width * joinWidth, layoutRatioSize.height * joinHeight);

                // Picks the fixed side. LONG_LENGTH fixes the width only when the total is
                // strictly wider than tall; a square total falls to the else branch for both
                // rules, fixing the height.
                if ((totalSize.height < totalSize.width && options.standardType == StandardType.LONG_LENGTH) ||
                        (totalSize.height > totalSize.width && options.standardType == StandardType.SHORT_LENGTH)) {

                    // Example: length 100, lineWidth 1, 2x1 grid of 1:1 cells. slotWidth = (100 -
                    // 1*3) / 2 = 48.5, slotHeight = 48.5, and divHeight = floor(48.5*1 + 1*2) =
                    // 50, giving 100 x 50.
                    float slotWidth = (options.length - (options.lineWidth * (joinWidth + 1))) / joinWidth;
                    float slotHeight = (slotWidth * layoutRatioSize.height) / layoutRatioSize.width;

                    float divWidth = options.length;
                    // Only the derived side is floored, so the fixed side stays exactly
                    // options.length even if it is fractional.
                    float divHeight = (float) Math.floor(slotHeight * joinHeight + (options.lineWidth * (joinHeight + 1)));

                    drawingSize = new JBSize<>(divWidth, divHeight);

                } else {

                    // Mirror of the width case. The height is fixed at length, each cell's height
                    // excludes joinHeight + 1 lines, and the width is rebuilt from the cell ratio
                    // plus joinWidth + 1 lines.
                    float slotHeight = (options.length - (options.lineWidth * (joinHeight + 1))) / joinHeight;
                    float slotWidth = (slotHeight * layoutRatioSize.width) / layoutRatioSize.height;

                    float divWidth = (float) Math.floor(slotWidth * joinWidth + (options.lineWidth * (joinWidth + 1)));
                    float divHeight = options.length;

                    drawingSize = new JBSize<>(divWidth, divHeight);

                }

            }
            else {

                // Non-grid layouts reserve no line space. The chosen side takes length and the
                // other side is length scaled by the ratio, floored.
                if ((layoutRatioSize.height < layoutRatioSize.width && options.standardType == StandardType.LONG_LENGTH) ||
                        (layoutRatioSize.height > layoutRatioSize.width && options.standardType == StandardType.SHORT_LENGTH)) {

                    float divWidth = options.length;
                    float divHeight = (float) Math.floor(options.length * layoutRatioSize.height / layoutRatioSize.width);

                    drawingSize = new JBSize<>(divWidth, divHeight);

                } else {

                    float divWidth = (float) Math.floor(options.length * layoutRatioSize.width / layoutRatioSize.height);
                    float divHeight = options.length;

                    drawingSize = new JBSize<>(divWidth, divHeight);

                }

            }

        }
        else if (options.standardType == StandardType.SIZE_LIMIT_PIXELS) {
            // Starts empty and is filled by one of the two branches below, then capped by the
            // total pixel count of JBLayoutSetting.limitPixelsCount.
            drawingSize = new JBSize<>();

            if (layout.type == JBLayout.Type.JOIN) {
                int joinWidth = Integer.parseInt((String) layout.getOptions().get("joinWidth"));
                int joinHeight = Integer.parseInt((String) layout.getOptions().get("joinHeight"));

                // A grid multiplies options.size per cell, so a 2x3 grid with a size of 1000x1000
                // asks for 2000x3000 before the pixel cap.
                drawingSize.set(options.size.width * joinWidth, options.size.height * joinHeight);
            }
            else {
                // Other layouts keep their own ratio within the size: 3:4 within 2048x2048 gives
                // 1536x2048.
                float scale = Math.min(options.size.width / layoutRatioSize.width, options.size.height / layoutRatioSize.height);
                drawingSize.set((float) Math.floor(layoutRatioSize.width * scale), (float) Math.floor(layoutRatioSize.height * scale));
            }

            {
                // The cap applies to the area, not to either side, so very long thin images keep
                // their shape while the pixel count is reduced.
                float MAX_PIXELS_COUNT = JBLayoutSetting.limitPixelsCount;

                // The area is truncated to int before the comparison. An area exactly equal to the
                // limit is also rescaled because the test is >=.
                int w = (int) (drawingSize.width * drawingSize.height);

                if (w >= MAX_PIXELS_COUNT) {
                    float aspectRatio;
                    float inverseAspectRatio;
                    float maxWidth;
                    float maxHeight;
                    float scaledHeight;
                    float scaledWidth;

                    aspectRatio = drawingSize.height / drawingSize.width;
                    inverseAspectRatio = drawingSize.width / drawingSize.height;
                    // Solves w*h = limit while keeping w/h. Example: limit 1,000,000 and a
                    // 2000x1000 size give aspectRatio 0.5 and inverse 2. maxWidth =
                    // floor(sqrt(2,000,000)) = 1414 and maxHeight = floor(707) = 707, so the area
                    // is 999,698.
                    maxWidth = (float) Math.floor(Math.sqrt(MAX_PIXELS_COUNT * inverseAspectRatio));
                    maxHeight = (float) Math.floor(maxWidth * aspectRatio);
                    scaledHeight = (float) Math.floor(maxHeight);
                    scaledWidth = (float) Math.floor(maxWidth);

                    drawingSize.set(scaledWidth, scaledHeight);

                }
            }

        }
        else {
            // Reached only when standardType is null. It sizes like LONG/SHORT with the height
            // fixed at length and the width derived from the layout ratio.
            drawingSize = new JBSize<>((float) Math.floor(options.length * layout.ratio.width / layout.ratio.height),
                    options.length);
        }

        return drawingSize;

    }


    /***********************************************
     * draw-layout
     ***********************************************/

    public static void drawLayout(JBLayout layout, Canvas viewCanvas,
                                  float lineWidth, int lineColor,
                                  boolean fill, int fillColor, List<Integer> fillIndexList,
                                  boolean focus, int focusColor, int focusIndex) {

        // Draws the slot overlay for layout on the canvas. When focus is true, only the slot whose
        // index equals focusIndex is filled with focusColor and nothing else is drawn. Otherwise,
        // slots listed in fillIndexList (when fill is set) are filled and, for JOIN and
        // MOLDIV_BASIC, every slot is stroked. The whole call is wrapped in save/restore, so the
        // caller's canvas state is untouched.
        viewCanvas.save();

        // The overlay is scaled to whatever canvas it gets; no size from DrawingOptions is read
        // here.
        Float canvasWidth = (float) viewCanvas.getWidth();
        Float canvasHeight = (float) viewCanvas.getHeight();

        JBSize<Float> size = new JBSize<>(canvasWidth, canvasHeight);

        Paint fillPaint = new Paint();
        fillPaint.setColor(fillColor);

        {

            // 조인 레이아웃
            if (layout.type == JBLayout.Type.JOIN) {

                int joinWidth = Integer.parseInt((String) layout.getOptions().get("joinWidth"));
                int joinHeight = Integer.parseInt((String) layout.getOptions().get("joinHeight"));
                // Cells start one lineWidth in from the top-left corner and together fill the
                // canvas minus a lineWidth border on each side. Example: a 200x100 canvas,
                // lineWidth 2 and a 2x1 grid give 98x96 cells at x = 2 and x = 100.
                JBPoint<Float> pos = new JBPoint<>(lineWidth, lineWidth);
                Float slotWidth = (size.width - lineWidth * 2) / (float) joinWidth;
                Float slotHeight = (size.height - lineWidth * 2) / (float) joinHeight;
                JBSize<Float> slotSize = new JBSize<Float>(slotWidth, slotHeight);

                for (int x = 0 ; x < joinWidth ; x++) {

                    for (int y = 0 ; y < joinHeight ; y++) {

                        Float pathX = pos.x + slotSize.width * x;
                        Float pathY = pos.y + slotSize.height * y;

                        Path path = JBDrawUtil.getRectPath(new JBRect<Float>(pathX, pathY, slotSize.width, slotSize.height));

                        // Cells are numbered row by row. With joinWidth 3, the cell in column 1 of
                        // row 2 is index 2*3 + 1 = 7; this same numbering is used by fillIndexList
                        // and focusIndex.
                        int currentIndex = y * joinWidth + x;

                        if (focus) {

                            // 포커싱 상태의 인덱스에서 배경 표시
                            if (currentIndex == focusIndex) {
                                viewCanvas.drawPath(path, JBDrawUtil.getFillPaint(focusColor));
                            }

                        }

                        // drawing line
                        if (!focus) {

                            // A fill is drawn before the stroke so that the outline stays visible
                            // on top. A null fillIndexList simply means no cells are filled.
                            if (fill && fillIndexList != null && fillIndexList.contains(currentIndex)) {
                                viewCanvas.drawPath(path, JBDrawUtil.getFillPaint(fillColor));
                            }

                            viewCanvas.drawPath(path, JBDrawUtil.getStrokePaint(lineColor, lineWidth));

                        }

                    }

                }

            }
            // 몰디브 기본 레이아웃
            else if (layout.type == JBLayout.Type.MOLDIV_BASIC) {

                // Points are normalized to 0..1 and mapped into the canvas minus a lineWidth
                // border. For example, (0.5, 1) on a 102x102 canvas with lineWidth 1 becomes
                // (round(51), round(101)).
                Float drawingWidth = size.width - lineWidth * 2;
                Float drawingHeight = size.height - lineWidth * 2;
                JBSize<Float> drawingSize = new JBSize<>(drawingWidth, drawingHeight);

                // "points" holds shared vertices and each entry of "slots" is a list of indexes
                // into points. The unchecked casts assume those types and fail at runtime with
                // ClassCastException otherwise.
                List<JBPoint<Float>> points = (List<JBPoint<Float>>) layout.getOptions().get("points");
                List<List<Integer>> slots = (List<List<Integer>>) layout.getOptions().get("slots");

                // Counts slots in list order; this position, not any stored tag, is what
                // fillIndexList and focusIndex refer to for MOLDIV_BASIC.
                int slotIndex = 0;

                for(List<Integer> slot: slots) {

                    Path path = new Path();
                    JBPoint<Float> beforeStartPoint = new JBPoint<>();

                    for(int i = 0 ; i < slot.size() ; i++) {
                        // Cloned so that the rounding below does not change the layout's shared
                        // points list.
                        JBPoint<Float> point = points.get(slot.get(i)).clone();

                        // Rounded to whole pixels so that neighboring slots that share a point
                        // meet on the same pixel.
                        point.x = (float) Math.round(point.x * drawingSize.width + lineWidth);
                        point.y = (float) Math.round(point.y * drawingSize.height + lineWidth);

                        if(i == 0)  {
                            path.moveTo(point.x, point.y);
                            beforeStartPoint.set(point);
                        } else {
                            path.lineTo(point.x, point.y);
                        }
                    }

                    // 시작점과 끝점을 선으로 이어줌
                    path.lineTo(beforeStartPoint.x, beforeStartPoint.y);
                    path.close();

                    // 포커싱 상태의 인덱스에서 배경 표시
                    if (focus && slotIndex == focusIndex) {
                        viewCanvas.drawPath(path, JBDrawUtil.getFillPaint(focusColor));
                    }

                    // 포커싱 상태가 아닌경우 drawing line
                    if(!focus){

                        if (fill && fillIndexList != null && fillIndexList.contains(slotIndex)) {
                            viewCanvas.drawPath(path, JBDrawUtil.getFillPaint(fillColor));
                        }

                        viewCanvas.drawPath(path, JBDrawUtil.getStrokePaint(lineColor, lineWidth));

                    }

                    slotIndex++;


                }
            }
            // 매거진 프레임 레이아웃..
            else if (layout.type == JBLayout.Type.MAGAZINE) {

                // The preview artwork is only drawn outside focus mode. A missing or undecodable
                // asset is printed and skipped, and slot highlighting still follows.
                if (!focus) {

                    viewCanvas.save();

                    String bitmapPath = layout.getThumbnailPath("jpg");

                    try {

                        Log.e(TAG, bitmapPath);

                        Bitmap bitmap = BitmapFactory.decodeStream(JBAssetUtil.open(bitmapPath));

                        // drawing bitmap
                        Rect srcRect = JBDrawUtil.getBitmapRect(bitmap);
                        // The asset is stretched to the full canvas, so its own aspect ratio is
                        // not preserved.
                        RectF dstRect = new RectF(0, 0, size.width.floatValue(), size.height.floatValue());
                        viewCanvas.drawBitmap(bitmap, srcRect, dstRect, JBDrawUtil.getBitmapPaint());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    viewCanvas.restore();

                }

                viewCanvas.save();

                JBSize<Float> drawingSize = new JBSize<>(size.width, size.height);

                int i = 0;

                // MAGAZINE slots are not stroked here; only filled or focused slots are drawn,
                // each with a fill and a stroke in the same color so that the edge is covered too.
                for (JBLayoutElement element : layout.getElements()) {

                    if (element.type == JBLayoutElement.Type.SLOT) {

                        // Scale factors map the layout's baseSize coordinates onto the canvas, for
                        // example 0.5 on each axis when a 1000x1000 base is drawn on 500x500.
                        Float x = drawingSize.width / layout.baseSize.width;
                        Float y = drawingSize.height / layout.baseSize.height;
                        JBSize<Float> slotSizeRatio = new JBSize<>(x, y);

                        // 일반 마스크 슬롯 경로
                        Path path = element.getDrawPath(slotSizeRatio);

                        // Matching here uses element.tag rather than the element's position, so
                        // the indexes in fillIndexList must be slot tags.
                        if (!focus && fill && fillIndexList != null && fillIndexList.contains(element.tag)) {

                            viewCanvas.drawPath(path, JBDrawUtil.getFillPaint(fillColor));
                            viewCanvas.drawPath(path, JBDrawUtil.getStrokePaint(fillColor, lineWidth));

                        }

                        if (focus && focusIndex == element.tag) {

                            viewCanvas.drawPath(path, JBDrawUtil.getFillPaint(focusColor));
                            viewCanvas.drawPath(path, JBDrawUtil.getStrokePaint(focusColor, lineWidth));

                        }

                    }

                    i++;

                }

                viewCanvas.restore();

            }

        }

        viewCanvas.restore();

    }


    /***********************************************
     * get-frame (with drawing-bound)
     ***********************************************/

    public static JBRect<Float> getFrame(JBLayout layout, int slotIndex, JBSize<Float> size) {
        // Uses the layout's own ratio as the shape for JOIN layouts.
        return getFrame(layout, layout.ratio, slotIndex, size);
    }
    /**
     * Returns the largest rectangle with the shape of the chosen slot that fits inside size,
     * centered. For JOIN the shape is layoutRatioSize and slotIndex is not used. For MOLDIV_BASIC
     * it is the slot's point bounding box, and for MAGAZINE the frame of the SLOT element whose
     * tag equals slotIndex. Example: size 200x100 and a square shape give a frame at (50, 0) sized
     * 100x100.
     */
    public static JBRect<Float> getFrame(JBLayout layout, JBSize<Float> layoutRatioSize, int slotIndex, JBSize<Float> size) {

        float boundsRatio = (float) size.width / size.height;
        JBRect<Float> frame = new JBRect<>();

        if (layout.type == JBLayout.Type.JOIN) {

            float layoutRatio = (float) layoutRatioSize.width / layoutRatioSize.height;

            JBSize<Float> maskPathSize = new JBSize<>();

            // A shape wider than the bounds fills the width and leaves equal bars above and below;
            // otherwise it fills the height and leaves bars at the sides.
            if (layoutRatio > boundsRatio) {
                maskPathSize.width = size.width;
                maskPathSize.height = (size.width * (float) layoutRatioSize.height / layoutRatioSize.width);

            } else {
                maskPathSize.height = size.height;
                maskPathSize.width = size.height * (float) layoutRatioSize.width / layoutRatioSize.height;

            }

            frame.set((size.width - maskPathSize.width) / 2f, (size.height - maskPathSize.height) / 2f, maskPathSize.width, maskPathSize.height);

        } else if (layout.type == JBLayout.Type.MOLDIV_BASIC) {

            List<JBPoint<Float>> points = (List<JBPoint<Float>>) layout.getOptions().get("points");
            List<List<Integer>> slots = (List<List<Integer>>) layout.getOptions().get("slots");

            // slotIndex is a position in the "slots" list, so an index out of range throws
            // IndexOutOfBoundsException.
            List<Integer> slot = slots.get(slotIndex);

            float minX = Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxX = Float.MIN_VALUE;
            float maxY = Float.MIN_VALUE;

            JBSize<Float> pointsSize = new JBSize<>();
            JBSize<Float> maskPathSize = new JBSize<>();

            for (Integer index : slot) {
                JBPoint<Float> point = points.get(index).clone();

                if (point.x < minX) {
                    minX = point.x;
                }

                if (point.x > maxX) {
                    maxX = point.x;
                }

                if (point.y < minY) {
                    minY = point.y;
                }

                if (point.y > maxY) {
                    maxY = point.y;
                }

            }

            // Only the extent of the points matters here, not where the slot sits within the
            // layout.
            pointsSize.set(maxX - minX, maxY - minY);

            float slotRatio = pointsSize.width / pointsSize.height;

            if (slotRatio > boundsRatio) {
                maskPathSize.width = size.width;
                maskPathSize.height = size.width * (float) pointsSize.height / pointsSize.width;

            } else {
                maskPathSize.height = size.height;
                maskPathSize.width = size.height * (float) pointsSize.width / pointsSize.height;

            }

            frame.set((size.width - maskPathSize.width) / 2f, (size.height - maskPathSize.height) / 2f, maskPathSize.width, maskPathSize.height);

        } else if (layout.type == JBLayout.Type.MAGAZINE) {

            // When no SLOT element has a matching tag, the method returns the JBRect created
            // before the branches; when several match, the last one wins.
            for (JBLayoutElement element : layout.getElements()) {

                if (element.type == JBLayoutElement.Type.SLOT && element.tag == slotIndex) {

                    JBSize<Float> maskPathSize = new JBSize<>();
                    float slotRatio = element.frame.size.width / element.frame.size.height;

                    if (slotRatio > boundsRatio) {
                        maskPathSize.width = size.width;
                        maskPathSize.height = size.width * element.frame.size.height / element.frame.size.width;

                    } else {
                        maskPathSize.height = size.height;
                        maskPathSize.width = size.height * element.frame.size.width / element.frame.size.height;

                    }

                    frame = new JBRect<>();
                    frame.set((size.width - maskPathSize.width) / 2f, (size.height - maskPathSize.height) / 2f, maskPathSize.width, maskPathSize.height);

                }

            }

        }

        return frame;

    }


    /***********************************************
     * get-mask path (with drawing-bound)
     ***********************************************/

    public static Path getMaskPath(JBLayout layout, int slotIndex, JBSize<Float> size) {
        // Uses the layout's own ratio as the rectangle shape for JOIN layouts.
        return getMaskPath(layout, layout.ratio, slotIndex, size);
    }
    /**
     * Builds a clip or mask path for one slot, aspect-fit and centered in size exactly as getFrame
     * positions it. JOIN gives a rectangle. MOLDIV_BASIC redraws the slot polygon, and MAGAZINE
     * transforms the element's own draw path. Returns null for other layout types or when no
     * MAGAZINE slot has the tag.
     */
    public static Path getMaskPath(JBLayout layout, JBSize<Float> layoutRatioSize, int slotIndex, JBSize<Float> size) {

        // path 생성
        float boundsRatio = (float) size.width / size.height;

        Path maskPath = null;

        if (layout.type == JBLayout.Type.JOIN) {

            float layoutRatio = layoutRatioSize.width / layoutRatioSize.height;

            JBSize<Float> maskPathSize = new JBSize<>();

            if (layoutRatio > boundsRatio) {
                maskPathSize.width = size.width;
                maskPathSize.height = size.width * (float) layoutRatioSize.height / layoutRatioSize.width;
            } else {
                maskPathSize.height = size.height;
                maskPathSize.width = size.height * (float) layoutRatioSize.width / layoutRatioSize.height;
            }

            // Left/top margins split the leftover space evenly, so the rectangle matches the frame
            // getFrame returns for the same arguments.
            float l = (size.width - maskPathSize.width) / 2f;
            float t = (size.height - maskPathSize.height) / 2f;
            float r = l + maskPathSize.width;
            float b = t + maskPathSize.height;

            maskPath = new Path();
            maskPath.addRect(new RectF(l, t, r, b), Path.Direction.CW);
            maskPath.close();

        } else if (layout.type == JBLayout.Type.MOLDIV_BASIC) {

            List<JBPoint<Float>> points = (List<JBPoint<Float>>) layout.getOptions().get("points");
            List<List<Integer>> slots = (List<List<Integer>>) layout.getOptions().get("slots");

            List<Integer> slot = slots.get(slotIndex);

            float minX = Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxX = Float.MIN_VALUE;
            float maxY = Float.MIN_VALUE;

            JBSize<Float> pointsSize = new JBSize<>();
            JBSize<Float> maskPathSize = new JBSize<>();

            for (Integer index : slot) {
                JBPoint<Float> point = points.get(index).clone();

                if (point.x < minX) {
                    minX = point.x;
                }

                if (point.x > maxX) {
                    maxX = point.x;
                }

                if (point.y < minY) {
                    minY = point.y;
                }

                if (point.y > maxY) {
                    maxY = point.y;
                }

            }

            pointsSize.set(maxX - minX, maxY - minY);

            float slotRatio = pointsSize.width / pointsSize.height;

            if (slotRatio > boundsRatio) {
                maskPathSize.width = size.width;
                maskPathSize.height = size.width * (float) pointsSize.height / pointsSize.width;

            } else {
                maskPathSize.height = size.height;
                maskPathSize.width = size.height * (float) pointsSize.width / pointsSize.height;

            }

            JBPoint<Float> position = new JBPoint<>((size.width - maskPathSize.width) / 2f, (size.height - maskPathSize.height) / 2f);

            maskPath = new Path();

            int count = 0;

            // Each point is moved so that the bounding box starts at zero, scaled so that the box
            // becomes maskPathSize, then shifted to the centered position. Example: a slot box of
            // 0.5x1 in a 100x100 size fits to 50x100 at (25, 0), and point (0.5, 1) maps to (75,
            // 100).
            for (Integer index : slot) {

                JBPoint<Float> point = points.get(index).clone();

                point.x -= minX;
                point.y -= minY;

                point.x = maskPathSize.width / pointsSize.width * point.x;
                point.y = maskPathSize.height / pointsSize.height * point.y;

                point.x += position.x;
                point.y += position.y;

                if (count == 0) {
                    maskPath.moveTo(point.x, point.y);
                } else {
                    maskPath.lineTo(point.x, point.y);
                }

                count++;
            }

            // Unlike drawLayout, no explicit line back to the first point is added; close() alone
            // joins the last vertex to the first.
            maskPath.close();

        } else if (layout.type == JBLayout.Type.MAGAZINE) {

            for (JBLayoutElement element : layout.getElements()) {

                // 일반 마스크 슬롯 경로
                if (element.type == JBLayoutElement.Type.SLOT && element.tag == slotIndex) {

                    JBSize<Float> maskPathSize = new JBSize<>();
                    float slotRatio = element.frame.size.width / element.frame.size.height;

                    if (slotRatio > boundsRatio) {
                        maskPathSize.width = size.width;
                        maskPathSize.height = size.width * element.frame.size.height / element.frame.size.width;

                    } else {
                        maskPathSize.height = size.height;
                        maskPathSize.width = size.height * element.frame.size.width / element.frame.size.height;

                    }

                    JBPoint<Float> position = new JBPoint<>((size.width - maskPathSize.width) / 2f, (size.height - maskPathSize.height) / 2f);
                    JBSize<Float> maskPathSizeRatio = new JBSize<>(maskPathSize.width / element.frame.size.width, maskPathSize.height / element.frame.size.height);

                    RectF bounds = new RectF();
                    Matrix matrix = new Matrix();
                    // The path is taken unscaled, moved so that its bounds start at the origin,
                    // scaled by the fitted size over the element frame size, then moved to the
                    // centered position. The post* calls apply in that order.
                    maskPath = element.getDrawPath();
                    maskPath.computeBounds(bounds, true);

                    matrix.postTranslate(-bounds.left, -bounds.top);
                    matrix.postScale(maskPathSizeRatio.width, maskPathSizeRatio.height);
                    matrix.postTranslate(position.x, position.y);
                    maskPath.transform(matrix);

                }

            }

        }

        return maskPath;

    }


    /***********************************************
     * transparent-mask option
     ***********************************************/

    public static boolean getUseTransparentMask(JBLayout layout, int slotIndex) {

        // Reports the useTransparentMask flag of the first MAGAZINE SLOT element whose tag equals
        // slotIndex; other layout types always report false.
        boolean useTransparentMask = false;

        if (layout.type == JBLayout.Type.MAGAZINE) {
            for (JBLayoutElement element : layout.getElements()) {

                if (element.type == JBLayoutElement.Type.SLOT && element.tag == slotIndex && element.useTransparentMask) {

                    useTransparentMask = true;

                    break;

                }

            }
        }

        return useTransparentMask;

    }


    /***********************************************
     * get-thumbnail-bitmap
     ***********************************************/

    // 기본 썸네일 생성 함수
    public static Bitmap getListThumbnailBitmap(JBLayout layout, DrawingOptions options) {

        // Builds an outline-only preview. Slot strokes are white on a transparent background and
        // nothing is filled or focused. MAGAZINE layouts are skipped, so their bitmap stays fully
        // transparent.
        JBSize<Float> size = getSize(layout, options);
        // The float size is truncated to int here, so a width of 75.9 becomes a 75-pixel bitmap.
        Bitmap bitmap = Bitmap.createBitmap(size.width.intValue(), size.height.intValue(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawPaint(JBDrawUtil.getTransparentFillPaint());
        if (layout.type != JBLayout.Type.MAGAZINE) {
            drawLayout(layout, canvas, options.lineWidth, Color.WHITE, false, 0, null, false, 0, 0);
        }

        return bitmap;

    }

    // 메인 썸네일 생성 함수
    public static Bitmap getMainThumbnailBitmap(JBLayout layout, int focusIndex, boolean useSelected, DrawingOptions options) {

        // Builds a preview with slot highlights. useSelected is passed as the focus flag, so when
        // it is true only the focusIndex slot is filled with the orange selection color.
        // Otherwise, the slots from JBDrawUtil.getIndexSet(0, focusIndex) get the translucent
        // white fill, and JOIN and MOLDIV_BASIC slots are also stroked in white.
        JBSize<Float> size = getSize(layout, options);
        Bitmap bitmap = Bitmap.createBitmap(size.width.intValue(), size.height.intValue(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawPaint(JBDrawUtil.getTransparentFillPaint());

        if (layout.type != JBLayout.Type.MAGAZINE) {
            // Alpha 127 gives roughly half-opaque white for grid and polygon slots.
            int fillColor = Color.argb(127, 255, 255, 255);
            int selectedFillColor = Color.argb(229, 255, 136, 35);
            drawLayout(layout, canvas, options.lineWidth, Color.WHITE
                    , true, fillColor, JBDrawUtil.getIndexSet(0, focusIndex)
                    , useSelected
                    , selectedFillColor, focusIndex);
        } else {
            // MAGAZINE slots use a more opaque white (alpha 178) but otherwise make the same call
            // as the other branch.
            int fillColor = Color.argb(178, 255, 255, 255);
            int selectedFillColor = Color.argb(229, 255, 136, 35);
            drawLayout(layout, canvas, options.lineWidth, Color.WHITE
                    , true, fillColor, JBDrawUtil.getIndexSet(0, focusIndex)
                    , useSelected
                    , selectedFillColor, focusIndex);
        }

        return bitmap;

    }


    /***********************************************
     * get-layout-bitmap
     ***********************************************/

    public static void drawLayout(JBLayout layout, Canvas viewCanvas, List<String> imagePathList, List<Bitmap> imageBitmapList) {

        // Renders the finished collage onto the canvas. Slot images come from imagePathList, which
        // is decoded from files, when it is non-null; otherwise they come from imageBitmapList. A
        // null image leaves its slot empty. JOIN and MOLDIV_BASIC index the lists by slot
        // position, while MAGAZINE uses element.tag, or element.source for GLASS elements.
        viewCanvas.save();

        // 조인 레이아웃
        if (layout.type == JBLayout.Type.JOIN) {

            int joinWidth = Integer.parseInt((String) layout.getOptions().get("joinWidth"));
            int joinHeight = Integer.parseInt((String) layout.getOptions().get("joinHeight"));

            // Cells here have no border or lines, so the grid covers the whole canvas. Each image
            // is stretched to its cell without keeping its own aspect ratio.
            JBSize<Float> slotSize = new JBSize<Float>((float) viewCanvas.getWidth() / joinWidth, (float) viewCanvas.getHeight() / joinHeight);

            // 그리기
            for (int x = joinWidth - 1 ; x >= 0 ; x--) {

                for (int y = joinHeight - 1 ; y >= 0 ; y--) {

                    int currentIndex = y * joinWidth + x;
                    JBRect<Float> rect = new JBRect<Float>(slotSize.width * x, slotSize.height * y, slotSize.width, slotSize.height);

                    // 이미지 그리기
                    Bitmap imageBitmap;

                    // Either list must have at least joinWidth * joinHeight entries, or get()
                    // throws.
                    if (imagePathList != null) {
                        imageBitmap = BitmapFactory.decodeFile(imagePathList.get(currentIndex));
                    }
                    else {
                        imageBitmap = imageBitmapList.get(currentIndex);
                    }

                    if (imageBitmap == null) continue;

                    Rect originRect = JBDrawUtil.getBitmapRect(imageBitmap);
                    viewCanvas.drawBitmap(imageBitmap, originRect, rect.getRectF(), JBDrawUtil.getBitmapPaint());

                }

            }

        }
        // 몰디브 기본 레이아웃
        else if (layout.type == JBLayout.Type.MOLDIV_BASIC) {

            List<JBPoint<Float>> points = (List<JBPoint<Float>>) layout.getOptions().get("points");
            List<List<Integer>> slots = (List<List<Integer>>) layout.getOptions().get("slots");

            List<Path> paths = new ArrayList<>();

            // Unlike the overlay drawLayout, points map onto the full canvas with no line border
            // and no rounding.
            JBSize<Float> drawingSize = new JBSize<>(Float.valueOf(viewCanvas.getWidth()), Float.valueOf(viewCanvas.getHeight()));

            for(List<Integer> slot: slots) {

                Path path = new Path();
                JBPoint<Float> beforeStartPoint = new JBPoint<>();

                for(int i = 0 ; i < slot.size() ; i++) {
                    JBPoint<Float> point = points.get(slot.get(i)).clone();

                    point.set(drawingSize.width * point.x, drawingSize.height * point.y);

                    if(i == 0) {
                        beforeStartPoint.set(point);
                        path.moveTo(point.x, point.y);
                    } else {
                        path.lineTo(point.x, point.y);
                    }
                }

                // 시작점과 끝점을 선으로 이어줌
                path.lineTo(beforeStartPoint.x, beforeStartPoint.y);
                path.close();

                paths.add(path);

            }

            // 이미지 데이터 미리 그리기
            int size = paths.size();

            // The first pass draws each image stretched over its polygon's bounding box; the boxes
            // can spill past the polygon's edges.
            for (int i = 0 ; i < size ; i++) {

                viewCanvas.save();

                Bitmap imageBitmap;

                if (imagePathList != null) {
                    imageBitmap = BitmapFactory.decodeFile(imagePathList.get(i));
                }
                else {
                    imageBitmap = imageBitmapList.get(i);
                }

                // The restore must run before continue to balance the save above; otherwise the
                // final restore at the end of the method would pop the wrong state.
                if (imageBitmap == null) {
                    viewCanvas.restore();
                    continue;
                }

                Path path = paths.get(i);
                viewCanvas.drawBitmap(imageBitmap, JBDrawUtil.getBitmapRect(imageBitmap), JBDrawUtil.getPathBounds(path), JBDrawUtil.getBitmapPaint());

                viewCanvas.restore();

            }

            // 마스크 그리기
            for (int i = 0 ; i < size ; i++) {

                viewCanvas.save();

                Bitmap imageBitmap;

                if (imagePathList != null) {
                    imageBitmap = BitmapFactory.decodeFile(imagePathList.get(i));
                }
                else {
                    imageBitmap = imageBitmapList.get(i);
                }

                if (imageBitmap == null) {
                    viewCanvas.restore();
                    continue;
                }

                Path path = paths.get(i);
                viewCanvas.drawPath(path, JBDrawUtil.getClearPaint());
                viewCanvas.drawBitmap(imageBitmap, JBDrawUtil.getBitmapRect(imageBitmap), JBDrawUtil.getPathBounds(path), JBDrawUtil.getBitmapOverPaint());

                viewCanvas.restore();

            }

        }
        // 매거진 프레임 레이아웃
        else if (layout.type == JBLayout.Type.MAGAZINE) {

            // Starts from an opaque white page, on top of which the elements are painted in list
            // order, so later elements cover earlier ones.
            viewCanvas.drawColor(Color.WHITE);

            JBSize<Float> drawingSize = new JBSize<>(Float.valueOf(viewCanvas.getWidth()), Float.valueOf(viewCanvas.getHeight()));
            // Element coordinates are in baseSize units; this ratio maps them onto the canvas,
            // just as in the overlay drawLayout.
            JBSize<Float> slotSizeRatio = new JBSize<>(Float.valueOf(drawingSize.width / layout.baseSize.width), Float.valueOf(drawingSize.height / layout.baseSize.height));

            for (JBLayoutElement element : layout.getElements()) {

                viewCanvas.save();

                if (element.type == JBLayoutElement.Type.SLOT) {

                    Path path = element.getDrawPath(slotSizeRatio);
                    RectF bounds = new RectF();
                    path.computeBounds(bounds, true);

                    // The slot area is cleared first, and the image is then stretched into the
                    // slot path's bounding box with getBitmapOverPaint.
                    viewCanvas.drawPath(path, JBDrawUtil.getClearPaint());

                    Bitmap imageBitmap = null;

                    if (imagePathList != null) {
                        imageBitmap = BitmapFactory.decodeFile(imagePathList.get(element.tag));

                    }
                    else if (imageBitmapList != null) {
                        imageBitmap = imageBitmapList.get(element.tag);
                    }

                    if (imageBitmap != null) {
                        viewCanvas.drawBitmap(imageBitmap, JBDrawUtil.getBitmapRect(imageBitmap), bounds, JBDrawUtil.getBitmapOverPaint());
                    }

                    // Only bitmaps decoded here are recycled; bitmaps from imageBitmapList belong
                    // to the caller and stay usable.
                    if (imagePathList != null && imageBitmap != null) {
                        imageBitmap.recycle();
                    }

                }
                else if (element.type == JBLayoutElement.Type.GLASS) {

                    JBRect<Float> frame = element.getFrame(slotSizeRatio);

                    // The options entry must be a Float and source must be a numeric string naming
                    // the image index; otherwise the cast or parse throws.
                    float strength = (Float) element.getOptions().get("strength");
                    int sourceIndex = Integer.parseInt(element.source);

                    Bitmap imageBitmap = null;

                    // 이미지 그리기
                    if (imagePathList != null) {
                        imageBitmap = BitmapFactory.decodeFile(imagePathList.get(sourceIndex));
                    }
                    else if (imageBitmapList != null) {
                        imageBitmap = imageBitmapList.get(sourceIndex);
                    }

                    // The restore matches the save at the top of the loop, which the shared
                    // restore at the bottom would otherwise have done.
                    if (imageBitmap == null) {
                        viewCanvas.restore();
                        continue;
                    }

                    // 블러 처리용으로 축소한 이미지 사용
                    JBSize<Float> resizeSize = sizeForResize(new JBSize<Float>((float) imageBitmap.getWidth(), (float) imageBitmap.getHeight()), 599);

                    // The image is shrunk so its long side is at most 599 before blurring.
                    // Example: a 1200x800 source becomes 599x399 here.
                    Bitmap resizeBitmap = Bitmap.createScaledBitmap(imageBitmap, resizeSize.width.intValue(), resizeSize.height.intValue(), false);
                    JBBitmapInfo bitmapInfo = JBImage.createBitmapInfoWithBitmap(resizeBitmap);
                    // The blur radius grows with the image size and strength. For a 599x400 resize
                    // with strength 1, sqrt(239,600) is about 489.5, times 0.15 gives 73.4, which
                    // becomes 73.
                    JBBitmapInfo glassBitmapInfo = JBImage.BlurImage((int) (Math.sqrt(resizeSize.width * resizeSize.height) * 0.15f * strength), bitmapInfo);

                    JBImage.releaseBitmapInfo(bitmapInfo);

                    // The bitmap is taken out of glassBitmapInfo before releasing it, and it is
                    // drawn stretched over the element's frame.
                    Bitmap glassBitmap = glassBitmapInfo.getBitmap();

                    JBImage.releaseBitmapInfo(glassBitmapInfo);

                    if (glassBitmap != null) {
                        viewCanvas.drawBitmap(glassBitmap, JBDrawUtil.getBitmapRect(glassBitmap), frame.getRectF(), JBDrawUtil.getBitmapPaint());
                    }

                    if (imagePathList != null) {
                        imageBitmap.recycle();
                    }

                    resizeBitmap.recycle();
                    if (glassBitmap != null) {
                        glassBitmap.recycle();
                    }

                }
                else if (element.type == JBLayoutElement.Type.SHAPE) {

                    // SHAPE elements are plain rectangles filled with the element's
                    // backgroundColor.
                    viewCanvas.drawRect(element.getFrame(slotSizeRatio).getRectF(), JBDrawUtil.getFillPaint(element.backgroundColor));

                }
                else if (element.type == JBLayoutElement.Type.IMAGE) {

                    JBRect<Float> frame = element.getFrame(slotSizeRatio);

                    try {
                        // The decorative image comes from the app's assets; a failure to open or
                        // draw it is printed and the element is skipped.
                        Bitmap imageBitmap = BitmapFactory.decodeStream(JBAssetUtil.open(element.getSourcePath("png")));

                        // drawing bitmap
                        viewCanvas.drawBitmap(imageBitmap, JBDrawUtil.getBitmapRect(imageBitmap), frame.getRectF(), JBDrawUtil.getBitmapPaint());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                viewCanvas.restore();

            }

            // 어태치먼트 그리기
            for (JBLayoutAttachment element : layout.getAttachments()) {

                // stamp
                if (element.type == JBLayoutAttachment.Type.STAMP) {

                    JBRect<Float> frame = element.getFrame(slotSizeRatio);

                    try {

                        Bitmap imageBitmap = BitmapFactory.decodeStream(JBAssetUtil.open(element.getSourcePath("png")));

                        // drawing bitmap
                        viewCanvas.drawBitmap(imageBitmap, JBDrawUtil.getBitmapRect(imageBitmap), frame.getRectF(), JBDrawUtil.getBitmapPaint());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

        }

        viewCanvas.restore();

    }

    /**
     * Allocates a transparent ARGB_8888 bitmap, truncating the float size to int, and renders the
     * collage into it; the caller owns the returned bitmap.
     */
    public static Bitmap getLayoutBitmap(JBLayout layout, List<String> imagePathList, List<Bitmap> imageBitmapList, JBSize<Float> size) {

        Bitmap bitmap = Bitmap.createBitmap(size.width.intValue(), size.height.intValue(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPaint(JBDrawUtil.getTransparentFillPaint());
        drawLayout(layout, canvas, imagePathList, imageBitmapList);

        return bitmap;

    }


    /***********************************************
     * static method
     ***********************************************/

    private static JBSize<Float> sizeForResize(JBSize<Float> originalSize, float max) {
        // Returns originalSize rounded up when its longer side is within max; otherwise it returns
        // a size scaled so that the longer side equals max. A square goes through the height
        // branch, so 1000x1000 becomes 599x599 for max 599.
        JBSize<Float> resize = new JBSize<>();

        resize.set((float) Math.ceil(originalSize.width), (float) Math.ceil(originalSize.height));

        if (originalSize.width > originalSize.height) {
            if (originalSize.width > max) {
                // The scaled branch replaces the rounded size, so the short side can be
                // fractional: 1200x800 with max 599 gives 599 x 399.33, which callers truncate.
                resize.set(max, max * originalSize.height / originalSize.width);
            }

        } else {
            if (originalSize.height > max) {
                resize.set(max * originalSize.width / originalSize.height, max);
            }
        }

        return resize;
    }

}

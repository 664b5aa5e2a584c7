package com.privodex.rookie.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.lib.engine.JBPath;
import com.larvalabs.svgandroid.SVGParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SVGUtil {

    public enum JBDecoItemType {

        JBDecoItemSVG,
        JBDecoItemPNG,
        JBDecoItemGrayPNG,
        JBDecoItemUnknown;
    }

    /**
     * SVG Asset 이름을 기본으로 JBPath 벡터 생성.
     * @param context Context Asset을 사용하기 위함
     * @param path RectF Shape가 들어갈 영역
     * @param type JBDecoItemType SVG 타입 종류 (SVG, PNG, GRAY)
     * @param fileName String Asset에 있는 SVG 파일 이름
     * @return ArrayList<JBPath> SVG 타입이 아니거나 fileName이 null일때 반환값 null.
     */
    public static ArrayList<JBPath> pathWithFrame(Context context, RectF path, JBDecoItemType type, String fileName) {

        // Stays null unless the type is JBDecoItemSVG with a non-null fileName. PNG and GrayPNG
        // fall through and also return null, so callers must check.
        ArrayList<JBPath> sourPath = null;

        if ( type == JBDecoItemType.JBDecoItemSVG ) {

            // A null fileName leaves sourPath null and skips the loop below.
            if ( fileName != null ) {
                sourPath = SVGUtil.pathWithFileName(context, fileName);
                // Runs once per path: removeRelativePoint, then flatten, then fillInRect when a
                // frame is given. A fitted path is never fitted a second time. pathWithFileName
                // never returns null, so an empty list simply skips the loop.
                for (int i=0; i<sourPath.size(); i++) {
                    sourPath.get(i).removeRelativePoint();
                    sourPath.get(i).flatten();
                    if (path != null) {
                        sourPath.get(i).fillInRect(path);
                    }
                }
                return sourPath;
            }
        } else if ( type == JBDecoItemType.JBDecoItemPNG ) {
        } else if ( type == JBDecoItemType.JBDecoItemGrayPNG ) {
        }

        return sourPath;
    }

    /**
     * drawable 리소스 이미지를 Drawable로 가져오는 함수.
     * @param context Context 보여질 컨텍스트
     * @param fileName String 파일 이름
     */
    public static Drawable sourceImage(Context context, String fileName) {

        // getIdentifier returns 0 when no drawable has this name. decodeResource then yields a
        // null bitmap, which is wrapped in a BitmapDrawable anyway.
        final int drawableResourceId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false decodes at the file's own pixel size and skips density scaling. Sizes
        // then match the asset exactly on every screen.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableResourceId, options);
        Drawable shape = new BitmapDrawable(context.getResources(), bitmap);

        return shape;
    }

    /**
     * drawable 리소스 이미지를 Bitmap으로 가져오는 함수.
     * @param context Context 보여질 컨텍스트
     * @param fileName String 파일 이름
     */
    public static Bitmap sourceImageBitmap(Context context, String fileName, boolean isThumbnail) {

        final int drawableResourceId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
        BitmapFactory.Options options;
        options = new BitmapFactory.Options();
        options.inScaled = false;

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableResourceId, options);

        return bitmap;
    }

    /**
     * 벡터 리스트를 흰색으로 채워 그린 이미지 반환
     * @param context Context 보여질 컨텍스트
     * @param viewRect RectF 이미지가 들어갈 Rect
     * @param sp ArrayList<JBPath> 이미지로 만들어질 벡터 리스트
     */
    public static Drawable sourceImageFromJBPath(Context context, RectF viewRect, ArrayList<JBPath> sp) {

        Bitmap bitmap = null;

        // The casts truncate, so a 100.7 x 50.9 rect gives a 100 x 50 bitmap. createBitmap throws
        // if either side truncates to 0.
        bitmap = Bitmap.createBitmap((int)viewRect.width(), (int)viewRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint viewPaint = new Paint();
        viewPaint.setAntiAlias(true);
        viewPaint.setFilterBitmap(true);

        viewPaint.setColor(Color.WHITE);

        viewPaint.setStyle(Paint.Style.FILL);

        // Every path is filled in white onto the one transparent bitmap. Later paths paint over
        // earlier ones, and an empty list yields a fully transparent image.
        for (int i=0; i<sp.size(); i++) {

            Path mPath = sp.get(i).createAndroidPath();
            canvas.drawPath(mPath, viewPaint);
        }

        Drawable sourceImage = new BitmapDrawable(context.getResources(), bitmap);

        return sourceImage;
    }

    /**
     * Asset 이름을 기반으로 SVG의 Path들 리스트 반환
     * @param fileName String Asset 이름
     * @return ArrayList<JBPath> 리스트 없을 경우 빈 리스트 반환
     */
    private static ArrayList<JBPath> pathWithFileName(Context context, String fileName) {

        // This list is returned even when parsing fails. Callers get an empty or partly filled
        // list, never null.
        ArrayList<JBPath> smartPathList = new ArrayList<JBPath>();

        DocumentBuilderFactory dbFactory;
        DocumentBuilder dBuilder;
        Document doc;

        try {
            // Get assets
            InputStream is = context.getAssets().open(fileName);

            /**
             * Document Object Model (DOM)
             * XML에서 특정 태그를 읽어오기 위해
             *
             * DocumentBuilderFactory 파일 입력을 위한 빌더를 생성하는 팩토리
             * DocumentBuild : Builder 를 생성
             * Document : XML 태그 entry 를 가져옴
             */
            dbFactory = DocumentBuilderFactory.newInstance();
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(is);
            // normalize merges adjacent text nodes before any tags are read.
            doc.getDocumentElement().normalize();

            // Get View Box 뷰 좌표계 가져오기
            RectF viewBox = SVGParser.getViewBox((Element)doc.getElementsByTagName("svg").item(0));

            /**
             * 가져올 태그 형식 결정 후 getElementsByTagName() 함수 사용
             * 태그 형식의 리스트를 반환
             */
            NodeList path = doc.getElementsByTagName("path");
            NodeList polygon = doc.getElementsByTagName("polygon");
            NodeList rect = doc.getElementsByTagName("rect");
            NodeList circle = doc.getElementsByTagName("circle");

            // Shapes are added by tag type, not document order: all path elements, then polygon,
            // rect and circle. Drawing order in sourceImageFromJBPath follows this grouping.
            for (int i=0; i<path.getLength(); i++){
                Element tmpElement = (Element) path.item(i);
                smartPathList.add(SVGParser.makeJBPath(context, tmpElement, "path"));
            }
            for (int i=0; i<polygon.getLength(); i++){
                Element tmpElement = (Element) polygon.item(i);
                smartPathList.add(SVGParser.makeJBPath(context, tmpElement, "polygon"));
            }
            for (int i=0; i<rect.getLength(); i++){
                Element tmpElement = (Element) rect.item(i);
                smartPathList.add(SVGParser.makeJBPath(context, tmpElement, "rect"));
            }
            for (int i=0; i<circle.getLength(); i++){
                Element tmpElement = (Element) circle.item(i);
                smartPathList.add(SVGParser.makeJBPath(context, tmpElement, "circle"));
            }

            // 뷰 좌표계 정보 입력
            for (int i=0; i<smartPathList.size(); i++) {
                smartPathList.get(i).setViewBox(viewBox);
            }

        } catch (IOException e) {
            // Exceptions are only logged. Whatever shapes were added before the failure are still
            // returned.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return smartPathList;
    }

}

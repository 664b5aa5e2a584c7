/*
 * Builds the shape decoration: a scrolling row of shape thumbnails picks an index into
 * ShapeObject.shapeList, and the base controller then asks this class for an on-screen preview
 * and, on apply, for the drawn picture. The same SVG file is used three ways. It is drawn as a
 * white thumbnail, as a tinted preview whose side follows the slider, and as paths filled straight
 * into a copy of the bitmap. The shape's file name and colour go into the process map, and the
 * static processImage reads them from there along with the "values" list.
 */
package com.privodex.rookie.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.JBPath;
import com.privodex.rookie.R;
import com.privodex.rookie.deco.shape.ShapeObject;
import com.privodex.rookie.root.RootControllerViewHolder;
import com.privodex.rookie.root.delegate.ActionControllerDelegate;
import com.privodex.rookie.util.SVGUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A shape on the picture: picked from ShapeObject.shapeList (SVG assets drawn through SVGUtil),
 * moved by touch, sized by the slider (its side as a fraction of the picture's width) and
 * coloured. Apply draws it in.
 */
public class ActionShapeController extends ActionDecoRootController {

    /**
     * Index into ShapeObject.shapeList, or -1 while nothing is picked; hasItem and refreshItemView
     * test it, and putItemValues assumes it is valid.
     */
    private int selectedShape = -1;

    public ActionShapeController(Context context, RootControllerViewHolder rootViewHolder, ActionControllerDelegate delegate) {
        super(context, rootViewHolder, delegate);
        title.add(context.getResources().getString(R.string.deco_shape));
        // The one slider; its value is read as progressValueList.get(0) and taken as a fraction of
        // the picture's width.
        functionTextList.add(context.getResources().getString(R.string.deco_size));
    }

    /** The shape filled white in a size x size drawable. */
    private static ImageView shapeImage(Context context, String fileName, int size) {
        RectF frame = new RectF(0, 0, size, size);
        ImageView imageView = new ImageView(context);
        // The shape's paths are fitted into the square frame and rendered as a drawable, so every
        // size gets a fresh render rather than a scaled one.
        imageView.setImageDrawable(SVGUtil.sourceImageFromJBPath(context, frame, SVGUtil.pathWithFrame(context, frame, SVGUtil.JBDecoItemType.JBDecoItemSVG, fileName)));
        return imageView;
    }

    @Override
    protected View createItemRow() {
        LinearLayout row = new LinearLayout(context);
        // Each cell is the image plus padding on both sides, so it is as tall as the seek bar:
        // with seekBarHeight 80, size 60 and padding 10 give 60 + 20 = 80.
        int size = seekBarHeight * 3 / 4, padding = seekBarHeight / 8;
        for (int i = 0; i < ShapeObject.shapeList.size(); i++) {
            // A final copy of the loop index, so each click listener keeps its own position.
            final int position = i;
            ImageView item = shapeImage(context, ShapeObject.shapeList.get(i).getFileName(), size);
            item.setPadding(padding, padding, padding, padding);
            item.setContentDescription(ShapeObject.shapeList.get(i).getName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pick is stored before refreshItem so the refresh sees the new shape.
                    selectedShape = position;
                    refreshItem();
                }
            });
            row.addView(item, new LinearLayout.LayoutParams(size + padding * 2, size + padding * 2));
        }
        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.addView(row);
        return scrollView;
    }

    @Override
    protected View createItemView() {
        return new ImageView(context);
    }

    @Override
    protected void refreshItemView(int pictureWidth) {
        if (selectedShape < 0) return;
        // The side in pixels is the slider fraction times the picture width, for example 0.25 ×
        // 1080 = 270; Math.max keeps it at least 1 when the slider is at 0.
        int size = Math.max(1, Math.round(progressValueList.get(0) * pictureWidth));
        ImageView shape = (ImageView) itemView;
        shape.setImageDrawable(shapeImage(context, ShapeObject.shapeList.get(selectedShape).getFileName(), size).getDrawable());
        // SRC_IN keeps the white shape's alpha and replaces its colour, so the preview shows the
        // chosen colour.
        shape.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        shape.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
    }

    @Override
    protected boolean hasItem() {
        return selectedShape >= 0;
    }

    @Override
    protected void putItemValues(HashMap map) {
        // Only the file name and colour are stored; processImage also needs a "values" list, which
        // this method does not add.
        map.put("ShapeFile", ShapeObject.shapeList.get(selectedShape).getFileName());
        map.put("Color", color);
    }

    @Override
    protected JBBitmapInfo drawItem(JBBitmapInfo bitmapInfo, HashMap map) {
        // The static processImage does the drawing, so the result depends only on the map it is
        // given.
        return processImage(context, bitmapInfo, map);
    }

    /** Fills the shape's paths in a square centred on (centerX, centerY), its side a fraction of the picture's width. */
    public static JBBitmapInfo processImage(Context context, JBBitmapInfo preOriginalBitmapInfo, HashMap processInfo) {
        ArrayList<Float> values = (ArrayList<Float>) processInfo.get("values");
        // The drawing goes into a mutable ARGB_8888 copy, so the incoming bitmap is left as it
        // was.
        Bitmap bitmap = preOriginalBitmapInfo.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        float side = values.get(0) * bitmap.getWidth();
        // values[0] is the side as a fraction of the width, and values[1] and values[2] are the
        // centre as fractions of width and height. On a 1000×800 bitmap, [0.2, 0.5, 0.5] gives
        // side 200, centre (500, 400) and frame 400..600 by 300..500.
        float x = values.get(1) * bitmap.getWidth(), y = values.get(2) * bitmap.getHeight();
        RectF frame = new RectF(x - side / 2, y - side / 2, x + side / 2, y + side / 2);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The colour is unboxed from the map, so "Color" must hold an Integer.
        paint.setColor((Integer) processInfo.get("Color"));
        Canvas canvas = new Canvas(bitmap);
        // The paths are laid out to fill the frame, so the filled shape lands exactly in the
        // square computed above.
        for (JBPath path : SVGUtil.pathWithFrame(context, frame, SVGUtil.JBDecoItemType.JBDecoItemSVG, (String) processInfo.get("ShapeFile"))) {
            canvas.drawPath(path.createAndroidPath(), paint);
        }
        return JBImage.createBitmapInfoWithBitmap(bitmap);
    }
}

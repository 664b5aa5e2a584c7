/*
 * Draws a 1000 by 1000 picture from a BigHeadBean: a white background, the photo (or a default
 * logo when no path is set) stretched to 900 by 900 at (50, 50), the icon stretched to 250 by 250
 * at (750, 750), and the caption in black at the bottom left. Returns null if either image fails
 * to decode.
 */
package com.ixlefen.xihdjp.crazyemoji.bighead.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixlefen.xihdjp.crazyemoji.R;
import com.ixlefen.xihdjp.crazyemoji.bighead.bean.BigHeadBean;

public class BitMapUtils {
    public static Bitmap syntheticImg(Context context, BigHeadBean bigHeadBean) {
        //装备数据
        String photoPath = bigHeadBean.getBHImgPath();

        int resId = bigHeadBean.getBHIcon();
        String tagTxt = bigHeadBean.getBHTagTxt();
        if (tagTxt == null) tagTxt = "";


        //根据图片路径或图片资源id获取BitMap
        Bitmap photo;
        if (photoPath == null) {
            photo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_default_logo);
        } else {
            photo = BitmapFactory.decodeFile(photoPath);
        }
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), resId);

        if (photo == null || icon == null) return null;

        //创建要合成的底图(宽，高，配置==支持透明就要设置 ARGB_8888)
        Bitmap composed = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        //创建画布
        Canvas cv = new Canvas(composed);
        //设置白色背景
        cv.drawColor(context.getResources().getColor(R.color.white));

        Bitmap scaledHead = getScaledBitmap(photo, 900);
        //填充background图片
        cv.drawBitmap(scaledHead, 50, 50, null);
        // Recycled only after drawing, since getScaledBitmap returns the photo itself when it is
        // already 900 by 900.
        photo.recycle();

        Bitmap scaledIcon = getScaledBitmap(icon, 250);
        // Covering 750 to 1000 on both axes, the icon overlaps the photo's 200 by 200 lower-right
        // corner and is drawn over it.
        cv.drawBitmap(scaledIcon, 750, 750, null);
        icon.recycle();


        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(R.color.black));
        //设置注释
        paint.setTextSize(45);
        cv.drawText(tagTxt, 50, 990, paint);

        //保存所有元素
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();

        return composed;
    }

    /**
     * Scales to a square of the given side, ignoring aspect ratio; returns the input itself when
     * it is already that size.
     */
    public static Bitmap getScaledBitmap(Bitmap source, int side) {
        // A 600 by 400 photo, say, becomes 900 by 900, stretched more vertically than
        // horizontally.
        return source.getWidth() == side && source.getHeight() == side ? source
                : Bitmap.createScaledBitmap(source, side, side, true);
    }
}

/*
 * Configures the shared ImagePicker singleton through static calls. init must run first, since it
 * stores the instance the other methods use and installs GlideLoader. The select methods then
 * switch between one cropped image and several uncropped ones, and the length methods set a square
 * crop frame and output size.
 */
package com.ixlefen.xihdjp.crazyemoji.bighead.utils;

import android.content.Context;

import com.analog.lib.baseui.utils.SizeUtils;
import com.ixlefen.xihdjp.crazyemoji.bighead.interfaces.GlideLoader;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;

public class ImagePickerUtils {
    private static ImagePicker imagePicker;

    public static void init() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setStyle((CropImageView.Style.RECTANGLE));
        imagePicker.setImageLoader(new GlideLoader());
    }

    public static void setOneSelected() {
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setMultiMode(false);
        imagePicker.setSelectLimit(1);
    }

    public static void setMoreSelected(int maxNum) {
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setMultiMode(true);
        imagePicker.setSelectLimit(maxNum);
    }

    public static void setFocusLength(Context context, float dp) {
        // Width and height share one pixel value, so the crop frame is always square.
        imagePicker.setFocusWidth(SizeUtils.dp2px(dp));
        imagePicker.setFocusHeight(SizeUtils.dp2px(dp));
    }
    public static void setOutLength(int px) {
        imagePicker.setOutPutX(px);
        imagePicker.setOutPutY(px);
    }

}

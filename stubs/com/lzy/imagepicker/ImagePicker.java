// Stand-in for com.lzy.imagepicker.ImagePicker (the lzy ImagePicker library, not served by any
// registry): the shared picker settings that ImagePickerUtils sets.
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

public class ImagePicker {
    private static ImagePicker instance;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    private ImageLoader imageLoader;
    private boolean showCamera = true, crop = true, multiMode = true;
    private int selectLimit = 9, focusWidth = 280, focusHeight = 280, outPutX = 800, outPutY = 800;

    public static synchronized ImagePicker getInstance() {
        if (instance == null) instance = new ImagePicker();
        return instance;
    }

    /**
     * These setters only store their values: the stub has no getters and opens no picker, while in
     * the library the picker and crop screens read these settings back from this instance.
     */
    public void setStyle(CropImageView.Style style) { this.style = style; }
    public void setImageLoader(ImageLoader imageLoader) { this.imageLoader = imageLoader; }
    public void setShowCamera(boolean showCamera) { this.showCamera = showCamera; }
    public void setCrop(boolean crop) { this.crop = crop; }
    public void setMultiMode(boolean multiMode) { this.multiMode = multiMode; }
    public void setSelectLimit(int selectLimit) { this.selectLimit = selectLimit; }
    public void setFocusWidth(int focusWidth) { this.focusWidth = focusWidth; }
    public void setFocusHeight(int focusHeight) { this.focusHeight = focusHeight; }
    public void setOutPutX(int outPutX) { this.outPutX = outPutX; }
    public void setOutPutY(int outPutY) { this.outPutY = outPutY; }
}

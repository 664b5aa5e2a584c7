// Stand-in for com.lzy.imagepicker.view.CropImageView (the lzy ImagePicker library, not served by
// any registry): only its crop frame style is used.
package com.lzy.imagepicker.view;

public class CropImageView {
    /**
     * The library's Style also has CIRCLE.
     */
    public enum Style { RECTANGLE }
}

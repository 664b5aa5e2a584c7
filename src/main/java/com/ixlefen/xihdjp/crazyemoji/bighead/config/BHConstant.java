package com.ixlefen.xihdjp.crazyemoji.bighead.config;

public class BHConstant {
    /**
     * Request code for the camera capture result.
     */
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 17;
    /**
     * The key under which BHSPUtils stores the saved big heads.
     */
    public static final String SPDATA = "custom_bh_data";
}

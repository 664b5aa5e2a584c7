/*
 * Compile-time constants shared by the ad code: a preference key, the network switch and the
 * Pangolin ids.
 */
package com.ixlefen.xihdjp.crazyemoji.ad.util;

/**
 * Preference keys and ad slot ids (placeholders, like the Tencent ids in the helpers).
 */
public class Constants {
    /** True once the user has agreed to the user agreement and privacy statement. */
    public static final String POLICY_AGREED = "is_first_start";
    /** True lets the Pangolin ads in (the helpers show Tencent ones otherwise). */
    public static final boolean AD_JRTT_ON = true;
    /**
     * This is the id TTAdManagerHolder.init passes to the SDK config.
     */
    public static final String PANGOLIN_APP_ID = "YOUR_PANGOLIN_APP_ID";
    public static final String PANGOLIN_BANNER_ID = "YOUR_PANGOLIN_BANNER_ID";
    public static final String JRTT_INFO_FLOW_ID = "YOUR_JRTT_INFO_FLOW_ID";
    public static final String JRTT_VIDEO_ID = "YOUR_JRTT_VIDEO_ID";
}

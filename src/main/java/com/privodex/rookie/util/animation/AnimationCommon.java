/*
 * Holds shared animation settings: resource ids of activity transition animations, one
 * process-wide flag, and named int timing values for various UI transitions.
 */
package com.privodex.rookie.util.animation;

import com.privodex.rookie.R;

public class AnimationCommon {

    /**
     * These are resolved from the generated R class, so each id follows the anim resource of that
     * name; renaming a resource file breaks compilation here.
     */
    public static final int FADE_IN_ID = R.anim.control_activity_fade_in;
    public static final int FADE_OUT_ID = R.anim.control_activity_fade_out;
    public static final int HOLD_ID = R.anim.activity_hold;
    public static final int BOTOOM_TO_TOP_ID = R.anim.activity_bottomtotop;
    public static final int TOP_TO_BOTTOM_ID = R.anim.activity_toptobottom;

    /**
     * The only non-final member. Because it is public and static, every caller in the process
     * shares one value, and nothing in this class sets or clears it.
     */
    public static boolean isAnimationWorking = false;

    /**
     * Timing values are bare ints with no unit recorded here. Several different names hold the
     * same value (300 appears often), so changing one leaves the others untouched.
     */
    public static final int TEXT_POPUP_FADE_DURATION = 400;
    public static final int TEXT_POPUP_FLOATING_DURATION = 3000;

    public static final int BOTTOM_MENU_CHANGE_DURATION = 250;
    public static final int BOTTOM_ROTATE_MENU_CHANGE_DURATION =300;
    public static final int BOTTOM_EMPTY_MENU_DURATION = 600;

    public static final int BOTTOM_MENU_TITLE_COLOR_CHANGE = 800;
    public static final int BOTTOM_FILTER_GROUP_TITLE_COLOR_CHANGE = 1000;

    public static final int ROOT_BOTTOM_MENU_CHANGE_DURATION = 300;
    public static final int ROOT_BOTTOM_ACTION_CHANGE_DURATION = 300;

    /**
     * The DUTATION spelling is part of these names, so references must use them as written.
     */
    public static final int ACTION_STICKER_GROUP_BG_DUTATION = 300;
    public static final int ACTION_STICKER_GROUP_DUTATION = 350;

    public static final int ACTION_SHAPE_RESIZE_DURATION = 300;
    public static final int ACTION_SHAPE_RETURN_DURATION = 300;
    public static final int ACTION_ROTATE_ZOOM_DURATION = 200;

    public static final int ACTION_FILTER_ITEM_DURATION = 170;

    public static final int ACTION_TEXT_CURSOR_BLINK_DURATION = 900;

    public static final int ROOT_PROGRESS_CHANGE_DURATION = 500;

    public static final int PICTURE_TRANSITION_DURATION = 500;
    public static final int PICTURE_TRANSITION_DELAY_DURATION = 100;

    public static final int TOP_FILTER_LIST_UP_DURATION = 300;
    public static final int TOP_FILTER_LIST_DOWN_DURATION = 500;

    public static final int TOP_ICON_FADE_DURATION = 300;

    public static final int TOP_PICTURE_FADE_DURATION = 500;
    public static final int TOP_PICTURE_LOAD_DURATION = 500;

    public static final int TOP_FILTER_FOCUS_FADE_DURATION = 300;
    public static final int TOP_FILTER_SEEKBAR_FADE_DURATION = 300;
    public static final int TOP_FILTER_GROUP_DURATION = 400;

    public static final int TOP_DECO_CATEGORY_DUTATION = 250;
    public static final int TOP_DECO_CUSTOM_MODE_FADE_DUTATION = 400;

    public static final int HISTORY_BG_DURATION = 300;
}

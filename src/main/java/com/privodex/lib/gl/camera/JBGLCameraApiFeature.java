/*
 * Holds the camera capabilities a device reports and the flash, white-balance and focus settings
 * currently chosen, and converts between the three mode enums and two outside encodings (lowercase
 * strings and integer codes). The setSupported*List methods take raw lists, translate each entry
 * through the matching enum's from* method, drop entries that map to UNKNOWN, and append the rest.
 * The isSupported* and get* methods then answer from those lists or from the area counts. Default
 * flash and white-balance modes are static, so they are shared by every instance and read when an
 * instance is built or when initCachedValue runs.
 */
package com.privodex.lib.gl.camera;

import android.graphics.drawable.Drawable;

import com.privodex.lib.others.JBResource;

import java.util.ArrayList;
import java.util.List;

public class JBGLCameraApiFeature {

    protected final String TAG = JBGLCameraApiFeature.class.getSimpleName();

    /**
     * Static and mutable: a change through setDefaultFlashMode reaches instances only when they
     * are constructed or call initCachedValue later. Instances that already exist keep their
     * flashMode.
     */
    private static FlashMode DEFAULT_FLASH_MODE = FlashMode.AUTO;
    private static WhiteBalanceMode DEFAULT_WB_MODE = WhiteBalanceMode.AUTO;

    // Based device informations
    public int maxNumberFocusArea, maxNumberMeteringArea;
    public int cameraIdCount;
    public int deviceMaxExposure, deviceMinExposure;
    public float deviceExposureStep;

    // White balance
    protected List<WhiteBalanceMode> supportedWhiteBalanceModeList = new ArrayList<>();
    /**
     * Copied from the static default when the object is built, so it reflects whatever default was
     * set before construction.
     */
    public WhiteBalanceMode whiteBalanceMode = DEFAULT_WB_MODE;

    // Flash
    protected List<FlashMode> supportedFlashModeList = new ArrayList<>();
    public FlashMode flashMode = DEFAULT_FLASH_MODE;

    // Focus
    protected List<FocusMode> supportedFocusModeList = new ArrayList<>();
    /**
     * Only written by the int[] overload of setSupportedFocusModeList; the List<String> overload
     * leaves it at its current value.
     */
    public float focusDistance = 0;
    public FocusMode focusMode = FocusMode.CONTINUOUS_PICTURE;

    public static void setDefaultFlashMode(FlashMode mode) {
        DEFAULT_FLASH_MODE = mode;
    }

    public static void setDefaultWhiteBalanceMode(WhiteBalanceMode mode) {
        DEFAULT_WB_MODE = mode;
    }

    public static FlashMode getDefaultFlashMode() {
        return DEFAULT_FLASH_MODE;
    }

    public static WhiteBalanceMode getDefaultWhiteBalanceMode() {
        return DEFAULT_WB_MODE;
    }

    /**
     * White balance counts as supported only when AUTO is in the list. A device listing DAY_LIGHT
     * alone would report false here.
     */
    public boolean isSupportedWhiteBalance() {
        return isSupportedWhiteBalanceMode(WhiteBalanceMode.AUTO);
    }

    public boolean isSupportedWhiteBalanceMode(WhiteBalanceMode wbMode) {
        return supportedWhiteBalanceModeList.contains(wbMode);
    }

    /**
     * Same rule as for white balance: flash counts as supported only when AUTO is listed. A list
     * holding only OFF and TORCH gives false.
     */
    public boolean isSupportedFlash() {
        return isSupportedFlashMode(FlashMode.AUTO);
    }

    public boolean isSupportedFlashMode(FlashMode mode) {
        return supportedFlashModeList.contains(mode);
    }

    /**
     * Decided by the reported focus-area count, not by supportedFocusModeList. A device with modes
     * listed but zero focus areas reports false.
     */
    public boolean isSupportedFocus() {
        return maxNumberFocusArea > 0;
    }

    public boolean isSupportedFocusMode(FocusMode mode) {
        return supportedFocusModeList.contains(mode);
    }

    public boolean isSupportedMetering() {
        return maxNumberMeteringArea > 0;
    }

    /**
     * The position indexes the filtered list, not the raw list passed to the setter, because
     * UNKNOWN entries were dropped. An out-of-range position throws IndexOutOfBoundsException.
     */
    public WhiteBalanceMode getWhiteBalanceModeAt(int position) {
        return supportedWhiteBalanceModeList.get(position);
    }

    public FlashMode getFlashModeAt(int position) {
        return supportedFlashModeList.get(position);
    }

    public FocusMode getFocusModeAt(int position) {
        return supportedFocusModeList.get(position);
    }


    /**
     * Returns the field itself, so a caller that adds to or clears this list changes what the
     * isSupported and get*At methods report.
     */
    public List<WhiteBalanceMode> getSupportedWhiteBalanceModeList() {
        return supportedWhiteBalanceModeList;
    }

    public List<FlashMode> getSupportedFlashModeList() {
        return supportedFlashModeList;
    }

    public List<FocusMode> getSupportedFocusModeList() {
        return supportedFocusModeList;
    }

    /**
     * A front-facing camera always starts with flash OFF, whatever the default. White balance is
     * reset to the default in both cases, discarding any earlier choice.
     */
    protected void initCachedValue(boolean frontFacing) {
        if (frontFacing) {
            flashMode = FlashMode.OFF;
        } else {
            flashMode = DEFAULT_FLASH_MODE;
        }
        whiteBalanceMode = DEFAULT_WB_MODE;
    }

    /**
     * Appends without clearing, so calling this twice, or after the int[] overload, leaves
     * repeated entries. A null list only updates the area count. A null element throws
     * NullPointerException inside fromApiOneString, since that method calls equals on its input.
     */
    public void setSupportedFocusModeList(List<String> list, int numberFocusArea) {
        maxNumberFocusArea = numberFocusArea;
        if (list != null) {
            for (String s : list) {
                FocusMode mode = FocusMode.fromApiOneString(s);
                if (mode.isValid()) {
                    supportedFocusModeList.add(mode);
                }
            }
        }
    }

    /**
     * Integer-coded counterpart of the string overload; it also stores focusDistance. Codes are
     * mapped by FocusMode.fromApiTwoInt. For example, {4, 1, 9} yields CONTINUOUS_PICTURE and
     * AUTO, and 9 is dropped as UNKNOWN.
     */
    public void setSupportedFocusModeList(int[] list, int numberFocusArea, float focusDistance) {
        this.focusDistance = focusDistance;
        this.maxNumberFocusArea = numberFocusArea;
        if (list != null) {
            for (int s : list) {
                FocusMode mode = FocusMode.fromApiTwoInt(s);
                if (mode.isValid()) {
                    supportedFocusModeList.add(mode);
                }
            }
        }
    }

    /**
     * Strings are matched exactly and case-sensitively. For example, ["off", "Auto", "torch"]
     * yields OFF and TORCH, because "Auto" maps to UNKNOWN and is skipped.
     */
    public void setSupportedFlashModeList(List<String> list) {
        if (list != null) {
            for (String s : list) {
                FlashMode mode = FlashMode.fromApiOneString(s);
                if (mode.isValid()) {
                    supportedFlashModeList.add(mode);
                }
            }
        }
    }

    /**
     * With flashAvailable set, all four flash modes are always listed, whatever the device reports. With it
     * false, nothing is added and flash stays unsupported.
     */
    public void setSupportedFlashModeList(boolean flashAvailable) {
        if (flashAvailable) {
            supportedFlashModeList.add(FlashMode.OFF);
            supportedFlashModeList.add(FlashMode.AUTO);
            supportedFlashModeList.add(FlashMode.ON);
            supportedFlashModeList.add(FlashMode.TORCH);
        }
    }

    /**
     * Appends like the other setters. ["auto", "shade"] keeps only AUTO, since "shade" has no
     * mapping.
     */
    public void setSupportedWhiteBalanceModeList(List<String> list) {
        if (list != null) {
            for (String s : list) {
                WhiteBalanceMode mode = WhiteBalanceMode.fromApiOneString(s);
                if (mode.isValid()) {
                    supportedWhiteBalanceModeList.add(mode);
                }
            }
        }
    }

    /**
     * Integer codes go through WhiteBalanceMode.fromApiTwoInt. For example, {1, 5, 8} yields AUTO
     * and DAY_LIGHT.
     */
    public void setSupportedWhiteBalanceModeList(int[] list) {
        if (list != null) {
            for (int s : list) {
                WhiteBalanceMode mode = WhiteBalanceMode.fromApiTwoInt(s);
                if (mode.isValid()) {
                    supportedWhiteBalanceModeList.add(mode);
                }
            }
        }
    }

    public enum FlashMode {
        OFF, AUTO, ON, TORCH, UNKNOWN;

        /**
         * Throws NullPointerException on null input. Any unmatched string, including a different
         * case, gives UNKNOWN.
         */
        public static FlashMode fromApiOneString(String input) {
            return input.equals("off") ? OFF :
                    input.equals("auto") ? AUTO :
                            input.equals("on") ? ON :
                                    input.equals("torch") ? TORCH :
                                            UNKNOWN;
        }

        /**
         * UNKNOWN converts to an empty string, so "off", "auto", "on" and "torch" are the only
         * values that round-trip through fromApiOneString.
         */
        public String asApiOneString() {
            return this == OFF ? "off" :
                    this == AUTO ? "auto" :
                            this == ON ? "on" :
                                    this == TORCH ? "torch" :
                                            "";
        }

        /**
         * OFF, AUTO and UNKNOWN all give 0, so this value alone cannot tell AUTO from OFF.
         * asApiTwoAeInt carries that difference.
         */
        public int asApiTwoFlashInt() {
            return this == TORCH ? 2 :
                    this == ON ? 1 :
                            0;
        }

        /**
         * Used alongside asApiTwoFlashInt. For example, TORCH gives flash 2 and ae 1, AUTO gives
         * flash 0 and ae 2, and OFF gives flash 0 and ae 1.
         */
        public int asApiTwoAeInt() {
            return this == AUTO ? 2 :
                    this == ON ? 3 :
                            1;
        }

        public boolean isValid() {
            return this != UNKNOWN;
        }
    }

    public enum WhiteBalanceMode {
        AUTO, DAY_LIGHT, CLOUDY_DAY_LIGHT, INCANDESCENT, FLUORESCENT, UNKNOWN;

        /**
         * Inverse of asInt for 0 to 4. Any other value, such as -1 or 7, falls back to AUTO rather
         * than UNKNOWN.
         */
        public static WhiteBalanceMode fromInt(int input) {
            switch (input) {
                case 0:
                    return AUTO;
                case 1:
                    return DAY_LIGHT;
                case 2:
                    return CLOUDY_DAY_LIGHT;
                case 3:
                    return INCANDESCENT;
                case 4:
                    return FLUORESCENT;
                default:
                    return AUTO;
            }
        }

        public static WhiteBalanceMode fromApiOneString(String input) {
            return input.equals("auto") ? AUTO :
                    input.equals("daylight") ? DAY_LIGHT :
                            input.equals("cloudy-daylight") ? CLOUDY_DAY_LIGHT :
                                    input.equals("incandescent") ? INCANDESCENT :
                                            input.equals("fluorescent") ? FLUORESCENT :
                                                    UNKNOWN;
        }

        /**
         * The integer codes differ from those of fromInt. Here 1 is AUTO and 5 is DAY_LIGHT, while
         * fromInt reads 0 as AUTO. Unlisted codes give UNKNOWN.
         */
        public static WhiteBalanceMode fromApiTwoInt(int input) {
            return input == 1 ? AUTO :
                    input == 5 ? DAY_LIGHT :
                            input == 6 ? CLOUDY_DAY_LIGHT :
                                    input == 2 ? INCANDESCENT :
                                            input == 3 ? FLUORESCENT :
                                                    UNKNOWN;
        }

        public String asApiOneString() {
            return this == AUTO ? "auto" :
                    this == DAY_LIGHT ? "daylight" :
                            this == CLOUDY_DAY_LIGHT ? "cloudy-daylight" :
                                    this == INCANDESCENT ? "incandescent" :
                                            this == FLUORESCENT ? "fluorescent" :
                                                    "";
        }

        /**
         * Returns -1 for UNKNOWN, so callers passing the value on need a valid mode first.
         */
        public int asApiTwoInt() {
            return this == AUTO ? 1 :
                    this == DAY_LIGHT ? 5 :
                            this == CLOUDY_DAY_LIGHT ? 6 :
                                    this == INCANDESCENT ? 2 :
                                            this == FLUORESCENT ? 3 :
                                                    -1;
        }

        /**
         * The default label shares the AUTO body, so UNKNOWN also maps to 0. Mapping asInt then
         * fromInt therefore turns UNKNOWN into AUTO.
         */
        public int asInt() {
            switch (this) {
                case DAY_LIGHT:
                    return 1;
                case CLOUDY_DAY_LIGHT:
                    return 2;
                case INCANDESCENT:
                    return 3;
                case FLUORESCENT:
                    return 4;
                default:
                case AUTO:
                    return 0;
            }
        }

        /**
         * UNKNOWN falls through the default label to the AUTO branch and returns "wb_auto".
         */
        public String asString() {
            switch (this) {
                case DAY_LIGHT:
                    return "wb_daylight";
                case CLOUDY_DAY_LIGHT:
                    return "wb_cloudy";
                case INCANDESCENT:
                    return "wb_tungsten";
                case FLUORESCENT:
                    return "wb_fluorescent";
                default:
                case AUTO:
                    return "wb_auto";
            }
        }

        /**
         * Looks up the drawable by resource name through JBResource. UNKNOWN gets the auto icon
         * through the shared default and AUTO labels.
         */
        public Drawable asDrawable() {
            switch (this) {
                case DAY_LIGHT:
                    return JBResource.getDrawable("camera_wb_daylight");
                case CLOUDY_DAY_LIGHT:
                    return JBResource.getDrawable("camera_wb_cloudy");
                case INCANDESCENT:
                    return JBResource.getDrawable("camera_wb_tungsten");
                case FLUORESCENT:
                    return JBResource.getDrawable("camera_wb_fluorescent");
                default:
                case AUTO:
                    return JBResource.getDrawable("camera_wb_auto");
            }
        }

        /**
         * Same scheme as asDrawable with the "camera_sub_" names. The AUTO and UNKNOWN case uses
         * "camera_sub_wb" with no suffix.
         */
        public Drawable asSubDrawable() {
            switch (this) {
                case DAY_LIGHT:
                    return JBResource.getDrawable("camera_sub_wb_daylight");
                case CLOUDY_DAY_LIGHT:
                    return JBResource.getDrawable("camera_sub_wb_cloudy");
                case INCANDESCENT:
                    return JBResource.getDrawable("camera_sub_wb_tungsten");
                case FLUORESCENT:
                    return JBResource.getDrawable("camera_sub_wb_fluorescent");
                default:
                case AUTO:
                    return JBResource.getDrawable("camera_sub_wb");
            }
        }

        public boolean isAuto() {
            return this == AUTO;
        }

        public boolean isValid() {
            return this != UNKNOWN;
        }
    }

    public enum FocusMode {
        AUTO, INFINITY, MACRO,
        OFF, FIXED, EDOF,
        CONTINUOUS_PICTURE, CONTINUOUS_VIDEO,
        UNKNOWN;

        /**
         * Has no branch for OFF, so "off" maps to UNKNOWN, and
         * setSupportedFocusModeList(List<String>) never adds OFF.
         */
        public static FocusMode fromApiOneString(String input) {
            return input.equals("auto") ? AUTO :
                    input.equals("infinity") ? INFINITY :
                            input.equals("macro") ? MACRO :
                                    input.equals("fixed") ? FIXED :
                                            input.equals("edof") ? EDOF :
                                                    input.equals("continuous-picture") ? CONTINUOUS_PICTURE :
                                                            input.equals("continuous-video") ? CONTINUOUS_VIDEO :
                                                                    UNKNOWN;
        }

        /**
         * Has no codes for INFINITY or FIXED, so the int[] setter can never add them. Code 0 is
         * the only path to OFF.
         */
        public static FocusMode fromApiTwoInt(int input) {
            return input == 1 ? AUTO :
                    input == 2 ? MACRO :
                            input == 0 ? OFF :
                                    input == 5 ? EDOF :
                                            input == 4 ? CONTINUOUS_PICTURE :
                                                    input == 3 ? CONTINUOUS_VIDEO :
                                                            UNKNOWN;
        }

        /**
         * OFF and UNKNOWN both give an empty string, matching the lack of an "off" branch in
         * fromApiOneString.
         */
        public String asApiOneString() {
            return this == AUTO ? "auto" :
                    this == INFINITY ? "infinity" :
                            this == MACRO ? "macro" :
                                    this == FIXED ? "fixed" :
                                            this == EDOF ? "edof" :
                                                    this == CONTINUOUS_PICTURE ? "continuous-picture" :
                                                            this == CONTINUOUS_VIDEO ? "continuous-video" :
                                                                    "";
        }

        /**
         * INFINITY, FIXED and UNKNOWN give -1 because they have no code in fromApiTwoInt.
         */
        public int asApiTwoInt() {
            return this == AUTO ? 1 :
                    this == MACRO ? 2 :
                            this == OFF ? 0 :
                                    this == EDOF ? 5 :
                                            this == CONTINUOUS_PICTURE ? 4 :
                                                    this == CONTINUOUS_VIDEO ? 3 :
                                                            -1;
        }

        public boolean isValid() {
            return this != UNKNOWN;
        }

        /**
         * True only for AUTO, MACRO and the two continuous modes. INFINITY, OFF, FIXED, EDOF and
         * UNKNOWN report false.
         */
        public boolean isSetFocusArea() {
            return this == AUTO
                    || this == MACRO
                    || this == CONTINUOUS_PICTURE
                    || this == CONTINUOUS_VIDEO;
        }

    }

}

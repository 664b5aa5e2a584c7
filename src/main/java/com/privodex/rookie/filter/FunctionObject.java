/*
 * Describes one adjustable image adjustment (opacity, exposure, grain and so on) with its slider
 * range, default, current value and cached objects. setFunctionType matches the type text
 * case-insensitively against FunctionType names and derives from it the display names, value
 * range, starting value and slider thumb. initWithFunction and copy rebuild a new object through
 * that same path, then carry over the code and value. resetValue frees any Bitmap or JBBitmapInfo
 * held in valueDict and returns value to defaultValue. Objects made with functionWithType, or
 * whose functionType is set directly, have no names or ranges until setFunctionType runs.
 */
package com.privodex.rookie.filter;

import android.graphics.Bitmap;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class FunctionObject {

    public enum SliderTaskType {

        kRKSliderTaskNormal,
        kRKSliderTaskLast
    }

    /**
     * Each constant carries the lowercase text used in theme data, and type strings in this class
     * are matched against that text, not against the constant names.
     */
    public enum FunctionType {

        kRKFunctionFilter("filter"),
        kRKFunctionOpacity("opacity"),
        kRKFunctionOpacity2("opacity2"),
        kRKFunctionExposure("exposure"),
        kRKFunctionSkinTone("skin tone"),
        kRKFunctionContrast("contrast"),
        kRKFunctionFade("fade"),
        kRKFunctionColorTemperature("color temp"),
        kRKFunctionVibrance("vibrance"),
        kRKFunctionVignetting("vignetting"),
        kRKFunctionFilmGrain("film grain"),
        kRKFunctionTexture("texture"),
        kRKFunctionLightLeak("light leak"),
        kRKFunctionTiltShift("tilt shift"),
        kRKFunctionSmoothing("smoothing"),
        kRKFunctionStrength("strength"),
        kRKFunctionClarity("clarity"),
        kRKFunctionOverlay("overlay");

        private final String name;

        private FunctionType(String s) {
            name = s;
        }

        /**
         * A null argument gives false instead of throwing, so callers can pass unset type strings
         * straight in.
         */
        public boolean equalsIgnoreCase(String otherName) {
            return (otherName == null) ? false : name.equalsIgnoreCase(otherName);
        }

        public String toString() {
            return this.name;
        }

        public String toLocalizedString() {
            return this.name;
        }
    };

    private final String TAG = "FunctionObject";

    public int functionCode;
    public float value;
    public String functionType;
    public String localizedName;
    public String uppercaseName;
    public float minimumValue;
    public float maximumValue;
    public float defaultValue;
    public float initValue;
    public String name;
    public String sliderThumbName;
    public String buttonThumbName;
    /**
     * Holds per-function objects keyed by text; resetValue recycles any value whose exact class is
     * Bitmap or JBBitmapInfo, so entries of those types belong to this object.
     */
    public HashMap<String, Object> valueDict;
    public boolean skip;

    public FunctionObject() {
        skip = false;
    }

    /**
     * Sets only value and functionType, so names, range and default stay unset and valueDict stays
     * null, unlike the setFunctionType path.
     */
    public static FunctionObject functionWithType(String functionType) {

        FunctionObject functionObject = new FunctionObject();
        functionObject.value = 1f;
        functionObject.functionType = functionType;

        return functionObject;
    }

    public void init() {
        value = 1f;
        valueDict = new HashMap<String, Object>();
    }

    /**
     * The default is passed as Locale.US "%f" text so that Float.valueOf in setFunctionType reads
     * it with a dot decimal; 0.5 becomes "0.500000" and parses back to 0.5. The source must have a
     * non-empty functionType, because setFunctionType upper-cases its first character.
     */
    public void initWithFunction(FunctionObject newFunctionObject) {

        // 기본 정보 설정
        setFunctionType(newFunctionObject.functionType, String.format(Locale.US, "%f", newFunctionObject.defaultValue));

        // Code and value are copied only after setFunctionType, because that call overwrites value
        // with the type's starting value; min, max and initValue stay as derived from the type and
        // are not copied.
        functionCode = newFunctionObject.functionCode;

        // 값 설정
        value = newFunctionObject.value;

        // The copy starts with an empty dictionary, so cached bitmaps are not shared with it.
        valueDict = new HashMap<String, Object>();
    }

    /**
     * skip is not carried over and starts false.
     */
    public FunctionObject copy() {

        FunctionObject functionObject = new FunctionObject();
        functionObject.initWithFunction(this);

        return functionObject;
    }

    /**
     * Clears only the text fields; numeric values and valueDict keep their contents, and calling
     * setFunctionType again rebuilds the names.
     */
    public void dismiss() {

        functionType = null;
        name = null;
        localizedName = null;
        uppercaseName = null;
        sliderThumbName = null;
        buttonThumbName = null;
    }

    /**
     * Film grain and texture share one resource key, and the filter type returns a fixed literal.
     * Types with no branch here, such as contrast or fade, get the fixed literal of the else
     * branch.
     */
    public String localizedNameWithFunctionType(String functionType) {

        String localizedString;

        if (FunctionType.kRKFunctionFilter.equalsIgnoreCase(functionType)) {
            localizedString = "FILTER";
        }
        else if (FunctionType.kRKFunctionOpacity.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionOpacity2.equalsIgnoreCase(functionType)) {
            localizedString = JBResource.getString("filter_opacity");

        }
        else if (FunctionType.kRKFunctionExposure.equalsIgnoreCase(functionType)) {
            localizedString =  JBResource.getString("filter_exposure");

        }
        else if (FunctionType.kRKFunctionVignetting.equalsIgnoreCase(functionType)) {
            localizedString = JBResource.getString("filter_vignetting");
        }
        else if (FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(functionType)) {
            localizedString = JBResource.getString("filter_texture");
        }
        else if (FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionType)) {
            localizedString = JBResource.getString("filter_texture");
        }
        else if (FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionType)) {
            localizedString = JBResource.getString("filter_light_leak");
        }
        else if (FunctionType.kRKFunctionSmoothing.equalsIgnoreCase(functionType)) {
            localizedString = JBResource.getString("filter_skin_smoothing");
        }
        else if (FunctionType.kRKFunctionStrength.equalsIgnoreCase(functionType)) {
            localizedString = JBResource.getString("filter_blur");
        }
        else {
            localizedString = "다국어 넣기";
        }

        return localizedString;
    }

    /**
     * Matching is case-insensitive, so "Exposure" and "exposure" take the same branch. name
     * upper-cases only the first character: "film grain" gives "Film grain".
     */
    public void setFunctionType(String functionType, String functionDefault) {

        this.functionType = functionType;

        StringBuilder sb = new StringBuilder(functionType);
        sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));

        name = sb.toString();
        localizedName = localizedNameWithFunctionType(functionType);
        uppercaseName = localizedName.toUpperCase();

        // Opacity starts fully applied, with default, start and value all 1 within 0..1.
        if (FunctionType.kRKFunctionOpacity.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionOpacity2.equalsIgnoreCase(functionType)) {

            minimumValue = 0.0f;
            maximumValue = 1.0f;

            defaultValue = 1.0f;
            initValue = 1.0f;

            value = 1.0f;

        }
        else if (FunctionType.kRKFunctionFade.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionVignetting.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionTiltShift.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionSmoothing.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionStrength.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionClarity.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionOverlay.equalsIgnoreCase(functionType)) {

            // These effects run 0..1 and start off (value 0), but their default is 1, so
            // resetValue turns them fully on unless functionDefault overrides it.
            minimumValue = 0.0f;
            maximumValue = 1.0f;

            defaultValue = 1.0f;
            initValue = 0.0f;

            value = 0.0f;
        }
        else if (FunctionType.kRKFunctionExposure.equalsIgnoreCase(functionType)) {

            // Exposure ranges -1..1 with default 0.5; every unmatched type falls to the else
            // branch with -1..1 and default 0.
            minimumValue = -1.0f;
            maximumValue = 1.0f;

            defaultValue = 0.5f;
            initValue = 0.0f;

            value = 0.0f;
        }
        else {

            minimumValue = -1f;
            maximumValue = 1f;

            defaultValue = 0.0f;
            initValue = 0.0f;

            value = 0.0f;
        }

        // defaultValue 값이 있으면 저장
        if(functionDefault != null) {
            // Overrides only defaultValue, while value and initValue keep the per-type numbers
            // above. Text that Float.valueOf can't parse throws NumberFormatException.
            defaultValue = Float.valueOf(functionDefault);
        }

        // Tilt shift and strength share the blur thumb; film grain and every type without a branch
        // get the off thumb.
        if (FunctionType.kRKFunctionTiltShift.equalsIgnoreCase(functionType) ||
                FunctionType.kRKFunctionStrength.equalsIgnoreCase(functionType)) {

            sliderThumbName = "bar_but_blur";
        }
        else if (FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionType)) {

            sliderThumbName = "bar_but_lightleak";
        }
        else if (FunctionType.kRKFunctionSmoothing.equalsIgnoreCase(functionType)) {

            sliderThumbName = "bar_but_smoothing";
        }
        else if (FunctionType.kRKFunctionVignetting.equalsIgnoreCase(functionType)) {

            sliderThumbName = "bar_but_vignetting";
        }
        else if (FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionType)) {
            sliderThumbName = "bar_but_texture";
        }
        else if (FunctionType.kRKFunctionExposure.equalsIgnoreCase(functionType)) {
            sliderThumbName = "bar_but_exposure";
        }
        else {
            sliderThumbName = "bar_but_off";
        }

        buttonThumbName = "fx_thumb_on";
    }

    /**
     * Keys are copied out first, because removing entries while iterating keySet directly would
     * throw ConcurrentModificationException. Only values of exactly class Bitmap or JBBitmapInfo
     * are released; any other value is simply removed.
     */
    public synchronized void resetValue() {

        if (valueDict != null && !valueDict.isEmpty()) {
            ArrayList<String> searchKey = new ArrayList<String>();

            for (String key : valueDict.keySet()) {
                searchKey.add(key);
            }

            for (int i = 0; i < searchKey.size(); ++i) {

                String key = searchKey.get(i);
                Object objectValue = valueDict.remove(key);
                if(objectValue.getClass() == Bitmap.class) {
                    ((Bitmap) objectValue).recycle();
                }
                else if(objectValue.getClass() == JBBitmapInfo.class) {
                    JBImage.releaseBitmapInfo((JBBitmapInfo) objectValue);
                }

            }


            valueDict.clear();
        }

        // Runs even when the dictionary is null or empty, and uses defaultValue, not initValue: an
        // exposure entry with default 0.3 goes to 0.3 although it started at 0.
        value = defaultValue;
    }

    public String valueStringWithHundredFormat() {
        return "valueStringWithHundredFormat";
    }

}

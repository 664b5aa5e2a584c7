/*
 * Runs an image through an ordered list of adjustment steps (filter, opacity, smoothing, exposure,
 * vignetting, texture-style overlays, focus blur, clarity, overlay) and returns a new
 * JBBitmapInfo, optionally caching each step's output by function type so later runs reuse
 * unchanged leading steps. processedImage keeps a rolling history of the two most recent step
 * inputs so opacity steps can fade the effect of earlier steps. clearCacheValue is the single
 * release path for cached values: it frees native bitmap infos, recycles Bitmaps and recurses into
 * nested maps. The static texture helpers load a texture asset into a function's valueDict
 * beforehand, and textureTransform later fits that Bitmap to the image size during processing.
 */
package com.privodex.rookie.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.rookie.util.old.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterProcessManager {

    static private final String TAG = "FilterProcessManager";

    /**
     * Maps a function type to a per-step map whose "image" entry holds a private copy of that
     * step's output; the copy is released when the entry is replaced or cleared.
     */
    private HashMap<String, Object> cacheMap;
    /**
     * Maps a function type to the function value that produced the cached image, compared against
     * the current value to decide whether the cached step can be reused.
     */
    private HashMap<String, Float> cacheValues;

    public FilterProcessManager() {
        cacheMap = new HashMap<String, Object>();
        cacheValues = new HashMap<String, Float>();
    }

    /**
     * Releases every cached image and forgets every cached value, so the next cached run
     * regenerates all steps.
     */
    public void clearAllCaches() {

        // 비트맵 지우기
        clearBitmapInfo(cacheMap);

        // 해쉬 값 지우기
        clearBitmapInfo(cacheValues);

        // 전체 클리어
        cacheMap.clear();
        cacheValues.clear();

    }

    /**
     * Accepts either cache map; for cacheValues the removed entries are Floats, which
     * clearCacheValue only logs because they match none of its release cases.
     */
    private void clearBitmapInfo(HashMap dictCache) {
        if (dictCache != null) {

            // 리스트만 만들기
            ArrayList<String> removeKeys = new ArrayList<String>();
            // Keys are copied first so entries can be removed afterwards without modifying the map
            // while its key set is being iterated.
            for (String key : ((HashMap<String, Object>) dictCache).keySet()) {
                removeKeys.add(key);
            }

            // 실제 리무브 작업
            for (int i = 0; i < removeKeys.size(); i++) {

                // 맵에서 꺼내고
                String key = removeKeys.get(i);
                Object updateValue = dictCache.remove(key);

                // 캐시 이미지 지우기
                clearCacheValue(updateValue);

            }

        }
    }

    /**
     * Drops only this function type's cached image and value; on the next cached run this step
     * misses the cache, which then forces every later step to be regenerated too.
     */
    public void clearCacheWithFunctions(FunctionObject function) {
        String functionType = function.functionType;

        if (cacheMap.containsKey(functionType)) {
            Object removeValue = cacheMap.remove(functionType);
            clearCacheValue(removeValue);
        }

        if (cacheValues.containsKey(functionType)) {
            cacheValues.remove(functionType);
        }

    }

    /**
     * Class checks use exact getClass() equality, so a subclass of Bitmap, JBBitmapInfo or HashMap
     * matches none of the branches and is not released.
     */
    private void clearCacheValue(Object value) {

        if (value != null) {

            // Release cached images
            Log.e(TAG, "CLEAR CACHE VALUE : " + value.toString());
            if (value.getClass() == JBBitmapInfo.class) {
                JBImage.releaseBitmapInfo((JBBitmapInfo) value);
            } else if (value.getClass() == Bitmap.class) {
                ((Bitmap) value).recycle();
            }

            // IF HASH MAP
            if (value.getClass() == HashMap.class) {
                // A snapshot of the keys allows removal inside the loop; each nested value is
                // released recursively, so a per-step cache map frees its "image" entry.
                for (String key : new ArrayList<String>(((HashMap<String, Object>) value).keySet())) {

                    // Remove value
                    Object updateValue = ((HashMap<String, Object>) value).remove(key);
                    clearCacheValue(updateValue);

                }
            }

        }
    }

    /**
     * Uncached variant: every step is recomputed and nothing is stored in the caches.
     */
    public JBBitmapInfo processedImage(JBBitmapInfo srcImage, ThemeObject theme, FilterObject filter, ArrayList<FunctionObject> functions) {
        return processedImage(srcImage, theme, filter, functions, false);
    }

    /**
     * Wraps a single function in a one-element list; opacity steps then have no earlier step to
     * fade against.
     */
    public JBBitmapInfo processedImage(JBBitmapInfo srcImage, ThemeObject theme, FilterObject filter, FunctionObject function, boolean useCache) {
        ArrayList<FunctionObject> functions = new ArrayList<FunctionObject>();
        functions.add(function);

        return processedImage(srcImage, theme, filter, functions, useCache);
    }

    /**
     * Returns a new JBBitmapInfo owned by the caller; srcImage is only copied and never released
     * here.
     */
    public JBBitmapInfo processedImage(JBBitmapInfo srcImage, ThemeObject theme, FilterObject filter, ArrayList<FunctionObject> functions, boolean useCache) {

        Log.e(TAG, "PROCESS F:" + filter.getFilterName1() + " T:" + theme.getFilterGroupName());
        Utils.logHeap();

        // During step i, ppSrcBitmapInfo holds the input of step i-1 and pppSrcBitmapInfo the
        // input of step i-2; both are shifted after each step and released when they fall out of
        // the window.
        JBBitmapInfo pppSrcBitmapInfo = null;
        JBBitmapInfo ppSrcBitmapInfo = null;
        // The working copy becomes the first step's input and is released later through the
        // history variables.
        JBBitmapInfo targetBitmapInfo = JBImage.Copy(srcImage);

        // Once a step has to be regenerated, every following step is regenerated too
        boolean generateNewImage = false;

        for (int i = 0; i < functions.size(); i++) {

            // 변수 준비
            FunctionObject function = functions.get(i);
            String functionType = function.functionType;
            float functionValue = function.value;

            // 로그
            Log.e(TAG, "PROCESS FUNCTION TYPE : " + functionType + " VALUE : " + functionValue);

            // generateNewImage only returns to false while no earlier step has set it, because
            // once it is true this test is skipped and the else branch keeps it true; a missing
            // cached value also counts as a change.
            if (generateNewImage == false && cacheValues.containsKey(functionType)) {

                // 먼저 체크
                float oldValue = cacheValues.get(functionType);
                if (oldValue == function.value) {
                    generateNewImage = false;
                } else {
                    generateNewImage = true;
                }

            } else {
                generateNewImage = true;
            }

            // Cache reuse needs both useCache and an unchanged value with no earlier change;
            // otherwise the step is recomputed even when a cached value matches.
            if (useCache && generateNewImage == false) {

                // The previous output is kept for the history shift below rather than released, so
                // a following opacity step can still blend against it.
                JBBitmapInfo ppSrcImage = targetBitmapInfo;

                HashMap<String, Object> dictCache = (HashMap<String, Object>) cacheMap.get(functionType);
                targetBitmapInfo = JBImage.Copy((JBBitmapInfo) dictCache.get("image"));
                // The cached map's image is copied so the cache keeps its own instance after
                // targetBitmapInfo is handed on or released.
                JBImage.releaseBitmapInfo(pppSrcBitmapInfo);

                pppSrcBitmapInfo = ppSrcBitmapInfo;
                ppSrcBitmapInfo = ppSrcImage;

            } else {

                HashMap<String, Object> dictCache = new HashMap<String, Object>();
                boolean imageProcessed = false;

                // Result of the previous step is the input of this step
                JBBitmapInfo ppSrcImage = targetBitmapInfo;

                // Each branch builds a new targetBitmapInfo from ppSrcImage; branches that skip
                // work leave imageProcessed false so the input is copied unchanged below.
                if (FunctionObject.FunctionType.kRKFunctionFilter.equalsIgnoreCase(function.functionType)) {
                    Log.e(TAG, "PROCESS FILTER");

                    targetBitmapInfo = filter.filteredImage(ppSrcImage, null);
                    imageProcessed = true;

                    Log.e(TAG, "PROCESS FILTER END");

                } else if (FunctionObject.FunctionType.kRKFunctionOpacity.equalsIgnoreCase(function.functionType)) {
                    Log.e(TAG, "PROCESS OPACITY");

                    // Value 1 keeps the step result, value 0 restores the input of the previous
                    // step, and values between blend them; e.g. after a filter step, 0.5 mixes the
                    // unfiltered and filtered images half and half.
                    if (function.value == 1) {
                        targetBitmapInfo = JBImage.Copy(ppSrcImage);
                    } else if (function.value == 0) {
                        targetBitmapInfo = JBImage.Copy(ppSrcBitmapInfo);
                    } else {
                        targetBitmapInfo = JBImage.BlendImage(ppSrcBitmapInfo, ppSrcImage, "Normal", function.value);
                    }
                    imageProcessed = true;

                    Log.e(TAG, "PROCESS OPACITY END");

                } else if (FunctionObject.FunctionType.kRKFunctionOpacity2.equalsIgnoreCase(function.functionType)) {
                    Log.e(TAG, "PROCESS OPACITY2");

                    // Same as opacity but reaches two steps back, blending against the input of
                    // step i-2, so it fades the combined effect of the last two steps.
                    if (function.value == 1) {
                        targetBitmapInfo = JBImage.Copy(ppSrcImage);
                    } else if (function.value == 0) {
                        targetBitmapInfo = JBImage.Copy(pppSrcBitmapInfo);
                    } else {
                        targetBitmapInfo = JBImage.BlendImage(pppSrcBitmapInfo, ppSrcImage, "Normal", function.value);
                    }
                    imageProcessed = true;

                    Log.e(TAG, "PROCESS OPACITY2 END");

                } else if (FunctionObject.FunctionType.kRKFunctionSmoothing.equalsIgnoreCase(function.functionType)) {

                    // Skipped when the function is marked skip or left at its initial value, in
                    // which case the input passes through as a copy.
                    if (function.skip == false && function.value != function.initValue) {
                        Log.e(TAG, "PROCESS SMOOTHING");

                        // With caching, a full-strength smoothing result is kept in valueDict so
                        // value changes only need a cheap blend; without caching, smoothing is run
                        // directly at the scaled strength.
                        if (useCache) {

                            JBBitmapInfo smoothingImage = null;
                            if (function.valueDict.containsKey("smoothingImage") == false) {
                                smoothingImage = JBImage.Smoothing(1.0f, ppSrcImage);
                                if (useCache) {
                                    if (function.valueDict.containsKey("smoothingImage")) {
                                        Object updateValue = function.valueDict.remove("smoothingImage");
                                        clearCacheValue(updateValue);
                                    }
                                    function.valueDict.put("smoothingImage", smoothingImage);
                                }
                            } else {
                                smoothingImage = (JBBitmapInfo) function.valueDict.get("smoothingImage");
                            }
                            // Strength is scaled by 0.8, so value 1 blends 80% of the smoothed
                            // image over the input.
                            targetBitmapInfo = JBImage.BlendImage(ppSrcImage, smoothingImage, "Normal", function.value * 0.8f);

                        } else {
                            // The uncached path applies smoothing with the same 0.8 scaling
                            // instead of blending.
                            targetBitmapInfo = JBImage.Smoothing(function.value * 0.8f, ppSrcImage);
                        }
                        imageProcessed = true;

                        Log.e(TAG, "PROCESS SMOOTHING END");
                    }

                } else if (FunctionObject.FunctionType.kRKFunctionExposure.equalsIgnoreCase(function.functionType)) {

                    if (function.value != function.initValue) {
                        Log.e(TAG, "PROCESS BRIGHTEN");

                        targetBitmapInfo = JBImage.Brighten(function.value, ppSrcImage);
                        imageProcessed = true;

                        Log.e(TAG, "PROCESS BRIGHTEN END");
                    }

                } else if (FunctionObject.FunctionType.kRKFunctionVignetting.equalsIgnoreCase(function.functionType)) {

                    if (function.value != function.initValue) {
                        Log.e(TAG, "PROCESS VIGNETTING3");
                        // Vignetting strength is scaled by 0.8 before being applied.
                        targetBitmapInfo = JBImage.Vignetting3(function.value * 0.8f, ppSrcImage);
                        imageProcessed = true;

                        Log.e(TAG, "PROCESS VIGNETTING3 END");
                    }

                } else if (FunctionObject.FunctionType.kRKFunctionTexture.equalsIgnoreCase(function.functionType)
                        || FunctionObject.FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(function.functionType)
                        || FunctionObject.FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(function.functionType)) {

                    // The texture Bitmap must have been stored earlier by
                    // refreshTextureWithFilter; if it is absent or recycled, textureTransform
                    // returns null and the step passes through unchanged.
                    Bitmap textureImage = (Bitmap) function.valueDict.get("textureImage");
                    // The fill mode and blend mode both come from the filter, while the step's
                    // value sets the blend strength.
                    JBImage.JBImageTextureMode textureMode = this.textureTransformWithModeName(filter.getFilterTextureFill());

                    // The texture is fitted to the current input's size, and the fitted copy is
                    // released right after blending.
                    JBBitmapInfo textureBitmap = this.textureTransform(textureImage, textureMode, ppSrcImage.getWidth(), ppSrcImage.getHeight());
                    if (textureBitmap != null) {
                        Log.e(TAG, "PROCESS TEXTURE");
                        targetBitmapInfo = JBImage.BlendImage(ppSrcImage, textureBitmap, filter.getFilterTextureBlend(), function.value);
                        JBImage.releaseBitmapInfo(textureBitmap);

                        imageProcessed = true;
                        Log.e(TAG, "PROCESS TEXTURE END");
                    }

                } else if (FunctionObject.FunctionType.kRKFunctionStrength.equalsIgnoreCase(function.functionType)) {

                    if (function.skip == false && function.value != function.initValue) {
                        Log.e(TAG, "PROCESS BLUR");

                        // 블러 이미지는 캐시 전용이 아니라서 플로그를 따로 만들어줘야한다
                        boolean is_valid_blur_image = false;

                        JBBitmapInfo blurImage = null;
                        // A blur cached in valueDict is reused only when it was made with exactly
                        // the current value.
                        if (useCache && function.valueDict.containsKey("blurImageValue") && ((Float) function.valueDict.get("blurImageValue")) == function.value) {

                            blurImage = (JBBitmapInfo) function.valueDict.get("blurImage");

                        } else {

                            int width = ppSrcImage.getWidth();
                            int height = ppSrcImage.getHeight();

                            // Base radius is 1.2% of the shorter side; e.g. 1080x1920 gives 12.96,
                            // and value 0.5 gives radius 6.48, truncated to 6.
                            float baseRadius = 0;
                            if (width < height) {
                                baseRadius = width * 0.02f * 0.6f;
                            } else {
                                baseRadius = height * 0.02f * 0.6f;
                            }

                            // The blur radius grows linearly with the function value.
                            float radius = baseRadius * function.value;
                            blurImage = JBImage.BlurImage((int) radius, ppSrcImage);

                            // Replacing a cached blur releases the old image and drops its stored
                            // value before the new pair is stored together.
                            if (useCache) {
                                if (function.valueDict.containsKey("blurImage")) {
                                    Object updateValue = function.valueDict.remove("blurImage");
                                    clearCacheValue(updateValue);
                                    function.valueDict.remove("blurImageValue");
                                }
                                function.valueDict.put("blurImage", blurImage);
                                function.valueDict.put("blurImageValue", function.value);
                            }
                            is_valid_blur_image = true;
                        }

                        if (blurImage != null) {
                            int width = ppSrcImage.getWidth();
                            int height = ppSrcImage.getHeight();
                            // Focus geometry is relative: blurX and blurY are fractions of width
                            // and height, and radius and distance are fractions of the longer
                            // side.
                            int length = Math.max(width, height);

                            Log.i(TAG, "function.valueDict : " + function.valueDict);
                            float fX = width * (float) function.valueDict.get("blurX");
                            float fY = height * (float) function.valueDict.get("blurY");
                            float radius = length * (float) function.valueDict.get("blurRadius");
                            // Distance is capped at the radius so the inner radius never goes
                            // negative; e.g. longer side 2000, blurRadius 0.25 and blurDistance
                            // 0.5 give radius 500, distance 200, inner 300 and outer 700.
                            float distance = (float) function.valueDict.get("blurDistance") * length * 0.2f;
                            if (distance > radius) {
                                distance = radius;
                            }
                            float innerRadius = radius - distance;
                            float outerRadius = radius + distance;
                            targetBitmapInfo = JBImage.OutfocusMask(ppSrcImage, blurImage, (int) fX, (int) fY, innerRadius, outerRadius);
                            imageProcessed = true;

                            // A blur taken from the cache or left in valueDict is not released
                            // here; only a freshly made blur in an uncached run is freed.
                            if (useCache == false && is_valid_blur_image) {
                                JBImage.releaseBitmapInfo(blurImage);
                            }

                        }

                        Log.e(TAG, "PROCESS BLUR END");
                    }

                } else if (FunctionObject.FunctionType.kRKFunctionClarity.equalsIgnoreCase(function.functionType)) {
                    Log.e(TAG, "PROCESS CLARITY");

                    // CLARITY VALUES
                    ArrayList<Float> mClarity = theme.getClarity();
                    // The theme's clarity list is read as opacity at index 0 and radius fraction
                    // at index 1; clarity runs regardless of the function value.
                    float clarityOpacity = mClarity.get(0);
                    float clarityRadius = mClarity.get(1);
                    String clarityBlendMode = theme.getClarityBlend();

                    // The radius fraction is applied to the longer side; e.g. 4000 wide with
                    // fraction 0.05 gives 200.
                    if (ppSrcImage.getWidth() > ppSrcImage.getHeight()) {
                        clarityRadius = ppSrcImage.getWidth() * clarityRadius;
                    } else {
                        clarityRadius = ppSrcImage.getHeight() * clarityRadius;
                    }

                    // The radius is capped at 250 before halving, so the blur on the half-size
                    // image never exceeds 125.
                    if (clarityRadius > 250.0f) {
                        clarityRadius = 250.0f;
                    }

                    // The image is blurred at half size, so the radius is halved to match; e.g.
                    // 200 becomes 100.
                    float clarity_reduce = 0.5f;
                    clarityRadius = clarityRadius * clarity_reduce;

                    // CLARITY
                    JBBitmapInfo reduceImage = JBImage.ResizeBitmap((int) (ppSrcImage.getWidth() * clarity_reduce), (int) (ppSrcImage.getHeight() * clarity_reduce), ppSrcImage);
                    // The half-size image is blurred, scaled back to full size and combined with
                    // the input; each intermediate is released as soon as it has been used.
                    JBBitmapInfo blurred = JBImage.BlurImage((int) clarityRadius, reduceImage);
                    JBImage.releaseBitmapInfo(reduceImage);
                    JBBitmapInfo resizedBlurred = JBImage.ResizeBitmap(ppSrcImage.getWidth(), ppSrcImage.getHeight(), blurred);
                    JBImage.releaseBitmapInfo(blurred);
                    targetBitmapInfo = JBImage.Clarity(ppSrcImage, resizedBlurred, clarityBlendMode, clarityOpacity);
                    JBImage.releaseBitmapInfo(resizedBlurred);

                    imageProcessed = true;
                    Log.e(TAG, "PROCESS CLARITY END");

                } else if (FunctionObject.FunctionType.kRKFunctionOverlay.equalsIgnoreCase(function.functionType)) {

                    if (function.value != function.initValue) {
                        Log.e(TAG, "PROCESS OVERLAY");
                        // Blends the input with a copy of itself in Overlay mode, with the step
                        // value as strength.
                        JBBitmapInfo overlayImage = JBImage.Copy(ppSrcImage);
                        targetBitmapInfo = JBImage.BlendImage(ppSrcImage, overlayImage, "Overlay", function.value);
                        JBImage.releaseBitmapInfo(overlayImage);

                        imageProcessed = true;
                        Log.e(TAG, "PROCESS OVERLAY END");
                    }

                }

                // Passthrough keeps the ownership rule that each step yields a new image, separate
                // from its input.
                if (imageProcessed == false) {
                    targetBitmapInfo = JBImage.Copy(ppSrcImage);
                }

                // A fresh cache map is built for this step, holding a separate copy of the output
                // so later release of targetBitmapInfo does not affect the cache.
                if (useCache) {

                    Log.e(TAG, "CACHE BITMAP INFO");

                    // Only the old entry's image is released; its map is discarded and replaced by
                    // dictCache.
                    if (cacheMap.containsKey(functionType)) {
                        HashMap<String, Object> updateDict = (HashMap<String, Object>) cacheMap.remove(functionType);
                        clearCacheValue(updateDict.get("image"));
                    }

                    dictCache.put("image", JBImage.Copy(targetBitmapInfo));
                    cacheMap.put(functionType, dictCache);
                    cacheValues.put(functionType, functionValue);

                    Log.e(TAG, "CACHE BITMAP INFO END");

                }

                // Release previouse previouse image..
                JBImage.releaseBitmapInfo(pppSrcBitmapInfo);

                // Copy previouse image to preivouse previouse image..
                pppSrcBitmapInfo = ppSrcBitmapInfo;

                // Store current processed image on preivouse..
                ppSrcBitmapInfo = ppSrcImage;
            }

        }

        // After the loop only the final output survives; the two retained history inputs are
        // released here.
        JBImage.releaseBitmapInfo(pppSrcBitmapInfo);
        JBImage.releaseBitmapInfo(ppSrcBitmapInfo);

        Utils.logHeap();
        Log.e(TAG, "RETURN TARGET BITMAP INFO");

        return targetBitmapInfo;
    }

    /**
     * Static and synchronized, and it works on the function's valueDict, so the processing step
     * later reads whatever texture was stored here.
     */
    static synchronized public void refreshTextureWithFilter(FilterObject filter, FunctionObject function, JBAssetUtil.BitmapType bitmapType, 
    		JBImage.JBImageTextureTransform textureTransform) {

        // A filter without a texture name clears any previously loaded texture so the texture step
        // passes through.
        if (filter.getFilterTextureName() == null) {
            if (function.valueDict.containsKey("textureImage"))
                ((Bitmap) function.valueDict.remove("textureImage")).recycle();
            return;
        }

        // Any old texture is recycled before the new one is loaded, so valueDict holds at most one
        // texture Bitmap.
        if (function.valueDict.containsKey("textureImage"))
            ((Bitmap) function.valueDict.remove("textureImage")).recycle();

        // 붙여야하는 텍스쳐 이미지를 파일에서 가져온다
        Bitmap getImage = JBAssetUtil.getTextureBitmap(filter.getFilterTextureName(), bitmapType);

        // transform 설정을 가져오는데 이미지 사이즈가 같아야 하므로 텍스쳐 따라서 사이즈를 조정
        if (FunctionObject.FunctionType.kRKFunctionTexture.equalsIgnoreCase(function.functionType)) {
            // Texture and light leak are flipped or rotated at their own size; film grain is
            // stored as loaded, and other function types store nothing.
            getImage = NeoTextureImage(getImage, textureTransform, getImage.getWidth(), getImage.getHeight());
            function.valueDict.put("textureImage", getImage);
        } else if (FunctionObject.FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(function.functionType)) {
            function.valueDict.put("textureImage", getImage);
        } else if (FunctionObject.FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(function.functionType)) {
            getImage = NeoTextureImage(getImage, textureTransform, getImage.getWidth(), getImage.getHeight());
            function.valueDict.put("textureImage", getImage);
        }

    }

    // bitmap을 생성하는 함수
    static synchronized public Bitmap NeoTextureImage(Bitmap src,
                                                      JBImage.JBImageTextureTransform textureTransform, int width, int height) {

        // 아래 두가지 매트릭스를 위해
        Matrix flip = new Matrix();
        // Flip and rotation are built separately around the image centre (integer halves of width
        // and height) and then combined.
        Matrix rotation = new Matrix();
        Matrix compositeMatrix = new Matrix();

        // 거꾸로 뒤집기 매트릭스 시작
        if (textureTransform == JBImage.JBImageTextureTransform.JBImageTextureTransformFlipLeft
                || textureTransform == JBImage.JBImageTextureTransform.JBImageTextureTransformFlipRight)
            flip.setScale(-1 * (1), 1, width / 2, height / 2);
        else if (textureTransform == JBImage.JBImageTextureTransform.JBImageTextureTransformFlip
                || textureTransform == JBImage.JBImageTextureTransform.JBImageTextureTransformFlipDown)
            flip.setScale(1, -1 * (1), width / 2, height / 2);
        // 뒤집기 매트릭스 끝

        if (textureTransform == JBImage.JBImageTextureTransform.JBImageTextureTransformRight
                || textureTransform == JBImage.JBImageTextureTransform.JBImageTextureTransformFlipRight) {
            rotation.postRotate(90, width / 2, height / 2);

        } else if (textureTransform == JBImage.JBImageTextureTransform.JBImageTextureTransformLeft
                || textureTransform == JBImage.JBImageTextureTransform.JBImageTextureTransformFlipLeft) {
            rotation.postRotate(270, width / 2, height / 2);

        } else if (textureTransform == JBImage.JBImageTextureTransform.JBImageTextureTransformDown
                || textureTransform == JBImage.JBImageTextureTransform.JBImageTextureTransformFlipDown) {
            rotation.postRotate(180, width / 2, height / 2);
        }

        // setConcat(flip, rotation) maps points through the rotation first and then the flip.
        compositeMatrix.setConcat(flip, rotation);

        // Uses the region from the origin of width by height; with a 90 or 270 degree rotation the
        // returned Bitmap's width and height are swapped.
        Bitmap result = Bitmap.createBitmap(src, 0, 0, width, height, compositeMatrix,
                false);

        return result;

    }

    /**
     * Names are matched without case; null or an unknown name falls back to AspectFit.
     */
    synchronized public JBImage.JBImageTextureMode textureTransformWithModeName(String modeName) {
        if (modeName == null) {

        } else if (modeName.equalsIgnoreCase("AspectFit2")) {
            return JBImage.JBImageTextureMode.JBImageTextureAspectFit2;
        } else if (modeName.equalsIgnoreCase("AspectFit")) {
            return JBImage.JBImageTextureMode.JBImageTextureAspectFit;
        } else if (modeName.equalsIgnoreCase("Pattern")) {
            return JBImage.JBImageTextureMode.JBImageTexturePattern;
        } else if (modeName.equalsIgnoreCase("ResizedPattern")) {
            return JBImage.JBImageTextureMode.JBImageTextureResizedPattern;
        } else if (modeName.equalsIgnoreCase("Fill")) {
            return JBImage.JBImageTextureMode.JBImageTextureFill;
        }
        return JBImage.JBImageTextureMode.JBImageTextureAspectFit;
    }

    // Bitmap을 받아서 JBBitmapInfo를 return
    synchronized public JBBitmapInfo textureTransform(Bitmap src, JBImage.JBImageTextureMode textureTransform, int width, int height) {

        // A missing or already recycled texture yields null, which the caller treats as nothing to
        // blend.
        if (src == null)
            return null;

        if (src != null && src.isRecycled()) {
            return null;
        }

        Bitmap texture = null;

        if (textureTransform == JBImage.JBImageTextureMode.JBImageTextureAspectFit) {

            // AspectFit scales the texture to a square of the longer side, then crops the centred
            // width by height region; e.g. 800x600 scales to 800x800 and crops 800x600 starting at
            // y = 100.
            int maxSize = Math.max(width, height);
            Bitmap result = Bitmap.createScaledBitmap(src, maxSize, maxSize, true);

            int startX = 0;
            int startY = 0;
            int endX = width;
            int endY = height;

            if (maxSize > width) {
                startX = (maxSize - width) / 2;
                endX = width;
            }

            if (maxSize > height) {
                startY = (maxSize - height) / 2;
                endY = height;
            }

            if (maxSize > width) {
                endX = width;
            }

            if (maxSize > height) {
                endY = height;
            }

            // The crop size always equals width by height; only the start offsets depend on which
            // side is shorter.
            texture = Bitmap.createBitmap(result, startX, startY, endX, endY);

            // createBitmap may return the scaled bitmap itself when the crop spans all of it, and
            // scaling may return src itself, so recycling is skipped in those cases.
            if (texture != result && src != result)
                result.recycle();

        } else if (textureTransform == JBImage.JBImageTextureMode.JBImageTextureAspectFit2) {

            // AspectFit2 yields a square of the shorter side rather than width by height; e.g.
            // 800x600 gives 600x600.
            int minSize = Math.min(width, height);
            texture = Bitmap.createScaledBitmap(src, minSize, minSize, true);

        } else if (textureTransform == JBImage.JBImageTextureMode.JBImageTexturePattern) {

            // Create bitmap and canvas to draw to
            texture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(texture);

            // Setup the paint with the bitmap for the shader
            BitmapShader bmShader = new BitmapShader(src, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Paint paint = new Paint();
            paint.setShader(bmShader);

            // Draw
            c.drawPaint(paint);

        } else if (textureTransform == JBImage.JBImageTextureMode.JBImageTextureResizedPattern) {

            // The smaller ratio scales the tile to fit the output. For example, with a 100x50
            // source into 400x300, the scale is 4, giving a 400x200 tile.
            double scale_x = (float) width / src.getWidth();
            double scale_y = (float) height / src.getHeight();
            double scale = scale_x < scale_y ? scale_x : scale_y;

            Bitmap texture_resource = Bitmap.createScaledBitmap(src, (int) (src.getWidth() * scale), (int) (src.getHeight() * scale), true);

            // Create bitmap and canvas to draw to
            texture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(texture);

            // Setup the paint with the bitmap for the shader
            BitmapShader bmShader = new BitmapShader(texture_resource, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Paint paint = new Paint();
            paint.setShader(bmShader);

            // Draw
            c.drawPaint(paint);

            // Scaling can return src itself when the size is unchanged, and src is owned by the
            // caller's valueDict, so it must not be recycled here.
            if (texture_resource != src)
                texture_resource.recycle();

        } else if (textureTransform == JBImage.JBImageTextureMode.JBImageTextureFill) {

            // Fill stretches the texture to the exact output size, ignoring its aspect ratio.
            texture = Bitmap.createScaledBitmap(src, width, height, true);

        }

        JBBitmapInfo result = null;

        if (texture != null) {
            // The Bitmap is converted to a JBBitmapInfo that the caller must release, and the
            // intermediate Bitmap is then recycled unless it is the caller's own src.
            result = JBImage.createBitmapInfoWithBitmap(texture);
            if (texture != src)
                texture.recycle();
        }

        return result;
    }

}

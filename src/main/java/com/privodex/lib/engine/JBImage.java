/*
 * Implements the photo engine in plain Java: decoding and saving pictures, geometry, tone and
 * colour adjustments, blurs and sharpening, blending, and a filter runner that maps named steps
 * onto those calls. Nearly every operation rests on a few helpers: map runs a per-pixel function
 * over 0..1 channels, lut does the same through a 256-entry table, remap moves whole pixels,
 * sample interpolates, and blur runs box passes. Each step allocates a fresh output, so a chain
 * must release its intermediate images with releaseBitmapInfo, as filteredImageWithImage and
 * SharpenAndHighpassImage do. Blend-mode names resolve through MODES, which is filled on first
 * use.
 */
package com.privodex.lib.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.privodex.rookie.filter.FilterEngineData;
import com.privodex.rookie.filter.FilterProcess;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.DoubleUnaryOperator;
import java.util.function.IntBinaryOperator;

/**
 * The image engine, in Java over int ARGB pixel arrays. Every call returns a new JBBitmapInfo
 * that the caller owns; inputs are never changed. Colour values are worked in 0..1.
 */
public class JBImage {

    private static final String TAG = "JBImage";

    public enum JBImageTextureTransform {
        JBImageTextureTransformNone, JBImageTextureTransformRight, JBImageTextureTransformLeft, JBImageTextureTransformDown,
        JBImageTextureTransformFlip, JBImageTextureTransformFlipLeft, JBImageTextureTransformFlipRight, JBImageTextureTransformFlipDown,
        JBImageTextureTransformTotal;

        /**
         * Indexes follow declaration order; an index outside 0..8 throws.
         */
        public static JBImageTextureTransform getValue(int index) { return values()[index]; }
    }

    public enum JBImageTextureMode {
        JBImageTextureAspectFit, JBImageTextureAspectFit2, JBImageTexturePattern, JBImageTextureResizedPattern, JBImageTextureFill
    }

    /** The blend modes; their names are the blend strings of the texture and filter lists. */
    public enum JBImageTextureBlendMode {
        /**
         * getValue and getBlendIndex go by declaration order, so inserting a constant shifts the
         * index of every later one.
         */
        Normal, Multiply, Screen, Overlay, SoftLight, HardLight, Lighten, Darken, ColorDodge, ColorBurn, Add, Difference, Exclusion;

        public static int getCount() { return values().length; }
        public static JBImageTextureBlendMode getValue(int index) { return values()[index]; }
        public static int getBlendIndex(JBImageTextureBlendMode mode) { return mode.ordinal(); }
    }

    /** The modes offered for a double exposure, blended as the texture mode of the same name. */
    public enum JBImageDoubleExposureBlendMode {
        /**
         * Indexes follow declaration order, which differs from the texture enum: Screen is 1 here
         * and 2 there.
         */
        Normal, Screen, Multiply, Overlay, Lighten, Darken, Difference;

        public static int getCount() { return values().length; }
        public static JBImageDoubleExposureBlendMode getValue(int index) { return values()[index]; }
    }

    /**
     * Keys are lower case with no spaces, underscores or hyphens, matching how modeOf normalises a
     * name.
     */
    private static final Map<String, JBImageTextureBlendMode> MODES = new ConcurrentHashMap<>();

    /** Registers the blend-mode names the lists may use, case and spaces ignored ("soft" is SoftLight). */
    public static synchronized void registerDefaultValues() {
        // Running this again only rewrites the same entries.
        for (JBImageTextureBlendMode mode : JBImageTextureBlendMode.values())
            MODES.put(mode.name().toLowerCase(Locale.US), mode);
        MODES.put("soft", JBImageTextureBlendMode.SoftLight);
        MODES.put("hard", JBImageTextureBlendMode.HardLight);
    }

    private static JBImageTextureBlendMode modeOf(String name, JBImageTextureBlendMode unknown) {
        // Fills the table on first use when nothing has registered it yet.
        if (MODES.isEmpty()) registerDefaultValues();
        // "Soft_Light" and "Color Dodge" become "softlight" and "colordodge"; a null or unmatched
        // name gets the caller's fallback.
        JBImageTextureBlendMode mode = name == null ? null : MODES.get(name.replaceAll("[\\s_-]", "").toLowerCase(Locale.US));
        return mode == null ? unknown : mode;
    }

    // region handles and files

    public static JBBitmapInfo createBitmapInfoWithBitmap(Bitmap bitmap) {
        // getPixels gives unpremultiplied colours row by row; the bitmap itself is left to its
        // owner.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        return new JBBitmapInfo(w, h, px);
    }

    /** Decodes the file and turns it upright by its orientation; null when it can't be decoded. */
    public static JBBitmapInfo createBitmapInfo(JBPictureInfo pictureInfo) {
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(pictureInfo.getPath())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        // decodeStream gives null for data it can't read.
        if (bitmap == null) return null;
        JBBitmapInfo decoded = createBitmapInfoWithBitmap(bitmap);
        // The pixels have been copied, so the decoded bitmap's memory can be freed at once.
        bitmap.recycle();
        // Any multiple of 360, including 0 and -360, needs no turn.
        if (pictureInfo.getOrientation() % 360 == 0) return decoded;
        JBBitmapInfo upright = Rotate(pictureInfo.getOrientation(), decoded);
        // Frees the unrotated copy; the caller owns only the upright one.
        releaseBitmapInfo(decoded);
        return upright;
    }

    /** Writes the image in the picture's format, turned back by its orientation so that createBitmapInfo reads it upright. */
    public static void saveBitmap(JBPictureInfo pictureInfo, JBBitmapInfo bitmapInfo) {
        // For orientation 90, reading turns the image 90 clockwise, so saving turns it −90, which
        // is 270.
        JBBitmapInfo stored = pictureInfo.getOrientation() % 360 == 0 ? bitmapInfo : Rotate(-pictureInfo.getOrientation(), bitmapInfo);
        Bitmap bitmap = stored.getBitmap();
        try (FileOutputStream out = new FileOutputStream(pictureInfo.getPath())) {
            // Only the exact format "png" gives PNG; any other value writes JPEG at quality 95, a
            // setting PNG ignores. A false from compress is turned into an IOException.
            if (!bitmap.compress("png".equals(pictureInfo.getImageFormat()) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out))
                throw new IOException("compress failed");
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap " + pictureInfo.getPath(), e);
            // The error is logged and then rethrown unchecked, so callers still see the failure.
            throw new UncheckedIOException(e);
        } finally {
            // Frees the temporary Bitmap and any rotated copy, but never the caller's image.
            bitmap.recycle();
            if (stored != bitmapInfo) releaseBitmapInfo(stored);
        }
    }

    public static Bitmap getBitmap(JBBitmapInfo bitmapInfo) { return bitmapInfo.getBitmap(); }

    public static JBBitmapInfo Copy(JBBitmapInfo src) {
        // Null in gives null out; the pixel array is cloned, so the copy is independent of src.
        return src == null ? null : new JBBitmapInfo(src.width, src.height, src.pixels.clone());
    }

    public static void releaseBitmapInfo(JBBitmapInfo bitmapInfo) {
        // Only drops the array; the object must not go into another JBImage call, and its
        // getBitmap then gives null.
        if (bitmapInfo != null) bitmapInfo.pixels = null;
    }

    /** A shot of the view at the given scale, blurred by one box pass per radius. */
    public static Bitmap getBlurredScreenShot(Context context, View view, int radius1, int radius2, int radius3, float scale) {
        // The bitmap is at least 1 × 1: a 1080 × 1920 view at scale 0.25 gives 270 × 480.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, (int) (view.getWidth() * scale)), Math.max(1, (int) (view.getHeight() * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        // Scaling the canvas lets the view draw at its normal size into the smaller bitmap.
        canvas.scale(scale, scale);
        view.draw(canvas);
        JBBitmapInfo info = createBitmapInfoWithBitmap(shot);
        // The blurred array goes back into the same mutable bitmap; a radius of 0 or less is
        // skipped.
        shot.setPixels(blur(info.pixels, info.width, info.height, radius1, radius2, radius3), 0, info.width, 0, 0, info.width, info.height);
        return shot;
    }

    // endregion
    // region geometry

    /** Bilinear resampling; a shrink is box-filtered first so every source pixel counts. */
    public static JBBitmapInfo ResizeBitmap(int width, int height, JBBitmapInfo src) {
        // The target is at least 1 × 1; fx and fy are source pixels per target pixel.
        int w = Math.max(1, width), h = Math.max(1, height), sw = src.width, sh = src.height;
        float fx = sw / (float) w, fy = sh / (float) h;
        // The pre-blur radius is half the larger ratio, truncated: 4000 → 1000 gives 4, so radius
        // 2 and a 5-pixel box. Enlarging gives 0, and blur then only copies.
        int[] s = blur(src.pixels, sw, sh, (int) (Math.max(fx, fy) / 2)), out = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                out[y * w + x] = sample(s, sw, sh, (x + 0.5f) * fx - 0.5f, (y + 0.5f) * fy - 0.5f);
        return new JBBitmapInfo(w, h, out);
    }

    /** Turns the picture clockwise by degree about its centre and keeps the middle 1/scale of it. */
    public static JBBitmapInfo Straighten(float degree, float scale, JBBitmapInfo src) {
        // The output is the source size divided by scale: 1000 × 800 at 1.25 gives 800 × 640.
        int w = src.width, h = src.height, ow = Math.max(1, Math.round(w / scale)), oh = Math.max(1, Math.round(h / scale));
        double a = Math.toRadians(degree);
        float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
        int[] out = new int[ow * oh];
        for (int y = 0; y < oh; y++)
            for (int x = 0; x < ow; x++) {
                // Each output pixel's offset from the output centre is turned and read from the
                // source around its centre; points past the edge take the nearest edge pixel
                // through sample.
                float dx = x + 0.5f - ow / 2f, dy = y + 0.5f - oh / 2f;
                out[y * ow + x] = sample(src.pixels, w, h, w / 2f + dx * cos + dy * sin - 0.5f, h / 2f - dx * sin + dy * cos - 0.5f);
            }
        return new JBBitmapInfo(ow, oh, out);
    }

    /** Quarter turns clockwise (90, 180, 270; negative turns count back). */
    public static JBBitmapInfo Rotate(int degree, JBBitmapInfo src) {
        // Normalises the angle to 0..359, so -90 becomes 270.
        int w = src.width, h = src.height, d = (degree % 360 + 360) % 360;
        boolean quarter = d == 90 || d == 270;
        // 90 and 270 swap width and height. For 90, output (x, y) takes source row h − 1 − x,
        // column y, so the bottom-left corner moves to the top-left. Any other angle, such as 45,
        // gives an unchanged copy.
        return remap(src, quarter ? h : w, quarter ? w : h, (x, y) ->
                d == 90 ? (h - 1 - x) * w + y : d == 180 ? (h - 1 - y) * w + w - 1 - x : d == 270 ? x * w + w - 1 - y : y * w + x);
    }

    public static JBBitmapInfo Flip(boolean horizontal, boolean vertical, JBBitmapInfo src) {
        int w = src.width, h = src.height;
        // Both flags false gives a copy; both true equals Rotate(180).
        return remap(src, w, h, (x, y) -> (vertical ? h - 1 - y : y) * w + (horizontal ? w - 1 - x : x));
    }

    // endregion
    // region adjustments

    /** Exposure in stops: value 1 doubles every channel, -1 halves it. */
    public static JBBitmapInfo Brighten(float value, JBBitmapInfo src) {
        // A value of 0.5 gives a factor of √2, so a channel at 0.5 becomes 0.707, or 180 of 255;
        // results past 1 clip to 255.
        double f = Math.pow(2, value);
        return lut(src, v -> v * f);
    }

    /** value in -0.5..0.5 scales the distance from mid grey by (1 + value) / (1 - value). */
    public static JBBitmapInfo Contrast(float value, JBBitmapInfo src) {
        // A value of 0.5 gives a factor of 3, -0.5 gives 1/3, and 0 leaves the image alone; at 0.2
        // (factor 1.5) a level of 0.7 becomes 0.8.
        float f = (1 + value) / (1 - value);
        return lut(src, v -> 0.5 + (v - 0.5) * f);
    }

    /** A positive value lifts the blacks towards a matte print (0 to 0.2, 1 to 0.85 at full); a negative one deepens them. */
    public static JBBitmapInfo Fade(float value, float strength, JBBitmapInfo src) {
        float t = value * strength;
        // Levels near 0.571 (0.2 / 0.35) stay put at any strength. For a positive t, darker levels
        // rise and brighter ones fall; for a negative t, results below 0 clip to black.
        return lut(src, v -> v + t * (0.2 - 0.35 * v));
    }

    /** Lightens (positive) or darkens the bright and the dark tones, weighted by luminance. */
    public static JBBitmapInfo HighlightShadow(float highlight, float shadow, JBBitmapInfo src) {
        return map(src, (c, i) -> {
            // The same d is added to r, g and b, weighted by l² and (1 − l)²: at mid grey with
            // highlight 1 and shadow 0, d is 0.125, and white gets 0.5.
            float l = lum(c), d = 0.5f * (highlight * l * l + shadow * (1 - l) * (1 - l));
            for (int k = 0; k < 3; k++) c[k] += d;
        });
    }

    public static JBBitmapInfo HueSaturation(float hue, float saturation, JBBitmapInfo src) {
        return HueSaturationVibrance(hue, saturation, 0, src);
    }

    /** Hue turns by hue * 180 degrees; saturation scales colourfulness by 1 + saturation; vibrance does so mostly for dull colours. */
    public static JBBitmapInfo HueSaturationVibrance(float hue, float saturation, float vibrance, JBBitmapInfo src) {
        // Rotates each colour about the grey axis by hue × 180°; p + q + r = 1, so grey stays
        // grey.
        double a = hue * Math.PI, cos = Math.cos(a), sin = Math.sin(a) / Math.sqrt(3);
        float p = (float) (cos + (1 - cos) / 3), q = (float) ((1 - cos) / 3 - sin), r = (float) ((1 - cos) / 3 + sin);
        return map(src, (c, i) -> {
            float cr = c[0], cg = c[1], cb = c[2];
            c[0] = p * cr + q * cg + r * cb;
            c[1] = r * cr + p * cg + q * cb;
            c[2] = q * cr + r * cg + p * cb;
            // f = 1 + saturation + vibrance × (1 − chroma), where chroma is max minus min: grey
            // gets the full vibrance and a pure colour none, and saturation -1 with no vibrance
            // gives grey.
            float l = lum(c), f = 1 + saturation + vibrance * (1 - (Math.max(c[0], Math.max(c[1], c[2])) - Math.min(c[0], Math.min(c[1], c[2]))));
            // Scales each channel's distance from the luminance by f.
            for (int k = 0; k < 3; k++) c[k] = l + (c[k] - l) * f;
        });
    }

    /** temperature > 0 warms (more red, less blue); tint > 0 goes magenta (less green). */
    public static JBBitmapInfo TemperatureTint(float temperature, float tint, JBBitmapInfo src) {
        return map(src, (c, i) -> {
            // At temperature 1, red is multiplied by 1.2 and blue by 0.8; at tint 1, green is
            // multiplied by 0.8.
            c[0] *= 1 + 0.2f * temperature;
            c[1] *= 1 - 0.2f * tint;
            c[2] *= 1 - 0.2f * temperature;
        });
    }

    /** Darkens towards the corners: by amount times the squared distance from the centre (1 at a corner). */
    public static JBBitmapInfo Vignetting3(float amount, JBBitmapInfo src) {
        int w = src.width;
        // r2 is the squared distance from the centre to a corner pixel, kept at least 1 so a
        // one-pixel image doesn't divide by 0.
        float cx = (w - 1) / 2f, cy = (src.height - 1) / 2f, r2 = Math.max(1, cx * cx + cy * cy);
        return map(src, (c, i) -> {
            // The flat index gives x and y. With amount 0.5 a corner is halved, and a pixel
            // halfway along the diagonal (ratio 0.25) is multiplied by 0.875; a negative amount
            // brightens.
            float dx = i % w - cx, dy = i / w - cy, f = 1 - amount * (dx * dx + dy * dy) / r2;
            for (int k = 0; k < 3; k++) c[k] *= f;
        });
    }

    public static JBBitmapInfo BlurImage(int radius, JBBitmapInfo src) {
        // Three box passes of the same radius; a radius of 0 or less gives a plain copy.
        return new JBBitmapInfo(src.width, src.height, blur(src.pixels, src.width, src.height, radius, radius, radius));
    }

    /** Skin smoothing: blurs where neighbours are alike and keeps edges, by strength 0..1. */
    public static JBBitmapInfo Smoothing(float strength, JBBitmapInfo src) {
        // The radius is 1 % of the shorter side and at least 1: 3000 × 4000 gives 30.
        int r = Math.max(1, Math.min(src.width, src.height) / 100);
        int[] b = blur(src.pixels, src.width, src.height, r, r, r);
        // The weight falls linearly with the largest channel difference from the blur and is 0
        // from 0.12 (about 31 levels) up; a difference of 0.06 at strength 1 mixes halfway.
        return map(src, (c, i) -> mix(c, b[i], strength * Math.max(0, 1 - diff(c, b[i]) / 0.12f)));
    }

    /** Sharp inside innerRadius of (centerX, centerY), the blurred image beyond outerRadius, linear between. */
    public static JBBitmapInfo OutfocusMask(JBBitmapInfo src, JBBitmapInfo blurred, int centerX, int centerY, float innerRadius, float outerRadius) {
        int w = src.width;
        // blurred must be the size of src, because it is read by the same flat index.
        int[] b = blurred.pixels;
        return map(src, (c, i) -> {
            float d = (float) Math.hypot(i % w - centerX, i / w - centerY);
            // With inner 100 and outer 300, a distance of 200 mixes halfway. When the radii are
            // equal, every distance falls into one of the first two cases, so nothing divides by
            // 0.
            mix(c, b[i], d <= innerRadius ? 0 : d >= outerRadius ? 1 : (d - innerRadius) / (outerRadius - innerRadius));
        });
    }

    /** Local contrast: the high pass (src - blurred + grey) blended onto src with the mode (Overlay if unknown) at opacity. */
    public static JBBitmapInfo Clarity(JBBitmapInfo src, JBBitmapInfo blurred, String blendMode, float opacity) {
        // blurred must be the size of src.
        JBImageTextureBlendMode mode = modeOf(blendMode, JBImageTextureBlendMode.Overlay);
        int[] b = blurred.pixels;
        return map(src, (c, i) -> {
            // A flat area gives a high-pass value of 0.5, which Overlay returns as the base
            // itself, so only detail changes; each channel moves towards the blend by opacity.
            for (int k = 0; k < 3; k++)
                c[k] += (blend(mode, c[k], Math.min(1, Math.max(0, c[k] - chan(b[i], k) + 0.5f))) - c[k]) * opacity;
        });
    }

    /** radius is a fraction of the longer side. */
    public static JBBitmapInfo UnsharpMaskImage(float amount, float radius, JBBitmapInfo src) {
        // A radius of 0.01 on a 4000-pixel side is 40 px.
        return sharpen(src, amount, Math.round(radius * Math.max(src.width, src.height)), 0);
    }

    public static JBBitmapInfo NeoSharpenImage(float amount, float radius, JBBitmapInfo src) {
        // The radius is in pixels.
        return sharpen(src, amount, Math.round(radius), 0);
    }

    /** Sharpens edges only: differences under 4 levels (noise) are left alone. */
    public static JBBitmapInfo NeoSmartSharpenImage(float amount, float radius, JBBitmapInfo src) {
        return sharpen(src, amount, Math.round(radius), 4 / 255f);
    }

    /** The high pass of the given pixel radius laid over the image (Overlay) at amount. */
    public static JBBitmapInfo SharpenAndHighpassImage(float amount, float radius, JBBitmapInfo src) {
        // The radius is at least 1 px; the blurred image is freed once Clarity has used it.
        JBBitmapInfo blurred = BlurImage(Math.max(1, Math.round(radius)), src);
        JBBitmapInfo result = Clarity(src, blurred, "Overlay", amount);
        releaseBitmapInfo(blurred);
        return result;
    }

    /**
     * Runs a filter's engines: each process in order, by name (case ignored), with the numbers of
     * its value (separated by ':', ',' or spaces); an unknown name or value skips the step. Brighten v, Contrast v, Fade v[:strength],
     * HighlightShadow h:s, HueSaturation h:s, Vibrance v, TemperatureTint t:t, Vignetting v,
     * HighPass amount:radius, Histogram lowClip%:highClip% (auto levels), Curve x,y:x,y... (0..255).
     */
    public static JBBitmapInfo filteredImageWithImage(ArrayList<FilterEngineData> engineData, JBBitmapInfo src) {
        // Starts from a copy, so src stays unchanged and the result is always the caller's to
        // free; an empty list returns just that copy.
        JBBitmapInfo result = Copy(src);
        for (FilterEngineData engine : engineData)
            for (FilterProcess process : engine.getProcessList()) {
                // A null step keeps the current image; otherwise the previous image (the first
                // time, the copy) is freed and replaced.
                JBBitmapInfo next = process(process, result);
                if (next == null) {
                    Log.w(TAG, "skipped process " + process.getProcessName() + " " + process.getStringValue());
                } else {
                    releaseBitmapInfo(result);
                    result = next;
                }
            }
        return result;
    }

    private static JBBitmapInfo process(FilterProcess process, JBBitmapInfo src) {
        // Float values win; the string is parsed only when there are none.
        float[] v = process.getFloatValue();
        if (v == null) {
            String s = process.getStringValue() == null ? "" : process.getStringValue().trim();
            // Splits on runs of spaces, colons and commas, so "0.3:0.5" gives 0.3 and 0.5; a null
            // or blank string gives no numbers.
            String[] parts = s.isEmpty() ? new String[0] : s.split("[\\s:,]+");
            v = new float[parts.length];
            try {
                for (int i = 0; i < parts.length; i++) v[i] = Float.parseFloat(parts[i]);
            } catch (NumberFormatException e) {
                // A single bad number skips the whole step.
                return null;
            }
        }
        // Absent numbers count as 0, except that Fade takes strength 1 when only one number is
        // given.
        float a = v.length > 0 ? v[0] : 0, b = v.length > 1 ? v[1] : 0;
        // Names are matched lower-cased, so "HueSaturation" and "huesaturation" are the same;
        // unknown names give null.
        switch (process.getProcessName().toLowerCase(Locale.US)) {
            case "brighten": return Brighten(a, src);
            case "contrast": return Contrast(a, src);
            case "fade": return Fade(a, v.length > 1 ? b : 1, src);
            case "highlightshadow": return HighlightShadow(a, b, src);
            case "huesaturation": return HueSaturation(a, b, src);
            case "vibrance": return HueSaturationVibrance(0, 0, a, src);
            case "temperaturetint": return TemperatureTint(a, b, src);
            case "vignetting": return Vignetting3(a, src);
            case "highpass": return SharpenAndHighpassImage(a, b, src);
            case "histogram": return levels(a, b, src);
            case "curve": return curve(v, src);
            default: return null;
        }
    }

    /** Stretches the levels so that lowPercent of the values turn black and highPercent white. */
    private static JBBitmapInfo levels(float lowPercent, float highPercent, JBBitmapInfo src) {
        int[] hist = new int[256];
        // Counts every red, green and blue byte together and ignores alpha, so 1000 pixels give
        // 3000 counts.
        for (int p : src.pixels) for (int k = 0; k < 3; k++) hist[p >> 16 - 8 * k & 255]++;
        long total = 3L * src.pixels.length, n = 0;
        // lo climbs while the running count up to it stays within lowPercent: with 3000 counts and
        // 1 %, the limit is 30, and counts of 10, 15 and 20 at levels 0, 1 and 2 stop at lo = 2.
        // hi does the same from the top. At 0 % they stop at the darkest and brightest levels in
        // use.
        int lo = 0, hi = 255;
        while (lo < 255 && (n += hist[lo]) <= total * lowPercent / 100) lo++;
        n = 0;
        while (hi > 0 && (n += hist[hi]) <= total * highPercent / 100) hi--;
        // A flat or fully clipped image has nothing to stretch and comes back unchanged.
        if (hi <= lo) return Copy(src);
        float low = lo / 255f, range = (hi - lo) / 255f;
        // Level lo maps to 0 and hi to 1; levels beyond them clip.
        return lut(src, t -> (t - low) / range);
    }

    /** A tone curve through the points (x0, y0, x1, y1, ...), linear between them. */
    private static JBBitmapInfo curve(float[] points, JBBitmapInfo src) {
        return lut(src, t -> {
            double x = t * 255;
            // Points are in 0..255 with x rising. The first segment whose right end reaches x is
            // used; an x past the last point extends the last segment, and an x before the first
            // extends the first. The points 0,0 128,160 255,255 send 64 to 80.
            for (int j = 2; j + 1 < points.length; j += 2)
                if (x <= points[j] || j + 3 >= points.length) {
                    double x0 = points[j - 2], y0 = points[j - 1], x1 = points[j], y1 = points[j + 1];
                    // A vertical segment (equal x) gives its left y.
                    return (y0 + (y1 - y0) * (x1 > x0 ? (x - x0) / (x1 - x0) : 0)) / 255;
                }
            // Fewer than two points leave the tone unchanged.
            return t;
        });
    }

    // endregion
    // region blending

    /** overlay (stretched to base's size) blended onto base with the named mode at opacity and the overlay's alpha. */
    public static JBBitmapInfo BlendImage(JBBitmapInfo base, JBBitmapInfo overlay, String blendMode, float opacity) {
        // An unknown mode name blends as Normal.
        return composite(base, overlay, modeOf(blendMode, JBImageTextureBlendMode.Normal), opacity, false);
    }

    /** As BlendImage, with the overlay at its own size in the middle of base; base stays as it is around it. */
    public static JBBitmapInfo BlendImageSub(JBBitmapInfo base, JBBitmapInfo overlay, String blendMode, float opacity) {
        return composite(base, overlay, modeOf(blendMode, JBImageTextureBlendMode.Normal), opacity, true);
    }

    private static JBBitmapInfo composite(JBBitmapInfo base, JBBitmapInfo overlay, JBImageTextureBlendMode mode, float opacity, boolean centered) {
        // dx and dy centre the overlay; for an overlay larger than base they are negative, and
        // only its middle shows.
        int w = base.width, h = base.height, ow = overlay.width, oh = overlay.height, dx = (w - ow) / 2, dy = (h - oh) / 2;
        int[] o = overlay.pixels;
        return map(base, (c, i) -> {
            // When stretched, the nearest overlay pixel is found by integer scaling, x × ow / w.
            // When centred, it is shifted by dx and dy, and base pixels outside the overlay return
            // untouched.
            int x = i % w, y = i / w, ox = centered ? x - dx : x * ow / w, oy = centered ? y - dy : y * oh / h;
            if (ox < 0 || oy < 0 || ox >= ow || oy >= oh) return;
            int p = o[oy * ow + ox];
            // The overlay's alpha times opacity: opacity 0.5 on an opaque pixel goes halfway to
            // the blend, while map keeps the base alpha.
            float t = opacity * (p >>> 24) / 255f;
            for (int k = 0; k < 3; k++) c[k] += (blend(mode, c[k], chan(p, k)) - c[k]) * t;
        });
    }

    /**
     * a is the base channel and b the overlay channel, both 0..1.
     */
    private static float blend(JBImageTextureBlendMode mode, float a, float b) {
        switch (mode) {
            case Multiply: return a * b;
            case Screen: return 1 - (1 - a) * (1 - b);
            // Overlay and HardLight are the same formula, keyed on the base or on the overlay.
            case Overlay: return a < 0.5f ? 2 * a * b : 1 - 2 * (1 - a) * (1 - b);
            // At b = 0.5 the base is returned.
            case SoftLight: return (1 - 2 * b) * a * a + 2 * b * a;
            case HardLight: return b < 0.5f ? 2 * a * b : 1 - 2 * (1 - a) * (1 - b);
            case Lighten: return Math.max(a, b);
            case Darken: return Math.min(a, b);
            // The guards keep these two modes from dividing by 0.
            case ColorDodge: return b >= 1 ? 1 : Math.min(1, a / (1 - b));
            case ColorBurn: return b <= 0 ? 0 : 1 - Math.min(1, (1 - a) / b);
            case Add: return Math.min(1, a + b);
            case Difference: return Math.abs(a - b);
            case Exclusion: return a + b - 2 * a * b;
            // Normal and any mode not listed return the overlay value.
            default: return b;
        }
    }

    // endregion
    // region pixel helpers

    interface PixelOp { void apply(float[] rgb, int index); }

    /** Runs op on every pixel's r, g, b (0..1, clamped afterwards); alpha is kept. */
    static JBBitmapInfo map(JBBitmapInfo src, PixelOp op) {
        int[] in = src.pixels, out = new int[in.length];
        // One array is reused for every pixel, so ops must not keep it.
        float[] c = new float[3];
        for (int i = 0; i < in.length; i++) {
            int p = in[i];
            for (int k = 0; k < 3; k++) c[k] = chan(p, k);
            op.apply(c, i);
            // Alpha comes from the input, and level clamps each channel.
            out[i] = p & 0xff000000 | level(c[0]) << 16 | level(c[1]) << 8 | level(c[2]);
        }
        return new JBBitmapInfo(src.width, src.height, out);
    }

    /** The same tone function on every channel, through a 256-entry table. */
    static JBBitmapInfo lut(JBBitmapInfo src, DoubleUnaryOperator f) {
        int[] t = new int[256];
        // f is called 256 times rather than once per pixel, so it may depend only on the level.
        for (int v = 0; v < 256; v++) t[v] = level((float) f.applyAsDouble(v / 255.0));
        int[] in = src.pixels, out = new int[in.length];
        for (int i = 0; i < in.length; i++) {
            int p = in[i];
            out[i] = p & 0xff000000 | t[p >> 16 & 255] << 16 | t[p >> 8 & 255] << 8 | t[p & 255];
        }
        return new JBBitmapInfo(src.width, src.height, out);
    }

    /**
     * sourceIndex gives the src flat index for output (x, y); the output size may differ from src,
     * as it does for Rotate.
     */
    private static JBBitmapInfo remap(JBBitmapInfo src, int w, int h, IntBinaryOperator sourceIndex) {
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) out[y * w + x] = src.pixels[sourceIndex.applyAsInt(x, y)];
        return new JBBitmapInfo(w, h, out);
    }

    private static JBBitmapInfo sharpen(JBBitmapInfo src, float amount, int radius, float threshold) {
        // The radius is at least 1 px; a threshold of 0 sharpens any pixel that differs from its
        // blur.
        int r = Math.max(1, radius);
        int[] b = blur(src.pixels, src.width, src.height, r, r, r);
        // mix with −amount pushes away from the blur: amount 1 on a level of 0.6 with a blur of
        // 0.5 gives 0.7.
        return map(src, (c, i) -> { if (diff(c, b[i]) > threshold) mix(c, b[i], -amount); });
    }

    /** channel k (0 red, 1 green, 2 blue) of p, 0..1 */
    static float chan(int p, int k) { return (p >> 16 - 8 * k & 255) / 255f; }

    /**
     * Clamps, then rounds to the nearest level, so 0.5 gives 128.
     */
    private static int level(float v) { return v <= 0 ? 0 : v >= 1 ? 255 : (int) (v * 255 + 0.5f); }

    /**
     * The weights sum to 1, so grey returns its own level.
     */
    private static float lum(float[] c) { return 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2]; }

    /** Moves c towards pixel p by t (away from it when t is negative). */
    private static void mix(float[] c, int p, float t) {
        for (int k = 0; k < 3; k++) c[k] += (chan(p, k) - c[k]) * t;
    }

    /**
     * The largest single-channel difference, in 0..1.
     */
    private static float diff(float[] c, int p) {
        float d = 0;
        for (int k = 0; k < 3; k++) d = Math.max(d, Math.abs(chan(p, k) - c[k]));
        return d;
    }

    private static int sample(int[] s, int w, int h, float x, float y) {
        // Coordinates past the image clamp to the edge pixel.
        x = Math.min(Math.max(x, 0), w - 1);
        y = Math.min(Math.max(y, 0), h - 1);
        int x0 = (int) x, y0 = (int) y, x1 = Math.min(x0 + 1, w - 1), y1 = Math.min(y0 + 1, h - 1), out = 0;
        float ax = x - x0, ay = y - y0;
        // Interpolates all four bytes, alpha included; >>> keeps the sign bit out of the alpha
        // byte, and +0.5 rounds.
        for (int sh = 0; sh < 32; sh += 8) {
            float top = lerp(s[y0 * w + x0] >>> sh & 255, s[y0 * w + x1] >>> sh & 255, ax);
            float bottom = lerp(s[y1 * w + x0] >>> sh & 255, s[y1 * w + x1] >>> sh & 255, ax);
            out |= (int) (lerp(top, bottom, ay) + 0.5f) << sh;
        }
        return out;
    }

    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    /** A copy of px blurred by one box pass (across, then down) per radius; three passes make it nearly Gaussian. */
    static int[] blur(int[] px, int w, int h, int... radii) {
        // a starts as a clone so px is never changed, and t is scratch space.
        int[] a = px.clone(), t = new int[px.length];
        for (int r : radii)
            if (r > 0) {
                // Runs across, then down, each pass writing into the other array, so the result
                // ends back in a; non-positive radii and an empty list give a plain copy.
                box(a, t, w, h, 1, w, r);
                box(t, a, h, w, w, 1, r);
            }
        return a;
    }

    private static void box(int[] s, int[] d, int len, int lines, int step, int lineStep, int r) {
        // The window is 2r + 1 pixels wide; positions past either end repeat the end pixel.
        int n = 2 * r + 1;
        int[] sum = new int[4];
        for (int l = 0; l < lines; l++) {
            int o = l * lineStep;
            Arrays.fill(sum, 0);
            // Primes the sum for i = 0.
            for (int k = -r; k <= r; k++) add(sum, s[o + Math.min(Math.max(k, 0), len - 1) * step], 1);
            for (int i = 0; i < len; i++) {
                d[o + i * step] = sum[0] / n << 24 | sum[1] / n << 16 | sum[2] / n << 8 | sum[3] / n;
                // Slides the window by adding i + r + 1 and dropping i − r, so each step costs the
                // same at any radius.
                add(sum, s[o + Math.min(i + r + 1, len - 1) * step], 1);
                add(sum, s[o + Math.max(i - r, 0) * step], -1);
            }
        }
    }

    /**
     * sum[0..3] hold alpha, red, green and blue, the order the write above packs them back in.
     */
    private static void add(int[] sum, int p, int sign) {
        for (int k = 0; k < 4; k++) sum[k] += sign * (p >>> 24 - 8 * k & 255);
    }

    // endregion
}

/*
 * Holds working copies of one picture at several sizes, together with their pixel dimensions and
 * file metadata. The images are built in a chain, each step reading the previous result:
 * createOriginalBitmapInfo decodes the picture and caps it at 4000*4000 pixels,
 * createMainBitmapInfo fits it to the device's largest GL texture side, createPreviewBitmapInfo
 * scales that to Common.SIZE_MAX_PREVIEW, and createOtherBitmapInfo derives a glass bitmap and a
 * 150-pixel thumbnail from the preview. Each create and set method frees the image it replaces
 * first. refreshSelectedActionInfo reloads main and preview from StoreService history to move
 * between history entries.
 */
package com.privodex.rookie.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Log;

import com.privodex.lib.engine.JBBitmap;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.JBPictureInfo;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBMetadata;
import com.privodex.rookie.util.old.Common;
import com.privodex.rookie.util.old.Size;

import java.io.File;

import org.apache.sanselan.Sanselan;

public class ImageService {
    private static final String TAG = "ImageService";
    /**
     * Static, so it is shared across instances and survives setSharedInstance.
     */
    public static boolean isPictureLoadComplete = false;

    private static ImageService sharedInstance;

    private JBPictureInfo pictureInfo;
    private JBMetadata metadata;
    /**
     * mainBitmapInfo may be the very object passed to createMainBitmapInfo when no resize was
     * needed, so releasing it releases that object.
     */
    private JBBitmapInfo mainBitmapInfo;
    private JBBitmapInfo previewBitmapInfo;
    private JBBitmapInfo thumbnailBitmapInfo;
    private JBBitmapInfo compareBitmapInfo;

    /**
     * originalImageSize, mainImageSize and previewImageSize are changed in place by the set
     * methods, so those methods throw NullPointerException unless the create methods have built
     * the sizes first.
     */
    private Size<Integer> originalImageSize;
    private Size<Integer> mainImageSize;
    private Size<Integer> previewImageSize;
    private Size<Integer> thumbnailImageSize;

    private Bitmap glassBitmap;

    public static void setSharedInstance() {
        sharedInstance = new ImageService();
    }

    public static ImageService sharedInstance() {
        return sharedInstance;
    }

    public void setPictureLoadFlag(boolean isComplete) {
        isPictureLoadComplete = isComplete;
    }

    private int getMaxOriginalPixels() {
        return 4000 * 4000;
    }

    /**
     * Records pictureInfo, reads its display size, and decodes it; if the pixel count exceeds
     * 4000*4000 it resizes the result and releases the full decode. The returned bitmap is not
     * stored in any field.
     */
    public JBBitmapInfo createOriginalBitmapInfo(JBPictureInfo pictureInfo) {

        this.pictureInfo = pictureInfo;
        // Width and height come from the file header, swapped unless the orientation is 0 or 180,
        // not from the decoded bitmap.
        originalImageSize = getOriginalBitmapSize(pictureInfo);

        JBBitmapInfo originalBitmapInfo = JBImage.createBitmapInfo(pictureInfo);

        if (originalImageSize.width * originalImageSize.height > getMaxOriginalPixels()) {
            // Scale both sides by the same factor so the pixel count fits the limit
            double ratio = Math.sqrt(getMaxOriginalPixels() / ((double) originalImageSize.width * originalImageSize.height));
            // Example: 8000x6000 is 48,000,000 pixels, so the ratio is sqrt(16,000,000/48,000,000)
            // ≈ 0.577, giving 4618x3464, about 15,997,000 pixels after truncation.
            originalImageSize = new Size<Integer>((int) (originalImageSize.width * ratio), (int) (originalImageSize.height * ratio));
            JBBitmapInfo tempBitmap = originalBitmapInfo;
            originalBitmapInfo = JBImage.ResizeBitmap(originalImageSize.width, originalImageSize.height, originalBitmapInfo);

            // Released only after ResizeBitmap has produced the new bitmap from it.
            JBImage.releaseBitmapInfo(tempBitmap);

        }

        Log.w(TAG, "createOriginalBitmapInfo w : " + String.valueOf(originalImageSize.width) + " / h : " + String.valueOf(originalImageSize.height) + " / pictureInfo orientation : " + pictureInfo.getOrientation());

        return originalBitmapInfo;
    }

    /**
     * Frees the previous main bitmap, then fits the longest side of originalBitmapInfo to the GL
     * maximum texture length. Returns true when a resized copy was made; on false, mainBitmapInfo
     * is the passed object itself, so releasing either one releases both.
     */
    public boolean createMainBitmapInfo(JBBitmapInfo originalBitmapInfo) {
        releaseMainBitmapInfo();

        Size<Integer> originalSize = new Size<Integer>();
        originalSize.set(originalBitmapInfo.getWidth(), originalBitmapInfo.getHeight());

        int originalSizeValue = Math.max(originalSize.width, originalSize.height);
        int standardSize = JBDevice.getGlMaximumTextureLength();

        boolean resultResize = false;
        Log.w(TAG, "createMainBitmapInfo w : " + originalBitmapInfo.getWidth() + " / h : " + originalBitmapInfo.getHeight());
        // A side equal to the limit is kept as it is; only longer sides trigger scaling.
        if (originalSizeValue > standardSize) {

            mainImageSize = getScaledSize(standardSize, originalSize.width, originalSize.height);
            mainBitmapInfo = JBImage.ResizeBitmap(mainImageSize.width, mainImageSize.height, originalBitmapInfo);
            resultResize = true;

            Log.w(TAG, "TRUE w : " + mainBitmapInfo.getWidth() + " / h : " + mainBitmapInfo.getHeight());
        } else {
            mainImageSize = new Size<Integer>(originalSize);
            mainBitmapInfo = originalBitmapInfo;

            Log.w(TAG, "FALSE w : " + mainBitmapInfo.getWidth() + " / h : " + mainBitmapInfo.getHeight());
        }

        return resultResize;
    }

    /**
     * Frees the old preview and scales the given main bitmap so its longest side fits
     * Common.SIZE_MAX_PREVIEW; a bitmap that is already smaller keeps its size but still goes
     * through ResizeBitmap.
     */
    public void createPreviewBitmapInfo(JBBitmapInfo mainBitmapInfo) {
        releasePreviewBitmapInfo();
        Size<Integer> originalSize = new Size<Integer>();
        originalSize.set(mainBitmapInfo.getWidth(), mainBitmapInfo.getHeight());

        previewImageSize = getScaledSize(Common.SIZE_MAX_PREVIEW, originalSize.width, originalSize.height);
        previewBitmapInfo = JBImage.ResizeBitmap(previewImageSize.width, previewImageSize.height, mainBitmapInfo);
        Log.w(TAG, "createPreviewBitmapInfo w : " + String.valueOf(previewImageSize.width) + " / h : " + String.valueOf(previewImageSize.height));
    }

    /**
     * Needs previewBitmapInfo and previewImageSize set first. Rebuilds the glass bitmap and a
     * thumbnail whose longest side is 150; for example, a 1200x900 preview gives 150x113.
     */
    public void createOtherBitmapInfo() {
        releaseGlassBitmap();
        releaseThumbnailBitmapInfo();

        Bitmap previewBitmap = previewBitmapInfo.getBitmap();
        glassBitmap = JBBitmap.glassBitmap(previewBitmap, 0.23f, 4.0f);
        thumbnailImageSize = getScaledSize(150, previewImageSize.width, previewImageSize.height);
        thumbnailBitmapInfo = JBImage.ResizeBitmap(thumbnailImageSize.width, thumbnailImageSize.height, previewBitmapInfo);
    }

    /**
     * Adopts mainBitmap as the main image without resizing, after freeing the old one, and copies
     * its dimensions into mainImageSize in place.
     */
    public void setMainPreviewBitmapInfo(JBBitmapInfo mainBitmap) {
        releaseMainBitmapInfo();

        mainImageSize.set(mainBitmap.getWidth(), mainBitmap.getHeight());
        this.mainBitmapInfo = mainBitmap;
    }

    /**
     * Adopts previewBitmap as-is after freeing the old preview, and updates previewImageSize in
     * place.
     */
    public void setPreviewBitmapInfo(JBBitmapInfo previewBitmap) {
        releasePreviewBitmapInfo();

        previewImageSize.set(previewBitmap.getWidth(), previewBitmap.getHeight());
        this.previewBitmapInfo = previewBitmap;
    }

    /**
     * If the given bitmap's longest side exceeds the GL texture limit, it is resized to exactly
     * mainImageSize, whatever its own aspect ratio, and the passed object is released; otherwise
     * it is stored as it is. Returns whichever object is now held.
     */
    public JBBitmapInfo setCompareBitmapInfo(JBBitmapInfo compareBitmapInfo) {
        releaseCompareBitmapInfo();

        int originalSizeValue = Math.max(compareBitmapInfo.getWidth(), compareBitmapInfo.getHeight());

        int standardSize = JBDevice.getGlMaximumTextureLength();

        Log.w(TAG, "setCompareBitmapInfo : " + mainImageSize + " /// standard : " + standardSize + " / max : " + originalSizeValue);

        if(originalSizeValue > standardSize) {
            this.compareBitmapInfo = JBImage.ResizeBitmap(mainImageSize.width, mainImageSize.height, compareBitmapInfo);
            JBImage.releaseBitmapInfo(compareBitmapInfo);
        }else{
            this.compareBitmapInfo = compareBitmapInfo;
        }

        return this.compareBitmapInfo;
    }

    /**
     * Updates sizes without touching any bitmap, using the same texture-limit rule as
     * createMainBitmapInfo; for example, 5000x3000 with a 4096 limit gives a main size of
     * 4096x2458.
     */
    public void setOriginalAndMainImageSize(int w, int h) {
        originalImageSize.set(w, h);

        int originalSizeValue = Math.max(w, h);
        int standardSize = JBDevice.getGlMaximumTextureLength();

        if (originalSizeValue > standardSize) {

            mainImageSize = getScaledSize(JBDevice.getGlMaximumTextureLength(), w, h);
        } else {
            mainImageSize = new Size<Integer>(originalImageSize);
        }
    }

    public void setPreviewImageSize(int w, int h) {
        previewImageSize.set(w, h);
    }

    /**
     * Builds metadata from the file's modification time (0 if the file does not exist) and, when
     * Sanselan can parse the file, its embedded metadata; any parse failure falls back to the
     * time-only constructor. The location passed is always null.
     */
    public void setExifInterfaceWithUri(String path) {
        File file = new File(path);

        JBMetadata jbmeta = null;

        if (file != null) {
            long time = file.lastModified();
            Location location = null;
            try {
                jbmeta = new JBMetadata(Sanselan.getMetadata(file), time, 0, location);
            } catch (Exception e) {
                jbmeta = new JBMetadata(time, 0, location);
                e.printStackTrace();
            }
        }

        metadata = jbmeta;
        Log.w(TAG, "SET META : " + metadata.toString());
    }

    /**
     * Loads the full and preview bitmaps of history entry index from StoreService, each replacing
     * and freeing the previous one, then regenerates glass and thumbnail from the new preview,
     * which is why createOtherBitmapInfo comes last.
     */
    public void refreshSelectedActionInfo(int index) {
        StoreService storeService = StoreService.sharedInstance();

        setMainPreviewBitmapInfo(storeService.loadOriginalJBBitmapInfoPositionAt(index));
        setPreviewBitmapInfo(storeService.loadPreviewJBBitmapInfoPositionAt(index));

        Log.w(TAG, "refreshSelectedActionInfo : " + index);
        createOtherBitmapInfo();

    }

    public JBPictureInfo getPictureInfo() {
        return pictureInfo;
    }

    public JBBitmapInfo getMainPreviewBitmapInfo() {
        return mainBitmapInfo;
    }


    /**
     * Applies JBBitmap.resizeBitmapLimited to the main bitmap; needs mainBitmapInfo set.
     */
    public Bitmap getMainPreviewBitmapLimited() {
        Bitmap mainBitmap = mainBitmapInfo.getBitmap();
        Bitmap resultBitmap = JBBitmap.resizeBitmapLimited(mainBitmap);

        return resultBitmap;
    }

    public JBBitmapInfo getPreviewBitmapInfo() {
        return previewBitmapInfo;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmapInfo.getBitmap();
    }

    public JBBitmapInfo getThumbnailBitmapInfo() {
        return thumbnailBitmapInfo;
    }

    public JBBitmapInfo getCompareBitmapInfo() {
        return compareBitmapInfo;
    }

    public Bitmap getGlassBitmap() {
        return glassBitmap;
    }

    public Size<Integer> getOriginalImageSize() {
        return originalImageSize;
    }

    public Size<Integer> getMainPreviewSize() {
        return mainImageSize;
    }

    public Size<Integer> getPreviewSize() {
        return previewImageSize;
    }

    public Size<Integer> getThumbnailSize() {
        return thumbnailImageSize;
    }

    public JBMetadata getMetaData() {
        return metadata;
    }

    /**
     * Reads only the header (inJustDecodeBounds), so no pixels are decoded. For orientations other
     * than 0 and 180, width and height are swapped; for example, a 4000x3000 file at 90 yields
     * 3000x4000.
     */
    public static Size<Integer> getOriginalBitmapSize(JBPictureInfo pictureInfo) {
        BitmapFactory.Options bo = new BitmapFactory.Options();
        bo.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pictureInfo.getPath(), bo);
        Size<Integer> size = new Size<Integer>();

        int orientation = pictureInfo.getOrientation();

        if (orientation == 0 || orientation == 180) {
            size.width = bo.outWidth;
            size.height = bo.outHeight;
        } else {
            size.width = bo.outHeight;
            size.height = bo.outWidth;
        }

        return size;
    }

    /**
     * Fits the longer side to max while keeping the aspect ratio, rounding the other side. A
     * square takes the height branch and becomes max by max. Example: max 2048 with 4000x3000
     * gives a ratio of 0.512 and a size of 2048x1536.
     */
    public Size<Integer> getScaledSize(int max, int maxWidth, int maxHeight) {

        Log.i("max", "value " + max);
        Size<Integer> result;

        int originalMaxLength = Math.max(maxWidth, maxHeight);

        // A longest side exactly equal to max goes to the scaling branch with a ratio of 1, so the
        // size comes back unchanged.
        if (originalMaxLength < max) {
            result = new Size<>(maxWidth, maxHeight);
        } else {
            if (maxWidth > maxHeight) {
                float ratio = (float) max / maxWidth;
                Log.i("original", "width Ratio : " + ratio);
                result = new Size<>(max, Math.round(ratio * maxHeight));
            } else {
                float ratio = (float) max / maxHeight;
                Log.i("original", "height Ratio : " + ratio);
                result = new Size<>(Math.round(ratio * maxWidth), max);
            }
        }

        return result;
    }

    public void printBitmapInfo() {

        Log.i(TAG, "PRINT BITMAP INFO");

        if (mainBitmapInfo != null) {
            Log.i(TAG, "mainBitmapInfo.getIdentifier() = " + mainBitmapInfo.getIdentifier());
        }

        if (thumbnailBitmapInfo != null) {
            Log.i(TAG, "thumbnailBitmapInfo.getIdentifier() = " + thumbnailBitmapInfo.getIdentifier());
        }

        if (previewBitmapInfo != null) {
            Log.i(TAG, "previewBitmapInfo.getIdentifier() = " + previewBitmapInfo.getIdentifier());
        }
    }

    /**
     * Each release method frees through JBImage.releaseBitmapInfo and then nulls the field, so
     * repeated calls do nothing.
     */
    public void releaseMainBitmapInfo() {
        if (mainBitmapInfo != null) {
            JBImage.releaseBitmapInfo(mainBitmapInfo);
            mainBitmapInfo = null;
        }
    }

    public void releasePreviewBitmapInfo() {
        if (previewBitmapInfo != null) {
            JBImage.releaseBitmapInfo(previewBitmapInfo);
            previewBitmapInfo = null;
        }
    }

    public void releaseThumbnailBitmapInfo() {
        if (thumbnailBitmapInfo != null) {
            JBImage.releaseBitmapInfo(thumbnailBitmapInfo);
            thumbnailBitmapInfo = null;
        }
    }

    public void releaseCompareBitmapInfo() {
        if (compareBitmapInfo != null) {
            JBImage.releaseBitmapInfo(compareBitmapInfo);
            compareBitmapInfo = null;
        }
    }

    /**
     * glassBitmap is a plain Android Bitmap, so it is freed with recycle instead.
     */
    public void releaseGlassBitmap() {
        if (glassBitmap != null) {
            glassBitmap.recycle();
            glassBitmap = null;
        }
    }

    /**
     * Frees all five images; sizes, metadata and pictureInfo are kept.
     */
    public void releaseAllBitmapInfo() {
        releaseMainBitmapInfo();
        releasePreviewBitmapInfo();
        releaseThumbnailBitmapInfo();
        releaseCompareBitmapInfo();
        releaseGlassBitmap();
    }
}

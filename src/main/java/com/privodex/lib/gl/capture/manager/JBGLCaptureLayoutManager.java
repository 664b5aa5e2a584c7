/*
 * Holds the layout state of the capture screen and applies it to the camera preview. That state is
 * the selected layout, the capturing layout, a cached layout and the index of the slot being
 * captured. setLayoutKeys resolves keys into collections through JBLayoutManager and seeds the
 * selected and capturing layouts. The refresh methods then read capturingLayout and
 * capturingLayoutSlotIndex to size the fit interface view, set the crop and mask on JBGLCamera,
 * and redraw the layout button. newManager creates the one shared instance, getManager reads it
 * and releaseManager drops it.
 */
package com.privodex.lib.gl.capture.manager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.layout.JBLayoutDrawer;
import com.privodex.lib.layout.JBLayoutManager;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.geometry.JBRect;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;
import java.util.List;

public class JBGLCaptureLayoutManager {

    private final String TAG = "JBGLCaptureLayoutMan.";

    /*
        Static methods
     */
    private static JBGLCaptureLayoutManager sharedInstance = null;

    public static void newManager(Context context) {
        // Replaces any existing instance without calling release on it.
        sharedInstance = new JBGLCaptureLayoutManager(context);
    }

    public static JBGLCaptureLayoutManager getManager() {
        return sharedInstance;
    }

    public static void releaseManager() {
        // Requires a prior newManager call, since release is invoked on the stored instance before
        // the reference is cleared.
        sharedInstance.release();
        sharedInstance = null;
    }


    /*
        Property
     */
    // Layout key list
    private List<String> layoutKeys;

    /**
     * Layout collection list (array reference comes from JBLayoutManager)
     * (Just for manager and show layout thumbnail)
     */
    private List<JBLayoutCollection> layoutCollections;

    /**
     * Backup of selected layout (Using for backup)
     */
    private JBLayout selectedLayout;

    /**
     * Capturing layout (Using for action)
     */
    private JBLayout capturingLayout;

    /**
     * Caching layout (Using for caching)
     */
    private JBLayout cachingLayout;

    /**
     * Capturing layout slot's index
     */
    private int capturingLayoutSlotIndex;


    /*
        Constructor
     */
    public JBGLCaptureLayoutManager(Context context) {
        // Both lists are created only here and are refilled in place by setLayoutKeys; release
        // sets them to null, after which setLayoutKeys can no longer run on this instance.
        layoutKeys = new ArrayList<>();
        layoutCollections = new ArrayList<>();

    }


    /*
        About layout
     */
    /**
     * Get selected layout
     */
    public JBLayout getSelectedLayout() {
        return selectedLayout;
    }

    /**
     * Set selected layout
     */
    public void setSelectedLayout(JBLayout layout) {
        if (layout != null) {
            // Stores what layout.clone() returns, not the caller's argument; passing null clears
            // the field.
            selectedLayout = layout.clone();
        } else {
            selectedLayout = null;
        }
    }


    /**
     * Get capturing layout
     */
    public JBLayout getCapturingLayout() {
        return capturingLayout;
    }

    /**
     * Set capturing layout
     */
    public void setCapturingLayout(JBLayout layout) {
        if (layout != null) {
            // Same clone-or-clear rule as setSelectedLayout; every refresh method below reads this
            // stored copy.
            capturingLayout = layout.clone();
        } else {
            capturingLayout = null;
        }
    }

    /**
     * Get caching layout
     */
    public JBLayout getCachingLayout() {
        return cachingLayout;
    }

    /**
     * Set caching layout
     */
    public void setCachingLayout(JBLayout layout) {
        if (layout != null) {
            cachingLayout = layout.clone();
        } else {
            cachingLayout = null;
        }
    }


    /**
     * Get capturing layout slot index
     */
    public int getCapturingLayoutSlotIndex() {
        return capturingLayoutSlotIndex;
    }

    /**
     * Release
     */
    public void release() {

        setCapturingLayout(null);
        setSelectedLayout(null);
        setCachingLayout(null);

        layoutKeys = null;
        layoutCollections = null;

    }


    /**
     * Set layout keys
     */
    public void setLayoutKeys(List<String> layoutKeyArray) {

        // Refilling in place means a caller holding the list from getLayoutCollections sees the
        // new contents.
        layoutKeys.clear();
        layoutCollections.clear();

        layoutKeys.addAll(layoutKeyArray);

        // Get and store layout collections
        JBLayoutCollection layoutCollection;
        for (String collectionKey : layoutKeys) {
            layoutCollection = JBLayoutManager.getManager().getCollection(collectionKey);
            // Keys with no matching collection are skipped, so layoutCollections can be shorter
            // than layoutKeys and its indices need not line up with the keys.
            if (layoutCollection != null) {
                layoutCollections.add(layoutCollection);
            }
        }

        // Set basic selected layout
        setSelectedLayout(layoutCollections.get(0).getLayouts().get(0));
        // Needs at least one resolved collection holding at least one layout, otherwise get(0)
        // throws; selected and capturing each store their own clone() of that first layout.
        setCapturingLayout(layoutCollections.get(0).getLayouts().get(0));

    }

    public List<JBLayoutCollection> getLayoutCollections() {
        // Returns the live list, not a copy.
        return layoutCollections;
    }

    public void refreshLayoutCameraViews() {
        // The no-argument overloads use the current capturing layout together with the current
        // slot index.
        refreshLayoutCameraViews(capturingLayout);
    }

    public void refreshLayoutCameraViews(JBLayout layout) {

        JBSize<Integer> mask_view_bounds_size;
        JBRect<Float> layout_camera_frame;

        // Only the layout comes from the caller; the slot is always capturingLayoutSlotIndex.
        int slotIndex = capturingLayoutSlotIndex;

        // Mask view size for the current screen orientation; JBLayoutDrawer computes the slot
        // frame inside this size.
        mask_view_bounds_size = JBGLCamera.getCamera().previewLayout.getBlackMaskLayout().getViewSize(JBGLCamera.getCamera().getScreenOrientation());

        // Skip while the mask view has no size yet
        if (mask_view_bounds_size.width != 0 && mask_view_bounds_size.height != 0) {

            // If a slot count is above a capturing slot index
            if (layout.slotCount > capturingLayoutSlotIndex) {

                // Get frame into super view
                layout_camera_frame = JBLayoutDrawer.getFrame(
                        layout,
                        slotIndex,
                        mask_view_bounds_size.toFloatSize()
                );

                RelativeLayout fit_interface_layout = JBGLCamera.getCamera().previewLayout.getFitInterfaceLayout();

                // A full-screen slot makes the fit interface view cover the whole preview layout
                // with no offset, and the computed frame is not used.
                if (layout.isFullScreenLayout(slotIndex, JBGLCamera.getCamera().getScreenOrientation())) {

                    fit_interface_layout.getLayoutParams().width = JBGLCamera.getCamera().previewLayout.getWidth();
                    fit_interface_layout.getLayoutParams().height = JBGLCamera.getCamera().previewLayout.getHeight();

                    fit_interface_layout.setTranslationX(0.0f);
                    fit_interface_layout.setTranslationY(0.0f);

                    fit_interface_layout.requestLayout();

                } else {

                    // Example: frame left 10, top 20, width 300, height 400. In landscape the view
                    // becomes 400 wide and 300 high, translated by (20, 10); in portrait it is 300
                    // by 400 at (10, 20). The int casts truncate fractional sizes.
                    RectF rectBounds = layout_camera_frame.getRectF();

                    // Make a translated layout params it's bounds to camera layout
                    if (JBGLCamera.getCamera().getScreenOrientation().isLandscape()) {

                        // Set width and height
                        fit_interface_layout.getLayoutParams().width = (int) rectBounds.height();
                        fit_interface_layout.getLayoutParams().height = (int) rectBounds.width();

                        // Set translated x, y
                        fit_interface_layout.setTranslationX(rectBounds.top);
                        fit_interface_layout.setTranslationY(rectBounds.left);

                    } else {

                        // Set width and height
                        fit_interface_layout.getLayoutParams().width = (int) rectBounds.width();
                        fit_interface_layout.getLayoutParams().height = (int) rectBounds.height();

                        // Set translated x, y
                        fit_interface_layout.setTranslationX(rectBounds.left);
                        fit_interface_layout.setTranslationY(rectBounds.top);

                    }

                    // The layout params change needs requestLayout to take effect, while the
                    // translations apply directly.
                    fit_interface_layout.requestLayout();

                }

            }

        }

    }

    public void refreshLayoutCameraMask() {
        refreshLayoutCameraMask(capturingLayout);
    }

    public void refreshLayoutCameraMask(JBLayout layout) {

        JBRect<Float> layout_camera_frame;
        JBSize<Integer> mask_view_size;

        int slotIndex = capturingLayoutSlotIndex;

        // Unlike refreshLayoutCameraViews, this method has no zero-size check, so the frame and
        // mask are computed from whatever size the mask view reports.
        mask_view_size = JBGLCamera.getCamera().previewLayout.getBlackMaskLayout().getViewSize(JBGLCamera.getCamera().getScreenOrientation());

        if (layout.slotCount > capturingLayoutSlotIndex) {

            layout_camera_frame = JBLayoutDrawer.getFrame(
                    layout,
                    slotIndex,
                    mask_view_size.toFloatSize()
            );

            // If camera layout size is same with temporary camera size
            // Do not use to mask
            if (layout.isFullScreenLayout(slotIndex, JBGLCamera.getCamera().getScreenOrientation())) {
                // Full-screen slot: cropping is turned off, the ratio is reset to 0 and the mask
                // path is cleared.
                JBGLCamera.getCamera().crop = false;
                JBGLCamera.getCamera().cropRatio = 0.0f;

                JBGLCamera.getCamera().previewLayout.getBlackMaskLayout().setMaskPath(null, false);

            } else {

                Path mask_path = JBLayoutDrawer.getMaskPath(
                        layout,
                        slotIndex,
                        mask_view_size.toFloatSize()
                );

                boolean use_transparency = JBLayoutDrawer.getUseTransparentMask(layout, slotIndex);

                JBGLCamera.getCamera().crop = true;
                // The crop ratio is frame height over width; for example, a 300 by 400 frame gives
                // 400 / 300 ≈ 1.33.
                JBGLCamera.getCamera().cropRatio = layout_camera_frame.size.height / layout_camera_frame.size.width;

                JBGLCamera.getCamera().previewLayout.getBlackMaskLayout().setMaskPath(mask_path, use_transparency);

            }

        }

        // Runs even when the slot index is at or past slotCount and nothing above was changed.
        JBGLCaptureViewManager.getManager().refreshGridLevelerView();

    }

    public void refreshLayoutButtonViewImage() {

        JBLayout capturing_layout;
        JBLayoutDrawer.DrawingOptions drawing_options;
        JBGLCaptureViewManager viewManager;

        capturing_layout = getCapturingLayout();
        drawing_options = JBLayoutDrawer.getMainThumbnailDrawingOptions(capturing_layout);
        viewManager = JBGLCaptureViewManager.getManager();

        // For a layout that needs an aspect change, the button transform is disabled and applied
        // only while slot 0 is captured; later slots, and layouts without aspect change, keep the
        // transform enabled.
        if (capturing_layout.needChangeAspect()) {
            if (capturingLayoutSlotIndex == 0) {
                JBGLCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(false);
                JBGLCaptureViewManager.getManager().getOptionLayout().getLayoutView().applyButtonTransform();
            } else {
                JBGLCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(true);
            }

        } else {
            JBGLCaptureViewManager.getManager().getOptionLayout().getLayoutView().setUseButtonTransform(true);
        }

        // Drawn twice with the same options: the false pass fills imageView and the true pass
        // fills overlayImageView, which refreshLayoutButtonAnimation fades.
        Bitmap layout_thumbnail_bitmap = JBLayoutDrawer.getMainThumbnailBitmap(
                capturing_layout,
                capturingLayoutSlotIndex,
                false,
                drawing_options
        );
        viewManager.getOptionLayout().getLayoutView().imageView.setImageBitmap(layout_thumbnail_bitmap);

        Bitmap overlay_layout_bitmap = JBLayoutDrawer.getMainThumbnailBitmap(
                capturing_layout,
                capturingLayoutSlotIndex,
                true,
                drawing_options
        );
        viewManager.getOptionLayout().getLayoutView().overlayImageView.setImageBitmap(overlay_layout_bitmap);

        refreshLayoutButtonAnimation();

    }

    public void refreshLayoutButtonAnimation() {

        final JBGLCaptureViewManager viewManager = JBGLCaptureViewManager.getManager();

        // Removing earlier animators first keeps repeated refreshes from stacking fade animations.
        viewManager.getOptionLayout().getLayoutView().removeAllAnimations();

        // Reads capturingLayout from the shared instance, not necessarily this one. A single-slot
        // layout that is not MAGAZINE hides the overlay; every other layout makes it pulse.
        if (getManager().capturingLayout.slotCount == 1 && getManager().capturingLayout.type != JBLayout.Type.MAGAZINE) {

            viewManager.getOptionLayout().getLayoutView().overlayImageView.setVisibility(View.INVISIBLE);

        } else {
            ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    viewManager.getOptionLayout().getLayoutView().overlayImageView.setAlpha(value);
                }
            });

            // Alpha goes from 1 to 0 over 1000 ms, then back in reverse, repeating without end, so
            // one fade out and in takes 2 seconds.
            alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
            alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnimator.setDuration(1000);

            viewManager.getOptionLayout().getLayoutView().addAnimation(alphaAnimator);

            viewManager.getOptionLayout().getLayoutView().overlayImageView.setVisibility(View.VISIBLE);

        }


    }

    public void resetCapturingLayout(JBOrientation orientation) {


        JBLayout find_layout = null;

        // Finds the collection entry with the same name as the capturing copy; if several match,
        // the last one wins. The name must exist in the collection: with no match, find_layout
        // stays null and changeAspect below throws.
        for (JBLayout comparing_layout : capturingLayout.getCollection().getLayouts()) {
            if (comparing_layout.name.equals(capturingLayout.name)) {
                find_layout = comparing_layout;
            }
        }

        // Set capturing layout with fitting child layout
        setCapturingLayout(find_layout);
        // changeAspect acts on a new clone of the collection's layout rather than on the previous
        // capturing copy.
        capturingLayout.changeAspect(orientation);

        resetCapturingLayoutSlotIndex();

    }

    public void resetCapturingLayoutSlotIndex() {
        capturingLayoutSlotIndex = 0;
    }


    public void countUpCapturingLayoutSlotIndex() {
        // There is no upper bound here; once the index reaches slotCount, the refresh methods skip
        // their frame work.
        capturingLayoutSlotIndex++;
    }


    public void refreshAfterSettingSelectedLayoutAndCapturingLayout(JBLayout layout) {

        // The layouts and index are set before the refreshes because all three refreshes read
        // capturingLayout and capturingLayoutSlotIndex.
        setSelectedLayout(layout);
        setCapturingLayout(layout);

        resetCapturingLayoutSlotIndex();

        refreshLayoutCameraViews();
        refreshLayoutCameraMask();
        refreshLayoutButtonViewImage();

    }


    public Bitmap getLayoutImage(JBLayout layout, List<String> imagePaths, List<Bitmap> imageBitmaps, List<JBSize<Float>> imageSizes, List<Boolean> imageIsPreviews) {

        // Output size: a JOIN layout uses the first image's size. Otherwise the limit is 2048 by
        // 2048 when the first image is a preview, and 99999 by 99999 when it is not. Only index 0
        // of imageSizes and imageIsPreviews is read, so the list used by the branch taken must be
        // non-empty.
        JBLayoutDrawer.DrawingOptions drawingOptions = new JBLayoutDrawer.DrawingOptions();
        drawingOptions.lineWidth = 0.0f;
        drawingOptions.standardType = JBLayoutDrawer.StandardType.SIZE_LIMIT_PIXELS;
        if (layout.type == JBLayout.Type.JOIN) {
            // Assigns the list's own JBSize object, whereas the other branches set values on the
            // size already held by the options.
            drawingOptions.size = imageSizes.get(0);
        }
        else {
            if (imageIsPreviews.get(0)) {
                drawingOptions.size.set(2048f, 2048f);
            } else {
                drawingOptions.size.set(99999f, 99999f);
            }
        }
        JBSize<Float> size = JBLayoutDrawer.getSize(layout, drawingOptions);
        return JBLayoutDrawer.getLayoutBitmap(layout, imagePaths, imageBitmaps, size);

    }

}

/*
 * Runs the sharpen screen. On show, a pool thread builds two sharpened copies of the preview: one
 * sharpened at a strength scaled by the preview-to-original size ratio, and a second
 * smart-sharpened on top of the first. The two copies are stacked above the main preview with the
 * same display matrix. The slider only cross-fades their alpha, so dragging costs no processing.
 * Apply sends the slider value plus a fixed radius to the delegate synchronously, and the static
 * processImage runs SharpenAndHighpassImage on the full-size bitmap with those two values.
 */
package com.privodex.rookie.action;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.rookie.R;
import com.privodex.rookie.root.RootControllerViewHolder;
import com.privodex.rookie.root.delegate.ActionControllerDelegate;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.util.old.Size;
import com.privodex.rookie.util.old.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionAdjustSharpenController extends ActionAdjustRootController {

    /**
     * Recomputed by updateMaxOpacity in didShow before the background task reads it as the first
     * sharpen strength.
     */
    private float maxOpacity = 1.0f;
    /**
     * Appended to the values on apply and read back as values.get(1) in processImage.
     */
    private float radius = 3.0f;

    private ImageView effectedImageView;
    private ImageView effectedImageView2;

    private JBBitmapInfo effectedBitmapInfo;
    private JBBitmapInfo effectedBitmapInfo2;

    public ActionAdjustSharpenController(Context context,
                                         RootControllerViewHolder rootControllerViewHolder,
                                         ActionControllerDelegate delegate) {
        super(context, rootControllerViewHolder, delegate);

        title.add(context.getResources().getString(R.string.adjust_sharpen));
        functionTextList.addAll(title);
    }

    @Override
    protected void setSubMenuValues() {
        super.setSubMenuValues();

        useTinyBitmap = false;

        setSeekBarCount(1);

        seekBarMaxValueList.add(100f);
        seekBarMinValueList.add(0f);
        seekBarDefaultValueList.add(0f);

        Drawable sharpenIcon = Utils.getDrawable(context, R.drawable.bar_but_sharpen);
        int size = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
        sharpenIcon.setBounds(0, 0, size, size);

        seekBarThumb.add(sharpenIcon);
    }

    @Override
    public void init() {
        // Both views are created before super.init() so that they are non-null for didShow,
        // willHide and the compare callbacks.
        effectedImageView = new ImageView(context);
        effectedImageView2 = new ImageView(context);

        super.init();
        createProcessingLayout(context);
    }

    @Override
    protected void runProcessQueue(boolean isLast) {
        setSharpenedPreviewAlphaWithValue(progressValueList.get(0));
    }

    // below 0.5 fades in the first layer, above 0.5 fades in the second
    private void setSharpenedPreviewAlphaWithValue(float value) {
        // The only caller passes this same list value. For example, 0.3 gives alpha 0.6 on the
        // first layer and 0 on the second, 0.75 gives 1 and 0.5, and 1 shows both fully.
        if ( progressValueList.get(0) < 0.5f ) {
            float opacityLow = value * 2f;
            effectedImageView.setAlpha(opacityLow);
            effectedImageView2.setAlpha(0f);
        } else {
            float opacityHigh = (value - 0.5f) * 2;
            effectedImageView.setAlpha(1f);
            effectedImageView2.setAlpha(opacityHigh);
        }
    }

    @Override
    protected void willShow() {

        // Set before showing; the background task in sharpeningPreviewImageAtFirst clears it after
        // both bitmaps are built.
        isFirstProcessWorking = true;

        super.willShow();
    }

    @Override
    protected void didShow() {
        super.didShow();

        // Must run before sharpeningPreviewImageAtFirst, whose task passes maxOpacity to
        // NeoSharpenImage.
        updateMaxOpacity();

        sharpeningPreviewImageAtFirst();
    }

    @Override
    protected void willHide() {
        super.willHide();

        effectedImageView.setVisibility(View.INVISIBLE);
        effectedImageView2.setVisibility(View.INVISIBLE);
    }

    private void updateMaxOpacity() {
        ImageService imageService = ImageService.sharedInstance();

        Size<Integer> previewBitmapSize = imageService.getPreviewSize();
        Size<Integer> originalBitmapSize = imageService.getOriginalImageSize();

        // ratio of preview to original along the longer side
        if( originalBitmapSize.width > originalBitmapSize.height ) {
            maxOpacity = (float) previewBitmapSize.width / (float) originalBitmapSize.width;
        } else {
            maxOpacity = (float) previewBitmapSize.height / (float) originalBitmapSize.height;
        }

        if ( maxOpacity > 1.0 ) {
            maxOpacity = 1.0f;
        }
    }

    private void sharpeningPreviewImageAtFirst() {
        // Both overlays reuse the main preview's layout params and display matrix so their pixels
        // line up with it; both start fully transparent.
        Matrix matrix = mainPreviewAttacher.getDisplayMatrix();

        effectedImageView.setLayoutParams(mainPreviewImage.getLayoutParams());
        effectedImageView.setScaleType(ImageView.ScaleType.MATRIX);
        effectedImageView.setImageMatrix(matrix);
        effectedImageView.setAlpha(0f);

        effectedImageView2.setLayoutParams(mainPreviewImage.getLayoutParams());
        effectedImageView2.setScaleType(ImageView.ScaleType.MATRIX);
        effectedImageView2.setImageMatrix(matrix);
        effectedImageView2.setAlpha(0f);

        // The first layer sits right above the main preview and the second above the first, so the
        // second fades over the first.
        int index = actionLayout.indexOfChild(mainPreviewImage) + 1;
        actionLayout.addView(effectedImageView, index);
        actionLayout.addView(effectedImageView2, index + 1);

        Runnable task = new Runnable() {
            @Override
            public void run() {

                ImageService imageService = ImageService.sharedInstance();

                previewBitmapInfo = imageService.getPreviewBitmapInfo();

                // The second bitmap is built from the first, so the top layer holds both sharpen
                // passes combined.
                effectedBitmapInfo = JBImage.NeoSharpenImage(maxOpacity, 1.0f, previewBitmapInfo);
                effectedBitmapInfo2 = JBImage.NeoSmartSharpenImage(0.75f, 3f, effectedBitmapInfo);

                // The views are updated through post because Android views may only be touched on
                // the UI thread; the flag below is cleared without waiting for that post to run.
                effectedImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        effectedImageView.setImageBitmap(effectedBitmapInfo.getBitmap());
                        effectedImageView2.setImageBitmap(effectedBitmapInfo2.getBitmap());
                    }
                });

                isFirstProcessWorking = false;
            }
        };

        previewThreadPoolExecutor.execute(task);
    }

    @Override
    protected void onCompareIn() {
        super.onCompareIn();

        effectedImageView.setVisibility(View.INVISIBLE);
        effectedImageView2.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCompareOut() {
        super.onCompareOut();

        effectedImageView.setVisibility(View.VISIBLE);
        effectedImageView2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickApply() {
        processingLayout.setVisibility(View.VISIBLE);

        // The processing layout is shown in both branches, including the cancel path.
        if ( progressValueList.get(0) == 0 ) {
            delegate.actionControllerCancel(true);
        } else {
            // Radius is appended to progressValueList itself, so the list holds two entries from
            // here on.
            progressValueList.add(radius);

            HashMap map = createActionInfoAndProcessMap(progressValueList);

            updateProgress(0.1f);

            // The auto progress runnable is started before the synchronous delegate call, after an
            // initial progress of 0.1.
            autoProgressHandler.post(autoProgressRunnable);

            delegate.actionControllerDidOKSync(map);
        }
    }

    @Override
    public void updateProgress(float progress) {
        super.updateProgress(progress);
    }

    public static JBBitmapInfo processImage(Context context, JBBitmapInfo preOriginalBitmapInfo, HashMap map) {

        ArrayList<Float> values = (ArrayList) map.get("values");
        // Index 0 is the slider value and index 1 is the radius appended in onClickApply.
        JBBitmapInfo sharpenBitmapInfo = JBImage.SharpenAndHighpassImage(values.get(0), values.get(1), preOriginalBitmapInfo);
        return sharpenBitmapInfo;
    }

    @Override
    public void dismiss() {
        // The bitmaps are cleared from the views before removeEffectedBitmapInfo handles them. The
        // view fields are null afterwards, so no other view callback may run after dismiss.
        effectedImageView.setImageBitmap(null);
        effectedImageView2.setImageBitmap(null);

        actionLayout.removeView(effectedImageView);
        actionLayout.removeView(effectedImageView2);

        effectedImageView = null;
        effectedImageView2 = null;

        removeEffectedBitmapInfo(effectedBitmapInfo);
        removeEffectedBitmapInfo(effectedBitmapInfo2);

        super.dismiss();
    }
}

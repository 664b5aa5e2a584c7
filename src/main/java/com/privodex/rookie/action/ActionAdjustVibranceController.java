/*
 * Drives the vibrance adjustment with one slider from -1 to 1. Every slider change queues a job on
 * the preview executor that drops itself if a newer request has arrived, recomputes the effect and
 * posts the bitmap to the main view. While the slider moves, the effect is computed on the small
 * tinyBitmapInfo, and the final request uses the full preview. Applying hands the result to
 * ImageService and reports the slider values, which processImage later uses to redo the same call
 * on another image.
 */
package com.privodex.rookie.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.rookie.R;
import com.privodex.rookie.root.RootControllerViewHolder;
import com.privodex.rookie.root.delegate.ActionControllerDelegate;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.util.old.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionAdjustVibranceController extends ActionAdjustRootController {
	
	/**
	 * Either previewBitmapInfo itself or a bitmap this class made, which it releases before
	 * replacing.
	 */
	private JBBitmapInfo effectedBitmapInfo;

	public ActionAdjustVibranceController(Context context, RootControllerViewHolder rootControllerViewHolder, ActionControllerDelegate delegate) {
		super(context, rootControllerViewHolder, delegate);

		// Title setting
		this.title.add(context.getResources().getString(R.string.adjust_vibrance));
		this.functionTextList.addAll(title);
	}
	
	@Override
	protected void setSubMenuValues() {
		
		super.setSubMenuValues();
		
		setSeekBarCount(1);
		
		seekBarMaxValueList.add(1.0f);
		seekBarMinValueList.add(-1.0f);
		// 0 is the neutral point that both the preview job and onClickApply treat as no change.
		seekBarDefaultValueList.add(0.0f);
		
		Drawable vibrance = Utils.getDrawable(context, R.drawable.bar_but_vibrance);
		int size = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
		vibrance.setBounds(0, 0, size, size);
		seekBarThumb.add(vibrance);
		
	}
	
	@Override
	protected void didShow() {
		super.didShow();
		
		effectedBitmapInfo = previewBitmapInfo;
		
	}
	
	@Override
	protected void runProcessQueue(final boolean isLast) {
		
		previewThreadWorkingCount++;
		final int nowPreviewThreadWorkingCount = previewThreadWorkingCount;
		
		Runnable processRunnable = new Runnable() {
			@Override
			public void run() {

				// The captured counter skips outdated jobs: if three changes come in before the
				// first job runs, only the third, or any job flagged isLast, does the work.
				if(previewThreadWorkingCount == nowPreviewThreadWorkingCount || isLast) {
					
					// Intermediate updates process tinyBitmapInfo, and only the isLast request
					// processes the full preview, so the result on screen after the slider settles
					// comes from the full image.
					JBBitmapInfo targetBitmapInfo = isLast ? previewBitmapInfo : tinyBitmapInfo;
					
					// Destroy bitmap if not original
					if(effectedBitmapInfo != null &&
					   effectedBitmapInfo != previewBitmapInfo &&
					   effectedBitmapInfo != tinyBitmapInfo) {
						JBImage.releaseBitmapInfo(effectedBitmapInfo);
					}
					
					float vibrance = progressValueList.get(0);
					
					// At 0 the untouched preview is shown and nothing is allocated.
					if(vibrance == 0) {
						
						effectedBitmapInfo = previewBitmapInfo;
						
					} else {
						
						// Only the third argument follows the slider; a slider at -0.5 calls it
						// with (0, 0, -0.5, target).
						effectedBitmapInfo = JBImage.HueSaturationVibrance(0, 0, progressValueList.get(0), targetBitmapInfo);
						
					}
					
					final Bitmap effectedBitmap = effectedBitmapInfo.getBitmap();
					
					mainPreviewImage.post(new Runnable() {
						@Override
						public void run() {
							setMainPreviewImage(effectedBitmap);
						}
					});
				}
			}
		};
		
		previewThreadPoolExecutor.execute(processRunnable);
		
	}
	
	/**
	 * Used as original button pressed.
	 */
	@Override
	protected void onCompareIn() {
		super.onCompareIn();
		
		setMainPreviewImage(previewBitmapInfo.getBitmap());
	}
	
	/**
	 * Used as original button released.
	 */
	@Override
	protected void onCompareOut() {
		super.onCompareOut();
		
		setMainPreviewImage(effectedBitmapInfo.getBitmap());
		
	}

    @Override
    public void onClickApply() {

        // Cancel if not effected.
        if(progressValueList.get(0) == 0) {

            // Release and cancel
            delegate.actionControllerCancel(true);

        } else {

            // Set processed image to preview
            ImageService imageService = ImageService.sharedInstance();
            imageService.setPreviewBitmapInfo(effectedBitmapInfo);

            // Finally release action
            effectedBitmapInfo = null;

            // Create action info and process map
            HashMap<String, Object> actionInfoAndProcessMap = createActionInfoAndProcessMap(progressValueList);

            // Return process and action
            delegate.actionControllerDidOK(actionInfoAndProcessMap);

        }

    }
	
	public static JBBitmapInfo processImage(Context context, JBBitmapInfo preOriginalBitmapInfo, HashMap<String, Object> actionMap) {
		
		ArrayList<Float> values = (ArrayList<Float>) actionMap.get("values");
		// Applies the stored value to the given image with the same call the final preview job
		// makes.
		JBBitmapInfo effectedBitmapInfo = JBImage.HueSaturationVibrance(0, 0, values.get(0), preOriginalBitmapInfo);
		
		return effectedBitmapInfo;
	}
	
	@Override
	public void dismiss() {
		
		removeEffectedBitmapInfo(effectedBitmapInfo);
		
		mainPreviewImage.setBackgroundColor(Color.TRANSPARENT);
		
		super.dismiss();
		
	}
}

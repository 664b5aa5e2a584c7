/*
 * Drives the sharpen adjustment, where one slider from 0 to 1 picks how much of a sharpened copy
 * is mixed into the preview. When the tool is shown, a background thread sharpens the preview once
 * at full strength into cachedBitmapInfo. Each slider change then queues a job that waits for that
 * copy, blends it with the preview at the slider fraction and posts the result to the main view.
 * Applying hands the blended bitmap to ImageService and reports the slider values, and
 * processImage replays the effect on another image from those values.
 */
package com.privodex.rookie.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBThread;
import com.privodex.rookie.R;
import com.privodex.rookie.root.RootControllerViewHolder;
import com.privodex.rookie.root.delegate.ActionControllerDelegate;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.util.old.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionAdjustUnsharpMaskController extends ActionAdjustRootController {
	
	/**
	 * Result currently on screen: either previewBitmapInfo itself or a blend this class allocated
	 * and must release before replacing it.
	 */
	private JBBitmapInfo effectedBitmapInfo;
	
	/**
	 * Full-strength sharpened preview, written by the didShow thread and null until that thread
	 * finishes.
	 */
	private JBBitmapInfo cachedBitmapInfo;

	public ActionAdjustUnsharpMaskController(Context context, RootControllerViewHolder rootControllerViewHolder, ActionControllerDelegate delegate) {
		super(context, rootControllerViewHolder, delegate);

		// Title setting
		this.title.add(context.getResources().getString(R.string.adjust_sharpen));
		this.functionTextList.addAll(title);
	}
	
	@Override
	protected void setSubMenuValues() {
		
		super.setSubMenuValues();
		
		setSeekBarCount(1);
		
		seekBarMaxValueList.add(1.0f);
		seekBarMinValueList.add(0.0f);
		// The default of 0 means an unchanged image, which both runProcessQueue and onClickApply
		// treat as no effect.
		seekBarDefaultValueList.add(0.0f);
		
		Drawable sharpen = Utils.getDrawable(context, R.drawable.bar_but_sharpen);
		int size = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
		sharpen.setBounds(0, 0, size, size);
		seekBarThumb.add(sharpen);
		
	}
	
	@Override
	protected void didShow() {
		super.didShow();
		
		// Cached background filter
		final JBBitmapInfo sourceBitmapInfo = previewBitmapInfo;
		// A new thread keeps the sharpen pass off the caller, and sourceBitmapInfo pins the
		// preview being processed at this moment.
		JBThread.runAsync(new Runnable() {
			@Override
			public void run() {
				cachedBitmapInfo = JBImage.UnsharpMaskImage(1f, 0.005f, sourceBitmapInfo);
			}
		}, JBThread.Type.NEW);
		
		effectedBitmapInfo = previewBitmapInfo;
		
	}
	
	@Override
	protected void runProcessQueue(final boolean isLast) {
		
		previewThreadWorkingCount++;
		final int nowPreviewThreadWorkingCount = previewThreadWorkingCount;
		
		Runnable processRunnable = new Runnable() {
			@Override
			public void run() {
				
				// Jobs queued before the cached copy exists wait here in short sleeps.
				while(cachedBitmapInfo == null) {
					JBThread.sleepCurrentThreadUnException(0.01f);
				}
				
				// Each call bumps previewThreadWorkingCount and captures the new value, so a job
				// runs only if no newer request came in meanwhile, or if it is the final one;
				// calls numbered 1, 2 and 3 in quick succession let jobs 1 and 2 skip if the count
				// already reads 3.
				if(previewThreadWorkingCount == nowPreviewThreadWorkingCount || isLast) {
					
					// Destroy bitmap if not original
					if(effectedBitmapInfo != null &&
					   effectedBitmapInfo != previewBitmapInfo &&
					   effectedBitmapInfo != tinyBitmapInfo) {
						JBImage.releaseBitmapInfo(effectedBitmapInfo);
					}
					
					float value = progressValueList.get(0);
					
					// At 0 the preview itself is shown and no blend is allocated.
					if(value == 0) {
						
						effectedBitmapInfo = previewBitmapInfo;
						
					} else {
						
						// A slider at 0.4 gives a "Normal" blend of the preview and the cached
						// copy with weight 0.4.
						effectedBitmapInfo = JBImage.BlendImage(previewBitmapInfo, cachedBitmapInfo, "Normal", value);
						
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
        JBBitmapInfo effectedBitmapInfo;

        ArrayList<Float> values = (ArrayList<Float>)actionMap.get("values");
        // Unlike the preview, replay gives the stored slider value straight to the filter as its
        // first argument instead of blending.
        effectedBitmapInfo = JBImage.UnsharpMaskImage(values.get(0), 0.005f, preOriginalBitmapInfo);

        return effectedBitmapInfo;
    }
	
	@Override
	public void dismiss() {
		
		removeEffectedBitmapInfo(effectedBitmapInfo);
		
		// Still null if the tool is dismissed before the didShow thread finishes.
		if(cachedBitmapInfo != null) {
			JBImage.releaseBitmapInfo(cachedBitmapInfo);
		}
		
		mainPreviewImage.setBackgroundColor(Color.TRANSPARENT);
		
		super.dismiss();
		
	}
}

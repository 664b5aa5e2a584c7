/*
 * Drives the white balance adjustment with two sliders, temperature and tint, each from -1 to 1,
 * held at indexes 0 and 1 of the value lists. Slider changes queue jobs on the preview executor
 * that skip themselves when a newer request exists. A job works on tinyBitmapInfo while dragging
 * and on the full preview for the final request, then posts the result to the main view. Applying
 * hands the bitmap to ImageService and the values to the delegate, and processImage redoes the
 * same filter call on another image from those values.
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

public class ActionAdjustWhiteBalanceController extends ActionAdjustRootController {
	
	/**
	 * Either previewBitmapInfo or a bitmap made here; only the latter is ever released.
	 */
	private JBBitmapInfo effectedBitmapInfo;
	
	public ActionAdjustWhiteBalanceController(Context context, RootControllerViewHolder rootControllerViewHolder, ActionControllerDelegate delegate) {
		super(context, rootControllerViewHolder, delegate);

		// Title setting
		this.title.add(context.getResources().getString(R.string.adjust_color_temp));
        this.title.add(context.getResources().getString(R.string.adjust_tint));
		// Two titles are added, matching the two sliders, in the same order: temperature, then
		// tint.
		this.functionTextList.addAll(title);

	}
	
	@Override
	protected void setSubMenuValues() {
		
		super.setSubMenuValues();
		
		setSeekBarCount(2);
		
		seekBarMaxValueList.add(1.0f);
		seekBarMaxValueList.add(1.0f);
		seekBarMinValueList.add(-1.0f);
		seekBarMinValueList.add(-1.0f);
		seekBarDefaultValueList.add(0.0f);
		// Both sliders default to 0, and the image counts as unchanged only while both stay at 0.
		seekBarDefaultValueList.add(0.0f);
		
		Drawable colortemp = Utils.getDrawable(context, R.drawable.bar_but_colortemp);
		Drawable tint = Utils.getDrawable(context, R.drawable.bar_but_tint);
		
		int size = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
		colortemp.setBounds(0, 0, size, size);
		tint.setBounds(0, 0, size, size);
		
		seekBarThumb.add(colortemp);
		// Thumb order must match the value order, index 0 temperature and 1 tint, because the jobs
		// read progressValueList by position.
		seekBarThumb.add(tint);
		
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

				// Runs only if no newer request was queued after this one or it is the final
				// request, so a fast drag renders just the latest position.
				if(previewThreadWorkingCount == nowPreviewThreadWorkingCount || isLast) {
					
					// Dragging works on tinyBitmapInfo, and the isLast request renders the full
					// preview.
					JBBitmapInfo targetBitmapInfo = isLast ? previewBitmapInfo : tinyBitmapInfo;
					
					// Destroy bitmap if not original
					if(effectedBitmapInfo != null &&
					   effectedBitmapInfo != previewBitmapInfo &&
					   effectedBitmapInfo != tinyBitmapInfo) {
						JBImage.releaseBitmapInfo(effectedBitmapInfo);
					}
					
					// Either slider off zero triggers processing: (0.3, 0) still calls the filter,
					// while (0, 0) reuses the preview.
					if(progressValueList.get(0) == 0 && progressValueList.get(1) == 0) {
						
						effectedBitmapInfo = previewBitmapInfo;
						
					} else {
						
						effectedBitmapInfo = JBImage.TemperatureTint(progressValueList.get(0), progressValueList.get(1), targetBitmapInfo);
						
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
        if(progressValueList.get(0) == 0 && progressValueList.get(1) == 0) {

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
		// Expects at least two stored values, temperature first and tint second.
		JBBitmapInfo effectedBitmapInfo = JBImage.TemperatureTint(values.get(0), values.get(1), preOriginalBitmapInfo);
		
		return effectedBitmapInfo;
	}
	
	@Override
	public void dismiss() {
		
		removeEffectedBitmapInfo(effectedBitmapInfo);
		
		mainPreviewImage.setBackgroundColor(Color.TRANSPARENT);
		
		super.dismiss();
		
	}
}

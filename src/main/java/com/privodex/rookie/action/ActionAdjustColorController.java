/*
 * Hue and saturation tool on ActionAdjustRootController. Slider changes are rendered by
 * runProcessQueue on the preview thread pool, and the newest result is kept in effectedBitmapInfo.
 * Apply hands that result to ImageService and the delegate. processImage repeats HueSaturation on
 * the full picture from the two saved values.
 */
package com.privodex.rookie.action;

import android.content.Context;
import android.graphics.Bitmap;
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

/**
 * Color: hue (slider 0) and saturation (slider 1), each from -1 to 1, through HueSaturation;
 * both at 0 leave the picture unchanged.
 */
public class ActionAdjustColorController extends ActionAdjustRootController {

	/**
	 * The result now on screen; it can point at previewBitmapInfo or tinyBitmapInfo, which this
	 * class never frees.
	 */
	private JBBitmapInfo effectedBitmapInfo;

	public ActionAdjustColorController(Context context, RootControllerViewHolder rootControllerViewHolder, ActionControllerDelegate delegate) {
		super(context, rootControllerViewHolder, delegate);

		title.add(context.getResources().getString(R.string.adjust_color));
		functionTextList.add(context.getResources().getString(R.string.adjust_hue));
		functionTextList.add(context.getResources().getString(R.string.adjust_saturation));
	}

	@Override
	protected void setSubMenuValues() {
		super.setSubMenuValues();

		setSeekBarCount(2);

		int size = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
		// One slider is made per thumb in this order, so index 0 is hue and index 1 is saturation
		// in progressValueList.
		int[] thumbs = {R.drawable.bar_but_hue, R.drawable.bar_but_vibrance};
		for (int thumb : thumbs) {
			seekBarMaxValueList.add(1.0f);
			seekBarMinValueList.add(-1.0f);
			// Both sliders start at 0, so an untouched tool shows the unchanged preview.
			seekBarDefaultValueList.add(0.0f);

			Drawable drawable = Utils.getDrawable(context, thumb);
			drawable.setBounds(0, 0, size, size);
			seekBarThumb.add(drawable);
		}
	}

	@Override
	protected void didShow() {
		super.didShow();
		effectedBitmapInfo = previewBitmapInfo;
	}

	@Override
	protected void runProcessQueue(final boolean isLast) {

		// Each request raises the counter and keeps its own number, so a queued runnable can tell
		// that a newer one came after it.
		previewThreadWorkingCount++;
		final int nowPreviewThreadWorkingCount = previewThreadWorkingCount;

		previewThreadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {

				// Only the newest request runs, and always the last one of a drag.
				if (previewThreadWorkingCount != nowPreviewThreadWorkingCount && !isLast) return;

				// The old result is freed before a new one replaces it, unless it is the preview
				// or tiny bitmap.
				if (effectedBitmapInfo != previewBitmapInfo && effectedBitmapInfo != tinyBitmapInfo)
					JBImage.releaseBitmapInfo(effectedBitmapInfo);

				float hue = progressValueList.get(0);
				float saturation = progressValueList.get(1);
				// Processing runs if either value is non-zero. Example: hue 0 and saturation 0.3
				// are processed; 0 and 0 show the preview. During a drag only the tiny bitmap is
				// processed.
				effectedBitmapInfo = hue == 0 && saturation == 0 ? previewBitmapInfo
						: JBImage.HueSaturation(hue, saturation, isLast ? previewBitmapInfo : tinyBitmapInfo);

				// The bitmap is read on the worker thread and only the view change is posted to
				// the view's thread.
				final Bitmap effectedBitmap = effectedBitmapInfo.getBitmap();
				mainPreviewImage.post(new Runnable() {
					@Override
					public void run() {
						setMainPreviewImage(effectedBitmap);
					}
				});
			}
		});
	}

	@Override
	protected void onCompareIn() {
		super.onCompareIn();
		// While comparing, the unedited preview is shown.
		setMainPreviewImage(previewBitmapInfo.getBitmap());
	}

	@Override
	protected void onCompareOut() {
		super.onCompareOut();
		// On release, the latest result returns.
		setMainPreviewImage(effectedBitmapInfo.getBitmap());
	}

	@Override
	public void onClickApply() {

		// Both sliders at 0 changed nothing, so no step is added.
		if (progressValueList.get(0) == 0 && progressValueList.get(1) == 0) {
			delegate.actionControllerCancel(true);
		} else {
			ImageService.sharedInstance().setPreviewBitmapInfo(effectedBitmapInfo);
			// ImageService now holds this result, so the field is cleared and dismiss no longer
			// passes it on.
			effectedBitmapInfo = null;

			delegate.actionControllerDidOK(createActionInfoAndProcessMap(progressValueList));
		}
	}

	/** values: hue, saturation */
	public static JBBitmapInfo processImage(Context context, JBBitmapInfo preOriginalBitmapInfo, HashMap<String, Object> actionMap) {
		ArrayList<Float> values = (ArrayList<Float>) actionMap.get("values");
		// Index 0 is hue and index 1 is saturation, the slider order.
		return JBImage.HueSaturation(values.get(0), values.get(1), preOriginalBitmapInfo);
	}

	@Override
	public void dismiss() {
		// The shown result goes to removeEffectedBitmapInfo before the base class tears the tool
		// down.
		removeEffectedBitmapInfo(effectedBitmapInfo);
		super.dismiss();
	}
}

/*
 * Builds on ActionAdjustRootController. The constructor and setSubMenuValues set up the single
 * slider. runProcessQueue renders each slider change on the preview thread pool. Apply hands the
 * result to ImageService and the delegate; processImage repeats the same effect on the full
 * picture from the saved values. effectedBitmapInfo is shared by the worker runnables, the compare
 * callbacks, apply and dismiss.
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
 * Clarity: one slider from 0 to 1, the opacity at which the picture's local contrast (its high
 * pass against a blur of 2% of the longer side) is laid over it; 0 leaves it unchanged.
 */
public class ActionAdjustAutoController extends ActionAdjustRootController {

	/**
	 * The result now on screen; it can point at previewBitmapInfo or tinyBitmapInfo, which this
	 * class never frees.
	 */
	private JBBitmapInfo effectedBitmapInfo;

	public ActionAdjustAutoController(Context context, RootControllerViewHolder rootControllerViewHolder, ActionControllerDelegate delegate) {
		super(context, rootControllerViewHolder, delegate);

		title.add(context.getResources().getString(R.string.adjust_clarity));
		// The title also serves as the slider's label.
		functionTextList.addAll(title);
	}

	@Override
	protected void setSubMenuValues() {
		super.setSubMenuValues();

		setSeekBarCount(1);

		seekBarMaxValueList.add(1.0f);
		seekBarMinValueList.add(0.0f);
		seekBarDefaultValueList.add(0.0f);

		Drawable clarity = Utils.getDrawable(context, R.drawable.bar_but_sharpen);
		int size = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
		clarity.setBounds(0, 0, size, size);
		seekBarThumb.add(clarity);
	}

	@Override
	protected void didShow() {
		super.didShow();
		// Until the slider moves, the shown result is the unchanged preview.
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
				// or tiny bitmap it may point to.
				if (effectedBitmapInfo != previewBitmapInfo && effectedBitmapInfo != tinyBitmapInfo)
					JBImage.releaseBitmapInfo(effectedBitmapInfo);

				float clarity = progressValueList.get(0);
				// During a drag the tiny bitmap is processed for speed; the last request works on
				// the full preview.
				effectedBitmapInfo = clarity == 0 ? previewBitmapInfo : clarity(clarity, isLast ? previewBitmapInfo : tinyBitmapInfo);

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
		setMainPreviewImage(previewBitmapInfo.getBitmap());
	}

	@Override
	protected void onCompareOut() {
		super.onCompareOut();
		setMainPreviewImage(effectedBitmapInfo.getBitmap());
	}

	@Override
	public void onClickApply() {

		// A slider at 0 changed nothing, so the tool is cancelled and no step is added.
		if (progressValueList.get(0) == 0) {
			delegate.actionControllerCancel(true);
		} else {
			ImageService.sharedInstance().setPreviewBitmapInfo(effectedBitmapInfo);
			// ImageService now holds this result, so the field is cleared and dismiss no longer
			// passes it on.
			effectedBitmapInfo = null;

			delegate.actionControllerDidOK(createActionInfoAndProcessMap(progressValueList));
		}
	}

	private static JBBitmapInfo clarity(float value, JBBitmapInfo src) {
		// The blur radius is 2% of the longer side, at least 1. Example: 4000 x 3000 gives
		// round(80.0) = 80; 30 x 20 gives round(0.6) = 1; 10 x 10 gives round(0.2) = 0, raised to
		// 1.
		int radius = Math.max(1, Math.round(Math.max(src.getWidth(), src.getHeight()) * 0.02f));
		JBBitmapInfo blurred = JBImage.BlurImage(radius, src);
		JBBitmapInfo effected = JBImage.Clarity(src, blurred, "Overlay", value);
		// The blur is only an input to Clarity and is freed once the result exists.
		JBImage.releaseBitmapInfo(blurred);
		return effected;
	}

	/** values: clarity */
	public static JBBitmapInfo processImage(Context context, JBBitmapInfo preOriginalBitmapInfo, HashMap<String, Object> actionMap) {
		// Index 0 holds the clarity level the slider had when applied.
		ArrayList<Float> values = (ArrayList<Float>) actionMap.get("values");
		return clarity(values.get(0), preOriginalBitmapInfo);
	}

	@Override
	public void dismiss() {
		// The shown result goes to removeEffectedBitmapInfo before the base class tears the tool
		// down.
		removeEffectedBitmapInfo(effectedBitmapInfo);
		super.dismiss();
	}
}

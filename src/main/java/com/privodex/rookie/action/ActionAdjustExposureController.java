/*
 * Previews and applies brightness and contrast to the editor's image using two sliders. Each
 * slider change calls runProcessQueue, which queues a task on the shared preview executor.
 * Intermediate changes render from tinyBitmapInfo and the final one from previewBitmapInfo, and
 * the result is posted to the main preview view. effectedBitmapInfo holds the latest result and is
 * shared by that task, the compare handlers, apply and dismiss. Apply hands the result to
 * ImageService and passes the slider values on, so the static processImage can replay the same two
 * steps on another bitmap.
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

public class ActionAdjustExposureController extends ActionAdjustRootController {

	/** Log tag */
	private static String TAG = "ExposureController";

	/**
	 * Latest rendered result. It may point at previewBitmapInfo itself, which this class never
	 * releases through this field.
	 */
	private JBBitmapInfo effectedBitmapInfo;

	public ActionAdjustExposureController(Context context, RootControllerViewHolder rootViewHolder, ActionControllerDelegate delegate) {
		super(context, rootViewHolder, delegate);

		title.add(context.getResources().getString(R.string.adjust_brightness));
		title.add(context.getResources().getString(R.string.adjust_contrast));

		functionTextList.addAll(title);
	}


	@Override
	protected void setSubMenuValues() {
		super.setSubMenuValues();

		// SeekBar Data
		setSeekBarCount(2);

		// Index 0 is brightness, from -1 to 1. Index 1 is contrast, held to -0.5..0.5. Both start
		// at 0, which means no change.
		seekBarMaxValueList.add(1.0f);
		seekBarMaxValueList.add(0.5f);

		seekBarMinValueList.add(-1.0f);
		seekBarMinValueList.add(-0.5f);

		seekBarDefaultValueList.add(0.0f);
		seekBarDefaultValueList.add(0.0f);

		Drawable brightnessThumb = Utils.getDrawable(context, R.drawable.bar_but_exposure);
		Drawable contrastThumb = Utils.getDrawable(context, R.drawable.bar_but_contrast);
		int bounds = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
		brightnessThumb.setBounds(0, 0, bounds, bounds);
		contrastThumb.setBounds(0, 0, bounds, bounds);

		seekBarThumb.add(brightnessThumb);
		seekBarThumb.add(contrastThumb);
	}


	@Override
	protected void didShow() {
		// Starting the result at the unedited preview gives compare-out and apply a valid image
		// before any slider moves.
		super.didShow();

		// 현재 이미지 셋팅
		this.effectedBitmapInfo = previewBitmapInfo;

	}


	@Override
	protected void runProcessQueue(final boolean isLast) {
		// Each call bumps the counter. A task that finds a newer call has come since skips its
		// work unless it is the final one, so a fast drag renders only the newest values.
		previewThreadWorkingCount++;

		final int nowPreviewThreadWorkingCount = previewThreadWorkingCount;

		// Preview Thread 에 task 전달
		Runnable task = new Runnable() {
			@Override
			public void run() {

				/*
				 *  중간에 호출되고 있는 task 가 있는지 확인
				 */

				if (previewThreadWorkingCount != nowPreviewThreadWorkingCount && !isLast)
					return;

				JBBitmapInfo origBitmapInfo;

				// Intermediate updates render from tinyBitmapInfo and the final one from
				// previewBitmapInfo. Each result is built from that source, not from the previous
				// result, so effects do not stack.
				if (isLast) {
					origBitmapInfo = previewBitmapInfo;
				} else {
					origBitmapInfo = tinyBitmapInfo;
				}

				// source bitmap, never released here
				JBBitmapInfo firstBitmapInfo = origBitmapInfo;

				// Frees the previous result before replacing it, but never either source bitmap.
				if (effectedBitmapInfo != null && effectedBitmapInfo != previewBitmapInfo
						&& effectedBitmapInfo != tinyBitmapInfo) {
					JBImage.releaseBitmapInfo(effectedBitmapInfo);
				}
				// With both sliders at zero the full preview is shown unchanged, even for an
				// intermediate update.
				if ( progressValueList.get(0) == 0 && progressValueList.get(1) == 0) {
					effectedBitmapInfo = previewBitmapInfo;

				} else {

					// Example: brightness 0.3 with contrast -0.2 gives A = Brighten(0.3, source),
					// then B = Contrast(-0.2, A), and A is released. With contrast at 0, A itself
					// becomes the result.
					if (progressValueList.get(0) != 0) {
						effectedBitmapInfo = JBImage.Brighten(progressValueList.get(0), origBitmapInfo);
						origBitmapInfo = effectedBitmapInfo;
					}

					if (progressValueList.get(1) != 0) {
						effectedBitmapInfo = JBImage.Contrast(progressValueList.get(1), origBitmapInfo);
						// If brightness was 0, origBitmapInfo is still the source, and this check
						// keeps it from being released.
						if (origBitmapInfo != firstBitmapInfo) {
							JBImage.releaseBitmapInfo(origBitmapInfo);
						}
					}
				}

				final Bitmap effectedBitmap = effectedBitmapInfo.getBitmap();

				// This task runs on the executor, so the view is updated on the UI thread through
				// post.
				mainPreviewImage.post(new Runnable() {
					@Override
					public void run() {
						setMainPreviewImage(effectedBitmap);
					}
				});

			}
		};

		previewThreadPoolExecutor.execute(task);
	}


	@Override
	protected void onCompareIn() { super.onCompareIn(); setMainPreviewImage(previewBitmapInfo.getBitmap()); }

	@Override
	protected void onCompareOut() { super.onCompareOut(); setMainPreviewImage(effectedBitmapInfo.getBitmap()); }


	@Override
	public void onClickApply() {
		// Both sliders at zero count as no edit, so the action is cancelled instead of recorded.
		if (progressValueList.get(0) == 0 && progressValueList.get(1) == 0) {
			delegate.actionControllerCancel(true);
		} else {
			ImageService imageService = ImageService.sharedInstance();
			imageService.setPreviewBitmapInfo(effectedBitmapInfo);
			// Nulled after the hand-off so that dismiss does not pass the service's bitmap to
			// removeEffectedBitmapInfo.
			effectedBitmapInfo = null;

			HashMap actionProcessMap = createActionInfoAndProcessMap(progressValueList);

			delegate.actionControllerDidOK(actionProcessMap);
		}
	}


	/**
	 * Replays brightness from index 0 of the "values" list, then contrast from index 1. Both steps
	 * run even when a value is zero. The brightened intermediate is released and the contrast
	 * result is returned.
	 */
	public static JBBitmapInfo processImage(Context context, JBBitmapInfo preOriginalBitmapInfo, HashMap processInfo) {
		ArrayList<Float> values = (ArrayList) processInfo.get("values");
		JBBitmapInfo brightenBitmapInfo = JBImage.Brighten(values.get(0), preOriginalBitmapInfo);
		JBBitmapInfo effectedBitmapInfo = JBImage.Contrast(values.get(1), brightenBitmapInfo);

		JBImage.releaseBitmapInfo(brightenBitmapInfo);

		return effectedBitmapInfo;
	}

	/**
	 * Common Override
	 */


	@Override
	public void dismiss() {

		// Frees an unapplied result before the base dismiss; after apply the field is null.
		removeEffectedBitmapInfo(effectedBitmapInfo);

		mainPreviewImage.setBackgroundColor(Color.TRANSPARENT);

		super.dismiss();
	}



}

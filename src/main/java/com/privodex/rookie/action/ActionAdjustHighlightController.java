/*
 * Previews and applies highlight and shadow adjustments with two sliders, each from -1 to 1 and
 * starting at 0. Each slider change queues a task on the shared preview executor. Intermediate
 * changes render from tinyBitmapInfo and the final one from previewBitmapInfo. A single
 * HighlightShadow call takes both values, so no intermediate bitmap needs releasing. The result in
 * effectedBitmapInfo is shown on the main preview view and swapped with the original by the
 * compare handlers. On apply the result is handed to ImageService, while the slider values go to
 * the delegate for processImage to replay.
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

public class ActionAdjustHighlightController extends ActionAdjustRootController {

	private JBBitmapInfo effectedBitmapInfo;

	public ActionAdjustHighlightController(Context context, RootControllerViewHolder rootViewHolder, ActionControllerDelegate delegate) {
		super(context, rootViewHolder, delegate);

		title.add(context.getResources().getString(R.string.adjust_highlight));
		title.add(context.getResources().getString(R.string.adjust_shadow));

		functionTextList.addAll(title);
	}


	@Override
	protected void setSubMenuValues() {
		super.setSubMenuValues();

		// SeekBar Data
		setSeekBarCount(2);

		// Index 0 is highlight and index 1 is shadow, matching the title order.
		seekBarMaxValueList.add(1.0f);
		seekBarMaxValueList.add(1.0f);

		seekBarMinValueList.add(-1.0f);
		seekBarMinValueList.add(-1.0f);

		seekBarDefaultValueList.add(0.0f);
		seekBarDefaultValueList.add(0.0f);

		Drawable highlightThumb = Utils.getDrawable(context, R.drawable.bar_but_highlight);
		Drawable sharpenThumb = Utils.getDrawable(context, R.drawable.bar_but_adj_shadow);
		int bounds = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
		highlightThumb.setBounds(0, 0, bounds, bounds);
		sharpenThumb.setBounds(0, 0, bounds, bounds);

		seekBarThumb.add(highlightThumb);
		seekBarThumb.add(sharpenThumb);
	}


	@Override
	protected void didShow() {
		// Setting the result to the unedited preview lets compare and apply work before any slider
		// moves.
		super.didShow();

		// 현재 이미지 셋팅
		this.effectedBitmapInfo = previewBitmapInfo;

	}


	@Override
	protected void runProcessQueue(final boolean isLast) {
		// A task skips its work if another call came after it, unless it is the final one, so a
		// fast drag renders only the newest values.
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

				// The final update uses the full preview and intermediate ones use tinyBitmapInfo.
				// Each result is built from its source, not from the previous result.
				if (isLast) {
					origBitmapInfo = previewBitmapInfo;
				} else {
					origBitmapInfo = tinyBitmapInfo;
				}

				// Frees the previous result unless it is one of the two source bitmaps.
				if (effectedBitmapInfo != null && effectedBitmapInfo != previewBitmapInfo
						&& effectedBitmapInfo != tinyBitmapInfo) {
					JBImage.releaseBitmapInfo(effectedBitmapInfo);
				}

				// Only when both sliders are at zero is the full preview shown unchanged, even for
				// an intermediate update.
				if (progressValueList.get(0) == 0 && progressValueList.get(1) == 0) {
					effectedBitmapInfo = previewBitmapInfo;

				} else {
					// Example: highlight 0.5 with shadow 0 still runs HighlightShadow(0.5, 0,
					// source) as one call.
					effectedBitmapInfo = JBImage.HighlightShadow(progressValueList.get(0), progressValueList.get(1), origBitmapInfo);
				}

				final Bitmap effectedBitmap = effectedBitmapInfo.getBitmap();

				// The task runs on the executor, so the view is set on the UI thread through post.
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
	protected void onCompareIn() {
		super.onCompareIn();
		// Shows the unedited preview while comparing; onCompareOut restores the latest result.
		setMainPreviewImage(previewBitmapInfo.getBitmap());
	}

	@Override
	protected void onCompareOut() {
		super.onCompareOut();
		setMainPreviewImage(effectedBitmapInfo.getBitmap());
	}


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
	 * Replays the adjustment with highlight from index 0 and shadow from index 1 of the "values"
	 * list. The input bitmap is not released here.
	 */
	public static JBBitmapInfo processImage(Context context, JBBitmapInfo preOriginalBitmapInfo, HashMap processInfo) {
		ArrayList<Float> values = (ArrayList) processInfo.get("values");
		JBBitmapInfo effectedBitmapInfo = null;

		effectedBitmapInfo = JBImage.HighlightShadow(values.get(0), values.get(1), preOriginalBitmapInfo);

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

/*
 * Previews and applies a fade effect with one slider running from -1 to 1. Each slider change
 * queues a task on the shared preview executor. Intermediate changes render from tinyBitmapInfo
 * and the final one from previewBitmapInfo, and the result is posted to the main preview view.
 * effectedBitmapInfo holds the latest result and is shared by the task, the compare handlers,
 * apply and dismiss. Apply hands it to ImageService and passes the slider value on, which the
 * static processImage uses to replay the fade on another bitmap.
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

public class ActionAdjustFadeController extends ActionAdjustRootController {

	/**
	 * Latest fade result. It is previewBitmapInfo itself when the slider is at zero or nothing has
	 * rendered yet.
	 */
	private JBBitmapInfo effectedBitmapInfo;

	public ActionAdjustFadeController(Context context, RootControllerViewHolder rootViewHolder, ActionControllerDelegate delegate) {
		super(context, rootViewHolder, delegate);

		title.add(context.getResources().getString(R.string.adjust_fade));

		functionTextList.addAll(title);
	}

	@Override
	protected void setSubMenuValues() {
		super.setSubMenuValues();

		// SeekBar Data

		setSeekBarCount(1);

		seekBarMaxValueList.add(1.0f);

		seekBarMinValueList.add(-1.0f);

		seekBarDefaultValueList.add(0.0f);

		Drawable fadeThumb = Utils.getDrawable(context, R.drawable.bar_but_fade);
		int bounds = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
		fadeThumb.setBounds(0, 0, bounds, bounds);

		seekBarThumb.add(fadeThumb);
	}

	@Override
	protected void didShow() {
		// Setting the result to the unedited preview lets compare and apply work before the slider
		// has moved.
		super.didShow();

		// 현재 이미지 셋팅
		this.effectedBitmapInfo = previewBitmapInfo;

	}

	@Override
	protected void runProcessQueue(final boolean isLast) {
		// A task skips its work if another call came after it, unless it is the final one.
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

				if (isLast) {
					// The final update uses the full preview and intermediate ones use
					// tinyBitmapInfo. Each is faded from its source, not from the previous result.
					origBitmapInfo = previewBitmapInfo;
				} else {
					origBitmapInfo = tinyBitmapInfo;
				}

				// Frees the previous result unless it is one of the two source bitmaps.
				if (effectedBitmapInfo != null && effectedBitmapInfo != previewBitmapInfo && effectedBitmapInfo != tinyBitmapInfo) {
					JBImage.releaseBitmapInfo(effectedBitmapInfo);
				}

				// At zero the full preview is shown unchanged, for intermediate updates too.
				if ( progressValueList.get(0) == 0 ) {
					effectedBitmapInfo = previewBitmapInfo;

				} else {

					effectedBitmapInfo = JBImage.Fade(progressValueList.get(0), 1.0f, origBitmapInfo);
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
	protected void onCompareIn() { super.onCompareIn(); setMainPreviewImage(previewBitmapInfo.getBitmap()); }

	@Override
	protected void onCompareOut() { super.onCompareOut(); setMainPreviewImage(effectedBitmapInfo.getBitmap()); }


	@Override
	public void onClickApply() {
		// A zero slider means no edit, so the action is cancelled instead of recorded.
		if ( progressValueList.get(0) == 0 ) {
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
	 * Replays the fade from index 0 of the "values" list, with the same fixed second argument as
	 * the preview. The input bitmap is not released here.
	 */
	public static JBBitmapInfo processImage(Context context, JBBitmapInfo preOriginalBitmapInfo, HashMap processInfo) {
		ArrayList<Float> values = (ArrayList) processInfo.get("values");
		JBBitmapInfo effectedBitmapInfo = null;

		effectedBitmapInfo = JBImage.Fade(values.get(0), 1.0f, preOriginalBitmapInfo);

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

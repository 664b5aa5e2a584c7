/*
 * Double-exposure tool on ActionAdjustRootController. didShow opens the gallery picker, and
 * onActivityResult loads the chosen photo into blendBitmapInfo. After that, slider moves and
 * blend-mode taps both go through runProcessQueue, which blends on the preview thread pool. Apply
 * sets the result as the preview in ImageService and passes the opacity, the mode name and the
 * photo's Uri to the delegate. processImage reloads that Uri to repeat the blend on the full
 * picture. Leaving the picker or cancelling goes through actionControllerDoubleExposureCancel, not
 * the plain cancel.
 */
package com.privodex.rookie.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBResource;
import com.privodex.rookie.R;
import com.privodex.rookie.action.adapter.BlendModeListAdapter;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.root.RootControllerViewHolder;
import com.privodex.rookie.root.delegate.ActionControllerDelegate;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.ui.horizontallistview.HorizontalListView;
import com.privodex.rookie.ui.texture.JBBlendModeItemLayout;
import com.privodex.rookie.util.old.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Double exposure: once shown, a second photo is picked from the gallery and laid over the
 * picture (stretched to it) with the blend mode chosen in the list, at the slider's opacity.
 * Leaving the picker without a photo, or cancel, closes the tool.
 */
public class ActionAdjustBlendController extends ActionAdjustRootController {

	/**
	 * Picker results are matched by this code; onActivityResult ignores all others.
	 */
	public static final int REQUEST_PICK_IMAGE = 2901;

	private BlendModeListAdapter blendModeAdapter;
	private int blendListHeight;
	/**
	 * Set only once a photo has loaded; kept so processImage can load the same photo again.
	 */
	private Uri blendUri;
	/**
	 * Null until a photo is loaded; runProcessQueue and apply both check it before blending.
	 */
	private JBBitmapInfo blendBitmapInfo;
	/**
	 * The result now on screen; it can point at previewBitmapInfo or tinyBitmapInfo, which are
	 * never freed here.
	 */
	private JBBitmapInfo effectedBitmapInfo;

	public ActionAdjustBlendController(Context context, RootControllerViewHolder rootControllerViewHolder, ActionControllerDelegate delegate) {
		super(context, rootControllerViewHolder, delegate);

		title.add(context.getResources().getString(R.string.adjust_double_exposure));
		functionTextList.add(JBResource.getString("filter_opacity"));
	}

	@Override
	protected void setSubMenuValues() {
		super.setSubMenuValues();

		setSeekBarCount(1);

		seekBarMaxValueList.add(1.0f);
		seekBarMinValueList.add(0.0f);
		seekBarDefaultValueList.add(0.5f);

		Drawable opacity = Utils.getDrawable(context, R.drawable.bar_but_texture);
		int size = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
		opacity.setBounds(0, 0, size, size);
		seekBarThumb.add(opacity);

		blendListHeight = (int) context.getResources().getDimension(R.dimen.fx_blend_list_height);
		// The sub layout grows by the list's height so the mode list fits below the slider.
		bottomSubLayoutHeight += blendListHeight;
	}

	@Override
	protected void addMoreSubLayout() {
		super.addMoreSubLayout();

		blendModeAdapter = new BlendModeListAdapter(context, RookieType.ActionType.ACTION_ADJUST_BLEND);
		// The first mode is selected when the tool opens.
		blendModeAdapter.setSelectItemPosition(0);

		HorizontalListView blendList = new HorizontalListView(context);
		blendList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, blendListHeight));
		blendList.setAdapter(blendModeAdapter);
		blendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				blendModeAdapter.setSelectItemPosition(position);
				blendModeAdapter.setSelectedItemSwitch((JBBlendModeItemLayout) view);
				// A mode tap renders at once on the full preview, since it isn't part of a drag.
				runProcessQueue(true);
			}
		});
		bottomSubLayout.addView(blendList);
	}

	@Override
	protected void didShow() {
		super.didShow();
		// Until a photo is blended, the shown result is the unchanged preview.
		effectedBitmapInfo = previewBitmapInfo;

		// The picker opens each time the tool is shown; the cast requires the context to be an
		// Activity.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		((Activity) context).startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PICK_IMAGE) return;

		// A failed or empty pick loads nothing and leaves blendBitmapInfo as it was.
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
			blendBitmapInfo = loadImage(context, data.getData());

		// Still null here means the picker was left or the photo couldn't be read, so the tool
		// closes.
		if (blendBitmapInfo == null) {
			delegate.actionControllerDoubleExposureCancel();
		} else {
			// The Uri is saved so apply can put it in the action map.
			blendUri = data.getData();
			runProcessQueue(true);
		}
	}

	/** The photo at uri, or null when it can't be read. */
	private static JBBitmapInfo loadImage(Context context, Uri uri) {
		// The stream is closed on every path; openInputStream can throw FileNotFoundException, an
		// IOException, or SecurityException when access is denied.
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream gives null for data it can't decode.
			if (bitmap == null) return null;
			JBBitmapInfo bitmapInfo = JBImage.createBitmapInfoWithBitmap(bitmap);
			bitmap.recycle();
			return bitmapInfo;
		} catch (IOException | SecurityException e) {
			return null;
		}
	}

	@Override
	protected void runProcessQueue(final boolean isLast) {
		// Before a photo is loaded there is nothing to blend, so slider moves do nothing.
		if (blendBitmapInfo == null) return;

		// Each request raises the counter and keeps its own number, so a queued runnable can tell
		// that a newer one came after it.
		previewThreadWorkingCount++;
		final int nowPreviewThreadWorkingCount = previewThreadWorkingCount;
		// The mode is read when the request is queued, so each runnable keeps the mode chosen at
		// that moment.
		final String blendMode = blendModeAdapter.getCurrentBlendMode();

		previewThreadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {

				// Only the newest request runs, and always the last one of a drag.
				if (previewThreadWorkingCount != nowPreviewThreadWorkingCount && !isLast) return;

				// The old result is freed before a new one replaces it, unless it is the preview
				// or tiny bitmap.
				if (effectedBitmapInfo != previewBitmapInfo && effectedBitmapInfo != tinyBitmapInfo)
					JBImage.releaseBitmapInfo(effectedBitmapInfo);

				float opacity = progressValueList.get(0);
				// At opacity 0 the preview is shown as is; during a drag only the tiny bitmap is
				// blended.
				effectedBitmapInfo = opacity == 0 ? previewBitmapInfo
						: JBImage.BlendImage(isLast ? previewBitmapInfo : tinyBitmapInfo, blendBitmapInfo, blendMode, opacity);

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

		// With no photo or opacity 0 nothing changed, so no step is added.
		if (blendBitmapInfo == null || progressValueList.get(0) == 0) {
			delegate.actionControllerCancel(true);
		} else {
			// ImageService now holds this result, so the field is cleared and dismiss no longer
			// passes it on.
			ImageService.sharedInstance().setPreviewBitmapInfo(effectedBitmapInfo);
			effectedBitmapInfo = null;

			HashMap<String, Object> map = createActionInfoAndProcessMap(progressValueList);
			// These keys are the ones processImage reads back.
			map.put("BlendMode", blendModeAdapter.getCurrentBlendMode());
			map.put("BlendUri", blendUri);
			delegate.actionControllerDidOK(map);
		}
	}

	@Override
	public void onClickCancel() {
		// Cancel uses the same delegate call as leaving the picker.
		delegate.actionControllerDoubleExposureCancel();
	}

	/** values: opacity; BlendMode: the mode's name; BlendUri: the second photo */
	public static JBBitmapInfo processImage(Context context, JBBitmapInfo preOriginalBitmapInfo, HashMap<String, Object> actionMap) {
		ArrayList<Float> values = (ArrayList<Float>) actionMap.get("values");
		// The photo is read again from its Uri; if it can no longer be read, a copy of the input
		// is returned so the step still gives a picture.
		JBBitmapInfo blendBitmapInfo = loadImage(context, (Uri) actionMap.get("BlendUri"));
		if (blendBitmapInfo == null) return JBImage.Copy(preOriginalBitmapInfo);
		JBBitmapInfo effectedBitmapInfo = JBImage.BlendImage(preOriginalBitmapInfo, blendBitmapInfo, (String) actionMap.get("BlendMode"), values.get(0));
		// The photo was only an input; the blend is a new bitmap.
		JBImage.releaseBitmapInfo(blendBitmapInfo);
		return effectedBitmapInfo;
	}

	@Override
	public void dismiss() {
		removeEffectedBitmapInfo(effectedBitmapInfo);
		// Both the shown result and the loaded photo are freed when the tool goes away.
		JBImage.releaseBitmapInfo(blendBitmapInfo);
		super.dismiss();
	}
}

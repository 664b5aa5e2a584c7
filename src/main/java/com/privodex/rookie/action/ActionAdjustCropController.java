/*
 * Crop tool on ActionAdjustRootController with no background rendering. CropFrameView reads the
 * picture's place on screen from mainPreviewAttacher each time it draws or is touched, then draws
 * and edits the shared frame array. Apply cuts the preview with the frame and sets the cut as the
 * new preview. It also sets originalImageWidth and originalImageHeight to the cut's size and
 * passes the four fractions on. processImage cuts the full picture with the same fractions.
 */
package com.privodex.rookie.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBResource;
import com.privodex.rookie.R;
import com.privodex.rookie.root.RootControllerViewHolder;
import com.privodex.rookie.root.delegate.ActionControllerDelegate;
import com.privodex.rookie.service.ImageService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Crop: a frame over the preview whose edges (or, grabbed inside, the whole frame) follow the
 * finger; apply keeps the framed part. The frame is kept as fractions of the picture (left, top,
 * right, bottom), so the same values cut the full picture.
 */
public class ActionAdjustCropController extends ActionAdjustRootController {

	/** Smallest frame side, as a fraction of the picture's side. */
	private static final float MIN_SIZE = 0.1f;

	/**
	 * Left, top, right, bottom as fractions of 0 to 1; starts as the whole picture. Edge drags
	 * keep right at least MIN_SIZE past left, and bottom past top.
	 */
	private final float[] frame = {0f, 0f, 1f, 1f};
	private CropFrameView cropFrameView;

	/**
	 * The frame is drawn from the preview's place on screen, so each layout change of the preview
	 * redraws it.
	 */
	private final View.OnLayoutChangeListener previewLayoutListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
			cropFrameView.invalidate();
		}
	};

	public ActionAdjustCropController(Context context, RootControllerViewHolder rootControllerViewHolder, ActionControllerDelegate delegate) {
		super(context, rootControllerViewHolder, delegate);

		title.add(context.getResources().getString(R.string.adjust_crop));
		useTinyBitmap = false;
	}

	@Override
	protected void addMoreSubLayout() {
		super.addMoreSubLayout();

		// Under the bars and the compare button, over the preview.
		cropFrameView = new CropFrameView(context);
		cropFrameView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		actionLayout.addView(cropFrameView, 0);
		mainPreviewImage.addOnLayoutChangeListener(previewLayoutListener);
	}

	@Override
	public void onClickApply() {

		// A frame still covering the whole picture cuts nothing, so no step is added.
		if (frame[0] == 0f && frame[1] == 0f && frame[2] == 1f && frame[3] == 1f) {
			delegate.actionControllerCancel(true);
		} else {
			ArrayList<Float> values = new ArrayList<Float>();
			for (float value : frame) values.add(value);

			// The preview is cut right away, so the new preview is shown without running
			// processImage.
			JBBitmapInfo effectedBitmapInfo = crop(previewBitmapInfo, values);
			ImageService.sharedInstance().setPreviewBitmapInfo(effectedBitmapInfo);

			// The history step has the size processImage will give the full picture.
			Rect bounds = cropBounds(values, originalImageWidth, originalImageHeight);
			// Example: a 4000 x 3000 picture and a frame of 0.25, 0.1, 0.75, 0.9 give 2000 x 2400.
			originalImageWidth = bounds.width();
			originalImageHeight = bounds.height();

			delegate.actionControllerDidOK(createActionInfoAndProcessMap(values));
		}
	}

	/** The frame in pixels of a width x height picture, at least one pixel each way. */
	private static Rect cropBounds(ArrayList<Float> values, int width, int height) {
		// Example on 400 x 300 with 0.25, 0.1, 0.75, 0.9: left 100, top 30, right 300, bottom 270,
		// so 200 x 240.
		int left = Math.round(values.get(0) * width);
		int top = Math.round(values.get(1) * height);
		// max keeps the width and height at least 1, so createBitmap never gets a zero size.
		return new Rect(left, top, Math.max(left + 1, Math.round(values.get(2) * width)), Math.max(top + 1, Math.round(values.get(3) * height)));
	}

	private static JBBitmapInfo crop(JBBitmapInfo src, ArrayList<Float> values) {
		Rect bounds = cropBounds(values, src.getWidth(), src.getHeight());
		Bitmap bitmap = src.getBitmap();
		// The bounds stay inside the bitmap while the fractions are within 0 to 1.
		Bitmap cropped = Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width(), bounds.height());
		JBBitmapInfo effectedBitmapInfo = JBImage.createBitmapInfoWithBitmap(cropped);
		cropped.recycle();
		bitmap.recycle();
		return effectedBitmapInfo;
	}

	/** values: left, top, right, bottom, as fractions of the picture */
	public static JBBitmapInfo processImage(Context context, JBBitmapInfo preOriginalBitmapInfo, HashMap<String, Object> actionMap) {
		// The four fractions come in frame order: left, top, right, bottom.
		return crop(preOriginalBitmapInfo, (ArrayList<Float>) actionMap.get("values"));
	}

	@Override
	public void dismiss() {
		// Removed so the listener no longer redraws a frame view that belongs to a closed tool.
		mainPreviewImage.removeOnLayoutChangeListener(previewLayoutListener);
		super.dismiss();
	}

	private class CropFrameView extends View {

		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Which of the four edges follow the finger, in the order of frame.
		 */
		private final boolean[] dragging = new boolean[4];
		private boolean moving;
		/**
		 * The last touch, in fractions of the picture, so each move is applied as a change from
		 * it.
		 */
		private float lastX, lastY;

		CropFrameView(Context context) {
			super(context);
			paint.setStrokeWidth(JBResource.getPx(2));
		}

		/** The picture's place on this view, or null while the preview has none. */
		private RectF getImageRect() {
			// getDisplayRect gives the picture's place in the preview; the window locations shift
			// it into this view's coordinates.
			RectF rect = mainPreviewAttacher.getDisplayRect();
			if (rect == null) return null;
			int[] image = new int[2], self = new int[2];
			mainPreviewImage.getLocationInWindow(image);
			getLocationInWindow(self);
			rect.offset(image[0] - self[0], image[1] - self[1]);
			return rect;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			RectF image = getImageRect();
			if (image == null) return;
			// The frame's fractions turned into pixels on this view.
			RectF crop = new RectF(image.left + frame[0] * image.width(), image.top + frame[1] * image.height(),
					image.left + frame[2] * image.width(), image.top + frame[3] * image.height());

			// The part that goes is shaded, the frame outlined.
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x99000000);
			// The shade is four bands around the frame: above, below, then left and right between
			// them.
			canvas.drawRect(image.left, image.top, image.right, crop.top, paint);
			canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, paint);
			canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, paint);
			canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			canvas.drawRect(crop, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			RectF image = getImageRect();
			if (image == null) return false;
			// Fractions of the picture; a touch outside the picture gives values below 0 or above
			// 1.
			float x = (event.getX() - image.left) / image.width();
			float y = (event.getY() - image.top) / image.height();

			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				// Edges within a finger's reach of the touch follow it; with none, the frame moves.
				float reach = JBResource.getPx(24);
				moving = true;
				for (int i = 0; i < 4; i++) {
					// Even indexes are the x edges (left, right), odd the y edges; each distance
					// is turned into pixels before it is compared with reach. A touch near a
					// corner grabs two edges.
					dragging[i] = i % 2 == 0 ? Math.abs(x - frame[i]) * image.width() < reach : Math.abs(y - frame[i]) * image.height() < reach;
					if (dragging[i]) moving = false;
				}
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				float dx = x - lastX, dy = y - lastY;
				if (moving) {
					// Example: with left 0.1 and right 0.8, a dx of 0.3 is cut to 0.2, so the
					// frame stops at the right side without changing size.
					dx = Math.max(-frame[0], Math.min(1 - frame[2], dx));
					dy = Math.max(-frame[1], Math.min(1 - frame[3], dy));
					frame[0] += dx;
					frame[2] += dx;
					frame[1] += dy;
					frame[3] += dy;
				} else {
					for (int i = 0; i < 4; i++) {
						if (!dragging[i]) continue;
						// Example with MIN_SIZE 0.1: right at 0.5 and left dragged to 0.45 stops
						// at 0.4; right dragged to 1.2 stops at 1.
						float value = frame[i] + (i % 2 == 0 ? dx : dy);
						// left/top stay at least MIN_SIZE before right/bottom, all within the picture
						frame[i] = i < 2 ? Math.max(0f, Math.min(frame[i + 2] - MIN_SIZE, value)) : Math.max(frame[i - 2] + MIN_SIZE, Math.min(1f, value));
					}
				}
				invalidate();
			}
			// Saved on every event, including ACTION_DOWN, so the first move's change is measured
			// from where the touch began.
			lastX = x;
			lastY = y;
			// Returning true for ACTION_DOWN keeps the later moves of the gesture coming to this
			// view.
			return true;
		}
	}
}

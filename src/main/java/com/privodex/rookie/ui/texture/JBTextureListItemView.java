/*
 * Thumbnail cell for the texture grid that stacks a bordered image, a dimming overlay, a
 * right-aligned caption at the bottom and a progress indicator. setSize fixes the item size and
 * the layout params; onMeasure sizes every child to that item size, and onLayout places them only
 * when the bounds or size changed. The caption is measured and placed again on each text change.
 * The overlay is shown while the cell is pressed or force-pressed, refreshed from
 * drawableStateChanged and setForcePressed.
 */
package com.privodex.rookie.ui.texture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;
import com.privodex.rookie.R;
import com.privodex.rookie.ui.JBBorderedImageView;
import com.privodex.rookie.util.old.ProgressLayout;

@SuppressWarnings("deprecation")
public class JBTextureListItemView extends ViewGroup {
	
	public int itemPosition;
	
	private static final String TAG = "JBFilterListItemView";
	
	// MARK : # Layout
	public JBBorderedImageView imageView;
	public View pressedView;
	public TextView textView;
	public ProgressLayout progressBar;
	
	// MARK : # Property

	private int itemWidth;
	private int itemHeight;
	private int itemPaddingBottom;

	private final int ORANGE_COLOR = Color.rgb(255, 136, 35);
	
	private boolean forcePressed;
	/**
	 * Set by setSize so the next onLayout places the children at the new size even if this view's
	 * bounds did not change.
	 */
	private boolean sizeChanged;
	
	// MARK : # Constructer
	public JBTextureListItemView(Context context) {
		
		super(context);
		
		imageView = new JBBorderedImageView(context);
		
		imageView.setBorderWidth(JBResource.getPxInt(2));
		imageView.setBorderColor(ORANGE_COLOR);
		
		pressedView = new View(context);
		pressedView.setVisibility(View.GONE);
		
		// Half-transparent black, hidden until the cell is pressed.
		pressedView.setBackgroundColor(getPressedColor());

		textView = new TextView(context);
		// Caption changes measure and place only the text again, because onLayout moves children
		// only after a size change.
		textView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void afterTextChanged(Editable s) {
				
				onTextViewChanged();
			}
		});
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_list_text_size));
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.RIGHT);

		textView.setShadowLayer(JBResource.getPx(1), 0, 0, Color.argb (128, 0, 0, 0));
		
		progressBar = new ProgressLayout(context, ProgressLayout.ProgressStyle.SMALL);
		
		// Non-focusable children keep the grid's item click working, because focusable children in
		// an AbsListView item take the click themselves.
		imageView.setFocusable(false);
		imageView.setFocusableInTouchMode(false);
		
		progressBar.setFocusable(false);
		progressBar.setFocusableInTouchMode(false);
		
		textView.setFocusable(false);
		textView.setFocusableInTouchMode(false);
		
		addView(imageView);
		addView(pressedView);
		addView(textView);
		addView(progressBar);
		
				
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// The view's own size comes from the layout params set by setSize, which is height plus
		// paddingBottom. The children are measured to the image size only, so the padding stays
		// empty below them.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		imageView.measure(
				MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
		
		progressBar.measure(
				MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
		
		pressedView.measure(
				MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));

		// The caption spans the full width but may be shorter than the cell.
		textView.measure(
				MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST));
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		if (changed || sizeChanged) {
			sizeChanged = false;
			
			// Width, height
			imageView.layout(0, 0,
					imageView.getMeasuredWidth(),
					imageView.getMeasuredHeight());
			
			progressBar.layout(0, 0,
					progressBar.getMeasuredWidth(),
					progressBar.getMeasuredHeight());
			
			pressedView.layout(0, 0,
					pressedView.getMeasuredWidth(),
					pressedView.getMeasuredHeight());

			layoutTextView();
			
		}
		
	}
	
	protected void onTextViewChanged() {
		textView.measure(
				MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST));
		layoutTextView();
	}
	
	// MARK : # Getter, Setter
	public boolean isForcePressed() {
		return forcePressed;
	}
	
	public void setSize(int width, int height, int paddingBottom) {

		// E.g. height 300 and paddingBottom 20 give 320; if the params already hold 320, nothing
		// changes. Only this merged height is compared, so a new width on its own is not applied.
		int mergeHeight = height + paddingBottom;

		// getLayoutParams() 가 없거나 기존과 사이즈가 틀린 경우
		if (getLayoutParams() == null || getLayoutParams().height != mergeHeight) {
			itemWidth = width;
			itemHeight = height;
			itemPaddingBottom = paddingBottom;
			sizeChanged = true;

			// 리사이징 체크하고 다시 자식 View layout 하게 함
			setLayoutParams(new AbsListView.LayoutParams(width, mergeHeight));
		}

	}
	
	public void setForcePressed(boolean forcePressed) {
		this.forcePressed = forcePressed;
		
		refreshPressedDrawableState();
	}
	
	public int getPressedColor() {
		return Color.argb(128, 0, 0, 0);
	}
	
	// MARK : # Method
	@SuppressWarnings("deprecation")
	private void layoutTextView() {
		
		// Bottom-aligns the caption: itemHeight 300 with a 40px measured caption gives a top of
		// 260 plus JBResource.getPxInt(1).
		int top = itemHeight - textView.getMeasuredHeight() + JBResource.getPxInt(1);
		int padding = (int) getContext().getResources().getDimension(R.dimen.texture_lightleak_thumbnail_list_padding);
				
		// Shifted left by padding, so the right-aligned text ends padding short of the item width.
		textView.layout(- padding, top,
				textView.getMeasuredWidth() - padding,
				top + textView.getMeasuredHeight());

	}

	// MARK : # Layout Event
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Runs on every drawable state change, press and release included, to keep the overlay in
		// step.
		refreshPressedDrawableState();
	}
	
	@SuppressLint("NewApi")
	protected void refreshPressedDrawableState() {
		
		// The overlay shows while the cell is pressed, or while forcePressed is set through
		// setForcePressed whatever the touch state.
		if (StateSet.stateSetMatches(PRESSED_STATE_SET, getDrawableState())
			|| isForcePressed()) {
			pressedView.setVisibility(View.VISIBLE);
		}
		else {
			pressedView.setVisibility(View.GONE);
		}
		
	}

}

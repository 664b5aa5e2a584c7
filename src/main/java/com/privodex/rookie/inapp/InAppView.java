/*
 * Builds and runs a full-screen in-app purchase prompt: a dimmed overlay holding a centred white
 * card with an endlessly paging image carousel, page dots, a title, two description rows and a
 * bottom purchase area. init builds every child in a fixed order. It sizes each piece from one
 * content scale derived from the display size and reads the measured sizes of views built earlier.
 * Two buttons are stacked at the same bounds, and refreshCountDown keeps just one of them visible:
 * the regular button, or the limited-time button while the service reports an active countdown. A
 * Timer refreshes the countdown text every 500 ms on the UI thread until the countdown ends or
 * release() runs, and release(Runnable) fades the view out, detaches it and recycles the carousel
 * bitmaps.
 */
package com.privodex.rookie.inapp;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.inapp.JBCInAppFrameView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.control.inapp.billing.JBCInAppBilling;
import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.ui.JBAutoViewPager;
import com.privodex.lib.ui.text.JBTextAutoResizeView;
import com.privodex.lib.ui.text.JBTextLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives page callbacks from the auto pager so the dot indicators follow the carousel.
 */
public class InAppView extends JBCInAppFrameView implements JBAutoViewPager.Callback {
	
	private final String TAG = "InAppView";
	
	private RelativeLayout closeButtonWrapView;
	private RelativeLayout contentView;
	
	private ImageButton closeButton;
	
	private JBTextLabel contentTitleLabel;
	/**
	 * Two description rows, stacked under the title; both always end up with the same text size.
	 */
	private JBCTextView[] contentDescriptionLabel;
	
	private JBAutoViewPager autoViewPager;
	
	private LinearLayout indicatorContainer;
	/**
	 * One indicator per real carousel image, in image order; pageChanged indexes it by page
	 * number.
	 */
	private ArrayList<InAppScrollIndicator> indicators;
	
	private View contentLineX;
	private View contentLineY;
	
	private InAppButton purchaseButton;
	private InAppButton limitedPurchaseButton;
	
	/**
	 * Non-null only while a limited-time countdown is ticking; purchase() also reads it to decide
	 * whether to log the limited-time field.
	 */
	private Timer countDownTimer;
	
	/**
	 * Set by release(); the intro animation chain checks it so that no timer is started after the
	 * view has been closed.
	 */
	private boolean released;
	
	/**
	 * Sizes itself from its layout params, then builds the whole view tree synchronously in init.
	 */
	public InAppView(Context context){
		super(context);
		
		setMeasuredDimension(getLayoutParams().width, getLayoutParams().height);
		
		init();
	}
	
	private void init() {
		setOnTouchListener(noneTouchListener);
		// Near-opaque black (alpha 235 of 255), which dims whatever lies beneath the overlay.
		setBackgroundColor(Color.argb(235, 0, 0, 0));
		setClipChildren(false);
		
		// set close button wrap view
		Rect closeButtonWrapViewBounds = getCloseButtonWrapViewBounds();
		// On phones whose short side exceeds getPx(400) this wrapper is short × long, whatever the
		// orientation; otherwise it matches the current display size.
		RelativeLayout.LayoutParams closeButtonWrapViewLayoutParams = new RelativeLayout.LayoutParams(closeButtonWrapViewBounds.width(), closeButtonWrapViewBounds.height());
		closeButtonWrapView = new RelativeLayout(getContext());
		// Measured with EXACTLY specs before any layout pass, so getMeasuredWidth() is valid right
		// away. getCloseButtonBounds reads it, and getContentScale calls getCloseButtonBounds, so
		// every scaled size below depends on this step running first.
		closeButtonWrapView.measure(MeasureSpec.makeMeasureSpec(closeButtonWrapViewBounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(closeButtonWrapViewBounds.height(), MeasureSpec.EXACTLY));
		closeButtonWrapView.setLayoutParams(closeButtonWrapViewLayoutParams);
		addView(closeButtonWrapView);
		
		// set content
		Rect contentViewBounds = getContentViewBounds();
		RelativeLayout.LayoutParams contentViewLayoutParams = new RelativeLayout.LayoutParams(contentViewBounds.width(), contentViewBounds.height());
		contentViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentView = new RelativeLayout(getContext());
		// Also measured up front: the title, description, line, button and indicator bounds below
		// all read contentView's measured width or height, and would get zero without this.
		contentView.measure(MeasureSpec.makeMeasureSpec(contentViewBounds.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentViewBounds.height(), MeasureSpec.EXACTLY));
		contentView.setLayoutParams(contentViewLayoutParams);
		// Shrinks the card to 0.9 only when the display's long side equals getPx(480).
		setContentViewMatrix(contentView);
		contentView.setBackgroundColor(Color.WHITE);
		contentView.setClipChildren(false);
		addView(contentView);
		
		// set auto view pager
		Rect autoViewPagerBounds = getScrollViewBounds();
		RelativeLayout.LayoutParams autoViewPagerLayoutParams = new RelativeLayout.LayoutParams(autoViewPagerBounds.width(), autoViewPagerBounds.height());
		autoViewPagerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		autoViewPagerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The pager sits in its own wrapper pinned to the card's top edge; getScrollViewBounds
		// makes it square (card width × card width).
		RelativeLayout viewPagerLayout = new RelativeLayout(getContext());
		viewPagerLayout.setLayoutParams(autoViewPagerLayoutParams);
		contentView.addView(viewPagerLayout);
		
		RelativeLayout.LayoutParams autoViewPagerParams = new RelativeLayout.LayoutParams(autoViewPagerBounds.width(), autoViewPagerBounds.height());
		autoViewPager = new JBAutoViewPager(getContext());
		autoViewPager.setLayoutParams(autoViewPagerParams);
		// Durations for automatic page scrolls, and a separate duration for the first one; the
		// units are whatever JBAutoViewPager expects.
		autoViewPager.setPageScrollingDuration(2.5f);
		autoViewPager.setFirstPageScrollingDuration(1f);
		autoViewPager.setCallback(this);
		viewPagerLayout.addView(autoViewPager);
		
		
		// add content close button
		Rect closeButtonBounds = getCloseButtonBounds();
		RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(closeButtonBounds.width(), closeButtonBounds.height());
		closeButton = new ImageButton(getContext());
		closeButton.setLayoutParams(closeButtonLayoutParams);
		closeButton.setImageDrawable(JBResource.getDrawable("tutorial_close"));
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		// The close button's right edge is aligned with the wrapper's measured right edge, and it
		// sits 3 px above the top.
		closeButton.setX(closeButtonBounds.left);
		closeButton.setY(closeButtonBounds.top);
		closeButton.setOnClickListener(closeButtonClickListener);
		closeButtonWrapView.addView(closeButton);
		// contentView was added after the wrapper, so the wrapper is raised again to keep the
		// close button above the card.
		closeButtonWrapView.bringToFront();
		
		// add content title label
		Rect contentTitleBounds = getContentTitleBounds();
		ViewGroup.LayoutParams contentTitleLabelLayoutParams = new ViewGroup.LayoutParams(contentTitleBounds.width(), contentTitleBounds.height());
		contentTitleLabel = new JBTextLabel(getContext());
		contentTitleLabel.setLayoutParams(contentTitleLabelLayoutParams);
		contentTitleLabel.setClipChildren(false);
		contentTitleLabel.setText(JBResource.getString("upgrade_pack"));
		contentTitleLabel.setTextSize(getContentTitleFontSize());
		contentTitleLabel.setTextColor(Color.argb(255, 47, 51, 53));
		contentTitleLabel.setTypeface(null, Typeface.BOLD);
		// setTextAlignment exists only from API 17; on older devices gravity alone centres the
		// text.
		if(Build.VERSION.SDK_INT >= 17)
			contentTitleLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
		contentTitleLabel.setGravity(Gravity.CENTER);
		contentTitleLabel.setX(contentTitleBounds.left);
		contentTitleLabel.setY(contentTitleBounds.top);
		contentView.addView(contentTitleLabel);
		
		// add content description label
		float[] contentDescriptionLabelWidth = new float[2];
		
		contentDescriptionLabel = new JBCTextView[2];
		
		// Both rows share the same width and left edge and differ only in top; see
		// getContentDescriptionBounds.
		Rect contentDescriptionLabelBounds0 = getContentDescriptionBounds(0);
		ViewGroup.LayoutParams contentDescriptionLabelLayoutParams = new ViewGroup.LayoutParams(contentDescriptionLabelBounds0.width(), contentDescriptionLabelBounds0.height());
		contentDescriptionLabel[0] = new JBCTextView(getContext(), false);
		contentDescriptionLabel[0].setLayoutParams(contentDescriptionLabelLayoutParams);
		contentDescriptionLabel[0].setText(JBResource.getString("iap_description_001"));
		contentDescriptionLabel[0].setTextColor(Color.argb(255, 67, 72, 70));
		contentDescriptionLabel[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContentDescriptionFontSize());
		contentDescriptionLabel[0].setX(contentDescriptionLabelBounds0.left);
		contentDescriptionLabel[0].setY(contentDescriptionLabelBounds0.top);
		contentDescriptionLabel[0].setGravity(Gravity.CENTER);
		contentView.addView(contentDescriptionLabel[0]);

		Rect contentDescriptionLabelBounds1 = getContentDescriptionBounds(1);
		ViewGroup.LayoutParams contentDescriptionLabelLayoutParams1 = new ViewGroup.LayoutParams(contentDescriptionLabelBounds1.width(), contentDescriptionLabelBounds1.height());
		contentDescriptionLabel[1] = new JBCTextView(getContext(), false);
		contentDescriptionLabel[1].setLayoutParams(contentDescriptionLabelLayoutParams1);
		contentDescriptionLabel[1].setText(JBResource.getString("iap_description_002"));
		contentDescriptionLabel[1].setTextColor(Color.argb(255, 67, 72, 70));
		contentDescriptionLabel[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, getContentDescriptionFontSize());
		contentDescriptionLabel[1].setX(contentDescriptionLabelBounds1.left);
		contentDescriptionLabel[1].setY(contentDescriptionLabelBounds1.top);
		contentDescriptionLabel[1].setGravity(Gravity.CENTER);
		contentView.addView(contentDescriptionLabel[1]);

		// Measures each description string at the default font size, adding getPx(2) of slack, to
		// check whether it fits its row.
		Paint paint = new Paint();
		String description1Text = JBResource.getString("iap_description_001");
		Rect description1Bounds = new Rect();
		paint.setTextSize(getContentDescriptionFontSize());
		paint.getTextBounds(description1Text, 0, description1Text.length(), description1Bounds);
		Rect description2Bounds = new Rect();
		String description2Text = JBResource.getString("iap_description_002");
		paint.getTextBounds(description2Text, 0, description2Text.length(), description2Bounds);

		contentDescriptionLabelWidth[0] = description1Bounds.width() + JBResource.getPx(2f);
		contentDescriptionLabelWidth[1] = description2Bounds.width() + JBResource.getPx(2f);
		// If either string is too wide, both rows shrink by the smaller of the two fit ratios so
		// they stay the same size. Example: row width 300, measured widths 330 and 280 give scales
		// 0.909 and 1.071, so both fonts become size × 0.909.
		if (contentDescriptionLabelWidth[0] > contentDescriptionLabelBounds0.width() || contentDescriptionLabelWidth[1] > contentDescriptionLabelBounds0.width()) {
			float scale1 = contentDescriptionLabelBounds0.width() / contentDescriptionLabelWidth[0];
			float scale2 = contentDescriptionLabelBounds1.width() / contentDescriptionLabelWidth[1];
			float fontSize = getContentDescriptionFontSize();
			if (scale1 < scale2) {
				fontSize = fontSize * scale1;
			} else {
				fontSize = fontSize * scale2;
			}
			contentDescriptionLabel[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			contentDescriptionLabel[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		}

		// add content line x
		Rect contentLineXBounds = getContentLineXBounds();
		ViewGroup.LayoutParams contentLineXLayoutParams = new ViewGroup.LayoutParams(contentLineXBounds.width(), contentLineXBounds.height());
		contentLineX = new View(getContext());
		contentLineX.setLayoutParams(contentLineXLayoutParams);
		contentLineX.setBackgroundColor(Color.argb(255, 240, 240, 240));
		contentLineX.setX(contentLineXBounds.left);
		contentLineX.setY(contentLineXBounds.top);
		contentView.addView(contentLineX);
		
		// add purchase button
		Rect purchaseButtonBounds = getPurchaseButtonBounds();
		// The regular button shows the price of the key it buys and has no description line
		// (null).
		purchaseButton = new InAppButton(getContext(), purchaseButtonBounds, getPriceString("rookie.full2"), null, InAppButton.getButtonAttributedString(new JBTextAutoResizeView(getContext()), JBResource.getString("iap_buy_now").toUpperCase()), getPurchaseDescriptionMarginTop(), getPurchaseActionButtonMarginBottom(), getPurchasePriceLabelMarginTop(), getPurchaseFontSize());
		purchaseButton.setX(purchaseButtonBounds.left);
		purchaseButton.setY(purchaseButtonBounds.top);
		purchaseButton.setOnClickListener(purchaseButtonClickListener);
		contentView.addView(purchaseButton);
		
		// add limited purchase button
		RelativeLayout.LayoutParams limitedPurchaseButtonLayoutParams = new RelativeLayout.LayoutParams(purchaseButtonBounds.width(), purchaseButtonBounds.height());
		// Same bounds as the regular button, stacked on top of it. The " " description holds a
		// line that initCountDown later fills with the price and percent text.
		limitedPurchaseButton = new InAppButton(getContext(), purchaseButtonBounds, getPriceString("rookie.full"), InAppButton.getDescriptionAttributedString(new JBTextAutoResizeView(getContext()), " "), InAppButton.getButtonAttributedString(new JBTextAutoResizeView(getContext()), JBResource.getString("iap_buy_now").toUpperCase()), getLimitedPurchaseDescriptionMarginTop(), getLimitedPurchaseActionButtonMarginBottom(), getLimitedPurchasePriceLabelMarginTop(), getLimitedPurchaseFontSize());
		limitedPurchaseButton.setLayoutParams(limitedPurchaseButtonLayoutParams);
		limitedPurchaseButton.setClipChildren(false);
		limitedPurchaseButton.setX(purchaseButtonBounds.left);
		limitedPurchaseButton.setY(purchaseButtonBounds.top);
		limitedPurchaseButton.setOnClickListener(limitedPurchaseButtonClickListener);
		contentView.addView(limitedPurchaseButton);
		
		// auto view pager
		initAutoPagerView();
		
		// set indicators
		initIndicators();
		
		// initial count down
		initCountDown();
	}
	
	private void initAutoPagerView() {
		ImageAdapter adapter = new ImageAdapter(getContext());
		autoViewPager.setAdapter(adapter);
		autoViewPager.setAdapterItemCount(adapter.getRealItemCount());
		// Starts near the middle of the huge virtual range so the user can swipe both ways,
		// rounded to an index that maps to image 0. With count 2147483647 and 7 images: 2147483647
		// / 2 = 1073741823, 2147483647 % 7 = 1, so the index is 1073741823 - 1 + 1 = 1073741823,
		// and 1073741823 % 7 = 0.
		int centerIndex = adapter.getCount() / 2 - (adapter.getCount() % adapter.getRealItemCount()) + 1;
		autoViewPager.setStartPageIndex(centerIndex);
	}
	
	private void initIndicators() {
		indicatorContainer = new LinearLayout(getContext());
		indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
		contentView.addView(indicatorContainer);
		
		indicators = new ArrayList<InAppScrollIndicator>();
		
		int posX = 0;
		JBSize<Integer> indicatorSize = getIndicatorSize();
		int indicatorPadding = getIndicatorPaddingWidth();
		// One dot per real image (7), each with a right margin of the padding width; the first dot
		// starts marked to match the start page.
		for (int i = 0; i < ((ImageAdapter) autoViewPager.getAdapter()).getRealItemCount(); i++) {
			LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(indicatorSize.width, indicatorSize.height);
			indicatorLayoutParams.setMargins(0, 0, indicatorPadding, 0);
			InAppScrollIndicator indicator = new InAppScrollIndicator(getContext());
			indicator.setLayoutParams(indicatorLayoutParams);
			indicatorContainer.addView(indicator);

			indicators.add(indicator);
			
			if (i == 0)
				indicator.setMarked(true);
			
			posX += indicatorSize.width + indicatorPadding;
		}

		posX -= indicatorPadding;
		
		RelativeLayout.LayoutParams indicatorLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, indicatorSize.height);
		indicatorContainer.setLayoutParams(indicatorLayoutParams);
		
		int left = (contentView.getMeasuredWidth() - posX) / 2;
		int top = getIndicatorMarginTop();
		indicatorContainer.setX(left);
		indicatorContainer.setY(top);
	}
	
	private void initCountDown() {
		// Called before the availability check below, so the check sees whatever countdown state
		// newCountDown leaves.
		JBCInAppService.newCountDown();
		
		// Active countdown: shows the limited button and plays a one-time intro in which an
		// overlay copy of the price tag pops up before the same text moves into the button.
		if (JBCInAppService.availableCountDownWithInterval(JBCInAppService.getCountDownDuration())) {
			purchaseButton.setVisibility(View.INVISIBLE);
			limitedPurchaseButton.setVisibility(View.VISIBLE);
			
			refreshCountDown();
			
			autoViewPager.startAutoPageScroll();
			
			final Number noDiscountPriceNumber = JBCInAppService.getPriceNumber("rookie.full2");
			final Number discountPriceNumber = JBCInAppService.getPriceNumber("rookie.full");
			final String noDiscountPrice = getPriceString("rookie.full2");
			
			final RelativeLayout animateView = new RelativeLayout(getContext());
			
			// Discount rounded to the nearest ten percent. Example: prices 10 and 7.5 give 1 −
			// 0.75 = 0.25, × 10 = 2.5, which rounds to 3, × 10 = 30, so the text reads "<regular
			// price> 30%".
			int percent = Math.round((1f - discountPriceNumber.floatValue() / noDiscountPriceNumber.floatValue()) * 10f) * 10;
			final TextView animatedTextView = InAppButton.getDescriptionAttributedString(new JBTextAutoResizeView(getContext()), String.format("%1$s %2$d%%", noDiscountPrice, percent), getAnimatedTextFontSize());
			
			// A detached copy of the description built from animatedTextView; it lives in the
			// overlay only while the animation runs.
			final JBCViewGroup descriptionView = limitedPurchaseButton.getDescriptionView(animatedTextView);
			final JBTextLabel descriptionLabel = (JBTextLabel) descriptionView.getChildAt(0);
			// Styles characters 0 to the length of the regular price string, which is the price
			// part of the text without the percent.
			limitedPurchaseButton.addDescriptionStroke(0, noDiscountPrice.length(), InAppButton.getDescriptionPointColor(), descriptionLabel);
			limitedPurchaseButton.addDescriptionTailImage(JBResource.getDrawable("iap_arrow"), new Point(-JBResource.getPxInt(1f), 0), getArrowSize(), descriptionView);
			
			String tagTitleString = String.format("%1$s  %2$s", JBResource.getString("iap_limited_time").toUpperCase(), JBCInAppService.getCountDownString(JBCInAppService.getCountDownDuration()));
			final JBTextLabel tagTitleView = limitedPurchaseButton.getTagTitleView(tagTitleString);

			Rect animateViewBounds = new Rect(descriptionView.getLeft(), descriptionView.getTop(), descriptionView.getRight(), descriptionView.getBottom());
			Rect tagTitleViewBounds = new Rect(tagTitleView.getLeft(), tagTitleView.getTop(), tagTitleView.getRight(), tagTitleView.getBottom());
			// Both rects are moved to the origin because only their sizes are used to lay out the
			// overlay.
			tagTitleViewBounds.offsetTo(0, 0);
			animateViewBounds.offsetTo(0, 0);
			// The overlay is as wide as the wider of the tag and the description, and tall enough
			// for both stacked plus getAnimateViewOffsetY().
			Rect animateViewFrame = new Rect(0, 0, Math.max(tagTitleViewBounds.width(), animateViewBounds.width()), (int) (tagTitleViewBounds.height() + animateViewBounds.height() + getAnimateViewOffsetY()));
			RelativeLayout.LayoutParams animateViewLayoutParams = new RelativeLayout.LayoutParams(animateViewFrame.width(), animateViewFrame.height());
			int left = (contentView.getMeasuredWidth() - animateViewFrame.width()) / 2;
			// The top sits half a tag height above the button's top edge, so the tag straddles the
			// line between card and button.
			int top = (contentView.getMeasuredHeight() - limitedPurchaseButton.getMeasuredHeight()) - (tagTitleViewBounds.height() / 2);
			animateViewLayoutParams.setMargins(left, top, 0, 0);
			animateView.setLayoutParams(animateViewLayoutParams);

			View backgroundView = getBackGroundView(animateViewBounds, 3);

			RelativeLayout.LayoutParams tagTitleViewLayoutParams = new RelativeLayout.LayoutParams(tagTitleViewBounds.width(), tagTitleViewBounds.height());
			tagTitleViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			tagTitleViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			tagTitleView.setLayoutParams(tagTitleViewLayoutParams);

			RelativeLayout.LayoutParams descriptionViewLayoutParams = new RelativeLayout.LayoutParams(animateViewBounds.width(), animateViewBounds.height());
			descriptionViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			descriptionViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			descriptionView.setLayoutParams(descriptionViewLayoutParams);

			animateView.addView(descriptionView);
			animateView.addView(tagTitleView);

			contentView.addView(animateView);

			// Starts transparent so the first animation step can fade it in.
			animateView.setAlpha(0f);
			backgroundView.setAlpha(0f);
			
			// After a 0.3 delay the chain runs: fade in (0.15), scale up to 1.25 (0.25), scale
			// back to 1.0 (0.25), then the overlay is swapped for the in-button text.
			JBThread.runAsync(new Runnable() {
				@Override
				public void run() {
					
					JBAnimator.animateView(animateView, 0.15f, new JBAnimator.AnimatorCallback() {
						@Override
						public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
							holders.add(JBAnimator.getAlphaHolder(1.0f));
						}
					}, new Runnable() {
						@Override
						public void run() {
							JBAnimator.animateView(animateView, 0.25f, new JBAnimator.AnimatorCallback() {
								@Override
								public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
									holders.add(JBAnimator.getScaleXHolder(1.25f));
									holders.add(JBAnimator.getScaleYHolder(1.25f));
								}
							}, new Runnable() {
								@Override
								public void run() {
									JBAnimator.animateView(animateView, 0.25f, new JBAnimator.AnimatorCallback() {
										@Override
										public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
											holders.add(JBAnimator.getScaleXHolder(1.0f));
											holders.add(JBAnimator.getScaleYHolder(1.0f));
										}
									}, new Runnable() {
										@Override
										public void run() {
											// The overlay goes away and the same text, stroke and
											// arrow are applied to the button's own description,
											// using the overloads that take no target view.
											contentView.removeView(animateView);

											limitedPurchaseButton.setDescriptionAttributedString(animatedTextView);
											limitedPurchaseButton.addDescriptionStroke(0, noDiscountPrice.length(), InAppButton.getDescriptionPointColor());
											limitedPurchaseButton.addDescriptionTailImage(JBResource.getDrawable("iap_arrow"), new Point(-JBResource.getPxInt(1f), 0), getArrowSize());

											// If the view was closed during the animation, no
											// timer is created, so no ticks keep running after
											// release().
											if (released)
												return;
											// One immediate tick so the remaining time shows at
											// once instead of after the first 500 ms.
											countDown();
											countDownTimer = new Timer();
											countDownTimer.schedule(new TimerTask() {
												@Override
												public void run() {
													// TimerTask runs on the Timer's background thread;
													// post() hands each tick to this view's UI thread
													// before any view is touched.
													post(new Runnable() {
														@Override
														public void run() {
															countDown();
														}
													});
												}
											}, 500, 500);
										}
									});
								}
							});
						}
					});
				}
			}, 0.3f);
			
		} else {
			// No countdown at the first check: refreshCountDown shows the regular button.
			refreshCountDown();
			
			autoViewPager.startAutoPageScroll();
			
			// The availability is checked again here; only if it now reports true does the limited
			// tag get its title and the 500 ms timer start, with no intro animation.
			if (JBCInAppService.availableCountDownWithInterval(JBCInAppService.getCountDownDuration())) {
				limitedPurchaseButton.addTagTitle(JBResource.getString("iap_limited_time").toUpperCase());
				
				countDownTimer = new Timer();
				countDownTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						post(new Runnable() {
							@Override
							public void run() {
								countDown();
							}
						});
					}
				}, 500, 500);
			}
		}
	}
	
	@Override
	public void present(ViewGroup parent, HashMap<String, String> options, final Runnable completion) {
		// accessPoint is an inherited field and is logged as the route that opened this prompt.
		JBCLog.logEvent("PremiumUpgrade", JBCLog.getParams("Route", accessPoint));
		
		parent.addView(this);
		
		// Added fully transparent, then faded to opaque over 0.3; completion runs only after the
		// fade ends.
		setAlpha(0f);
		JBAnimator.animateView(this, 0.3f, new JBAnimator.AnimatorCallback() {
			@Override
			public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
				holders.add(JBAnimator.getAlphaHolder(1.0f));
			}
		}, new Runnable() {
			@Override
			public void run() {
				if (completion != null)
					completion.run();
			}
		});
	}
	
	/**
	 * Stops the ticking timer, marks the view as released and stops auto-scrolling. It is safe to
	 * call twice, since each step checks for null or just resets a flag.
	 */
	private void release() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer.purge();
			countDownTimer = null;
		}
		
		released = true;
		
		if (autoViewPager != null)
			autoViewPager.stopAutoPageScroll();
	}
	
	@Override
	public void release(final Runnable completion) {
		super.release(completion);
		
		// Timers and scrolling stop at once, before the fade-out, so no countdown tick or page
		// change runs while the view disappears.
		release();
		
		setAlpha(1f);
		JBAnimator.animateView(this, 0.3f, new JBAnimator.AnimatorCallback() {
			@Override
			public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
				holders.add(JBAnimator.getAlphaHolder(0f));
			}
		}, new Runnable() {
			@Override
			public void run() {
				// The parent may already have removed this view; the null and type check avoids a
				// cast failure in that case.
				if (getParent() != null && getParent() instanceof ViewGroup) {
					ViewGroup parentViewGroup = (ViewGroup) getParent();
					parentViewGroup.removeView(InAppView.this);
				}

				// Bitmaps are recycled only after the view has been detached, and the adapter is
				// then cleared; any exception is printed and does not stop completion from
				// running.
				try {
					if (autoViewPager != null) {
						ImageAdapter imageAdapter = (ImageAdapter) autoViewPager.getAdapter();
						imageAdapter.release();
						autoViewPager.setAdapter(null);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				if (completion != null)
					completion.run();
			}
		});
	}
	
	private void setContentViewMatrix(ViewGroup view) {
		float longLength = JBDevice.getDisplaySize().getLongLength();
		
		if (longLength == JBResource.getPx(480f)) {
			view.setScaleX(0.9f);
			view.setScaleY(0.9f);
		} else {
			view.setScaleX(1f);
			view.setScaleY(1f);
		}
	}

	private String getPriceString(String inAppKey) {
		return JBCInAppService.getPriceString(inAppKey);
	}
	
	private float getContentScale() {
		// Returns a width-based ratio (short side / getPx(320)) unless a card of height getPx(510)
		// scaled by it, plus the close button, would not fit the long side; then it uses long side
		// / getPx(568). With getPx(x) = x, sides 360 × 640: ratio 1.125, round(573.75 / 2) × 2 =
		// 574, plus 33 = 607 ≤ 640, so 1.125 is kept. With a long side of 600, 607 > 600, so the
		// ratio becomes 600 / 568 ≈ 1.056.
		float longLength = JBDevice.getDisplaySize().getLongLength();
		float shortLength = JBDevice.getDisplaySize().getShortLength();
		
 		float shortRatio = shortLength / JBResource.getPx(320f);
 		float longAvailableHeight = Math.round(((JBResource.getPx(510f) * shortRatio) / 2f)) * 2f + getCloseButtonBounds().height();
		if (longAvailableHeight > longLength)
			shortRatio = longLength / JBResource.getPx(568f);
		
		return shortRatio;
	}
	
	private JBSize<Integer> getContentViewSize() {
		float contentScale = getContentScale();
		// Each side is rounded to an even pixel count so later halving for centring stays whole.
		// Example: scale 1.125 gives 304 × 1.125 = 342 and 510 × 1.125 = 573.75, which becomes
		// 574.
		return new JBSize<Integer>(Math.round(((JBResource.getPx(304f) * contentScale) / 2f)) * 2, Math.round(((JBResource.getPx(510f) * contentScale) / 2f)) * 2);
	}
	
	private Rect getCloseButtonWrapViewBounds() {
		int shortLength = JBDevice.getDisplaySize().getShortLength();
		int longLength = JBDevice.getDisplaySize().getLongLength();
		
		Rect bounds;
		if (shortLength > JBResource.getPx(400f) && JBDevice.getScreenType().isPhone())
			bounds = new Rect(0, 0, shortLength, longLength);
		else
			bounds = new Rect(0, 0, JBDevice.getDisplaySize().width, JBDevice.getDisplaySize().height);
		
		return bounds;
	}
	
	private Point getCloseButtonWrapViewCenter() {
		return new Point((getMeasuredWidth() / 2), (getMeasuredHeight() / 2));
	}
	
	/**
	 * Returns the identity matrix except on phones whose short side exceeds getPx(400), where it
	 * holds a rotation chosen from the display's current rotation.
	 */
	private Matrix getCloseButtonWrapViewMatrix() {
		Matrix matrix = new Matrix();
		float shortLength = JBDevice.getDisplaySize().getShortLength();
		if (shortLength > JBResource.getPx(400f) && JBDevice.getScreenType().isPhone()) {
			WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
			Display windowDisplay = windowManager.getDefaultDisplay();
			int rotation = windowDisplay.getRotation();
			
			float angle = 0;
			if (rotation == Surface.ROTATION_0) {
				angle = 0;
			} else if (rotation == Surface.ROTATION_180) {
				angle = (float) Math.PI;
			} else if (rotation == Surface.ROTATION_270) {
				angle = (float) -(Math.PI / 2f);
			} else if (rotation == Surface.ROTATION_90) {
				angle = (float) (Math.PI / 2f);
			}
			
			matrix.setRotate(angle);
		}
		
		return matrix;
	}
	
	/**
	 * Reads closeButtonWrapView's measured width, so it needs that view to be measured; through
	 * getContentScale, every scale-based getter needs it too.
	 */
	private Rect getCloseButtonBounds() {
		int left = closeButtonWrapView.getMeasuredWidth() - JBResource.getPxInt(33f);
		int top = -3;
		return new Rect(left, top, left + JBResource.getPxInt(33f), top + JBResource.getPxInt(33f));
	}
	
	private Rect getContentViewBounds() {
		JBSize<Integer> contentViewSize = getContentViewSize();
		return new Rect(0, 0, contentViewSize.width, contentViewSize.height);
	}
	
	private Point getContentViewCenter() {
		return new Point((getMeasuredWidth() / 2), (getMeasuredHeight() / 2));
	}
	
	private float getContentStartY() {
		JBSize<Integer> contentViewSize = getContentViewSize();
		// Returns the card width, because the pager above the title is square; the title therefore
		// starts just below the carousel.
		float startY = contentViewSize.width;
		return startY;
	}
	
	private float getContentTitleMarginTop() {
		return (float) Math.floor(JBResource.getPx(23f) * getContentScale());
	}
	
	private float getContentTitleFontSize() {
		return (float) Math.floor(JBResource.getPx(21f) * getContentScale());
	}
	
	private JBSize<Integer> getContentTitleSize() {
		JBSize<Integer> contentViewSize = getContentViewSize();
		return new JBSize<Integer>(Math.round(contentViewSize.width - JBResource.getPx(74f) * getContentScale()), (int) getContentTitleFontSize());
	}
	
	private Rect getContentTitleBounds() {
		JBSize<Integer> contentTitleSize = getContentTitleSize();
		int left = (contentView.getMeasuredWidth() - contentTitleSize.width) / 2;
		// The title top is the carousel bottom plus the scaled margin, less getPx(6); its height
		// is the font size plus getPxInt(8).
		int top = Math.round(getContentStartY() + getContentTitleMarginTop() - JBResource.getPx(6f));
		return new Rect(left, top, left + contentTitleSize.width, top + contentTitleSize.height + JBResource.getPxInt(8f));
	}
	
	private float getContentDescriptionMarginTop() {
		return (float) Math.floor(JBResource.getPx(4f) * getContentScale());
	}
	
	private float getContentDescriptionFontSize() {
		return (float) Math.floor(JBResource.getPx(15f) * getContentScale());
	}
	
	private float getContentDescriptionPadding() {
		return (float) Math.floor(JBResource.getPx(-2f) * getContentScale());
	}
	
	/**
	 * The row height is the title font size, not the description font size; the width is the card
	 * width minus getPx(40) × scale.
	 */
	private JBSize<Integer> getContentDescriptionSize() {
		JBSize<Integer> contentViewSize = getContentViewSize();
		return new JBSize<Integer>(Math.round(contentViewSize.width - JBResource.getPx(40f) * getContentScale()), (int) getContentTitleFontSize());
	}
	
	private Rect getContentDescriptionBounds(int position) {
		Rect contentTitleBounds = getContentTitleBounds();
		JBSize<Integer> contentDescriptionSize = getContentDescriptionSize();
		int left = (contentView.getMeasuredWidth() - contentDescriptionSize.width) / 2;
		float top = contentTitleBounds.bottom + getContentDescriptionMarginTop();
		// Rows are stacked by height plus a negative padding, so they overlap slightly. Example:
		// height 21 and padding −2 put row 1 19 px below row 0. Math.floor on the negative padding
		// rounds it further from zero.
		top = (float) Math.round(top + (position * (contentDescriptionSize.height + getContentDescriptionPadding())));
		return new Rect(left, (int) top, left + contentDescriptionSize.width, (int)(top + contentDescriptionSize.height));
	}
	
	private float getButtonSizeHeight() {
		return (float) Math.floor(JBResource.getPx(92f) * getContentScale());
	}
	
	private float getButtonSizeWidth() {
		return contentView.getMeasuredWidth();
	}
	
	private float getLineLength() {
		return JBResource.getPx(1f);
	}
	
	private Rect getContentLineXBounds() {
		int left = 0;
		// Placed getLineLength() above the button strip, so the rule ends where the purchase
		// buttons begin.
		int top = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight() - getLineLength());
		return new Rect(left, top, contentView.getMeasuredWidth() + left, (int) (top + getLineLength()));
	}
	
	private Rect getContentLineYBounds() {
		int left = Math.round(((contentView.getMeasuredWidth() / 2) - JBResource.getPx(1f)));
		int top = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight() - getLineLength());
		return new Rect(left, top, (int) (left + getLineLength()), (int) (top + getButtonSizeHeight()));
	}
	
	private JBSize<Integer> getScrollViewSize() {
		JBSize<Integer> contentViewSize = getContentViewSize();
		return new JBSize<Integer>(contentViewSize.width, contentViewSize.width);
	}
	
	private Rect getScrollViewBounds() {
		JBSize<Integer> scrollViewSize = getScrollViewSize();
		int left = 0;
		// −1 shifts the square pager one pixel up, over the card's top edge.
		int top = -1;
		return new Rect(left, top, left + scrollViewSize.width, top + scrollViewSize.height);
	}
	
	private Rect getPurchaseButtonBounds() {
		int left = 0;
		// The button strip fills the bottom getButtonSizeHeight() of the card, full width.
		int top = Math.round(contentView.getMeasuredHeight() - getButtonSizeHeight());
		return new Rect(left, top, (int) (left + getButtonSizeWidth()), (int) (top + getButtonSizeHeight()));
	}
	
	private JBSize<Integer> getIndicatorSize() {
		return new JBSize<Integer>(JBResource.getPxInt(4.5f), JBResource.getPxInt(4.5f));
	}
	
	private int getIndicatorPaddingWidth() {
		return JBResource.getPxInt(6f);
	}
	
	private int getIndicatorMarginTop() {
		return JBResource.getPxInt(9f);
	}
	
	private String getLocalizedFontName(String fontName) {
		return fontName;
	}
	
	private float getAnimatedTextFontSize() {
		return (float) Math.floor(JBResource.getPx(19f) * getContentScale());
	}
	
	private float getPurchaseFontSize() {
		return (float) Math.floor(JBResource.getPx(30f) * getContentScale());
	}
	
	private float getPurchaseDescriptionMarginTop() {
		return (float) Math.floor(JBResource.getPx(8f) * getContentScale());
	}
	
	private float getPurchaseActionButtonMarginBottom() {
		return (float) Math.floor(JBResource.getPx(21f) * getContentScale());
	}
	
	private float getPurchasePriceLabelMarginTop() {
		return (float) Math.floor(JBResource.getPx(15f) * getContentScale());
	}
	
	private float getLimitedPurchaseFontSize() {
		return (float) Math.floor(JBResource.getPx(25f) * getContentScale());
	}
	
	private float getLimitedPurchaseDescriptionMarginTop() {
		return (float) Math.floor(JBResource.getPx(13.5f) * getContentScale());
	}
	
	private float getLimitedPurchaseActionButtonMarginBottom() {
		return (float) Math.floor(JBResource.getPx(10f) * getContentScale());
	}
	
	private float getLimitedPurchasePriceLabelMarginTop() {
		return (float) Math.floor(JBResource.getPx(27.5f) * getContentScale());
	}
	
	private float getAnimateViewOffsetY() {
		Log.i(TAG, "7.5 : " + JBResource.getPx(7.5f) +  " / 7 : " + JBResource.getPx(7f) +  " / 8 : " + JBResource.getPx(8f) + " /// scale : " + getContentScale());
		// Gap added between the tag and the description in the intro overlay's height.
		return JBResource.getPx(7f) * getContentScale();
	}
	
	private JBSize<Integer> getArrowSize() {
		float contentScale = getContentScale();
		return new JBSize<Integer>((int) Math.floor(JBResource.getPx(5.5f) * contentScale), (int) Math.floor(JBResource.getPx(12f) * contentScale));
	}
	
	private String getPurchaseComparison() {
		return (countDownTimer != null) ? "PurchaseComparisonA" : "PurchaseComparisonB";
	}
	
	private String getPurchaseKey(String inAppKey) {
		// Maps a key, ignoring case, to the label used in analytics events: the regular-button key
		// gives "9.99", the limited-button key gives "5.99", and any other key gives "Monthly".
		return inAppKey.equalsIgnoreCase("rookie.full2") ? "9.99" : (inAppKey.equalsIgnoreCase("rookie.full") ? "5.99" : "Monthly");
	}
	
	private View getBackGroundView(Rect bounds, float radius) {
		ViewGroup.LayoutParams backgroundViewLayoutParams = new ViewGroup.LayoutParams(bounds.width(), bounds.height());
		View roundView = new View(getContext());
		roundView.setLayoutParams(backgroundViewLayoutParams);
		roundView.setX(bounds.left);
		roundView.setY(bounds.top);
		roundView.setBackgroundColor(Color.argb(229, 6, 6, 6));
		
		return roundView;
	}
	
	private void onPurchaseButtonClick(View button) {
		// Logs the attempt before the billing flow starts, so an attempt is recorded even if the
		// purchase is never completed.
		JBCLog.logEvent("PremiumUpgrade", JBCLog.getParams("RoutePurchaseTry", accessPoint, "ItemPurchaseTry", getPurchaseKey("rookie.full2")));
		
		purchase("rookie.full2");
	}
	
	private void onLimitedPurchaseButtonClick(View button) {
		JBCLog.logEvent("PremiumUpgrade", JBCLog.getParams("RoutePurchaseTry", accessPoint, "ItemPurchaseTry", getPurchaseKey("rookie.full")));
		
		purchase("rookie.full");
	}
	
	@Override
	public void purchase(String inAppKey) {
		final InAppView self = this;
		
		// The listener is called by the billing service; on success it logs the event and tells
		// inAppViewListener, and an error does nothing here.
		JBCInAppService.purchase(inAppKey, new JBCInAppBilling.OnPurchaseListener() {
			@Override
			public void onPurchaseComplete(String inAppKey) {
				String purchaseKey = getPurchaseKey(inAppKey);
				
				Map<String, String> eventMap = new HashMap<String, String>();
				eventMap.put("RoutePurchaseDone", accessPoint);
				eventMap.put("ItemPurchaseDone", purchaseKey);

				// The limited-time field is added only while the countdown timer is live, i.e.
				// when the purchase happened during an active countdown.
				if (countDownTimer != null)
					eventMap.put("LimitedTimePurchased", JBCInAppService.getCountDownFiveMinuteString(JBCInAppService.getCountDownDuration()));
				
				JBCLog.logEvent("PremiumUpgrade", eventMap);
				
				if (self.inAppViewListener != null)
					self.inAppViewListener.onInAppViewPurchased(self, inAppKey);
			}
			@Override
			public void onPurchaseError(String inAppKey, int error) {
				
			}
		});
	}
	
	/**
	 * Stops timers and scrolling, then leaves removing the view to the listener; no fade or detach
	 * happens here.
	 */
	public void closeButton(View button) {
		release();
		
		if (this.inAppViewListener != null)
			this.inAppViewListener.onInAppViewClosed(this);
	}
	
	public class ImageAdapter extends PagerAdapter {
		
		/**
		 * Seven asset images; their count drives the indicator count and the modulo in
		 * instantiateItem.
		 */
		private final String[] RESOURCE_NAME = { "setting/iap_upgrade_01.jpg", "setting/iap_upgrade_02.jpg", "setting/iap_upgrade_03.jpg", "setting/iap_upgrade_04.jpg", "setting/iap_upgrade_05.jpg", "setting/iap_upgrade_06.jpg", "setting/iap_upgrade_07.jpg" };
		
		/**
		 * One ImageView per asset, created once and reused for every virtual position that maps to
		 * it.
		 */
		private List<ImageView> imageViewList = new ArrayList<ImageView>();
		/**
		 * Indexed like RESOURCE_NAME; an entry stays null until its asset has loaded, and
		 * release() skips null entries.
		 */
		private Bitmap[] bitmapList = new Bitmap[RESOURCE_NAME.length];
		
		public ImageAdapter(Context context) {
			
			initImageView(context);
			
		}
		
		private void initImageView(Context context) {
			ViewGroup.LayoutParams viewLayoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			for (int i = 0; i < RESOURCE_NAME.length; i++) {
				final int childPosition = i;
				
				final ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(viewLayoutParams);
				// FIT_START keeps each image's aspect ratio and aligns it to the start of the
				// view.
				imageView.setScaleType(ImageView.ScaleType.FIT_START);
				
				JBThread.runAsync(new Runnable() {
					@Override
					public void run() {
						// This runs on the main thread, so the bitmap decode happens there. A null
						// bitmap leaves the view empty.
						Bitmap bitmap = JBAssetUtil.getBitmap(RESOURCE_NAME[childPosition]);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
							// The bitmap is kept so that instantiateItem can put it back after
							// destroyItem has cleared the view.
							bitmapList[childPosition] = bitmap;
						}
					}
				}, JBThread.Type.MAIN);
				
				imageViewList.add(imageView);
			}
		}
		
		public void release() {
			for (Bitmap bitmap : bitmapList) {
				if (bitmap == null)
					continue;
				bitmap.recycle();
			}
		}

		@Override
		public int getCount() {
			// A near-endless count lets the pager scroll without reaching an end; positions are
			// folded to real images by modulo.
			return Integer.MAX_VALUE;
		}
		
		public int getRealItemCount() {
			return RESOURCE_NAME.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (ImageView) object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Folds a virtual position to a real image. Example: 1073741824 % 7 = 1, the second
			// image.
			int childPosition = position % RESOURCE_NAME.length;
			
			container.addView(imageViewList.get(childPosition), 0);
			
			// A bitmap still loading is null here; its loader sets it on the view.
			imageViewList.get(childPosition).setImageBitmap(bitmapList[childPosition]);
			
			return imageViewList.get(childPosition);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView imageView = (ImageView) object;
			// The bitmap is only cleared from the view, not recycled, because the view is reused
			// later; recycling happens in release().
			imageView.setImageBitmap(null);
			
			container.removeView(imageView);
		}
		
	}
	
    /**
     * Consumes every touch that reaches the overlay itself, so touches on the dimmed area do not
     * pass through to views underneath.
     */
    private View.OnTouchListener noneTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	return true;
        }
    };
    
    private View.OnClickListener purchaseButtonClickListener = new OnClickListener() {
        
        public void onClick(View v) {
        	onPurchaseButtonClick(v);
        }
        
    };
    
    private View.OnClickListener limitedPurchaseButtonClickListener = new OnClickListener() {
        
        public void onClick(View v) {
        	onLimitedPurchaseButtonClick(v);
        }
        
    };
    
    private View.OnClickListener closeButtonClickListener = new OnClickListener() {
        
        public void onClick(View v) {
        	closeButton(v);
        }
        
    };

	@Override
	public void pageChanged(int page) {
		// The adapter is null after release(Runnable) has finished, so late callbacks are ignored.
		if (autoViewPager != null && autoViewPager.getAdapter() != null) {
			for (int i = 0; i < ((ImageAdapter) autoViewPager.getAdapter()).getRealItemCount(); i++) {
				InAppScrollIndicator indicator = indicators.get(i);
				
				// Expects page to be a real image index (0–6); exactly that dot is marked and all
				// others cleared.
				if (i == page)
					indicator.setMarked(true);
				else
					indicator.setMarked(false);
			}
		}
	}
	
	@Override
	public void pageWillChange(int page) {
		
	}

	@Override
	public void pageWillAutoChange(int page) {
		
	}
	
	/**
	 * Keeps exactly one of the two stacked buttons visible, based on the current countdown
	 * availability.
	 */
	private void refreshCountDown() {
		if (JBCInAppService.availableCountDownWithInterval(JBCInAppService.getCountDownDuration())) {
			limitedPurchaseButton.setVisibility(View.VISIBLE);
			purchaseButton.setVisibility(View.INVISIBLE);
			
		} else {
			limitedPurchaseButton.setVisibility(View.INVISIBLE);
			purchaseButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs on the UI thread each tick; once the countdown is over it stops the timer and swaps to
	 * the regular button, so the last tick is also the one that ends ticking.
	 */
	private void countDown() {
		if (JBCInAppService.availableCountDownWithInterval(JBCInAppService.getCountDownDuration())) {
			// Same format as the intro tag: the upper-cased limited-time label, two spaces, then
			// the remaining time string.
			limitedPurchaseButton.addTagTitle(String.format("%1$s  %2$s", JBResource.getString("iap_limited_time").toUpperCase(), JBCInAppService.getCountDownString(JBCInAppService.getCountDownDuration())));
			
		} else {
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer.purge();
				countDownTimer = null;
			}
			
			refreshCountDown();
		}
	}

}

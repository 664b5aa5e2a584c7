/*
 * Shows a strip of store promotions, one swipeable page for each app whose package is not
 * installed, under a small title image flanked by two hairlines, with a dark overlay while the
 * strip is pressed and dot indicators when there is more than one page. Static helpers decide
 * which promotions exist and map each promotion name to its icon, title, store intent and log
 * label. The constructor builds every child, measures the pager once and fixes this view's size;
 * onLayout then places the children using that measured size. The pager adapter creates a
 * PromotionView for each name and positions it itself. A tap notifies the listener, blocks input,
 * opens the store page and unblocks after a delay, while page scrolling only refreshes the dot
 * alphas.
 */
package com.privodex.social.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JBSocialSharePromotionView extends ViewGroup {

	private static final String TAG = "SharePromoView";
	
	private OnPromotionListener promotionListener;
	
	public static float getPromotionViewHeight() {
		// Total height includes the band above the pager where the title image and lines sit; the
		// pager itself gets getPromotionPagerHeight and is laid out flush with the bottom.
		return JBDevice.getScreenType().isTablet() ? JBResource.getPx(82) * JBSocialShareView.getTabletScaleRatio() : JBResource.getPx(74);
	}
	
	public static float getPromotionPagerHeight() {
		return JBDevice.getScreenType().isTablet() ? JBResource.getPx(66) * JBSocialShareView.getTabletScaleRatio() : JBResource.getPx(66);
	}
	
	public static boolean getAvailablePromotionView() {
		return getAvailableBannerCount() > 0;	
	}
	
	/**
	 * Checks the same two packages as getAvailablePromotionNames, so the dot count here matches
	 * the page count there; the result is 0, 1 or 2.
	 */
	public static int getAvailableBannerCount() {
		int count = 0;
		count += !JBFeature.getInstalledPackage("com.privodex.Moldiv") ? 1 : 0;
		count += !JBFeature.getInstalledPackage("com.privodex.fxfree") ? 1 : 0;
		return count;
	}
	
	/**
	 * Every call has a side effect: it reads the counter, writes counter+1 and commits
	 * synchronously, so each new adapter flips the order. Example: a stored 3 becomes 4, and since
	 * 3 % 2 == 1 the list [picsplay, moldiv] is reversed to [moldiv, picsplay]; with one or no
	 * entries the order is left alone.
	 */
	public static List<String> getAvailablePromotionNames(Context context) {
		
		List<String> array = new ArrayList<String>();
		
		// 노출 순서 결정 카운트
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		int promotionNameCount = pref.getInt("promotionNameCount", 0);
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("promotionNameCount", promotionNameCount + 1);
		editor.commit();
		
		if (!JBFeature.getInstalledPackage("com.privodex.fxfree")) {
			array.add("picsplay");
		}
		if (!JBFeature.getInstalledPackage("com.privodex.Moldiv")) {
			array.add("moldiv");
		}
		
		// 2개 이상일 경우, 순서를 번갈아서 노출 시킨다.
		if (array.size() >= 2 && promotionNameCount % 2 == 1) {
			Collections.reverse(array);
		}

		return array;
	}
	
	/**
	 * Only "picsplay" and "moldiv" map to a drawable; any other name gives null, and a null name
	 * throws because equals is called on it. The three lookups below follow the same rule.
	 */
	public static Drawable getDrawable(String promotionName) {
		return promotionName.equals("picsplay") ? JBResource.getDrawable("save_picsplay_i") : 
			promotionName.equals("moldiv") ? JBResource.getDrawable("save_moldiv_i") : 
			null;
	}
	
	public static String getTitle(String promotionName) {
		return promotionName.equals("picsplay") ? JBResource.getString("settings_picsplay") : 
			promotionName.equals("moldiv") ? JBResource.getString("settings_moldiv") : 
			null;
	}
	
	/**
	 * The store URI uses the package whose absence made the name available, so "picsplay" opens
	 * the fxfree listing, matching the check in getAvailablePromotionNames.
	 */
	public static Intent getIntent(String promotionName) {
		return promotionName.equals("picsplay") ? new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://details?id=com.privodex.fxfree")) : 
							
			promotionName.equals("moldiv") ? new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://details?id=com.privodex.Moldiv")) : 
							
			null;
	}
	
	public static String getLogName(String promotionName) {
		return promotionName.equals("picsplay") ? "PicsPlay" : 
			promotionName.equals("moldiv") ? "Moldiv" : 
			null;
	}
	
	/**
	 * When the widest button size is larger than the room available, returns a fifth of the
	 * shortfall, which callers subtract from their left margins to pull content outward on narrow
	 * screens. Example phone: if getPx(340) is 340 and the display width minus getPx(20) is 300,
	 * the offset is (340 - 300) / 5 = 8; with enough room it is 0.
	 */
	private static float getMarginOffset() {
		
		float buttonWidth, buttonMaxWidth;
		
		if (JBDevice.getScreenType().isTablet()) {
			buttonMaxWidth = JBResource.getPx(420) * JBSocialShareView.getTabletScaleRatio();
			buttonWidth = JBDevice.getDisplaySize().width / JBSocialShareView.getTabletScaleRatio();
		} else {
			buttonMaxWidth = JBResource.getPx(340);
			buttonWidth = JBDevice.getDisplaySize().width - JBResource.getPx(20);
		}
		
		return buttonMaxWidth < buttonWidth ? 0 : (buttonMaxWidth - buttonWidth) / 5;
		
	}
	
	/**
	 * Starts from a 22-unit gap and shrinks it by a fifth of the same phone shortfall used in
	 * getMarginOffset; with enough room the gap stays at 22.
	 */
	private static float getLineMarginWidth() {
		
		float buttonWidth = JBResource.getPx(340);
		float screenWidth = JBDevice.getDisplaySize().width - JBResource.getPx(20);
		
		float productGap = JBResource.getPx(22);
		
		if (buttonWidth < screenWidth) {
		} else {
			productGap -= (buttonWidth - screenWidth) / 5;
		}
		
		return productGap;
	}
	
	/**
	 * Hairline of 0.5 units, scaled on tablets, then clamped to at least one pixel so the line
	 * never collapses to zero height.
	 */
	private static float getLineHeight() {
		
		float lineHeight = JBResource.getPx(0.5f);
		
		// 태블릿 Scaling.
		if (JBDevice.getScreenType().isTablet()) {
			lineHeight *= JBSocialShareView.getTabletScaleRatio();
		}
		
		if (lineHeight < 1) {
			lineHeight = 1;
		}
		
		return lineHeight;

	}
	
	private View lineLeft, lineRight;
	private ImageView lineTitle;
	private View overlayView;
	private PromotionViewPager viewPager;
	/**
	 * One dot per banner, filled only when more than one banner exists; refreshPageView and
	 * onLayout both do nothing with it when it is empty.
	 */
	private List<ImageView> pageViewList;
	
	/**
	 * Receives the pager's raw touches from the touch listener below rather than from this view's
	 * own dispatch.
	 */
	private GestureDetector viewPagerGestureDetector;
	
	public JBSocialSharePromotionView(Context context, int width) {
		super(context);
		
		lineLeft = new View(context);
		lineRight = new View(context);
		
		int lineColor = 0x33DDDDDD;
		
		lineLeft.setBackgroundColor(lineColor);
		lineRight.setBackgroundColor(lineColor);
		
		lineTitle = new ImageView(context);
		lineTitle.setImageDrawable(JBResource.getDrawableForTablet("save_privodex", 240));
		
		overlayView = new View(context);
		overlayView.setBackgroundColor(0x4C000000);
		overlayView.setAlpha(0);
		
		viewPagerGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				
				// Reads the page shown at tap time, so the tap always acts on the visible
				// promotion.
				int position = viewPager.getCurrentItem();
				PromotionViewPagerAdapter adapter = (PromotionViewPagerAdapter) viewPager.getAdapter();

				if (promotionListener != null) {
					promotionListener.onPromotionViewClicked(adapter.getItem(position));
				}
				
				// 클릭시, 0.5초 동안 모든 터치 무시.
				JBCInteraction.beginIgnoringAllEvents();
				
				// Unblocking is scheduled after the launch so touches resume even if this view
				// stays on screen.
				JBFeature.startActivity(getIntent(adapter.getItem(position)));
				
				JBThread.runAsync(new Runnable() {
					
					@Override
					public void run() {
						JBCInteraction.endIgnoringAllEvents();
					}
				}, 0.5f);
				
				// The result is not used for consumption; the pager's touch listener returns false
				// regardless.
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
			
		});
		
		viewPager = new PromotionViewPager(context);
		// The pager is measured only here, with the exact width and pager height; onLayout and
		// instantiateItem read these measured sizes, and the adapter is set afterwards so pages
		// see a non-zero width.
		viewPager.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) getPromotionPagerHeight(), MeasureSpec.EXACTLY));
		viewPager.setAdapter(new PromotionViewPagerAdapter(context));
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				viewPagerGestureDetector.onTouchEvent(event);
				onViewPagerTouched(event);
				// Returning false lets the ViewPager handle the same event, so swiping still works
				// alongside the tap detection.
				return false;
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				onViewPagerScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}


		});

		// Fixes this view's size from the constructor width and getPromotionViewHeight.
		setMeasuredDimension(width, (int) getPromotionViewHeight());
		
		// Children are drawn in add order, so the overlay sits behind the pager, lines and title,
		// and the dots added later are drawn on top.
		addView(overlayView);
		addView(viewPager);
		addView(lineLeft);
		addView(lineRight);
		addView(lineTitle);
		
		pageViewList = new ArrayList<ImageView>();
		
		// Dots are only created for two or more banners; the first is fully opaque to match the
		// pager's initial page 0.
		if (getAvailableBannerCount() > 1) {
			for (int i = 0; i < getAvailableBannerCount(); i++) {
				ImageView pageView = new ImageView(context);
				pageViewList.add(pageView);
				pageView.setImageDrawable(JBResource.getDrawable("save_pagination"));
				
				if (i == 0) {
					pageView.setAlpha(1f);
					
				} else {
					pageView.setAlpha(0.4f);
				}
				
				addView(pageView);
			}
		}
	}
	
	/**
	 * One promotion page: the icon on the left, with the title and the download prompt stacked in
	 * a text column to its right.
	 */
	public class PromotionView extends ViewGroup {
		
		private int iconLength = getIconLength();
		private ImageView iconView;
		private TextView titleTextView;
		private TextView downloadTextView;
		
		public PromotionView(Context context, String promotionName) {
			super(context);
			
			iconView = new ImageView(context);
			iconView.setImageDrawable(getDrawable(promotionName));
			
			titleTextView = new TextView(context);
			titleTextView.setText(getTitle(promotionName));
			titleTextView.setTextColor(0xFFE5E5E5);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTitleTextSize());
			titleTextView.setGravity(Gravity.LEFT);
			
			downloadTextView = new TextView(context);
			downloadTextView.setText(JBResource.getString("download_now"));
			downloadTextView.setTextColor(0xFF40B1DD);
			downloadTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDownloadTextSize());
			downloadTextView.setGravity(Gravity.LEFT);
			
			addView(iconView);
			addView(titleTextView);
			addView(downloadTextView);
			
		}
		
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			
			float marginOffset = getMarginOffset();
			
			int width = r - l;
			int height = b - t;
			
			int left, right, top, bottom;
					
			// Centres the icon vertically, nudged upward by the Y offset; the left edge is the
			// padding minus the shared margin offset, so on a narrow phone with an offset of 8 the
			// icon starts 8 units further left.
			top = (int) ((height - iconLength) / 2.0f - getIconPaddingOffsetY());
			bottom = top + iconLength;
			left = (int) (getIconPaddingOffsetX() - marginOffset);
			right = left + iconLength;
			
			iconView.layout(left, top, right, bottom);
			
			int iconBottom = bottom;
			
			// The text column runs from a gap past the icon's right edge to a small inset from the
			// right. The title starts one unit below the icon top, and the download text is
			// anchored to the icon bottom: it starts 15 units above it and is 14 tall, ending one
			// unit above it.
			left = right + getTextRightOffset();
			right = width - getTextRightSize();
			top = top + getTextTopOffset();
			bottom = top + getTextBottomOffset();
			
			titleTextView.layout(left, top, right, bottom);
			
			top = iconBottom - getDownloadTextTopOffset();
			bottom = top + getDownloadTextBottomOffset();
			
			downloadTextView.layout(left, top, right, bottom);
		}
		
		private int getIconLength() {
			return JBDevice.getScreenType().isTablet() ? (int) (JBResource.getPxInt(34) * JBSocialShareView.getTabletScaleRatio()) : JBResource.getPxInt(34);
		}
		
		private int getIconPaddingOffsetX() {
			return JBDevice.getScreenType().isTablet() ? (int) (JBResource.getPxInt(53) * JBSocialShareView.getTabletScaleRatio()) : JBResource.getPxInt(36);
		}
		
		private float getIconPaddingOffsetY() {
			return JBDevice.getScreenType().isTablet() ? JBResource.getPx(2) * JBSocialShareView.getTabletScaleRatio() + JBResource.getPx(4) : JBResource.getPx(2);
		}
		
		private float getTitleTextSize() {
			return JBDevice.getScreenType().isTablet() ? 13 * JBSocialShareView.getTabletScaleRatio() : 13;
		}
		
		private int getTextTopOffset() {
			return JBResource.getPxInt(1);
		}
		
		private float getDownloadTextSize() {
			return JBDevice.getScreenType().isTablet() ? 9 * JBSocialShareView.getTabletScaleRatio() : 9;
		}
		
		private int getTextBottomOffset() {
			return JBDevice.getScreenType().isTablet() ? (int) (JBResource.getPxInt(20) * JBSocialShareView.getTabletScaleRatio()) : JBResource.getPxInt(20);
		}
		
		private int getDownloadTextTopOffset() {
			return JBDevice.getScreenType().isTablet() ? (int) (JBResource.getPxInt(15) * JBSocialShareView.getTabletScaleRatio()) : JBResource.getPxInt(15);
		}
		
		private int getDownloadTextBottomOffset() {
			return JBDevice.getScreenType().isTablet() ? (int) (JBResource.getPxInt(14) * JBSocialShareView.getTabletScaleRatio()) : JBResource.getPxInt(14);
		}
		
		private int getTextRightSize() {
			return JBDevice.getScreenType().isTablet() ? (int) (JBResource.getPxInt(5) * JBSocialShareView.getTabletScaleRatio()) : JBResource.getPxInt(5);
		}
		
		private int getTextRightOffset() {
			return JBDevice.getScreenType().isTablet() ? (int) (JBResource.getPxInt(17) * JBSocialShareView.getTabletScaleRatio()) : JBResource.getPxInt(11);
		}
		
	}

	/**
	 * The name list is fixed when the adapter is built, and building it advances the order
	 * counter.
	 */
	public class PromotionViewPagerAdapter extends PagerAdapter {

		private List<String> promotionNames;
		
		public PromotionViewPagerAdapter(Context context) {
			promotionNames = getAvailablePromotionNames(context);
		}
		
		@Override
		public int getCount() {
			return promotionNames.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Uses identity, which holds because instantiateItem returns the same String instance
			// it stores as the view's tag.
			return view.getTag() == object;
		}
		
		public String getItem(int position) {
			return promotionNames.get(position);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are placed side by side by hand: with a width of 720, page 1 spans 720 to
			// 1440.
			int horizontalOffset = position * container.getMeasuredWidth();
			
			String promotionName = promotionNames.get(position);
			PromotionView promoView = new PromotionView(container.getContext(), promotionName);
			promoView.setTag(promotionName);
			
			// Inserting at index 0 puts each new page at the front of the container's child list.
			container.addView(promoView, 0);
			
			promoView.measure(MeasureSpec.makeMeasureSpec(container.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(container.getMeasuredHeight(), MeasureSpec.EXACTLY));
			promoView.layout(horizontalOffset, 0, container.getMeasuredWidth() + horizontalOffset, container.getMeasuredHeight());
			
			return promotionName;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The child is looked up by index and removed only when its tag is the same object as
			// the destroyed item.
			PromotionView view = (PromotionView) container.getChildAt(position);
			if (view.getTag() == object) {
				container.removeView(view);
			}
		}
		
	}
	
	/**
	 * Adds no behaviour to ViewPager; it only gives the pager its own type in this class.
	 */
	public class PromotionViewPager extends ViewPager {

		public PromotionViewPager(Context context) {
			super(context);
		}
		
	}

	/**
	 * Highlights the dot whose index equals the pager's current item and dims the rest to 0.4.
	 */
	private void refreshPageView() {
		for (int i = 0; i < pageViewList.size(); i++) {
			ImageView pageView = pageViewList.get(i);
			
			if (i == viewPager.getCurrentItem()) {
				pageView.setAlpha(1f);
				
			} else {
				pageView.setAlpha(0.4f);
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
		int width = right - left;
		int height = bottom - top;
		
		float marginOffset = getMarginOffset();
		
		// Line View
		int lineStartWidth = (int) (getLineMarginLength() - marginOffset);
		// The right line ends at the same distance from the right edge as the left line starts
		// from the left edge; with a width of 720 and a start of 22, it ends at 698.
		int lineEndWidth = width - lineStartWidth;
		
		// Centres the hairline inside the top band of getLineTop height, so the lines pass through
		// the middle of the title image row.
		int lineTop = (int) ((getLineTop() - getLineHeight()) / 2);
		int lineBottom = lineTop + (int) getLineHeight();
		
		int lineTitleWidth = getLineTitleWidth();
		int lineTitleHeight = getLineTitleHeight();
		
		int lineTitleLeft = (width - lineTitleWidth) / 2;
		int lineTitleRight = lineTitleLeft + lineTitleWidth;
		int lineTitleTop = 0;
		int lineTitleBottom = lineTitleTop + lineTitleHeight;
		
		lineTitle.layout(lineTitleLeft, lineTitleTop, lineTitleRight, lineTitleBottom);
		lineLeft.layout(lineStartWidth, lineTop, lineTitleLeft, lineBottom);
		lineRight.layout(lineTitleRight, lineTop, lineEndWidth, lineBottom);
		
		// The overlay spans from the line top to the bottom, tinting the whole banner area while
		// it is pressed.
		overlayView.layout(0, lineTop, width, height);
		
		int viewPagerWidth = viewPager.getMeasuredWidth();
		int viewPagerHeight = viewPager.getMeasuredHeight();
		
		viewPager.layout(0, height - viewPagerHeight, viewPagerWidth, height);
		// Runs on every layout pass, prompting the pager to recheck its pages against the adapter.
		viewPager.getAdapter().notifyDataSetChanged();
		
		// 갯수에 따른, 페이지 View
		int pageViewRectLength = getPageViewLength();
		int pageViewPadding = pageViewRectLength;

		// n dots with dot-sized gaps between them take 2n - 1 dot lengths. Example: two dots of
		// length 3 give 9, so with a width of 720 the first dot starts at (720 - 9) / 2 = 355 and
		// the second at 361.
		int pageViewWidth = pageViewRectLength * (pageViewList.size() * 2 - 1);
		left = (width - pageViewWidth) / 2;
		// The dot row is measured upward from the bottom edge, so it overlays the lower part of
		// the pager.
		top = height - getPagePaddingOffsetY();
		
		for (int i = 0; i < pageViewList.size(); i++) {
			ImageView pageView = pageViewList.get(i);
			pageView.layout(left, top, left + pageViewRectLength, top + pageViewRectLength);
			left += pageViewPadding * 2;
		}
	}
	
	private int getLineTitleWidth() {
		return JBDevice.getScreenType().isTablet() ? (int) (JBResource.getPxInt(98) * JBSocialShareView.getTabletScaleRatio()) : JBResource.getPxInt(98);
	}
	
	private int getLineTitleHeight() {
		return JBDevice.getScreenType().isTablet() ? (int) (JBResource.getPxInt(8) * JBSocialShareView.getTabletScaleRatio()) : JBResource.getPxInt(8);
	}
	
	private float getLineTop() {
		// Tablets scale the integer pixel value and phones use the float value; both define the
		// band that centres the hairline.
		return JBDevice.getScreenType().isTablet() ? JBResource.getPxInt(8) * JBSocialShareView.getTabletScaleRatio() : JBResource.getPx(8);
	}
	
	private int getPageViewLength() {
		return JBDevice.getScreenType().isTablet() ? (int) (JBResource.getPxInt(3) * JBSocialShareView.getTabletScaleRatio()) : JBResource.getPxInt(3);
	}
	
	public int getPagePaddingOffsetY() {
		return JBDevice.getScreenType().isTablet() ? (int) (JBResource.getPxInt(16) * JBSocialShareView.getTabletScaleRatio()) : JBResource.getPxInt(13);
	}
	
	private float getLineMarginLength() {
		// On tablets the scaled margin is truncated to whole pixels before being returned as a
		// float.
		return JBDevice.getScreenType().isTablet() ? (int) (JBResource.getPxInt(22) * JBSocialShareView.getTabletScaleRatio()) : JBResource.getPx(22);
	}
	
	public void setOnPromotionListener(OnPromotionListener promotionListener) {
		this.promotionListener = promotionListener;
	}

	/**
	 * Called with the current page's name before the store page is launched, and only when a
	 * listener has been set.
	 */
	public static interface OnPromotionListener {
		public abstract void onPromotionViewClicked(String promotionName);
	}
	
	/**
	 * Ignores the scroll values and recomputes the dots from the pager's current item on each
	 * scroll callback.
	 */
	public void onViewPagerScrolled(int position, float positionOffset, int positionOffsetPixels) {
		refreshPageView();
	}
	
	/**
	 * The overlay appears on the first touch and clears on release or cancel; move events fall
	 * through to the default case, so the overlay stays visible during a swipe.
	 */
	public void onViewPagerTouched(MotionEvent event) {
		switch (event.getActionMasked()) {
		
		case MotionEvent.ACTION_DOWN:
			overlayView.setAlpha(1);
			break;
			
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			overlayView.setAlpha(0);
			break;
			
		default:
			break;
		}
	}

}

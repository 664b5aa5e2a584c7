/*
 * Builds a rounded settings card that holds a strip of upgrade banner images above a shop menu
 * row, and reports a tap on either one to a Listener. The constructor computes all sizes first and
 * then builds the views from them, so initViewSize must run before initShopLayout.
 * startAutoScrolling starts a Timer that every 40 ms posts moveScrollView to the card's parent
 * view; each call slides the banner strip left and wraps it back to zero. stopAutoScrolling
 * cancels the timer, and release detaches and drops the views.
 */
package com.privodex.rookie.setting;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBRoundedLinearLayout;
import com.privodex.rookie.ui.horizontallistview.HorizontalListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SettingContentShopControl {

	private static final String TAG = "Setting_ShopControl";

	public JBRoundedLinearLayout contentLayout;

	private SettingBannerAdapter shopBannerAdapter;
	private HorizontalListView shopBannerListView;
	private RelativeLayout shopButtonLayout;

	private JBSize<Integer> shopLayoutSize;
	private JBSize<Integer> shopBannerListSize;
	private JBSize<Integer> shopButtonMenuSize;
	private JBSize<Integer> shopIconSize, shopTextViewSize;

	private Listener listener;

	protected int menuLayoutMargin;
	protected int menuSubViewSpacingRight;
	protected int menuFontSize;

	public interface Listener {

		void shopControlClicked(SettingContentShopControl shopControl);

	}

	public SettingContentShopControl(Context context) {
		initViewSize();
		initShopLayout(context);
	}

	/**
	 * The card's content height is the banner height plus the button row height, so a 120 banner
	 * and a 48 row give 168.
	 */
	protected void initViewSize() {

		// 기본 사이즈
		int contentLayoutWidth = SettingContent.getSettingContentLayoutWidth();

		// 광고 배너
		shopBannerListSize = new JBSize<Integer>(contentLayoutWidth, (int)JBResource.getDimension("setting_shop_banner_list_height"));

		// Enter 버튼 자리
		shopButtonMenuSize = new JBSize<Integer>(contentLayoutWidth, (int)JBResource.getDimension("setting_title_menu_height"));

		// 레이아웃 크기
		shopLayoutSize = new JBSize<Integer>(contentLayoutWidth, shopButtonMenuSize.height + shopBannerListSize.height);

		int iconSideLength = (int)JBResource.getDimension("setting_shop_icon_length");
		shopIconSize = new JBSize<Integer>(iconSideLength, iconSideLength);

		shopTextViewSize = new JBSize<Integer>(contentLayoutWidth, iconSideLength);

		// 폰트 크기
		menuFontSize = SettingContent.getSettingMenuFontSize();
		menuSubViewSpacingRight = (int)JBResource.getDimension("setting_title_sub_view_spacing_right");
		menuLayoutMargin = SettingContent.getSettingMenuLayoutMargin();

	}


	// 상점 (광고 스타일) 프레임
	private void initShopLayout(Context context) {

		// The height adds menuLayoutMargin twice to match the top and bottom padding set below, so
		// both rows keep their full heights inside the padding.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(shopLayoutSize.width, shopLayoutSize.height + menuLayoutMargin*2);
		contentLayout = new SettingRoundedLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setClipChildren(true);
		contentLayout.setLayoutParams(params);
		contentLayout.setPadding(0, menuLayoutMargin, 0, menuLayoutMargin);

		// 리스트
        ArrayList<String> bannerResourceList = new ArrayList<String>();
		bannerResourceList.add("setting/iap_upgrade_01.jpg");
		bannerResourceList.add("setting/iap_upgrade_02.jpg");
		bannerResourceList.add("setting/iap_upgrade_03.jpg");
		bannerResourceList.add("setting/iap_upgrade_04.jpg");
		bannerResourceList.add("setting/iap_upgrade_05.jpg");
		bannerResourceList.add("setting/iap_upgrade_06.jpg");
		bannerResourceList.add("setting/iap_upgrade_07.jpg");

		// After the adapter is created, the list width is set to the banner height times the
		// adapter count, one square cell per banner; a height of 100 with seven banners gives 700.
		shopBannerAdapter = new SettingBannerAdapter(context, bannerResourceList);

		// 최대 값으로 가로값을 조정
		shopBannerListSize.width = shopBannerListSize.height * shopBannerAdapter.getCount();

		// listView
		params = new RelativeLayout.LayoutParams(shopBannerListSize.width, shopBannerListSize.height);

		shopBannerListView = new HorizontalListView(context);
		shopBannerListView.setAdapter(shopBannerAdapter);
		shopBannerListView.setLayoutParams(params);
		// A press selects the view. A release fires shopButton only if the release point is inside
		// the view's on-screen rectangle, so dragging off the banner cancels the tap. Returning
		// true consumes every event, so the view's own onTouchEvent is not called.
		shopBannerListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
					
					view.setSelected(true);
					break;
					
				case MotionEvent.ACTION_UP:
					
					view.setSelected(false);
					
					Rect hitRectangle = new Rect();
					view.getGlobalVisibleRect(hitRectangle);
					
					if (hitRectangle.contains((int)event.getRawX(), (int)event.getRawY())) {
						shopButton();
					}
					
					break;

				default:
					break;
					
				}
				
				return true;
				
			}
			
		});

		// moveScrollView resets the strip once the size of its offset reaches one resource width
		// times the banner count.
		bannerScrollMax = shopBannerAdapter.getResourceSize().width * bannerResourceList.size();
		
		// button
		shopButtonLayout = SettingContent.createMenuLayout(context, "setting_shop", JBResource.getString("settings_shop"), menuFontSize, shopButtonMenuSize, shopIconSize, shopTextViewSize, false);
		// Clicks on the button row take the same shopButton path as banner taps.
		shopButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shopButton();
			}
		});

		// 이동 아이콘
		params = new RelativeLayout.LayoutParams(shopIconSize.width, shopIconSize.height);
		// The arrow icon sits at the row's right edge, centered vertically and inset by
		// menuSubViewSpacingRight.
		params.setMargins(0, 0, menuSubViewSpacingRight, 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		ImageView chooseMenuView = new ImageView(context);
		chooseMenuView.setImageDrawable(JBResource.getDrawable("setting_shop_go"));
		chooseMenuView.setLayoutParams(params);

		shopButtonLayout.addView(chooseMenuView);


		contentLayout.addView(shopBannerListView);
		contentLayout.addView(shopButtonLayout);

	}

	/**
	 * This method does not cancel the timer. After it runs, timer ticks find contentLayout null
	 * and post nothing, so callers should still call stopAutoScrolling.
	 */
	public void release() {

		// 중지
		shopBannerListView.setAdapter(null);

		// 캐시 클리어
		shopBannerAdapter.clearCache();

		// 레이아웃 제거
		shopButtonLayout.removeAllViews();

		contentLayout.removeAllViews();

        contentLayout = null;
		shopBannerListView = null;
		shopBannerAdapter = null;
		shopButtonLayout = null;

		listener = null;

	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void startAutoScrolling() {

		// While a timer exists, repeated calls do nothing, so ticks never double up.
		if (scrollTimer == null) {

			scrollTimer = new Timer();

			if (scrollerSchedule != null) {
				scrollerSchedule.cancel();
				scrollerSchedule = null;
			}

			scrollerSchedule = new TimerTask() {

				@Override
				public void run() {

					// The task runs on the timer thread. It copies the field into a local and
					// posts the move to the parent view, so the translation changes on the UI
					// thread. Without a parent nothing moves.
					JBRoundedLinearLayout layout = SettingContentShopControl.this.contentLayout;
					if (layout != null) {

						ViewParent rootView = layout.getParent();

						if (rootView != null && rootView instanceof View) {

							((View) rootView).post(new Runnable() {
								@Override
								public void run() {
									moveScrollView();
								}
							});

						}

					}

				}

			};

			// The first tick comes after 40 ms and then every 40 ms, about 25 ticks a second.
			scrollTimer.schedule(scrollerSchedule, 40, 40);

		}

	}

	protected void moveScrollView() {

		if (shopBannerListView != null) {

			// Each tick moves the strip further left by JBResource.getPx(0.6f). If that returned
			// 1.2 and the maximum were 840, the wrap would come after 700 ticks, about 28 seconds.
			bannerScrollPos = shopBannerListView.getTranslationX() - JBResource.getPx(0.6f);

			// The translation is negative, so its absolute value is compared with the maximum.
			if (Math.abs(bannerScrollPos) >= bannerScrollMax) {

				bannerScrollPos = 0;
			}

			shopBannerListView.setTranslationX(bannerScrollPos);
		}

	}

	protected float bannerScrollPos;
	protected float bannerScrollMax;

	protected Timer scrollTimer;
	protected TimerTask scrollerSchedule;

	/**
	 * Both fields are nulled because a cancelled Timer cannot schedule again; a later
	 * startAutoScrolling then builds fresh ones.
	 */
	public void stopAutoScrolling() {

		if (scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer = null;
		}
		
		if (scrollerSchedule != null) {
			scrollerSchedule.cancel();
			scrollerSchedule = null;
		}

	}

	/**
	 * The analytics event is always logged; the listener is told only if one is set.
	 */
	private void shopButton() {
		JBCLog.logEvent("Settings", JBCLog.getParams("All", "Shop"));
		if (listener != null) {
			listener.shopControlClicked(this);
		}
	}

}

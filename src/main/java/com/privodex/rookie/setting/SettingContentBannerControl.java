/*
 * Builds two stacked promotional banner views, one for each value of BannerAppName, and reports
 * taps on them. The constructor reads the sizes first, then creates the vertical container, then
 * each banner, and adds them in that order. Each banner picks one of two background assets at
 * random and records a matching log label. createPromotionLayout shares and overwrites the size
 * fields on every call. A touch on a banner's background or icon sets appName, logs analytics
 * events and notifies the registered Listener.
 */
package com.privodex.rookie.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBStateList;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.ui.JBRoundedLinearLayout;

import java.util.Random;

public class SettingContentBannerControl {
	
	private final String TAG = "BannerControl";
	
	/**
	 * Each constant maps to a store Uri and a package name from JBFeature, so callers can open or
	 * look up the tapped app.
	 */
	public enum BannerAppName {
		MOLDIV, PICSPLAY;
		public Uri asUri() {
			return (this == MOLDIV ? Uri.parse(JBFeature.getMoldivPath()) : (this == PICSPLAY ? Uri.parse(JBFeature.getPicsPlayPath()) : null));
		}
		public String asPackage() {
			return (this == MOLDIV ? JBFeature.getMoldivPackageName() : (this == PICSPLAY ? JBFeature.getPicsPlayPackageName() : null));
		}
	}
	
	/**
	 * Public vertical container that holds both banners, the MOLDIV banner first. It stays null
	 * after release().
	 */
	public LinearLayout contentLayout;
	
	private RelativeLayout bannerMoldivLayout;
	private RelativeLayout bannerPicsPlayLayout;
	
	/**
	 * The width comes from the settings content width. The height is overwritten by
	 * createPromotionLayout as top height plus bottom height, so after construction it holds the
	 * last banner's (PICSPLAY) value.
	 */
	private JBSize<Integer> promotionLayoutSize;
	/**
	 * The height is replaced per banner by the background bitmap's aspect-scaled height, not kept
	 * from the resource value.
	 */
	private JBSize<Integer> promotionTopLayoutSize;
	private JBSize<Integer> promotionBottomLayoutSize;
	private JBSize<Integer> promotionIconSize;
	private int promotionIconSpacingRight;
	private int promotionIconSpacingBottom;
	private JBSize<Integer> promotionTextLayoutSize;
	private int promotionTextSpacingBottom;
	private float promotionAppNameSize;
	private float promotionAppDescSize;
	private int promotionTextSpacingLeft;
	
	protected int menuLayoutMargin;
	
	/**
	 * Asset paths chosen at random in the init methods and passed to JBAssetUtil.getBitmap.
	 */
	private String bannerMoldivLayoutBannerName;
	private String bannerPicsPlayLayoutBannerName;
	
	/**
	 * "BannerA" or "BannerB", matching the chosen asset. It is sent with the PromotionBannerAB
	 * event on tap.
	 */
	private String bannerMoldivLayoutLogName;
	private String bannerPicsPlayLayoutLogName;
	
	// 프로모션(배너) 폰트 색상
	private final int PROMOTION_APP_NAME_TEXT_COLOR = Color.parseColor("#2f3336");
	private final int PROMOTION_DESC_TEXT_COLOR = Color.parseColor("#737b80");
	
	// 선택된 배너
	public BannerAppName appName;
	
	// 리스너
	private Listener listener;
	
	/**
	 * The order matters: initBannerLayout reads promotionLayoutSize.width set by initViewSize, and
	 * both banners must exist before they are added to contentLayout.
	 */
	public SettingContentBannerControl(Context context) {
		
		initViewSize();
		
		initBannerLayout(context);
		
		// 프로모션 레이아웃(MOLDIV)
		initPromotionMoldivLayout(context);
		
		// 프로모션 레이아웃(PICSPLAY)
		initPromotionPicsPlayLayout(context);
		
		// Added order decides vertical order in the LinearLayout, so MOLDIV sits above PICSPLAY.
		contentLayout.addView(bannerMoldivLayout);
		contentLayout.addView(bannerPicsPlayLayout);
		
	}
	
	// 뷰 사이즈 초기화
	protected void initViewSize() {
		
		int SETTING_CONTENT_LAYOUT_WIDTH = SettingContent.getSettingContentLayoutWidth();
		// Kept in a field because initPromotionMoldivLayout uses it later to add the gap below the
		// first banner.
		menuLayoutMargin = SettingContent.getSettingMenuLayoutMargin();
		
		// Every width that spans the banner is the same settings content width. Only heights and
		// spacings come from dimension resources.
		promotionLayoutSize = new JBSize<Integer>(SETTING_CONTENT_LAYOUT_WIDTH, (int) JBResource.getDimension("setting_promotion_layout_height"));
		promotionTopLayoutSize = new JBSize<Integer>(SETTING_CONTENT_LAYOUT_WIDTH, (int) JBResource.getDimension("setting_promotion_top_height"));
		promotionBottomLayoutSize = new JBSize<Integer>(SETTING_CONTENT_LAYOUT_WIDTH, (int) JBResource.getDimension("setting_promotion_bottom_height"));
		int tempIconLength = (int) JBResource.getDimension("setting_promotion_icon_length");
		// The icon is square, so both sides use one length.
		promotionIconSize = new JBSize<Integer>(tempIconLength, tempIconLength);
		promotionIconSpacingRight = (int) JBResource.getDimension("setting_promotion_icon_spacing_right");
		promotionIconSpacingBottom = (int) JBResource.getDimension("setting_promotion_icon_spacing_bottom");
		promotionTextLayoutSize = new JBSize<Integer>(SETTING_CONTENT_LAYOUT_WIDTH, (int) JBResource.getDimension("setting_promotion_text_layout_height"));
		promotionTextSpacingBottom = (int) JBResource.getDimension("setting_promotion_text_spacing_bottom");
		// Text sizes stay floats because setTextSize takes them in COMPLEX_UNIT_PX, so they are
		// applied as pixel values without further scaling.
		promotionAppNameSize = JBResource.getDimension("setting_promotion_app_name_text_size");
		promotionAppDescSize = JBResource.getDimension("setting_promotion_desc_text_size");
		promotionTextSpacingLeft = (int) JBResource.getDimension("setting_promotion_text_spacing_left");
		
	}
	
	private void initBannerLayout(Context context) {
		
		// 메뉴 전체 레이아웃
		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(promotionLayoutSize.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The container's height wraps its content, so it grows to the sum of both banner heights.
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(contentLayoutParams);
		
	}
	
	/***************************************
	 * 프로모션 레이아웃(MOLDIV)
	 ***************************************/
	private RelativeLayout initPromotionMoldivLayout(Context context) {
		
		// nextInt(2) returns 0 or 1, so each variant is chosen with equal chance on each
		// construction.
		int randomNum = (new Random()).nextInt(2);
		
		if (randomNum == 0) {
			bannerMoldivLayoutBannerName = "setting/setting_moldiv_banner_a.jpg";
			bannerMoldivLayoutLogName = "BannerA";
		} else {
			bannerMoldivLayoutBannerName = "setting/setting_moldiv_banner_b.jpg";
			bannerMoldivLayoutLogName = "BannerB";
		}
		
		bannerMoldivLayout = createPromotionLayout(context, "MOLDIV", bannerMoldivLayoutBannerName, "setting_moldiv_i", "MOLDIV", JBResource.getString("settings_moldiv"));
		// The banner's height and bottom padding grow by the same margin. Because padding shrinks
		// the content area by that amount, the inner rounded layout keeps its full size and a
		// blank gap of menuLayoutMargin appears below the MOLDIV banner. getLayoutParams() is
		// non-null here because createPromotionLayout set them.
		bannerMoldivLayout.getLayoutParams().height += menuLayoutMargin;
		bannerMoldivLayout.setPadding(0, 0, 0, menuLayoutMargin);
		
		return bannerMoldivLayout;
		
	}
	
	/***************************************
	 * 프로모션 레이아웃(PICSPLAY)
	 ***************************************/
	private RelativeLayout initPromotionPicsPlayLayout(Context context) {
		
		int randomNum = (new Random()).nextInt(2);
		
		if (randomNum == 0) {
			bannerPicsPlayLayoutBannerName = "setting/setting_pics_banner_a.jpg";
			bannerPicsPlayLayoutLogName = "BannerA";
		} else {
			bannerPicsPlayLayoutBannerName = "setting/setting_pics_banner_b.jpg";
			bannerPicsPlayLayoutLogName = "BannerB";
		}
		
		// No extra margin is added, so the PICSPLAY banner ends flush with the container.
		bannerPicsPlayLayout = createPromotionLayout(context, "PICSPLAY", bannerPicsPlayLayoutBannerName, "setting_picsplay_i", "PICSPLAY", JBResource.getString("settings_picsplay"));
		return bannerPicsPlayLayout;
		
	}
	
	/***************************************
	 * 프로모션 뷰 생성
	 ***************************************/
	private RelativeLayout createPromotionLayout(Context context, String tagString, String promotionBgAssetName, String iconImageViewAssetName, String textAppNameString, String textDescString) {
		
		// 프로모션 배경 이미지
		Bitmap promotionBitmap = JBAssetUtil.getBitmap(promotionBgAssetName);
		
		// 배경 레이아웃 높이
		promotionTopLayoutSize.height = promotionTopLayoutSize.width * promotionBitmap.getHeight() / promotionBitmap.getWidth();
		// The whole banner is the scaled image on top plus a fixed-height text strip below.
		promotionLayoutSize.height = promotionTopLayoutSize.height + promotionBottomLayoutSize.height;
		
		// 배너 전체 레이아웃
		RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(promotionLayoutSize.width, promotionLayoutSize.height);
		RelativeLayout bannerLayout = new RelativeLayout(context);
		bannerLayout.setLayoutParams(bannerLayoutParams);
		
		// The rounded layout gets its own params object with the same size as the outer banner, so
		// it fills it.
		RelativeLayout.LayoutParams promotionLayoutParams = new RelativeLayout.LayoutParams(promotionLayoutSize.width, promotionLayoutSize.height);
		
		// 프로모션 레이아웃
		JBRoundedLinearLayout promotionLayout = new SettingRoundedLayout(context);
		promotionLayout.setOrientation(LinearLayout.VERTICAL);
		promotionLayout.setGravity(Gravity.CENTER);
		// Clipping keeps the image and the pressed background inside the rounded shape.
		promotionLayout.setClipChildren(true);
		promotionLayout.setLayoutParams(promotionLayoutParams);
		
		// 배경 이미지뷰
		LinearLayout.LayoutParams promotionImageViewLayoutParams = new LinearLayout.LayoutParams(promotionTopLayoutSize.width, promotionTopLayoutSize.height);
		ImageView promotionBgImageView = new ImageView(context);
		promotionBgImageView.setId(JBFeature.generateViewId());
		promotionBgImageView.setLayoutParams(promotionImageViewLayoutParams);
		promotionBgImageView.setImageBitmap(promotionBitmap);
		// The tag is how the touch listener tells the banners apart, so it must be "MOLDIV" or
		// "PICSPLAY" (any case).
		promotionBgImageView.setTag(tagString);
		promotionBgImageView.setOnTouchListener(bannerTouchListener);
		
		// 텍스트 레이아웃
		LinearLayout.LayoutParams textLayoutLayoutParams = new LinearLayout.LayoutParams(promotionTextLayoutSize.width, promotionBottomLayoutSize.height);
		RelativeLayout textLayout = new RelativeLayout(context);
		textLayout.setId(JBFeature.generateViewId());
		textLayout.setLayoutParams(textLayoutLayoutParams);
		textLayout.setGravity(Gravity.CENTER);
		textLayout.setPadding(promotionTextSpacingLeft, 0, 0, 0);
		// The text strip copies its parent's pressed state. When the touch listener presses the
		// rounded layout, this strip shows the click color from the state list below.
		textLayout.setDuplicateParentStateEnabled(true);
		
		// 클릭 백그라운드
		int clickColor = Color.argb(255, 229, 229, 229);
		// Transparent normally and light gray (229,229,229) when pressed, giving visual feedback
		// for the tap.
		Drawable colorDrawable = JBStateList.getColorStateList(Color.TRANSPARENT, -1, clickColor, clickColor);
		
		// setBackground exists only from API 16, so older devices fall back to the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16)
			textLayout.setBackground(colorDrawable);
		else
			textLayout.setBackgroundDrawable(colorDrawable);
		
		// 텍스트 Sub 레이아웃
		RelativeLayout.LayoutParams textSubLayoutParams = new RelativeLayout.LayoutParams(promotionTextLayoutSize.width, promotionTextLayoutSize.height);
		// The name and description block is pinned to the bottom of the text strip, raised by
		// promotionTextSpacingBottom.
		textSubLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		textSubLayoutParams.setMargins(0, 0, 0, promotionTextSpacingBottom);
		RelativeLayout textSubLayout = new RelativeLayout(context);
		textSubLayout.setId(JBFeature.generateViewId());
		textSubLayout.setLayoutParams(textSubLayoutParams);
		
		// 텍스트 AppName
		RelativeLayout.LayoutParams appNameTextViewParams = new RelativeLayout.LayoutParams(promotionTextLayoutSize.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The name sits at the top and the description at the bottom of the sub layout, so its
		// height sets the gap between the two lines.
		appNameTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		TextView textAppNameTextView = new TextView(context);
		textAppNameTextView.setIncludeFontPadding(false);
		textAppNameTextView.setText(textAppNameString);
		textAppNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, promotionAppNameSize);
		textAppNameTextView.setTextColor(PROMOTION_APP_NAME_TEXT_COLOR);
		textAppNameTextView.setGravity(Gravity.CENTER_VERTICAL);
		textAppNameTextView.setLayoutParams(appNameTextViewParams);
		
		// 텍스트 Desc
		RelativeLayout.LayoutParams appDescTextViewParams = new RelativeLayout.LayoutParams(promotionTextLayoutSize.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		appDescTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		TextView textAppDescTextView = new TextView(context);
		textAppDescTextView.setIncludeFontPadding(false);
		textAppDescTextView.setText(textDescString);
		textAppDescTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, promotionAppDescSize);
		textAppDescTextView.setTextColor(PROMOTION_DESC_TEXT_COLOR);
		textAppDescTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textAppDescTextView.setLayoutParams(appDescTextViewParams);
		
		// 아이콘 이미지뷰
		RelativeLayout.LayoutParams iconImageViewlayoutParams = new RelativeLayout.LayoutParams(promotionIconSize.width, promotionIconSize.height);
		// The icon is placed in the outer banner at the bottom-right, offset by the spacing
		// values, so it can overlap the image and text strip.
		iconImageViewlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iconImageViewlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		iconImageViewlayoutParams.setMargins(0, 0, promotionIconSpacingRight, promotionIconSpacingBottom);
		ImageView iconImageView = new ImageView(context);
		iconImageView.setImageDrawable(JBResource.getDrawable(iconImageViewAssetName));
		iconImageView.setLayoutParams(iconImageViewlayoutParams);
		// It shares the tag and listener with the background image, so tapping the icon behaves
		// like tapping the banner. Its parent is the outer banner rather than the rounded layout.
		iconImageView.setTag(tagString);
		iconImageView.setOnTouchListener(bannerTouchListener);
		
		// 텍스트 레이어
		textSubLayout.addView(textAppNameTextView);
		textSubLayout.addView(textAppDescTextView);
		textLayout.addView(textSubLayout);
		
		// 배경 레이어
		promotionLayout.addView(promotionBgImageView);
		promotionLayout.addView(textLayout);
		
		// 선 레이어 생성
		View lineView = SettingContent.createLineView(context);
		// Places the divider exactly at the boundary between the image and the text strip.
		lineView.setY(promotionTopLayoutSize.height);
		
		// The later views are added after the rounded layout, so the line and the icon are drawn
		// on top of it.
		bannerLayout.addView(promotionLayout);
		bannerLayout.addView(lineView);
		bannerLayout.addView(iconImageView);
		
		return bannerLayout;
		
	}
	
	
	/******************************************************************************************
	 * 배너 터치 리스너
	 ******************************************************************************************/
	private View.OnTouchListener bannerTouchListener = new View.OnTouchListener() {
	
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			
			// Returning true for every event keeps this view as the touch target, so the later UP
			// or CANCEL of the same gesture arrives here.
			switch (event.getAction()) {
			
				case MotionEvent.ACTION_DOWN:
					((ViewGroup)view.getParent()).setPressed(true);
					break;
				case MotionEvent.ACTION_UP:
					
					((ViewGroup)view.getParent()).setPressed(false);
					
					// An UP event sets appName from the tag and logs the general, platform and A/B
					// events before the listener is told. An unknown tag skips that block but
					// still notifies the listener.
					if (((String)view.getTag()).equalsIgnoreCase("MOLDIV")) {
						// MOLDIV
						appName = BannerAppName.MOLDIV;
						
						JBCLog.logEvent("Settings", JBCLog.getParams("All", "Moldiv"));
						JBCLog.logEvent("PromotionPlatform", JBCLog.getParams("Settings", "Moldiv"));
						// The A/B label is set during construction, so this event carries which
						// background variant was shown.
						if (bannerMoldivLayoutLogName != null)
							JBCLog.logEvent("PromotionBannerAB", JBCLog.getParams("Settings_Moldiv", bannerMoldivLayoutLogName));
					} else if (((String)view.getTag()).equalsIgnoreCase("PICSPLAY")) {
						// PICSPLAY
						appName = BannerAppName.PICSPLAY;
						
						JBCLog.logEvent("Settings", JBCLog.getParams("All", "PicsPlay"));
						JBCLog.logEvent("PromotionPlatform", JBCLog.getParams("Settings", "PicsPlay"));
						if (bannerPicsPlayLayoutLogName != null)
							JBCLog.logEvent("PromotionBannerAB", JBCLog.getParams("Settings_PicsPlay", bannerPicsPlayLayoutLogName));
					}
					
					// The listener is optional. Without one, only the logging happens.
					if (listener != null)
						listener.bannerControlClicked(SettingContentBannerControl.this);
					
					break;
					
				case MotionEvent.ACTION_CANCEL:
					((ViewGroup)view.getParent()).setPressed(false);
					break;
			
			}
			
			return true;
		
		}
	
	};
	
	
	/******************************************************************************************
	 * 배너 클릭 리스너
	 ******************************************************************************************/
	public interface Listener {
		/**
		 * Receives the control itself, so the handler can read its public appName.
		 */
		void bannerControlClicked(SettingContentBannerControl settingControl);
	}
	
	
	/******************************************************************************************
	 * 기타
	 ******************************************************************************************/
	public void release() {
		
		// Clears the view tree and drops the view references and the listener. After this,
		// contentLayout is null and the control should not be used again.
		contentLayout.removeAllViewsInLayout();
		bannerMoldivLayout.removeAllViewsInLayout();
		bannerPicsPlayLayout.removeAllViewsInLayout();
		
		contentLayout = null;
		bannerMoldivLayout = null;
		bannerPicsPlayLayout = null;
		
		listener = null;
		
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

}

/*
 * Builds a full-screen settings panel as a RelativeLayout: a fixed title bar with a back button
 * sits over a vertical scroll view that stacks five setting controls, a brand tile and, once
 * loaded, optional ad views. The static presentSettingLayout adds the panel hidden, slides it up,
 * then starts auto-scrolling and ad loading. dismissSettingLayout stops auto-scrolling, slides the
 * panel down and calls didDismiss, which releases the controls and nulls the views, so a dismissed
 * panel cannot be shown again. Control events arrive through the listener methods and either go to
 * the Callback or become intents for a video, store review, sharing, social pages or a support
 * email with a device report attached.
 */
package com.privodex.rookie.setting;

import android.animation.PropertyValuesHolder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.util.Log;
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
import com.privodex.lib.control.inapp.JBCInAppAd;
import com.privodex.lib.control.inapp.JBCInAppAdBannerView;
import com.privodex.lib.control.inapp.JBCInAppAdScrollView;
import com.privodex.lib.control.inapp.JBCInAppAdView;
import com.privodex.lib.gl.camera.JBGLCameraDevice;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBScrollView;
import com.privodex.rookie.RookieInfo;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the listener for all five content controls and for its own scroll view, so scroll start
 * and end can pause and resume the controls' auto-scrolling.
 */
public class SettingLayout extends RelativeLayout
            implements JBScrollView.OnScrollListener, SettingContentShopControl.Listener,
            SettingContentValueControl.Listener, SettingContentButtonControl.Listener, SettingContentInstagramControl.Listener, SettingContentBannerControl.Listener {

    private static final String TAG = "RKSettingLayout";

    /**
     * Shared by the panel background and the scroll ad's background argument, so the ad block
     * blends into the panel.
     */
    private final int SETTING_BACKGROUND_COLOR = Color.parseColor("#f2f2f2");

    /**
     * Receiver for close, shop and value-change events; each forwarding method checks it for null,
     * and didDismiss clears it.
     */
    private Callback callback;

    //
    // Title.
    private RelativeLayout titleLayout;
    /**
     * Full panel width by the title height resource; the height also sets the scroll view's top
     * padding and the divisor in the title fade.
     */
    private JBSize<Integer> titleLayoutSize;
    private float titleTextFontSize;
    private View titleBgView;
    private JBSize<Integer> titleCancelSize;

    //
    // Brand.
    private RelativeLayout brandLayout;
    /**
     * Attached to brandLayout but restyles brandImageView: ACTION_DOWN darkens the image,
     * ACTION_UP clears it and opens the brand link, ACTION_CANCEL only clears it. Returning true
     * claims the whole gesture, so the UP and CANCEL events reach this listener.
     */
    private View.OnTouchListener brandTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN : {
                    brandImageView.setPressed(true);
                    // SRC_IN replaces every visible pixel of the image with this gray while
                    // keeping its alpha, so the logo shows as a flat gray shape while pressed.
                    brandImageView.setColorFilter(Color.parseColor("#FF5A5A5A"), PorterDuff.Mode.SRC_IN);
                } break;
                case MotionEvent.ACTION_UP : {
                    brandImageView.setPressed(false);
                    brandImageView.setColorFilter(null);

                    // Runs on any ACTION_UP, whether or not the finger is still over the image.
                    privodexButton();
                } break;
                case MotionEvent.ACTION_CANCEL : {
                    brandImageView.setPressed(false);
                    brandImageView.setColorFilter(null);
                } break;
            }

            return true;
        }
    };
    private ImageView brandImageView;
    private JBSize<Integer> brandImageViewSize;
    private int brandSpacingTop;
    private int brandSpacingBottom;
    /**
     * Content width by image height plus the top and bottom spacing; for example a 40 px image
     * with 10 px above and 10 px below gives a 60 px tall tile.
     */
    private JBSize<Integer> brandImageLayoutSize;

    //
    // Content.
    private JBScrollView scrollView;
    private LinearLayout contentsLayout;

    //
    // Banner.
    private JBCInAppAdScrollView adScrollView;
    /**
     * Both ad views stay null when ads are disabled, which is why loadAd and didDismiss check them
     * before use.
     */
    private JBCInAppAdBannerView adBannerView;

    /**
     * Holds a small blank spacer followed by the banner, so the two are added to the content list
     * as one block.
     */
    private LinearLayout adBannerLayout;
    private int adWidth;
    /**
     * Kept in dp: it goes to the banner constructor as is and through JBResource.getPxInt for the
     * view's pixel height.
     */
    private int adHeightDip;

    private SettingContentValueControl valueControl;
    private SettingContentButtonControl buttonControl;
    private SettingContentShopControl shopControl;
    private SettingContentInstagramControl instagramControl;
    private SettingContentBannerControl bannerControl;


    /**
     * Shared vertical margin from SettingContent, used for the brand tile's top margin and its
     * extra height.
     */
    protected int menuLayoutMargin;

    //
    // Constructor.
    public SettingLayout(Context context) {

        super(context);

        // The order of these calls matters: sizes must exist before any view is built, and the
        // controls and brand tile must exist before initTitleWithScrollView puts them into the
        // content list.
        initViewSize();

        initControls(context);

        initBrandLayout(context);
        initSettingLayout(context);
        initTitleWithScrollView(context);

        // Add full layout.
        addView(scrollView);
        addView(titleLayout);

        // Runs last because the ad callbacks insert views into contentsLayout, which must already
        // hold the fixed children.
        initAdView(context);
    }


    /**
     * Reads every dimension from resources once, so the init methods work only with plain pixel
     * values.
     */
    private void initViewSize() {

        final int SETTING_LAYOUT_WIDTH = SettingContent.getSettingLayoutWidth();
        final int SETTING_CONTENT_LAYOUT_WIDTH = SettingContent.getSettingContentLayoutWidth();

        //
        // Title.
        titleLayoutSize = new JBSize<>(SETTING_LAYOUT_WIDTH, (int)JBResource.getDimension("setting_title_layout_height"));

        int titleCancelLength = (int)JBResource.getDimension("setting_title_cancel_length");
        titleCancelSize = new JBSize<>(titleCancelLength, titleCancelLength);

        titleTextFontSize = JBResource.getDimension("setting_title_text_size");

        //
        // Brand.
        brandImageViewSize = new JBSize<>((int)JBResource.getDimension("setting_brand_view_width"), (int)JBResource.getDimension("setting_brand_view_height"));

        brandSpacingTop = (int)JBResource.getDimension("setting_brand_view_spacing_top");
        brandSpacingBottom = (int)JBResource.getDimension("setting_brand_view_spacing_bottom");

        // Height example: image 40 + top 10 + bottom 10 = 60; initBrandLayout then adds
        // menuLayoutMargin on top of this.
        brandImageLayoutSize = new JBSize<>(SETTING_CONTENT_LAYOUT_WIDTH, brandImageViewSize.height + brandSpacingTop + brandSpacingBottom);

        menuLayoutMargin = SettingContent.getSettingMenuLayoutMargin();

        Log.e(TAG, "SETTING_LAYOUT_WIDTH : " + SETTING_LAYOUT_WIDTH + " // content : " + SETTING_CONTENT_LAYOUT_WIDTH + " // device : " + String.valueOf(JBDevice.getDisplaySize().width));

        adWidth = SETTING_LAYOUT_WIDTH;
        // Stored as a string resource and parsed here; a value that is not an integer makes the
        // constructor throw NumberFormatException.
        adHeightDip = Integer.parseInt(JBResource.getString("advertise_setting_height_dip"));
    }

    /**
     * Each control registers this layout as its listener; the controls' layout views are added to
     * the content list later, in initTitleWithScrollView.
     */
    private void initControls(Context context) {

        shopControl = new SettingContentShopControl(context);
        valueControl = new SettingContentValueControl(context);
        buttonControl = new SettingContentButtonControl(context);
        instagramControl = new SettingContentInstagramControl(context);
        bannerControl = new SettingContentBannerControl(context);

        shopControl.setListener(this);
        valueControl.setListener(this);
        buttonControl.setListener(this);
        instagramControl.setListener(this);
        bannerControl.setListener(this);
    }

    private void initSettingLayout(Context context) {

        //
        // Root layout.
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Set layout.
        setLayoutParams(rootLayoutParams);
        setBackgroundColor(SETTING_BACKGROUND_COLOR);
        // Consuming every touch on the panel keeps taps on empty areas from reaching views behind
        // it in the parent.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void initTitleWithScrollView(Context context) {

        //
        // Title layout.
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(titleLayoutSize.width, titleLayoutSize.height);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Set layout.
        titleLayout = new RelativeLayout(context);
        titleLayout.setId(JBFeature.generateViewId());
        titleLayout.setLayoutParams(titleLayoutParams);
        // Consumes touches on the title bar so taps on it do not fall through to the content that
        // scrolls beneath.
        titleLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        titleBgView = new View(context);
        // Reuses the title's params, so the background covers the whole bar; its alpha alone is
        // changed by changeTitleBackgroundOpacityWithOffset.
        titleBgView.setLayoutParams(titleLayoutParams);
        titleBgView.setBackgroundColor(Color.BLACK);
        titleLayout.addView(titleBgView);

        //
        // Title cancel.
        RelativeLayout.LayoutParams titleCancelViewParams = new RelativeLayout.LayoutParams(titleCancelSize.width, titleCancelSize.height);
        titleCancelViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleCancelViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // Set layout.
        ImageView titleCancelView = new ImageView(context);
        titleCancelView.setImageResource(JBResource.getId("drawable", "setting_back"));
        titleCancelView.setLayoutParams(titleCancelViewParams);
        titleLayout.addView(titleCancelView);
        titleCancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton();
            }
        });

        //
        // Title Text.
        RelativeLayout.LayoutParams titleTextViewParams = new RelativeLayout.LayoutParams(titleLayoutSize.width, titleLayoutSize.height);
        titleTextViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Set Title text
        TextView titleTextView = new TextView(context);
        titleTextView.setIncludeFontPadding(false);
        titleTextView.setText(JBResource.getString("app_name").toUpperCase());
        titleTextView.setTextColor(Color.WHITE);
        // COMPLEX_UNIT_PX because titleTextFontSize is already converted to pixels by
        // JBResource.getDimension.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextFontSize);
        titleTextView.setLayoutParams(titleTextViewParams);
        titleTextView.setGravity(Gravity.CENTER);
        titleLayout.addView(titleTextView);


        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        scrollView = new JBScrollView(context);
        scrollView.setHorizontalFadingEdgeEnabled(false);
        scrollView.setVerticalFadingEdgeEnabled(false);
        scrollView.setLayoutParams(scrollViewParams);

        // Top padding equal to the title height makes the first item start below the bar, while
        // clipToPadding false still draws content in the padded area as it scrolls up under the
        // bar.
        scrollView.setClipToPadding(false);
        scrollView.setPadding(0, titleLayoutSize.height, 0, 0);
        // Scroll callbacks drive both the title fade and the pause and resume of the controls'
        // auto-scrolling.
        scrollView.setOnScrollListener(this);

        contentsLayout = new LinearLayout(context);
        contentsLayout.setLayoutParams(scrollViewParams);
        contentsLayout.setOrientation(LinearLayout.VERTICAL);
        contentsLayout.setGravity(Gravity.CENTER);
        // The order of these addView calls sets the top-to-bottom order on screen; the ad views
        // loaded later are appended after the brand tile.
        contentsLayout.addView(shopControl.contentLayout);
        contentsLayout.addView(valueControl.contentLayout);
        contentsLayout.addView(buttonControl.contentLayout);
        contentsLayout.addView(instagramControl.instagramLayout);
        contentsLayout.addView(bannerControl.contentLayout);
        contentsLayout.addView(brandLayout);
        // Blocks focus for the whole list so no child, including ad views added later, can take
        // focus and make the scroll view jump to it.
        contentsLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        scrollView.addView(contentsLayout);
    }

    /**
     * Must run after initViewSize for the sizes and before initTitleWithScrollView, which adds
     * brandLayout to the content list.
     */
    private void initBrandLayout(Context context) {

        //
        // Brand layout.
        RelativeLayout.LayoutParams brandLayoutParams = new RelativeLayout.LayoutParams(brandImageLayoutSize.width, brandImageLayoutSize.height + menuLayoutMargin);
        brandLayoutParams.setMargins(0, menuLayoutMargin, 0, 0);

        // Set layout.
        brandLayout = new RelativeLayout(context);
        brandLayout.setLayoutParams(brandLayoutParams);
        brandLayout.setOnTouchListener(brandTouchListener);

        //
        // Brand image.
        RelativeLayout.LayoutParams brandImageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        brandImageViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        brandImageViewParams.setMargins(0, brandSpacingTop, 0, 0);

        // Set image view.
        brandImageView = new ImageView(context);
        brandImageView.setImageDrawable(JBResource.getDrawable("setting_privodex"));
        brandImageView.setLayoutParams(brandImageViewParams);
        brandLayout.addView(brandImageView);
    }

    /**
     * Builds the ad views only when JBCInAppAd.useAd() allows it; nothing is added to the screen
     * here, since each view is inserted only in its onAdLoaded callback.
     */
    private void initAdView(Context context) {

        //
        // Ad views.
        if (JBCInAppAd.useAd()) {

            adBannerLayout = new LinearLayout(context);
            adBannerLayout.setOrientation(LinearLayout.VERTICAL);

            {
                float adBannerBlankHeight = 6f;

                View adBannerBlankView = new View(context);
                // Leaves a 6 dp gap above the banner inside adBannerLayout.
                adBannerBlankView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, JBResource.getPxInt(adBannerBlankHeight)));
                adBannerLayout.addView(adBannerBlankView);
            }

            adBannerView = new JBCInAppAdBannerView(context, JBCInAppAdBannerView.getAdmobFacebookIdTypes(JBResource.getString("advertise_setting_admob"), JBResource.getString("advertise_setting_facebook")), adHeightDip, -1);
            adBannerView.setLayoutParams(new RelativeLayout.LayoutParams(adWidth, JBResource.getPxInt(adHeightDip)));
            adBannerView.setOnAdListener(new JBCInAppAdView.OnAdListener() {
                @Override
                public void onAdLoaded() {

                    Log.i(TAG, "SETTING BANNER AD LOADED");

                    // After didDismiss contentsLayout is null, so a load that finishes after
                    // teardown adds nothing.
                    if (contentsLayout != null) {
                        try {
                            // The parent check keeps a later reload from adding the same layout
                            // twice, which a ViewGroup rejects with an exception.
                            if (adBannerLayout.getParent() == null)
                                contentsLayout.addView(adBannerLayout);

                            // Keeps the banner and its wrapper from taking focus, which in a
                            // scroll view would scroll the content to them.
                            adBannerView.setFocusable(false);
                            adBannerView.setFocusableInTouchMode(false);

                            adBannerLayout.setFocusable(false);
                            adBannerLayout.setFocusableInTouchMode(false);
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onAdError(Error error) {

                    Log.i(TAG, "SETTING BANNER AD ERROR : " + error.getMessage());
                }
            });
            adBannerLayout.addView(adBannerView);

            {
                // A 32 dp strip added to DEFAULT_AD_HEIGHT to get the scroll ad's total height.
                float adScrollBlankHeight = 33.5f - 1.5f;
                float adScrollHeightDip = JBCInAppAdScrollView.DEFAULT_AD_HEIGHT + adScrollBlankHeight;

                adScrollView = new JBCInAppAdScrollView(context, JBResource.getString("advertise_setting_scroll"), JBCInAppAdScrollView.DEFAULT_AD_HEIGHT, JBCInAppAdScrollView.DEFAULT_AD_HEIGHT + adScrollBlankHeight,
                        SETTING_BACKGROUND_COLOR, Color.WHITE, "ad_rookie_scroll_title", "ad_rookie_scroll_title");
                adScrollView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, JBResource.getPxInt(adScrollHeightDip)));
                adScrollView.setOnAdListener(new JBCInAppAdView.OnAdListener() {
                    @Override
                    public void onAdLoaded() {

                        Log.i(TAG, "SETTING SCROLL AD LOADED");

                        LinearLayout layout = contentsLayout;
                        if (layout != null) {
                            try {
                                // Adds the scroll ad only once; if the banner block is already in
                                // the list it is the last child, so inserting at childCount - 1
                                // puts the scroll ad just above it, and if the banner loads later
                                // it is appended after. The banner block ends up at the bottom
                                // whichever ad loads first.
                                if (adScrollView.getParent() != contentsLayout) {
                                    if (adBannerLayout.getParent() == null)
                                        contentsLayout.addView(adScrollView);
                                    else
                                        contentsLayout.addView(adScrollView, contentsLayout.getChildCount()-1);
                                }

                                adScrollView.setFocusable(false);
                                adScrollView.setFocusableInTouchMode(false);
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onAdError(Error error) {

                        Log.i(TAG, "SETTING SCROLL AD ERROR : " + error.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Called by dismissSettingLayout before the slide-out animation so the controls' own scrolling
     * stops first.
     */
    public void willDismiss() {

        shopControl.stopAutoScrolling();
        instagramControl.stopAutoScrolling();
    }

    /**
     * Teardown runs in this order: clear and null the views, release and null the controls, drop
     * the callback, release the ads, leave the parent, then clear own children. Any later call
     * that touches these fields would throw NullPointerException, so it is meant to run once, at
     * the end of dismissal.
     */
    public void didDismiss() {

        //
        // Setting null.
        titleLayout.removeAllViewsInLayout();
        brandLayout.removeAllViewsInLayout();
        contentsLayout.removeAllViewsInLayout();
        scrollView.removeAllViewsInLayout();

        titleLayout = null;
        brandLayout = null;
        contentsLayout = null;
        scrollView = null;

        shopControl.release();
        valueControl.release();
        buttonControl.release();
        instagramControl.release();
        bannerControl.release();

        shopControl = null;
        valueControl = null;
        buttonControl = null;
        instagramControl = null;
        bannerControl = null;

        callback = null;

        // The ad views may never have been built when ads are disabled, hence the null checks.
        if (adScrollView != null) adScrollView.release();
        if (adBannerView != null) adBannerView.release();

        //
        // Remove from parent.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);

        //
        // Remove all views.
        removeAllViewsInLayout();
    }

    /**
     *
     * Setter.
     */
    public void setCallback(Callback callback) {

        this.callback = callback;
    }


    /**
     * 
     * Dialog.
     */
    public interface Completable {

        public void complete(SettingLayout settingLayout);
    }

    /**
     * Needs a non-null options map, since containsKey is called on it; initCompletion runs
     * synchronously right after the panel is added, and presentCompletion runs after the slide-in
     * finishes.
     */
    public static SettingLayout presentSettingLayout(final ViewGroup parent, final HashMap options, final Completable initCompletion, final Completable presentCompletion) {

        final SettingLayout settingLayout = new SettingLayout(parent.getContext());
        // Added to the parent while invisible so it is laid out and measured before the animation
        // reads getMeasuredHeight.
        settingLayout.setVisibility(INVISIBLE);
        parent.addView(settingLayout);

        if (initCompletion != null) initCompletion.complete(settingLayout);

        // Only a "route" entry is read; its value is logged as the event's Route parameter.
        if (options.containsKey("route")) {

            String route = (String) options.get("route");

            JBCLog.logEvent("Settings", JBCLog.getParams("Route", route));
        }

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                settingLayout.setVisibility(VISIBLE);

                Log.w(TAG, "presentSettingLayout Animator START");

                JBAnimator.animateView(settingLayout, 0.4f,
                        new JBAnimator.AnimatorCallback() {

                            @Override
                            public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {

                                // Starts the panel one full measured height below its place and
                                // slides it to zero offset, so it rises from the bottom edge.
                                holders.add(JBAnimator.getTranslationYHolder(settingLayout.getMeasuredHeight(), 0f));
                            }

                        },
                        new Runnable() {

                            @Override
                            public void run() {

                                if (presentCompletion != null) presentCompletion.complete(settingLayout);

                                JBThread.runAsync(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Starting auto-scrolling and loading ads only after the
                                        // slide-in keeps that work out of the entry animation.
                                        settingLayout.onScrollEnded();
                                        settingLayout.loadAd();
                                    }
                                }, 0.1f);
                            }
                        });

            }
        }, 0.05f);

        return settingLayout;
    }

    /**
     * The options map is not read here; completion runs after the panel is hidden but before
     * didDismiss, so it can still use the panel's state.
     */
    public static void dismissSettingLayout(final SettingLayout settingLayout, final HashMap options, final Runnable completion) {

        settingLayout.willDismiss();

        JBAnimator.animateView(settingLayout, 0.4f, 0.05f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {

                // Mirrors the entry animation: moves from zero offset down by the current height
                // until the panel is off screen.
                holders.add(JBAnimator.getTranslationYHolder(0f, settingLayout.getHeight()));
            }

        }, new Runnable() {

            @Override
            public void run() {

                settingLayout.setVisibility(INVISIBLE);

                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {

                        if (completion != null) completion.run();
                        // Runs after the completion and after a short delay, so the tear-down
                        // happens once the panel is already hidden.
                        settingLayout.didDismiss();
                    }
                }, 0.05f);
            }
        });
    }

    /**
     * Each ad view is checked for null, so this does nothing when ads are disabled.
     */
    public void loadAd() {

        if (adScrollView != null) adScrollView.loadAd(false);
        if (adBannerView != null) adBannerView.loadAd(false);
    }

    public void backButton() {

        if (callback != null) callback.settingLayoutClosed(this);
    }

    @Override
    public void shopControlClicked(SettingContentShopControl shopControl) {

        if (callback != null) callback.settingLayoutShopOpened(this);
    }

    /**
     * Reports a changed value as a map with type "value" and userDefaultKey holding the key's
     * toString(), so the receiver knows which stored setting changed.
     */
    @Override
    public void valueControlChanged(SettingContentValueControl valueControl, JBGLCaptureStoreManager.Key userDefaultKey) {

        if (callback != null) {
            HashMap<String, String> options = new HashMap<>();
            options.put("type", "value");
            options.put("userDefaultKey", userDefaultKey.toString());
            callback.settingLayoutChanged(this, options);
        }
    }

    @Override
    public void buttonControlChanged(SettingContentButtonControl buttonControl, JBGLCaptureStoreManager.Key userDefaultKey) {

    }

    @Override
    public void tutorialClicked(SettingContentButtonControl buttonControl, View button) {

        sendTutorialVideo();
    }

    @Override
    public void reviewClicked(SettingContentButtonControl buttonControl, View button) {

        openMarketReviewURL();
    }

    @Override
    public void tellFriendClicked(SettingContentButtonControl buttonControl, View button) {

        // The shared text is the localized message, a blank line, then the invite path.
        Intent messageIntent = JBFeature.getSendMessageIntent(getContext(), JBResource.getString("tell_a_friend_message") + "\n\n" + RookieInfo.getInvitePath());
        JBFeature.startActivityExternal(messageIntent);
    }

    @Override
    public void supportFeedbackClicked(SettingContentButtonControl buttonControl, View button) {

        sendFacebook();
    }

    @Override
    public void sendAppInfoClicked(SettingContentButtonControl buttonControl, View button) {

        sendEmailWithAppInfo();
    }

    @Override
    public void instagramUserClicked(SettingContentInstagramControl control) {

        // The _u path form is passed as the app URI and the plain profile URL as the web
        // alternative.
        Uri appUri = Uri.parse("http://instagram.com/_u/" + "sample_account");
        Uri webUri = Uri.parse("http://instagram.com/" + "sample_account");

        sendInstagram(appUri, webUri);
    }

    @Override
    public void instagramTagClicked(SettingContentInstagramControl control) {

        Uri appUri= Uri.parse("https://www.instagram.com/explore/tags/" + "ROOKIECAM");
        Uri webUri = Uri.parse("https://www.instagram.com/explore/tags/" + "ROOKIECAM");

        sendInstagram(appUri, webUri);
    }

    /**
     * Opens the promoted app when its package is installed; otherwise opens the app's URI so the
     * user can get it.
     */
    @Override
    public void bannerControlClicked(SettingContentBannerControl control) {

        Intent intent;
        if (!JBFeature.getInstalledPackage(control.appName.asPackage())) {
            intent = new Intent(Intent.ACTION_VIEW, control.appName.asUri());
        } else {
            intent = this.getContext().getPackageManager().getLaunchIntentForPackage(control.appName.asPackage());
        }

        JBFeature.startActivity(intent);
    }

    private void privodexButton() {

        JBCLog.logEvent("Settings", JBCLog.getParams("All", "CreatedbyPrivoDex"));

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(JBFeature.getCreatedByPrivoDexPath()));
        JBFeature.startActivity(intent);
    }

    @Override
    public void onScrollChanged(JBScrollView scrollView, int l, int t, int oldl, int oldt) {

        // Only the vertical offset t matters: the title fades as the content scrolls up.
        changeTitleBackgroundOpacityWithOffset(t);
    }
    @Override
    public void onScrollStarted() {

        // The try blocks absorb calls that arrive after didDismiss has nulled the controls.
        try {
            shopControl.stopAutoScrolling();
            instagramControl.stopAutoScrolling();
        } catch (Exception e) {
        }
    }

    /**
     * Also called directly from presentSettingLayout after the slide-in, so auto-scrolling starts
     * without any user scroll.
     */
    @Override
    public void onScrollEnded() {

        try {
            shopControl.startAutoScrolling();
            instagramControl.startAutoScrolling();
        } catch (Exception e) {
        }
    }

    /**
     * Alpha falls linearly from 1 at offset 0 to the 0.7 floor; with a 100 px title, offset 20
     * gives 0.8 and offset 50 gives 0.5, which is raised to 0.7.
     */
    public void changeTitleBackgroundOpacityWithOffset(float offsetY) {

        final float MIN_ALPHA = 0.7f;

        float alpha = (titleLayoutSize.height - offsetY)/titleLayoutSize.height;
        if (alpha < MIN_ALPHA) {
            alpha = MIN_ALPHA;
        }

        titleBgView.setAlpha(alpha);
    }

    private void sendTutorialVideo() {

        Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:BDpSCycCkl8"));
        Intent catchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://youtu.be/BDpSCycCkl8"));

        // The branch picks which route opens the video: in external mode the app link is tried
        // with the web link passed as the catch intent, otherwise the web link is opened directly.
        if (JBFeature.isAppExternalMode()) {
            JBFeature.startActivityCatchIntentExternal(intent, catchIntent);
        } else {
            JBFeature.startActivityExternal(catchIntent);
        }
    }

    private void openMarketReviewURL() {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.privodex.rookie"));

        JBFeature.startActivity(intent);
    }

    private void sendInstagram(Uri appUri, Uri webUri) {

        Intent intent = new Intent(Intent.ACTION_VIEW, appUri);
        Intent catchIntent = new Intent(Intent.ACTION_VIEW, webUri);

        // Pins the first intent to the Instagram app package, so it resolves only when that app is
        // installed; the web intent goes along as the catch intent.
        intent.setPackage("com.instagram" + ".android");

        JBFeature.startActivityCatchIntentExternal(intent, catchIntent);
    }

    private void sendFacebook() {

        Intent intent;

        try {
            // getPackageInfo throws when the Facebook app is missing, which falls to the catch and
            // opens the page in a browser; installed apps at or above the version threshold get
            // the facewebmodal link, older ones the page link.
            if (getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850) { //newer versions of fb app

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=https://touch.facebook.com/SamplePage"));
            } else { //older versions of fb app

                getContext().getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);

                intent =  new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
            }
        } catch (Exception e) { //open in a browser

            intent =  new Intent(Intent.ACTION_VIEW, Uri.parse("https://touch.facebook.com/SamplePage"));
        }

        JBFeature.startActivity(intent);
    }

    /**
     * Produces "<report title> - <app name> (Android <version name>)".
     */
    private String getEmailSubjectString() {

        String emailSubject = JBResource.getString("settings_report_title");

        emailSubject += " - ";
        emailSubject += JBFeature.getAppName();
        emailSubject += " (Android " + JBFeature.getAppPackageVersionName() + ")";

        return emailSubject;
    }

    /**
     * Three blank-line-separated groups (app, OS and device, hardware and screen) follow each
     * other, then a "---" line and the localized report body, leaving space for the user to write
     * below.
     */
    private String getEmailBodyString() {

        String emailBody = "App : " + JBFeature.getAppName() + "\n";
        emailBody += "App Version : " + JBFeature.getAppPackageVersionName() + "(" + JBFeature.getAppPackageVersionCode() + ")\n";
        emailBody += "Locale : " + JBFeature.getAppLocaleName() + "\n";

        emailBody += "\n";
        emailBody += "Android Version : " + JBDevice.getSystemVersionName() + "(" + JBDevice.getSystemVersion() + ")\n";
        emailBody += "Model : " + JBDevice.getSystemModelName() + "(" + JBDevice.getSystemDeviceName() + "/" + JBDevice.getSystemProductName() + ")\n";
        emailBody += "Manufacture : " + JBDevice.getSystemManufactureName() + "\n";

        emailBody += "\n";
        emailBody += "Hardware : " + JBDevice.getSystemHardwareName() + "\n";
        emailBody += "CPU : " + JBDevice.getSystemCPUName() + "\n";
        emailBody += "GPU : " + JBDevice.getSystemGPUName() + "(" + JBDevice.getSystemGPUVersionName() + ")\n";
        emailBody += "Resolution : " + String.valueOf(JBDevice.getScreenSize().width) + "x" + String.valueOf(JBDevice.getScreenSize().height) + "\n";
        emailBody += "Inch : " + JBDevice.getScreenInch() + "\n";
        emailBody += "Density : " + JBDevice.getScreenDensity() + "\n";
        emailBody += "Dpi : " + JBDevice.getScreenDensityDpi() + "\n";

        emailBody += "\n";
        emailBody += "---" + "\n";
        emailBody += JBResource.getString("settings_report_body") + "\n";
        emailBody += "\n";

        return emailBody;
    }

    /**
     * Builds the text of the attached report file: memory, free storage and the latest camera
     * state, each under its own heading.
     */
    private String getEmailAttachmentString() {

        // Forces exactly two decimals, so 536870912 bytes / (1024.0 * 1024) prints as 512.00;
        // grouping follows the default locale, giving for example 2,048.00.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        String emailAttachment = "Memory Information" + "\n";
        emailAttachment += "\n";
        emailAttachment += "Name : " + JBDevice.getSystemMemoryName() + "\n";
        emailAttachment += "Native Heap : " + df.format(new Double((Debug.getNativeHeapSize() / (1024.0 * 1024)))) + "MB\n";
        emailAttachment += "JVM Max : " + df.format(new Double((Runtime.getRuntime().maxMemory()) / (1024.0 * 1024))) + "MB\n";
        emailAttachment += "\n";

        emailAttachment += "\n";
        emailAttachment += "Storage Information" + "\n";
        emailAttachment += "\n";

        // Two passes: i == 0 reads the system root directory, i == 1 external storage; each pass
        // has its own try, so a failure drops only that line.
        for (int i = 0; i < 2; i++) {

            try {

                StatFs stat;
                String printString;
                if (i == 0) {
                    stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
                    printString = "Root Free : ";
                } else {
                    stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    printString = "Extra Free : ";
                }

                long bytesAvailable = 0L;

                // The long getters exist only from API 18; the older branch casts both ints to
                // long before multiplying, since 4096-byte blocks times 1,000,000 available blocks
                // would overflow an int.
                if (Build.VERSION.SDK_INT >= 18) {

                    bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();

                } else {

                    bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
                }

                emailAttachment += printString + df.format(new Double((bytesAvailable / (1024.0 * 1024)))) + "MB\n";

            } catch (Exception e) {
                // 스토리지 정보 얻는데 오류가 남
            }
        }

        emailAttachment += "\n";

        // 카메라 정보
        emailAttachment += "\n";
        emailAttachment += "Camera Information" + "\n";
        emailAttachment += "\n";

        // Each camera line is written only when the camera device has a recent value; the
        // orientation is also skipped when it is empty.
        JBSize<Integer> cameraCaptureSize = JBGLCameraDevice.getRecentCaptureSize();
        if (cameraCaptureSize != null) {

            emailAttachment += "Capture Size : " + String.valueOf(cameraCaptureSize.width) + "x" + String.valueOf(cameraCaptureSize.height) + "\n";
        }

        JBSize<Integer> cameraPreviewSize = JBGLCameraDevice.getRecentPreviewSize();
        if (cameraPreviewSize != null) {

            emailAttachment += "Preview Size : " + String.valueOf(cameraPreviewSize.width) + "x" + String.valueOf(cameraPreviewSize.height) + "\n";
        }

        String cameraOrientationString = JBGLCameraDevice.getRecentOrientationString();
        if (cameraOrientationString != null && !cameraOrientationString.equals("")) {

            emailAttachment += "Orientation : " + cameraOrientationString + "\n";
        }

        String cameraParamString = JBGLCameraDevice.getRecentParameterString();
        if (cameraParamString != null) {

            emailAttachment += cameraParamString + "\n";
        }

        emailAttachment += "\n";

        emailAttachment += "\n";

        return emailAttachment;
    }

    /**
     * Writes the report to a file, then offers it only to apps that handle a mailto SENDTO intent;
     * any exception on the way ends the method with nothing opened.
     */
    private void sendEmailWithAppInfo() {

        try {

            // The file name is fixed, so each report overwrites the previous one.
            File infoFile = new File(JBFeature.getStorePath(), "info_log.txt");

            FileWriter writer = new FileWriter(infoFile);
            writer.write(getEmailAttachmentString());
            writer.flush();
            writer.close();

            // send listing
            String sendToUriText = "mailto:support@vendor.example";
            Uri sendToUri = Uri.parse(sendToUriText);
            Intent sendToIntent = new Intent(Intent.ACTION_SENDTO);
            sendToIntent.setData(sendToUri);

            String extraEmail[] = { "support@vendor.example" };
            String extraSubject = getEmailSubjectString();
            String extraText = getEmailBodyString(); //appinfo
            // The authority must match a FileProvider declared under this package name plus
            // ".fileprovider", or getUriForFile throws and the catch ends the method.
            Uri extraFileUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", infoFile);

            List<Intent> sendIntentList = new ArrayList<>();

            PackageManager packageManager = getContext().getPackageManager();

            // Asking who handles SENDTO with a mailto URI limits the list to mail apps; a plain
            // ACTION_SEND would also match messaging and other share targets.
            List<ResolveInfo> list = packageManager.queryIntentActivities(sendToIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo info : list) {

                Intent itemSendIntent = new Intent(Intent.ACTION_SEND);
                itemSendIntent.setType("text/plain");
                itemSendIntent.putExtra(Intent.EXTRA_EMAIL, extraEmail);
                itemSendIntent.putExtra(Intent.EXTRA_SUBJECT, extraSubject);
                itemSendIntent.putExtra(Intent.EXTRA_TEXT, extraText);
                itemSendIntent.putExtra(Intent.EXTRA_STREAM, extraFileUri);
                // Grants the chosen app read access to the content URI of the attached file.
                itemSendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                itemSendIntent.setPackage(info.activityInfo.packageName);
                itemSendIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                sendIntentList.add(itemSendIntent);
            }

            // then choose your email client
            Intent chooserIntent = Intent.createChooser(sendIntentList.remove(0), JBResource.getString("settings_report_a_problem"));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, sendIntentList.toArray(new Parcelable[0]));
            JBFeature.startActivity(chooserIntent);

        } catch (Exception e) {
        }
    }

    /**
     * Implemented by the owner of the panel; settingLayoutChanged gets the map built in
     * valueControlChanged, settingLayoutClosed comes from the back button, and
     * settingLayoutShopOpened from the shop control.
     */
    public interface Callback {

        public void settingLayoutChanged(SettingLayout view, HashMap options);

        public void settingLayoutClosed(SettingLayout view);

        public void settingLayoutShopOpened(SettingLayout view);
    }
}

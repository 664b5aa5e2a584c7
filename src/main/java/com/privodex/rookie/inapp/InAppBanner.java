/*
 * Draws a fixed-size promotional strip for one of four purchase packs, with a title and price on
 * an upper row, a description on a lower row and, for the filter pack only, a small badge beside
 * the description. The constructor builds the children and fixes the banner's measured size from
 * the screen's shorter side and a fixed height. onMeasure measures the children once, shrinking
 * the title or description when its row is wider than 90% of the banner. onLayout then centers
 * each row horizontally around fixed row center heights, using widths stored during measuring.
 * Pressing shows a translucent overlay, animate plays a short scale bounce before running a
 * callback, and static helpers map each Type to its strings, price and store key.
 */
package com.privodex.rookie.inapp;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.gl.capture.manager.JBGLCaptureViewManager;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.LinkedList;
import java.util.List;

public class InAppBanner extends ViewGroup {

    private static final String TAG = InAppBanner.class.getSimpleName();

    private Type bannerType;

    public enum Type {
        FILTER,
        SHAPE,
        STICKER,
        LAYOUT;

        /**
         * Returns the store product key for each constant; these are the same literals
         * getPriceString passes to the purchase service, and null is reachable only for a constant
         * with no branch here.
         */
        public String asInAppKey() {
            if (this == Type.FILTER) {
                return "rookie.iap001.filter";
            } else if (this == Type.LAYOUT) {
                return "rookie.iap004.magazine";
            } else if (this == Type.SHAPE) {
                return "rookie.iap003.shape";
            } else if (this == Type.STICKER) {
                return "rookie.iap002.sticker";
            }
            return null;
        }

    }


    /**
     * Stacks four banners down the capture root layout (not parentView, which only supplies the
     * Context): with banner height h and gap g = getPxInt(10), the top margins are 0, h+g, 2(h+g)
     * and 3(h+g). The 0 by 0 layout params do not shrink them, because onMeasure ignores the
     * incoming specs.
     */
    public static void addTestBanners(RelativeLayout parentView) {

        int height = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);

        RelativeLayout.LayoutParams params_banner_1 = new RelativeLayout.LayoutParams(0, 0);
        params_banner_1.topMargin = 0;

        InAppBanner banner = new InAppBanner(parentView.getContext(), Type.FILTER);
        banner.setLayoutParams(params_banner_1);

        JBGLCaptureViewManager.getManager().getRootLayout().addView(banner);

        RelativeLayout.LayoutParams params_banner_1_1 = new RelativeLayout.LayoutParams(0, 0);
        params_banner_1_1.topMargin = height + JBResource.getPxInt(10);

        InAppBanner banner_1_1 = new InAppBanner(parentView.getContext(), Type.LAYOUT);
        banner_1_1.setLayoutParams(params_banner_1_1);

        JBGLCaptureViewManager.getManager().getRootLayout().addView(banner_1_1);

        RelativeLayout.LayoutParams params_banner_2 = new RelativeLayout.LayoutParams(0, 0);
        params_banner_2.topMargin = (height + JBResource.getPxInt(10)) * 2;

        InAppBanner banner_2 = new InAppBanner(parentView.getContext(), Type.SHAPE);
        banner_2.setLayoutParams(params_banner_2);

        JBGLCaptureViewManager.getManager().getRootLayout().addView(banner_2);

        RelativeLayout.LayoutParams params_banner_3 = new RelativeLayout.LayoutParams(0, 0);
        params_banner_3.topMargin = (height + JBResource.getPxInt(10)) * 3;

        InAppBanner banner_3 = new InAppBanner(parentView.getContext(), Type.STICKER);
        banner_3.setLayoutParams(params_banner_3);

        JBGLCaptureViewManager.getManager().getRootLayout().addView(banner_3);

    }

    public static InAppBanner getBanner(Context context, Type type) {

        InAppBanner inAppBanner = new InAppBanner(context, type);

        return inAppBanner;
    }

    /**
     * Uses the display's shorter side, so the width is the same in portrait and landscape.
     */
    public static JBSize<Integer> getBannerSize(Type type) {

        return new JBSize<>(JBDevice.getDisplaySize().getShortLength(), getBannerHeight(type));
    }

    /**
     * The type is ignored, so every banner has the same height.
     */
    public static int getBannerHeight(Type type) {

        return JBResource.getPxInt(63);
    }

    private static String getTitleString(Type type) {


        if (type == Type.FILTER) {
            return JBResource.getString("iap_filters_pack");
        } else if (type == Type.LAYOUT) {
            return JBResource.getString("iap_magazines_pack");
        } else if (type == Type.STICKER) {
            return JBResource.getString("iap_stickers_pack");
        } else if (type == Type.SHAPE) {
            return JBResource.getString("iap_shapes_pack");
        }

        return null;
    }

    private static String getDescriptionString(Type type) {

        if (type == Type.FILTER) {
            return JBResource.getString("iap_filters_pack_description");
        } else if (type == Type.LAYOUT) {
            return JBResource.getString("iap_magazines_pack_description");
        } else if (type == Type.STICKER) {
            return JBResource.getString("iap_stickers_pack_description");
        } else if (type == Type.SHAPE) {
            return JBResource.getString("iap_shapes_pack_description");
        }

        return null;
    }

    private static String getPriceString(Type type) {

        if (type == Type.FILTER) {
            return JBCInAppService.getPriceString("rookie.iap001.filter");
        } else if (type == Type.LAYOUT) {
            return JBCInAppService.getPriceString("rookie.iap004.magazine");
        } else if (type == Type.STICKER) {
            return JBCInAppService.getPriceString("rookie.iap002.sticker");
        } else if (type == Type.SHAPE) {
            return JBCInAppService.getPriceString("rookie.iap003.shape");
        }

        return null;
    }

    /**
     * The accent color fills the banner background and colors the badge text, while the white
     * title color is used for all other text and for the badge fill, giving a white pill with
     * accent text.
     */
    private static int getPointColor() {
        return 0xff3fb1dc;
    }

    private static int getTitleColor() {
        return 0xffffffff;
    }

    /**
     * Every type gets the same text, but it is only shown when useDiscountLayout is true, which is
     * the FILTER type.
     */
    private static String getDiscountString(Type type) {

        return JBResource.getString("iap_discount_70_off");
    }

    private static boolean useDiscountLayout(Type type) {

        return type == Type.FILTER;
    }

    /**
     * Builds a new drawable on each call, so each badge has its own instance.
     */
    private static Drawable getDiscountDrawable() {

        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setColor(getTitleColor());
        shapeDrawable.setCornerRadius(JBResource.getPx(2));

        return shapeDrawable;
    }

    private JBCTextView titleTextView;
    private JBCTextView priceTextView;
    private JBCTextView descriptionTextView;

    private JBCBaseLayout discountLayout;
    private ImageView discountBackgroundView;
    private JBCTextView discountTextView;

    /**
     * Row widths and row center heights are set in onMeasure or the constructor and read in
     * onLayout to place each row.
     */
    private int topContentWidth;
    private int topContentCenterY;

    private int bottomContentWidth;
    private int bottomContentCenterY;

    private int priceSpacing;
    /**
     * Both are set only when the discount layout is created and stay 0 otherwise.
     */
    private int discountSpacing;
    private int discountLayoutSpacing;

    private int maxContentWidth;

    /**
     * A translucent black layer over the whole banner, shown only while the banner is pressed.
     */
    private View overlayView;

    public InAppBanner(Context context, Type type) {
        super(context);

        // Children are added in drawing order, so the overlay, added last, covers the text and
        // badge.
        setBackgroundColor(getPointColor());

        bannerType = type;

        // Set title text view.
        titleTextView = new JBCTextView(context);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setIncludeFontPadding(false);
        titleTextView.setTextSizePx(JBResource.getPxInt(19));
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        titleTextView.setText(getTitleString(type));
        titleTextView.setTextColor(getTitleColor());

        addView(titleTextView);


        // Set price text view.
        priceTextView = new JBCTextView(context);
        priceTextView.setGravity(Gravity.CENTER);
        priceTextView.setIncludeFontPadding(false);
        priceTextView.setTextSizePx(JBResource.getPxInt(19));
        priceTextView.setTypeface(Typeface.DEFAULT_BOLD);
        priceTextView.setText(getPriceString(type));
        priceTextView.setTextColor(getTitleColor());

        addView(priceTextView);

        // Horizontal gap between the title and the price, counted in the top row width.
        priceSpacing = JBResource.getPxInt(8);


        // Set description text view.
        descriptionTextView = new JBCTextView(context);
        descriptionTextView.setGravity(Gravity.CENTER);
        descriptionTextView.setIncludeFontPadding(false);
        descriptionTextView.setTextSizePx(JBResource.getPxInt(12));
        descriptionTextView.setText(getDescriptionString(type));
        descriptionTextView.setTextColor(getTitleColor());

        addView(descriptionTextView);


        // Add discount layout if required.
        if (useDiscountLayout(type)) {

            discountLayout = new JBCBaseLayout(context);
            discountLayout.setViewAlignment(JBCBaseLayout.ViewAlignment.CENTER);

            addView(discountLayout);

            discountBackgroundView = new ImageView(context);
            discountBackgroundView.setImageDrawable(getDiscountDrawable());

            discountLayout.addView(discountBackgroundView);

            discountTextView = new JBCTextView(context);
            discountTextView.setIncludeFontPadding(false);
            discountTextView.setGravity(Gravity.CENTER);
            discountTextView.setTextSizePx(JBResource.getPxInt(11));
            discountTextView.setTypeface(Typeface.DEFAULT_BOLD);
            discountTextView.setText(getDiscountString(type));
            discountTextView.setTextColor(getPointColor());

            discountLayout.addView(discountTextView);

            // 5 units of padding on each side of the badge text, and a 9-unit gap between the
            // description and the badge.
            discountLayoutSpacing = JBResource.getPxInt(5);
            discountSpacing = JBResource.getPxInt(9);

        }


        // Overlay view.
        overlayView = new View(context);
        // Alpha 25 out of 255 gives roughly a 10% black tint.
        overlayView.setBackgroundColor(Color.argb(25, 0, 0, 0));
        overlayView.setVisibility(GONE);

        addView(overlayView);


        // Set spec.
        JBSize<Integer> bannerSize = getBannerSize(type);
        // Rows wider than this are shrunk in onMeasure; for a 1080-pixel-wide banner the limit is
        // 972.
        maxContentWidth = (int) (bannerSize.width * 0.9f);

        // Sets the size here because onMeasure re-applies the current measured size instead of
        // reading the parent's specs, so this call decides the banner's final size.
        setMeasuredDimension(bannerSize.width, bannerSize.height);

        // Vertical centers of the two rows, 22 and 44 units down a 63-unit-high banner.
        topContentCenterY = JBResource.getPxInt(22);
        bottomContentCenterY = JBResource.getPxInt(44);

        // Registering any listener makes the view clickable, so super.onTouchEvent returns true
        // for ACTION_DOWN and the later move, up and cancel events keep coming here to toggle the
        // overlay.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Do nothing.
            }
        });
    }

    /**
     * Guards the one-time child measuring, so text changed after the first measure pass is not
     * re-measured.
     */
    private boolean measured;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());

        // Children are measured only once, against the size fixed in the constructor.
        if (!measured) {

            measured = true;

            // The overlay is measured to exactly the banner's size so that it covers it fully.
            overlayView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));


            // Measure top content.
            int widthAtMost = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
            // AT_MOST specs let each text view take its natural width, up to the banner's size.
            int heightAtMost = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);

            titleTextView.measure(widthAtMost, heightAtMost);
            priceTextView.measure(widthAtMost, heightAtMost);

            topContentWidth = titleTextView.getMeasuredWidth() + priceTextView.getMeasuredWidth() + priceSpacing;


            // Measure bottom content.
            descriptionTextView.measure(widthAtMost, heightAtMost);

            if (discountLayout != null) {

                discountTextView.measure(widthAtMost, heightAtMost);
                // The badge text gets fixed layout params equal to its measured size before the
                // badge container is measured.
                discountTextView.setLayoutParams(new LayoutParams(discountTextView.getMeasuredWidth(), discountTextView.getMeasuredHeight()));

                // Badge width is the text width plus padding on both sides, and its height matches
                // the description so both sit on one line.
                int discountLayoutWidth = discountTextView.getMeasuredWidth() + discountLayoutSpacing * 2;
                int discountLayoutHeight = descriptionTextView.getMeasuredHeight();

                // The white pill spans the full badge width at a fixed height of 14 units.
                discountBackgroundView.setLayoutParams(new LayoutParams(discountLayoutWidth, JBResource.getPxInt(14)));

                discountLayout.measure(MeasureSpec.makeMeasureSpec(discountLayoutWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(discountLayoutHeight, MeasureSpec.EXACTLY));

                bottomContentWidth = descriptionTextView.getMeasuredWidth() + discountLayout.getMeasuredWidth() + discountSpacing;

            } else {

                bottomContentWidth = descriptionTextView.getMeasuredWidth();

            }


            // Adjust top content.
            if (topContentWidth > maxContentWidth) {

                int adjustWidth = MeasureSpec.makeMeasureSpec(maxContentWidth - priceTextView.getMeasuredWidth() - priceSpacing, MeasureSpec.EXACTLY);
                titleTextView.measure(adjustWidth, heightAtMost);
                titleTextView.adjustTextSingleLine();

                topContentWidth = maxContentWidth;

            }

            // Adjust bottom content.
            if (bottomContentWidth > maxContentWidth) {

                int adjustWidth;

                if (discountLayout != null) {
                    adjustWidth = MeasureSpec.makeMeasureSpec(maxContentWidth - discountLayout.getMeasuredWidth() - discountSpacing, MeasureSpec.EXACTLY);
                } else {
                    adjustWidth = MeasureSpec.makeMeasureSpec(maxContentWidth, MeasureSpec.EXACTLY);
                }

                descriptionTextView.measure(adjustWidth, heightAtMost);
                descriptionTextView.adjustTextSingleLine();

                bottomContentWidth = maxContentWidth;

            }

        }

    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {


        // Layout overlay.
        overlayView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());


        int left;
        int top;


        // Layout top content.
        left = (getMeasuredWidth() - topContentWidth) / 2;
        top = topContentCenterY - titleTextView.getMeasuredHeight() / 2;

        titleTextView.layout(left, top, left + titleTextView.getMeasuredWidth(), top + titleTextView.getMeasuredHeight());

        // The price is placed after the title's laid-out right edge, so a shrunk title moves the
        // price left with it.
        left = titleTextView.getRight() + priceSpacing;

        priceTextView.layout(left, top, left + priceTextView.getMeasuredWidth(), top + priceTextView.getMeasuredHeight());


        // Layout bottom content.
        left = (getMeasuredWidth() - bottomContentWidth) / 2;
        // The badge uses this same top, and since its height equals the description's height, both
        // share one center line.
        top = bottomContentCenterY - descriptionTextView.getMeasuredHeight() / 2;

        descriptionTextView.layout(left, top, left + descriptionTextView.getMeasuredWidth(), top + descriptionTextView.getMeasuredHeight());

        if (discountLayout != null) {

            left = descriptionTextView.getRight() + discountSpacing;

            discountLayout.layout(left, top, left + discountLayout.getMeasuredWidth(), top + discountLayout.getMeasuredHeight());

        }

    }

    /**
     * Plays five 100 ms scale steps in sequence, to 1.05, 0.95, 1.02, 0.98 and back to 1, which is
     * 500 ms in total, leaving the banner at normal size.
     */
    public void animate(final Runnable completion) {

        AnimatorSet animatorSet = new AnimatorSet();

        final List<Animator> animations = new LinkedList<>();

        animations.add(JBAnimator.getObjectAnimator(this, JBAnimator.getScaleXYHolder(1.05f, 1.05f)).setDuration(100));
        animations.add(JBAnimator.getObjectAnimator(this, JBAnimator.getScaleXYHolder(0.95f, 0.95f)).setDuration(100));
        animations.add(JBAnimator.getObjectAnimator(this, JBAnimator.getScaleXYHolder(1.02f, 1.02f)).setDuration(100));
        animations.add(JBAnimator.getObjectAnimator(this, JBAnimator.getScaleXYHolder(0.98f, 0.98f)).setDuration(100));
        animations.add(JBAnimator.getObjectAnimator(this, JBAnimator.getScaleXYHolder(1f, 1f)).setDuration(100));

        animatorSet.playSequentially(animations);
        animatorSet.addListener(new JBAnimator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCompleted(Animator animation) {

                // The callback may be null; it runs only through the library listener's completion
                // hook.
                if (completion != null) completion.run();

            }
        });

        animatorSet.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The overlay stays visible on move even if the finger leaves the banner, because no
        // bounds check is made, and it hides only on up or cancel.
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                overlayView.setVisibility(VISIBLE);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                overlayView.setVisibility(GONE);
                break;

            default:
                break;

        }


        // Click handling is left to View, which returns true here because the view is clickable.
        return super.onTouchEvent(event);
    }
}

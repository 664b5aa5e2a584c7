/*
 * Builds a bottom-anchored panel that stacks three children upward: a scrollable theme list pinned
 * to the bottom, a seek bar view directly above it, and a container for the premium filter
 * purchase banner above that. The panel's height is forced to the sum of the three heights. The
 * seek bar and the banner are shown and hidden by sliding them down along Y behind the list, which
 * is drawn last. The banner flag, the seek bar view's own shown flag and the panel's shown flag
 * decide which of the two slide in. Calling refreshViewsForPurchased re-renders the list items and
 * re-applies that show/hide state.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

public class JBGLCaptureThemeLayout extends RelativeLayout {

    private final String TAG = JBGLCaptureThemeLayout.class.getSimpleName();

    /**
     * Full panel size: list height plus seek bar height plus banner height, at the list's width.
     */
    private JBSize<Integer> themeLayoutSize;
    private JBSize<Integer> listLayoutSize;
    public JBGLCaptureThemeListScrollView themeListLayout;

    private JBSize<Integer> seekBarLayoutSize;
    public JBGLCaptureSeekBarView seekBarLayout;

    private JBSize<Integer> filterInAppBannerLayoutSize;
    public RelativeLayout filterInAppBannerLayout;
    public View filterInAppBanner;

    /**
     * Set by refreshViewsForPurchased; the one-argument show/hide method passes its negation as
     * the banner's hidden flag.
     */
    public boolean filterInAppBannerShown = false;
    /**
     * Not assigned in this class; refreshViewsForPurchased re-applies the show/hide state only
     * while it is true.
     */
    public boolean shown = false;

    /**
     * Kept so closeTheme can report the close to the same listener the list uses for item clicks.
     */
    private JBGLCaptureThemeListLayout.ThemeListLayoutCallback listLayoutCallback;

    private final int LAYOUT_BG_COLOR = JBResource.getColor("capture_theme_layout");

    public JBGLCaptureThemeLayout(Context context, JBSize<Integer> size) {
        super(context);
        initThemeLayout(context, size);

        // Children are drawn in the order they are added, so the list, added last, covers the seek
        // bar and banner while they sit translated down into its area.
        addView(filterInAppBannerLayout);
        addView(seekBarLayout);
        addView(themeListLayout);

        // SeekBar view
        seekBarLayout.setVisibility(INVISIBLE);
        // Moves the seek bar down by exactly its own height so it rests behind the list, the same
        // spot the hide animation slides it to.
        seekBarLayout.setTranslationY(seekBarLayoutSize.height);

        // InApp banner
        filterInAppBannerLayout.setVisibility(INVISIBLE);
        // Moves the banner down by seek bar height plus banner height, which puts its top edge on
        // the list's top edge; for example 48 + 60 shifts it 108 pixels.
        filterInAppBannerLayout.setTranslationY(seekBarLayoutSize.height + filterInAppBannerLayoutSize.height);
    }

    private void initThemeLayout(Context context, JBSize<Integer> size) {

        // Theme layout size
        listLayoutSize = size;
        // The resource dimension is a float; the cast drops any fractional pixel.
        seekBarLayoutSize = new JBSize<Integer>(listLayoutSize.width, (int) JBResource.getDimension("capture_filter_seekbar_height"));
        filterInAppBannerLayoutSize = new JBSize<Integer>(listLayoutSize.width, JBGLCapturePremiumService.getService().getInAppBannerHeight(JBGLCapturePremiumService.InAppType.FILTER));
        // Example: list 200, seek bar 48 and banner 60 give a panel height of 308.
        themeLayoutSize = new JBSize<Integer>(listLayoutSize.width, listLayoutSize.height + seekBarLayoutSize.height + filterInAppBannerLayoutSize.height);

        // Theme theme list layout -------------------------------------------------

        // Theme layout params
        RelativeLayout.LayoutParams listLayoutParams =
                new RelativeLayout.LayoutParams(listLayoutSize.width, listLayoutSize.height);
        listLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        listLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Theme list layout
        JBGLCaptureThemeListLayout listLayout = new JBGLCaptureThemeListLayout(context);
        themeListLayout = new JBGLCaptureThemeListScrollView(context, listLayout);
        themeListLayout.setLayoutParams(listLayoutParams);
        // A generated id is required because the seek bar is placed with an ABOVE rule that refers
        // to the list's id.
        themeListLayout.setId(JBFeature.generateViewId());
        themeListLayout.setBackgroundColor(LAYOUT_BG_COLOR);

        // Theme seek bar layout -------------------------------------------------

        // Theme seek bar layout params
        RelativeLayout.LayoutParams seekBarLayoutParams =
                new RelativeLayout.LayoutParams(seekBarLayoutSize.width, seekBarLayoutSize.height);
        seekBarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        seekBarLayoutParams.addRule(RelativeLayout.ABOVE, themeListLayout.getId());

        // Theme seek bar view
        seekBarLayout = new JBGLCaptureSeekBarView(context);
        seekBarLayout.setLayoutParams(seekBarLayoutParams);
        // Gives the banner container an id target, since the banner is placed with an ABOVE rule
        // referring to the seek bar.
        seekBarLayout.setId(JBFeature.generateViewId());

        // Filter InApp Banner -------------------------------------------------

        // Filter InApp banner layout params
        RelativeLayout.LayoutParams filterInAppBannerLayoutParam =
                new RelativeLayout.LayoutParams(filterInAppBannerLayoutSize.width, filterInAppBannerLayoutSize.height);
        filterInAppBannerLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        filterInAppBannerLayoutParam.addRule(RelativeLayout.ABOVE, seekBarLayout.getId());

        // Filter InApp banner layout
        filterInAppBannerLayout = new RelativeLayout(context);
        filterInAppBannerLayout.setLayoutParams(filterInAppBannerLayoutParam);

        // The banner view is created only when the filter purchase is not owned; otherwise the
        // container stays empty and filterInAppBanner stays null, though the container keeps the
        // banner's height.
        if (!JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.FILTER)) {
            filterInAppBanner = JBGLCapturePremiumService.getService().getInAppBanner(context, JBGLCapturePremiumService.InAppType.FILTER);
            // Makes the banner fill its container so it takes the size given by the premium
            // service's banner height.
            filterInAppBanner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            filterInAppBannerLayout.addView(filterInAppBanner);
        }
    }

    public void release() {
        removeAllViews();
    }

    /**
     * Whatever height the caller asks for is overwritten on the passed params object with the
     * computed panel height, so the stacked children always fit.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        params.height = themeLayoutSize.height;
        super.setLayoutParams(params);
    }

    public void setOnListItemClickListener(final JBGLCaptureThemeListLayout.ThemeListLayoutCallback callback) {
        this.listLayoutCallback = callback;
        themeListLayout.setOnListItemClickListener(callback);
    }

    public void setThemeListScrollContentOffset(boolean animated, final Runnable completion) {
        themeListLayout.scrollToSelectedChild(animated, completion);
    }

    /**
     * True only for a premium filter whose purchase is not yet owned; the filter must be non-null
     * because its field is read directly.
     */
    public boolean nowFilterInAppBannerShownWithFilter(JBGLCaptureFilter filter) {
        return filter.premium && !JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.FILTER);
    }

    /**
     * Applies the same test to the filter the theme manager currently holds.
     */
    public boolean nowFilterInAppBannerShown() {
        return nowFilterInAppBannerShownWithFilter(JBGLCaptureThemeManager.getManager().getCurrentFilter());
    }

    /**
     * Does nothing until setOnListItemClickListener has stored a listener.
     */
    public void closeTheme() {
        if (listLayoutCallback != null) {
            listLayoutCallback.themeLayoutClosed(this);
        }
    }


    // Auto show / Hide functions

    private Animator filterInAppBannerAnimatorWithThemeView(final View view, final boolean hidden, boolean seekBarLayoutHidden) {

        // Builds the banner's animator: the hidden case slides it down behind the list, and the
        // visible case slides it up to a position that depends on whether the seek bar is hidden.
        Animator animator;

        if (hidden) {

            // Hiding must clear both the list and the seek bar, so the distance sums their
            // measured heights, for example 200 + 48 = 248.
            final int distance = themeListLayout.getMeasuredHeight() + seekBarLayout.getMeasuredHeight();

            // With hidden true, this branch runs when the view or an ancestor is not currently
            // visible; an alpha 1-to-1 animator changes nothing on screen and only snaps the view
            // to its hidden position when it ends.
            if (hidden != view.isShown()) {
                animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.ALPHA, 1.0f, 1.0f);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(INVISIBLE);
                        view.setTranslationY(distance);
                    }
                });
            }
            else {
                // A view that is on screen slides down by the full distance and becomes invisible
                // once it arrives.
                animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, distance);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(INVISIBLE);
                    }
                });
            }

        } else {

            // With the seek bar hidden, the banner stops one seek bar height down, taking the seek
            // bar's slot directly on the list; for example a 48 pixel seek bar leaves it at
            // translationY 48.
            if (seekBarLayoutHidden) {
                animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, seekBarLayout.getMeasuredHeight());
            }
            else {
                animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, 0);
            }

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible at the start so the upward slide itself can be seen.
                    view.setVisibility(VISIBLE);
                }
            });
        }

        return animator;
    }

    private Animator seekBarViewAnimatorWithThemeView(final View view, final boolean hidden) {

        Animator animator;

        if (hidden) {

            // The seek bar only needs to drop its own height to sit fully behind the list.
            final int distance = seekBarLayout.getMeasuredHeight();

            // Same snap-without-motion case as for the banner: when the view is not currently
            // shown, it is moved to its hidden offset at the end of a no-op animation.
            if (hidden != view.isShown()) {
                animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.ALPHA, 1.0f, 1.0f);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(INVISIBLE);
                        view.setTranslationY(distance);
                    }
                });
            }
            else {
                animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, distance);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(INVISIBLE);
                    }
                });
            }

        } else {

            // Showing always returns the seek bar to its laid-out position above the list.
            animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(VISIBLE);
                }
            });
        }

        return animator;
    }

    public void refreshThemeLayoutCurrentButton() {
        // Scrolls to the selected item without animation and without a completion callback.
        setThemeListScrollContentOffset(false, null);
    }

    public void refreshViewsForPurchased() {

        // Any exception while refreshing the items is printed and swallowed, so the banner state
        // below is still updated.
        try {

            // Group view
            for (int i = 0; i < themeListLayout.listLayout.groupDetailList.size(); i++) {

                View view = themeListLayout.listLayout.groupDetailList.get(i).groupView;

                if (view instanceof JBGLCaptureThemeView) {
                    JBGLCaptureThemeView themeView = (JBGLCaptureThemeView) view;
                    themeView.refreshViews();
                }
            }

            // Child view
            int currentGroupIndex = (int) themeListLayout.listLayout.currentGroupView.getTag();
            // The current group's index comes from the tag on currentGroupView; a missing or
            // non-integer tag throws into the catch block below.
            ArrayList<View> childList = themeListLayout.listLayout.groupDetailList.get(currentGroupIndex).childList;

            for (int i = 0; i < childList.size(); i++) {
                // Every child of the current group is cast to a filter view; a child of another
                // type throws and stops the refresh of the remaining children.
                JBGLCaptureFilterView filterView = (JBGLCaptureFilterView) childList.get(i);
                filterView.refreshViews();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Re-evaluated because a completed purchase changes whether the current filter still needs
        // the banner.
        filterInAppBannerShown = nowFilterInAppBannerShown();

        if (shown) {
            // Applies the new state immediately, without animation.
            showHideSeekBarAndInAppBannerWithAnimated(false, null);
        }
    }

    public void showHideSeekBarAndInAppBannerWithAnimated(final boolean animated, final Runnable completion) {
        // Derives both hidden flags from the stored state: the banner hides when the flag is
        // false, and the seek bar hides when its own shown flag is false.
        showHideSeekBarAndInAppBannerWithAnimated(animated, !filterInAppBannerShown, !seekBarLayout.shown, completion);
    }

    public void showHideSeekBarAndInAppBannerWithAnimated(final boolean animated, final boolean iapBannerLayoutHidden, final boolean seekBarLayoutHidden, final Runnable completion) {

        AnimatorSet animatorSet = new AnimatorSet();

        Animator seekBarAnimator = seekBarViewAnimatorWithThemeView(seekBarLayout, seekBarLayoutHidden);
        Animator inAppBannerAnimator = filterInAppBannerAnimatorWithThemeView(filterInAppBannerLayout, iapBannerLayoutHidden, seekBarLayoutHidden);

        // Both animators run together so the seek bar and the banner move as one.
        animatorSet.play(seekBarAnimator).with(inAppBannerAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Completion runs from the end listener only in the animated case; the
                // non-animated path calls it directly before starting, so it is never called
                // twice.
                if (animated && completion != null) {
                    completion.run();
                }
            }
        });

        // Play animation
        if (animated) {
            animatorSet.setDuration(300);
        }
        else {
            // Zero duration still runs every animator listener, so the visibility and offset
            // changes happen at once.
            animatorSet.setDuration(0);

            if (completion != null) {
                completion.run();
            }
        }

        // Started after the duration is chosen, because the set's duration overrides the durations
        // of its child animators.
        animatorSet.start();
    }

    public void showSeekBarViewWithAnimated(boolean animated, final Runnable completion) {
        // Passes true for show.
        showHideSeekBarViewWithAnimated(animated, true, completion);
    }

    public void hideSeekBarViewWithAnimated(boolean animated, final Runnable completion) {
        // Passes false for show.
        showHideSeekBarViewWithAnimated(animated, false, completion);
    }

    public void showHideSeekBarViewWithAnimated(final boolean animated, final boolean show, final Runnable completion) {

        // Update last show state.
        seekBarLayout.shown = show;

        // The seek bar's shown flag must be stored first, because this call reads it to decide the
        // seek bar's hidden flag.
        showHideSeekBarAndInAppBannerWithAnimated(animated, completion);
    }
}

/*
 * Owns the bottom menu area inside a parent RelativeLayout and switches between a permanent main
 * menu and one sub-menu per action category. The constructor attaches the main layout once.
 * changeMenuTo builds animators that slide the current layout down by its height and the next one
 * up; changeMenuToNoAnimated sets the same end positions directly. Both update currentBottomLayout
 * at once, before any animation runs, and the animator listeners later hide or detach the outgoing
 * layout. The main layout is hidden rather than detached when pushed down, while sub-layouts are
 * inserted just above it in the parent's child order.
 */
package com.privodex.rookie.root.bottom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.root.delegate.RootControllerDelegate;
import com.privodex.rookie.util.animation.AnimationCommon;

import java.util.ArrayList;

public class BottomManager {

    private static final String TAG = "BottomManager";

    // -------------------------------------
    // Context
    // -------------------------------------

    private Context context;

    // -------------------------------------
    // Attributes
    // -------------------------------------

    private BottomLayout currentBottomLayout;
    /**
     * The main layout is created once in the constructor and stays attached to parent; the sub
     * layout is rebuilt on each change to a category other than NONE.
     */
    private BottomLayout bottomMainLayout;
    private BottomLayout bottomSubLayout;
    /**
     * Kept across sub-menu changes so ADJUST_BASIC re-initialises the same instance; only a change
     * to NONE drops it.
     */
    private BottomAdjustLayout bottomAdjustLayout;

    private RootControllerDelegate delegate;
    private RelativeLayout parent;

    public BottomManager(Context context, RelativeLayout parent, RootControllerDelegate delegate) {
        this.context = context;
        this.parent = parent;
        this.delegate = delegate;

        // ---------------
        // Draw
        // ---------------

        bottomMainLayout = new BottomNoneLayout(context, delegate);
        // The main layout is the first bottom view added; addView later inserts each sub-layout at
        // the index after it, so sub-layouts draw above it.
        parent.addView(bottomMainLayout.bottomLayout);
        currentBottomLayout = bottomMainLayout;
    }

    // -------------------------------------
    // Manage bottom layout
    // -------------------------------------

    private void addView(BottomLayout bottomLayout) {
        // The main layout is re-shown rather than re-added, because removeView never detaches it.
        if( bottomLayout == bottomMainLayout ) {
            bottomLayout.bottomLayout.setVisibility(View.VISIBLE);
        } else {
            parent.addView(bottomLayout.bottomLayout,
                    parent.indexOfChild(bottomMainLayout.bottomLayout)+1);
        }
    }

    private void removeView(BottomLayout bottomLayout) {
        // Hides the main layout instead of detaching it, and removes any other layout only while
        // it is still a child, so a second removal of the same layout does nothing.
        if( bottomMainLayout == bottomLayout ) {
            bottomMainLayout.bottomLayout.setVisibility(View.INVISIBLE);
        } else if( parent.indexOfChild(bottomLayout.bottomLayout) != -1 ) {
            parent.removeView(bottomLayout.bottomLayout);
        }
    }

    /**
     * Rebuilds the current category. On the main menu cur equals next, so only the slide-up
     * animator plays. On a sub-menu the old layout is dismissed and replaced by a new one of the
     * same type, or by the re-initialised adjust layout.
     */
    public void returnToPreviousMenu() {

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(changeMenuTo(currentBottomLayout.getType()));
        animatorSet.start();

    }

    /**
     * Same rebuild as returnToPreviousMenu, with positions set directly instead of animated.
     */
    public void returnToPreviousMenuNoAnimated() {

        changeMenuToNoAnimated(currentBottomLayout.getType());

    }

    /**
     * Returns animators without starting them, so the caller must play them; view attachment and
     * currentBottomLayout are already updated when it returns. For SAVE, createSubBottomLayout
     * gives null, so from a shown layout only the push-down animator is produced and
     * currentBottomLayout becomes null.
     */
    public ArrayList<Animator> changeMenuTo(RookieType.ActionCategoryType type) {

        ArrayList<Animator> list;

        if( type == RookieType.ActionCategoryType.NONE ) {

            if( bottomAdjustLayout != null ) {
                bottomAdjustLayout = null;
            }

            list = changeMenuAnimation(currentBottomLayout, bottomMainLayout);

        } else {

            // The previous sub layout is dismissed before its replacement is built; for
            // ADJUST_BASIC the replacement is that same object after init, which makes curLayout
            // equal nextLayout in the change step.
            if( bottomSubLayout != null ) {
                bottomSubLayout.dismiss();
                bottomSubLayout = null;
            }

            bottomSubLayout = createSubBottomLayout(type);
            list = changeMenuAnimation(currentBottomLayout, bottomSubLayout);

        }

        return list;
    }

    public void changeMenuToNoAnimated(RookieType.ActionCategoryType type) {

        if( type == RookieType.ActionCategoryType.NONE ) {

            if( bottomAdjustLayout != null ) {
                bottomAdjustLayout = null;
            }

            changeMenu(currentBottomLayout, bottomMainLayout);

        } else {

            if( bottomSubLayout != null ) {
                bottomSubLayout.dismiss();
                bottomSubLayout = null;
            }

            bottomSubLayout = createSubBottomLayout(type);
            changeMenu(currentBottomLayout, bottomSubLayout);

        }

    }

    /**
     * Maps a category to a sub-layout; SAVE and any type not listed return null.
     */
    private BottomLayout createSubBottomLayout(RookieType.ActionCategoryType type) {

        BottomLayout layout = null;

        if( type == RookieType.ActionCategoryType.LOAD ) {
            layout = new BottomLoadLayout(context, delegate);
        }

        else if( type == RookieType.ActionCategoryType.FX ) {
            layout = new BottomFXLayout(context, delegate);
        }

        else if( type == RookieType.ActionCategoryType.ADJUST_BASIC ) {

            // Reuses the adjust layout while it survives, so leaving and re-entering ADJUST_BASIC
            // without passing through NONE keeps one instance.
            if( bottomAdjustLayout == null ) {
                bottomAdjustLayout = new BottomAdjustLayout(context, delegate);
            } else {
                bottomAdjustLayout.init(context, delegate);
            }

            layout = bottomAdjustLayout;
        }

        else if( type == RookieType.ActionCategoryType.ADJUST_DECO ) {
            layout = new BottomDecoLayout(context, delegate);
        }

        else if( type == RookieType.ActionCategoryType.SAVE ) {
        }

        return layout;
    }

    /**
     * Without animation the outgoing layout is only shifted down by its own height and stays
     * attached; the incoming one is reset to translation 0 and attached.
     */
    private void changeMenu(BottomLayout curLayout, BottomLayout nextLayout) {

        int curBottomHeight;

        // The else branch covers a null current layout, a current layout with no view, and
        // switching to the same layout, where only the next layout is placed.
        if( curLayout != null && curLayout.bottomLayout != null
                && !(curLayout != null && curLayout == nextLayout) ) {

            curBottomHeight = curLayout.getBottomHeight(context);

            // Move the current layout out of view and show the next one
            curLayout.bottomLayout.setTranslationY(curBottomHeight);

            if( nextLayout != null ) {
                nextLayout.bottomLayout.setTranslationY(0.0f);
            }

        } else {

            nextLayout.bottomLayout.setTranslationY(0.0f);

        }

        if( nextLayout != null ) {
            addView(nextLayout);
            currentBottomLayout = nextLayout;
        } else {
            currentBottomLayout = null;
        }

    }

    private ArrayList<Animator> changeMenuAnimation(BottomLayout curLayout, BottomLayout nextLayout) {

        ArrayList<Animator> animatorList = new ArrayList<Animator>();

        Animator animator;

        int curBottomHeight;
        int nextBottomHeight;

        long curFrameDuration;
        long nextFrameDuration;

        // Example: a 200 px current layout animates Y from 0 to 200 while a 300 px next layout
        // comes from 300 to 0, each over its own getAnimationDuration.
        if( curLayout != null && curLayout.bottomLayout != null
                && !(curLayout != null && curLayout == nextLayout) ) {

            // Push the current layout down
            curBottomHeight = curLayout.getBottomHeight(context);
            curFrameDuration = curLayout.getAnimationDuration();

            animator = JBAnimator.getObjectAnimator(curLayout.bottomLayout,
                    JBAnimator.Property.TRANSLATION_Y, 0.0f, curBottomHeight,
                    JBAnimator.Interpolator.EaseType.EaseInOut, JBAnimator.getCurrentCurveType());

            JBAnimator.setAnimatorLong(animator, curFrameDuration,
                    getMenuChangeAnimatorListener(curLayout, true));

            animatorList.add(animator);

            if( nextLayout != null ) {

                nextBottomHeight = nextLayout.getBottomHeight(context);
                nextFrameDuration = nextLayout.getAnimationDuration();

                // Push the next layout up
                animator = JBAnimator.getObjectAnimator(nextLayout.bottomLayout,
                        JBAnimator.Property.TRANSLATION_Y, nextBottomHeight, 0.0f,
                        JBAnimator.Interpolator.EaseType.EaseInOut, JBAnimator.getCurrentCurveType());

                JBAnimator.setAnimatorLong(animator, nextFrameDuration,
                        getMenuChangeAnimatorListener(nextLayout, false));

                animatorList.add(animator);

            }

        } else {

            nextBottomHeight = nextLayout.getBottomHeight(context);
            nextFrameDuration = nextLayout.getAnimationDuration();

            // Only push the next layout up
            animator = JBAnimator.getObjectAnimator(nextLayout.bottomLayout,
                    JBAnimator.Property.TRANSLATION_Y, nextBottomHeight, 0.0f,
                    JBAnimator.Interpolator.EaseType.EaseInOut, JBAnimator.getCurrentCurveType());

            JBAnimator.setAnimatorLong(animator, nextFrameDuration,
                    getMenuChangeAnimatorListener(nextLayout, false));

            animatorList.add(animator);

        }

        if( nextLayout != null ) {
            // The next layout is attached invisible; its push-up listener makes it visible only
            // when its animator starts.
            nextLayout.bottomLayout.setVisibility(View.INVISIBLE);
            addView(nextLayout);
            currentBottomLayout = nextLayout;
        } else {
            currentBottomLayout = null;
        }

        return animatorList;

    }

    public void changeAction() {
        changeActionAnimation();
    }

    /**
     * Pushes the current layout down with ease-in and starts at once, leaving currentBottomLayout
     * unchanged; the listener then hides and detaches it.
     */
    private void changeActionAnimation() {

        BottomLayout curLayout = currentBottomLayout;

        Animator animator;

        int curBottomHeight = curLayout.getBottomHeight(context);

        animator = JBAnimator.getObjectAnimator(curLayout.bottomLayout,
                JBAnimator.Property.TRANSLATION_Y, 0.0f, curBottomHeight,
                JBAnimator.Interpolator.EaseType.EaseIn, JBAnimator.getCurrentCurveType());

        JBAnimator.startAnimatorLong(animator, curLayout.getAnimationDuration(),
                getMenuChangeAnimatorListener(curLayout, true));

    }

    /**
     * isPushDown true means the layout is leaving and is hidden, then removed, when the animation
     * ends; false means it is arriving and is shown when it starts.
     * AnimationCommon.isAnimationWorking is raised on start and lowered on end.
     */
    private Animator.AnimatorListener getMenuChangeAnimatorListener(final BottomLayout bottomLayout,
                                                                    final boolean isPushDown) {

        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                AnimationCommon.isAnimationWorking = true;

                if( !isPushDown ) {
                    bottomLayout.bottomLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if( isPushDown ) {

                    if( bottomLayout.bottomLayout != null ) {
                        bottomLayout.bottomLayout.setVisibility(View.INVISIBLE);

                        // Detach is posted 100 ms later on the view's queue after hiding;
                        // removeView skips the view if it has already left parent.
                        bottomLayout.bottomLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                removeView(bottomLayout);
                            }
                        }, 100);
                    } else {
                        removeView(bottomLayout);
                    }

                }

                AnimationCommon.isAnimationWorking = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

    }

    /**
     * Identity compare, so it is false while currentBottomLayout is null after SAVE.
     */
    public boolean isMainMenuNow() {
        return currentBottomLayout == bottomMainLayout;
    }

    /**
     * Detaches only the current layout's view and drops parent, so no later menu change can attach
     * views.
     */
    public void clean() {
        parent.removeView(currentBottomLayout.bottomLayout);
        parent = null;
        currentBottomLayout = null;
    }

    public int getBottomHeight() {
        return currentBottomLayout.getBottomHeight(context);
    }

    /**
     * Always read from the main layout, even while a sub-menu is showing.
     */
    public PointF getFilterButtonPosition() {
        return bottomMainLayout.getFxIconPosition();
    }
}

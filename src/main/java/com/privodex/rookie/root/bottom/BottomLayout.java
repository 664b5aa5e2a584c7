/*
 * Abstract base for the bottom toolbars. It builds the view through the subclass's
 * createBottomLayout, then colours it and attaches a single touch listener. That listener handles
 * press highlighting and taps for all children by hit-testing raw screen coordinates, instead of
 * giving each child its own click listener. createBottomLayoutFactory lays out a fixed row of
 * tagged buttons that fills the screen width. dismiss clears context and delegate, and may drop
 * the view; init sets them again and shows the view once more.
 */
package com.privodex.rookie.root.bottom;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBResource;
import com.privodex.rookie.R;
import com.privodex.rookie.root.RookieType.ActionCategoryType;
import com.privodex.rookie.root.RookieType.ActionType;
import com.privodex.rookie.root.delegate.RootControllerDelegate;
import com.privodex.rookie.ui.RKMainAlphaSelectorImageView;
import com.privodex.rookie.util.animation.AnimationCommon;
import com.privodex.rookie.util.old.Size;
import com.privodex.rookie.util.old.Utils;

/**
 * Subclasses must set bottomLayout in createBottomLayout, because the constructor uses it right
 * after that call.
 */
public abstract class BottomLayout {

    protected RootControllerDelegate delegate;

    // Context.
    protected Context context;

    // Bottom layout.
    public ViewGroup bottomLayout;

    // Category type.
    protected ActionCategoryType categoryType;

    /**
     * The child highlighted by the current gesture. It is set on ACTION_DOWN and cleared on
     * ACTION_UP.
     */
    private View selectedChild;

    /**
     * 0 means not yet computed. getBottomHeight fills it in on first use.
     */
    protected int bottomHeight = 0;

    /**
     * The order matters: createBottomLayout runs before the subclass constructor body, and
     * setBottomLayoutBg and the touch listener both need bottomLayout to exist.
     */
    public BottomLayout(Context context, ActionCategoryType categoryType,
                        RootControllerDelegate delegate) {
        super();

        this.context = context;
        this.delegate = delegate;

        // Create bottom layout.
        createBottomLayout(context);

        // Set category type.
        setCategoryType(categoryType);

        // Set bottom layout background.
        setBottomLayoutBg(context, categoryType);

        // Set on touch event.
        bottomLayout.setOnTouchListener(getTouchListener());
    }

    /**
     * Returns JBResource.getPxInt(21). getFxIconPosition uses it to shift the returned point up by
     * half this size.
     */
    public int getFxIconSize() { return JBResource.getPxInt(21); }

    /**
     * Sets context and delegate again after dismiss has cleared them. It only works if
     * bottomLayout survived, which means isResetDismiss returned false and force was not set.
     */
    public void init(Context context, RootControllerDelegate delegate) {
        this.context = context;
        this.delegate = delegate;

        bottomLayout.setVisibility(View.VISIBLE);
    }

    public boolean isResetDismiss() {
        return false;
    }


    // Abstract methods.
    public abstract void createBottomLayout(Context context);

    public abstract Integer[] getBottomRes();

    /**
     * A bottom layout is composed with child's.
     * This is middle layer for bottom layout init and child setting.
     */
    public void createBottomLayoutFactory(final Context context, ActionType[] itemList, Integer[] res,
    		Size<Integer> itemSize, int itemPadding, int layoutPadding) {

        // Child count.
        int childCount = itemList.length;

        int rightMarginSpacing;
        int leftMarginSpacing;
        // Splits the gap between neighbours across both sides. An odd gap of 7 gives a left margin
        // of 3 and a right margin of 4, so neighbours still add up to 7.
        if (itemPadding % 2 == 0) {
            rightMarginSpacing = itemPadding/2;
            leftMarginSpacing = rightMarginSpacing;
        } else {
            leftMarginSpacing = itemPadding / 2;
            rightMarginSpacing = leftMarginSpacing + (itemPadding % 2);
        }

        int MAX_COLUMN = context.getResources().getDisplayMetrics().widthPixels;
        // The row's natural width: all icons, the gaps between them, and padding at both ends.
        int MAIN_ITEM_AREA_WIDTH = ((itemSize.width * childCount) + (itemPadding * (childCount - 1)) + (layoutPadding * 2));

        // Extra gap.
        int EXTRA_GAP = MAX_COLUMN - MAIN_ITEM_AREA_WIDTH;
        // Leftover screen width, split into childCount + 1 shares. For example, on a 1080 px
        // screen with 3 icons 100 wide, gaps of 20 and padding of 30, the natural width is 400,
        // the gap is 680 and each share is 170. If the icons are wider than the screen, the gap is
        // negative and so are the added margins.
        int EXTRA_SPACING = EXTRA_GAP/(childCount + 1);

        // Relative layout params.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Composite layout.
        bottomLayout = new LinearLayout(context);
        bottomLayout.setLayoutParams(layoutParams);

        for (int i=0; i<childCount; i++) {
        	// A null icon skips the button, but margins are still chosen by index, so the
        	// end-margin rules follow the array positions, not the buttons actually added.
        	if (res[i] != null) {

                // Linear layout params.
                LinearLayout.LayoutParams childLayoutParams =
                    new LinearLayout.LayoutParams(itemSize.width, itemSize.height);

                // Color selector image view.
                RKMainAlphaSelectorImageView itemButton = new RKMainAlphaSelectorImageView(context);
                itemButton.setSelectorWithAlpha(127, 255);

                // The end buttons get a full share outside and half a share inside, and middle
                // buttons get half a share on each side. With the numbers above, the margins are
                // 200/95, 95/95 and 95/200, which with three 100-wide icons add up to exactly
                // 1080.
                if(i == 0){
                   childLayoutParams.setMargins(layoutPadding + EXTRA_SPACING, 0, rightMarginSpacing + (EXTRA_SPACING/2), 0);
                } else if(i == childCount-1) {
                   childLayoutParams.setMargins(leftMarginSpacing + (EXTRA_SPACING/2), 0, layoutPadding + EXTRA_SPACING, 0);
                } else {
                    childLayoutParams.setMargins(leftMarginSpacing + (EXTRA_SPACING /2), 0, rightMarginSpacing + (EXTRA_SPACING /2), 0);
                }

                itemButton.setLayoutParams(childLayoutParams);
                itemButton.setImageResource(res[i]);

                itemButton.setBackgroundResource(R.drawable.adjust_bot_bg_switch);
                
                // Set tag.
                itemButton.setTag(itemList[i]);

                // Add view.
                bottomLayout.addView(itemButton);
            }
        }
    }

    protected void setBottomLayoutBg(Context context, ActionCategoryType categoryType) {
    	// Only NONE gets the main background colour. Every real category uses the adjust
    	// background.
    	if(categoryType == ActionCategoryType.NONE) {
            bottomLayout.setBackgroundColor(Utils.getColor(context, R.color.main_bot_bg));
    	} else {
            bottomLayout.setBackgroundColor(Utils.getColor(context, R.color.adjust_bot_bg));
    	}
    }

    public void setCategoryType(ActionCategoryType categoryType) {
    	this.categoryType = categoryType;
    }

    public ActionCategoryType getType() {
    	return categoryType;
    }

    public long getAnimationDuration() {
    	return 300;
    }

    /**
     * Caches the dimension in bottomHeight. A resource that truly resolves to 0 would be read
     * again on every call.
     */
    public int getBottomHeight(Context context) {
        if (bottomHeight == 0) {
            bottomHeight = (int)(context.getResources().getDimension(R.dimen.main_bot_icon_height));
        }
        return bottomHeight;
    }

    /**
     * Uses the second child, so the row needs at least two children or getChildAt returns null.
     * The result is in screen coordinates: the icon's centre x, and a y raised by half of
     * getFxIconSize.
     */
    public PointF getFxIconPosition() {

        Rect globalRect = new Rect();
        bottomLayout.getChildAt(1).getGlobalVisibleRect(globalRect);

        return new PointF(globalRect.centerX(), globalRect.centerY() - (getFxIconSize() / 2));
    }

    // Return touch listener.
    private View.OnTouchListener getTouchListener() {
    	return new View.OnTouchListener() {

    		@Override
    		public boolean onTouch(View v, MotionEvent event) {

                // While AnimationCommon.isAnimationWorking is set, every event is swallowed
                // without highlighting anything or handling a tap.
                if (!AnimationCommon.isAnimationWorking) {

                    float raw_x = event.getRawX();
                    float raw_y = event.getRawY();
                    View child;

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            // Moved.
                            child = getSelectedChildView(raw_x, raw_y);

                            if (child != null) {

                                // Moving only shifts the highlight if a press began on a child. A
                                // gesture that started on empty space never highlights anything.
                                if (selectedChild != null) {
                                    // Child cancel.
                                    if (child != selectedChild) {
                                        selectedChild.setSelected(false);
                                        selectedChild.invalidate();
                                    }

                                    // Child select.
                                    child.setSelected(true);
                                    child.invalidate();
                                    selectedChild = child;
                                }
                            }

                            break;
                        case MotionEvent.ACTION_DOWN:
                            // Touch begin.
                            child = getSelectedChildView(raw_x, raw_y);

                            if (child != null) {
                                selectedChild = child;

                                // Child select.
                                selectedChild.setSelected(true);
                                selectedChild.invalidate();
                            }

                            break;
                        // The tap goes to the child under the finger at release, which can differ
                        // from the one pressed. Releasing over no child does nothing.
                        case MotionEvent.ACTION_UP:
                            // Touch end.
                            if (selectedChild != null) {
                                selectedChild.setSelected(false);
                                selectedChild.invalidate();
                            }
                            selectedChild = null;

                            // Child click.
                            child = getSelectedChildView(raw_x, raw_y);

                            if (child != null) {
                                onClickChild(child);
                            }

                            break;
                    }
                }

                // Returns true for every event, so the layout keeps receiving the whole gesture,
                // even while animations are running.
                return true;
    		}
    	};
    }

    // Return selected child.
    protected View getSelectedChildView(final float raw_x, final float raw_y) {

        // Loop sub views of bottom layout.
        for (int i=0; i<bottomLayout.getChildCount(); i++) {

            final View child = bottomLayout.getChildAt(i);

            // Get global rect.
            Rect globalRect = new Rect();
            child.getGlobalVisibleRect(globalRect);

            // Return the selected child.
            if (globalRect.contains((int)raw_x, (int)raw_y)) {
                return child;
            }
        }
    	return null;
    }

    // Call this method in child override.
    protected void onClickChild(final View view) {
        delegate.onChangeMenuTo((ActionType) view.getTag());
    }

    public void dismiss() {
        dismiss(false);
    }

    /**
     * Always clears context and delegate, so a late tap would call onClickChild with a null
     * delegate. The view is only removed and released when isResetDismiss() returns true or force
     * is set.
     */
    public void dismiss(boolean force) {
        context = null;
        delegate = null;

        if (isResetDismiss() || force) {
            bottomLayout.removeAllViewsInLayout();
            bottomLayout = null;
        }
    }
}

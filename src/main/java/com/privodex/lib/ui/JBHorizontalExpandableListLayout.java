/*
 * Keeps a list of group records. Each record holds a group view, a child layout whose width is
 * animated between zero and the sum of its children's widths, and those children. Subclasses fill
 * the sizes, then build the views and the list in initListLayout, wiring groupClickListener and
 * childClickListener to them. Opening a group runs expandGroup over every record, animating the
 * chosen one open and the rest shut. A child tap moves the selected flag and records which group
 * the child belongs to.
 */
package com.privodex.lib.ui;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

/**
 * A horizontal row of groups; a tap on a group opens its row of children to its right (closing the
 * group open before), a tap on a child selects it. Subclasses build the groups in initListLayout.
 */
public abstract class JBHorizontalExpandableListLayout extends LinearLayout {

    /**
     * Set by setOnListItemClickListener; JBHorizontalExpandableScrollView registers itself here.
     */
    public interface OnListItemClickListener {
        void onShuffleClick();
        void onResetClick();
    }

    /** One group: its view, the layout holding its children, the children and their full width. */
    public static class GroupDetailInfo {
        public int groupIndex;
        public View groupView;
        public ViewGroup childLayout;
        public ArrayList<View> childList;
        /**
         * The width the child layout takes when open.
         */
        public int childLayoutW;
        /**
         * The width animation in progress, kept so a new one can cancel it first.
         */
        private ValueAnimator widthAnimator;

        public GroupDetailInfo(int groupIndex, View groupView, ViewGroup childLayout, ArrayList<View> childList, int childLayoutW) {
            this.groupIndex = groupIndex;
            this.groupView = groupView;
            this.childLayout = childLayout;
            this.childList = childList;
            this.childLayoutW = childLayoutW;
        }

        public void addChildView(View childView) {
            childList.add(childView);
            childLayout.addView(childView);
            // Child layout params must be MarginLayoutParams with a fixed pixel width. A 60-wide
            // child with margins of 8 and 0 adds 68.
            MarginLayoutParams params = (MarginLayoutParams) childView.getLayoutParams();
            childLayoutW += params.width + params.leftMargin + params.rightMargin;
        }
    }

    /** Sets an image view's drawable, looked up by resource name off the main thread. */
    public static class ResourceLoadTask extends AsyncTask<Void, Void, Drawable> {
        private final ImageView imageView;
        private final String resName;

        public ResourceLoadTask(ImageView imageView, String resName) {
            this.imageView = imageView;
            this.resName = resName;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            // Runs on a worker thread. A failed lookup gives null, which clears the image in
            // onPostExecute on the main thread.
            try {
                return JBResource.getDrawable(resName);
            } catch (RuntimeException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Set by initSizeValues for the subclass's own layout; this class reads none of them.
     */
    protected JBSize<Integer> groupItemSize;
    protected JBSize<Integer> childItemSize;
    protected int layoutMarginW;
    protected int groupSpacingLength;
    protected int childSpacingLength;

    public ArrayList<GroupDetailInfo> groupDetailList = new ArrayList<>();
    /**
     * The group now open, or null when all are closed.
     */
    public View currentGroupView;
    /**
     * The group that was open when the selected child was tapped.
     */
    public View currentSelectedGroupView;
    public View currentSelectedChildView;

    protected OnListItemClickListener listItemClickListener;

    protected OnClickListener groupClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            groupClick(v);
        }
    };

    protected OnClickListener childClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            childClick(v);
        }
    };

    public JBHorizontalExpandableListLayout(Context context) {
        this(context, null);
    }

    public JBHorizontalExpandableListLayout(Context context, Object option) {
        super(context);
        setOrientation(HORIZONTAL);
        // Lets children draw outside their own bounds.
        setClipChildren(false);
        // These run from the constructor, before the subclass's field initializers, so they must
        // set their values themselves. The option comes first so the sizes can depend on it.
        initOptionValue(option);
        initSizeValues();
        initListLayout(context);
    }

    protected void initOptionValue(Object option) {}

    protected abstract void initSizeValues();

    protected abstract void initListLayout(Context context);

    protected AnimatorSet getSelectChildAnimator(View childView) {
        // The base gives no animation for a selected child.
        return null;
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        listItemClickListener = listener;
    }

    public GroupDetailInfo getGroupDetailInfo(View groupView) {
        // Matches by identity and gives null when the view belongs to no group.
        for (GroupDetailInfo info : groupDetailList) {
            if (info.groupView == groupView) return info;
        }
        return null;
    }

    /** Opens the tapped group, or closes it when it is the open one. */
    protected void groupClick(View groupView) {
        if (currentGroupView == groupView) {
            expandGroup(null, true);
        } else {
            expandGroup(groupView, true);
        }
    }

    protected void childClick(View childView) {
        // The old child is cleared only when another one is tapped, so a second tap on the same
        // child keeps it selected.
        if (currentSelectedChildView != null && currentSelectedChildView != childView) {
            currentSelectedChildView.setSelected(false);
        }
        childView.setSelected(true);
        currentSelectedChildView = childView;
        // The selection is filed under whichever group is open at the tap.
        currentSelectedGroupView = currentGroupView;
    }

    /** Opens the group of groupView (none when null) and closes any other. */
    public void expandGroup(View groupView, boolean animated) {
        for (GroupDetailInfo info : groupDetailList) {
            // Groups without a child layout take no part. A null groupView matches none, so every
            // group closes.
            if (info.childLayout != null) {
                setChildLayoutWidth(info, info.groupView == groupView, animated);
            }
        }
        // Set at once, while the widths are still animating.
        currentGroupView = groupView;
    }

    private void setChildLayoutWidth(final GroupDetailInfo info, final boolean open, boolean animated) {
        // Cancelling stops the old updates at the width reached, and the new animation starts from
        // that width, so a quick reopen reverses smoothly.
        if (info.widthAnimator != null) info.widthAnimator.cancel();
        final ViewGroup.LayoutParams params = info.childLayout.getLayoutParams();
        int width = open ? info.childLayoutW : 0;
        // Nothing to do when already in place: open means full width and visible, closed means
        // width 0 and not visible.
        if (params.width == width && (info.childLayout.getVisibility() == VISIBLE) == open) return;
        // Made visible even when closing so the shrink can be seen.
        info.childLayout.setVisibility(VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(params.width, width);
        info.widthAnimator = animator;
        animator.setDuration(animated ? 250 : 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.width = (int) animation.getAnimatedValue();
                info.childLayout.setLayoutParams(params);
                // The final update, at fraction 1, hides the layout once it reaches 0. With
                // duration 0 that single update is also the last. For example, an open width of
                // 200 closes from 200 to 0 over 250 ms.
                if (!open && animation.getAnimatedFraction() == 1.0f) info.childLayout.setVisibility(INVISIBLE);
            }
        });
        animator.start();
    }
}

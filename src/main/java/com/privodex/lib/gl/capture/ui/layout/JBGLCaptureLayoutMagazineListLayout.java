/*
 * Groups a collection's layouts by slot count into an expandable horizontal list. Each group gets
 * an icon view, tagged with slotCount - 1, and a hidden row of layout buttons that is placed to
 * the right of the icon. The superclass's hooks supply the collection, the sizes and the list
 * contents, and its click handlers feed groupClick and childClick. Both handlers call the
 * superclass first and then forward to the registered OnListItemClickListener.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;

import java.util.ArrayList;

public class JBGLCaptureLayoutMagazineListLayout extends JBHorizontalExpandableListLayout {

    private JBLayoutCollection collection;

    private final String TAG = "MagazineListLayout";

    private OnListItemClickListener magazineListItemClickListener;


    public JBGLCaptureLayoutMagazineListLayout(Context context, JBLayoutCollection collection) {
        super(context, collection);

        this.collection = collection;
    }

    @Override
    protected void initOptionValue(Object object) {
        this.collection = (JBLayoutCollection) object;
    }

    @Override
    protected void initSizeValues() {
        // The group icons and the child buttons share one square side length taken from a single
        // dimension resource.
        groupItemSize = new JBSize<>((int) JBResource.getDimension("capture_layout_magazine_icon_length"), (int) JBResource.getDimension("capture_layout_magazine_icon_length"));
        childItemSize = new JBSize<>((int) JBResource.getDimension("capture_layout_magazine_icon_length"), (int) JBResource.getDimension("capture_layout_magazine_icon_length"));
        layoutMarginW = 0;
        groupSpacingLength = Math.round(JBResource.getDimension("capture_layout_magazine_icon_spacing"));
        childSpacingLength = Math.round(JBResource.getDimension("capture_layout_magazine_icon_spacing"));
    }

    /**
     * Runs in two passes. The first pass sorts each layout into a GroupDetailInfo whose groupIndex
     * is slotCount - 1. The second pass wraps each group in its own RelativeLayout and adds that
     * wrapper to this view.
     */
    @Override
    protected void initListLayout(Context context) {

        View childView;
        ArrayList<View> childList;
        GroupDetailInfo groupDetail = null;

        for (int i = 0; i < collection.getLayouts().size(); i++) {

            JBLayout layout = collection.getLayouts().get(i);

            boolean isContain = false;

            int slotCount = layout.slotCount;

            for (int j = 0; j < groupDetailList.size(); j++) {

                // When a group is found, groupDetail points at it. Otherwise groupDetail still
                // holds the last group used, but it is replaced before use in the branch below.
                if (slotCount - 1 == groupDetailList.get(j).groupIndex) {
                    isContain = true;
                    groupDetail = groupDetailList.get(j);
                    break;
                }
            }

            if (!isContain) {

                childList = new ArrayList<>();

                RelativeLayout.LayoutParams groupLayoutParams = new RelativeLayout.LayoutParams(groupItemSize.width, groupItemSize.height);
                groupLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

                ImageView groupView = new ImageView(context);
                groupView.setLayoutParams(groupLayoutParams);
                groupView.setTag(slotCount - 1);
                groupView.setOnClickListener(groupClickListener);

                // The icon resource name carries the slot count, so a 3-slot group loads
                // camera_frame_magazine_group3. ResourceLoadTask loads it into groupView.
                String resName = String.format("camera_frame_magazine_group%d", slotCount);
                ResourceLoadTask task = new ResourceLoadTask(groupView, resName);
                task.execute();

                // The row starts with zero width and is invisible; it is hidden until its group is
                // expanded.
                RelativeLayout.LayoutParams childLayoutParams = new RelativeLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);

                LinearLayout childLayout = new LinearLayout(context);
                childLayout.setClipChildren(false);
                childLayout.setGravity(Gravity.CENTER);
                childLayout.setOrientation(LinearLayout.HORIZONTAL);
                childLayout.setLayoutParams(childLayoutParams);
                childLayout.setVisibility(View.INVISIBLE);

                groupDetail = new GroupDetailInfo(slotCount - 1, groupView, childLayout, childList, 0);
                childView = initChildView(context, slotCount, layout);
                groupDetail.addChildView(childView);

                // Inserts at the group's index while the list is long enough, and appends
                // otherwise. With slot counts 3, 1, 2 in that order, the list goes [g2], then [g0,
                // g2], then [g0, g1, g2]. With slot counts 3 then 2, index 1 is not below the size
                // of 1, so the list becomes [g2, g1].
                if (slotCount - 1 < groupDetailList.size()) {
                    groupDetailList.add(slotCount - 1, groupDetail);
                } else {
                    groupDetailList.add(groupDetail);
                }
            } else {
                childView = initChildView(context, slotCount, layout);
                groupDetail.addChildView(childView);
            }
        }

        for (int i = 0; i < groupDetailList.size(); i++) {
            LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            RelativeLayout listLayout = new RelativeLayout(context);
            listLayout.setGravity(Gravity.CENTER);
            listLayout.setLayoutParams(wrapParams);

            RelativeLayout.LayoutParams groupParams = (RelativeLayout.LayoutParams) groupDetailList.get(i).groupView.getLayoutParams();
            // The right margin puts groupSpacingLength between an icon and the button row that
            // follows it.
            groupParams.setMargins(0, 0, groupSpacingLength, 0);
            groupDetailList.get(i).groupView.setLayoutParams(groupParams);
            // A generated id is needed so that the RIGHT_OF rule below can point at the icon.
            groupDetailList.get(i).groupView.setId(JBFeature.generateViewId());
            // The row is added before the icon, so the icon is drawn above the row where the two
            // overlap.
            listLayout.addView(groupDetailList.get(i).childLayout);
            listLayout.addView(groupDetailList.get(i).groupView);

            RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams) groupDetailList.get(i).childLayout.getLayoutParams();
            childParams.addRule(RelativeLayout.RIGHT_OF, groupDetailList.get(i).groupView.getId());
            groupDetailList.get(i).childLayout.setLayoutParams(childParams);

            addView(listLayout);
        }

        // The new views replace any earlier ones, so all selection pointers start out empty.
        currentGroupView = null;
        currentSelectedGroupView = null;
        currentSelectedChildView = null;
    }

    private View initChildView(Context context, int slotCount, JBLayout layout) {

        // Each button's height comes from the group item size. Here that equals the child size
        // because both come from the same dimension.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(childItemSize.width, groupItemSize.height);
        params.setMargins(0, 0, childSpacingLength, 0);

        JBGLCaptureLayoutButton childView = new JBGLCaptureLayoutButton(context);
        childView.setLayoutParams(params);
        childView.setOnClickListener(childClickListener);
        childView.setLayout(layout);
        childView.shown = true;
        childView.setSelected(false);
        // Starts loading the button's image as soon as it is created. This is why the owning list
        // view does not need to load images itself.
        childView.loadLayoutImageAsyncWithCompletion(null, null);

        return childView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Widens the measured width by groupSpacingLength and pads the left edge by the same
        // amount, so the first icon gets the same gap as the icons between groups. For example, a
        // width of 1000 and spacing of 12 are measured as 1012.
        int sWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sMode = MeasureSpec.getMode(widthMeasureSpec);

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(groupSpacingLength + sWidth, sMode);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Padding is only set when it differs, because setPadding requests a new layout.
        if (getPaddingLeft() != groupSpacingLength) {
            setPadding(groupSpacingLength, 0, 0, 0);
        }
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        magazineListItemClickListener = listener;
    }

    @Override
    protected AnimatorSet getSelectChildAnimator(View childView) {
        return null;
    }

    /**
     * The listener is called without a null check, so setOnListItemClickListener must be called
     * before any group can be tapped.
     */
    @Override
    protected void groupClick(View groupView) {
        super.groupClick(groupView);
        magazineListItemClickListener.onGroupClick(groupView);
    }

    @Override
    protected void childClick(View childView) {
        // After the superclass handles the tap, the selected state is cleared again, and the
        // button is then handed to the listener.
        super.childClick(childView);
        childView.setSelected(false);
        magazineListItemClickListener.onChildClick((JBGLCaptureLayoutButton) childView);
    }

    public interface OnListItemClickListener {
        void onGroupClick(View view);
        void onChildClick(JBGLCaptureLayoutButton view);
    }
}

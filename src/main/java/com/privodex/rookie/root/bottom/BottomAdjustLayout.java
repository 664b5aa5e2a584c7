/*
 * Builds the adjust toolbar as a horizontally scrolling list inside a LinearLayout, instead of the
 * fixed row that BottomLayout.createBottomLayoutFactory makes. The inner adapter pairs three
 * parallel arrays by position: icons from getBottomRes, ActionTypes in itemList and widths in
 * uiSizeInfo. Each cell carries its ActionType as a view tag, and the click listener passes that
 * tag to delegate.onChangeActionTo. The base constructor calls createBottomLayout, so the list
 * exists before this class's constructor body runs.
 */
package com.privodex.rookie.root.bottom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.rookie.R;
import com.privodex.rookie.root.RookieType.ActionCategoryType;
import com.privodex.rookie.root.RookieType.ActionType;
import com.privodex.rookie.root.delegate.RootControllerDelegate;
import com.privodex.rookie.ui.horizontallistview.RKSelectorHorizontalListView;
import com.privodex.rookie.util.old.Size;
import com.privodex.rookie.util.old.Utils;

public class BottomAdjustLayout extends BottomLayout {

    private RKSelectorHorizontalListView adjustmentItemList;

    public BottomAdjustLayout(Context context, RootControllerDelegate delegate) {
        super(context, ActionCategoryType.ADJUST_BASIC, delegate);
    }

    /**
     * Returning false means the plain dismiss() keeps bottomLayout and its views, and only
     * dismiss(true) tears them down.
     */
    @Override
    public boolean isResetDismiss() {
        return false;
    }

    /**
     * Runs from the BottomLayout constructor. adjustmentItemList has no initializer, so the value
     * assigned here is not overwritten once the subclass constructor continues.
     */
    @Override
    public void createBottomLayout(Context context) {
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        this.getBottomHeight(context)
                );
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        bottomLayout = new LinearLayout(context);
        bottomLayout.setLayoutParams(layoutParams);

        // A weight of 1 with MATCH_PARENT lets the list take the full width of the LinearLayout,
        // at the fixed height from getBottomHeight.
        LinearLayout.LayoutParams itemParams =
                new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        this.getBottomHeight(context),
                        1f
                );

        adjustmentItemList = new RKSelectorHorizontalListView(context);
        adjustmentItemList.setLayoutParams(itemParams);
        adjustmentItemList.setAdapter(new AdjustItemListAdapter(context));
        // The listener reads each cell's tag, so it depends on getView calling setTag for every
        // position.
        adjustmentItemList.setOnItemClickListener(getItemClickListener());
        adjustmentItemList.setBackgroundColor(Utils.getColor(context, R.color.adjust_bot_bg));

        bottomLayout.addView(adjustmentItemList);
    }

    /**
     * Adapter that builds or recycles BottomAdjustItemLayout cells and sizes each one from its own
     * icon width plus edge or default spacing.
     */
    private class AdjustItemListAdapter extends BaseAdapter {

        private Context context;
        /**
         * Icon ids, indexed in step with itemList and uiSizeInfo. All three arrays hold 11 entries
         * in the same order, and getView indexes all three with the same position.
         */
        private Integer[] itemResList;
        private int listItemHeight;
        private int startSpacing;
        private int endSpacing;
        private int defaultSpacing;
        private int uiSizeInfo[];

        private BottomAdjustItemLayout itemLayout;


        /**
         * The order must match getBottomRes and uiSizeInfo. For example, position 2 is
         * ACTION_ADJUST_AUTO, shown with the clarity icon and the auto width.
         */
        private ActionType itemList[] = {
                ActionType.ACTION_ADJUST_CROP,
                ActionType.ACTION_ADJUST_ROTATE,
                ActionType.ACTION_ADJUST_AUTO,
                ActionType.ACTION_ADJUST_EXPOSURE,
                ActionType.ACTION_ADJUST_COLOR,
                ActionType.ACTION_ADJUST_VIBRANCE,
                ActionType.ACTION_ADJUST_WHITE_BALANCE,
                ActionType.ACTION_ADJUST_FADE,
                ActionType.ACTION_ADJUST_HIGHLIGHT,
                ActionType.ACTION_ADJUST_SHARPEN,
                ActionType.ACTION_ADJUST_BLEND,
        };

        public AdjustItemListAdapter(Context context) {
            super();
            this.context = context;
            itemResList = BottomAdjustLayout.this.getBottomRes();

            // getDimension returns pixels as a float, and the int cast truncates it. A value of
            // 52.5 becomes 52.
            listItemHeight = (int)context.getResources().getDimension(R.dimen.main_bot_icon_height);
            startSpacing = (int)context.getResources().getDimension(R.dimen.adjust_bot_icon_start_spacing);
            endSpacing = (int)context.getResources().getDimension(R.dimen.adjust_bot_icon_end_spacing);
            defaultSpacing = (int)context.getResources().getDimension(R.dimen.adjust_bot_icon_default_spacing);
            uiSizeInfo = new int [] {
                    (int)context.getResources().getDimension(R.dimen.adjust_bot_icon_crop_width),
                    (int)context.getResources().getDimension(R.dimen.adjust_bot_icon_rotate_width),
                    (int)context.getResources().getDimension(R.dimen.adjust_bot_icon_auto_width),
                    (int)context.getResources().getDimension(R.dimen.adjust_bot_icon_exposure_width),
                    (int)context.getResources().getDimension(R.dimen.adjust_bot_icon_color_width),
                    (int)context.getResources().getDimension(R.dimen.adjust_bot_icon_vibrance_width),
                    (int)context.getResources().getDimension(R.dimen.adjust_bot_icon_whitebalance_width),
                    (int)context.getResources().getDimension(R.dimen.adjust_bot_icon_fade_width),
                    (int)context.getResources().getDimension(R.dimen.adjust_bot_icon_highlight_width),
                    (int)context.getResources().getDimension(R.dimen.adjust_bot_icon_sharpen_width),
                    (int)context.getResources().getDimension(R.dimen.adjust_bot_icon_blend_width),
            };


        }

        /**
         * The count comes from the icon array alone. Adding an icon without also adding an
         * ActionType and a width would make getView index past the end of the other two arrays.
         */
        @Override
        public int getCount() {
            return itemResList.length;
        }

        /**
         * Returns no model object. Listeners recover the ActionType from the view's tag instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * On reuse, the width and margins of a recycled cell still reflect the position it last
         * showed, so they are recomputed and reapplied on every call, not only when the cell is
         * created.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Size<Integer> itemSize = new Size<>(uiSizeInfo[position], listItemHeight);

            if (convertView == null) {
                itemLayout = new BottomAdjustItemLayout(context, itemSize);
                convertView = itemLayout;
            } else {
                itemLayout = (BottomAdjustItemLayout) convertView;
            }

            itemLayout.setTag(itemList[position]);
            itemLayout.setImageResoure(itemResList[position]);
            // Both casts rely on the RelativeLayout.LayoutParams set in the BottomAdjustItemLayout
            // constructor.
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) itemLayout.getLayoutParams();
            RelativeLayout.LayoutParams subLayoutParam = (RelativeLayout.LayoutParams) itemLayout.item.getLayoutParams();
            subLayoutParam.width = uiSizeInfo[position];


            // The first and last cells use startSpacing and endSpacing on their outer side. For
            // example, with startSpacing 20, a crop width of 60 and defaultSpacing 10, cell 0 is
            // 90 wide and the button sits 20 in from its left edge.
            if (position == 0) {
                subLayoutParam.setMargins(startSpacing, 0, defaultSpacing, 0);
                layoutParam.width = startSpacing + uiSizeInfo[position] + defaultSpacing;
            } else if (position == this.getCount() -1 ){
                subLayoutParam.setMargins(defaultSpacing, 0, endSpacing, 0);
                layoutParam.width = defaultSpacing + uiSizeInfo[position] + endSpacing;
            } else {
                subLayoutParam.setMargins(defaultSpacing, 0, defaultSpacing, 0);
                layoutParam.width = defaultSpacing + uiSizeInfo[position] + defaultSpacing;
            }

            // The params are set again so the changed width and margins take effect in the next
            // layout pass.
            itemLayout.setLayoutParams(layoutParam);
            itemLayout.item.setLayoutParams(subLayoutParam);
            return convertView;
        }
    }

    /**
     * Drawables for the "off" state, in the same order as the adapter's itemList. A new array is
     * built on each call.
     */
    @Override
    public Integer[] getBottomRes() {
        return new Integer[] {
                R.drawable.adjust_crop_off,
                R.drawable.adjust_rotate_off,
                R.drawable.adjust_clarity_off,
                R.drawable.adjust_exposure_off,
                R.drawable.adjust_color_off,
                R.drawable.adjust_vibrance_off,
                R.drawable.adjust_colortemp_off,
                R.drawable.adjust_fade_off,
                R.drawable.adjust_hs_off,
                R.drawable.adjust_sharpen_off,
                R.drawable.adjust_double_off,
        };
    }

    /**
     * Uses the outer delegate field at click time, so the delegate must still be set and not
     * cleared by dismiss when a click arrives.
     */
    public AdapterView.OnItemClickListener getItemClickListener() {

        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                delegate.onChangeActionTo((ActionType) view.getTag());
            }
        };
    }

}

/*
 * Shows the blend mode names of one mode set as list items, each sized to fit its label. The
 * constructor picks the set from the action type: double exposure for the adjust-blend action, and
 * the texture set for every other type. It then measures each label once in setInfo, and getView
 * reuses those widths plus edge spacing. The stored selection index is reapplied each time a view
 * is bound. setSelectedItemSwitch moves the highlight between live views without rebinding.
 */
package com.privodex.rookie.action.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.engine.JBImage;
import com.privodex.rookie.R;
import com.privodex.rookie.root.RookieType.ActionType;
import com.privodex.rookie.ui.texture.JBBlendModeItemLayout;
import com.privodex.rookie.util.old.Utils;

import java.util.ArrayList;

public class BlendModeListAdapter extends BaseAdapter {

    /**
     * Codes for blendType; any value other than DOUBLEEXPOSURE, including the initial -1, selects
     * the texture mode set wherever blendType is checked.
     */
    private final int FX = 1;
    private final int DOUBLEEXPOSURE = 2;

    private Context context;
    private ActionType type;
    private final int ON_COLOR;
    private int blendType = -1;
    /**
     * -1 matches no position, so no item is highlighted until a selection is stored.
     */
    private int selectItemPosition = -1;
    private int defaultLeftSpacing;
    private int defaultRightSpacing;
    /**
     * Extra space on the outer side of the first and last items; 0 for action types other than
     * blend, light leak and texture.
     */
    private int startSpacing;

    /**
     * Measured label widths in pixels, indexed by position; filled once in the constructor, so it
     * must stay in step with getCount.
     */
    private ArrayList<Float> itemWidth = new ArrayList<>();

    /**
     * The view last marked selected, so the next switch can clear it.
     */
    private JBBlendModeItemLayout beforeItem;
    private JBBlendModeItemLayout blendItemLayout;

    public BlendModeListAdapter(Context context, ActionType type) {
        this.context = context;
        this.type = type;

        ON_COLOR = Utils.getColor(context, R.color.adjust_blend_item_on);
        defaultLeftSpacing = (int) context.getResources().getDimension(R.dimen.adjust_blend_item_default_left_spacing);
        defaultRightSpacing = (int) context.getResources().getDimension(R.dimen.adjust_blend_item_default_right_spacing);

        // compareTo returning 0 means the same enum constant.
        if (type.compareTo(ActionType.ACTION_ADJUST_BLEND) == 0){
            startSpacing = (int) context.getResources().getDimension(R.dimen.adjust_blend_item_start_spacing);
            blendType = DOUBLEEXPOSURE;
        } else if (type.compareTo(ActionType.ACTION_FX_LIGHT_LEAK) == 0 || type.compareTo(ActionType.ACTION_FX_TEXTURE) == 0) {
            startSpacing = (int) context.getResources().getDimension(R.dimen.fx_blend_list_text_item_start_spacing);
            blendType = FX;
        } else {
            startSpacing = 0;
        }

        // Must run after blendType is set, because it measures labels from the chosen mode set.
        setInfo();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (blendType == DOUBLEEXPOSURE) {
            count = JBImage.JBImageDoubleExposureBlendMode.getCount();
        } else {
            count = JBImage.JBImageTextureBlendMode.getCount();
        }

        return count;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            // A new item is created with the width of the position it first shows; the width of
            // reused views is overwritten below.
            blendItemLayout = new JBBlendModeItemLayout(context, type, (int) getItemWidth(position));
            convertView = blendItemLayout;
        } else {
            blendItemLayout = (JBBlendModeItemLayout) convertView;
        }

        if (blendType == DOUBLEEXPOSURE) {
            blendItemLayout.text.setText(JBImage.JBImageDoubleExposureBlendMode.getValue(position).toString().toUpperCase());
        } else {
            blendItemLayout.text.setText(JBImage.JBImageTextureBlendMode.getValue(position).toString().toUpperCase());
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) blendItemLayout.getLayoutParams();

        // Example with text 40, startSpacing 20, left and right spacing 8: first 40+20+8=68,
        // middle 40+8+8=56, last 40+8+20=68. With one item the first branch wins.
        if (position == 0) {
            layoutParams.width = (int) getItemWidth(position) + (startSpacing + defaultRightSpacing);
            blendItemLayout.setInnerPaddingLeft(startSpacing);
        } else if (position == getCount() - 1) {
            layoutParams.width = (int) getItemWidth(position) + (defaultLeftSpacing + startSpacing);
            blendItemLayout.setInnerPaddingLeft(defaultLeftSpacing);
        } else {
            layoutParams.width = (int) getItemWidth(position) + (defaultLeftSpacing + defaultRightSpacing);
            blendItemLayout.setInnerPaddingLeft(defaultLeftSpacing);
        }

        blendItemLayout.setLayoutParams(layoutParams);

        // Reapplied on every bind, because a reused view may still carry another position's
        // selected state.
        setSelectedItemKeep(blendItemLayout, position);

        return convertView;
    }

    public void setSelectItemPosition(int position){
        selectItemPosition = position;
    }

    private void setInfo(){
        // Never shown; it only supplies a Paint with a 12dip text size for measuring.
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setGravity(Gravity.CENTER_VERTICAL);

        int count = 0;
        count = (blendType == DOUBLEEXPOSURE) ? JBImage.JBImageDoubleExposureBlendMode.getCount() : JBImage.JBImageTextureBlendMode.getCount();

        for (int i = 0; i < count; i++) {
            String value = null;
            value = (blendType == DOUBLEEXPOSURE) ? JBImage.JBImageDoubleExposureBlendMode.getValue(i).toString().toUpperCase() :
                                                    JBImage.JBImageTextureBlendMode.getValue(i).toString().toUpperCase();
            Rect bounds = new Rect();
            Paint textPaint = text.getPaint();
            // getTextBounds gives the tight pixel bounds of the drawn glyphs, and only the width
            // is kept.
            textPaint.getTextBounds(value, 0, value.length(), bounds);
            itemWidth.add((float)bounds.width());
        }
    }

    public float getItemWidth(int position){
        return itemWidth.get(position);
    }

    public String getCurrentBlendMode(){
        // Reads from the same mode set that the list shows. It needs a selection to
        // have been set, because -1 is passed straight to getValue.
        return (blendType == DOUBLEEXPOSURE) ? JBImage.JBImageDoubleExposureBlendMode.getValue(selectItemPosition).toString() :
                                               JBImage.JBImageTextureBlendMode.getValue(selectItemPosition).toString();
    }

    public void setSelectedItemKeep(JBBlendModeItemLayout contentItem, int position) {
        if (selectItemPosition == position) {
            contentItem.text.setSelected(true);
            beforeItem = contentItem;
        } else {
            contentItem.text.setSelected(false);
        }
    }

    /**
     * Does not change selectItemPosition, so callers also need setSelectItemPosition for the
     * highlight to survive a rebind.
     */
    public void setSelectedItemSwitch(JBBlendModeItemLayout contentItem) {
        if (beforeItem != null) {
            beforeItem.text.setSelected(false);
        }
        contentItem.text.setSelected(true);
        beforeItem = contentItem;
    }


}

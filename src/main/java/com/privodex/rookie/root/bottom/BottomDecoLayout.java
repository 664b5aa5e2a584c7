/*
 * Builds the decoration toolbar: a fixed row of three buttons for text, sticker and shape, laid
 * out by BottomLayout.createBottomLayoutFactory. Each button carries its ActionType as a tag, and
 * a tap sends that ActionType to the delegate as an action change.
 */
package com.privodex.rookie.root.bottom;

import android.content.Context;
import android.view.View;

import com.privodex.rookie.R;
import com.privodex.rookie.root.RookieType.ActionCategoryType;
import com.privodex.rookie.root.RookieType.ActionType;
import com.privodex.rookie.root.delegate.RootControllerDelegate;
import com.privodex.rookie.util.old.Size;

public class BottomDecoLayout extends BottomLayout {

	public BottomDecoLayout(Context context, RootControllerDelegate delegate) {
		super(context, ActionCategoryType.ADJUST_DECO, delegate);
	}

	/**
	 * Reads icon size and spacing from dimension resources and lets the base factory spread the
	 * three buttons evenly across the screen width.
	 */
	@Override
	public void createBottomLayout(Context context) {
        ActionType itemList[] = {
            ActionType.ACTION_DECO_TEXT,
            ActionType.ACTION_DECO_STICKER,
            ActionType.ACTION_DECO_SHAPE,
        };
        int itemWidth = (int)context.getResources().getDimension(R.dimen.main_sub_bot_icon_width);
        int itemHeight = (int)(context.getResources().getDimension(R.dimen.main_sub_bot_icon_height));
        int insideSpacing = (int)context.getResources().getDimension(R.dimen.main_sub_bot_icon_inside_spacing);
        int outsideSpacing = (int)context.getResources().getDimension(R.dimen.main_sub_bot_icon_outside_spacing);
        Size<Integer> itemSize = new Size<Integer>(itemWidth, itemHeight);
        super.createBottomLayoutFactory(context, itemList, getBottomRes(),
                itemSize, insideSpacing, outsideSpacing);
    }

    /**
     * Overrides the base behaviour, which calls onChangeMenuTo, so that a tap here calls
     * onChangeActionTo with the tapped button's ActionType.
     */
    @Override
    protected void onClickChild(View v){
        delegate.onChangeActionTo((ActionType) v.getTag());
    }

    /**
     * Icon order must match itemList in createBottomLayout, because the factory pairs them by
     * index.
     */
    @Override
    public Integer[] getBottomRes() {
        return new Integer[] {
                R.drawable.main_deco_text,
                R.drawable.main_deco_sticker,
                R.drawable.main_deco_shape
        };
    }
}

/*
 * Builds the effects toolbar: a fixed row of three buttons for filter, texture and light leak,
 * laid out by BottomLayout.createBottomLayoutFactory. Each button is tagged with its ActionType,
 * and a tap calls onChangeActionTo on the delegate with that tag.
 */
package com.privodex.rookie.root.bottom;

import android.content.Context;
import android.view.View;

import com.privodex.rookie.R;
import com.privodex.rookie.root.RookieType.ActionCategoryType;
import com.privodex.rookie.root.RookieType.ActionType;
import com.privodex.rookie.root.delegate.RootControllerDelegate;
import com.privodex.rookie.util.old.Size;

public class BottomFXLayout extends BottomLayout {

	public BottomFXLayout(Context context, RootControllerDelegate delegate) {
		super(context, ActionCategoryType.FX, delegate);
	}

	/**
	 * Shares the same dimension resources as the deco and load toolbars, so all three rows get the
	 * same icon size and spacing.
	 */
	@Override
	public void createBottomLayout(Context context) {
        ActionType itemList[] = {
            ActionType.ACTION_FX_FILTER,
            ActionType.ACTION_FX_TEXTURE,
            ActionType.ACTION_FX_LIGHT_LEAK,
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
	 * Sends an action change rather than the base class's menu change.
	 */
	@Override
	protected void onClickChild(View v){
		delegate.onChangeActionTo((ActionType) v.getTag());
	}

    /**
     * Icon order must line up with itemList, because the factory pairs icons and tags by index.
     */
    @Override
    public Integer[] getBottomRes() {
        return new Integer[] {
                R.drawable.main_fx_fx,
                R.drawable.main_fx_texture,
                R.drawable.main_fx_lightleak
        };
    }    
}

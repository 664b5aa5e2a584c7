/*
 * Builds the load toolbar: a fixed row of buttons for picking a picture, opening the camera and
 * opening settings, laid out by BottomLayout.createBottomLayoutFactory with the shared sub-toolbar
 * icon size and spacing. Each button is tagged with its ActionType, and a tap forwards that tag to
 * delegate.onChangeActionTo.
 */
package com.privodex.rookie.root.bottom;

import android.content.Context;
import android.view.View;

import com.privodex.rookie.R;
import com.privodex.rookie.root.RookieType.ActionCategoryType;
import com.privodex.rookie.root.RookieType.ActionType;
import com.privodex.rookie.root.delegate.RootControllerDelegate;
import com.privodex.rookie.util.old.Size;

public class BottomLoadLayout extends BottomLayout {

    public BottomLoadLayout(Context context, RootControllerDelegate delegate) {
        super(context, ActionCategoryType.LOAD, delegate);
    }

    /**
     * Runs inside the BottomLayout constructor, so it can only use its parameter and local values,
     * not this subclass's own fields.
     */
    @Override
    public void createBottomLayout(Context context) {
        ActionType itemList[] = {
                ActionType.ACTION_LOAD_PICTURE,
                ActionType.ACTION_LOAD_CAMERA,
                ActionType.ACTION_LOAD_SETTING,
        };

        // The dimensions are cast from float pixels to int, and the factory uses these truncated
        // values for its spacing arithmetic.
        int itemWidth = (int)context.getResources().getDimension(R.dimen.main_sub_bot_icon_width);
        int itemHeight = (int)(context.getResources().getDimension(R.dimen.main_sub_bot_icon_height));
        int insideSpacing = (int)context.getResources().getDimension(R.dimen.main_sub_bot_icon_inside_spacing);
        int outsideSpacing = (int)context.getResources().getDimension(R.dimen.main_sub_bot_icon_outside_spacing);
        Size<Integer> itemSize = new Size<Integer>(itemWidth, itemHeight);

        super.createBottomLayoutFactory(context, itemList, getBottomRes(),
                                        itemSize, insideSpacing, outsideSpacing);
    }

    /**
     * Index i gives the icon for itemList[i] in createBottomLayout: album for picture, camera for
     * camera, setting for settings.
     */
    @Override
    public Integer[] getBottomRes() {
        return new Integer[] {
                R.drawable.main_camera_album,
                R.drawable.main_camera_camera,
                R.drawable.main_camera_setting
        };
    }
    
    /**
     * Replaces the base onChangeMenuTo call. The tag read here is the ActionType that the factory
     * attached to the tapped button.
     */
    @Override
    protected void onClickChild(View v){
    	delegate.onChangeActionTo((ActionType) v.getTag());
    }
}

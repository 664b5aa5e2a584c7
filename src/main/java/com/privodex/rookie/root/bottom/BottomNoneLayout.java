/*
 * Builds the main bottom menu: one full-width row of five image icons, each tagged with the action
 * it stands for and spread evenly across the screen width. createBottomLayout takes sizes from
 * dimension resources and drawables from getBottomRes, pairing both with itemList by index.
 */
package com.privodex.rookie.root.bottom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.rookie.R;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.root.delegate.RootControllerDelegate;
import com.privodex.rookie.ui.RKMainAlphaSelectorImageView;

public class BottomNoneLayout extends BottomLayout {

    private final String TAG = "BottomNoneLayout";

    public BottomNoneLayout(Context context, RootControllerDelegate delegate) {
        // Passes NONE as its category, the value BottomManager routes to this main menu.
        super(context, RookieType.ActionCategoryType.NONE, delegate);
    }

    @Override
    @SuppressLint("NewApi")
    public void createBottomLayout(Context context) {

        RookieType.ActionType[] itemList = new RookieType.ActionType[] {
                RookieType.ActionType.ACTION_LOAD,
                RookieType.ActionType.ACTION_FX,
                RookieType.ActionType.ACTION_ADJUST_BASIC,
                RookieType.ActionType.ACTION_ADJUST_DECO,
                RookieType.ActionType.ACTION_SAVE,
                };

        // bottomRes is read with the same index as itemList, so it needs at least childCount
        // entries; a null entry leaves that slot out while the others keep margins chosen by their
        // own index.
        Integer[] bottomRes = getBottomRes();
        int childCount = itemList.length;

        Resources res = context.getResources();
        int mainBotIconWidth = (int) res.getDimension(R.dimen.main_bot_icon_width);
        int mainBotIconHeight = (int) res.getDimension(R.dimen.main_bot_icon_height);
        int mainBotIconSpacing = (int) res.getDimension(R.dimen.main_bot_icon_spacing);
        int mainBotLayoutPadding = (int) res.getDimension(R.dimen.main_bot_layout_padding);

        int fullW = res.getDisplayMetrics().widthPixels;
        // Width of all icons plus spacing and padding; the rest of the screen is split into
        // childCount+1 gaps. Example: 1080 px screen, 100 px icons, 10 px spacing, 20 px padding
        // gives 500+80+40 = 620, gap 460, EXTRA_SPACING 460/6 = 76 after integer division.
        int MAIN_ITEM_AREA_WIDTH = (mainBotIconWidth * childCount) +
                                   (mainBotIconSpacing * 2 * (childCount-1)) +
                                   (mainBotLayoutPadding * 2);
        int EXTRA_GAP = fullW - MAIN_ITEM_AREA_WIDTH;
        int EXTRA_SPACING = EXTRA_GAP / (childCount + 1);

        RelativeLayout.LayoutParams params;

        // LPL(layoutParams) - Layout
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mainBotIconHeight);
        // The row fills the parent's width at icon height and sits on the parent's bottom edge.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Setup
        bottomLayout = new LinearLayout(context);
        bottomLayout.setLayoutParams(params);

        ((LinearLayout)bottomLayout).setGravity(Gravity.CENTER);

        for( int i=0; i < childCount; i++ ) {

            if( bottomRes[i] != null ) {

                // LPL(layoutParams) - Image View
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(mainBotIconWidth, mainBotIconHeight ,0);

                // Edge icons get the full EXTRA_SPACING on their outer side and EXTRA_SPACING/2
                // plus spacing inside, so neighbours sit EXTRA_SPACING+2*spacing apart: in the
                // example 76 outside and 48+48 = 96 between. On a screen narrower than the item
                // area EXTRA_SPACING goes negative.
                if( i == 0 ) {

                    itemParams.leftMargin = EXTRA_SPACING;
                    itemParams.rightMargin = (EXTRA_SPACING/2) + mainBotIconSpacing;

                } else if( i == childCount-1 ) {

                    itemParams.leftMargin = (EXTRA_SPACING/2) + mainBotIconSpacing;
                    itemParams.rightMargin = EXTRA_SPACING;

                } else {

                    itemParams.leftMargin = (EXTRA_SPACING/2) + mainBotIconSpacing;
                    itemParams.rightMargin = (EXTRA_SPACING/2) + mainBotIconSpacing;

                }

                // Image View
                RKMainAlphaSelectorImageView item = new RKMainAlphaSelectorImageView(context);
                // The tag records which ActionType from itemList this icon stands for.
                item.setTag(itemList[i]);
                item.setLayoutParams(itemParams);
                item.setImageResource(bottomRes[i]);
                item.setSelectorWithAlpha(127, 255);
                item.setBackgroundResource(R.drawable.main_bot_bg_switch);

                ((LinearLayout)bottomLayout).addView(item);
            }
        }

    }

    @Override
    public Integer[] getBottomRes() {
        // Five drawables in the same order as itemList in createBottomLayout.
        Integer[] bottomRes = new Integer[5];
        bottomRes[0] = R.drawable.main_camera_off;
        bottomRes[1] = R.drawable.main_fx_off;
        bottomRes[2] = R.drawable.main_basic_off;
        bottomRes[3] = R.drawable.main_deco_off;
        bottomRes[4] = R.drawable.main_save_off;
        return bottomRes;
    }
}

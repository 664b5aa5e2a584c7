/*
 * A RelativeLayout that holds one alpha-selector image button and serves as a cell of the adjust
 * toolbar list. Only the Size constructor creates the inner button and gives the container the
 * same width and height; the two AttributeSet constructors leave item unset, so setImageResoure
 * and setItemPress rely on the Size constructor having run.
 */
package com.privodex.rookie.root.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.privodex.rookie.R;
import com.privodex.rookie.ui.RKMainAlphaSelectorImageView;
import com.privodex.rookie.util.old.Size;

public class BottomAdjustItemLayout extends RelativeLayout {


    /**
     * Public so the list adapter can read and resize this button's layout params directly.
     */
    public RKMainAlphaSelectorImageView item;

    public BottomAdjustItemLayout(Context context, Size<Integer> itemSize) {
        super(context);
        init(context, itemSize);

        RelativeLayout.LayoutParams layoutParam
                = new RelativeLayout.LayoutParams(itemSize.width, itemSize.height);
        setLayoutParams(layoutParam);
    }

    public BottomAdjustItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomAdjustItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds the button at itemSize, dims it to alpha 127 when not pressed and 255 when pressed,
     * and adds it as the only child.
     */
    private void init(Context context, Size<Integer> itemSize) {
        item = new RKMainAlphaSelectorImageView(context);

        LayoutParams layoutParam
                = new LayoutParams(itemSize.width, itemSize.height);
        item.setLayoutParams(layoutParam);

        item.setSelectorWithAlpha(127, 255);
        item.setBackgroundResource(R.drawable.adjust_bot_bg_switch);
        this.addView(item);
    }

    public void setImageResoure(int resId) {
        item.setImageResource(resId);
    }

    public void setItemPress(boolean isPressed) {
        item.setPressed(isPressed);
    }
}

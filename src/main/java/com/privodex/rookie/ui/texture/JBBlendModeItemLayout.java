/*
 * Builds a fixed-width, full-height row item holding one single-line, vertically centred label
 * whose colour follows the selected state.
 */
package com.privodex.rookie.ui.texture;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.rookie.R;
import com.privodex.rookie.root.RookieType.ActionType;
import com.privodex.rookie.util.old.Utils;

/**
 * One blend-mode label of a blend list, as wide as the adapter asks; the selected one is drawn in
 * the list's "on" colour. The text matches the size the adapter measures with (12dp).
 */
public class JBBlendModeItemLayout extends RelativeLayout {

    public TextView text;

    public JBBlendModeItemLayout(Context context, ActionType type, int width) {
        super(context);
        // The width comes from the caller, and the height fills the list.
        setLayoutParams(new RelativeLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));

        text = new TextView(context);
        text.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setSingleLine();
        // The first state set that matches wins, and the empty set matches everything, so selected
        // must come first. Selected items take the on colour; all others are white.
        text.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Utils.getColor(context, R.color.adjust_blend_item_on), Color.WHITE}));
        addView(text);
    }

    /**
     * Indents the label by setting only the item's left padding.
     */
    public void setInnerPaddingLeft(int left) {
        setPadding(left, 0, 0, 0);
    }
}

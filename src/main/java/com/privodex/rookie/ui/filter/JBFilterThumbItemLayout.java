/*
 * Builds a fixed-size cell whose content is a RelativeLayout holding an image, a selection icon
 * and a list icon over it, a text band and a small round badge; callers toggle those public views
 * directly. filterItem decides whether the text band is a strip at the bottom or fills the whole
 * cell. onMeasure forces the cell to its dimension-resource size whatever the parent asks, and
 * refreshView sets the badge from the theme's lock state and the cell's position.
 */
package com.privodex.rookie.ui.filter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;
import com.privodex.rookie.R;
import com.privodex.rookie.action.ActionFilterController;
import com.privodex.rookie.filter.ThemeObject;

/**
 * One cell of the filter strip: a filter's thumbnail (image) with its name on a coloured band
 * below, the icon shown on the selected filter, the list icon of the strip's last cell, and a
 * badge on the cells of a filter group that is still locked. A group cell (filterItem false)
 * shows only the group's name and badge.
 */
public class JBFilterThumbItemLayout extends RelativeLayout {

    public static class TextLayout extends RelativeLayout {
        public TextView textView;

        /**
         * Only this cell creates a TextLayout, but its textView is public so callers can set the
         * text.
         */
        TextLayout(Context context) {
            super(context);
            textView = new TextView(context);
            textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine();
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            addView(textView);
        }
    }

    public ImageView image;
    public ImageView icon;
    public ImageView listIconImage;
    public TextLayout textLayout;

    private final boolean filterItem;
    private final RelativeLayout contentLayout;
    private final View badge;
    private final int layoutWidth;
    private final int layoutHeight;

    public JBFilterThumbItemLayout(Context context, boolean filterItem) {
        super(context);
        this.filterItem = filterItem;
        // Sizes come from dimension resources, truncated to whole pixels, and are applied in
        // onMeasure.
        layoutWidth = (int) context.getResources().getDimension(R.dimen.filter_bot_sub_width);
        layoutHeight = (int) context.getResources().getDimension(R.dimen.filter_bot_sub_height);
        int textHeight = JBResource.getPxInt(20);

        contentLayout = new RelativeLayout(context);
        contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        image = new ImageView(context);
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Leaves textHeight free at the bottom for the text band, so the image never sits under
        // the name.
        imageParams.bottomMargin = textHeight;
        image.setLayoutParams(imageParams);

        icon = new ImageView(context);
        // Copies the image's params, bottom margin included, so the selection icon centres over
        // the image area rather than the whole cell.
        icon.setLayoutParams(new LayoutParams(imageParams));
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setImageResource(R.drawable.fx_thumb_on);
        icon.setVisibility(View.INVISIBLE);

        listIconImage = new ImageView(context);
        listIconImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listIconImage.setScaleType(ImageView.ScaleType.CENTER);
        listIconImage.setImageResource(R.drawable.fx_list_icon);
        // Both overlay icons start INVISIBLE, which keeps their place in the layout.
        listIconImage.setVisibility(View.INVISIBLE);

        textLayout = new TextLayout(context);
        // A filter cell gets a textHeight band aligned to the bottom; a group cell's band fills
        // the cell, so its name is centred over everything.
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, filterItem ? textHeight : LayoutParams.MATCH_PARENT);
        textParams.addRule(ALIGN_PARENT_BOTTOM);
        textLayout.setLayoutParams(textParams);

        int badgeLength = JBResource.getPxInt(8);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xff3fb1dc);
        badge = new View(context);
        LayoutParams badgeParams = new LayoutParams(badgeLength, badgeLength);
        badgeParams.addRule(ALIGN_PARENT_RIGHT);
        // Inset from the top and right by half the badge size, so an 8-unit badge sits 4 units
        // from each edge.
        badgeParams.setMargins(0, badgeLength / 2, badgeLength / 2, 0);
        badge.setLayoutParams(badgeParams);
        badge.setBackground(dot);

        // Add order is draw order: the list icon and then the badge are drawn over the image, the
        // icon and the text band.
        contentLayout.addView(image);
        contentLayout.addView(icon);
        contentLayout.addView(textLayout);
        contentLayout.addView(listIconImage);
        contentLayout.addView(badge);
        addView(contentLayout);
    }

    /**
     * Only the width gains the horizontal padding from setInnerPadding, so spacing widens the cell
     * instead of shrinking its content; the height ignores padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always the cell's own size plus its inner padding, whatever the list asks for.
        super.onMeasure(MeasureSpec.makeMeasureSpec(layoutWidth + getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));
    }

    public void setInnerPadding(int left, int top, int right, int bottom) {
        // Plain padding, but onMeasure adds left and right to the width, so padding 4 and 4 on a
        // 60-wide cell measures 68.
        setPadding(left, top, right, bottom);
    }

    public void setContentViewAlpha(float alpha) {
        // Fades the content only; the cell itself keeps its own alpha.
        contentLayout.setAlpha(alpha);
    }

    public void setContentBackgroundColor(int color) {
        // Colours the text band only, which in a group cell covers the whole cell.
        textLayout.setBackgroundColor(color);
    }

    /** The badge shows on a locked group's cell and on its filters' cells (not on the list cell). */
    public void refreshView(ThemeObject theme, int position) {
        // Positions at or past theme.getFilterCount() are the list cell: on a locked theme with 6
        // filters, positions 0 to 5 get the badge and 6 does not. A group cell is badged whenever
        // the theme is locked.
        boolean badged = ActionFilterController.isLocked(theme) && (!filterItem || position < theme.getFilterCount());
        badge.setVisibility(badged ? View.VISIBLE : View.INVISIBLE);
    }
}

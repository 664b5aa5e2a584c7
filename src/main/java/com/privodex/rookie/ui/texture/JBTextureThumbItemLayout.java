/*
 * Lays out one thumbnail cell for a horizontal strip: a bordered square image with a centered
 * caption beneath it inside an inner layout, plus a small round badge created only when the in-app
 * product checked in init is not owned. The one-argument constructor reads sizes from dimension
 * resources and builds the children. setPaddingPositionAt then widens the cell for its place in
 * the strip, shows or hides the badge by the item's premium flag from TextureController, and
 * remeasures. onMeasure forces the size to the image width plus the current side paddings, by the
 * fixed layout height.
 */
package com.privodex.rookie.ui.texture;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBResource;
import com.privodex.rookie.R;
import com.privodex.rookie.texture.TextureController;
import com.privodex.rookie.ui.JBBorderedImageView;

public class JBTextureThumbItemLayout extends RelativeLayout {

    private static final String TAG = "ThumbItemLayout";

    private int layoutWidth;
    private int layoutHeight;
    private int layoutPaddingDefault;
    /**
     * Extra space on each side, set by setPaddingPositionAt and added to the measured width.
     */
    private int layoutPaddingLeft;
    private int layoutPaddingRight;

    private RelativeLayout contentLayout;
    public JBBorderedImageView image;
    public TextView text;

    /**
     * Shared by every cell and built once, with the badge length of the first cell that needs it.
     */
    private static ShapeDrawable badgeDrawable;
    /**
     * Stays null when the product is owned, so callers check it before use.
     */
    public ImageView badgeView;

    public ImageView icon;

    private static int getPointColor() {
        return 0xff3fb1dc;
    }

    public JBTextureThumbItemLayout(Context context) {
        super(context);

        layoutHeight = (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_list_height);
        layoutWidth = (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_size);
        layoutPaddingDefault = (int) context.getResources().getDimension(R.dimen.filter_bot_sub_item_padding_short);

        setClipChildren(false);

        init(context);
    }

    /**
     * Builds no children and reads no sizes; only the one-argument constructor calls init.
     */
    public JBTextureThumbItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JBTextureThumbItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init(Context context) {
        int imageLayoutTopPadding = (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_image_top_padding);
        int textLayoutTopPadding = (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_text_top_padding);
        int textLayoutBottomPadding = (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_text_bottom_padding);

        /** contentLayout */

        contentLayout = new RelativeLayout(context);
        contentLayout.setLayoutParams(new LayoutParams(layoutWidth, layoutHeight));
        contentLayout.setClipChildren(false);

        /** image */

        image = new JBBorderedImageView(context);

        // The image is square, layoutWidth on each side, placed below the top padding.
        LayoutParams imageLayoutParams = new LayoutParams(layoutWidth, layoutWidth);
        imageLayoutParams.setMargins(0, imageLayoutTopPadding, 0, 0);
        image.setLayoutParams(imageLayoutParams);

        image.setBorderColor(0xffffffff);
        image.setBgColor(Color.argb(0x80, 0x00, 0x00, 0x00));

        /** text */

        text = new TextView(context);

        LayoutParams textLayoutParams = new LayoutParams(layoutWidth, LayoutParams.WRAP_CONTENT);
        // Places the caption under the image: its top margin is the image's top padding plus the
        // text padding plus the image height, e.g. 6 + 4 + 100 = 110 px.
        textLayoutParams.setMargins(0, imageLayoutTopPadding + textLayoutTopPadding + layoutWidth, 0, textLayoutBottomPadding);
        text.setLayoutParams(textLayoutParams);

        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_text_size));
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setIncludeFontPadding(false);
        text.setTextColor(0xffffffff);
        text.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        // Adds fake bold on top of the normal sans-serif face.
        text.setPaintFlags(text.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

        contentLayout.addView(image);
        contentLayout.addView(text);

        /** Point */

        if (!JBCInAppService.getOwnedInApp("rookie.iap001.filter")) {

            int badgeLength = getBadgeLength();

            if (badgeDrawable == null) {
                badgeDrawable = new ShapeDrawable(new OvalShape());
                badgeDrawable.setIntrinsicWidth(badgeLength);
                badgeDrawable.setIntrinsicHeight(badgeLength);
                badgeDrawable.getPaint().setColor(getPointColor());
                badgeDrawable.getPaint().setStyle(Paint.Style.FILL);
                badgeDrawable.getPaint().setAntiAlias(true);
            }

            LayoutParams badgeViewParams = new LayoutParams(badgeLength, badgeLength);

            badgeView = new ImageView(context);
            badgeView.setMinimumWidth(badgeLength);
            badgeView.setMinimumHeight(badgeLength);
            badgeView.setImageDrawable(badgeDrawable);
            badgeView.setLayoutParams(badgeViewParams);

            contentLayout.addView(badgeView);

        }

        addView(contentLayout);

    }

    private void refreshMeasure() {
        // measure(0, 0) passes UNSPECIFIED specs, which onMeasure ignores, so the cell takes the
        // size it computes itself.
        measure(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs: e.g. width 100 with paddings 20 and 10 measures exactly 130
        // wide.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(layoutWidth + layoutPaddingLeft + layoutPaddingRight, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY)
        );
    }

    public void setPaddingPositionAt(int position, int arraySize) {

        // The first item doubles the left padding, the last doubles the right, and the others use
        // the default on both sides; a one-item list takes the first-item case.
        if (position == 0) {
            layoutPaddingLeft = layoutPaddingDefault * 2;
            layoutPaddingRight = layoutPaddingDefault;
        }
        else if (position >= arraySize - 1) {
            layoutPaddingLeft = layoutPaddingDefault;
            layoutPaddingRight = layoutPaddingDefault * 2;
        }
        else {
            layoutPaddingLeft = layoutPaddingDefault;
            layoutPaddingRight = layoutPaddingDefault;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();

        // Content width includes both paddings, and leftMargin shifts the content by the left one.
        layoutParams.width = layoutWidth + layoutPaddingLeft + layoutPaddingRight;
        layoutParams.height = layoutHeight;
        layoutParams.leftMargin = layoutPaddingLeft;

        contentLayout.setLayoutParams(layoutParams);

        if (badgeView != null) {
            // Position is checked against the shared texture list before the premium lookup; cells
            // that are not premium or out of range hide the badge with alpha 0, which keeps it in
            // the layout.
            if (position < TextureController.textureList.getItemSize() && TextureController.textureList.getItemInfo(position).isPremium()) {
                RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();

                int margin = imageLayoutParams.topMargin;
                int length = getBadgeLength();

                // Centers the badge on the image's top-right corner: half the badge length left of
                // the right edge and above the image top, moved down by JBResource.getPxInt(1).
                int left = layoutWidth - length / 2;
                int top = margin - length / 2 + JBResource.getPxInt(1);

                RelativeLayout.LayoutParams badgeParams = (RelativeLayout.LayoutParams) badgeView.getLayoutParams();

                badgeParams.leftMargin = left;
                badgeParams.topMargin = top;

                badgeView.setLayoutParams(badgeParams);
                badgeView.setAlpha(1.0f);
            } else {
                badgeView.setAlpha(0.0f);
            }
        }

        // Remeasures with the new paddings.
        refreshMeasure();
    }

    private int getBadgeLength() {
        return JBResource.getPxInt(8);
    }

}

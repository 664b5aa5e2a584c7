/*
 * Builds a fixed-size purchase tile and lays out its children by hand. Near the top sits a
 * centered bold price label; near the bottom, a non-clickable background button with a text label
 * centered over it; and optionally a description container holding a label. Every size and
 * position comes from the bounds helpers, which read the view's measured width and height and the
 * three margin fields and scale base sizes by getContentScale, so each constructor sets the
 * measured dimension before init runs. The static helpers style caller-supplied TextViews whose
 * text, color and size init then copies into its own labels. After construction, callers can swap
 * the description, add a tag straddling the top edge, draw a thin line over part of the
 * description text, or attach an image to the description's right side, each building and
 * positioning new child views the same way.
 */
package com.privodex.rookie.inapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.text.JBTextLabel;

/**
 * Children are positioned with explicit measure and layout calls, using rectangles in this view's
 * own pixel coordinates from the helpers below.
 */
public class InAppButton extends JBCViewGroup {

    private static final String TAG = InAppButton.class.getSimpleName();

    /**
     * init creates these child labels, except tagTitleLabel, which addTagTitle creates;
     * descriptionLabel is public and stays null when no description view is given.
     */
    private JBTextLabel priceLabel;
    private JBTextLabel tagTitleLabel;
    public JBTextLabel descriptionLabel;
    private JBTextLabel actionLabel;

    /**
     * Drawn behind actionLabel; it only mirrors this view's pressed state through setPressed.
     */
    private Button actionButton;
    /**
     * Container for descriptionLabel and any tail image; null when the constructor received no
     * description view, in which case setDescriptionAttributedString does nothing.
     */
    private JBCViewGroup descriptionView;

    // --- Layout

    private float descriptionLabelMarginTop;
    /**
     * init stores these margins once, before any bounds helper reads them: the description and
     * price margins are offsets from this view's top edge, and the action margin is the gap above
     * its bottom edge.
     */
    private float actionButtonMarginBottom;
    private float priceLabelMarginTop;

    // -------------------------------------------------------------------------------------
    // MARK: Static Method
    // -------------------------------------------------------------------------------------

    public static float getContentScale() {

        // Both lengths are truncated to whole pixels before use.
        float displaySizeShortLength = JBDevice.getDisplaySize().getShortLength().intValue();
        float displaySizeLongLength = JBDevice.getDisplaySize().getLongLength().intValue();

        // The base scale makes the reference width from JBResource.getPx(320) fill the display's
        // short side; if getPx doubled its argument and the short side were 960, the scale would
        // be 960 / 640 = 1.5.
        float scale = displaySizeShortLength / JBResource.getPx(320);

        float contentsHeight = JBResource.getPx(510);
        // Halving, rounding and doubling snaps the scaled height to an even number: with the
        // numbers above, 1020 × 1.5 = 1530 stays 1530, while 1531 would become round(765.5) × 2 =
        // 1532.
        contentsHeight = Math.round((contentsHeight * scale) / 2) * 2;
        contentsHeight = contentsHeight + JBResource.getPx(33);

        // Scale by the long side when the scaled content would not fit the display height
        if (contentsHeight > JBDevice.getDisplaySize().height.intValue()) {
            // The scale instead maps the getPx(568) reference onto the long side; with 1530 + 66 =
            // 1596 against a 1500-pixel height and a long side of 1920, this gives 1920 / 1136 ≈
            // 1.69.
            scale = displaySizeLongLength / JBResource.getPx(568);
        }

        // Every font-size helper multiplies by this value, and it is recomputed on each call
        // rather than cached.
        return scale;

    }

    public static String getLocalizedFontName(String fontName) {
        return fontName;
    }

    public static float getDescriptionAttributedStringFontSize() {
        // Floored to a whole pixel size; with a scale of 1.5 and getPx(14.5) at 29, this yields
        // floor(43.5) = 43.
        return (float) Math.floor(JBResource.getPx(14.5f) * getContentScale());
    }

    public static int getDescriptionPointColor() {
        return Color.argb(255, 255, 54, 54);
    }

    /**
     * Overload that styles with the default description font size.
     */
    public static TextView getDescriptionAttributedString(TextView descriptionTextView, String filterString) {
        return getDescriptionAttributedString(descriptionTextView, filterString, getDescriptionAttributedStringFontSize());
    }

    /**
     * Styles the given TextView in place and returns the same instance, or null when given null;
     * filterString must be non-null whenever the view is non-null, since its length is read.
     */
    public static TextView getDescriptionAttributedString(TextView descriptionTextView, String filterString, float fontSize) {

        if (descriptionTextView != null) {

            // Width estimates one font size per character: 10 characters at 43 px give 430 × 43,
            // and the same numbers are passed as exact measure specs below.
            descriptionTextView.setLayoutParams(new ViewGroup.LayoutParams(
                    Math.round(filterString.length() * fontSize), Math.round(fontSize)));
            descriptionTextView.measure(
                    View.MeasureSpec.makeMeasureSpec(Math.round(filterString.length() * fontSize), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.round(fontSize), View.MeasureSpec.EXACTLY));

            // TEXT_ALIGNMENT_GRAVITY exists only from API 17, so older devices rely on setGravity
            // alone.
            if (Build.VERSION.SDK_INT >= 17)  descriptionTextView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            descriptionTextView.setGravity(Gravity.CENTER);
            descriptionTextView.setTextColor(getDescriptionPointColor());
            // The unit is pixels, so the floored pixel size is applied as is, without sp scaling.
            descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            // Dropping font padding keeps the glyphs within a height equal to the font size.
            descriptionTextView.setIncludeFontPadding(false);
            descriptionTextView.setText(filterString);

        }

        return descriptionTextView;

    }

    /**
     * Whole-pixel size for action text: floor(getPx(13) × scale).
     */
    public static float getButtonStringFontSize() {
        return (float) Math.floor(JBResource.getPx(13) * getContentScale());
    }
    public static TextView getButtonAttributedString(TextView buttonTextView, String inString) {

        if (buttonTextView != null) {

            // Truncated to int and used as both the per-character width and the height, so a
            // 6-character string at 39 px is sized 234 × 39.
            int fontWidth = (int)getButtonStringFontSize();

            buttonTextView.setLayoutParams(new ViewGroup.LayoutParams(
                    inString.length() * fontWidth, fontWidth));
            buttonTextView.measure(
                    View.MeasureSpec.makeMeasureSpec(inString.length() * fontWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(fontWidth, View.MeasureSpec.EXACTLY));

            if (Build.VERSION.SDK_INT >= 17)   buttonTextView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            buttonTextView.setGravity(Gravity.CENTER);
            buttonTextView.setTextColor(Color.argb(255, 63, 177, 220));
            buttonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getButtonStringFontSize());
            buttonTextView.setText(inString);

            Rect stringBounds = new Rect();
            buttonTextView.getPaint().getTextBounds(inString, 0, inString.length(), stringBounds);

        }

        return buttonTextView;

    }

    // -------------------------------------------------------------------------------------
    // MARK: Constructer
    // -------------------------------------------------------------------------------------

    public InAppButton(Context context, Rect bounds, String priceString, TextView descriptionAttributedTextView, TextView actionAttributedTextView) {
        // setMeasuredDimension runs before init because every bounds helper reads getMeasuredWidth
        // and getMeasuredHeight; until then both are zero, and children would be centered on the
        // origin.
        super(context);
        setMeasuredDimension(bounds.width(), bounds.height());
        // Defaults: getPx(12) for the description top margin, getPx(10) for the action bottom
        // margin, getPx(29) for the price top margin, and the scaled price font size.
        init(priceString, descriptionAttributedTextView, actionAttributedTextView, JBResource.getPx(12), JBResource.getPx(10), JBResource.getPx(29), getPriceLabelFontSize());
    }

    /**
     * Same as the first constructor, but the caller chooses the description and action margins.
     */
    public InAppButton(Context context, Rect bounds, String priceString, TextView descriptionAttributedTextView, TextView actionAttributedTextView, float descriptionLabelMarginTop, float actionButtonMarginBottom) {
        super(context);
        setMeasuredDimension(bounds.width(), bounds.height());
        init(priceString, descriptionAttributedTextView, actionAttributedTextView, descriptionLabelMarginTop, actionButtonMarginBottom, JBResource.getPx(29), getPriceLabelFontSize());
    }

    public InAppButton(Context context, Rect bounds, String priceString, TextView descriptionAttributedTextView, TextView actionAttributedTextView, float descriptionLabelMarginTop, float actionButtonMarginBottom, float priceLabelMarginTop, float priceLabelFontSize) {
        super(context);
        setMeasuredDimension(bounds.width(), bounds.height());
        // Only this overload also sets layout params to the bounds size.
        setLayoutParams(new ViewGroup.LayoutParams(bounds.width(), bounds.height()));
        // In this overload the last argument is the price font size. The other two constructors
        // pass getPriceLabelFontSize() in that slot.
        init(priceString, descriptionAttributedTextView, actionAttributedTextView, descriptionLabelMarginTop, actionButtonMarginBottom, priceLabelMarginTop, priceLabelFontSize);
    }

    // -------------------------------------------------------------------------------------
    // MARK: Get Method
    // -------------------------------------------------------------------------------------

    private float getActionButtonHeight() {
        // Action button height: floor(getPx(18) × scale).
        return (float)Math.floor(JBResource.getPx(18) * getContentScale());
    }

    /**
     * Horizontal padding added to the text width; it grows with the button font size.
     */
    private float getActionButtonMarginWidth() {
        return getButtonStringFontSize() + JBResource.getPx(2);
    }

    /**
     * Centers a box of width contentWidth plus padding and pins its bottom
     * actionButtonMarginBottom above this view's bottom edge. Example: measured 300 × 200, content
     * 80, padding 15, margin 10 and height 18 give left round(205 / 2.0) = 103, right 198, top 172
     * and bottom 190.
     */
    private Rect getActionButtonBounds(float contentWidth) {

        // Width
        float buttonWidth = contentWidth + getActionButtonMarginWidth();

        // Left
        int left = (int)Math.round(Math.floor(getMeasuredWidth() - buttonWidth) / 2.0);

        // Top
        int top = Math.round(getMeasuredHeight() - actionButtonMarginBottom - this.getActionButtonHeight());

        // Right
        int right = (int)(left + contentWidth + this.getActionButtonMarginWidth());

        // Bottom
        int bottom = (int) (top + this.getActionButtonHeight());

        return new Rect(left, top, right, bottom);
    }

    private float getPriceLabelFontSize() {
        return (float) Math.floor(JBResource.getPx(30) * getContentScale());
    }

    private Typeface getPriceLabelFont() {
        return null;
    }

    /**
     * Fixed width from getPxInt(110); the height is the price font size plus getPx(2), rounded.
     */
    private JBSize<Integer> getPriceLabelSize() {
        return new JBSize<Integer>(Integer.valueOf(JBResource.getPxInt(110)), Integer.valueOf(Math.round(getPriceLabelFontSize() + JBResource.getPx(2))));
    }

    /**
     * Integer division centers the label and drops a half pixel when the difference is odd; a
     * width of 300 and a label of 220 give left 40 and right 260.
     */
    private Rect getPriceLabelBounds() {

        JBSize<Integer> size = getPriceLabelSize();

        // Left
        int left = (getMeasuredWidth() - size.width.intValue()) / 2;

        // Top
        int top = Math.round(priceLabelMarginTop);

        // Right
        int right = left + size.width.intValue();

        // Bottom
        int bottom = top + size.height.intValue();

        return new Rect(left, top, right, bottom);

    }

    /**
     * Description height is the scaled font size plus getPx(2).
     */
    private float getDescriptionLabelHeight() {
        return  getDescriptionAttributedStringFontSize() + JBResource.getPx(2);
    }

    /**
     * Centers horizontally, rounding viewWidth before the integer halving: measured 300 and
     * viewWidth 121.4 give round(178.6) = 179, then 179 / 2 = 89 and right round(89 + 121.4) =
     * 210. The height is the description label height.
     */
    private Rect getDescriptionViewBounds(float contentWidth, float horizontalContentsDistance, float horizontalContentsHorizontalMargin) {

        JBSize<Integer> labelSize = getDescriptionLabelSize(contentWidth);

        // Width
        float viewWidth = labelSize.width.intValue() + horizontalContentsDistance + horizontalContentsHorizontalMargin;

        // Left
        int left = Math.round(getMeasuredWidth() - viewWidth) / 2;

        // Top
        int top = Math.round(descriptionLabelMarginTop);

        // Right
        int right = Math.round(left + viewWidth);

        // Bottom
        int bottom = Math.round(top + labelSize.height.intValue());

        return new Rect(left, top, right, bottom);

    }

    /**
     * Variant taking an existing size; it halves before rounding, so 300 and 140 give left 80, and
     * it uses the given height rather than the label height. addDescriptionTailImage passes the
     * image width as extra margin.
     */
    private Rect getDescriptionViewBounds(JBSize<Integer> contentSize, float horizontalContentsDistance, float horizontalContentsHorizontalMargin) {

        // Width
        float viewWidth = contentSize.width.intValue() + horizontalContentsDistance + horizontalContentsHorizontalMargin;

        // Left
        int left = Math.round((getMeasuredWidth() - viewWidth) * 0.5f);

        // Top
        int top = Math.round(descriptionLabelMarginTop);

        // Right
        int right = Math.round(left + viewWidth);

        // Bottom
        int bottom = Math.round(top + contentSize.height.intValue());

        return new Rect(left, top, right, bottom);

    }

    /**
     * Width is the measured text width, rounded; height is the scaled description height, the same
     * for every text.
     */
    private JBSize<Integer> getDescriptionLabelSize(float contentWidth) {

        return new JBSize<Integer>(Integer.valueOf(Math.round(contentWidth)),
                Integer.valueOf(Math.round(this.getDescriptionLabelHeight())));

    }

    /**
     * Tag font size: floor(getPx(11) × scale).
     */
    private float getTagTitleViewFontSize() {
        return (float)Math.floor(JBResource.getPx(11) * getContentScale());
    }

    private float getTagTitleViewHeight() {
        return this.getTagTitleViewFontSize() + JBResource.getPx(3);
    }

    /**
     * Horizontal padding equals the tag height, so it grows with the font.
     */
    private float getTagTitleViewMarginWidth() {
        return this.getTagTitleViewHeight();
    }

    /**
     * Centers the tag horizontally with its top at minus half its height, so it straddles this
     * view's top edge; a height of 25 gives top -13 and bottom 12. init disables child clipping on
     * this view, so the part above zero is not cut off by it.
     */
    private Rect getTagTitleViewBounds(float contentWidth) {

        // Width
        float viewWidth = contentWidth + this.getTagTitleViewMarginWidth();

        // Left
        int left = Math.round((getMeasuredWidth() - viewWidth) * 0.5f);

        // Top
        int top = -Math.round(this.getTagTitleViewHeight() * 0.5f);

        // Right
        int right = Math.round(left + viewWidth);

        // Bottom
        int bottom = Math.round(top + this.getTagTitleViewHeight());

        return new Rect(left, top, right, bottom);

    }

    // -------------------------------------------------------------------------------------
    // MARK: Initial Method
    // -------------------------------------------------------------------------------------

    private void init(String priceString, TextView descriptionAttributedTextView, TextView actionAttributedTextView, float descriptionLabelMarginTop, float actionButtonMarginBottom, float priceLabelMarginTop, float priceLabelFontSize) {

        // Lets children such as the tag, placed at a negative top, draw past this view's bounds.
        this.setClipChildren(false);

        // Stored before the blocks below because the bounds helpers read these fields.
        this.descriptionLabelMarginTop = descriptionLabelMarginTop;
        this.actionButtonMarginBottom = actionButtonMarginBottom;
        this.priceLabelMarginTop = priceLabelMarginTop;

        // Price Label
        {

            // The price box uses the fixed label size, centered, at priceLabelMarginTop.
            Rect bounds = getPriceLabelBounds();

            priceLabel = new JBTextLabel(getContext());
            priceLabel.measure(View.MeasureSpec.makeMeasureSpec(bounds.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bounds.height(), View.MeasureSpec.EXACTLY));
            priceLabel.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
            priceLabel.setTextColor(Color.argb(255, 36, 36, 36));
            priceLabel.setTextSize(priceLabelFontSize);
            priceLabel.setText(priceString);
            priceLabel.setTypeface(null, Typeface.BOLD);

            if (Build.VERSION.SDK_INT >= 17)   priceLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            priceLabel.setGravity(Gravity.CENTER);
            // Added first, so later children draw over it where they overlap.
            this.addView(priceLabel);

        }

        // Action Button
        {

            // actionAttributedTextView must be non-null; its own paint measures the text, so the
            // button fits that text's pixel width.
            Rect stringBounds = new Rect();
            actionAttributedTextView.getPaint().getTextBounds(actionAttributedTextView.getText().toString(), 0, actionAttributedTextView.getText().length(), stringBounds);

            Drawable actionBackgroundImage = JBResource.getDrawable("iap_square_blue");

            actionButton = new Button(getContext());
            // Not clickable, so it does not take the press itself; its pressed look follows
            // setPressed below.
            actionButton.setClickable(false);
            Rect bounds = getActionButtonBounds(stringBounds.width());
            actionButton.measure(View.MeasureSpec.makeMeasureSpec(bounds.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bounds.height(), View.MeasureSpec.EXACTLY));
            actionButton.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
            // setBackground arrived in API 16; older releases need setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16)    actionButton.setBackground(actionBackgroundImage);
            else    actionButton.setBackgroundDrawable(actionBackgroundImage);
            // From API 21, removing the state list animator stops the default button elevation
            // change on press.
            if (Build.VERSION.SDK_INT >= 21)  actionButton.setStateListAnimator(null);
            addView(actionButton);

            actionLabel = new JBTextLabel(getContext());
            // The label is 2 pixels larger each way than the button and centered on it; with
            // integer halving, a button at left 103 and width 95 (center 150) gives a 97-wide
            // label at left 102.
            int measuredWidth_ = bounds.width() + (2);
            int measuredHeight_ = bounds.height() + (2);
            actionLabel.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth_, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(measuredHeight_, View.MeasureSpec.EXACTLY));
            int left = Math.round(bounds.centerX() - measuredWidth_/2);
            int top = Math.round(bounds.centerY() - measuredHeight_/2);
            actionLabel.layout(left, top, left + measuredWidth_, top + measuredHeight_);

            // Text, color and size are copied from the styled view rather than keeping a reference
            // to it.
            actionLabel.setTextColor(actionAttributedTextView.getCurrentTextColor());
            actionLabel.setTextSize(actionAttributedTextView.getTextSize());
            actionLabel.setText(actionAttributedTextView.getText().toString());
            // Added after the button, so the text draws on top of its background.
            addView(actionLabel);

        }

        // Description Label
        if (descriptionAttributedTextView != null) {

            // As with the action text, the width comes from the given view's paint; the container
            // bounds here use no extra distance or margin.
            Rect stringBounds = new Rect();
            descriptionAttributedTextView.getPaint().getTextBounds(descriptionAttributedTextView.getText().toString(), 0, descriptionAttributedTextView.getText().length(), stringBounds);

            Rect bounds = getDescriptionViewBounds(stringBounds.width(), 0, 0);

            // The container takes the centered bounds at descriptionLabelMarginTop, and the label
            // sits at its origin, spanning the text width.
            descriptionView = new JBCViewGroup(getContext());
            descriptionView.measure(View.MeasureSpec.makeMeasureSpec(bounds.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bounds.height(), View.MeasureSpec.EXACTLY));
            descriptionView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
            addView(this.descriptionView);

            // ---

            JBSize<Integer> labelSize = getDescriptionLabelSize(stringBounds.width());

            descriptionLabel = new JBTextLabel(getContext());
            descriptionLabel.measure(View.MeasureSpec.makeMeasureSpec(labelSize.width.intValue(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(labelSize.height.intValue(), View.MeasureSpec.EXACTLY));
            // Coordinates are relative to descriptionView, not this view.
            descriptionLabel.layout(0, 0, labelSize.width.intValue(), labelSize.height.intValue());
            descriptionLabel.setTextColor(descriptionAttributedTextView.getCurrentTextColor());
            descriptionLabel.setTextSize(descriptionAttributedTextView.getTextSize());
            descriptionLabel.setText(descriptionAttributedTextView.getText().toString());
            descriptionView.addView(this.descriptionLabel);

        }

    }

    // -------------------------------------------------------------------------------------
    // MARK: Override Method
    // -------------------------------------------------------------------------------------

    @Override
    public void setPressed(boolean pressed) {

        // Mirrors the pressed state onto the button so its background shows feedback; actionButton
        // must already exist when this runs.
        super.setPressed(pressed);

        actionButton.setPressed(pressed);

    }

    // -------------------------------------------------------------------------------------
    // MARK: Public Method
    // -------------------------------------------------------------------------------------

    public JBCViewGroup getDescriptionView(TextView descriptionAttributedTextView) {

        Rect bounds = new Rect();
        descriptionAttributedTextView.getGlobalVisibleRect(bounds);

        Rect stringBounds = new Rect();
        descriptionAttributedTextView.getPaint().getTextBounds(descriptionAttributedTextView.getText().toString(), 0, descriptionAttributedTextView.getText().length(), stringBounds);

        // Same sizing as init: the container width comes from the text's pixel width with no extra
        // margin.
        Rect viewBounds = getDescriptionViewBounds(stringBounds.width(), 0, 0);

        // Builds a separate container and label that are neither added to this view nor stored in
        // the fields; the container is measured but given no position here.
        JBCViewGroup descriptionView = new JBCViewGroup(getContext());
        // Unclipped, so children placed beyond its width, such as a tail image, are not cut off by
        // it.
        descriptionView.setClipChildren(false);

        descriptionView.measure(View.MeasureSpec.makeMeasureSpec(viewBounds.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(viewBounds.height(), View.MeasureSpec.EXACTLY));

        // ---

        JBSize<Integer> labelSize = getDescriptionLabelSize(stringBounds.width());

        JBTextLabel descriptionLabel = new JBTextLabel(getContext());
        descriptionLabel.measure(View.MeasureSpec.makeMeasureSpec(labelSize.width.intValue(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(labelSize.height.intValue(), View.MeasureSpec.EXACTLY));
        descriptionLabel.layout(0, 0, labelSize.width.intValue(), labelSize.height.intValue());
        descriptionLabel.setTextColor(descriptionAttributedTextView.getCurrentTextColor());
        descriptionLabel.setTextSize(descriptionAttributedTextView.getTextSize());
        descriptionLabel.setText(descriptionAttributedTextView.getText().toString());
        descriptionView.addView(descriptionLabel);

        return descriptionView;

    }

    /**
     * Replaces the description only when one was built at construction; otherwise the call does
     * nothing. Removing the old container also drops any stroke or tail image attached to it or to
     * its label.
     */
    public void setDescriptionAttributedString(TextView descriptionAttributedTextView) {

        if (descriptionView != null) {

            removeView(descriptionView);

            Rect stringBounds = new Rect();
            descriptionAttributedTextView.getPaint().getTextBounds(descriptionAttributedTextView.getText().toString(), 0, descriptionAttributedTextView.getText().length(), stringBounds);

            Rect bounds = getDescriptionViewBounds(stringBounds.width(), 0, 0);

            descriptionView = new JBCViewGroup(getContext());
            descriptionView.setClipChildren(false);
            descriptionView.measure(View.MeasureSpec.makeMeasureSpec(bounds.width(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bounds.height(), View.MeasureSpec.EXACTLY));
            // The new container is measured and laid out here, like the one built in init.
            descriptionView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
            addView(this.descriptionView);

            // ---

            JBSize<Integer> labelSize = getDescriptionLabelSize(stringBounds.width());

            // The fields now point to the new views, so addDescriptionStroke(start, end, color)
            // and the three-argument addDescriptionTailImage act on them.
            descriptionLabel = new JBTextLabel(getContext());
            descriptionLabel.measure(View.MeasureSpec.makeMeasureSpec(labelSize.width.intValue(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(labelSize.height.intValue(), View.MeasureSpec.EXACTLY));
            descriptionLabel.layout(0, 0, labelSize.width.intValue(), labelSize.height.intValue());
            descriptionLabel.setTextColor(descriptionAttributedTextView.getCurrentTextColor());
            descriptionLabel.setTextSize(descriptionAttributedTextView.getTextSize());
            descriptionLabel.setText(descriptionAttributedTextView.getText().toString());
            descriptionView.addView(descriptionLabel);

        }

    }

    public JBTextLabel getTagTitleView(String dateString) {
        // Defaults the tag text to white.
        return getTagTitleView(dateString, Color.WHITE);
    }

    public JBTextLabel getTagTitleView(String dateString, int tagTextColor) {

        Drawable backgroundDrawable = JBResource.getDrawable("iap_square_red");
        float fontSize = getTagTitleViewFontSize();
        // The box is sized from a fixed template ending in 00:00:00 rather than from dateString,
        // so every dateString gets the same tag width.
        String string = JBResource.getString("iap_limited_time") + " " + "00:00:00";
        // A fresh Paint with the default typeface measures the template, and getPx(3) is added as
        // slack.
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        float width = paint.measureText(string) + JBResource.getPx(3);

        // getTagTitleViewBounds then adds the tag height as padding and centers the box astride
        // the top edge.
        Rect bounds = getTagTitleViewBounds(width);

        // This local shadows the field; the label is returned without being stored or added, which
        // addTagTitle does.
        JBTextLabel tagTitleLabel = new JBTextLabel(getContext());
        tagTitleLabel.measure(View.MeasureSpec.makeMeasureSpec(bounds.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bounds.height(), View.MeasureSpec.EXACTLY));
        tagTitleLabel.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        tagTitleLabel.setClipChildren(false);
        tagTitleLabel.setTextColor(tagTextColor);
        tagTitleLabel.setTextSize(fontSize);
        tagTitleLabel.setText(dateString);
        if (Build.VERSION.SDK_INT >= 17)   tagTitleLabel.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        tagTitleLabel.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= 16) tagTitleLabel.setBackground(backgroundDrawable);
        else tagTitleLabel.setBackgroundDrawable(backgroundDrawable);

        return tagTitleLabel;

    }

    /**
     * Keeps at most one tag: the previous one is removed before the new one is stored and added.
     */
    public void addTagTitle(String dateString) {

        if (tagTitleLabel != null)  removeView(this.tagTitleLabel);
        tagTitleLabel = getTagTitleView(dateString);
        this.addView(this.tagTitleLabel);

    }

    /**
     * Adds a line getPxInt(1) tall across part of the label's text, vertically centered, as a
     * child of the given label, so its rectangle is in label coordinates.
     */
    public void addDescriptionStroke(int start, int end, int color, JBTextLabel descriptionLabel) {

        Rect bounds = new Rect();
        int labelStringWidth = descriptionLabel.getTextBounds().width();
        int labelWidth = descriptionLabel.getMeasuredWidth();
        // leftDis is the gap before the centered text; a 200-wide label with 140-wide text gives
        // 30.
        int leftDis = (labelWidth - labelStringWidth) / 2;

        int bottom = JBResource.getPxInt(1);
        // Centers the line vertically: with a 43-pixel label and a line height of 2, top = 41 / 2
        // = 20.
        int top = (descriptionLabel.getMeasuredHeight() - JBResource.getPxInt(1)) / 2;

        // Start
        if (start == 0) {
            // When the range starts at 0, the line spans the measured width of characters 0 to
            // end, starting at the text's left bearing plus leftDis; end must be within the text
            // length, or substring throws.
            String string = descriptionLabel.getLabelText().substring(start, end);
            Rect stringBounds = new Rect();
            descriptionLabel.label.getPaint().getTextBounds(string, 0, string.length(), stringBounds);
            int left = stringBounds.left;
            bounds.left = left + leftDis;
            bounds.right = bounds.left + stringBounds.width();
            bounds.top = top;
            bounds.bottom = bounds.top + bottom;
        }
        // End
        else {

            String fullString = descriptionLabel.getLabelText();
            // start must not exceed the text length, or substring throws.
            String string = fullString.substring(start);
            Rect fullStringBounds = new Rect();
            Rect stringBounds = new Rect();

            descriptionLabel.label.getPaint().getTextBounds(fullString, 0, fullString.length(), fullStringBounds);
            descriptionLabel.label.getPaint().getTextBounds(string, 0, string.length(), stringBounds);

            int left = fullStringBounds.width();
            bounds.left = left + leftDis;
            bounds.right = bounds.left + stringBounds.width();
            bounds.top = top;
            bounds.bottom = bounds.top + bottom;

        }

        // The same rectangle serves as the layout params and as the exact measure and layout.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                bounds.width(), bounds.height());
        View strokeView = new View(getContext());
        strokeView.measure(View.MeasureSpec.makeMeasureSpec(bounds.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(bounds.height(), View.MeasureSpec.EXACTLY));
        strokeView.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        strokeView.setLayoutParams(layoutParams);
        strokeView.setBackgroundColor(color);
        descriptionLabel.addView(strokeView);

    }

    public void addDescriptionStroke(int start, int end, int color) {
        // Targets the stored descriptionLabel, so a description must have been built.
        addDescriptionStroke(start, end, color, this.descriptionLabel);
    }

    /**
     * 설명 레이블 우측 아이템 추가
     */
    public void addDescriptionTailImage(Drawable image, Point marginPoint, JBSize<Integer> itemSize, ViewGroup descriptionLabel) {

        // The image goes just past the container's current right edge plus marginPoint.x,
        // vertically centered and shifted by marginPoint.y; a 120-wide container with x margin 4
        // places it at left 124.
        ImageView imageView = new ImageView(getContext());
        imageView.measure(View.MeasureSpec.makeMeasureSpec(itemSize.width.intValue(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(itemSize.height.intValue(), View.MeasureSpec.EXACTLY));
        int left = descriptionLabel.getMeasuredWidth() + marginPoint.x;
        int top = (descriptionLabel.getMeasuredHeight() - itemSize.height.intValue()) / 2 + marginPoint.y;
        imageView.layout(left, top, left + itemSize.width.intValue(), top + itemSize.height.intValue());
        imageView.setImageDrawable(image);
        descriptionLabel.addView(imageView);

        // Then re-centers the container, adding the image width and x margin to its width, so the
        // image's right edge lands on the new right edge: 120 + 4 + 16 = 140 wide, at left 80 in a
        // 300-wide view.
        Rect viewBounds = getDescriptionViewBounds(new JBSize<Integer>(descriptionLabel.getMeasuredWidth(), descriptionLabel.getMeasuredHeight()), 0, itemSize.width.intValue() + marginPoint.x);
        descriptionLabel.measure(viewBounds.width(), viewBounds.height());
        descriptionLabel.layout(viewBounds.left, viewBounds.top, viewBounds.right, viewBounds.bottom);

    }

    public void addDescriptionTailImage(Drawable image, Point marginPoint, JBSize<Integer> itemSize) {
        // Uses the stored descriptionView, so a description must have been built.
        addDescriptionTailImage(image, marginPoint, itemSize, this.descriptionView);
    }

}

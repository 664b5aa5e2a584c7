/*
 * Shows one filter as a tile: a vertical column of thumbnail and name label, an icon laid over the
 * thumbnail, and, when the filter is freeWithReview and not yet owned, a small round badge at the
 * top-right corner. Sizes come from resource dimensions and the sizes passed to the constructor.
 * onMeasure forces the content to imageSize.width by layoutSize.height, and onLayout places it at
 * the origin with the badge centred on its right edge. setSelected calls refreshView, which swaps
 * the thumbnail for the icon and paints the colour stored by setItemBgColor. refreshViews
 * re-checks ownership through the premium service and hides or shows the badge.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.text.JBTextAutoResizeView;

public class JBGLCaptureFilterView extends ViewGroup {

    private final static String TAG = "CaptureFilterView";

    /**
     * Shared by every filter view and built lazily by the first view that needs a badge, so its
     * size and colour are fixed by that first call.
     */
    private static ShapeDrawable badgeDrawable;

    private static int getPointColor() {
        return 0xff3fb1dc;
    }

    public JBGLCaptureFilter filter;
    private JBSize<Integer> layoutSize;
    private JBSize<Integer> imageSize;
    private JBSize<Integer> iconSize;
    private JBSize<Integer> textSize;

    private float textFontSize;

    public RelativeLayout contentLayout;
    public ImageView imageView;
    public JBTextAutoResizeView textView;
    public ImageView iconView;
    public ImageView badgeView;

    private int itemColor;

    /**
     * initSizeValues must run before initThumbnailLayout because the layout reads textSize and
     * textFontSize. textView only exists once initThumbnailLayout has run, so setText comes last.
     * filter.name must be non-null.
     */
    public JBGLCaptureFilterView(Context context, JBGLCaptureFilter filter, JBSize layoutSize, JBSize imageViewSize) {

        super(context);

        this.filter = filter;
        this.layoutSize = layoutSize;
        this.imageSize = imageViewSize;

        initSizeValues();

        // Thumbnail 레이아웃
        initThumbnailLayout(context);

        // 텍스트
        textView.setText(filter.name.toUpperCase());
    }

    private void initSizeValues() {
        // Resource dimensions are floats and are rounded to whole pixels.
        iconSize = new JBSize<>(Math.round(JBResource.getDimension("capture_filter_icon_width")), Math.round(JBResource.getDimension("capture_filter_icon_height")));
        textSize = new JBSize<>(Math.round(JBResource.getDimension("capture_filter_text_width")), Math.round(JBResource.getDimension("capture_filter_text_height")));
        textFontSize = JBResource.getDimension("capture_filter_text_size");
    }

    private void initThumbnailLayout(Context context) {

        contentLayout = new RelativeLayout(context);

        addView(contentLayout);

        // 레이아웃 파라미터
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(imageSize.width, layoutSize.height);

        // 썸네일 컨테이너 레이아웃
        LinearLayout containerLayout = new LinearLayout(context);
        // The container is as wide as the thumbnail and as tall as the whole tile, leaving the
        // space below the thumbnail for the label.
        containerLayout.setLayoutParams(layoutParams);
        containerLayout.setOrientation(LinearLayout.VERTICAL);

        // 썸네일 레이아웃 파라미터
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize.width, imageSize.height);

        // 썸네일 이미지 뷰
        imageView = new ImageView(context);
        imageView.setLayoutParams(imageParams);

        // 텍스트
        int padding = (int) (textSize.width * 0.05f);
        // Padding is a fraction of the label size; for example, a 100 by 30 label gets 5 px of
        // horizontal and 3 px of vertical padding.
        int paddingVertical = (int) (textSize.height * 0.1f);

        // 썸네일 텍스트 레이아웃 파라미터
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(textSize.width, textSize.height);

        textView = new JBTextAutoResizeView(context);
        textView.setPadding(padding, paddingVertical, padding, paddingVertical);
        textView.setId(JBFeature.generateViewId());
        textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        // OR-ing the flag adds fake bold and keeps every flag already set on the paint.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
        textView.setTextSize(textFontSize);
        textView.setSingleLine(true);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(textParams);

        // 컨테이너에 이미지와 텍스트 추가
        containerLayout.addView(imageView);
        containerLayout.addView(textView);

        // 아이콘 레이아웃 파라미터
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(imageSize.width, imageSize.height);
        // The icon has the thumbnail's size and is centred horizontally at the top of the
        // RelativeLayout, so it covers the thumbnail exactly.
        iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // 아이콘 썸네일 레이아웃
        iconView = new ImageView(context);
        iconView.setLayoutParams(iconParams);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Exact, case-sensitive match: the NORMAL filter gets a check icon and every other filter
        // gets the plain selected icon.
        if (filter.name.equals("NORMAL")) {
            iconView.setImageDrawable(JBResource.getDrawable("camera_fx_thumb_check_on"));

        } else {
            iconView.setImageDrawable(JBResource.getDrawable("camera_fx_thumb_on"));
        }

        // 컨텐츠 레이아웃
        contentLayout.addView(containerLayout);
        // Added after the container, so the icon is drawn above the thumbnail.
        contentLayout.addView(iconView);

        // Ownership is checked only once, here. If the filter is already owned or not
        // freeWithReview, badgeView stays null and onLayout and refreshViews skip it.
        if (filter.freeWithReview && !JBGLCapturePremiumService.getService().getOwnedFilter(filter)) {

            // create the shape drawable
            int pixel = JBResource.getPxInt(8.0f);

            // Built only once; later views reuse the same drawable.
            if (badgeDrawable == null) {
                badgeDrawable = new ShapeDrawable (new OvalShape());
                badgeDrawable.setIntrinsicWidth(pixel);
                badgeDrawable.setIntrinsicHeight(pixel);
                badgeDrawable.getPaint().setColor(getPointColor());
                badgeDrawable.getPaint().setStyle(Paint.Style.FILL);
                badgeDrawable.getPaint().setAntiAlias(true);
            }

            // 포인트 뱃지 뷰
            badgeView = new ImageView(context);
            badgeView.setImageDrawable(badgeDrawable);
            // The badge is measured once, here, at an exact size, because onMeasure measures only
            // contentLayout; onLayout reads this measured width.
            badgeView.measure(MeasureSpec.makeMeasureSpec(pixel, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pixel, MeasureSpec.EXACTLY));

            // Added to this ViewGroup instead of contentLayout, so onLayout can place it relative
            // to the content's edge.
            addView(badgeView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The content gets an exact size whatever specs this view receives, while this view's own
        // size comes from super.onMeasure.
        contentLayout.measure(MeasureSpec.makeMeasureSpec(imageSize.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(layoutSize.height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {

        // The layout bounds passed in are ignored; the content always starts at the origin.
        contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight());

        if (badgeView != null) {
            int length = badgeView.getMeasuredWidth();

            // For example, with content 80 px wide and a 16 px badge, left is 72 and top is -8
            // plus 1 dp. The badge's centre then sits on the right edge, a little below the top
            // edge.
            int left = contentLayout.getMeasuredWidth() - (length / 2);
            int top = -(length / 2) + JBResource.getPxInt(1.0f);

            badgeView.layout(left, top, left + length, top + length);
        }
    }

    public int getItemBgColor() {
        return itemColor;
    }

    /**
     * The colour is stored for refreshView and also painted on the label straight away.
     */
    public void setItemBgColor(int bgColor) {
        itemColor = bgColor;
        textView.setBackgroundColor(bgColor);
    }

    @Override
    public void setSelected(boolean selected) {

        // The selected state is stored first, so refreshView reads the new value.
        super.setSelected(selected);

        refreshView();
    }

    public void refreshView() {

        // When selected, the thumbnail becomes INVISIBLE, not GONE, so it keeps its space and the
        // label does not move. The content background takes the item colour and the icon shows.
        // When not selected, the icon is hidden and the thumbnail shown.
        if (isSelected()) {
            int color = getItemBgColor();
            imageView.setBackgroundColor(color);
            imageView.setVisibility(View.INVISIBLE);

            contentLayout.setBackgroundColor(color);
            iconView.setVisibility(View.VISIBLE);

        } else {
            iconView.setVisibility(View.INVISIBLE);

            imageView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshViews() {

        if (badgeView != null) {
            // Alpha hides an owned filter's badge while it stays laid out; it reappears if
            // ownership is later reported false.
            if (JBGLCapturePremiumService.getService().getOwnedFilter(filter)) {
                badgeView.setAlpha(0.0f);

            } else {
                badgeView.setAlpha(1.0f);
            }
        }
    }

}

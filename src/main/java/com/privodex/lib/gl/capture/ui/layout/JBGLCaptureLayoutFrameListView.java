/*
 * Builds a scrolling row of thumbnail buttons for a single layout collection, sized from
 * JBLayoutDrawer's list-thumbnail drawing. When useOrientation() is true, it also builds a second
 * row of aspect-swapped clones in its own HorizontalScrollView. initViewSize reads the edge and
 * item spacing that initContents places around the buttons while it sums each button's width and
 * margins into the content widths. onMeasure resizes the portrait scroll whenever the measure spec
 * changes and centers the row when the row is narrower than the view. Portrait and landscape
 * buttons are kept in separate lists for loading and unloading images, and both also go into the
 * inherited buttons list.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.layout.JBLayoutDrawer;
import com.privodex.lib.layout.JBLayoutUtil;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

public class JBGLCaptureLayoutFrameListView extends JBGLCaptureLayoutListView {

    private final String TAG = "FrameListView";

    /**
     * Margin at the outer ends of a row; itemSpacingLength is the gap between neighbouring
     * buttons.
     */
    private int edgeSpacingLength;
    private int itemSpacingLength;

    private HorizontalScrollView portraitListScroll;
    private float portraitListScrollContentWidth;
    private JBSize<Float> portraitListScrollContentSize;

    // View
    private LinearLayout landListLayout;
    private ArrayList<JBGLCaptureLayoutButton> portraitButtons;
    /**
     * Null unless useOrientation() was true in initContents. release and the image methods check
     * useOrientation() again, so it must give the same answer later.
     */
    private ArrayList<JBGLCaptureLayoutButton> landscapeButtons;

    private HorizontalScrollView landscapeListScroll;
    private float landscapeListScrollContentWidth;
    private JBSize<Float> landscapeListScrollContentSize;

    public JBGLCaptureLayoutFrameListView(Context context, JBSize<Integer> layoutSize, JBLayoutCollection collection) {
        super(context, layoutSize, collection);
    }

    @Override
    protected void initViewSize(JBSize<Integer> layoutSize) {
        super.initViewSize(layoutSize);

        edgeSpacingLength = (int) JBResource.getDimension("capture_layout_sub_edge_spacing");
        itemSpacingLength = (int) JBResource.getDimension("capture_layout_sub_spacing");
    }

    @Override
    public void initContents() {
        super.initContents();

        Context context = getContext();

        JBSize<Float> buttonViewSize = null;

        portraitListScroll = listScroll;
        portraitButtons = new ArrayList<JBGLCaptureLayoutButton>();

        for(int i=0; i<collection.getLayouts().size(); i++) {
            JBLayout layout = collection.getLayouts().get(i);

            // Raw size of the thumbnail as the drawer would render it, before dp conversion and
            // scaling.
            buttonViewSize = JBLayoutDrawer.getSize(layout, JBLayoutDrawer.getListThumbnailDrawingOptions(layout));

            // Magazine thumbnails keep their drawn size, only passed through convertDip.
            if(layout.type == JBLayout.Type.MAGAZINE) {
                buttonViewSize.width = convertDip(context, buttonViewSize.width);
                buttonViewSize.height = convertDip(context, buttonViewSize.height);

            } else {
                // The longer side is fixed to 88dp
                if (buttonViewSize.width > buttonViewSize.height) {
                    // Example: a 300 x 200 drawing gives a ratio of 0.667, so the width becomes
                    // convertDip(88) and the height two thirds of that. A square drawing takes the
                    // else branch and ends with both sides equal.
                    float ratio = buttonViewSize.height / buttonViewSize.width;
                    buttonViewSize.width = convertDip(context, 88f);
                    buttonViewSize.height = buttonViewSize.width * ratio;
                } else {
                    float ratio = buttonViewSize.width / buttonViewSize.height;
                    buttonViewSize.height = convertDip(context, 88f);
                    buttonViewSize.width = buttonViewSize.height * ratio;
                }
            }

            // Both sides are divided by the same default scale, so the aspect set above is kept.
            buttonViewSize.width = buttonViewSize.width / JBLayoutUtil.getDefaultScale();
            buttonViewSize.height = buttonViewSize.height / JBLayoutUtil.getDefaultScale();

            JBGLCaptureLayoutButton button = new JBGLCaptureLayoutButton(context);
            // The button fills its slot in the row; the fixed thumbnail size goes on
            // layoutImageView instead.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            button.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                    buttonViewSize.width.intValue(),
                    buttonViewSize.height.intValue()
            );
            buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);

            // Spacing sits to the right of each button. The first gets edge spacing on the left
            // and item spacing on the right, the last gets only edge spacing on the right, and the
            // ones in between get item spacing on the right. A one-layout collection takes the
            // first branch.
            if(i == 0) {
                buttonParams.leftMargin = edgeSpacingLength;
                buttonParams.rightMargin = itemSpacingLength;
            } else if(i == collection.getLayouts().size() - 1) {
                buttonParams.rightMargin = edgeSpacingLength;
            } else {
                buttonParams.rightMargin = itemSpacingLength;
            }

            button.layoutImageView.setLayoutParams(buttonParams);

            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(delegate != null) {
                        delegate.listItemClickListener(JBGLCaptureLayoutFrameListView.this, (JBGLCaptureLayoutButton) v);
                    }
                }
            });
            button.setLayout(layout);
            button.shown = true;
            button.setSelected(false);
            // Portrait thumbnails start loading as each button is built, while landscape ones wait
            // for loadLayoutImages.
            button.loadLayoutImageAsyncWithCompletion(null, null);

            // The sum uses the float width before intValue truncation, so it can exceed the
            // laid-out pixel width by under one pixel per button.
            portraitListScrollContentWidth = portraitListScrollContentWidth + buttonViewSize.width + (buttonParams.leftMargin + buttonParams.rightMargin);

            listLayout.addView(button);

            portraitButtons.add(button);
            buttons.add(button);

        }

        portraitListScroll.addView(listLayout);
        // The content height is the view's full layout height, not the scroll's height.
        portraitListScrollContentSize = new JBSize<Float>(portraitListScrollContentWidth, Float.valueOf(layoutSize.height));


        /*
        * Landscape
        * */
        if(useOrientation()) {
            landscapeButtons = new ArrayList<JBGLCaptureLayoutButton>();

            RelativeLayout.LayoutParams landListLayoutParams = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);
            landListLayout = new LinearLayout(context);
            landListLayout.setLayoutParams(landListLayoutParams);

            // This is the same params object that listScroll holds, so both scrolls share their
            // size and position values.
            RelativeLayout.LayoutParams landscapeScrollParams = (RelativeLayout.LayoutParams) listScroll.getLayoutParams();
            landscapeListScroll = new HorizontalScrollView(context);
            landscapeListScroll.setHorizontalScrollBarEnabled(false);
            landscapeListScroll.setVerticalScrollBarEnabled(false);
            landscapeListScroll.setLayoutParams(landscapeScrollParams);
            addView(landscapeListScroll);

            for (int i = 0; i < collection.getLayouts().size(); i++) {
                JBLayout layout = collection.getLayouts().get(i).clone();

                layout.exchangeAspect();

                JBLayoutDrawer.DrawingOptions listThumbnailDrawingOptions = JBLayoutDrawer.getListThumbnailDrawingOptions(layout);
                buttonViewSize = JBLayoutDrawer.getSize(layout, listThumbnailDrawingOptions);

                // Unlike the portrait row, no type gets the 88dp fit here; every landscape
                // thumbnail keeps its drawn size converted with convertDip.
                buttonViewSize.width = convertDip(context, buttonViewSize.width);
                buttonViewSize.height = convertDip(context, buttonViewSize.height);

                buttonViewSize.width = buttonViewSize.width / JBLayoutUtil.getDefaultScale();
                buttonViewSize.height = buttonViewSize.height / JBLayoutUtil.getDefaultScale();

                // 버튼 추가, 초기화
                JBGLCaptureLayoutButton button = new JBGLCaptureLayoutButton(context);
                // Here the fixed size is on the button itself, not on its image view.
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                        buttonViewSize.width.intValue(),
                        buttonViewSize.height.intValue()
                );

                // Landscape puts spacing on the left side instead: edge spacing before the first
                // button, item spacing before the rest, and edge spacing after the last.
                if(i == 0) {
                    buttonParams.leftMargin = edgeSpacingLength;
                } else if(i == collection.getLayouts().size() - 1) {
                    buttonParams.leftMargin = itemSpacingLength;
                    buttonParams.rightMargin = edgeSpacingLength;
                } else {
                    buttonParams.leftMargin = itemSpacingLength;
                }
                button.setLayoutParams(buttonParams);

                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(delegate != null) {
                            delegate.listItemClickListener(JBGLCaptureLayoutFrameListView.this, (JBGLCaptureLayoutButton) v);
                        }
                    }
                });
                button.setLayout(layout);
                button.shown = true;

                landscapeListScrollContentWidth = landscapeListScrollContentWidth + buttonViewSize.width + (buttonParams.leftMargin + buttonParams.rightMargin);

                landListLayout.addView(button);

                landscapeButtons.add(button);
                buttons.add(button);
            }

            landscapeListScroll.addView(landListLayout);

            landscapeListScrollContentSize = new JBSize<Float>(landscapeListScrollContentWidth, Float.valueOf(layoutSize.height));
        }

        refreshListScrollContentSizeWidth();
    }

    @Override
    public void release() {
        // Base cleanup runs first, then the scrolls and their linear layouts are emptied. The
        // landscape part relies on useOrientation() still being true if it was during
        // initContents.
        super.release();

        portraitListScroll.removeAllViews();
        listLayout.removeAllViews();

        if(useOrientation()) {
            landscapeListScroll.removeAllViews();
            landListLayout.removeAllViews();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes from the previous pass, read before super.onMeasure replaces them.
        int prevMeasuredWidth = getMeasuredWidth();
        int prevMeasuredHeight = getMeasuredHeight();

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Compares the old measured size with the new spec size, so the refresh runs on a first
        // pass from zero and whenever the available space changes.
        if(prevMeasuredWidth != MeasureSpec.getSize(widthMeasureSpec)
                || prevMeasuredHeight != MeasureSpec.getSize(heightMeasureSpec)) {
            refreshListScrollContentSizeWidth();

            // Center the list when its content is narrower than the view
            if(portraitListScrollContentWidth < getMeasuredWidth()) {
                // landscapeListScroll holds this same params object, so it receives the same left
                // margin.
                RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) portraitListScroll.getLayoutParams();
                // Example: with a view 1080 wide and content 600 wide, the left margin is (1080 -
                // 600) / 2 = 240. Content as wide as the view or wider leaves the margin as it
                // was.
                listParams.leftMargin = (int) (getMeasuredWidth() - portraitListScrollContentWidth) / 2;
                portraitListScroll.setLayoutParams(listParams);
            }
        }
    }

    @Override
    public void refreshListScrollContentSizeWidth() {
        // Both the portrait scroll and its single child, listLayout, take the base-class
        // listScrollSize(); the landscape scroll is not touched here.
        JBSize<Integer> listScrollSize = listScrollSize();

        // getChildAt(0) needs listLayout to be added already, which initContents does before it
        // calls this method.
        portraitListScroll.getChildAt(0).getLayoutParams().width = listScrollSize.width;
        portraitListScroll.getChildAt(0).getLayoutParams().height = listScrollSize.height;

        portraitListScroll.getLayoutParams().width = listScrollSize.width;
        portraitListScroll.getLayoutParams().height = listScrollSize.height;

    }

    @Override
    public void loadLayoutImages() {
        for (int i = 0; i < portraitButtons.size(); i++) {
            JBGLCaptureLayoutButton layoutButton = portraitButtons.get(i);
            layoutButton.loadLayoutImageAsyncWithCompletion(null, null);
        }

        if(useOrientation()) {
            // landscapeButtons exists only when useOrientation() was true in initContents.
            for(int i=0; i<landscapeButtons.size(); i++) {
                JBGLCaptureLayoutButton layoutButton = landscapeButtons.get(i);
                layoutButton.loadLayoutImageAsyncWithCompletion(null, null);
            }
        }
    }

    @Override
    public void unloadLayoutImages() {
        for(int i=0; i<portraitButtons.size(); i++) {
            JBGLCaptureLayoutButton layoutButton = portraitButtons.get(i);
            layoutButton.unloadLayoutImage();
        }

        if(useOrientation()) {
            // Same useOrientation() guard as loading, since landscapeButtons is null without a
            // landscape row.
            for(int i=0; i<landscapeButtons.size(); i++) {
                JBGLCaptureLayoutButton layoutButton = landscapeButtons.get(i);
                layoutButton.unloadLayoutImage();
            }
        }
    }

}

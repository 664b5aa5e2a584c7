/*
 * Builds a horizontally scrolling row of layout thumbnail buttons covering every layout collection
 * that the JBGLCaptureLayoutManager singleton holds. When useOrientation() is true, it also builds
 * a second row of aspect-swapped clones of the inherited collection. initViewSize fills the icon
 * sizes and the five-entry spacing list. initContents reads these while it creates buttons and
 * sums their widths plus margins into the content widths, then calls
 * refreshListScrollContentSizeWidth and loadLayoutImages. Each button sends clicks through
 * collectionButtonListener to layoutButton, which hands the button to the delegate;
 * portraitButtons and landscapeButtons keep the rows apart for image loading and release.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.manager.JBGLCaptureLayoutManager;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;
import java.util.Iterator;

public class JBGLCaptureLayoutCollectionsListView extends JBGLCaptureLayoutListView {

    // Constants
    private final int LAYOUT_BG_COLOR = JBResource.getColor("capture_collage_layout");

    // ListView Size
    private JBSize<Integer> menuIconSize;
    /**
     * Shares the regular icon height but has its own width, and is used only for the first button
     * of each collection.
     */
    private JBSize<Integer> portraitMenuIconSize;
    private ArrayList<Integer> menuIconSpacingList;
    private HorizontalScrollView portraitListScroll;
    /**
     * Running sum of each portrait button's width plus its left and right margins, starting from
     * the default 0.
     */
    private float portraitListScrollContentWidth;
    private JBSize<Float> portraitListScrollContentSize;

    // View
    private LinearLayout landListLayout;
    /**
     * One button per layout across all of the manager's collections; release() releases these and
     * clears the list.
     */
    private ArrayList<JBGLCaptureLayoutButton> portraitButtons;
    /**
     * Stays null unless useOrientation() was true during initContents, which is why the image
     * methods check it for null.
     */
    private ArrayList<JBGLCaptureLayoutButton> landscapeButtons;

    private HorizontalScrollView landscapeListScroll;
    private float landscapeListScrollContentWidth;
    private JBSize<Float> landscapeListScrollContentSize;

    private final String[] MENU_RESOURCE = {
            "camera_frame_portrait_on",
            "camera_frame_sqaure_on",
            "camera_frame_premium_on",
            "camera_frame_magazine_on"
    };

    /**
     * Assigned after the super constructor returns; collection() reads its first entry.
     */
    private ArrayList<JBLayoutCollection> collections;

    /**
     * Casts the clicked view, so it must only be attached to JBGLCaptureLayoutButton instances.
     */
    private View.OnClickListener collectionButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            layoutButton((JBGLCaptureLayoutButton) view);
        }
    };

    /**
     * An empty list throws IndexOutOfBoundsException, because the first collection is handed to
     * the base class before anything else runs.
     */
    public JBGLCaptureLayoutCollectionsListView(Context context, JBSize<Integer> layoutSize, ArrayList<JBLayoutCollection> collections) {
        super(context, layoutSize, collections.get(0));
        this.collections = collections;
        // Field initializers such as collectionButtonListener run only after super(...) returns,
        // so the buttons already in the inherited list get the listener attached again here.
        for (JBGLCaptureLayoutButton button : buttons) button.setOnClickListener(collectionButtonListener);
    }

    @Override
    protected void initViewSize(JBSize<Integer> layoutSize) {
        super.initViewSize(layoutSize);

        menuIconSize = new JBSize<Integer>(
                (int) JBResource.getDimension("capture_layout_menu_icon_width"),
                (int) JBResource.getDimension("capture_layout_menu_icon_height")
        );
        // Uses its own width key but reuses the regular height key, so both icon sizes have one
        // height.
        portraitMenuIconSize = new JBSize<Integer>(
                (int) JBResource.getDimension("capture_layout_portrait_menu_icon_width"),
                (int) JBResource.getDimension("capture_layout_menu_icon_height")
        );
        // Five spacing values; the loops index this list with the layout index and
        // index plus one, so an index above 3 (or 4 for a first item) throws
        // IndexOutOfBoundsException.
        menuIconSpacingList = new ArrayList<Integer>();
        menuIconSpacingList.add((int) JBResource.getDimension("capture_layout_menu_icon_spacing_1"));
        menuIconSpacingList.add((int) JBResource.getDimension("capture_layout_menu_icon_spacing_2"));
        menuIconSpacingList.add((int) JBResource.getDimension("capture_layout_menu_icon_spacing_3"));
        menuIconSpacingList.add((int) JBResource.getDimension("capture_layout_menu_icon_spacing_4"));
        menuIconSpacingList.add((int) JBResource.getDimension("capture_layout_menu_icon_spacing_5"));
    }

    // region Contents

    @Override
    public void initContents() {
        super.initContents();

        Context context = getContext();

        portraitListScroll = listScroll;
        portraitButtons = new ArrayList<JBGLCaptureLayoutButton>();

        // Serves as the content height of both rows; it is read before any button is added.
        int scrollHeight = listScroll.getLayoutParams().height;

        JBGLCaptureLayoutManager layoutManager = JBGLCaptureLayoutManager.getManager();

        // Reads the manager's collections, not the constructor argument; this local hides the
        // field of the same name.
        ArrayList<JBLayoutCollection> collections = (ArrayList<JBLayoutCollection>) layoutManager.getLayoutCollections();

        LinearLayout.LayoutParams buttonParams = null;
        JBSize<Integer> targetSize = null;
        JBLayout layout;

        // 레이아웃 버튼 추가
        for(int i=0; i<collections.size(); i++) {
            JBLayoutCollection collection = collections.get(i);

            for(int j=0; j<collection.getLayouts().size(); j++) {
                layout = collection.getLayouts().get(j);

                targetSize = menuIconSize;
                // The branch depends on the layout index j, so the first layout of each
                // collection gets the portrait icon size and spacing_1 as its left margin.
                if(j == 0) {
                    targetSize = portraitMenuIconSize;
                    buttonParams = new LinearLayout.LayoutParams(
                            targetSize.width,
                            targetSize.height,
                            0
                    );
                    buttonParams.leftMargin = menuIconSpacingList.get(j);
                    buttonParams.rightMargin = 0;

                } else if(j == collection.getLayouts().size() - 1) {
                    targetSize = menuIconSize;
                    buttonParams = new LinearLayout.LayoutParams(
                            targetSize.width,
                            targetSize.height,
                            0
                    );
                    // The last layout also takes the next spacing entry as its right margin, which
                    // closes the collection's group.
                    buttonParams.leftMargin = menuIconSpacingList.get(j);
                    buttonParams.rightMargin = menuIconSpacingList.get(j + 1);

                } else {
                    targetSize = menuIconSize;
                    buttonParams = new LinearLayout.LayoutParams(
                            targetSize.width,
                            targetSize.height,
                            0
                    );
                    buttonParams.leftMargin = menuIconSpacingList.get(j);
                    buttonParams.rightMargin = 0;
                }

                JBGLCaptureLayoutButton button = new JBGLCaptureLayoutButton(context);
                // The border bounds match the button's param size in pixels, as read from the
                // dimension resources.
                button.layoutImageView.setBorderBounds(0.0f, 0.0f, targetSize.width, targetSize.height);

                button.setOnClickListener(collectionButtonListener);
                button.setLayout(layout);
                button.shown = true;

                button.setLayoutParams(buttonParams);

                // Example for a collection of three: portrait width + spacing_1, then icon width +
                // spacing_2, then icon width + spacing_3 + spacing_4. A one-layout collection
                // takes only the j == 0 branch and gets no right margin.
                portraitListScrollContentWidth = portraitListScrollContentWidth + targetSize.width + (buttonParams.leftMargin + buttonParams.rightMargin);

                listLayout.addView(button);

                portraitButtons.add(button);
                // Also added to the inherited buttons list, which the constructor walks to attach
                // the listener.
                buttons.add(button);
            }


        }

        // listLayout goes into the scroll only after every portrait button has been added to it.
        portraitListScroll.addView(listLayout);
        portraitListScrollContentSize = new JBSize<Float>(portraitListScrollContentWidth, (float) scrollHeight);


        /*
        * Landscape
        * */
        if(useOrientation()) {
            landscapeButtons = new ArrayList<JBGLCaptureLayoutButton>();

            RelativeLayout.LayoutParams landListLayoutParams = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);
            landListLayout = new LinearLayout(context);
            landListLayout.setLayoutParams(landListLayoutParams);

            // The cast reuses the very params object of listScroll, so both scroll views share one
            // set of size and position values.
            RelativeLayout.LayoutParams landscapeScrollParams = (RelativeLayout.LayoutParams) listScroll.getLayoutParams();
            landscapeListScroll = new HorizontalScrollView(context);
            landscapeListScroll.setHorizontalScrollBarEnabled(false);
            landscapeListScroll.setVerticalScrollBarEnabled(false);
            landscapeListScroll.setLayoutParams(landscapeScrollParams);
            addView(landscapeListScroll);

            // collection here is the inherited field, not the loop variable above, so the
            // landscape row holds only the base-class collection.
            for(int i=0; i<collection.getLayouts().size(); i++) {
                // Cloned before exchangeAspect so that the portrait layouts keep their original
                // aspect.
                layout = collection.getLayouts().get(i).clone();
                layout.exchangeAspect();

                targetSize = menuIconSize;
                if(i == 0) {
                    targetSize = portraitMenuIconSize;
                    buttonParams = new LinearLayout.LayoutParams(
                            targetSize.width,
                            targetSize.height,
                            0
                    );
                    // Same spacing scheme as the portrait loop, indexed by i, so the same
                    // four-item limit on the spacing list applies.
                    buttonParams.leftMargin = menuIconSpacingList.get(i);
                    buttonParams.rightMargin = 0;

                } else if(i == collection.getLayouts().size() - 1) {
                    targetSize = menuIconSize;
                    buttonParams = new LinearLayout.LayoutParams(
                            targetSize.width,
                            targetSize.height,
                            0
                    );
                    buttonParams.leftMargin = menuIconSpacingList.get(i);
                    buttonParams.rightMargin = menuIconSpacingList.get(i + 1);

                } else {
                    targetSize = menuIconSize;
                    buttonParams = new LinearLayout.LayoutParams(
                            targetSize.width,
                            targetSize.height,
                            0
                    );
                    buttonParams.leftMargin = menuIconSpacingList.get(i);
                    buttonParams.rightMargin = 0;
                }

                JBGLCaptureLayoutButton button = new JBGLCaptureLayoutButton(context);
                button.layoutImageView.setBorderBounds(0.0f, 0.0f, targetSize.width, targetSize.height);

                button.setOnClickListener(collectionButtonListener);
                button.setLayout(layout);
                button.shown = true;

                button.setLayoutParams(buttonParams);

                landscapeListScrollContentWidth = landscapeListScrollContentWidth + targetSize.width + (buttonParams.leftMargin + buttonParams.rightMargin);

                landListLayout.addView(button);

                landscapeButtons.add(button);
                buttons.add(button);
            }

            landscapeListScroll.addView(landListLayout);
            landscapeListScrollContentSize = new JBSize<Float>(landscapeListScrollContentWidth, (float) scrollHeight);
        }

        // Runs once both rows and their content widths are complete; image loading starts only
        // after that.
        refreshListScrollContentSizeWidth();

        loadLayoutImages();
    }

    @Override
    public void release() {
        // Detaches everything from this view first, then empties the portrait scroll and releases
        // each portrait button.
        removeAllViews();

        portraitListScroll.removeAllViews();
        Iterator<JBGLCaptureLayoutButton> iterator = portraitButtons.iterator();
        while (iterator.hasNext()) {
            JBGLCaptureLayoutButton button = iterator.next();
            button.release();
        }
        portraitButtons.clear();

        // landscapeListScroll exists only if initContents built the landscape row.
        if (landscapeListScroll != null)
            landscapeListScroll.removeAllViews();
    }

    // endregion Contents

    public JBLayoutCollection collection() {
        // Returns null for a null or empty list; otherwise returns the first collection, the same
        // one that was handed to the base class.
        return collections != null && !collections.isEmpty() ? collections.get(0) : null;
    }

    public void layoutButton(JBGLCaptureLayoutButton button) {
        // Clicks are dropped while no delegate is set.
        if(delegate != null) {
            delegate.listItemClickListener(this, button);
        }
    }

    @Override
    public void unloadLayoutImages() {
        for (int i = 0; i < portraitButtons.size(); i++) {
            JBGLCaptureLayoutButton button = portraitButtons.get(i);
            button.unloadLayoutImage();
        }

        // landscapeButtons is null when no landscape row was built.
        if(landscapeButtons != null) {
            for (int i = 0; i < landscapeButtons.size(); i++) {
                JBGLCaptureLayoutButton button = landscapeButtons.get(i);
                button.unloadLayoutImage();
            }
        }
    }

    @Override
    public void loadLayoutImages() {
        for (int i = 0; i < portraitButtons.size(); i++) {
            JBGLCaptureLayoutButton button = portraitButtons.get(i);

            // The first layout of a collection carries the collection's menu text
            String layoutMenuText = null;
            // indexOf compares with equals. A result of 0 marks the layout that opens its
            // collection; -1 or any later index leaves the text null.
            int layoutIndexInCollection = button.getLayout().getCollection().getLayouts().indexOf(button.getLayout());
            if(layoutIndexInCollection == 0) {
                layoutMenuText = button.getLayout().getCollection().text;
            }

            button.loadLayoutImageAsyncWithCompletion(null, layoutMenuText);
        }

        if(landscapeButtons != null) {
            for (int i = 0; i < landscapeButtons.size(); i++) {
                JBGLCaptureLayoutButton button = landscapeButtons.get(i);

                String layoutMenuText = null;
                // Landscape buttons hold clones, so this lookup finds 0 only if the clone equals
                // the first entry of its collection's list.
                int layoutIndexInCollection = button.getLayout().getCollection().getLayouts().indexOf(button.getLayout());
                if(layoutIndexInCollection == 0) {
                    layoutMenuText = button.getLayout().getCollection().text;
                }

                button.loadLayoutImageAsyncWithCompletion(null, layoutMenuText);
            }
        }
    }

}

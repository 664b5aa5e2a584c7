/*
 * Replaces the base list with a magazine list layout inside a magazine scroll view. It listens for
 * clicks on that layout and passes child clicks to the delegate. After each build it collects the
 * group icon views and the layout buttons from the layout's groupDetailList into groupButtons and
 * buttons.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;

import java.util.ArrayList;

public class JBGLCaptureLayoutMagazineListView extends JBGLCaptureLayoutListView implements JBGLCaptureLayoutMagazineListLayout.OnListItemClickListener {

    private final String TAG = "MagazineListView";

    private JBGLCaptureLayoutMagazineListLayout magazineListLayout;
    private JBGLCaptureLayoutMagazineScrollView magazineListScrollView;

    /**
     * There is no initializer here, so the list made by initAdditions during the superclass
     * constructor is kept. An initializer would run after super() and replace it.
     */
    private ArrayList<ImageView> groupButtons;

    public JBGLCaptureLayoutMagazineListView(Context context, JBSize<Integer> size, JBLayoutCollection collection) {

        super(context, size, collection);
    }

    /**
     * Called from the base constructor before setCollection, so both lists exist by the time
     * initContents fills them.
     */
    public void initAdditions() {

        groupButtons = new ArrayList<>();
        buttons = new ArrayList<>();
    }

    /**
     * Leaves groupButtons null. Running initContents after this would fail when it adds to the
     * list.
     */
    @Override
    public void release() {
        groupButtons.clear();
        groupButtons = null;
    }

    /**
     * Each call creates a new list layout and scroll view from the current collection and adds
     * them as new children. The scroll view is sized to layoutSize, centred horizontally and
     * pinned to the bottom.
     */
    public void initContents() {
        super.initContents();

        Context context = getContext();

        RelativeLayout.LayoutParams contentListParams = new RelativeLayout.LayoutParams(layoutSize.width, layoutSize.height);
        contentListParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentListParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        listLayout = new JBGLCaptureLayoutMagazineListLayout(context, collection);
        ((JBGLCaptureLayoutMagazineListLayout) listLayout).setOnListItemClickListener(this);
        magazineListLayout = (JBGLCaptureLayoutMagazineListLayout) listLayout;

        listScroll = new JBGLCaptureLayoutMagazineScrollView(context, magazineListLayout);
        listScroll.setLayoutParams(contentListParams);

        magazineListScrollView = (JBGLCaptureLayoutMagazineScrollView) listScroll;

        addView(magazineListScrollView);

        setGroupButtonsWithLayoutButtons();
    }

    /**
     * These do nothing here because each button starts loading its image when the list layout
     * creates it.
     */
    public void loadLayoutImages() {}
    public void unloadLayoutImages() {}

    @Override
    public void onGroupClick(View view) {}

    /**
     * Taps on child buttons reach the delegate only when one is set. Taps on groups are ignored.
     */
    @Override
    public void onChildClick(JBGLCaptureLayoutButton view) {
        if (delegate != null) {
            delegate.listItemClickListener(this, view);
        }
    }

    private void setGroupButtonsWithLayoutButtons() {

        // Goes through the groups in list order and appends each group's children in order, so
        // buttons matches the on-screen order.
        for (JBHorizontalExpandableListLayout.GroupDetailInfo groupDetailInfo : magazineListLayout.groupDetailList) {

            groupButtons.add((ImageView) groupDetailInfo.groupView);

            for (View childView : groupDetailInfo.childList) {
                buttons.add((JBGLCaptureLayoutButton) childView);
            }
        }
    }

    public void scrollToSelectedChild(boolean animate, Runnable completion) {
        magazineListScrollView.scrollToSelectedChild(animate, completion);
    }

}

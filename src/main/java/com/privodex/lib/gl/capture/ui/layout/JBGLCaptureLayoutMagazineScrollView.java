/*
 * Adds to the superclass's selection setup by finding the layout button that matches the manager's
 * selected layout. It looks in the group at index slotCount - 1 and compares layout names. On a
 * match, that group's icon becomes the selected group view and the button becomes the selected
 * child.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;

import com.privodex.lib.gl.capture.manager.JBGLCaptureLayoutManager;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;
import com.privodex.lib.ui.JBHorizontalExpandableScrollView;

public class JBGLCaptureLayoutMagazineScrollView extends JBHorizontalExpandableScrollView {

    public JBGLCaptureLayoutMagazineScrollView(Context context, JBHorizontalExpandableListLayout listLayout) {
        super(context, listLayout);
    }

    protected void setSelectedItemInfo() {
        super.setSelectedItemInfo();

        int selectedLayoutSlotCount = JBGLCaptureLayoutManager.getManager().getSelectedLayout().slotCount;

        // The group is looked up by position, so this relies on groupDetailList position matching
        // slotCount - 1.
        for (int i = 0; i < listLayout.groupDetailList.get(selectedLayoutSlotCount - 1).childList.size(); i++) {
            JBGLCaptureLayoutButton childButton = (JBGLCaptureLayoutButton) listLayout.groupDetailList.get(selectedLayoutSlotCount - 1).childList.get(i);

            // When no name matches, the selection that the superclass set stays unchanged.
            if (childButton.getLayout().name.equals(JBGLCaptureLayoutManager.getManager().getSelectedLayout().name)) {
                listLayout.currentSelectedGroupView = listLayout.groupDetailList.get(selectedLayoutSlotCount - 1).groupView;
                listLayout.currentSelectedChildView = childButton;

                break;
            }
        }
    }

}

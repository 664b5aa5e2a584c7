/*
 * Scroll container for the theme strip. When its selection info is refreshed, it moves the list
 * layout's selected theme and filter to the theme manager's current filter. It assumes its layout
 * is a JBGLCaptureThemeListLayout whose groupDetailList follows the manager's theme order.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;

import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;
import com.privodex.lib.ui.JBHorizontalExpandableScrollView;

public class JBGLCaptureThemeListScrollView extends JBHorizontalExpandableScrollView implements JBHorizontalExpandableListLayout.OnListItemClickListener {

    protected final String TAG = "ThemeListScrollView";

    public JBGLCaptureThemeListScrollView(Context c, JBHorizontalExpandableListLayout layout) {
        super(c, layout);
    }

    /**
     * Casts the wrapped layout, so this works only when the scroll view was built with a
     * JBGLCaptureThemeListLayout.
     */
    public void setOnListItemClickListener(JBGLCaptureThemeListLayout.ThemeListLayoutCallback callback) {
        ((JBGLCaptureThemeListLayout) listLayout).setListLayoutCallback(callback);
    }

    @Override
    protected void setSelectedItemInfo() {
        super.setSelectedItemInfo();

        //현재 필터를 찾아 해당 뷰가 선택되도록 한다.
        JBGLCaptureFilter selectedFilter = JBGLCaptureThemeManager.getManager().getCurrentFilter();
        if (selectedFilter != null) {

            // Themes are matched by name, and the matching index i is then used in
            // groupDetailList, which holds themes in the same order.
            for (int i = 0; i < JBGLCaptureThemeManager.getThemes().size(); i++) {
                JBGLCaptureTheme item = JBGLCaptureThemeManager.getThemes().get(i);
                if (item.name.equals(selectedFilter.theme.name)) {

                    // The theme is selected even if none of its filter views matches the filter
                    // name below.
                    listLayout.currentSelectedGroupView = listLayout.groupDetailList.get(i).groupView;

                    for (int j = 0; j < listLayout.groupDetailList.get(i).childList.size(); j++) {
                        JBGLCaptureFilterView childView = (JBGLCaptureFilterView) listLayout.groupDetailList.get(i).childList.get(j);
                        if (childView.filter.name.equals(selectedFilter.name)) {

                            // Only on a name match is the old child deselected and replaced; with
                            // no match the child selection stays as it was.
                            listLayout.currentSelectedChildView.setSelected(false);
                            listLayout.currentSelectedChildView = listLayout.groupDetailList.get(i).childList.get(j);
                            listLayout.currentSelectedChildView.setSelected(true);

                            break;
                        }
                    }

                    break;
                }
            }
        }
    }
}

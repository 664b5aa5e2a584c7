/*
 * Builds the horizontal camera-theme strip: one thumbnail per theme from the theme manager, each
 * with a row of its filter buttons, then a shuffle button and a reset button at the end. Each
 * entry is appended to the inherited groupDetailList in build order. For n themes, theme i sits at
 * index i, shuffle at n and reset at n+1, and the selection code here and in the scroll view
 * relies on that alignment. Filter taps play a bounce animation and report the filter to a
 * ThemeListLayoutCallback. Shuffle and reset call that callback directly, so it must be set before
 * those buttons can be tapped.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.model.JBGLCaptureFilter;
import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.gl.capture.service.JBGLCaptureLogService;
import com.privodex.lib.gl.capture.ui.JBGLBorderedImageView;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;

import java.util.ArrayList;

public class JBGLCaptureThemeListLayout extends JBHorizontalExpandableListLayout {

    private static final String TAG = "ThemeListLayout";
    /**
     * Receives filter-selection results; set through setListLayoutCallback and checked for null
     * only in childClick.
     */
    private ThemeListLayoutCallback listLayoutCallback;

    public JBGLCaptureThemeListLayout(Context c) {
        super(c);
    }

    @Override
    protected void initSizeValues() {
        // Theme thumbnail (group) and filter button (child) sizes come from dimension resources
        // rounded to whole pixels. Later math halves the spacing with integer division, so an odd
        // spacing such as 21 gives 10 per side.
        this.groupItemSize = new JBSize<>(Math.round(JBResource.getDimension("capture_theme_group_width")), Math.round(JBResource.getDimension("capture_theme_group_height")));
        this.childItemSize = new JBSize<>(Math.round(JBResource.getDimension("capture_filter_image_width")), Math.round(JBResource.getDimension("capture_filter_image_height")));

        // The outer margin, the gap between themes and the gap between filters all reuse one
        // spacing dimension.
        this.layoutMarginW = Math.round(JBResource.getDimension("capture_theme_group_spacing"));
        this.groupSpacingLength = Math.round(JBResource.getDimension("capture_theme_group_spacing"));
        this.childSpacingLength = Math.round(JBResource.getDimension("capture_theme_group_spacing"));
    }

    @Override
    protected void initListLayout(Context c) {
        JBGLCaptureThemeManager.getManager();
        ArrayList<JBGLCaptureTheme> groupList = JBGLCaptureThemeManager.getThemes();

        // One RelativeLayout per theme, added in theme order; initThemeGroupWithFilter appends the
        // matching GroupDetailInfo, keeping list positions equal to theme indices.
        for (int groupIndex = 0; groupIndex < groupList.size(); groupIndex++) {

            JBGLCaptureTheme theme = groupList.get(groupIndex);

            RelativeLayout groupLayout = initThemeGroupWithFilter(c, theme, groupIndex);
            addView(groupLayout);
        }

        // The shuffle button is one thumbnail wide plus one spacing, with its border from
        // spacing/2 to width + spacing/2. For example, width 60 and spacing 20 give an 80-pixel
        // view bordered over pixels 10 to 70, matching the half-spacing margins around theme
        // thumbnails.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(groupItemSize.width + groupSpacingLength, groupItemSize.height);
        JBGLBorderedImageView shuffleView = new JBGLBorderedImageView(c);
        shuffleView.setBorderBounds(groupSpacingLength / 2, 0 , groupItemSize.width + groupSpacingLength / 2, groupItemSize.height);
        shuffleView.setImageDrawable(JBResource.getDrawable("camera_shuffle"));
        shuffleView.setLayoutParams(layoutParams);
        shuffleView.setBorderSize(JBResource.getDimension("capture_borderedview_filter_stroke_width"));
        // Tag n, the theme count, equals its position in groupDetailList after the n theme
        // entries.
        shuffleView.setTag(groupList.size());
        shuffleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifies the base-class listener first, then applies the shuffle here.
                listItemClickListener.onShuffleClick();
                shuffleClick();
            }
        });

        // Registered with a null child layout and child list and zero width, as an entry that has
        // no filters.
        groupDetailList.add(new GroupDetailInfo(groupList.size(), shuffleView, null, null, 0));

        layoutParams = new LinearLayout.LayoutParams(groupItemSize.width + groupSpacingLength, groupItemSize.height);
        JBGLBorderedImageView resetView = new JBGLBorderedImageView(c);
        resetView.setBorderBounds(groupSpacingLength / 2, 0 , groupItemSize.width + groupSpacingLength / 2, groupItemSize.height);
        resetView.setImageDrawable(JBResource.getDrawable("camera_reset"));
        resetView.setLayoutParams(layoutParams);
        resetView.setBorderSize(JBResource.getDimension("capture_borderedview_filter_stroke_width"));
        // Tag n+1 places reset right after shuffle.
        resetView.setTag(groupList.size() + 1);
        resetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listItemClickListener.onResetClick();
                resetClick();
            }
        });

        groupDetailList.add(new GroupDetailInfo(groupList.size() + 1, resetView, null, null, 0));

        // Shuffle and reset are added only after every theme, so they end the strip.
        addView(shuffleView);
        addView(resetView);
    }

    /**
     * Builds one theme entry: a RelativeLayout holding the theme thumbnail with its filter row
     * placed to its right, plus a GroupDetailInfo appended to groupDetailList. groupIndex becomes
     * the thumbnail tag and decides which filter starts selected.
     */
    public RelativeLayout initThemeGroupWithFilter(Context c, JBGLCaptureTheme group, int groupIndex) {
        ArrayList<View> childList = new ArrayList<>();

        // 필터 리스트 레이아웃 초기화
        LinearLayout.LayoutParams filterListParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout filterListLayout = new RelativeLayout(c);
        filterListLayout.setGravity(Gravity.CENTER);
        filterListLayout.setLayoutParams(filterListParams);

        // 테마 썸네일 초기화
        RelativeLayout.LayoutParams groupParams = new RelativeLayout.LayoutParams(groupItemSize.width, groupItemSize.height);
        // Half a spacing on each side, so neighbouring themes end up one full spacing apart.
        groupParams.setMargins(groupSpacingLength / 2, 0, groupSpacingLength / 2, 0);
        groupParams.addRule(RelativeLayout.CENTER_VERTICAL);
        JBGLCaptureThemeView groupView = new JBGLCaptureThemeView(c, group);
        groupView.setLayoutParams(groupParams);
        groupView.setTag(groupIndex);
        groupView.setOnClickListener(groupClickListener);

        // 필터 리스트 갯수에 따른 테마 폭 설정을 위해 폭 0 설정.
        RelativeLayout.LayoutParams childListParams = new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout childListLayout = new LinearLayout(c);
        // With clipping off, the filter buttons can draw outside the row while the selection
        // animation lifts and scales them.
        childListLayout.setClipChildren(false);
        childListLayout.setGravity(Gravity.CENTER);
        childListLayout.setOrientation(LinearLayout.HORIZONTAL);
        childListLayout.setLayoutParams(childListParams);
        // Starts hidden, so only the thumbnail shows until the row is made visible.
        childListLayout.setVisibility(INVISIBLE);

        // 필터 리스트 데이터를 준비한다.
        int childLayoutW = 0;
        ArrayList<JBGLCaptureFilter> childList2 = group.getFilters();

        // childLayoutW is still 0 and childList empty here. Filter views are passed to
        // addChildView below in filter order, which shuffleClick relies on when it looks a view up
        // by filter index.
        GroupDetailInfo groupDetailInfo = new GroupDetailInfo(groupIndex, groupView, childListLayout, childList, childLayoutW);

        // 필터 리스트 데이터를 기반으로 필터 아이템 리스트 레이아웃을 생성한다.
        for (int childIndex = 0; childIndex < childList2.size(); childIndex++) {

            JBGLCaptureFilter filter = childList2.get(childIndex);

            // 아이템 크기를 설정한다.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(childItemSize.width + childSpacingLength / 2, groupItemSize.height);
            itemParams.setMargins(childSpacingLength / 2, 0, 0, 0);

            JBGLCaptureFilterView filterView = new JBGLCaptureFilterView(c, filter, groupItemSize, childItemSize);
            filterView.setLayoutParams(itemParams);
            // The tag is the index within this theme, not across all themes.
            filterView.setTag(childIndex);
            filterView.setOnClickListener(childClickListener);

            // Image loading is handed to ResourceLoadTask, keyed by the filter's image name.
            new ResourceLoadTask(filterView.imageView, filter.imageName).execute();

            // The color comes from this theme name's table at this filter index, so a theme with
            // more filters than its table has entries throws here.
            int bgItemColor = JBGLCaptureThemeThumbnailColor.getFilterColor(group.name, childIndex);

            filterView.setItemBgColor(bgItemColor);

            //필터 리스트의 초기값을 기본값인 첫번째 녀석을 선택하도록 초기화 한다.
            if (groupIndex == 0 && childIndex == 0) {
                filterView.setSelected(true);
                filterView.imageView.setBackgroundColor(bgItemColor);
                currentSelectedChildView = filterView;
            } else {
                filterView.setSelected(false);
            }

            groupDetailInfo.addChildView(filterView);
        }

        groupDetailList.add(groupDetailInfo);

        // A generated id must exist before the RIGHT_OF rule below can reference the thumbnail.
        groupView.setId(JBFeature.generateViewId());
        filterListLayout.addView(childListLayout);
        // The thumbnail is added after the row, so it draws above the row where they overlap.
        filterListLayout.addView(groupView);

        // 필터 리스트가 테마 아이콘의 오른쪽에 위치하도록 설정한다.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)childListLayout.getLayoutParams();
        param.addRule(RelativeLayout.RIGHT_OF, groupView.getId());
        childListLayout.setLayoutParams(param);

        return filterListLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int viewWidthMeasure = MeasureSpec.getSize(widthMeasureSpec);
        int viewWidthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);

        // Widens the measured width by one spacing while keeping the parent's mode; e.g. 1080 with
        // spacing 20 becomes 1100, the extra 20 equalling the two half-spacing paddings set below.
        int fixedViewWidthMeasureSpec = MeasureSpec.makeMeasureSpec(viewWidthMeasure + groupSpacingLength, viewWidthMeasureMode );

        super.onMeasure(fixedViewWidthMeasureSpec, heightMeasureSpec);

        // Padding is reset only when it differs, so later measure passes leave it unchanged.
        if (getPaddingLeft() != groupSpacingLength / 2 || getPaddingRight() != groupSpacingLength / 2) {
            setPadding(groupSpacingLength / 2, 0, groupSpacingLength / 2, 0);
        }
    }

    public void setListLayoutCallback(ThemeListLayoutCallback listLayoutCallback) {
        this.listLayoutCallback = listLayoutCallback;
    }

    /**
     * Bounce for a selected filter: the view rises by 10% of this layout's height while its icon
     * scales to 1.08 and back, then it drops back.
     */
    @Override
    protected AnimatorSet getSelectChildAnimator(View view) {
        JBGLCaptureFilterView filterItemView = (JBGLCaptureFilterView)view;

        // For example, a 200-pixel-high layout gives a 20-pixel lift.
        float transY = getHeight() * 0.1f;

        AnimatorSet animatorSet = new AnimatorSet();

        AnimatorSet scaleAnimatorSet = new AnimatorSet();

        Animator scaleAnim0 = JBAnimator.getObjectAnimator(
                filterItemView.iconView,
                new PropertyValuesHolder[]{
                        PropertyValuesHolder.ofFloat("scaleX", 1f, 1.08f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f, 1.08f)
                }
        );
        scaleAnim0.setDuration(170);

        Animator scaleAnim1 = JBAnimator.getObjectAnimator(
                filterItemView.iconView,
                new PropertyValuesHolder[]{
                        PropertyValuesHolder.ofFloat("scaleX", 1.08f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.08f, 1f)
                }
        );
        scaleAnim1.setDuration(170);

        // Scale up, then down, 170 ms each, 340 ms for the pair.
        scaleAnimatorSet.play(scaleAnim0).before(scaleAnim1);

        Animator upAnim = JBAnimator.getObjectAnimator(filterItemView,
                JBAnimator.Property.TRANSLATION_Y,
                0f, -transY
        );
        upAnim.setDuration(170);

        Animator downAnim = JBAnimator.getObjectAnimator(filterItemView,
                JBAnimator.Property.TRANSLATION_Y,
                -transY, 0f
        );
        downAnim.setDuration(170);

        // downAnim starts when upAnim ends at 170 ms, so the drop overlaps the icon shrinking and
        // the whole bounce ends at 340 ms.
        animatorSet.play(upAnim).with(scaleAnimatorSet).before(downAnim);

        return animatorSet;
    }

    /**
     * Logs the choice, lets the base class handle selection, then plays the bounce. The callback
     * gets themeFiltered(filter, false) as the bounce starts and the one-argument themeFiltered
     * when it ends.
     */
    @Override
    public void childClick(View view) {

        JBGLCaptureLogService.getService().logEventCameraFilter(JBCLog.getParams("Action", "FilterChoice"));

        super.childClick(view);

        final JBGLCaptureFilterView filterView = ((JBGLCaptureFilterView) view);

        AnimatorSet animatorset = getSelectChildAnimator(filterView);
        animatorset.addListener(new JBAnimator.AnimationListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (listLayoutCallback != null) {
                    listLayoutCallback.themeFiltered(filterView.filter, false);
                }
            }

            @Override
            public void onAnimationCompleted(Animator animation) {
                if (listLayoutCallback != null) {
                    listLayoutCallback.themeFiltered(filterView.filter);
                }
            }
        });

        animatorset.start();
    }

    /**
     * Applies the filter returned by the manager's shuffleFilter. It finds that filter's theme and
     * index by name, moves the selection to the matching view and theme thumbnail, then reports
     * themeFiltered(filter, true) followed by themeFiltered(filter).
     */
    protected void shuffleClick() {

        JBGLCaptureLogService.getService().logEventCameraFilter(JBCLog.getParams("Action", "FilterShuffle"));

        JBGLCaptureFilter filter = JBGLCaptureThemeManager.getManager().shuffleFilter();

        // The old view is deselected only when it shows a different filter; if the shuffle picks
        // the current filter, that view just stays selected.
        if (currentSelectedChildView != null && !((JBGLCaptureFilterView) currentSelectedChildView).filter.name.equals(filter.name)) {
            currentSelectedChildView.setSelected(false);
        }

        int groupIndex = 0;
        int childIndex = 0;

        JBGLCaptureThemeManager.getManager();
        ArrayList<JBGLCaptureTheme> groupList = JBGLCaptureThemeManager.getThemes();
        // The scan never breaks, so with duplicate filter names the last match wins. If nothing
        // matches, theme 0 filter 0 is selected while the picked filter is still reported.
        for (int i = 0; i < groupList.size(); i++) {
            JBGLCaptureTheme group = groupList.get(i);
            for (int j = 0; j < group.getFilters().size(); j++) {
                JBGLCaptureFilter childItem = group.getFilters().get(j);
                if (filter.name.equals(childItem.name)) {
                    groupIndex = i;
                    childIndex = j;
                }
            }
        }

        currentSelectedChildView = groupDetailList.get(groupIndex).childList.get(childIndex);
        currentSelectedChildView.setSelected(true);

        // The selected theme and the current theme both move to the shuffled filter's theme.
        currentSelectedGroupView = groupDetailList.get(groupIndex).groupView;
        currentGroupView = currentSelectedGroupView;

        listLayoutCallback.themeFiltered(filter, true);
        listLayoutCallback.themeFiltered(filter);
    }

    /**
     * Returns to the first filter of the first theme and reports it through
     * themeLayoutAppliedNormalFilter. It needs at least one theme with one filter and, unlike
     * shuffle, leaves the selected theme unchanged.
     */
    protected void resetClick() {

        JBGLCaptureLogService.getService().logEventCameraFilter(JBCLog.getParams("Action", "FilterReset"));

        JBGLCaptureThemeManager.getManager();
        JBGLCaptureFilter item = JBGLCaptureThemeManager.getThemes().get(0).getFilters().get(0);

        if (currentSelectedChildView != null && !((JBGLCaptureFilterView) currentSelectedChildView).filter.name.equals(item.name)) {
            currentSelectedChildView.setSelected(false);
        }

        currentSelectedChildView = groupDetailList.get(0).childList.get(0);
        currentSelectedChildView.setSelected(true);

        listLayoutCallback.themeLayoutAppliedNormalFilter((JBGLCaptureFilterView) currentSelectedChildView);
    }

    /**
     * Implemented by the strip's owner. The two-argument themeFiltered arrives as a selection
     * starts (false from taps, true from shuffle), the one-argument form when it is final, and
     * themeLayoutAppliedNormalFilter after reset; this class never calls themeLayoutClosed.
     */
    public interface ThemeListLayoutCallback {
        void themeLayoutAppliedNormalFilter(JBGLCaptureFilterView filterView);
        void themeLayoutClosed(JBGLCaptureThemeLayout themeLayout);
        void themeFiltered(JBGLCaptureFilter filter, boolean isPreview);
        void themeFiltered(JBGLCaptureFilter filter);
    }
}

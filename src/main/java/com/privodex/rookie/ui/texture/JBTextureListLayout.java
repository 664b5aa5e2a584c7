/*
 * Shows a full-screen panel with a two-column scrolling grid of texture thumbnails over a
 * stretched background image, slides it in and out vertically, and reports taps and closing to an
 * OnListener. The constructor builds the background, the layered scroll layout, two edge shadows
 * and a close button; setListScrollLayoutAdapter then sizes the grid cells and binds the adapters.
 * It must run before the cache methods, which read listScrollAdapter without a null check.
 * showLayout and hideLayout each build and start an AnimatorSet that blocks touch input while it
 * runs. The hide animation's end clears the grid data and background and reports selectedItem,
 * which showLayout resets and an item tap sets.
 */
package com.privodex.rookie.ui.texture;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.ui.JBLayeredScrollLayout;
import com.privodex.rookie.R;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.util.animation.AnimationCommon;
import com.privodex.rookie.util.animation.AnimatorCreator;
import com.privodex.rookie.util.old.Size;

import java.util.ArrayList;

public class JBTextureListLayout extends RelativeLayout {

    private static final String TAG = "JBTextureListLayout";

    /**
     * Column count used in the spacing math and passed to both the adapter and the scroll layout.
     */
    private static final int LAYOUT_COLUMNS_NUM = 2;

    /**
     * The close button calls Closed with false and a null completion, a tap calls Clicked with the
     * adapter index and a Runnable that clears the cell's pressed state, and the hide animation's
     * end calls Ended with selectedItem.
     */
    public interface OnListener {
        public void onTextureListLayoutEnded(boolean selected);
        public void onTextureListLayoutClosed(final boolean selected, final Runnable completion);
        public void onTextureListLayoutClicked(final int realIndex, final Runnable completion);
    }
    /**
     * The close-button and item-tap paths call this without a null check, so it must be set before
     * the panel can be tapped; only the hide callback checks for null.
     */
    private OnListener onListener;
    public void setOnListener(OnListener onListener) {
        this.onListener = onListener;
    }

    private JBLayeredScrollLayout listScrollLayout;
    private JBTextureListScrollAdapter listScrollAdapter;
    private JBTextureListHeaderAdapter listHeaderAdapter;

    /**
     * Holds a single 0 and is handed unchanged to JBLayeredScrollLayout.setAdapter on every
     * adapter setup.
     */
    private ArrayList<Integer> listScrollRowIndexes;

    /**
     * The show or hide set started most recently; each call to showLayout or hideLayout replaces
     * it.
     */
    private AnimatorSet listAnimatorSet;
    private Handler listCacheHandler;

    /**
     * 90% of the shorter display side; on a 1080x1920 display this is 972, which leaves 108 for
     * scrollItemSpacing.
     */
    private int scrollLayoutWidth = 0;
    private int scrollItemSpacing = 0;

    private ImageView backgroundView;

    private String name;

    public JBTextureListLayout(Context context, String name) {
        super(context);

        this.name = name;

        // Kept invisible until the show animation starts, and made invisible again when the hide
        // animation ends.
        setVisibility(INVISIBLE);

        //
        // 배경이미지 표시 뷰 생성
        //

        RelativeLayout.LayoutParams backgroundViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        backgroundView = new ImageView(getContext());
        backgroundView.setLayoutParams(backgroundViewLayoutParams);
        backgroundView.setAdjustViewBounds(true);
        // FIT_XY stretches the background bitmap to the full panel, ignoring its aspect ratio.
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(backgroundView);

        //
        // 텍스처 리스트 그리드 생성
        //

        int displayWidth = JBDevice.getDisplaySize().width;
        int displayHeight = JBDevice.getDisplaySize().height;

        scrollLayoutWidth = (int) (Math.min(displayWidth, displayHeight) * 0.9f);
        scrollItemSpacing = Math.min(displayWidth, displayHeight) - scrollLayoutWidth;

        RelativeLayout.LayoutParams scrollLayoutLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollLayoutLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        listScrollRowIndexes = new ArrayList<Integer>();
        listScrollRowIndexes.add(0);

        listScrollLayout = new JBLayeredScrollLayout(context);
        // This clips the inner grid to its padding; setListScrollLayoutAdapter later turns
        // clipping off on the outer layout only.
        listScrollLayout.getGridView().setClipToPadding(true);
        listScrollLayout.getGridView().setGravity(Gravity.CENTER_HORIZONTAL);
        listScrollLayout.getGridView().setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);

        //
        // 상단 그림자 표시 뷰 생성
        //

        int shadowHeight = JBResource.getPxInt(100);

        RelativeLayout.LayoutParams shadowTopViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, shadowHeight);
        shadowTopViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        shadowTopViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView shadowTopView = new ImageView(context);
        shadowTopView.setLayoutParams(shadowTopViewLayoutParams);
        shadowTopView.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable shadowTopDrawable = JBResource.getDrawable("shadow_top");
        // Only a BitmapDrawable has a tile mode, so any other drawable type returned for the name
        // is used without horizontal repeat.
        if (shadowTopDrawable instanceof BitmapDrawable) {
            BitmapDrawable shadowTopBitmapDrawable = ((BitmapDrawable) shadowTopDrawable);
            shadowTopBitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        }
        shadowTopView.setImageDrawable(shadowTopDrawable);

        //
        // 하단 그림자 표시 뷰 생성
        //

        RelativeLayout.LayoutParams shadowBottomViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, shadowHeight);
        shadowBottomViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        shadowBottomViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView shadowBottomView = new ImageView(context);
        shadowBottomView.setLayoutParams(shadowBottomViewLayoutParams);
        shadowBottomView.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable shadowBottomDrawable = JBResource.getDrawable("shadow_bottom");
        if (shadowBottomDrawable instanceof BitmapDrawable) {
            BitmapDrawable shadowBottomBitmapDrawable = ((BitmapDrawable) shadowBottomDrawable);
            shadowBottomBitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
        }
        shadowBottomView.setImageDrawable(shadowBottomDrawable);

        //
        // close 버튼 생성
        //

        int paddingBottom = (int) context.getResources().getDimension(R.dimen.filter_list_close_button_bottom_padding);
        int closeButtonWidth = (int) context.getResources().getDimension(R.dimen.filter_list_close_button_width);
        int closeButtonHeight = (int) context.getResources().getDimension(R.dimen.filter_list_close_button_height);

        // The height is two button heights plus the bottom padding; with a 40 px button and 20 px
        // padding the view is 100 px tall, and the padding set below leaves 40 px at the bottom
        // for the image.
        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, closeButtonHeight + closeButtonHeight + paddingBottom);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closeButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView closeButton = new ImageView(context);
        Drawable closeButtonDrawable = JBResource.getDrawable("bottom_close");
        closeButton.setLayoutParams(closeButtonLayoutParams);
        closeButton.setPadding(0, closeButtonHeight, 0, paddingBottom);
        closeButtonDrawable.setBounds(0, 0, closeButtonWidth, closeButtonHeight);
        closeButton.setImageDrawable(closeButtonDrawable);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseButtonClick();
            }
        });

        // The top shadow goes in the middle layer, while the bottom shadow and close button go in
        // the top layer.
        listScrollLayout.getMiddleLayout().addView(shadowTopView);
        listScrollLayout.getTopLayout().addView(shadowBottomView);
        listScrollLayout.getTopLayout().addView(closeButton);
        // Added after backgroundView, so the grid is drawn above the background image.
        addView(listScrollLayout, scrollLayoutLayoutParams);
    }

    /**
     * The bitmap stays set until the hide animation ends, which sets it to null.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundView.setImageBitmap(bitmap);
    }

    /**
     * Cell height keeps the preview image's aspect ratio at a fixed cell width, chosen by phone or
     * non-phone screen type, so the preview width must be positive. Adapters are created once and
     * reused, but init runs on every call. That is what refills the adapter after a hide has
     * cleared it, so this must be called again before each new show.
     */
    public void setListScrollLayoutAdapter(int selectedIndex) {

        ImageService imageService = ImageService.sharedInstance();
        Size<Integer> previewImageSize = imageService.getPreviewSize();

        final int LAYOUT_STRETCH_WIDTH = (int)JBDevice.getDisplaySize().width;

        //
        // 스크롤뷰에 띄워질 TextureList 설정
        //

        int itemWidth;
        int itemPadding;
        int headerSpacing;
        int headerHeight;

        if (JBDevice.getScreenType().isPhone()) {
            itemWidth = JBResource.getPxInt(132);
            itemPadding = JBResource.getPxInt(22);
            headerSpacing = JBResource.getPxInt(66);
            headerHeight = JBResource.getPxInt(49);
        }
        else {
            itemWidth = JBResource.getPxInt(220);
            itemPadding = JBResource.getPxInt(26);
            headerSpacing = JBResource.getPxInt(78);
            headerHeight = JBResource.getPxInt(80);
        }

        // Example: a 264 px cell and a 720x960 preview give a ratio of 0.3667 and a cell height of
        // 352.
        float itemScaleRatio = (float)itemWidth / previewImageSize.width;
        int itemHeight = (int) ((float)previewImageSize.height * itemScaleRatio);

        // The leftover width is split into thirds for the padding and into halves for the divide,
        // and the int cast applies to their difference before doubling. With a 1080 px width and
        // 264 px cells the leftover is 552, the padding 184 and the divide 276, so the spacing is
        // (184-276)*2 = -184. Whenever the leftover is positive, the spacing comes out negative.
        float horizontalPading = (LAYOUT_STRETCH_WIDTH - (float)itemWidth * LAYOUT_COLUMNS_NUM) / (float)(LAYOUT_COLUMNS_NUM + 1);
        float divideLineWidth = (LAYOUT_STRETCH_WIDTH - (float)itemWidth * LAYOUT_COLUMNS_NUM) / 2;
        int horizontalSpacing = (int) (horizontalPading - divideLineWidth) * 2;

        listScrollLayout.setClipToPadding(false);

        if (listScrollAdapter == null) {
            listScrollAdapter = new JBTextureListScrollAdapter(getContext(), name);
        }
        if (listHeaderAdapter == null) {
            listHeaderAdapter = new JBTextureListHeaderAdapter(name);
        }

        listScrollAdapter.init(itemWidth, itemHeight, itemPadding, headerSpacing, LAYOUT_COLUMNS_NUM, selectedIndex);
        listScrollLayout.setAdapter(listScrollAdapter, listHeaderAdapter, headerHeight, listScrollRowIndexes, LAYOUT_COLUMNS_NUM);

        listScrollLayout.getGridView().setHorizontalSpacing(horizontalSpacing);
        // A fully transparent selector hides the grid's default tap highlight.
        listScrollLayout.getGridView().setSelector(new ColorDrawable(0));
        listScrollLayout.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListScrollLayoutItemClick(parent, view, position, id);
            }
        });
    }

    /**
     * Both views move from one panel height below to rest over 400 ms. getMeasuredHeight is read
     * when the list is built, so the panel must already be measured; at height 0 nothing visibly
     * moves.
     */
    private ArrayList<Animator> getShowAnimatorList() {

        ArrayList<Animator> animatorList = new ArrayList<Animator>();

        Animator scrollLayoutAnimator;
        Animator backgroundViewAnimator;

        scrollLayoutAnimator = AnimatorCreator.createTranslateYAnimator(listScrollLayout, getMeasuredHeight(), 0, null);
        backgroundViewAnimator = AnimatorCreator.createTranslateYAnimator(backgroundView, getMeasuredHeight(), 0, null);
        scrollLayoutAnimator.setDuration(400);
        backgroundViewAnimator.setDuration(400);

        animatorList.add(scrollLayoutAnimator);
        animatorList.add(backgroundViewAnimator);

        return animatorList;
    }

    /**
     * Touch input is ignored from start to end. The panel becomes visible and the grid scrolls to
     * selectedIndex at the start, so it is already in place while sliding up. The completion runs
     * before input is re-enabled.
     */
    public AnimatorSet getShowLayoutAnimatorSet(final int selectedIndex, final Runnable completion) {

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(getShowAnimatorList());

        animatorSet.addListener(new JBAnimator.AnimationListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                Log.i(TAG, "showLayout onAnimationStart");

                // 터치 방지
                JBCInteraction.beginIgnoringAllEvents();

                setVisibility(VISIBLE);

                // 선택한 셀까지 스크롤
                scrollToPosition(selectedIndex);
            }

            @Override
            public void onAnimationCompleted(Animator animation) {
                Log.i(TAG, "showLayout onAnimationCompleted");

                if (completion != null) {
                    completion.run();
                }

                // 터치 활성화
                JBCInteraction.endIgnoringAllEvents();

            }
        });

        return animatorSet;
    }

    /**
     * The mirror of the show list: both views move from rest down by one panel height over 400 ms.
     */
    private ArrayList<Animator> getHideAnimatorList() {

        ArrayList<Animator> animatorList = new ArrayList<Animator>();

        Animator scrollLayoutAnimator;
        Animator backgroundViewAnimator;

        scrollLayoutAnimator = AnimatorCreator.createTranslateYAnimator(listScrollLayout, 0, getMeasuredHeight(), null);
        backgroundViewAnimator = AnimatorCreator.createTranslateYAnimator(backgroundView, 0, getMeasuredHeight(), null);
        scrollLayoutAnimator.setDuration(400);
        backgroundViewAnimator.setDuration(400);

        animatorList.add(scrollLayoutAnimator);
        animatorList.add(backgroundViewAnimator);

        return animatorList;
    }

    /**
     * At the end the panel is hidden and input re-enabled before the data is cleared. The caller's
     * completion runs before the listener's Ended callback, which receives whether a cell was
     * tapped since the last showLayout.
     */
    public AnimatorSet getHideLayoutAnimatorSet(final Runnable completion) {

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.playTogether(getHideAnimatorList());

        animatorSet.addListener(new JBAnimator.AnimationListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                Log.i(TAG, "hideLayout onAnimationStart");

                JBCInteraction.beginIgnoringAllEvents();
            }

            @Override
            public void onAnimationCompleted(Animator animation) {
                Log.i(TAG, "hideLayout onAnimationCompleted");

                setVisibility(INVISIBLE);

                JBCInteraction.endIgnoringAllEvents();

                // 데이터 삭제
                if (listScrollAdapter != null) {
                    listScrollAdapter.clear();
                }
                listScrollLayout.clearAdapter();
                backgroundView.setImageBitmap(null);

                if (completion != null) {
                    completion.run();
                }

                if (onListener != null) {
                    onListener.onTextureListLayoutEnded(selectedItem);
                }
            }
        });

        return animatorSet;
    }

    /**
     * Set to false by showLayout, set to true by an item tap, and read when the hide animation
     * ends.
     */
    private boolean selectedItem;

    /**
     * Only notifies the listener with false and no completion; hiding the panel is left to the
     * listener.
     */
    public void onCloseButtonClick() {
        onListener.onTextureListLayoutClosed(false, null);
    }

    /**
     * Taps are dropped while AnimationCommon.isAnimationWorking is set. The grid position is
     * mapped through getBasePosition before it is passed to the listener. The cell stays
     * force-pressed until the listener runs the supplied Runnable.
     */
    public void onListScrollLayoutItemClick(AdapterView<?> parent, final View view, int position, long id) {

        if (AnimationCommon.isAnimationWorking) {
            return;
        }

        int realIndex = listScrollLayout.getBasePosition(position);

        selectedItem = true;

        // The cast requires every grid cell to be a JBTextureListItemView.
        final JBTextureListItemView listItemView = (JBTextureListItemView) view;
        listItemView.setForcePressed(true);
        listItemView.progressBar.startProgress();
        onListener.onTextureListLayoutClicked(realIndex, new Runnable() {
            @Override
            public void run() {
                listItemView.setForcePressed(false);
            }
        });
    }

    /**
     * 최초에는 화면 안에 들어오는 만큼만 캐싱 한다.
     */
    public void cacheVisibleViewCount(final int visibleViewCount, final Runnable completion) {
        // Caches indexes 0 up to the lesser of visibleViewCount and the adapter count, exclusive;
        // a zero or negative count caches nothing.
        for (int i = 0; i < visibleViewCount && i < listScrollAdapter.getCount(); i++) {
            listScrollAdapter.cacheBitmap(i);
        }

        if (completion != null) {
            // The completion is deferred through JBThread.runAsync with a 0.01f delay rather than
            // run inline after the caching loop.
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    completion.run();
                }
            }, 0.01f);
        }
    }

    /**
     * 현재 보이는 위치를 기준으로 스크롤을 진행하면서 캐싱을 다시 한다.
     */
    public void cacheVisibleViews(final int visibleFrameHeight, final Runnable completion) {

        int firstPosition = listScrollLayout.getFirstVisibleBasePosition();

        // Whole rows that fit in the frame, times two columns. A 1000 px frame with 352 px cells
        // gives 2 rows and 4 items; the count is capped at the adapter count minus one.
        int visibleItemCount = (int)((float)visibleFrameHeight / (float)listScrollAdapter.getItemHeight()) * 2;    // 보이는 행 수 × 열 수
        if (visibleItemCount > listScrollAdapter.getCount() - 1) {
            visibleItemCount = listScrollAdapter.getCount() - 1;
        }

        // The bound is inclusive, so one more item than visibleItemCount is cached, starting at
        // the first visible adapter index: with 4 that is five items.
        for (int i = firstPosition; i <= firstPosition + visibleItemCount; i++) {
            listScrollAdapter.cacheBitmap(i);
        }

        if (completion != null) {
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    completion.run();
                }
            }, 0.01f);
        }

    }

    public void showLayout(final int selectedIndex, final Runnable completion) {
        // Reset before the show starts, so the Ended callback after the next hide reports only
        // taps made during this showing.
        selectedItem = false;
        listAnimatorSet = getShowLayoutAnimatorSet(selectedIndex, completion);
        listAnimatorSet.start();
    }

    public void hideLayout(final Runnable completion) {
        listAnimatorSet = getHideLayoutAnimatorSet(completion);
        listAnimatorSet.start();
    }

    public void scrollToPosition(int selectedIndex) {
        // setSelection jumps to the cell, and the zero-duration smooth scroll places it at the top
        // edge with no offset.
        listScrollLayout.getGridView().setSelection(selectedIndex);
        listScrollLayout.getGridView().smoothScrollToPositionFromTop(selectedIndex, 0, 0);
    }

}

/*
 * Builds a bottom-anchored picker for capture layouts: a row of collection buttons, a sliding
 * strip of layouts above it, an in-app banner that slides out above that strip, and a magazine
 * preview filling the space at the top. The constructor measures everything from the display,
 * JBResource dimensions and JBGLCapturePremiumService, then creates the views. With more than two
 * collections it keeps one list per collection and attaches only the current one; with exactly two
 * it shows a single combined list. Taps go out to the OnLayoutViewListener, and state changes come
 * back in through setSelectedCollection, the show/hide methods and the refresh methods, which read
 * the selected or capturing layout from JBGLCaptureLayoutManager. The fields listView, shown,
 * layoutInAppBannerShown and selectedCollection are shared by these paths and decide where the
 * list and banner are animated to.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.manager.JBGLCaptureLayoutManager;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBAssetUtil;

import java.util.ArrayList;

/**
 * Also receives item taps from every list view it creates, because each list's delegate is set to
 * this view.
 */
public class JBGLCaptureLayoutView extends RelativeLayout
        implements JBGLCaptureLayoutListView.LayoutListItemClickListener {

    private final String TAG = JBGLCaptureLayoutView.class.getSimpleName();

    /**
     * Full display size; the list widths and the magazine preview height derive from it, so it
     * must be set before initLayoutListViewSize runs.
     */
    private JBSize <Integer> layoutViewSize;
    /**
     * The caller's size object becomes the collection bar's layout size, so its width must be a
     * concrete pixel value for setChildExtraSpacing to work with.
     */
    private JBSize <Integer> collectionListSize;
    private JBSize <Integer> menuIconSize;
    private JBSize <Integer> portraitMenuIconSize;
    private ArrayList<Integer> menuIconSpacingList;

    /**
     * Heights of the standard and magazine list strips; both span the display width.
     */
    private JBSize <Integer> layoutListSize;
    private JBSize <Integer> magazineListSize;

    public LinearLayout collectionLayout;

    public enum JBGLLayoutViewMode {
        CATEGORY_PAGE,
        ALL_LIST
    }
    /**
     * CATEGORY_PAGE for more than two collections, ALL_LIST for exactly two; stays null with
     * fewer.
     */
    public JBGLLayoutViewMode viewMode;
    /**
     * Every list created by initCollections, attached or not; the refresh, hide and lookup methods
     * walk this list.
     */
    public ArrayList<JBGLCaptureLayoutListView> listViews;
    /**
     * The list currently in use; during an animated collection switch it still points at the old
     * list until the animation ends.
     */
    public JBGLCaptureLayoutListView listView;
    /**
     * Compared by identity with button and list collections; never set in ALL_LIST mode, so it
     * stays null there.
     */
    public JBLayoutCollection selectedCollection;

    /**
     * Target state for the banner, recomputed by setSelectedCollection and
     * refreshViewsForPurchased and read whenever banner animators are built.
     */
    public boolean layoutInAppBannerShown = false;
    /**
     * Whether the picker is on screen; not written in this class, but read to decide whether
     * collection switches animate and whether the new list is made visible.
     */
    public boolean shown = false;

    public View layoutInAppBanner;

    public OnLayoutViewListener delegate;

    /**
     * Sizes are computed before initLayout because it reads every size field. The banner container
     * is added before the collection bar so the bar draws on top and covers the banner at
     * translation 0; the list views were already added inside initLayout, so they sit beneath
     * both.
     */
    public JBGLCaptureLayoutView(Context context, JBSize <Integer> menuSize) {

        super(context);

        initCollectionViewSize(menuSize);
        initLayoutListViewSize();

        initLayout(context);

        addView(layoutInAppBannerLayout);
        addView(collectionLayout);

    }

    private void initCollectionViewSize(JBSize <Integer> menuSize) {

        layoutViewSize = new JBSize<Integer>(JBDevice.getDisplaySize().width,
                JBDevice.getDisplaySize().height);

        collectionListSize = menuSize;

        menuIconSize = new JBSize <Integer>((int) JBResource.getDimension("capture_layout_menu_icon_width"),
                (int) JBResource.getDimension("capture_layout_menu_icon_height"));

        // The portrait icon takes its own width but the shared height, so the first button differs
        // from the others only in width.
        portraitMenuIconSize = new JBSize <Integer>((int) JBResource.getDimension("capture_layout_portrait_menu_icon_width"),
                (int) JBResource.getDimension("capture_layout_menu_icon_height"));

        // Entry i is the left margin of button i, and the last button also takes entry i+1 as its
        // right margin, so these five entries serve a row of at most four buttons.
        menuIconSpacingList = new ArrayList <Integer>();
        menuIconSpacingList.add((int) JBResource.getDimension("capture_layout_menu_icon_spacing_1"));
        menuIconSpacingList.add((int) JBResource.getDimension("capture_layout_menu_icon_spacing_2"));
        menuIconSpacingList.add((int) JBResource.getDimension("capture_layout_menu_icon_spacing_3"));
        menuIconSpacingList.add((int) JBResource.getDimension("capture_layout_menu_icon_spacing_4"));
        menuIconSpacingList.add((int) JBResource.getDimension("capture_layout_menu_icon_spacing_5"));

    }

    private void initLayoutListViewSize() {

        layoutListSize = new JBSize <Integer>(layoutViewSize.width,
                (int) JBResource.getDimension("capture_layout_sub_height"));

        magazineListSize = new JBSize <Integer>(layoutViewSize.width,
                (int) JBResource.getDimension("capture_layout_magazine_height"));

        // Banner height comes from the premium service for the LAYOUT purchase; the width matches
        // the display.
        inAppBannerLayoutSize = new JBSize<Integer>(layoutViewSize.width,
                JBGLCapturePremiumService.getService().getInAppBannerHeight(JBGLCapturePremiumService.InAppType.LAYOUT));

    }

    /**
     * Magazine collections use the taller magazine strip and every other type the standard one;
     * the animators use its height as the slide distance.
     */
    private JBSize<Integer> listViewSizeWithLayoutViewFrame(JBLayout.Type layoutType) {

        return layoutType == JBLayout.Type.MAGAZINE ? magazineListSize : layoutListSize;

    }

    /**
     * Slides a list strip vertically by its own height: hidden means translationY equals the strip
     * height, which pushes it down behind the collection bar or off the bottom, and shown means 0.
     * With force the start value is given explicitly, so the move always covers the full distance,
     * for example 0 to 400 when hiding a 400-pixel magazine strip; without it the slide starts
     * from the view's current translation.
     */
    public Animator listViewFrameWithLayoutViewFrame(final View view, JBLayout.Type layoutType, boolean hidden, boolean force) {

        Animator animator;

        JBSize<Integer> target = listViewSizeWithLayoutViewFrame(layoutType);

        if(hidden) {

            if(force) animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, 0, target.height.intValue());
            else animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, target.height.intValue());

            // Visibility turns INVISIBLE only at the end of a hide, so the slide out is seen.
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(INVISIBLE);
                }

            });

        }

        else {

            if(force) animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, target.height.intValue(), 0);
            else animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, 0);

            // Visibility turns VISIBLE at the start of a show, so the slide in is seen.
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(VISIBLE);
                }

            });

        }

        return animator;

    }

    /**
     * The banner's resting place at translation 0 is the top of the collection bar, where the bar
     * covers it. Showing moves it up by list height plus banner height so its bottom meets the
     * list's top; a 400-pixel magazine strip and a 100-pixel banner give translationY -500. Hiding
     * always returns it to 0 and then makes it INVISIBLE.
     */
    public Animator layoutInAppBannerFrameWithLayoutViewFrame(final View view, JBLayout.Type layoutType, boolean hidden, boolean listHidden) {

        ObjectAnimator animator;

        JBSize <Integer> listViewSize = listViewSizeWithLayoutViewFrame(layoutType);

        if(hidden) {

            animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y, 0);
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(INVISIBLE);

                }

            });

        }

        else {

            animator = JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_Y,
                    -listViewSize.height.intValue() - inAppBannerLayoutSize.height.intValue());
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(VISIBLE);
                }

            });

        }

        return animator;

    }

    /**
     * The view itself fills its parent. The collection bar gets the caller's menu size, a
     * generated id so siblings can be placed ABOVE or ALIGN_TOP of it, and a touch listener that
     * consumes every touch on the bar's background so it does not reach views underneath.
     */
    private void initLayout(Context context) {

        listViews = new ArrayList<JBGLCaptureLayoutListView>();

        RelativeLayout.LayoutParams collectionViewParams;

        collectionViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        collectionViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, TRUE);
        collectionViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, TRUE);

        setLayoutParams(collectionViewParams);

        // collection

        collectionViewParams = new RelativeLayout.LayoutParams(collectionListSize.width, collectionListSize.height);
        collectionViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, TRUE);
        collectionViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, TRUE);

        collectionLayout = new LinearLayout(context);

        collectionLayout.setId(JBFeature.generateViewId());

        collectionLayout.setLayoutParams(collectionViewParams);
        collectionLayout.setGravity(Gravity.CENTER);

        collectionLayout.setBackgroundColor(JBResource.getColor("capture_collage_layout"));
        collectionLayout.setOnTouchListener(noneListener);

        // magazine preview

        RelativeLayout.LayoutParams magazinePreviewViewParams = new RelativeLayout.LayoutParams(collectionListSize.width, layoutViewSize.height - collectionListSize.height - magazineListSize.height);
        // The preview is top-aligned and fills what the bar and a magazine strip leave: a display
        // height of 1920 with a 160-pixel bar and a 400-pixel strip gives 1360.
        magazinePreviewViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, TRUE);
        magazinePreviewViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, TRUE);

        // The preview is only created here and attached later by onVisibilityChanged. It must
        // exist before initCollections, whose refreshSelectedLayoutButton may set its image, and
        // before the hide call that follows, which starts it in the hidden state.
        magazinePreviewView = new JBGLCaptureLayoutMagazinePreviewView(context);
        magazinePreviewView.setLayoutParams(magazinePreviewViewParams);

        // layout

        initCollections(context);

        // magazine, in-app banner sub view

        hideMagazinePreviewWithAnimated(false, null);

        // The banner container has the banner's size and its top aligned with the bar's top, its
        // resting place; it starts INVISIBLE.
        RelativeLayout.LayoutParams inAppBannerViewParams = new RelativeLayout.LayoutParams(inAppBannerLayoutSize.width, inAppBannerLayoutSize.height);
        inAppBannerViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, TRUE);
        inAppBannerViewParams.addRule(RelativeLayout.ALIGN_TOP, collectionLayout.getId());

        layoutInAppBannerLayout = new RelativeLayout(context);
        layoutInAppBannerLayout.setLayoutParams(inAppBannerViewParams);
        layoutInAppBannerLayout.setVisibility(INVISIBLE);

        // The banner view is created only while the LAYOUT purchase is not owned; otherwise the
        // container stays empty but is still positioned by the animators.
        if(!JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.LAYOUT)) {
            layoutInAppBanner = JBGLCapturePremiumService.getService().getInAppBanner(context, JBGLCapturePremiumService.InAppType.LAYOUT);
            layoutInAppBanner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layoutInAppBannerLayout.addView(layoutInAppBanner);
        }

    }

    /**
     * Same choice as listViewSizeWithLayoutViewFrame, returning only the height.
     */
    private  float listViewHeightWithLayoutType(JBLayout.Type layoutType) {

        return ((layoutType == JBLayout.Type.MAGAZINE) ? magazineListSize.height : layoutListSize.height);

    }

    /**
     * Picks the mode from the manager's collection count. With more than two, each collection gets
     * a bar button and its own list, but only the list of the selected layout's collection is
     * attached now; the rest wait in listViews until setSelectedCollection attaches them. With
     * exactly two, one combined list at standard height holds all layouts and the bar gets no
     * buttons. With fewer than two neither branch runs, so viewMode and listView stay null.
     */
    private void initCollections(Context context) {

        JBGLCaptureLayoutManager captureLayoutManager = JBGLCaptureLayoutManager.getManager();
        // The cast requires the manager's list to be an ArrayList; any other List type throws
        // ClassCastException here.
        ArrayList<JBLayoutCollection> layoutCollections = (ArrayList<JBLayoutCollection>) captureLayoutManager.getLayoutCollections();
        if(layoutCollections.size() > 2) {

            viewMode = JBGLLayoutViewMode.CATEGORY_PAGE;

            for(int i = 0; i < layoutCollections.size(); i++) {

                JBLayoutCollection layoutCollection = layoutCollections.get(i);

                // collection button

                final JBGLCaptureLayoutCollectionButton button = new JBGLCaptureLayoutCollectionButton(context);
                button.reverseAlphaState();
                collectionLayout.addView(button);

                button.collection = layoutCollection;

                LinearLayout.LayoutParams buttonParams = null;
                JBSize <Integer> iconSize = null;
                // The first button uses the portrait icon size. With four collections, entries 0
                // to 3 become left margins and the last button also takes entry 4 as its right
                // margin.
                if(i == 0) {

                    buttonParams = new LinearLayout.LayoutParams(portraitMenuIconSize.width, portraitMenuIconSize.height, 0);
                    buttonParams.leftMargin = menuIconSpacingList.get(i);

                    iconSize = portraitMenuIconSize;

                }

                else if(i == layoutCollections.size() - 1) {

                    buttonParams = new LinearLayout.LayoutParams(menuIconSize.width, menuIconSize.height, 0);
                    buttonParams.leftMargin = menuIconSpacingList.get(i);
                    buttonParams.rightMargin = menuIconSpacingList.get(i + 1);

                    iconSize = menuIconSize;

                }

                else {

                    buttonParams = new LinearLayout.LayoutParams(menuIconSize.width, menuIconSize.height, 0);
                    buttonParams.leftMargin = menuIconSpacingList.get(i);

                    iconSize = menuIconSize;

                }

                // The border matches whichever icon size this button got.
                button.setBorderBounds(0, 0, iconSize.width, iconSize.height);

                button.setLayoutParams(buttonParams);
                button.setOnClickListener(collectionButtonListener);

                // layout list

                JBGLCaptureLayoutListView layoutListView;
                LayoutParams layoutListViewParams;
                // List type and height follow the collection's first layout type, the same rule
                // the animators use, so a collection is sized by its first layout.
                if(layoutCollection.getFirstLayoutType() == JBLayout.Type.MAGAZINE) {
                    layoutListViewParams = new RelativeLayout.LayoutParams(magazineListSize.width, magazineListSize.height);
                    // ABOVE refers to the bar by id; RelativeLayout resolves it at layout time,
                    // after the constructor has added the bar.
                    layoutListViewParams.addRule(RelativeLayout.ABOVE, collectionLayout.getId());

                    layoutListView = new JBGLCaptureLayoutMagazineListView(context, magazineListSize, layoutCollection);
                }

                else {
                    layoutListViewParams = new RelativeLayout.LayoutParams(layoutListSize.width, layoutListSize.height);
                    layoutListViewParams.addRule(RelativeLayout.ABOVE, collectionLayout.getId());

                    layoutListView = new JBGLCaptureLayoutFrameListView(context, layoutListSize, layoutCollection);
                }

                layoutListViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, TRUE);

                layoutListView.setLayoutParams(layoutListViewParams);

                // Item taps in this list come back through listItemClickListener.
                layoutListView.delegate = this;

                listViews.add(layoutListView);
                // Identity match against the selected layout's collection: exactly this list is
                // attached now and becomes listView, starting INVISIBLE.
                if(layoutCollection == JBGLCaptureLayoutManager.getManager().getSelectedLayout().getCollection()) {
                    listView = layoutListView;
                    listView.setVisibility(INVISIBLE);

                    listView.setTranslationY(listView.getHeight());

                    addView(listView);
                }

            }

            // Runs after every button is in the bar because it sums all their widths and margins.
            setChildExtraSpacing(collectionLayout);

            // Set after the loop so refreshSelectedCollectionButton can highlight the matching
            // button.
            selectedCollection = JBGLCaptureLayoutManager.getManager().getSelectedLayout().getCollection();
            // Resets the counter used to match delayed preview hides with the latest automatic
            // show.
            magazinePreviewCount = 0;

            refreshSelectedCollectionButton();
            refreshSelectedLayoutButton();

        }

        else if(layoutCollections.size() == 2) {

            // No buttons are created in this mode and selectedCollection is left null, so
            // setSelectedCollection returns early and the banner check fails for any layout with a
            // collection.
            viewMode = JBGLLayoutViewMode.ALL_LIST;

            LayoutParams layoutListViewParams = new RelativeLayout.LayoutParams(layoutListSize.width, layoutListSize.height);
            layoutListViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, TRUE);
            layoutListViewParams.addRule(RelativeLayout.ABOVE, collectionLayout.getId());

            listView = new JBGLCaptureLayoutCollectionsListView(context, layoutListSize, layoutCollections);
            listView.setLayoutParams(layoutListViewParams);

            listView.delegate = this;

            addView(listView);

            listViews.add(listView);

            refreshSelectedLayoutButton();

        }

    }

    /**
     * Drops references to the lists, selection, preview and banner container without detaching any
     * child views; afterwards, methods that read magazinePreviewView or layoutInAppBannerLayout
     * see null.
     */
    public void release() {

        listViews.clear();

        selectedCollection = null;

        magazinePreviewView = null;

        if(layoutInAppBannerLayout != null) {
            layoutInAppBannerLayout = null;
        }

    }

    /**
     * Android calls this when this view or an ancestor changes visibility. On VISIBLE the current
     * list (CATEGORY_PAGE only) is inserted at the bar's index so it draws beneath the bar, and
     * the preview at the banner container's index so it draws beneath the banner. The index checks
     * stop a second addView, which would throw IllegalStateException for a child that already has
     * a parent.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if(visibility == VISIBLE) {

            if(viewMode == JBGLLayoutViewMode.CATEGORY_PAGE && indexOfChild(listView) == -1) {
                addView(listView, indexOfChild(collectionLayout));
            }

            if(indexOfChild(magazinePreviewView) == -1) {
                addView(magazinePreviewView, indexOfChild(layoutInAppBannerLayout));
            }

        }

        else {
            // Any other visibility detaches the preview and, in CATEGORY_PAGE mode, the current
            // list; the ALL_LIST list stays attached.
            removeView(magazinePreviewView);
            if(viewMode == JBGLLayoutViewMode.CATEGORY_PAGE) removeView(listView);
        }

    }

    /**
     * Toggles every list, attached or detached, without touching its shown flag or translation.
     */
    public void setHidden(boolean hidden) {

        for(JBGLCaptureLayoutListView listView : listViews) {
            if(hidden) listView.setVisibility(INVISIBLE);
            else listView.setVisibility(VISIBLE);
        }

    }

    // interaction procedure

    private View.OnTouchListener noneListener = new View.OnTouchListener() {

        public boolean onTouch(View view, MotionEvent motionEvent) {

            return true;

        }
    };

    /**
     * While true, collection button taps are dropped; layout item taps are not affected.
     */
    private boolean blockEvent = false;

    /**
     * Switches at once with no completion.
     */
    public void setSelectedCollection(JBLayoutCollection setCollection) {
        setSelectedCollection(setCollection, false, null);
    }

    /**
     * Acts only in CATEGORY_PAGE mode and returns without running completion otherwise. The same
     * collection runs completion immediately. A null collection clears the selection and runs
     * completion but leaves buttons and lists as they are. Otherwise the new button is
     * highlighted, the matching list is found and the old and new lists are swapped, animated or
     * at once.
     */
    public void setSelectedCollection(final JBLayoutCollection setCollection, final boolean animated,final Runnable completion) {

        if(viewMode != JBGLLayoutViewMode.CATEGORY_PAGE) return;

        if(selectedCollection == setCollection) {
            if(completion != null) completion.run();
            return;
        }

        if(selectedCollection != null) {
            selectedCollection = null;
        }

        if(setCollection != null) {

            selectedCollection = setCollection;

            refreshSelectedCollectionButton();

            // A visible preview is hidden with the same animation choice, and the banner flag is
            // recomputed from the capturing layout before any banner animator is built.
            if(magazinePreviewView.shown) hideMagazinePreviewWithAnimated(animated, null);            layoutInAppBannerShown = nowLayoutInAppBannerShown();

            JBGLCaptureLayoutListView oldListView = listView;
            JBGLCaptureLayoutListView newListView = null;
            // No break: if several lists share the collection, the last one wins.
            for(JBGLCaptureLayoutListView l : listViews) {
                if(l.collection == setCollection) {
                    newListView = l;
                }
            }

            // The animated swap needs the picker on screen as well as animated; otherwise the else
            // branch jumps straight to the end state.
            if(shown && animated) {

                // set list frame with layout

                if(newListView != null) {

                    // The new list is attached at the bar's index so it slides up from beneath the
                    // bar.
                    int oldIndex = indexOfChild(newListView);
                    if(oldIndex == -1) {
                        int imageCollectionButtonViewIndex = indexOfChild(collectionLayout);
                        addView(newListView, imageCollectionButtonViewIndex);
                    }

                }

                // roading
                ArrayList<Animator> animators = new ArrayList<Animator>();

                // Forced slides run the full distance: switching from a 250-pixel frame strip to a
                // 400-pixel magazine strip moves the old list 0 to 250 and the new one 400 to 0,
                // both in the same 300 ms set.
                if(oldListView != null) {
                    oldListView.shown = false;
                    animators.add(listViewFrameWithLayoutViewFrame(oldListView, oldListView.collection.getFirstLayoutType(), true, true));
                }

                if(newListView != null) {
                    // The new list's shown flag stays false while the animators are built and
                    // becomes true at animation start, where its images are loaded.
                    newListView.shown = false;
                    animators.add(listViewFrameWithLayoutViewFrame(newListView, newListView.collection.getFirstLayoutType(), false, true));
                }

                // The banner target is computed from the new list's layout type, so it lands above
                // the incoming strip.
                if(layoutInAppBannerLayout != null) animators.add(layoutInAppBannerFrameWithLayoutViewFrame(layoutInAppBannerLayout, newListView.collection.getFirstLayoutType(), !layoutInAppBannerShown, !newListView.shown));

                final JBGLCaptureLayoutListView finalNewListView = newListView;
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animators);
                animatorSet.setDuration(300);
                final JBGLCaptureLayoutListView finalListView = newListView;
                animatorSet.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);

                        if(finalListView != null) {
                            finalListView.shown = true;
                            finalListView.loadLayoutImages();
                        }

                    }

                    // The old list is detached and its images unloaded only after the slide, so it
                    // remains visible while it moves out; listView switches here, so during the
                    // 300 ms show/hide calls still act on the old list.
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // unroading

                        if(oldListView != null) {
                            removeView(oldListView);

                            oldListView.unloadLayoutImages();
                            oldListView.setVisibility(INVISIBLE);
                        }

                        listView = finalNewListView;

                        if(completion != null) completion.run();

                    }

                });
                animatorSet.start();

            }

            else {

                // Instant swap: the old list is marked not shown, hidden and detached; the new
                // list is attached beneath the bar, marked shown and made visible only if the
                // picker is on screen.
                if(oldListView != null) {
                    oldListView.shown = false;

                    if(shown && oldListView.shown) oldListView.setVisibility(VISIBLE);
                    else oldListView.setVisibility(INVISIBLE);

                    removeView(oldListView);
                }

                if(newListView != null) {
                    newListView.shown = true;

                    if(indexOfChild(newListView) == -1) addView(newListView, indexOfChild(collectionLayout));


                    if(shown && newListView.shown) newListView.setVisibility(VISIBLE);
                    else newListView.setVisibility(INVISIBLE);
                }

                if(layoutInAppBannerLayout != null) {

                    // When the picker is off screen, the banner goes to its hidden spot whatever
                    // the flag says; with a duration of 0 there is no visible transition.
                    boolean layoutInAppBannerHidden = shown ? !layoutInAppBannerShown : true;
                    boolean listHidden = shown ? !newListView.shown : true;

                    Animator animator = layoutInAppBannerFrameWithLayoutViewFrame(layoutInAppBannerLayout,
                            newListView.collection.getFirstLayoutType(), layoutInAppBannerHidden, listHidden);
                    animator.setDuration(0);
                    animator.start();

                }

                // listView switches immediately and completion runs synchronously.
                listView = newListView;

                if(completion != null) completion.run();

            }

        }

        else {
            if(completion != null) completion.run();
        }

    }

    public void setOnLayoutListener(OnLayoutViewListener listener) {

        delegate = listener;

    }

    /**
     * Forwards the tapped button's collection; the view does not select it itself, the selection
     * changes only if the delegate calls setSelectedCollection.
     */
    private View.OnClickListener collectionButtonListener = new View.OnClickListener() {

        public void onClick(View view) {

            if(!blockEvent) {

                if(delegate != null) delegate.onLayoutView(JBGLCaptureLayoutView.this,
                        ((JBGLCaptureLayoutCollectionButton) view).collection);

            }

        }
    };
    /**
     * Spreads the bar's spare width among its children. Example, supposing getPxInt(450) is 900: a
     * 1080-pixel bar is capped to 900, giving extraWidth (1080 - 900) / 2 = 90. Three children
     * totalling 600 with margins, and no padding, leave 300, shared by 4 to give 75 each. Every
     * child gains 37 on each side (integer halves), and the first left and last right margins gain
     * another 90, centring the capped row.
     */
    private void setChildExtraSpacing(LinearLayout layout) {
        int i;
        int childSpacingLeft;
        int childSpacingRight;

        // getting already set margin, width as total

        int allChildWidth = 0;
        int childCount = layout.getChildCount();

        for (i = 0; i < childCount; i ++) {
            View child = layout.getChildAt(i);
            childSpacingLeft = ((LinearLayout.LayoutParams) child.getLayoutParams()).leftMargin;
            childSpacingRight = ((LinearLayout.LayoutParams) child.getLayoutParams()).rightMargin;

            allChildWidth += (child.getLayoutParams().width + childSpacingLeft + childSpacingRight);
        }

        // get main menu layout
        int mainMenuLayoutPadding = layout.getPaddingLeft() + layout.getPaddingRight();
        // Needs an exact pixel width; MATCH_PARENT or WRAP_CONTENT are negative constants and
        // would skew the result.
        int totalMenuLayoutWidth = layout.getLayoutParams().width;

        // calculate extra width
        int maxWidth = JBResource.getPxInt(450);
        int remakeTotalMenuLayoutWidth = totalMenuLayoutWidth > maxWidth ? maxWidth : totalMenuLayoutWidth;

        // Zero when the bar is no wider than the cap.
        int extraWidth = (totalMenuLayoutWidth - remakeTotalMenuLayoutWidth) / 2;

        // calculate unit per margin
        int childExtraSpacing;
        int remainedLayoutWidth = remakeTotalMenuLayoutWidth - mainMenuLayoutPadding - allChildWidth;
        int sharedCount = childCount + 1;
        childExtraSpacing = remainedLayoutWidth / sharedCount;

        // setting with shared extra spacings
        if (childExtraSpacing != 0) {
            for (i = 0; i < childCount; i++) {
                View child = layout.getChildAt(i);
                LinearLayout.LayoutParams userParams = (LinearLayout.LayoutParams) child.getLayoutParams();

                if (i == 0) {
                    userParams.leftMargin = userParams.leftMargin + extraWidth;
                }

                if (i == childCount - 1) {
                    userParams.rightMargin = userParams.rightMargin + extraWidth;
                }

                userParams.leftMargin = userParams.leftMargin + childExtraSpacing / 2;
                userParams.rightMargin = userParams.rightMargin + childExtraSpacing / 2;

                child.setLayoutParams(userParams);
            }
        }
    }

    /**
     * One callback for collection button taps and one for layout item taps.
     */
    public interface OnLayoutViewListener {

        void onLayoutView(JBGLCaptureLayoutView menuView, JBLayoutCollection layoutCollection);

        void onLayoutView(JBGLCaptureLayoutView menuView, JBLayout layout);

    }

    // add, pro

    public RelativeLayout layoutInAppBannerLayout;
    private JBSize <Integer> inAppBannerLayoutSize;

    /**
     * The banner is wanted only for a premium layout in the selected collection while the LAYOUT
     * purchase is not owned.
     */
    public boolean nowLayoutInAppBannerShownWithLayout(JBLayout layout) {

        return layout.getCollection() == selectedCollection && layout.premium &&
                !JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.LAYOUT);

    }

    /**
     * Uses the capturing layout, not the selected one.
     */
    public boolean nowLayoutInAppBannerShown() {

        return nowLayoutInAppBannerShownWithLayout(JBGLCaptureLayoutManager.getManager().getCapturingLayout());

    }

    /**
     * Every bar child is cast to a collection button, which holds because only those are added; in
     * ALL_LIST the bar is empty and this does nothing.
     */
    public void loadCollectionImages() {

        for(int i = 0; i < collectionLayout.getChildCount(); i++) {
            JBGLCaptureLayoutCollectionButton button = (JBGLCaptureLayoutCollectionButton) collectionLayout.getChildAt(i);
            button.loadCollectionImage();
        }

    }

    public void unLoadCollectionImages() {

        for(int i = 0; i < collectionLayout.getChildCount(); i++) {
            JBGLCaptureLayoutCollectionButton button = (JBGLCaptureLayoutCollectionButton) collectionLayout.getChildAt(i);
            button.unloadCollectionImage();
        }

    }

    /**
     * Identity match; with no selected collection, every button is deselected.
     */
    public void refreshSelectedCollectionButton() {

        for(int i = 0; i < collectionLayout.getChildCount(); i++) {
            JBGLCaptureLayoutCollectionButton button = (JBGLCaptureLayoutCollectionButton) collectionLayout.getChildAt(i);
            if(button.collection == selectedCollection) button.setSelected(true);
            else button.setSelected(false);
        }

    }

    /**
     * Matches by layout name against the selected layout, so same-named buttons in several lists
     * all end up selected. Only buttons whose state is wrong are changed, and the preview refresh
     * runs only for a button that turns selected, so repeated calls do not reload the image.
     */
    public void refreshSelectedLayoutButton() {

        for(JBGLCaptureLayoutListView listView : listViews) {

            for (JBGLCaptureLayoutButton layoutButton : listView.buttons) {
                if (layoutButton.isSelected() && !layoutButton.getLayout().name.equals(JBGLCaptureLayoutManager.getManager().getSelectedLayout().name)) {
                    layoutButton.setSelected(false);
                } else if (!layoutButton.isSelected() && layoutButton.getLayout().name.equals(JBGLCaptureLayoutManager.getManager().getSelectedLayout().name)) {
                    layoutButton.setSelected(true);
                    refreshMagazinePreviewWithLayoutButton(layoutButton);
                }
            }

        }

    }

    /**
     * Redraws every layout button, then recomputes the banner flag; once the purchase is owned the
     * flag is false, and if the picker is shown the banner is repositioned without animation.
     */
    public void refreshViewsForPurchased() {

        // refresh views for clear banner

        for(JBGLCaptureLayoutListView listView : listViews) {
            for (JBGLCaptureLayoutButton layoutButton : listView.buttons) {
                layoutButton.refreshViews();
                layoutButton.invalidate();
            }
        }

        // refresh in app banner

        layoutInAppBannerShown = nowLayoutInAppBannerShown();
        if(shown) showHideListViewAndInAppBannerWithAnimated(false, null);

    }

    /**
     * Reads the manager's selected layout rather than the passed button. For a magazine layout its
     * jpg thumbnail is decoded from assets; an exception while opening or decoding is printed and
     * leaves the current image in place. Other types clear the image.
     */
    public void refreshMagazinePreviewWithLayoutButton(JBGLCaptureLayoutButton layoutButton) {

        if(JBGLCaptureLayoutManager.getManager().getSelectedLayout().type == JBLayout.Type.MAGAZINE) {
            try {


                magazinePreviewView.setImageBitmap(BitmapFactory.decodeStream(
                        JBAssetUtil.open(JBGLCaptureLayoutManager.getManager().getSelectedLayout().getThumbnailPath("jpg"))));


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        else {

            magazinePreviewView.setImageBitmap(null);

        }

    }

    /**
     * Only for non-magazine layouts; takes 350 ms when animated, 10 ms otherwise, and does nothing
     * when no button matches.
     */
    public void scrollToCenterSelectedLayoutButtonWithAnimated(boolean animated) {

        if(JBGLCaptureLayoutManager.getManager().getSelectedLayout().type != JBLayout.Type.MAGAZINE) {

            Animator scrollAnimator = getSelectedItemToCenterAnimator();

            if (scrollAnimator != null) {

                if(animated) scrollAnimator.setDuration(350);
                else scrollAnimator.setDuration(10);

                scrollAnimator.start();

            }

        }

    }

    /**
     * Returns a scroll animator for the first list holding the selected layout. Only buttons from
     * the selected collection count toward the offset, accumulated as width plus both margins.
     * Example: three earlier buttons of width 100 with 10-pixel margins give 360, and a selected
     * button of width 100 with left margin 10 adds 60, giving 420; on a 1080-wide view the target
     * is 420 - 540 = -120.
     */
    private Animator getSelectedItemToCenterAnimator()
    {

        for(final JBGLCaptureLayoutListView layoutListView : listViews) {
            float buttonsOffsetX = 0;

            for(JBGLCaptureLayoutButton button : layoutListView.buttons) {

                if(button.getLayout().getCollection().name.equals(JBGLCaptureLayoutManager.getManager().getSelectedLayout().getCollection().name)) {

                    LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) button.getLayoutParams();

                    if (button.getLayout().name.equals(JBGLCaptureLayoutManager.getManager().getSelectedLayout().name)) {

                        // Centres against this view's width, not the scroll view's.
                        int offsetX = (int) buttonsOffsetX + buttonParams.width / 2 + buttonParams.leftMargin - getWidth() / 2;

                        ValueAnimator animator = ValueAnimator.ofInt(layoutListView.listScroll.getScrollX(), offsetX);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                int val = (Integer) valueAnimator.getAnimatedValue();
                                layoutListView.listScroll.scrollTo(val, 0);
                            }
                        });

                        return animator;

                    }

                    buttonsOffsetX += (float)(buttonParams.width + buttonParams.leftMargin + buttonParams.rightMargin);

                }

            }

        }



        return null;

    }

    /**
     * Only the first magazine list found is scrolled, and only when the selected layout is a
     * magazine.
     */
    public void openMagazineGroupOfSelectedLayoutButtonWithAnimated(boolean animated) {
        if(JBGLCaptureLayoutManager.getManager().getSelectedLayout().type == JBLayout.Type.MAGAZINE) {
            for (JBGLCaptureLayoutListView listView : listViews) {
                if (listView.collection.getFirstLayoutType() != JBLayout.Type.MAGAZINE) continue;
                JBGLCaptureLayoutMagazineListView magazineList = (JBGLCaptureLayoutMagazineListView) listView;
                magazineList.scrollToSelectedChild(animated, null);
                break;
            }
        }
    }

    /**
     * Unlike collection taps, not gated by blockEvent.
     */
    @Override
    public void listItemClickListener(JBGLCaptureLayoutListView layoutListView, JBGLCaptureLayoutButton button) {

        if(delegate != null) delegate.onLayoutView(JBGLCaptureLayoutView.this, button.getLayout());

    }

    // UI

    public void showHideListViewAndInAppBannerWithAnimated(boolean animated, final Runnable completion) {

        // Moves the banner and the current list to the states in layoutInAppBannerShown and
        // listView.shown. The list animator is not forced, so it starts from the list's current
        // translation; in ALL_LIST mode only the banner moves.
        JBLayout.Type layoutType = listView.collection.getFirstLayoutType();

        AnimatorSet animatorSet = new AnimatorSet();
        Animator animator1 = layoutInAppBannerFrameWithLayoutViewFrame(layoutInAppBannerLayout, layoutType, !layoutInAppBannerShown, !listView.shown);
        Animator animator2 = listViewFrameWithLayoutViewFrame(listView, layoutType, !listView.shown, false);


        if(viewMode == JBGLLayoutViewMode.CATEGORY_PAGE) animatorSet.playTogether(animator1, animator2);
        else animatorSet.playTogether(animator1);

        if(animated) {

            animatorSet.setDuration(300);
            animatorSet.start();
            // When animated, completion runs from the listener once the set finishes.
            animatorSet.addListener(new JBAnimator.AnimationListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                public void onAnimationCompleted(Animator animation) {

                    if(completion != null) completion.run();

                }

            });

        }

        else {

            animatorSet.setDuration(0);
            animatorSet.start();

            // Without animation completion runs right after start, with no listener.
            if(completion != null) completion.run();

        }

    }

    public void showListViewWithAnimated(boolean animated, final Runnable completion) {

        // The flag is set first because showHideListViewAndInAppBannerWithAnimated reads it.
        listView.shown = true;
        showHideListViewAndInAppBannerWithAnimated(animated, completion);

    }
    public void hideListViewWithAnimated(boolean animated, final Runnable completion) {

        listView.shown = false;
        showHideListViewAndInAppBannerWithAnimated(animated, completion);

    }

    // magazine preview

    public JBGLCaptureLayoutMagazinePreviewView magazinePreviewView;

    private int magazinePreviewCount;

    /**
     * Each automatic show bumps the counter and schedules a hide that acts only if no later
     * automatic show has bumped it again: after two quick shows the count is 2, the first task
     * sees 1 and skips, the second hides.
     */
    public void showMagazinePreviewWithAnimated(boolean animated, boolean automatically, final Runnable completion) {

        if(automatically) {
            double time = (magazinePreviewView.shown) ? 1 : 1.2;
            magazinePreviewCount++;
            final int nowMagazinePreviewCount = magazinePreviewCount;
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    if(nowMagazinePreviewCount == magazinePreviewCount) hideMagazinePreviewWithAnimated(true, null);
                }
            }, (long)time);
        }

        // shown is set before the show animation so a pending hide callback sees it and leaves the
        // view visible.
        magazinePreviewView.shown = true;
        magazinePreviewView.setVisibility(VISIBLE);
        magazinePreviewView.showWithAnimated(animated, completion);

    }
    public void hideMagazinePreviewWithAnimated(boolean animated, final Runnable completion) {

        // shown is cleared first; the callback makes the view INVISIBLE only if no show arrived
        // during the hide animation.
        magazinePreviewView.shown = false;
        magazinePreviewView.hideWithAnimated(animated, new Runnable() {
            @Override
            public void run() {

                if(!magazinePreviewView.shown) magazinePreviewView.setVisibility(INVISIBLE);
                if(completion != null) completion.run();

            }

        });

    }

    /**
     * Blocks only collection-button taps until endIgnoringInteractionEvents.
     */
    public void beginIgnoringInteractionEvents() {

        blockEvent = true;

    }

    public void endIgnoringInteractionEvents() {

        blockEvent = false;

    }

}

/*
 * Builds a rounded settings panel that stacks a horizontally drifting banner strip, an Instagram
 * button row and a hashtag row, and reports taps through a Listener. The constructor must size
 * first (initViewSize) and build second (initInstagramLayout), because every layout param reads
 * those size fields. The banner strip and button row share one touch listener that presses both
 * together and calls instagramUserClicked on release. The hashtag row has its own listener that
 * calls instagramTagClicked. startAutoScrolling runs a background Timer whose task posts
 * moveScrollView to the UI thread, stopAutoScrolling cancels it, and release detaches the adapter
 * and nulls the view fields and listener.
 */
package com.privodex.rookie.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBStateList;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBRoundedLinearLayout;
import com.privodex.rookie.ui.horizontallistview.HorizontalListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * After release the timer task finds instagramLayout null and posts nothing, but the Timer itself
 * keeps firing until stopAutoScrolling is called.
 */
public class SettingContentInstagramControl {

    final public String tagName = "ROOKIECAM";
    final public String userName = "example_user";

    /**
     * Color of the description line in the hashtag row; the next constant colors the "#TAG" line
     * below it.
     */
    final private int INSTAGRAM_DESC_TEXT_COLOR = Color.parseColor("#5b6369");
    final private int INSTAGRAM_HASH_TAG_TEXT_COLOR = Color.parseColor("#3fb2de");

    /**
     * Pixel sizes in the fields below are filled by initViewSize and read only while building
     * views.
     */
    private JBSize<Integer> instagramBannerLayoutSize;
    private JBSize<Integer> instagramBannerListSize;
    private int instagramBannerListSpacingTop;
    private JBSize<Integer> instagramMainViewSize;
    private int instagramMainTextSize;
    private JBSize<Integer> instagramHashTagLayoutSize;
    private JBSize<Integer> instagramHashTagTextLayoutSize;
    private int instagramHashTagDescTextSize;
    private int instagramHashTagTextSize;
    /**
     * Size of the row holding the Instagram icon and title; its height comes from the shop menu
     * dimension, not an Instagram one.
     */
    private JBSize<Integer> instagramButtonMenuSizeSize;

    /**
     * Added to the panel height and used as its bottom padding, so the content area keeps the
     * banner layout height.
     */
    protected int menuLayoutMargin;

    public JBRoundedLinearLayout instagramLayout;

    private HorizontalListView instagramBannerListView;
    private RelativeLayout instagramMainButtonLayout;

    private SettingContentInstagramBannerAdapter instagramBannerAdapter;

    private Listener listener;

    /**
     * Both timer fields are non-null only between startAutoScrolling and stopAutoScrolling.
     */
    protected TimerTask scrollerSchedule;
    protected Timer scrollTimer;

    /**
     * bannerScrollPos holds the last translation applied to the banner strip; bannerScrollMax is
     * the leftward distance at which the strip jumps back to 0.
     */
    protected float bannerScrollPos;
    protected float bannerScrollMax;

    /**
     * Both callbacks arrive from touch handlers on ACTION_UP, with this control as the argument.
     */
    public interface Listener {
        public void instagramUserClicked(SettingContentInstagramControl control);
        public void instagramTagClicked(SettingContentInstagramControl control);
    }

    /**
     * The deprecation suppression covers the setBackgroundDrawable fallback used on API levels
     * below 16.
     */
    @SuppressWarnings("deprecation")
    public SettingContentInstagramControl(Context context) {

        /* initialize */
        initViewSize();

        /* layout */
        initInstagramLayout(context);

    }

    /**
     * Reads dimension resources and casts them to int pixels; rows that span the panel take their
     * width from the shared settings content width.
     */
    protected void initViewSize() {

        int SETTING_CONTENT_LAYOUT_WIDTH = SettingContent.getSettingContentLayoutWidth();

        instagramButtonMenuSizeSize     = new JBSize<Integer>(SETTING_CONTENT_LAYOUT_WIDTH, (int) JBResource.getDimension("setting_shop_menu_height"));

        instagramBannerLayoutSize       = new JBSize<Integer>(SETTING_CONTENT_LAYOUT_WIDTH, (int) JBResource.getDimension("setting_instagram_layout_height"));
        // The item length is stored as the height; initInstagramLayout later overwrites the width
        // with length times item count.
        instagramBannerListSize         = new JBSize<Integer>(SETTING_CONTENT_LAYOUT_WIDTH, (int) JBResource.getDimension("setting_instagram_banner_item_layout_length"));
        instagramBannerListSpacingTop   = (int) JBResource.getDimension("setting_instagram_banner_spacing");

        instagramMainViewSize           = new JBSize<Integer>((int) JBResource.getDimension("setting_instagram_main_view_width"), (int) JBResource.getDimension("setting_instagram_main_view_height"));
        instagramMainTextSize           = (int) JBResource.getDimension("setting_instagram_main_text_size");

        instagramHashTagLayoutSize      = new JBSize<Integer>(SETTING_CONTENT_LAYOUT_WIDTH, (int) JBResource.getDimension("setting_instagram_hashtag_layout_height"));
        instagramHashTagTextLayoutSize  = new JBSize<Integer>(SETTING_CONTENT_LAYOUT_WIDTH, (int) JBResource.getDimension("setting_instagram_hashtag_text_layout_height"));
        instagramHashTagDescTextSize    = (int) JBResource.getDimension("setting_instagram_hashtag_desc_text_size");
        instagramHashTagTextSize        = (int) JBResource.getDimension("setting_instagram_hashtag_text_size");

        // Shared settings margin; see menuLayoutMargin for how it pads the panel.
        menuLayoutMargin                = SettingContent.getSettingMenuLayoutMargin();

    }

    @SuppressWarnings("deprecation")
    private void initInstagramLayout(Context context) {

        // create instagram layout
        RelativeLayout.LayoutParams instagramLayoutParams =
                new RelativeLayout.LayoutParams(instagramBannerLayoutSize.width, instagramBannerLayoutSize.height + menuLayoutMargin);
        // The panel field is typed as JBRoundedLinearLayout but holds a SettingRoundedLayout;
        // clipping children hides the part of the wide banner strip that lies past the panel edge.
        instagramLayout = new SettingRoundedLayout(context);
        instagramLayout.setOrientation(LinearLayout.VERTICAL);
        instagramLayout.setClipChildren(true);
        instagramLayout.setLayoutParams(instagramLayoutParams);
        // Bottom padding equals the margin added to the panel height at the params above.
        instagramLayout.setPadding(0, 0, 0, menuLayoutMargin);

        // add banners to list
        ArrayList<String> bannerResourceList = new ArrayList<String>();
        // Seven asset paths in display order; their count sets both the strip width and the scroll
        // limit.
        bannerResourceList.add("setting/instagram_01.jpg");
        bannerResourceList.add("setting/instagram_02.jpg");
        bannerResourceList.add("setting/instagram_03.jpg");
        bannerResourceList.add("setting/instagram_04.jpg");
        bannerResourceList.add("setting/instagram_05.jpg");
        bannerResourceList.add("setting/instagram_06.jpg");
        bannerResourceList.add("setting/instagram_07.jpg");

        // create adapter
        instagramBannerAdapter = new SettingContentInstagramBannerAdapter(context, bannerResourceList);

        // set list size
        instagramBannerListSize.width = instagramBannerListSize.height * instagramBannerAdapter.getCount();

        // banner list
        RelativeLayout.LayoutParams instagramBannerListViewParams = new RelativeLayout.LayoutParams(
                instagramBannerListSize.width, instagramBannerListSize.height + (instagramBannerListSpacingTop*2));
        // The strip is item length times 7 wide, e.g. 7 × 100 px = 700 px, so it is wider than the
        // panel and shows only partly. Its height adds the spacing twice to match the top and
        // bottom padding below.
        instagramBannerListView = new HorizontalListView(context);
        instagramBannerListView.setLayoutParams(instagramBannerListViewParams);
        instagramBannerListView.setAdapter(instagramBannerAdapter);
        instagramBannerListView.setPadding(0, instagramBannerListSpacingTop, 0, instagramBannerListSpacingTop);
        // Shares buttonTouchListener with the button row, so touching the strip behaves as a tap
        // on the Instagram button.
        instagramBannerListView.setOnTouchListener(buttonTouchListener);
        // Built with the same arguments as the button row and hashtag row backgrounds, which lets
        // pressed state look alike on all three.
        Drawable listViewColorDrawable = JBStateList.getColorStateList(Color.TRANSPARENT, -1, -1, Color.argb(255, 229, 229, 229));
        // setBackground exists only from API 16; older versions fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) instagramBannerListView.setBackground(listViewColorDrawable);
        else instagramBannerListView.setBackgroundDrawable(listViewColorDrawable);

        // scroll limit
        bannerScrollMax = instagramBannerAdapter.getResourceSize().width * bannerResourceList.size();

        // main button view
        RelativeLayout.LayoutParams instagramMainButtonLayoutParams = new RelativeLayout.LayoutParams(
                instagramButtonMenuSizeSize.width, instagramButtonMenuSizeSize.height);
        instagramMainButtonLayout = new RelativeLayout(context);
        // The button row gets a generated id before being placed in the panel.
        instagramMainButtonLayout.setId(JBFeature.generateViewId());
        instagramMainButtonLayout.setLayoutParams(instagramMainButtonLayoutParams);
        instagramMainButtonLayout.setOnTouchListener(buttonTouchListener);
        Drawable mainButtonColorDrawable = JBStateList.getColorStateList(Color.TRANSPARENT, -1, -1, Color.argb(255, 229, 229, 229));
        if (Build.VERSION.SDK_INT >= 16) instagramMainButtonLayout.setBackground(mainButtonColorDrawable);
        else instagramMainButtonLayout.setBackgroundDrawable(mainButtonColorDrawable);

        // instagram icon
        RelativeLayout.LayoutParams instagramMainButtonParams = new RelativeLayout.LayoutParams(
                instagramMainViewSize.width, instagramMainViewSize.height);
        // This one params object is given to both the icon and the title, so the title sits over
        // the icon, both centered horizontally.
        instagramMainButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ImageView instagramMainButtonView = new ImageView(context);
        // The drawable id is looked up by resource name through JBResource.
        instagramMainButtonView.setBackgroundResource(JBResource.getId("drawable", "setting_insta_but"));
        instagramMainButtonView.setLayoutParams(instagramMainButtonParams);

        // instagram text
        TextView instagramMainTextView = new TextView(context);
        // The title is the app name plus " INSTAGRAM", uppercased, e.g. "Cam" becomes "CAM
        // INSTAGRAM".
        instagramMainTextView.setText((JBResource.getString("app_name") + " " + "INSTAGRAM").toUpperCase());
        // The size is set in raw pixels because the dimension was already converted to px.
        instagramMainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, instagramMainTextSize);
        instagramMainTextView.setTextColor(Color.WHITE);
        instagramMainTextView.setGravity(Gravity.CENTER);
        instagramMainTextView.setLayoutParams(instagramMainButtonParams);

        // line
        View lineView = SettingContent.createLineView(context);
        ((RelativeLayout.LayoutParams) lineView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // The divider from createLineView was pinned to the bottom of this row just above, and it
        // is added last so it draws over the icon and title.
        instagramMainButtonLayout.addView(instagramMainButtonView);
        instagramMainButtonLayout.addView(instagramMainTextView);
        instagramMainButtonLayout.addView(lineView);

        // hash tag layout
        LinearLayout.LayoutParams instagramHashTagLayoutParams = new LinearLayout.LayoutParams(
                instagramHashTagLayoutSize.width, instagramHashTagLayoutSize.height);
        // The row uses LinearLayout params because its parent is the vertical panel; it gets
        // tagTouchListener, which presses only this row.
        RelativeLayout instagramHashTagLayout = new RelativeLayout(context);
        instagramHashTagLayout.setId(JBFeature.generateViewId());
        instagramHashTagLayout.setLayoutParams(instagramHashTagLayoutParams);
        instagramHashTagLayout.setGravity(Gravity.CENTER);
        instagramHashTagLayout.setOnTouchListener(tagTouchListener);
        Drawable hashTagColorDrawable = JBStateList.getColorStateList(Color.TRANSPARENT, -1, -1, Color.argb(255, 229, 229, 229));
        if (Build.VERSION.SDK_INT >= 16) instagramHashTagLayout.setBackground(hashTagColorDrawable);
        else instagramHashTagLayout.setBackgroundDrawable(hashTagColorDrawable);

        // hash tag text layout
        RelativeLayout.LayoutParams instagramHashTagTextLayoutParams = new RelativeLayout.LayoutParams(
                instagramHashTagTextLayoutSize.width, instagramHashTagTextLayoutSize.height);
        RelativeLayout instagramHashTagTextLayout = new RelativeLayout(context);
        instagramHashTagTextLayout.setId(JBFeature.generateViewId());
        instagramHashTagTextLayout.setLayoutParams(instagramHashTagTextLayoutParams);
        instagramHashTagTextLayout.setGravity(Gravity.CENTER);

        // hash tag desc text view
        RelativeLayout.LayoutParams instagramHashTagDescTextViewParams = new RelativeLayout.LayoutParams(instagramHashTagTextLayoutSize.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The description is pinned to the top and the hashtag line to the bottom of the text
        // layout, so the two lines stack.
        instagramHashTagDescTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        TextView instagramHashTagDescTextView = new TextView(context);
        instagramHashTagDescTextView.setId(JBFeature.generateViewId());
        instagramHashTagDescTextView.setText(JBResource.getString("settings_instagram_more"));
        instagramHashTagDescTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, instagramHashTagDescTextSize);
        instagramHashTagDescTextView.setTextColor(INSTAGRAM_DESC_TEXT_COLOR);
        instagramHashTagDescTextView.setGravity(Gravity.CENTER);
        instagramHashTagDescTextView.setLayoutParams(instagramHashTagDescTextViewParams);

        // hash tag text
        RelativeLayout.LayoutParams instagramHashTagTextViewParams = new RelativeLayout.LayoutParams(instagramHashTagTextLayoutSize.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        instagramHashTagTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        TextView instagramHashTagTextView = new TextView(context);
        // The text is "#" plus the app tag name uppercased, e.g. "cam" becomes "#CAM".
        instagramHashTagTextView.setText("#"+ JBFeature.getAppTagName().toUpperCase());
        instagramHashTagTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, instagramHashTagTextSize);
        instagramHashTagTextView.setTextColor(INSTAGRAM_HASH_TAG_TEXT_COLOR);
        instagramHashTagTextView.setGravity(Gravity.CENTER);
        instagramHashTagTextView.setLayoutParams(instagramHashTagTextViewParams);

        instagramHashTagTextLayout.addView(instagramHashTagDescTextView);
        instagramHashTagTextLayout.addView(instagramHashTagTextView);

        instagramHashTagLayout.addView(instagramHashTagTextLayout);

        // add layout
        instagramLayout.addView(instagramBannerListView);
        // Panel order from top to bottom: banner strip, button row, hashtag row.
        instagramLayout.addView(instagramMainButtonLayout);
        instagramLayout.addView(instagramHashTagLayout);

    }

    // touch listener
    private View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            switch (motionEvent.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    // Both views are pressed together whichever one was touched, so the strip and
                    // the button act as one control.
                    instagramMainButtonLayout.setPressed(true);
                    instagramBannerListView.setPressed(true);

                    break;
                case MotionEvent.ACTION_CANCEL:

                    instagramMainButtonLayout.setPressed(false);
                    instagramBannerListView.setPressed(false);

                    break;
                case MotionEvent.ACTION_UP:

                    instagramMainButtonLayout.setPressed(false);
                    instagramBannerListView.setPressed(false);

                    // log
                    JBCLog.logEvent("Settings", JBCLog.getParams("All", "InstagramHome"));

                    // Logging happens before the callback, so a tap is logged even when no
                    // listener is set.
                    if (listener != null) listener.instagramUserClicked(SettingContentInstagramControl.this);

                    break;

                default:
                    break;

            }

            // Returning true consumes the whole gesture, so later events reach this handler and
            // the views' own onTouchEvent never runs.
            return true;

        }
    };

    // touch listener
    private View.OnTouchListener tagTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            switch (motionEvent.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    // Only the touched hashtag row is pressed, unlike the shared button handler.
                    view.setPressed(true);

                    break;
                case MotionEvent.ACTION_CANCEL:

                    view.setPressed(false);

                    break;
                case MotionEvent.ACTION_UP:

                    view.setPressed(false);

                    // log
                    JBCLog.logEvent("Settings", JBCLog.getParams("All", "InstagramHashTag"));

                    if (listener != null) listener.instagramTagClicked(SettingContentInstagramControl.this);

                    break;

                default:
                    break;

            }

            return true;

        }
    };

    /**
     * Call release once: it dereferences the fields it then nulls, so a second call throws
     * NullPointerException.
     */
    public void release() {

        // The adapter is detached before its cache is cleared, so the list stops asking it for
        // items first.
        instagramBannerListView.setAdapter(null);
        instagramBannerAdapter.clearCache();

        instagramLayout.removeAllViews();
        instagramMainButtonLayout.removeAllViews();
        // With these fields null, moveScrollView and the timer task both do nothing on later
        // ticks.
        instagramMainButtonLayout = null;
        instagramBannerListView = null;
        instagramLayout = null;
        listener = null;

    }

    public void setListener(Listener listener) {

        this.listener = listener;

    }


    // AutoScroller.
    public void startAutoScrolling() {
        // A second start while a Timer exists does nothing, so repeated calls never stack timers.
        if (scrollTimer == null) {
            scrollTimer = new Timer();
            if (scrollerSchedule != null) {
                scrollerSchedule.cancel();
                scrollerSchedule = null;
            }
            scrollerSchedule = new TimerTask() {
                @Override
                public void run() {
                    // The field is read once into a local, so the null check and the getParent
                    // call act on the same object even if release clears the field on the UI
                    // thread.
                    JBRoundedLinearLayout layout = instagramLayout;
                    if (layout != null) {
                        ViewParent viewParent = layout.getParent();
                        // The Timer thread cannot touch views, so the move is posted to the UI
                        // thread through the parent view. When the panel has no View parent, that
                        // tick is skipped.
                        if (viewParent!=null && viewParent instanceof View) {
                            final View viewParentView = (View)viewParent;
                            viewParentView.post(new Runnable() {
                                @Override
                                public void run() {
                                    moveScrollView();
                                }
                            });
                        }
                    }
                }
            };
            // First run after 40 ms and then every 40 ms, about 25 moves per second.
            scrollTimer.schedule(scrollerSchedule, 40, 40);
        }
    }
    protected void moveScrollView() {
        if (instagramBannerListView != null) {
            // Each tick shifts the strip left by the pixel amount JBResource.getPx returns for
            // 0.6. For example, at 1.8 px per tick and 25 ticks per second, the strip moves 45 px
            // per second.
            bannerScrollPos = instagramBannerListView.getTranslationX() - JBResource.getPx(0.6f);
            // The limit is banner resource width times 7. For example, a width of 300 gives 2100,
            // so once the translation reaches −2100 it snaps back to 0.
            if (Math.abs(bannerScrollPos) >= bannerScrollMax) bannerScrollPos = 0;
            instagramBannerListView.setTranslationX(bannerScrollPos);
        }
    }
    /**
     * Cancels the Timer and the task and nulls both, so a later startAutoScrolling builds a fresh
     * Timer.
     */
    public void stopAutoScrolling() {
        if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
        }
        if (scrollerSchedule != null) {
            scrollerSchedule.cancel();
            scrollerSchedule = null;
        }
    }

}

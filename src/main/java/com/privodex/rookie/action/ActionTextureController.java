/*
 * Runs the texture-overlay editing screen. The user picks a texture from a full-screen list or a
 * thumbnail strip, can change its blend mode, shuffle its orientation and set its opacity (and hue
 * when defaultHueSeekBar() is true), and sees the result live before it goes to the delegate as an
 * action map. Each edit builds a TextureImageProcessTask: its background step,
 * setTextureImageProcess, rebuilds the cached texture and effect bitmaps held in shared fields,
 * and its UI step shows the new bitmap and runs the bottom-panel animations. The isImageWorking
 * flag is set when a task is built and cleared after it posts, and it throttles new work. The
 * static processImage replays the same pipeline on a full image from the map that onClickApply
 * builds, while premium textures bring up an in-app banner and a shop view instead of applying.
 */
package com.privodex.rookie.action;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.JBImage.JBImageTextureBlendMode;
import com.privodex.lib.engine.JBImage.JBImageTextureTransform;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.rookie.R;
import com.privodex.rookie.action.adapter.BlendModeListAdapter;
import com.privodex.rookie.action.adapter.TextureThumbnailListAdapter;
import com.privodex.rookie.filter.FilterProcessManager;
import com.privodex.rookie.inapp.InAppBanner;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.root.RootControllerViewHolder;
import com.privodex.rookie.root.delegate.ActionControllerDelegate;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.service.StoreService;
import com.privodex.rookie.shop.ShopUpgradeControl;
import com.privodex.rookie.shop.ShopView;
import com.privodex.rookie.texture.TextureController;
import com.privodex.rookie.texture.TextureObject;
import com.privodex.rookie.ui.horizontallistview.HorizontalListView;
import com.privodex.rookie.ui.texture.JBTextureListLayout;
import com.privodex.rookie.util.animation.AnimatorCreator;
import com.privodex.rookie.util.old.ProgressLayout;
import com.privodex.rookie.util.old.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.privodex.lib.engine.JBImage.JBImageTextureTransform.JBImageTextureTransformNone;
import static com.privodex.lib.engine.JBImage.JBImageTextureTransform.JBImageTextureTransformTotal;

/**
 * Acts as the listener for both the full-screen texture list and the purchase shop view, and
 * registers itself on each when they are created in createTextureListLayout and createShopView.
 */
public class ActionTextureController extends ActionAdjustRootController implements JBTextureListLayout.OnListener, ShopView.OnListener
{
    private static final String TAG = "TextureController";

    /**
     * Top overlay that shows the texture blended onto the preview. The opacity slider drives its
     * alpha, and it is hidden while the compare button is held, so only previewImageView beneath
     * it shows.
     */
    private ImageView textureImageView;
    /**
     * Plain preview bitmap drawn under textureImageView, so lowering textureImageView's alpha
     * fades the result back toward the unedited image.
     */
    private ImageView previewImageView;

    /**
     * Orientation applied to each texture layer before fitting. It is reset to None whenever a
     * different texture is chosen, replaced by a random value from the shuffle button, and stored
     * in the action map under "Shuffle".
     */
    private JBImageTextureTransform currentTransform = JBImageTextureTransform.JBImageTextureTransformNone;
    /**
     * Name of a JBImageTextureBlendMode constant, parsed elsewhere with valueOf, so it must match
     * a constant name exactly. It is empty until the first texture is processed, when it takes
     * that texture's own blending.
     */
    private String currentBlendMode = "";
    private float currentHueValue = 0.0f;
    /**
     * Index into TextureController.textureList of the chosen texture, or -1 for none. A value of
     * -1 makes apply act as cancel, and dismiss and a successful apply set it back to -1.
     */
    public int selectTextureIndex = -1;
    private int beforePosition = -1;
    /**
     * True from the moment a TextureImageProcessTask is constructed until its onPostExecute
     * finishes. While it is set, taps on the blend and thumbnail strips are ignored, and slider
     * drags start new work only for their final value.
     */
    private boolean isImageWorking = false;
    /**
     * Tapping the already selected thumbnail flips this flag, and it decides whether
     * checkBottomSubViewAnimation may raise or lower the seek bar panel.
     */
    private boolean isSubSeekbarShown = true;

    /**
     * Pixel heights of the thumbnail strip. setDefaultValues sets the total equal to the strip
     * height, so no padding is added on top.
     */
    int textureThumbnailHeight = 0;
    int textureThumbnailHeightPadding = 0;
    int textureThumbnailTotalHeight = 0;

    /**
     * subBottomGroupHeight adds up the blend list and divider heights in createBottomGroup, and
     * subBottomCustomLayoutHeight is the thumbnail strip height. These feed every panel Y position
     * and image resize target below.
     */
    int subBottomlineHeight = 0;
    int subBottomGroupHeight = 0;
    int subBottomCustomLayoutHeight = 0;
    int blendListHeight = 0;

    /**
     * Screen height in pixels, read in a field initializer. Such initializers run after the super
     * constructor returns, so context is already set. All panel positions are measured down from
     * this value.
     */
    int maxHeight = context.getResources().getDisplayMetrics().heightPixels;

    private BlendModeListAdapter blendModeAdapter;
    private HorizontalListView blendList;

    private TextureThumbnailListAdapter textureThumbnailAdapter;
    private HorizontalListView textureThumbnailList;
    private FilterProcessManager processManager;

    /**
     * Holds the most recently started task. How many run at once is governed by isImageWorking,
     * not by this reference.
     */
    TextureImageProcessTask processTask;

    /**
     * Decoded texture assets for the first layer and the optional second layer. They are replaced
     * only when a different texture index is processed, so blend, shuffle and hue edits on the
     * same texture reuse them without reloading.
     */
    private Bitmap currentFirstResourceBitmap;
    private Bitmap currentSecondResourceBitmap;
    /**
     * currentTextureBitmapInfo is the fitted and combined texture. currentTextureHueBitmapInfo is
     * its hue-shifted copy when hue is active. currentTextureEffectBitmapInfo is the preview
     * blended with the texture, and its bitmap is what textureImageView shows. Each is released
     * before it is replaced.
     */
    private JBBitmapInfo currentTextureBitmapInfo;
    private JBBitmapInfo currentTextureEffectBitmapInfo;
    private JBBitmapInfo currentTextureHueBitmapInfo;

    /**
     * The pending or running fade of the name label. animateTextView compares against it so that
     * only the newest request ever starts.
     */
    private Animator textViewAnimator;

    private ImageView shuffle;
    private LinearLayout subBottomGroupLayout;
    private LinearLayout subBottomCustomLayout;
    private LinearLayout subSeekBarLayout;

    private ShopView inAppShopView;

    /**
     * inAppBanner stays null when the filter purchase is already owned, and inAppBannerHidden
     * records the intended state. topViewHeight is the image height saved before the banner
     * shrinks the images, and it is used to restore them when the banner hides.
     */
    private InAppBanner inAppBanner;
    private boolean inAppBannerHidden;
    private int topViewHeight;

    private JBTextureListLayout textureListLayout;
    
    private ProgressLayout circleProgressBar;

    /**
     * Returns false, so this controller uses the plain texture list and a single opacity slider.
     * The constructor calls it, so an override must not depend on subclass fields, which are not
     * yet set at that point.
     */
    public boolean defaultHueSeekBar() {
        return false;
    }

    /**
     * The title comes from JBResource, and the log string below is also sent as the shop's
     * accessPoint option.
     */
    public String defaultTitleString() {
        return JBResource.getString("filter_texture");
    }

    public String defaultLogString() {
        return "Texture";
    }

    // Constructor
    public ActionTextureController(Context context, RootControllerViewHolder rootHolder, ActionControllerDelegate delegate) {
        // The shared static TextureController.textureList is chosen here, before any list or
        // adapter is built, because thumbnails, apply and processImage all read that field. The
        // hue slider label is added only in the branch that picks the light-leak list.
        super(context, rootHolder, delegate);

        // Title String
        title.add(defaultTitleString());
        functionTextList.addAll(title);

        // Create seeker text list
        if (defaultHueSeekBar()) {
            TextureController.textureList = TextureController.storeLightLeakList;
            functionTextList.add(JBResource.getString("adjust_hue"));
        } else {
            TextureController.textureList = TextureController.storeTextureList;
        }
    }

    @Override
    public void init() {
        // Clears files under "/list" through StoreService and creates the manager that
        // setTextureImageProcess uses to orient and fit texture bitmaps to the image size.
        super.init();
        StoreService.sharedInstance().removeDirectoryFiles("/list");
        processManager = new FilterProcessManager();
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();

        // The thumbnail strip height comes from a dimension resource, and the seek bar divider
        // height is read here too, before createBottomGroup adds it into subBottomGroupHeight.
        textureThumbnailHeight = (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_list_height);
        textureThumbnailTotalHeight = textureThumbnailHeight;

        subBottomlineHeight = (int) context.getResources().getDimension(R.dimen.action_sub_bar_line_height);
    }

    //create list layout
    private void createTextureListLayout() {
        // Builds a full-screen texture picker over the action layout, sized to match its parent,
        // and registers this controller for its click, end and close callbacks. willShow calls
        // this each time the screen opens.
        textureListLayout = new JBTextureListLayout(context, titleString);

        RelativeLayout.LayoutParams textureStickyLayoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textureListLayout.setLayoutParams(textureStickyLayoutParams);
        textureListLayout.setOnListener(this);
        actionLayout.addView(textureListLayout);
    }

    // create top layout
    @Override
    protected void createTopLayout() {
        super.createTopLayout();

        createShuffleButton();
    }

    // create shuffle layout
    private void createShuffleButton() {
        // Creates the shuffle button fully transparent at the top-left corner. Adding it at
        // compare's child index places it just below compare in drawing order. It becomes visible
        // only through shuffleImageViewFadeIn once a texture has been processed.
        int adjustTopIconSpacing = (int) context.getResources().getDimension(R.dimen.top_icon_spacing);
        shuffle = new ImageView(context);
        RelativeLayout.LayoutParams shuffleParams =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        shuffleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        shuffleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        shuffleParams.setMargins(adjustTopIconSpacing, adjustTopIconSpacing, 0, 0);
        shuffle.setLayoutParams(shuffleParams);

        shuffle.setOnTouchListener(shuffleTouchListener);
        shuffle.setImageResource(R.drawable.top_shuffle_switch);
        shuffle.setBackgroundResource(R.drawable.top_but_bg_switch);
        float baseAlpha = 0;
        shuffle.setAlpha(baseAlpha);

        int index = actionLayout.indexOfChild(compare);
        actionLayout.addView(shuffle, index);
    }

    //texture show image layout
    private void createImageLayout() {
        // The overlays are built only once. Both image views start with the same preview bitmap
        // and stay invisible until didShow swaps them in for mainPreviewImage. The progress ring
        // is created in its stopped state.
        if (textureImageView == null) {
            previewImageView = new ImageView(context);
            previewImageView.setLayoutParams(getImageViewLayoutParams());
            previewImageView.setImageBitmap(previewBitmapInfo.getBitmap());
            previewImageView.setVisibility(View.INVISIBLE);

            textureImageView = new ImageView(context);
            textureImageView.setLayoutParams(getImageViewLayoutParams());
            textureImageView.setImageBitmap(previewBitmapInfo.getBitmap());
            textureImageView.setVisibility(View.INVISIBLE);

            int progressSize = JBResource.getPxInt(33.0f);
            circleProgressBar = new ProgressLayout(context, ProgressLayout.ProgressStyle.DEFAULT);
            RelativeLayout.LayoutParams circleProgressParams = new RelativeLayout.LayoutParams(progressSize, progressSize);
            circleProgressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            circleProgressBar.setLayoutParams(circleProgressParams);
            circleProgressBar.stopProgress();

            // Adding texture and then preview at the same index, then the ring one slot higher,
            // gives the drawing order mainPreviewImage, previewImageView, progress ring,
            // textureImageView, so the effect bitmap ends up on top.
            int index = actionLayout.indexOfChild(mainPreviewImage) + 1;
            actionLayout.addView(textureImageView, index);
            actionLayout.addView(previewImageView, index);
            actionLayout.addView(circleProgressBar, index+1);
        }

    }

    // InAppShopView open
    private void createShopView() {

        // The options tell the shop where it was opened from and which purchase to target. The
        // view is added without animation and slides in only after its video reports ready, 0.15
        // later on the main thread. The completion then clears the video callback and ends the
        // global event block.
        final HashMap<String, String> shopOptions = new HashMap<String, String>();
        shopOptions.put("accessPoint", defaultLogString());
        shopOptions.put("targetInAppKey", "rookie.iap001.filter");

        inAppShopView = ShopView.presentInAppShopViewWithoutAnimation(rootLayout, shopOptions, null, null);
        inAppShopView.setOnListener(this);
        inAppShopView.setVideoCallback(new ShopUpgradeControl.VideoStateCallback() {
            @Override
            public void videoPrepared() {
                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        ShopView.animateInAppShopView(inAppShopView, shopOptions, new ShopView.Completable() {
                            @Override
                            public void complete(ShopView settingLayout) {
                                inAppShopView.setVideoCallback(null);
                                JBCInteraction.endIgnoringAllEvents();
                            }
                        });
                    }
                }, JBThread.Type.MAIN, 0.15f);
            }
        });
    }

    // create seekbar & bottom layout
    @Override
    protected void addMoreSubLayout() {

        // The seek bar panel starts invisible. didShow parks it at the screen bottom, and the
        // panel animations raise it once a texture is chosen.
        if (seekBarCount > 0) {
            subSeekBarLayout = createSeekBarLayout();
            subSeekBarLayout.setBackgroundColor(Utils.getColor(context, R.color.fx_seekbar_bg));
            subSeekBarLayout.setVisibility(View.INVISIBLE);
            actionLayout.addView(subSeekBarLayout);
        }

        // The order of steps matters here. This container must exist before createBottomGroup adds
        // into it, and createTextView reads the heights that createBottomGroup and
        // createThumbnailListLayout set.
        subBottomCustomLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams sbclParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subBottomCustomLayout.setLayoutParams(sbclParams);
        subBottomCustomLayout.setOrientation(LinearLayout.VERTICAL);
        actionLayout.addView(subBottomCustomLayout);

        // create SubBottom
        createBottomGroup();

        // create texture
        createThumbnailListLayout();

        // create texture name
        createTextView();

        // In-App View (semi, texture name view)
        inAppBannerHidden = true;
        // The banner is built only when the filter purchase is not owned. It is added to
        // rootLayout, not actionLayout, starts invisible, and opens the shop when tapped.
        boolean isOwnedInApp = JBCInAppService.getOwnedInApp("rookie.iap001.filter");
        if (!isOwnedInApp) {
            inAppBanner = InAppBanner.getBanner(context, InAppBanner.Type.FILTER);

            RelativeLayout.LayoutParams inAppBannerLayoutParams =
                    new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, InAppBanner.getBannerHeight(InAppBanner.Type.FILTER));
            inAppBanner.setLayoutParams(inAppBannerLayoutParams);

            inAppBanner.setVisibility(View.INVISIBLE);
            inAppBanner.setOnClickListener(inAppBannerClickListener);

            rootLayout.addView(inAppBanner);
        }
    }

    @Override
    protected void setSubMenuValues() {

        // Slider index 0 is opacity in both branches, from 0 to 1 with a default of 1. In hue
        // mode, index 1 is hue, from -1 to 1 with a default of 0. onProgressChanged and
        // processImage read the values by these indexes.
        if (defaultHueSeekBar()) {
            setSeekBarCount(2);
            seekBarMaxValueList.add(1.0f);
            seekBarMinValueList.add(0.0f);
            seekBarDefaultValueList.add(1.0f);

            seekBarMaxValueList.add(1.0f);
            seekBarMinValueList.add(-1.0f);
            seekBarDefaultValueList.add(0.0f);

            seekBarThumb.add(Utils.getDrawable(context, R.drawable.bar_but_lightleak));
            seekBarThumb.add(Utils.getDrawable(context, R.drawable.bar_but_hue));
        } else {
            setSeekBarCount(1);
            seekBarMaxValueList.add(1.0f);
            seekBarMinValueList.add(0.0f);
            seekBarDefaultValueList.add(1.0f);

            seekBarThumb.add(Utils.getDrawable(context, R.drawable.bar_but_texture));
        }
    }

    @Override
    public void changeToActionFromMenu() {
        // Entering from the menu runs the full willShow sequence, which goes on to show and
        // didShow through the list callbacks.
        willShow();
    }

    /**
     * Builds a vertical container holding the blend mode strip and a divider line. Each child's
     * height is added into subBottomGroupHeight, starting from the field's initial zero.
     */
    private void createBottomGroup() {

        // 레양아웃 생성 및 추가
        subBottomGroupLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams sbglParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subBottomGroupLayout.setLayoutParams(sbglParams);
        subBottomGroupLayout.setOrientation(LinearLayout.VERTICAL);

        // create Blend List
        blendListHeight = (int) context.getResources().getDimension(R.dimen.fx_blend_list_height);
        subBottomGroupHeight += blendListHeight;
        blendModeAdapter = new BlendModeListAdapter(context, RookieType.ActionType.ACTION_FX_TEXTURE);
        blendList = new HorizontalListView(context);
        blendList.setId(JBFeature.generateViewId());
        RelativeLayout.LayoutParams blendListLayoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, blendListHeight);
        blendList.setLayoutParams(blendListLayoutParams);
        blendList.setAdapter(blendModeAdapter);
        blendList.setOnItemClickListener(blendListClickListener);
        blendList.setBackgroundColor(0xFF181A1A);
        // Gives the horizontal list its scroll extent, summed from each blend item's width and
        // spacing by getBlendItemPositionTotalLength. This needs blendModeAdapter, which is
        // assigned just above.
        blendList.setLastPositionX(getBlendItemPositionTotalLength());

        subBottomGroupLayout.addView(blendList);

        // bottom line
        LinearLayout line = new LinearLayout(context);
        LinearLayout.LayoutParams lineParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, subBottomlineHeight);
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(Utils.getColor(context, R.color.adjust_bar_line));
        subBottomGroupLayout.addView(line);
        subBottomGroupHeight += subBottomlineHeight;

        // The group starts hidden and is revealed by subBottomGroupUp or subBottomGroupUpForce
        // once a texture is chosen.
        subBottomGroupLayout.setVisibility(View.INVISIBLE);
        subBottomCustomLayout.addView(subBottomGroupLayout);
    }

    // create thumb-nail layout
    private void createThumbnailListLayout() {
        // The container's height is set to the strip height here. createTextView and every seek
        // bar position read it.
        subBottomCustomLayoutHeight = textureThumbnailTotalHeight;

        textureThumbnailAdapter = new TextureThumbnailListAdapter(context);
        RelativeLayout.LayoutParams textureListLayoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, textureThumbnailTotalHeight);

        textureThumbnailList = new HorizontalListView(context);
        textureThumbnailList.setLayoutParams(textureListLayoutParams);
        textureThumbnailList.setAdapter(textureThumbnailAdapter);
        textureThumbnailList.setOnItemClickListener(textureThumbnailListener);
        textureThumbnailList.setBackgroundColor(0xFF181A1A);

        int itemWidth = (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_size);
        int padding = (int) context.getResources().getDimension(R.dimen.filter_bot_sub_item_padding_short);
        // The scroll extent counts one slot beyond the textures, for the View More item that
        // textureThumbnailListener handles, plus padding at the end. Example: item width 60,
        // padding 5 and 10 textures give (10+60)*11 = 770, plus 10, for 780.
        int totalWidth = (padding * 2 + itemWidth) * (TextureController.textureList.getItemSize()+1);
        totalWidth += (padding * 2);
        textureThumbnailList.setLastPositionX(totalWidth);

        textureThumbnailList.setVisibility(View.INVISIBLE);
        subBottomCustomLayout.addView(textureThumbnailList);
    }

    /*
     * Layout positioning
     */

    // create texture name view
    @Override
    protected void createTextView() {
        // Places the name label above all bottom panels, raised by half a seek bar and a gap.
        // Example: 1920 - 150 - 200 - 110 - 30 - 40 = 1390, with a 60 px seek bar and a 40 px gap.
        super.createTextView();

        // textView y 위치 바꾸기
        float y = maxHeight - subBottomCustomLayoutHeight -  bottomApplyLayoutHeight - subBottomGroupHeight - seekBarHeight * 0.5f - textPositionGapY;
        textView.setY(y);
    }

    /*
     * Compare button touch (PRESS)
     */
    @Override
    protected void onCompareIn() {
        super.onCompareIn();

        // not compare
        textureImageView.setVisibility(View.INVISIBLE);
    }

    /*
     * Compare button touch (PRESS released)
     */
    @Override
    protected void onCompareOut() {
        super.onCompareOut();

        // compare
        textureImageView.setVisibility(View.VISIBLE);
    }


    /*
     * Cancel button clicked main
     */
    @Override
    public void onClickCancel() {
        // Hides the banner with withImages false, so only the banner, shuffle and compare animate,
        // then runs the base cancel.
        hideInAppBannerAnimated(true, null, false);
        super.onClickCancel();
    }


    /*
     * Apply button clicked main
     */
    @Override
    public void onClickApply() {

        // Premium texture selected but not owned
        if (selectTextureIndex > -1 &&
                selectTextureIndex < TextureController.textureList.getItemSize() &&
                TextureController.textureList.getItemInfo(selectTextureIndex).isPremium() &&
                !JBCInAppService.getOwnedInApp("rookie.iap001.filter")) {

            // Invoke in-app purchase UI
            createShopView();
        } else {

            // restore textureImageView's size
            setMainPreviewImageLayoutParams(textureImageView);

            // The image layout was just reset, so the banner hides without animating the images.
            // The premium test above checks bounds first, so -1 and the View More index never
            // reach isPremium.
            hideInAppBannerAnimated(true, null, false);

            // cancel
            if (selectTextureIndex == -1) {
                // With no texture chosen, apply acts as a cancel.
                delegate.actionControllerCancel(true);
            }

            // apply
            else {
                // log
                JBCLog.logEvent(getFlurryEventString(), JBCLog.getParam(getFlurryAllParamString(), TextureController.textureList.getItemInfo(selectTextureIndex).getTextureName()));
                // Logs whether the texture was shuffled: YES for any transform other than None.
                JBCLog.logEvent(getFlurryEventString(), JBCLog.getParam(getFlurryShuffleParamString(), ((currentTransform == JBImageTextureTransformNone)? "NO" : "YES")));

                // Preview Image 처리
                ImageService imageService = ImageService.sharedInstance();
                // The final preview uses the current slider value as the blend opacity. In the
                // live effect bitmap, the texture's default opacity was baked in and the slider
                // changed only view alpha.
                imageService.setPreviewBitmapInfo(setPreviewEffectBitmapInfo(progressValueList.get(0)));

                // Example: if titleString is "Texture" and the texture name is "Dust", the result
                // is "Texture Dust".
                titleString = String.format("%1$s %2$s", titleString, TextureController.textureList.getItemInfo(selectTextureIndex).getTextureName());

                // processImage reads these four keys together with "values" from this map, so the
                // key names must stay in step with it.
                HashMap map = createActionInfoAndProcessMap(progressValueList);
                map.put("TextureList", TextureController.textureList);
                map.put("TextureIndex", selectTextureIndex);
                map.put("BlendMode", currentBlendMode);
                map.put("Shuffle", currentTransform);

                // Cleared before the delegate is told, so a later reopen starts with no texture
                // selected.
                selectTextureIndex = -1;

                delegate.actionControllerDidOK(map);
            }
        }
    }

    /*
     * ActionController will be shown
     */
    @Override
    protected void willShow() {
        super.willShow();

        // Kept hidden until show() runs, so the half-built layout does not appear while the list
        // caches its first views.
        actionLayout.setVisibility(View.INVISIBLE);

        createTextureListLayout();
        createImageLayout();

        textureListLayout.setListScrollLayoutAdapter(selectTextureIndex);

        // Waits until two visible list views are cached, then shows the controller and opens the
        // list at the current selection. didShow runs 0.01 later through JBThread, after the
        // list's show completion.
        textureListLayout.cacheVisibleViewCount(2, new Runnable(){
            @Override
            public void run() {
                ActionTextureController.this.show();

                textureListLayout.showLayout(selectTextureIndex, new Runnable() {
                    @Override
                    public void run() {
                        JBThread.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                ActionTextureController.this.didShow();
                            }
                        }, 0.01f);
                    }
                });

            }
        });
    }

    /*
     * ActionController shown
     */
    @Override
    protected void show() {
        super.show();

        // The apply bar stays hidden while the full-screen list is up, and didShow reveals it. The
        // list background is a blurred capture of rootLayout, and compare starts transparent until
        // a fade-in.
        bottomApplyLayout.setVisibility(View.INVISIBLE);

        textureListLayout.setBackgroundBitmap(getBlurredScreenShot());

        compare.setAlpha(0f);

        actionLayout.setVisibility(View.VISIBLE);

    }

    /*
     * ActionController did show
     */
    @Override
    protected void didShow() {
        super.didShow();
        // Swaps the shared main preview for this controller's two overlays, and willHide reverses
        // the swap.
        mainPreviewImage.setVisibility(View.INVISIBLE);
        previewImageView.setVisibility(View.VISIBLE);
        textureImageView.setVisibility(View.VISIBLE);

        bottomApplyLayout.setVisibility(View.VISIBLE);
        menuTitle.setText(titleString);

        AnimatorSet set = new AnimatorSet();
        // Shrinks the image to leave room only for the thumbnail strip (addValue 0), since no
        // blend group is shown yet.
        set.playTogether(resizeMainTextureView(0));
        set.start();

        // Puts the strip just above the apply bar, parks the seek bar at the screen bottom, and
        // pushes the blend group down by its own height inside the container, ready for the up
        // animations.
        int y = maxHeight - subBottomCustomLayout.getHeight() - bottomApplyLayoutHeight;
        textureThumbnailList.setVisibility(View.VISIBLE);
        subBottomCustomLayout.setY(y);
        subSeekBarLayout.setY(maxHeight);
        subBottomGroupLayout.setVisibility(View.INVISIBLE);
        subBottomGroupLayout.setY(subBottomGroupHeight);

    }

    // Action Controller will hide
    @Override
    protected void willHide() {
        super.willHide();

        // Releases the cached texture, hue and effect bitmap infos built by
        // setTextureImageProcess.
        if (currentTextureBitmapInfo != null) {
            JBImage.releaseBitmapInfo(currentTextureBitmapInfo);
        }

        if (currentTextureHueBitmapInfo != null) {
            JBImage.releaseBitmapInfo(currentTextureHueBitmapInfo);
        }

        if (currentTextureEffectBitmapInfo != null) {
            JBImage.releaseBitmapInfo(currentTextureEffectBitmapInfo);
        }

        // Restores mainPreviewImage and hides this controller's overlays and its top buttons.
        mainPreviewImage.setVisibility(View.VISIBLE);
        previewImageView.setVisibility(View.INVISIBLE);
        textureImageView.setVisibility(View.INVISIBLE);

        shuffle.setVisibility(View.INVISIBLE);
        compare.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void hide() {
        // Replaces the base hide with a 300 ms slide of the seek bar, strip and blend group to the
        // screen's bottom edge.
        hideBlendListAndSeekBarAnimation();
    }

    @Override
    protected void didHide() {
        super.didHide();
    }

    /*****************************
     * Call from controller : onBackPressed
     ******************************/

    // onBackPressed
    @Override
    public boolean onBackPressed() {

        // Back closes the topmost layer first: the full-screen list (as not selected), then the
        // shop. Only when neither is open does it cancel the action. The method always returns
        // true, so the back press is consumed.
        if (textureListLayout.isShown()) {
            onTextureListLayoutClosed(false, null);
        } else if (inAppShopView != null && inAppShopView.isShown()) {
            // When a shared in-app view is open, the shop's own close path is used. Otherwise the
            // shop is released directly through onInAppShopViewClosed.
            if (JBCAbstractInAppView.getSharedInAppView() != null) {
                inAppShopView.onInAppViewClosed(JBCAbstractInAppView.getSharedInAppView());
            } else {
                onInAppShopViewClosed(inAppShopView);
            }
        }

        else {

            // restore textureImageView's size
            setMainPreviewImageLayoutParams(textureImageView);

            hideInAppBannerAnimated(true, null, false);

            delegate.actionControllerCancel(false);
        }

        return true;
    }

    /*****************************
     * OnListener : TexutreListLayout
     ******************************/

    @Override
    public void onTextureListLayoutClicked(int position, Runnable completion) {
        // A pick from the full list scrolls the strip to the same item, resets the shuffle and
        // processes with TouchType.LIST. The list's completion runs once the result is shown.
        updateThumbnailList(position);

        currentTransform = JBImageTextureTransformNone;
        processTask = new TextureImageProcessTask(position, currentTransform, -1, currentHueValue, TouchType.LIST, true, completion);
        processTask.execute();
    }

    @Override
    public void onTextureListLayoutEnded(boolean selected) {
        // Runs when the list finishes, and shows or hides the premium banner for the current
        // selection.
        showHideInAppBanner(selectTextureIndex, true, null);
    }

    @Override
    public void onTextureListLayoutClosed(boolean selected, Runnable completion) {

        AnimatorSet set = new AnimatorSet();

        // selected is true when a finished task closes the list, and that task has already snapped
        // the group and seek bar in place. With no selection but an earlier texture, the group and
        // seek bar slide back up too. With no texture at all, only the strip and compare animate.
        if (selected) {
            set.playTogether(textureListLayout.getHideLayoutAnimatorSet(completion), thumbnailLayoutUp(), shuffleImageViewFadeIn(), compareImageViewFadeIn());
        } else if (selectTextureIndex > -1) {
            subBottomGroupLayout.setVisibility(View.VISIBLE);
            set.playTogether(textureListLayout.getHideLayoutAnimatorSet(completion), thumbnailLayoutUp(), compareImageViewFadeIn(), shuffleImageViewFadeIn(), subBottomGroupUp(), seekBarLayoutUp());
        } else {
            set.playTogether(textureListLayout.getHideLayoutAnimatorSet(completion), thumbnailLayoutUp(), compareImageViewFadeIn());
        }

        set.start();
    }

    /*****************************
     * Preview Image
     ******************************/

    private JBBitmapInfo setPreviewEffectBitmapInfo(float opacity) {
        // Uses the hue copy when it exists. AspectFit textures go through BlendImageSub and all
        // others through BlendImage, the same choice the live preview and processImage make.
        JBBitmapInfo targetTextureBitmapInfo = currentTextureHueBitmapInfo != null ? currentTextureHueBitmapInfo : currentTextureBitmapInfo;
        JBBitmapInfo resultBitmapInfo;

        // texture Fit
        if (TextureController.textureList.getItemInfo(selectTextureIndex).getTextureFill().equals("AspectFit")) {
            resultBitmapInfo = JBImage.BlendImageSub(previewBitmapInfo, targetTextureBitmapInfo, currentBlendMode, opacity);
        } else {
            resultBitmapInfo = JBImage.BlendImage(previewBitmapInfo, targetTextureBitmapInfo, currentBlendMode, opacity);
        }

        return resultBitmapInfo;
    }


    /*****************************
     * Core & Style Process & Seekbar changed
     *****************************/

    private void setTextureImageProcess(int resourcePosition, JBImageTextureTransform form, int blendPosition, float hueValue, boolean isLast) {
        // Runs on the AsyncTask worker thread and writes the shared bitmap fields and adapter
        // selections. beforeSelectPosition is captured first because selectTextureIndex changes
        // below when a new texture is loaded.
        int beforeSelectPosition = selectTextureIndex;

        ArrayList<JBBitmapInfo> resourceInfo = new ArrayList<JBBitmapInfo>();
        Bitmap transBitmap = null;
        int count = 1;

        // keep current texture when no position given
        if (resourcePosition <= -1) {
            // Callers pass -1 to re-run the current texture, as blend changes, shuffles and hue
            // drags do.
            resourcePosition = selectTextureIndex;
        }

        // second texture layer
        if (TextureController.textureList.getItemInfo(resourcePosition).subTexture != null) {
            // A texture with a subTexture gives two layers, which are merged into one further
            // down.
            count++;
        }

        // ready
        currentHueValue = hueValue;

        // get all bitmap
        JBBitmapInfo imageInfo = (isLast)? previewBitmapInfo : tinyBitmapInfo;
        int width, height;

        // imageInfo is the full preview for final renders (isLast) and tinyBitmapInfo for
        // intermediate slider drags. Both branches reduce to that image's own size, because w*h/w
        // is exactly h. Example: 1200x800 gives width 1200 and height 800.
        if (imageInfo.getWidth() > imageInfo.getHeight()) {
            width = imageInfo.getWidth();
            height = (imageInfo.getWidth() * imageInfo.getHeight() / imageInfo.getWidth());

        } else {
            width = (imageInfo.getHeight() * imageInfo.getWidth() / imageInfo.getHeight());
            height = imageInfo.getHeight();
        }

        // select item가 선택안되면 처리안함
        if (resourcePosition > -1 && resourcePosition != beforeSelectPosition) {

            // Preview Bitmap resource
            for (int i=0; i<count; i++) {
                // Assets are decoded, at PREVIEW size, only when a different texture is chosen.
                // Blend, shuffle and hue edits on the same texture reuse the cached bitmaps.
                if (i == 0) {
                    currentFirstResourceBitmap = JBAssetUtil.getTextureBitmap(TextureController.textureList.getItemInfo(resourcePosition).getTextureResourceName(), JBAssetUtil.BitmapType.PREVIEW);
                } else {
                    currentSecondResourceBitmap = JBAssetUtil.getTextureBitmap(TextureController.textureList.getItemInfo(resourcePosition).subTexture.getTextureResourceName(), JBAssetUtil.BitmapType.PREVIEW);
                }
            }

            // 레이아웃 처리
            selectTextureIndex = resourcePosition;

            textureThumbnailAdapter.setSelectItemPosition(resourcePosition);

            // A new texture resets the blend mode to the texture's own blending and highlights
            // that entry in the blend list. An explicit blendPosition below overrides it.
            currentBlendMode = TextureController.textureList.getItemInfo(resourcePosition).getTextureBlending();

            int index = JBImageTextureBlendMode.getBlendIndex(JBImageTextureBlendMode.valueOf(currentBlendMode));
            blendModeAdapter.setSelectItemPosition(index);

        }

        // blend main specifier
        if (blendPosition > -1) {
            // blendPosition indexes JBImageTextureBlendMode, and that constant's name becomes
            // currentBlendMode.
            currentBlendMode = JBImageTextureBlendMode.getValue(blendPosition).toString();
            blendModeAdapter.setSelectItemPosition(blendPosition);
        }

        // core image process
        if (form != null) {
            // Each layer is copied as ARGB_8888 so the cached source survives the recycle at the
            // end of the pass. The copy is oriented by form, then fitted to width x height with
            // that layer's fill mode. The previous pass's oriented bitmap is recycled at the start
            // of the next pass.
            for (int i=0; i<count; i++) {
                if (transBitmap != null) {
                    transBitmap.recycle();
                    transBitmap = null;
                }

                if (i == 0) {
                    Bitmap resource = currentFirstResourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    transBitmap = FilterProcessManager.NeoTextureImage(resource, form, resource.getWidth(), resource.getHeight());
                    resourceInfo.add(processManager.textureTransform(transBitmap, processManager.textureTransformWithModeName(TextureController.textureList.getItemInfo(selectTextureIndex).getTextureFill()), width, height));
                    resource.recycle();

                } else {
                    Bitmap resource = currentSecondResourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    transBitmap = FilterProcessManager.NeoTextureImage(resource, form, resource.getWidth(), resource.getHeight());
                    resourceInfo.add(processManager.textureTransform(transBitmap, processManager.textureTransformWithModeName(TextureController.textureList.getItemInfo(selectTextureIndex).subTexture.getTextureFill()), width, height));
                    resource.recycle();
                }
            }
            // Remembered so that later hue and blend edits, which pass currentTransform back in,
            // keep the shuffle.
            currentTransform = form;
        } else {
            // A null form renders the layers without reorienting them and leaves currentTransform
            // unchanged.
            for (int i=0; i<count; i++) {
                if (transBitmap != null) {
                    transBitmap.recycle();
                    transBitmap = null;
                }

                if (i == 0) {
                    Bitmap resource = currentFirstResourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    transBitmap = FilterProcessManager.NeoTextureImage(resource, JBImageTextureTransformNone, resource.getWidth(), resource.getHeight());
                    resourceInfo.add(processManager.textureTransform(transBitmap, processManager.textureTransformWithModeName(TextureController.textureList.getItemInfo(selectTextureIndex).getTextureFill()), width, height));
                    resource.recycle();

                } else {
                    Bitmap resource = currentSecondResourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    transBitmap = FilterProcessManager.NeoTextureImage(resource, JBImageTextureTransformNone, resource.getWidth(), resource.getHeight());
                    resourceInfo.add(processManager.textureTransform(transBitmap, processManager.textureTransformWithModeName(TextureController.textureList.getItemInfo(selectTextureIndex).subTexture.getTextureFill()), width, height));
                    resource.recycle();
                }
            }
        }

        // release current texture bitmap info
        if (currentTextureBitmapInfo != null) {
            // Released before rebuilding, so each edit holds one combined texture.
            JBImage.releaseBitmapInfo(currentTextureBitmapInfo);
            currentTextureBitmapInfo = null;
        }

        // blend the two texture layers into one
        if (resourceInfo.size() == 2) {
            // Two layers merge using the texture's own blending and opacity, and a single layer is
            // kept as it is. The loop after this releases every layer info except the one kept.
            currentTextureBitmapInfo = JBImage.BlendImageSub(resourceInfo.get(0), resourceInfo.get(1), TextureController.textureList.getItemInfo(selectTextureIndex).getTextureBlending(), TextureController.textureList.getItemInfo(selectTextureIndex).getTextureOpacity());
        } else {
            currentTextureBitmapInfo = resourceInfo.get(0);
        }

        // for each release
        for (JBBitmapInfo textureResourceInfo : resourceInfo) {
            if (textureResourceInfo != currentTextureBitmapInfo) {
                JBImage.releaseBitmapInfo(textureResourceInfo);
            }
        }
        resourceInfo.clear();

        JBBitmapInfo targetTextureBitmapInfo;

        // release current texture hue bitmap info
        if (currentTextureHueBitmapInfo != null) {
            JBImage.releaseBitmapInfo(currentTextureHueBitmapInfo);
            currentTextureHueBitmapInfo = null;
        }

        // hue action
        if (defaultHueSeekBar() && hueValue != 0) {
            // The hue shift applies only when defaultHueSeekBar() is true and the value is
            // nonzero. Otherwise the plain texture is blended.
            currentTextureHueBitmapInfo = JBImage.HueSaturation(hueValue, 0.0f, currentTextureBitmapInfo);
            targetTextureBitmapInfo = currentTextureHueBitmapInfo;
        } else {
            targetTextureBitmapInfo = currentTextureBitmapInfo;
        }

        // release current texture effect bitmap info
        if (currentTextureEffectBitmapInfo != null) {
            JBImage.releaseBitmapInfo(currentTextureEffectBitmapInfo);
            currentTextureEffectBitmapInfo = null;
        }

        // blend or blendSub
        if (TextureController.textureList.getItemInfo(selectTextureIndex).getTextureFill().equals("AspectFit")) {
            // The effect uses the texture's default opacity. The opacity slider is applied
            // separately as textureImageView alpha, and becomes a blend opacity only at apply.
            currentTextureEffectBitmapInfo = JBImage.BlendImageSub(imageInfo, targetTextureBitmapInfo, currentBlendMode, TextureController.textureList.getItemInfo(selectTextureIndex).getTextureOpacity());
        } else {
            currentTextureEffectBitmapInfo = JBImage.BlendImage(imageInfo, targetTextureBitmapInfo, currentBlendMode, TextureController.textureList.getItemInfo(selectTextureIndex).getTextureOpacity());
        }
    }

    // task image process
    private class TextureImageProcessTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The task fields capture the edit at construction. beforePosition takes a copy of
         * selectTextureIndex at that moment, before the background step can change it.
         */
        private int resourcePosition;
        private JBImageTextureTransform form;
        private int blendPosition;
        private int beforePosition;
        private boolean isLast;
        private float hueValue;
        private TouchType touchType;
        private Runnable completion;

        public TextureImageProcessTask(int resourcePosition, JBImageTextureTransform form, int blendPosition, float hueValue, TouchType touchType, boolean isLast) {
            this(resourcePosition, form, blendPosition, hueValue, touchType, isLast, null);
        }

        /**
         * Sets isImageWorking on the calling thread before execute, so a second tap that arrives
         * before the background step starts is already blocked.
         */
        public TextureImageProcessTask(int resourcePosition, JBImageTextureTransform form, int blendPosition, float hueValue, TouchType touchType, boolean isLast, Runnable completion) {
            this.resourcePosition = resourcePosition;
            this.form = form;
            this.blendPosition = blendPosition;
            this.beforePosition = selectTextureIndex;
            this.isLast = isLast;
            this.hueValue = hueValue;
            this.touchType = touchType;
            this.completion = completion;

            isImageWorking = true;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Rebuilds all bitmaps off the UI thread, then returns the effect bitmap held in the
            // shared field.
            setTextureImageProcess(resourcePosition, form, blendPosition, hueValue, isLast);

            return currentTextureEffectBitmapInfo.getBitmap();
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // set effect bitmap
            if (result != null) {
                textureImageView.setImageBitmap(result);
            } else {
                return;
            }

            // view processing when activity touch
            if (resourcePosition > -1) {

                // blend list scroll position handle
                if (touchType == TouchType.THUMBNAIL) {
                    // The blend list scrolls to the texture's default blend mode: animated over
                    // 200 for thumbnail taps, and at once for list picks.
                    updateBlendList(resourcePosition, 200);
                } else {
                    updateBlendList(resourcePosition, 0);
                }
            }

            // list update
            blendModeAdapter.notifyDataSetChanged();
            // The adapters redraw the new thumbnail and blend selections set in the background
            // step.
            textureThumbnailAdapter.notifyDataSetChanged();

            // For list picks, the panels snap into place while the full-screen list still covers
            // them. The remaining animations run in animationRunnable.
            checkBottomSubViewAnimationPrepared(resourcePosition, beforePosition, touchType);

            Runnable animationRunnable = new Runnable() {
                @Override
                public void run() {

                    // self completion
                    if (completion != null) {
                        completion.run();
                    }

                    // layout animation visible
                    checkBottomSubViewAnimation(resourcePosition, beforePosition, touchType);
                }
            };

            // close the texture list first if it is open
            if (textureListLayout.isShown()) {
                // An open list is closed first, with the runnable as its completion, so the panel
                // animations start only after the list hides.
                onTextureListLayoutClosed(true, animationRunnable);
            } else {
                animationRunnable.run();
            }

            // Cleared once the UI work has started, not when the animations finish.
            isImageWorking = false;
        }
    }

    /**
     * Only LIST touches act here. The blend group, seek bar and image size are set without
     * animation because the full-screen list still covers them. Tasks created with
     * resourcePosition -1 never reach these branches.
     */
    private void checkBottomSubViewAnimationPrepared(int currentPosition, int beforePosition, TouchType touchType) {
        // blend list & seekbar Up
        if (subBottomGroupLayout.getVisibility() == View.INVISIBLE && currentPosition > -1 && touchType == TouchType.LIST) {
            subBottomGroupLayout.setVisibility(View.VISIBLE);
            subBottomGroupUpForce();
            seekBarLayoutUpForce();
            resizeMainTextureViewForce(subBottomGroupHeight);
        }

        // seekbar Up
        if (subSeekBarLayout.getVisibility() == View.INVISIBLE && currentPosition > -1 && touchType == TouchType.LIST) {
            subSeekBarLayout.setVisibility(View.VISIBLE);
            seekBarLayoutUpForce();
        }
    }

    // text to seekbar layout animation
    private void checkBottomSubViewAnimation(int currentPosition, int beforePosition, TouchType touchType) {
        // Gathers all panel animations into one set that plays together while global touch input
        // is ignored. currentPosition is the task's own resourcePosition, so -1 tasks (blend,
        // shuffle, slider) skip every branch that tests for a position.
        ArrayList<Animator> animationList = new ArrayList<Animator>();

        // blend list & seekbar Up
        if (subBottomGroupLayout.getVisibility() == View.INVISIBLE && currentPosition > -1 && touchType != TouchType.LIST) {

            // A thumbnail tap with the group hidden raises the group and the seek bar and shrinks
            // the image by the group height.
            subBottomGroupLayout.setVisibility(View.VISIBLE);

            animationList.add(subBottomGroupUp());
            animationList.add(seekBarLayoutUp());

            animationList.add(resizeMainTextureView(subBottomGroupHeight));

        }

        // preview bounce animation
        if (subBottomGroupLayout.getVisibility() == View.VISIBLE && currentPosition > -1 && touchType == TouchType.LIST) {

            // A list pick with the group already up gets a bounce instead. Both images scale to
            // 1.025 times their current scale over 250 ms, then back over 300 ms, so a scale of
            // 1.0 peaks at 1.025.
            float default0ScaleX = textureImageView.getScaleX();
            float default0ScaleY = textureImageView.getScaleY();
            float default1ScaleX = previewImageView.getScaleX();
            float default1ScaleY = previewImageView.getScaleY();

            AnimatorSet animatorSet = new AnimatorSet();

            AnimatorSet sizeLargeAnimatorSet = new AnimatorSet();
            Animator sizeLargeAnimator0 = JBAnimator.getObjectAnimator(textureImageView, new PropertyValuesHolder[]{JBAnimator.getScaleXHolder(1.025f*default0ScaleX), JBAnimator.getScaleYHolder(1.025f*default0ScaleY)});
            Animator sizeLargeAnimator1 = JBAnimator.getObjectAnimator(previewImageView, new PropertyValuesHolder[]{JBAnimator.getScaleXHolder(1.025f*default1ScaleX), JBAnimator.getScaleYHolder(1.025f*default1ScaleY)});

            AnimatorSet sizeDefaultAnimatorSet = new AnimatorSet();
            Animator sizeDefaultAnimator0 = JBAnimator.getObjectAnimator(textureImageView, new PropertyValuesHolder[]{JBAnimator.getScaleXHolder(default0ScaleX), JBAnimator.getScaleYHolder(default0ScaleY)});
            Animator sizeDefaultAnimator1 = JBAnimator.getObjectAnimator(previewImageView, new PropertyValuesHolder[]{JBAnimator.getScaleXHolder(default1ScaleX), JBAnimator.getScaleYHolder(default1ScaleY)});

            sizeLargeAnimatorSet.playTogether(sizeLargeAnimator0, sizeLargeAnimator1);
            sizeDefaultAnimatorSet.playTogether(sizeDefaultAnimator0, sizeDefaultAnimator1);

            sizeLargeAnimatorSet.setDuration(250);
            sizeDefaultAnimatorSet.setDuration(300);

            animatorSet.playSequentially(sizeLargeAnimatorSet, sizeDefaultAnimatorSet);
            animationList.add(animatorSet);
        }

        // seekbar up or down
        if (subSeekBarLayout.getVisibility() == View.INVISIBLE && currentPosition > -1 && isSubSeekbarShown) {

            // List picks already raised the seek bar in checkBottomSubViewAnimationPrepared, so
            // only other touches animate it here.
            if (touchType != TouchType.LIST ) {
                subSeekBarLayout.setVisibility(View.VISIBLE);
                animationList.add(seekBarLayoutUp());
            }
        }

        else if (subSeekBarLayout.getVisibility() == View.VISIBLE && beforePosition == currentPosition && isSubSeekbarShown && !touchType.isFilterTouch()) {

            // Slides the seek bar down by seekBarCount bar heights, then sets it invisible when
            // the slide ends.
            Animator anim = seekBarLayoutDown();
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    subSeekBarLayout.setVisibility(View.INVISIBLE);
                }
            });
            animationList.add(anim);
        }

        // text animation
        if (touchType.isFilterTouch() && currentPosition != beforePosition) {
            // Shows "title name", such as "Texture Dust", only when a different texture was
            // picked.
            String textureName = titleString + " " + TextureController.textureList.getItemInfo(currentPosition).getTextureName();
            animateTextView(textureName);
        }

        // blend mode name text animation
        if (touchType == TouchType.BLEND) {
            // Blend taps flash the blend mode name in upper case.
            animateTextView(currentBlendMode.toUpperCase());
        }

        // shuffle appear
        if (shuffle.getAlpha() == 0) {
            // The shuffle button fades in whenever its alpha is exactly 0, as it is after it is
            // created.
            animationList.add(ActionTextureController.this.shuffleImageViewFadeIn());
        }

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animationList);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Touches stay blocked for the whole set and are restored when it ends.
                JBCInteraction.beginIgnoringAllEvents();
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                JBCInteraction.endIgnoringAllEvents();
            }
        });

        set.start();
    }

    // seekbar change event (force change)
    @Override
    public void onProgressChanged(SeekBar seekBar, float value, int intValue, boolean isLast) {

        // progress text effects (not use dismiss, but use alpha)
        cancelTextView();
        // Cancels any pending name fade and keeps the label fully visible while dragging.
        textView.setAlpha(1.0f);

        super.onProgressChanged(seekBar, value, intValue, isLast);

        // While a task runs, intermediate drag values are dropped. The final value (isLast) is
        // always handled, so the last position is rendered.
        if (!isImageWorking || isLast) {

            int position = seekBarList.indexOf(seekBar);

            // alpha value change
            if (position == 0) {
                // Opacity changes only the overlay's alpha, with no reprocessing. For example, 0.5
                // shows half texture and half plain preview.
                textureImageView.setAlpha(value);
            }

            // texture filter process
            else {
                // Hue re-runs the pipeline on the current texture with the slider's value, using
                // the small image until isLast.
                processTask = new TextureImageProcessTask(-1, currentTransform, -1, progressValueList.get(1), TouchType.NONE, isLast);
                processTask.execute();
            }
        }
    }

    // get current view screenshot values
    private Bitmap getBlurredScreenShot() {
        // Captures rootLayout blurred, for use as the full-screen list's background, with the blur
        // arguments passed to JBImage as given.
        return JBImage.getBlurredScreenShot(context, rootLayout, 13, 13, 13, 0.5f);
    }

    // release action controller
    @Override
    public void dismiss() {
        // Recycles the bitmap from the overlay's drawing cache and drops the view reference. It
        // then clears the thumbnail cache, resets the selection and removes the banner from its
        // parent before the base dismiss.
        if (textureImageView != null) {
            textureImageView.buildDrawingCache();
            Bitmap removeBitmap = textureImageView.getDrawingCache();

            textureImageView = null;

            if (removeBitmap != null) {
                removeBitmap.recycle();
            }
        }

        textureThumbnailAdapter.memoryClear();

        selectTextureIndex = -1;

        if (inAppBanner != null && inAppBanner.getParent() != null && inAppBanner.getParent() instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup)inAppBanner.getParent();
            parentViewGroup.removeView(inAppBanner);
            inAppBanner = null;
        }

        super.dismiss();
    }

    // length between the specified position of the blendList and the origin.
    private float getBlendItemPositionLength(int position) {
        // Sums the widths of the items before position. The first item has startSpacing on its
        // left, the last has it on its right, and the rest use left and right spacing; item widths
        // are truncated to int. Example: start 20, sides 8 and widths 50 and 60 give
        // (20+8+50)+(8+8+60) = 154 for position 2, and position 0 gives 0.
        float total = 0;
        int startSpacing = (int) context.getResources().getDimension(R.dimen.fx_blend_list_text_item_start_spacing);
        int leftSpacing = (int) context.getResources().getDimension(R.dimen.adjust_blend_item_default_left_spacing);
        int rightSpacing = (int) context.getResources().getDimension(R.dimen.adjust_blend_item_default_right_spacing);

        for (int i=0; i<position; i++) {
            int itemWidth = 0;

            if (i == 0) {
                itemWidth += startSpacing + rightSpacing;
            } else if (i == blendModeAdapter.getCount()-1) {
                itemWidth += leftSpacing + startSpacing;
            } else {
                itemWidth += leftSpacing + rightSpacing;
            }

            itemWidth += (int)blendModeAdapter.getItemWidth(i);
            total += itemWidth;
        }

        return total;
    }

    // total length of item of the blendList
    private int getBlendItemPositionTotalLength() {
        // Runs the same per-item sum over every item, giving the list's full scroll extent.
        int total = 0;
        int startSpacing = (int) context.getResources().getDimension(R.dimen.fx_blend_list_text_item_start_spacing);
        int leftSpacing = (int) context.getResources().getDimension(R.dimen.adjust_blend_item_default_left_spacing);
        int rightSpacing = (int) context.getResources().getDimension(R.dimen.adjust_blend_item_default_right_spacing);

        for (int i=0; i<blendModeAdapter.getCount(); i++) {
            int itemWidth = 0;
            if (i == 0) {
                itemWidth += startSpacing + rightSpacing;
            } else if (i == blendModeAdapter.getCount()-1) {
                itemWidth += leftSpacing + startSpacing;
            } else {
                itemWidth += leftSpacing + rightSpacing;
            }
            itemWidth += (int)blendModeAdapter.getItemWidth(i);

            total += itemWidth;
        }
        return total;
    }

    /**
     * Event and parameter names that onClickApply uses for logging.
     */
    protected String getFlurryEventString() {return "Texture";}
    protected String getFlurryAllParamString() {return "AllTexture";}
    protected String getFlurryShuffleParamString() {return "TextureShuffle";}

    // blend list animateScrollTo
    private void updateBlendList(int position, final int duration) {
        final int index;

        // get position value
        String defaultBlendString = TextureController.textureList.getItemInfo(position).getTextureBlending();
        // Looks up the blend index from the texture's default blending, not from currentBlendMode.
        index = JBImage.JBImageTextureBlendMode.getBlendIndex(JBImage.JBImageTextureBlendMode.valueOf(defaultBlendString));

        // Deferred 0.01 through JBThread. The offset is computed inside the runnable, when it
        // runs.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                blendList.scrollTo((int) getBlendItemPositionLength(index), duration);
            }
        }, 0.01f);
    }

    // thumb-nail list animateScrollTo
    private void updateThumbnailList(int position) {
        final float scrollX;
        int itemWidth = (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_size);
        int padding = (int) context.getResources().getDimension(R.dimen.filter_bot_sub_item_padding_short);

        // Gives the item's left edge: each slot is itemWidth plus padding on both sides. Example:
        // width 60, padding 5 and position 3 give 210.
        scrollX = (itemWidth + (padding*2)) * position;

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                textureThumbnailList.scrollTo((int) scrollX);
            }
        }, 0.01f);
    }

    // resize mainTextureView
    private Animator resizeMainTextureView(int addValue) {
        // Animates mainPreviewImage's height to the room left above the apply bar, the thumbnail
        // strip and addValue. Each frame also recomputes both overlays' params from it. Example:
        // 1920 - 200 - 150 - 0 = 1570, or 1460 with addValue 110.
        int currentHeight = mainPreviewImage.getHeight();
        int targetHeight = maxHeight - bottomApplyLayoutHeight - textureThumbnailTotalHeight - addValue;
        ValueAnimator anim = ValueAnimator.ofInt(currentHeight, targetHeight);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mainPreviewImage.getLayoutParams();
                layoutParams.height = val;
                mainPreviewImage.setLayoutParams(layoutParams);
                previewImageView.setLayoutParams(getImageViewLayoutParams());
                textureImageView.setLayoutParams(getImageViewLayoutParams());
            }
        });

        return anim;
    }

    private void resizeMainTextureViewForce(int addValue) {
        // Uses the same target as resizeMainTextureView but sets it at once. The overlays are
        // updated 0.01 later through JBThread.
        int targetHeight = maxHeight - bottomApplyLayoutHeight - textureThumbnailTotalHeight - addValue;
        ViewGroup.LayoutParams layoutParams = mainPreviewImage.getLayoutParams();
        layoutParams.height = targetHeight;
        mainPreviewImage.setLayoutParams(layoutParams);

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                previewImageView.setLayoutParams(getImageViewLayoutParams());
                textureImageView.setLayoutParams(getImageViewLayoutParams());
            }
        }, 0.01f);
    }

    // Shuffle Change animation
    private Animator shuffleImageViewFadeOut() {
        // Each fade runs 300 ms from a fixed start value, so starting one mid-fade first jumps to
        // that start.
        return ObjectAnimator.ofFloat(shuffle, "alpha", 1f, 0f).setDuration(300);
    }

    // Shuffle Change animation
    private Animator shuffleImageViewFadeIn() {
        return ObjectAnimator.ofFloat(shuffle, "alpha", 0f, 1f).setDuration(300);
    }

    // Compare transition animation
    private Animator compareImageViewFadeOut() {
        return ObjectAnimator.ofFloat(compare, "alpha", 1f, 0f).setDuration(300);
    }

    // Compare transition animation
    private Animator compareImageViewFadeIn() {
        return ObjectAnimator.ofFloat(compare, "alpha", 0f, 1f).setDuration(300);
    }

    // blend list Up animation
    private Animator subBottomGroupUp() {
        // Y is measured inside subBottomCustomLayout, so the group rises from its own height down
        // to 0.
        int subBottomGroupStartY = subBottomGroupHeight;
        int subBottomGroupEndY = 0;

        return ObjectAnimator.ofFloat(subBottomGroupLayout, "y", subBottomGroupStartY, subBottomGroupEndY).setDuration(300);
    }

    private void subBottomGroupUpForce() {
        int subBottomGroupEndY = 0;
        // Sets translationY rather than y, with no animation.
        subBottomGroupLayout.setTranslationY(subBottomGroupEndY);
    }

    // seekbar layout Up animation
    private Animator seekBarLayoutUp() {
        // The seek bar layout, all its seekBarCount bars, rises from the top of the strip to just
        // above the blend group. Example with one bar: 1920-200-150 = 1570, then 1570-110-60 = 1400.
        int seekBarStartY = maxHeight - bottomApplyLayoutHeight - subBottomCustomLayoutHeight;
        int seekBarEndY = maxHeight - bottomApplyLayoutHeight - subBottomCustomLayoutHeight - subBottomGroupHeight - seekBarCount * seekBarHeight;

        return ObjectAnimator.ofFloat(subSeekBarLayout, "y", seekBarStartY, seekBarEndY).setDuration(300);
    }

    private void seekBarLayoutUpForce() {
        // Snaps the seek bar to the raised position that seekBarLayoutUp ends at, through
        // translationY.
        int seekBarEndY = maxHeight - bottomApplyLayoutHeight - subBottomCustomLayoutHeight - subBottomGroupHeight - seekBarCount * seekBarHeight;
        subSeekBarLayout.setTranslationY(seekBarEndY);
    }

    // seekbar layout down animation
    private Animator seekBarLayoutDown() {
        // Lowers the seek bar by seekBarCount bar heights to the blend group's level. Example:
        // from 1400 to 1460 with one 60 px bar.
        int seekBarStartY = maxHeight - bottomApplyLayoutHeight - subBottomCustomLayoutHeight - subBottomGroupHeight - seekBarCount * seekBarHeight;
        int seekBarEndY = maxHeight - bottomApplyLayoutHeight - subBottomCustomLayoutHeight - subBottomGroupHeight;

        return ObjectAnimator.ofFloat(subSeekBarLayout, "y", seekBarStartY, seekBarEndY).setDuration(300);

    }

    private void seekBarLayoutDownForce() {
        int seekBarEndY = maxHeight - bottomApplyLayoutHeight - subBottomCustomLayoutHeight - subBottomGroupHeight;
        subSeekBarLayout.setTranslationY(seekBarEndY);
    }

    // thumb-nail layout thumbnailLayoutUp animation (blend layout up)
    private Animator thumbnailLayoutUp() {
        // The strip rises by one thumbnail height to sit below the blend group inside the
        // container. Example: heights 150 and 110 move it from 260 to 110.
        int thumbnailStartY = textureThumbnailHeight + subBottomGroupHeight;
        int thumbnailEndY = subBottomGroupHeight;

        return ObjectAnimator.ofFloat(textureThumbnailList, "y", thumbnailStartY, thumbnailEndY).setDuration(300);
    }

    private void thumbnailLayoutUpForce() {
        int thumbnailEndY = subBottomGroupHeight;
        textureThumbnailList.setTranslationY(thumbnailEndY);
    }

    // hide blendList & Bar animation
    private void hideBlendListAndSeekBarAnimation() {
        // All three panels slide together to the screen height, off the bottom, over 300 ms.
        int distance = context.getResources().getDisplayMetrics().heightPixels;

        ObjectAnimator seekBarTranslateY = ObjectAnimator.ofFloat(subSeekBarLayout, "y", distance);
        ObjectAnimator subBottomCustomTranslateY = ObjectAnimator.ofFloat(subBottomCustomLayout, "y", distance);
        ObjectAnimator subBottomGroupTranslateY = ObjectAnimator.ofFloat(subBottomGroupLayout, "y", distance);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(seekBarTranslateY, subBottomCustomTranslateY, subBottomGroupTranslateY);
        set.setDuration(300);
        set.start();
    }

    // AnimateTextView
    private void animateTextView(String text) {
        // Default fade: 0.3 long, starting 0.7 after the text appears.
        animateTextView(text, 0.3f, 0.7f);
    }

    private void animateTextView(String text, float duration, float delay) {

        cancelTextView();

        textView.setText(text);
        textView.setAlpha(1.0f);
        textView.setVisibility(View.VISIBLE);

        Animator animator = AnimatorCreator.createAlphaAnimator(textView, 1.0f, 0.0f, null);
        AnimatorSet animatorSet = new AnimatorSet();

        // Duration here is in seconds, so 0.3 becomes 300 ms.
        animator.setDuration((long) (1000.0f * duration));

        animatorSet.play(animator);
        textViewAnimator = animatorSet;
        // Token for the delayed start. A newer animateTextView or a cancelTextView replaces
        // textViewAnimator, so the stale start is skipped.
        final Animator nowTextViewAnimator = textViewAnimator;

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (textViewAnimator == nowTextViewAnimator) {
                    textViewAnimator.start();
                }
            }
        }, delay);
    }

    // Cancel pending text view animation and hide the text
    private void cancelTextView() {
        if (textViewAnimator != null) {
            // Listeners are removed before end() so ending does not fire them, and the text is
            // then hidden at once.
            textViewAnimator.removeAllListeners();
            textViewAnimator.end();
            textViewAnimator.cancel();
            textViewAnimator = null;
            textView.setAlpha(0.0f);
        }
    }

    // 프리미엄 필터 선택시 인앱 배너 띄우고 옮기기
    private void showHideInAppBanner(int position, boolean animated, Runnable completion) {
        // A premium texture that is not owned shows the banner. Any other position, including -1
        // and the View More index, hides the banner if it is visible.
        if (position > -1 && position < TextureController.textureList.getItemSize() && TextureController.textureList.getItemInfo(position).isPremium() && !JBCInAppService.getOwnedInApp("rookie.iap001.filter")) {
            showInAppBannerAnimated(animated, completion);
        } else {
            if (inAppBanner != null && inAppBanner.isShown()) {
                hideInAppBannerAnimated(animated, completion);
            }
        }
    }

    private void showInAppBannerAnimated(boolean animated) {
        showInAppBannerAnimated(animated, null);
    }

    private void showInAppBannerAnimated(boolean animated, Runnable completion) {
        if (inAppBanner != null) {
            // Records whether the banner was hidden before setting the intended state to shown.
            final boolean viewInAppBannerHidden = !inAppBanner.isShown();
            inAppBannerHidden = false;

            if (animated) {

                if (inAppBanner.isShown()) {
                    // When the banner is already on screen, it only plays its own animation with
                    // the completion.
                    inAppBanner.animate(completion);
                }

                else {
                    inAppBanner.setVisibility(View.VISIBLE);

                    if (viewInAppBannerHidden != inAppBannerHidden) {

                        // Saves the image height for restoring later, then caps it so the images
                        // fit above the panels with a 5% margin and the banner. Example:
                        // (1920-200-150-110)*0.95 = 1387, minus a 100 px banner gives 1287. A 1300
                        // image shrinks to 1287 and moves down (1300-1287+100)/2 = 56; a smaller
                        // image moves 50.
                        topViewHeight = previewImageView.getHeight();

                        int bannerHeight = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);

                        int moveHeight;

                        int maxViewHeight = (int) ((maxHeight -  bottomApplyLayoutHeight - subBottomCustomLayoutHeight - subBottomGroupHeight) * 0.95f - bannerHeight);

                        final ArrayList<Animator> animators = new ArrayList<Animator>();

                        if (topViewHeight > maxViewHeight) {
                            animators.add(createResizeAnimator(previewImageView, topViewHeight, maxViewHeight));
                            animators.add(createResizeAnimator(textureImageView, topViewHeight, maxViewHeight));
                            moveHeight = (topViewHeight - maxViewHeight + bannerHeight) / 2;
                        } else {
                            moveHeight = bannerHeight / 2;
                        }

                        final float to = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);

                        final int moveY = moveHeight;

                        // Over 0.4, the images move down by moveY, shuffle and compare move down
                        // by the banner height, and the banner slides in from minus its height to
                        // 0. The layout params are reset at the end, before the completion runs.
                        JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() {
                            @Override
                            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> holders, List<Animator> animatorList) {
                                animatorList.addAll(animators);

                                holders.add(JBAnimator.getVVH(previewImageView, JBAnimator.getTranslationYHolder(moveY)));
                                holders.add(JBAnimator.getVVH(textureImageView, JBAnimator.getTranslationYHolder(moveY)));

                                holders.add(JBAnimator.getVVH(shuffle, JBAnimator.getTranslationYHolder(to)));
                                holders.add(JBAnimator.getVVH(compare, JBAnimator.getTranslationYHolder(to)));

                                holders.add(JBAnimator.getVVH(inAppBanner, JBAnimator.getTranslationYHolder(-InAppBanner.getBannerHeight(InAppBanner.Type.FILTER), 0)));
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                setMainPreviewImageLayoutParams(textureImageView);

                                if (completion != null) {
                                    completion.run();
                                }
                            }
                        });
                    } else {

                        // Immediate placement: the images shorten by the banner height and sit
                        // just below it, and shuffle and compare do the same.
                        topViewHeight = previewImageView.getHeight();

                        float top = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
                        previewImageView.getLayoutParams().height = topViewHeight - InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
                        previewImageView.setY(top);
                        previewImageView.requestLayout();

                        textureImageView.getLayoutParams().height = topViewHeight - InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
                        textureImageView.setY(top);
                        textureImageView.requestLayout();

                        shuffle.setY(top);
                        compare.setY(top);

                        setMainPreviewImageLayoutParams(textureImageView);

                        if (completion != null) {
                            completion.run();
                        }
                    }
                }

            }

            // 0: 비 애니메이션
            else {
                // Non-animated show, with the same placement as the immediate branch above.
                inAppBanner.setVisibility(View.VISIBLE);

                topViewHeight = previewImageView.getHeight();

                float top = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
                previewImageView.getLayoutParams().height = topViewHeight - InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
                previewImageView.setY(top);
                previewImageView.requestLayout();

                textureImageView.getLayoutParams().height = topViewHeight - InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
                textureImageView.setY(top);
                textureImageView.requestLayout();

                shuffle.setY(top);
                compare.setY(top);

                setMainPreviewImageLayoutParams(textureImageView);

                if (completion != null) {
                    completion.run();
                }
            }
        }
    }

    private void hideInAppBannerAnimated(boolean animated) {
        hideInAppBannerAnimated(animated, null);
    }

    private void hideInAppBannerAnimated(boolean animated, Runnable completion) {
        // This two-argument form also restores the image views (withImages true).
        hideInAppBannerAnimated(animated, completion, true);
    }

    private void hideInAppBannerAnimated(boolean animated, Runnable completion, final boolean withImages) {
        if (inAppBanner != null) {

            // A mismatch means the banner was on screen, so the slide-out runs. Otherwise only the
            // images are reset.
            final boolean viewInAppBannerHidden = !inAppBanner.isShown();
            inAppBannerHidden = true;

            if (animated) {
                if (viewInAppBannerHidden != inAppBannerHidden) {
                    final ArrayList<Animator> animators = new ArrayList<Animator>();

                    // The images grow back from their current height to the topViewHeight saved
                    // when the banner appeared.
                    if (withImages) {
                        int currentHeight = previewImageView.getHeight();
                        animators.add(createResizeAnimator(previewImageView, currentHeight, topViewHeight));
                        animators.add(createResizeAnimator(textureImageView, currentHeight, topViewHeight));
                    }

                    JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> holders, List<Animator> animatorList) {

                            if (withImages) {
                                animatorList.addAll(animators);

                                holders.add(JBAnimator.getVVH(previewImageView, JBAnimator.getTranslationYHolder(0)));
                                holders.add(JBAnimator.getVVH(textureImageView, JBAnimator.getTranslationYHolder(0)));
                            }

                            holders.add(JBAnimator.getVVH(shuffle, JBAnimator.getTranslationYHolder(0)));
                            holders.add(JBAnimator.getVVH(compare, JBAnimator.getTranslationYHolder(0)));

                            holders.add(JBAnimator.getVVH(inAppBanner, JBAnimator.getTranslationYHolder(-InAppBanner.getBannerHeight(InAppBanner.Type.FILTER))));
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // Null check, because dismiss and onInAppShopViewPurchased can set the
                            // field to null before the animation ends.
                            if (inAppBanner != null) {
                                inAppBanner.setVisibility(View.INVISIBLE);
                            }

                            if (withImages) {
                                setMainPreviewImageLayoutParams(textureImageView);
                            }

                            if (completion != null) {
                                completion.run();
                            }
                        }
                    });

                } else {
                    if (withImages) {
                        // Restores the height and puts the views back at their layout top margin.
                        float top = ((RelativeLayout.LayoutParams) previewImageView.getLayoutParams()).topMargin;
                        previewImageView.getLayoutParams().height = topViewHeight;
                        previewImageView.setY(top);
                        previewImageView.requestLayout();
                        textureImageView.getLayoutParams().height = topViewHeight;
                        textureImageView.setY(top);
                        textureImageView.requestLayout();

                       setMainPreviewImageLayoutParams(textureImageView);
                    }

                    if (completion != null) {
                        completion.run();
                    }
                }
            } else {
                inAppBanner.setVisibility(View.INVISIBLE);

                if (withImages) {
                    float top = ((RelativeLayout.LayoutParams) previewImageView.getLayoutParams()).topMargin;
                    previewImageView.getLayoutParams().height = topViewHeight;
                    previewImageView.setY(top);
                    previewImageView.requestLayout();
                    textureImageView.getLayoutParams().height = topViewHeight;
                    textureImageView.setY(top);
                    textureImageView.requestLayout();

                    setMainPreviewImageLayoutParams(textureImageView);
                }

                // The top buttons return to y 0 only in this non-animated path.
                shuffle.setY(0);
                compare.setY(0);

                if (completion != null) {
                    completion.run();
                }
            }
        }
    }

    /*****************************
     * OnListener : ShopView
     ******************************/

    @Override
    public void onInAppShopViewClosed(ShopView inAppShopView) {

        // Input stays blocked until the shop finishes releasing. The field is then cleared, so
        // onBackPressed no longer sees the shop.
        JBCInteraction.beginIgnoringAllEvents();

        ShopView.releaseInAppShopView(inAppShopView, null, new Runnable() {
            @Override
            public void run() {

                ActionTextureController.this.inAppShopView = null;

                JBCInteraction.endIgnoringAllEvents();
            }
        });
    }

    @Override
    public void onInAppShopViewPurchased(ShopView inAppShopView, String[] inAppKeys) {

        // Hides the banner at once and restores the images. If the purchase is now owned, the
        // banner is removed for good and the thumbnails redraw.
        hideInAppBannerAnimated(false);

        boolean isOwnedInApp = JBCInAppService.getOwnedInApp("rookie.iap001.filter");
        if (isOwnedInApp && inAppBanner != null && inAppBanner.getParent() != null && inAppBanner.getParent() instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup)inAppBanner.getParent();
            parentViewGroup.removeView(inAppBanner);
            inAppBanner = null;
            textureThumbnailAdapter.notifyDataSetChanged();
        }

    }

    /*****************************
     * OnClickedListener
     ******************************/

    private View.OnClickListener inAppBannerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            createShopView();
        }

    };


    /********************************
     * OnItemClickListener
     ********************************/

    /* Blend adapter OnItemClickListener */
    private AdapterView.OnItemClickListener blendListClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignored while a task runs. Otherwise it re-processes the current texture with the
            // tapped blend mode.
            if (!isImageWorking) {
                processTask = new TextureImageProcessTask(-1, currentTransform, position, currentHueValue, TouchType.BLEND, true);
                processTask.execute();
            }
        }
    };

    // Texture adapter OnItemClickListener
    private AdapterView.OnItemClickListener textureThumbnailListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (!isImageWorking) {
                // 리스트 아이템 선택 시
                if (position < TextureController.textureList.getItemSize()) {
                    // Tapping the selected thumbnail toggles the seek bar panel by sliding it
                    // only, without changing its visibility flag.
                    if (position == selectTextureIndex) {

                        // Animation
                        isSubSeekbarShown = !isSubSeekbarShown;

                        if (isSubSeekbarShown) {
                            seekBarLayoutUp().start();
                        } else {
                            seekBarLayoutDown().start();
                        }
                    } else {
                        // A new texture starts unshuffled, and the banner is then updated for the
                        // new position.
                        currentTransform = JBImageTextureTransformNone;

                        processTask = new TextureImageProcessTask(position, currentTransform, -1, currentHueValue, TouchType.THUMBNAIL, true);
                        processTask.execute();

                        showHideInAppBanner(position, true, null);
                    }
                }

                // View More Button 클릭 시
                else {
                    // Indexes at or past the texture count are the View More slot. It opens the
                    // full-screen list at the current selection over a fresh blurred capture.
                    showHideInAppBanner(position, true, null);
                    textureListLayout.setListScrollLayoutAdapter(selectTextureIndex);
                    textureListLayout.setBackgroundBitmap(getBlurredScreenShot());
                    textureListLayout.showLayout(selectTextureIndex, null);
                }
            }
        }
    };


    /*****************************
     * OnTouchListener
     ******************************/

    // Shuffle button
    private View.OnTouchListener shuffleTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing shows the inactive look.
                    shuffle.setImageResource(R.drawable.top_shuffle_inactive);
                    shuffle.setBackgroundResource(R.drawable.top_but_bg_inactive);
                    break;

                // Release restores the default look and picks a random transform. Utils.RandomInt
                // gets the current transform's ordinal and the Total ordinal as bounds, and
                // getValue maps the int back to a transform.
                case MotionEvent.ACTION_UP:
                    shuffle.setImageResource(R.drawable.top_shuffle_default);
                    shuffle.setBackgroundResource(R.drawable.top_but_bg_default);

                    // get random value
                    int newValue = Utils.RandomInt(currentTransform.ordinal(),  JBImageTextureTransformTotal.ordinal());
                    JBImageTextureTransform form = JBImageTextureTransform.getValue(newValue);

                    // Shuffling with no selected texture only changes the button's look.
                    if (selectTextureIndex > -1) {
                        processTask = new TextureImageProcessTask(-1, form, -1, currentHueValue, TouchType.NONE, true);
                        processTask.execute();
                    }

                    break;
            }
            // Every touch is consumed.
            return true;
        }
    };

    private enum TouchType {
        /**
         * LIST is a pick from the full-screen list, THUMBNAIL a pick from the strip, BLEND a pick
         * from the blend list, and NONE a change from the slider or shuffle.
         */
        LIST,
        THUMBNAIL,
        BLEND,
        NONE;

        boolean isFilterTouch() {
            return this == LIST || this == THUMBNAIL;
        }
    }

    /*****************************
     * Static process
     ******************************/
    // Lightleak or Texture 프로세스 처리
    public static JBBitmapInfo processImage(Context context, JBBitmapInfo preOriginalBitmapInfo, HashMap map) {

        // Static replay on the full image, using the keys written by onClickApply. "values" holds
        // the slider results: index 0 is opacity and index 1 is hue when present.
        ArrayList<Float> values = (ArrayList<Float>) map.get("values");
        TextureObject currentTextureList = (TextureObject) map.get("TextureList");
        int currentIndex = (Integer) map.get("TextureIndex");
        // Hue is 0 when only one slider value was saved, so the texture blends without a hue
        // shift.
        float currentHueValue = values.size()>=2 ? values.get(1) : 0.0f;
        JBImageTextureTransform form = (JBImage.JBImageTextureTransform) map.get("Shuffle");
        String blendMode = (String) map.get("BlendMode");

        FilterProcessManager processManager = new FilterProcessManager();
        ArrayList<JBBitmapInfo> texture = new ArrayList<JBBitmapInfo>();
        Bitmap resourceBitmap = null;
        JBBitmapInfo resultBitmapInfo = null;
        JBBitmapInfo textureBitmapInfo = null;
        int count = 1;

        // second texture layer
        if (currentTextureList.getItemInfo(currentIndex).subTexture != null) {
            count++;
        }

        int width, height;

        // The fit target equals the image size, because w*h/w is exactly h.
        if (preOriginalBitmapInfo.getWidth() > preOriginalBitmapInfo.getHeight()) {
            width = preOriginalBitmapInfo.getWidth();
            height = (preOriginalBitmapInfo.getWidth() * preOriginalBitmapInfo.getHeight() / preOriginalBitmapInfo.getWidth());

        } else {
            width = (preOriginalBitmapInfo.getHeight() * preOriginalBitmapInfo.getWidth() / preOriginalBitmapInfo.getHeight());
            height = preOriginalBitmapInfo.getHeight();
        }

        // bitmap의 형식 및 사이즈 처리
        for (int i=0; i<count; i++) {

            // Each layer is loaded at PREVIEW size, oriented by the saved transform, then fitted
            // to the image size with its own fill mode.
            if (i == 0) {
                resourceBitmap = JBAssetUtil.getTextureBitmap(currentTextureList.getItemInfo(currentIndex).getTextureResourceName(), JBAssetUtil.BitmapType.PREVIEW);
                resourceBitmap = FilterProcessManager.NeoTextureImage(resourceBitmap, form, resourceBitmap.getWidth(), resourceBitmap.getHeight());
                texture.add(processManager.textureTransform(resourceBitmap, processManager.textureTransformWithModeName(currentTextureList.getItemInfo(currentIndex).getTextureFill()), width, height));
            } else {
                resourceBitmap = JBAssetUtil.getTextureBitmap(currentTextureList.getItemInfo(currentIndex).subTexture.getTextureResourceName(), JBAssetUtil.BitmapType.PREVIEW);
                resourceBitmap = FilterProcessManager.NeoTextureImage(resourceBitmap, form, resourceBitmap.getWidth(), resourceBitmap.getHeight());
                texture.add(processManager.textureTransform(resourceBitmap, processManager.textureTransformWithModeName(currentTextureList.getItemInfo(currentIndex).subTexture.getTextureFill()), width, height));
            }
        }

        int bitmapCount = texture.size();

        // Counts down. With two layers, i == 2 first merges them into textureBitmapInfo, then i ==
        // 1 blends the result onto the image. With one layer only the i == 1 step runs, using the
        // layer directly.
        for (int i=bitmapCount; i>0; i--) {
            if (i == 2) {
                textureBitmapInfo = JBImage.BlendImageSub(texture.get(0), texture.get(1), currentTextureList.getItemInfo(currentIndex).getTextureBlending(), currentTextureList.getItemInfo(currentIndex).getTextureOpacity());

            } else {
                if (textureBitmapInfo == null) {
                    textureBitmapInfo = texture.get(0);
                }

                // Hue Light Leak Filter
                if (currentHueValue != 0) {
                    // Hue is applied to the merged texture, which is then blended with the saved
                    // opacity in values.get(0) and the saved blend mode. The hue copy is released
                    // right after.
                    JBBitmapInfo lightLeakHueBitmapInfo = JBImage.HueSaturation(values.get(1), 0.0f, textureBitmapInfo);

                    if (currentTextureList.getItemInfo(currentIndex).getTextureFill().equals("AspectFit")) {
                        resultBitmapInfo = JBImage.BlendImageSub(preOriginalBitmapInfo, lightLeakHueBitmapInfo, blendMode, values.get(0));
                    } else {
                        resultBitmapInfo = JBImage.BlendImage(preOriginalBitmapInfo, lightLeakHueBitmapInfo, blendMode, values.get(0));
                    }

                    JBImage.releaseBitmapInfo(lightLeakHueBitmapInfo);
                }

                // blend without hue
                else {
                    if (currentTextureList.getItemInfo(currentIndex).getTextureFill().equals("AspectFit")) {
                        resultBitmapInfo = JBImage.BlendImageSub(preOriginalBitmapInfo, textureBitmapInfo, blendMode, values.get(0));
                    } else {
                        resultBitmapInfo = JBImage.BlendImage(preOriginalBitmapInfo, textureBitmapInfo, blendMode, values.get(0));
                    }
                }
            }
        }

        // Release All Bitmap Info
        for (JBBitmapInfo nowTextureBitmapInfo : texture) {
            // Releases the fitted layers except the merged or single texture, then releases that
            // texture, leaving only resultBitmapInfo for the caller.
            if (textureBitmapInfo != nowTextureBitmapInfo) {
                JBImage.releaseBitmapInfo(nowTextureBitmapInfo);
            }
        }

        if (textureBitmapInfo != null) {
            JBImage.releaseBitmapInfo(textureBitmapInfo);
            textureBitmapInfo = null;
        }

        // Recycles the last oriented bitmap held in resourceBitmap.
        if (resourceBitmap != null) {
            resourceBitmap.recycle();
            resourceBitmap = null;
        }

        return resultBitmapInfo;
    }
}

/*
 * Hosts the photo editor's main screen. It builds a zoomable preview image, a top bar with history
 * and compare icons above a sliding progress strip, and a bottom menu run by BottomManager. Menu
 * changes lead to one of three flows: the save screen behind a glass zoom view, the history
 * carousel, or plain bottom-menu animations. Each flow blocks input while it animates. Confirmed
 * edits are re-applied to the full-size original on a single-worker executor. That executor's
 * submitted and completed task counts choose which preview bitmap is shown, drive the progress
 * displays and decide when the last task finishes. Back presses pass through a fixed priority
 * chain of overlays before reaching the host.
 */
package com.privodex.rookie.root;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppFree;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.engine.JBBitmap;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.JBPictureInfo;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.util.JBDrawUtil;
import com.privodex.lib.ui.JBGlassZoomView;
import com.privodex.lib.ui.JBTapHereView;
import com.privodex.lib.ui.carousel.JBCarouselLayout;
import com.privodex.lib.ui.carousel.JBCarouselView;
import com.privodex.lib.ui.text.JBTextLabel;
import com.privodex.rookie.R;
import com.privodex.rookie.action.ActionBaseController;
import com.privodex.rookie.action.ControllerFactory;
import com.privodex.rookie.root.bottom.BottomManager;
import com.privodex.rookie.root.delegate.ActionControllerDelegate;
import com.privodex.rookie.root.delegate.RootControllerDelegate;
import com.privodex.rookie.service.ActionService;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.service.StoreService;
import com.privodex.rookie.service.util.ActionInfo;
import com.privodex.rookie.setting.SettingLayout;
import com.privodex.rookie.shop.ShopUpgradeControl;
import com.privodex.rookie.shop.ShopView;
import com.privodex.rookie.ui.ExifLayout;
import com.privodex.rookie.ui.photoview.PhotoViewAttacher;
import com.privodex.rookie.util.animation.AnimationCommon;
import com.privodex.rookie.util.old.Executor;
import com.privodex.rookie.util.old.Size;
import com.privodex.rookie.util.old.Utils;
import com.privodex.social.ui.JBSocialSaveView;
import com.privodex.social.ui.JBSocialSharePromotionView;
import com.privodex.social.ui.JBSocialViewManager;
import com.privodex.social.ui.JBSocialViewable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Root layout of the editor. It acts as the delegate and listener for its action controllers, the
 * preview zoom attacher, settings, the social save screen, the history carousel, the shop and
 * in-app views, so every overlay reports back to this one object.
 */
public class RootController extends RelativeLayout
        implements RootControllerDelegate, ActionControllerDelegate,
        PhotoViewAttacher.OnMatrixChangedListener, SettingLayout.Callback, JBSocialViewManager.OnEventListener,
        JBCarouselLayout.Callback, ShopView.OnListener, JBCAbstractInAppView.OnInAppViewListener {

    /**
     * Log tag, used by the asynchronous apply task.
     */
    private static final String TAG = "RootController";

    /**
     * Minimum vertical drag, in raw touch pixels, that toggles the EXIF overlay on the main menu.
     * A drag from y=300 to y=450 gives 150 > 140 and shows it. A drag from 450 to 300 gives -150 <
     * -140 and hides it.
     */
    private static final float DISTANCE_EXIF_TOGGLE = 140.0f;

    /**
     * Set by the host. release() sets it to null, so only the call sites that check for null
     * become no-ops after release.
     */
    private Callback callback;

    /**
     * Non-null only while the history carousel is attached. onBackPressed relies on this to send
     * back presses to the carousel's doClose.
     */
    private JBCarouselLayout timeMachine;

    /**
     * Host hooks for dialogs, camera and gallery navigation, and the end of a save.
     */
    public interface Callback {
        /**
         * The executors run when the matching dialog button is chosen. nExecutor may be null, as
         * actionControllerCancelWithDialog passes.
         */
        void onCreateDialog(String title, String msg, String positive, String negative, Executor pExecutor, Executor nExecutor);
        /**
         * Receives true from the camera menu entry and false from the save screen's HOME event.
         */
        void onClickCamera(boolean isCameraMode);
        void onClickGallery();
        void onSaveCompleted();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    // Icons
    private ImageView history;
    /**
     * While held, shows the first action's image. onCompareIn and onCompareOut handle this through
     * the shared top icon listener.
     */
    private ImageView compare;
    /**
     * Badge that shows the number of history steps (action count minus one). refreshHistoryIcon
     * hides it when that number is zero.
     */
    private TextView timeMachineCountView;

    /**
     * Vertical stack holding the progress strip above the icon row. It starts translated up by the
     * strip height, so only the icons show until showHideProgressBar slides it down.
     */
    private LinearLayout topSubLayout;
    /**
     * Icon row that showHideTopIcons slides or fades when the menu category changes.
     */
    private RelativeLayout topSubIconLayout;

    /**
     * Non-null only while the settings panel is presented. It is set back to null in the dismissal
     * completions.
     */
    private SettingLayout settingLayout;

    /**
     * Fixed preview height: screen height minus bottom menu height. For example, 1920 - 300 =
     * 1620.
     */
    private int imageAreaHeight = 0;
    /**
     * True between pressing and releasing the compare icon. CompareLoadingTask checks it before
     * swapping in its full-quality bitmap, so a late result is ignored once the user has let go.
     */
    private boolean isCompareIn = false;
    private int bottomHeight = 0;

    /**
     * Raw Y recorded at ACTION_DOWN. Later moves measure their drag distance from it.
     */
    private float startTouchY;
    private RelativeLayout progressLayout;
    private ProgressBar progressView;
    private ExifLayout exifLayout;
    /**
     * Allows one EXIF toggle per gesture. ACTION_DOWN resets it and a toggle clears it.
     */
    private boolean availableExifAnimate = true;

    /**
     * True only while the progress bar animation is running.
     */
    private boolean isProgressWorking = false;
    /**
     * Set by the asynchronous apply task. showHideProgressBar refuses to reveal the strip unless
     * it is true. Only the last task or a failure clears it.
     */
    private boolean isAsyncQueueWorking = false;
    /**
     * True while a synchronous apply runs. That path reports progress to the action controller, so
     * the top strip is kept hidden.
     */
    private boolean isSyncQueueWorking = false;

    private BottomManager bottomManager;
    /**
     * Currently open action controller, or null while only menus are showing. Several flows branch
     * on this null check.
     */
    private ActionBaseController action;
    /**
     * Category of the bottom menu. NONE is the main menu: the only state in which preview touches,
     * the EXIF drag gesture and the top progress strip are allowed.
     */
    private RookieType.ActionCategoryType currentCategory = RookieType.ActionCategoryType.NONE;

    /**
     * Guard that makes release() run its body only once.
     */
    private boolean release = false;

    /**
     * Set by initOptions. It defaults to "Camera" when the options carry no "route".
     */
    private String loadRoute;

    /**
     * Created when the save screen opens. It is cleared on that screen's BACK event, and
     * onBackPressed uses it as the signal that the save screen is up.
     */
    private JBSocialViewManager socialViewManager;
    /**
     * Overlay for the zoom-in into the save screen. It is removed and set to null after the
     * zoom-out on BACK.
     */
    private JBGlassZoomView glassZoomView;
    /**
     * Non-null while the shop is presented from settings. onInAppShopViewClosed sets it back to
     * null.
     */
    private ShopView shopView;

    /**
     * Holds the root view, preview image and attacher, and is handed to every action controller
     * the factory creates.
     */
    private RootControllerViewHolder rootHolder;

    /**
     * Public so other code can reach the preview attacher. This class also drives it directly for
     * zoom, touch forwarding and display bounds.
     */
    public PhotoViewAttacher mainPreviewAttacher;
    public ImageView mainPreviewImage;

    /**
     * Most recent progress bar animation. A new nonzero update cancels it so animations never
     * overlap.
     */
    private ObjectAnimator progressAnimator;

    // Text top layer
    private JBTextLabel textView;

    /**
     * Pending compare load. It is replaced on each compare press and cancelled on release.
     */
    private CompareLoadingTask compareLoadingTask;
    /**
     * Pixel size of the "original" compare label text. It also sets the label's height (1.25 times
     * this size).
     */
    private int textViewSize;
    /**
     * Label distance from the bottom menu: the spacing dimension plus the text size. For example,
     * 20 + 40 = 60 px above the menu.
     */
    private int textPositionGapY;

    // Tap Here
    private JBTapHereView tapHereView;

    // Model
    private ThreadPoolExecutor originalThreadPoolExecutor;

    /**
     * Builds the whole layout immediately, so the view is usable right after construction.
     */
    public RootController(Context context) {
        super(context);
        init(context);
    }

    /**
     * Order matters here. The bottom manager comes first because initTopLayout sizes the preview
     * from its height. initTopLayout must create the preview image and attacher before rootHolder
     * is given them, otherwise the holder would get null references.
     */
    protected void init(Context context) {

        setBackgroundColor(Utils.getColor(context, R.color.main_bg));

        bottomManager = new BottomManager(context, this, this);
        // Read once. The preview height and the compare label position both depend on it.
        bottomHeight = bottomManager.getBottomHeight();

        initTopLayout(context);

        rootHolder = new RootControllerViewHolder();
        // Registers this layout, the preview and its attacher so action controllers can manipulate
        // them.
        rootHolder.setMainViewHolder(this, mainPreviewImage, mainPreviewAttacher);

        // One core and one maximum thread: edit-apply tasks run strictly one at a time, in
        // submission order. That order is what lets getTaskCount minus getCompletedTaskCount be
        // read as "edits still pending" elsewhere.
        int corePoolSize = 1;
        int maximumPoolSize = 1;
        int keepAliveTime = 1;

        // Bounded to 100 waiting tasks. With the single worker busy, the 101st queued submission
        // would be rejected by the executor's default abort policy with a
        // RejectedExecutionException.
        BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(100);

        originalThreadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.MINUTES, workQueue);

        // Root touch handling routes to the preview attacher, the EXIF gesture or the
        // return-to-menu tap. See rootLayoutTouchListener.
        setOnTouchListener(rootLayoutTouchListener);
    }

    /**
     * Builds the preview image and attacher, the top stack (progress strip and icon row with
     * history count badge), and the compare label. Touch listeners are attached at the end, once
     * every view they reference exists.
     */
    public void initTopLayout(Context context) {
        // The preview takes the full screen height minus the bottom menu, so it never sits under
        // the menu.
        imageAreaHeight = this.getResources().getDisplayMetrics().heightPixels - bottomHeight;

        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageAreaHeight);
        previewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        previewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mainPreviewImage = new ImageView(context);
        mainPreviewImage.setId(JBFeature.generateViewId());
        mainPreviewImage.setLayoutParams(previewParams);
        mainPreviewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mainPreviewImage);

        // The attacher reports zoom and pan changes back through onMatrixChanged, which keeps the
        // EXIF overlay aligned with the picture.
        mainPreviewAttacher = new PhotoViewAttacher(mainPreviewImage, 0.95f);
        mainPreviewAttacher.setZoomable(true);
        mainPreviewAttacher.toggleTouchEnable(true);
        mainPreviewAttacher.setOnMatrixChangeListener(this);

        RelativeLayout.LayoutParams topSubParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topSubParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topSubParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        topSubLayout = new LinearLayout(context);
        topSubLayout.setLayoutParams(topSubParams);
        topSubLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams topIconLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        topSubIconLayout = new RelativeLayout(context);
        topSubIconLayout.setLayoutParams(topIconLayoutParams);

        // This height is also the offset used to hide the strip, by translating topSubLayout up by
        // the same amount.
        int progressLayoutHeight = (int) JBResource.getDimension("top_progress_layout_height");
        int paddingSide = (int) JBResource.getDimension("top_progress_spacing");

        LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, progressLayoutHeight, 0);
        progressLayout = new RelativeLayout(context);
        progressLayout.setLayoutParams(progressLayoutParams);
        progressLayout.setGravity(Gravity.CENTER);
        progressLayout.setPadding(paddingSide, 0, paddingSide, 0);
        progressLayout.setBackgroundColor(Color.BLACK);
        // Hidden until showHideProgressBar reveals it for the first asynchronous apply.
        progressLayout.setVisibility(View.INVISIBLE);

        topSubLayout.addView(progressLayout);

        // Transparent fill, used as the second layer of the progress drawable.
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawable.getPaint().setColor(Color.TRANSPARENT);
        Drawable background = shapeDrawable;

        Drawable progress;
        shapeDrawable = new ShapeDrawable();
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        shapeDrawable.getPaint().setColor(JBResource.getColor("main_progress_bar_on"));
        // The clip drawable shows its "on" colour from the left in proportion to its level, which
        // is how the bar fills. The bar's own background supplies the "off" colour behind it.
        progress = new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        // The clip layer comes first and the transparent layer sits on top, so only the clipped
        // colour and the bar background are visible.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { progress, background });

        LinearLayout.LayoutParams processBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) JBResource.getDimension("top_progress_height"), 0);

        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressView.setLayoutParams(processBarParams);
        // Maximum of 100. updateProgress converts a 0..1 fraction into this range, so 0.3 becomes
        // 30.
        progressView.setMax(100);
        progressView.setProgressDrawable(layerDrawable);
        progressView.setBackgroundColor(JBResource.getColor("main_progress_bar_off"));

        progressLayout.addView(progressView);

        int mainTopIconWidth = (int) getResources().getDimension(R.dimen.top_icon_width);
        int mainTopIconHeight = (int) getResources().getDimension(R.dimen.top_icon_height);
        int mainTopIconSpacing = (int) getResources().getDimension(R.dimen.top_icon_spacing);

        // Top-left icon opens history. The compare icon mirrors it on the right with the same size
        // and spacing.
        RelativeLayout.LayoutParams historyIconParams = new RelativeLayout.LayoutParams(mainTopIconWidth, mainTopIconHeight);
        historyIconParams.setMargins(mainTopIconSpacing, mainTopIconSpacing, 0, 0);
        historyIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        historyIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        history = new ImageView(context);
        history.setLayoutParams(historyIconParams);
        // Starts in the inactive image. refreshHistoryIcon switches it once there is at least one
        // step to go back to.
        history.setImageResource(R.drawable.top_time_inactive);
        history.setBackgroundResource(R.drawable.top_but_bg_inactive);

        topSubIconLayout.addView(history);

        RelativeLayout.LayoutParams compareIconParams = new RelativeLayout.LayoutParams(mainTopIconWidth, mainTopIconHeight);
        compareIconParams.setMargins(0, mainTopIconSpacing, mainTopIconSpacing, 0);
        compareIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        compareIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        compare = new ImageView(context);
        compare.setLayoutParams(compareIconParams);
        compare.setImageResource(R.drawable.top_compare_switch);
        compare.setBackgroundResource(R.drawable.top_but_bg_switch);

        topSubIconLayout.addView(compare);

        int mainTopHistoryCountSize = (int) getResources().getDimension(R.dimen.top_history_count_size);
        int mainTopHistoryCountPositionX = (int) getResources().getDimension(R.dimen.top_history_count_text_spacing_x);
        // Vertical offset of the badge is half its size. A 20 px badge gets a 10 px top margin and
        // overlaps the history icon's upper area.
        int mainTopHistoryCountPositionY = mainTopHistoryCountSize / 2;

        // The circular badge background is drawn once into an ARGB bitmap: a circle centred at
        // half the size with radius half the size, so it exactly fills the square.
        Bitmap circle = Bitmap.createBitmap(mainTopHistoryCountSize, mainTopHistoryCountSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = JBDrawUtil.getFillPaint(JBResource.getColor("top_history_count"));
        canvas.drawCircle(mainTopHistoryCountSize / 2, mainTopHistoryCountSize / 2, mainTopHistoryCountSize / 2, paint);

        timeMachineCountView = new TextView(context);
        RelativeLayout.LayoutParams timeMachineCountViewParams = new RelativeLayout.LayoutParams(mainTopHistoryCountSize, mainTopHistoryCountSize);
        timeMachineCountViewParams.setMargins(mainTopHistoryCountPositionX, mainTopHistoryCountPositionY, 0, 0);

        timeMachineCountView.setLayoutParams(timeMachineCountViewParams);
        timeMachineCountView.setTextColor(Color.WHITE);
        timeMachineCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.0f);
        timeMachineCountView.setIncludeFontPadding(false);
        timeMachineCountView.setGravity(Gravity.CENTER);

        // setBackground exists from API 16. Older devices use the deprecated setBackgroundDrawable
        // with the same drawable.
        if (Build.VERSION.SDK_INT >= 16) {
            timeMachineCountView.setBackground(new BitmapDrawable(getResources(), circle));
        } else {
            timeMachineCountView.setBackgroundDrawable(new BitmapDrawable(getResources(), circle));
        }

        // Hidden until refreshHistoryIcon receives a positive count.
        timeMachineCountView.setVisibility(View.INVISIBLE);

        topSubIconLayout.addView(timeMachineCountView);

        // Shifts the whole stack up by the strip height so the progress strip starts off-screen
        // and the icon row sits at the top edge.
        topSubLayout.setTranslationY(-progressLayoutHeight);
        topSubLayout.addView(topSubIconLayout);
        addView(topSubLayout);

        textViewSize = (int) context.getResources().getDimension(R.dimen.action_adjust_text_size);
        textPositionGapY = (int) context.getResources().getDimension(R.dimen.action_text_distance) + textViewSize;

        // The label box is 1.25 times the text size tall to leave room around the glyphs. Its
        // width wraps the text and it is centred horizontally.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (textViewSize * 1.25f));
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        textView = new JBTextLabel(context);
        textView.setText(JBResource.getString("original"));
        textView.setLayoutParams(textParams);
        textView.setTextSize(textViewSize);
        textView.setTextColor(Color.WHITE);
        textView.setShadowDp(1.5f, Color.BLACK);

        textView.setVisibility(View.INVISIBLE);

        int maxHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Places the label just above the bottom menu. With a 1920 px screen, 300 px menu and 60
        // px gap, y = 1920 - 300 - 60 = 1560.
        textView.setY(maxHeight - bottomHeight - textPositionGapY);

        addView(textView);

        // Both icons share one listener, which tells them apart by comparing the view against
        // history and compare.
        history.setOnTouchListener(topIconTouchListener);
        compare.setOnTouchListener(topIconTouchListener);
    }

    /**
     * Reads "route" from the options when the key is present and otherwise uses "Camera". A key
     * that maps to null stores null.
     */
    public void initOptions(Map<String, String> options) {
        if ( options.containsKey( "route" ) ){
            loadRoute = options.get( "route" );
        } else {
            loadRoute = "Camera";
        }
    }

    /**
     * Runs its body at most once, guarded by the release flag. It clears the host callback and
     * purges the executor's queue. The executor itself is not shut down here.
     */
    public void release(){
        if ( !release ){
            release = true;

            this.callback = null;

            originalThreadPoolExecutor.purge();
        }
    }

    /**
     * Last-chance release when the object is collected without release() having been called.
     */
    @Override
    protected void finalize() throws Throwable {
        if ( !release ){ release(); }
        super.finalize();
    }

    /**
     * Forwarded only when an action controller is open. Otherwise the result is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( action != null ) {
            action.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Swaps the preview on the main thread and refreshes the attacher with update(). The only
     * difference from setMainPreviewImageWithSyncMatrix is that the latter calls update(true).
     */
    public void setMainPreviewImage(final Bitmap bitmap, final boolean withAnimation) {
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                mainPreviewImage.setImageBitmap(bitmap);
                mainPreviewAttacher.update();
            }
        }, JBThread.Type.MAIN);
    }

    /**
     * Main-thread swap of the preview bitmap, followed by the attacher's update(true).
     */
    private void setMainPreviewImageWithSyncMatrix(final Bitmap bitmap) {
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                mainPreviewImage.setImageBitmap(bitmap);
                mainPreviewAttacher.update(true);
            }
        }, JBThread.Type.MAIN);
    }

    /**
     * Does nothing until a picture has loaded. isAllProcess shows the full preview bitmap. An open
     * action view, a non-main category or unfinished apply tasks show the preview bitmap. Only on
     * the main menu with the queue drained is the limited main preview shown. Example: main menu,
     * 3 submitted and 3 completed leads to getMainPreviewBitmapLimited.
     */
    public void changeMainPreviewImage(boolean isAllProcess, boolean isActionView) {

        if ( ImageService.isPictureLoadComplete ) {

            ImageService imageService = ImageService.sharedInstance();

            if ( isAllProcess) {
                setMainPreviewImage(imageService.getPreviewBitmap(), false);
            } else if ( isActionView || currentCategory != RookieType.ActionCategoryType.NONE || !isThreadPoolFinish(false) ) {
                setMainPreviewImageWithSyncMatrix(imageService.getPreviewBitmap());
            } else {
                setMainPreviewImageWithSyncMatrix(imageService.getMainPreviewBitmapLimited());
            }
        }
    }

    /**
     * Keeps the visible EXIF overlay positioned over the picture as it is zoomed or panned.
     * Nothing happens when the overlay is absent or hidden.
     */
    @Override
    public void onMatrixChanged(float scale, RectF rect) {
        if ( exifLayout != null && exifLayout.isShown() ) {
            exifLayout.setLayoutTransform(scale, rect);
        }
    }

    /**
     * Compare loader. onPreExecute shows something at once: the cached compare bitmap (then it
     * cancels itself), or the first action's preview decoded on the main thread. The background
     * step then decodes the first action's original and downsizes it. onPostExecute swaps it in
     * only while the compare icon is still held.
     */
    private class CompareLoadingTask extends AsyncTask<Object, Integer, Bitmap> {

        ImageService imageService = ImageService.sharedInstance();

        @Override
        protected void onPreExecute() {
            JBBitmapInfo compareBitmapInfo = imageService.getCompareBitmapInfo();
            if ( compareBitmapInfo != null ) {
                setMainPreviewImageWithSyncMatrix(compareBitmapInfo.getBitmap());
                // Cancelling here, before doInBackground, makes the background step return null.
                // AsyncTask then calls onCancelled instead of onPostExecute, so the cached bitmap
                // stays on screen.
                cancel(true);
            } else {
                // Decoded synchronously on the UI thread, so the compare image appears immediately
                // while the higher-quality version loads.
                Bitmap comparePreviewBitmap = android.graphics.BitmapFactory.decodeFile(ActionService.sharedInstance().getActionAt(0).getPreviewPath());
                setMainPreviewImageWithSyncMatrix(comparePreviewBitmap);
            }
        }

        @Override
        protected Bitmap doInBackground(Object... params) {

            Bitmap bitmapLimited = null;

            if ( !isCancelled() ) {

                Size<Integer> previewBitmapSize = imageService.getPreviewSize();
                Size<Integer> originalBitmapSize = imageService.getOriginalImageSize();

                // The original is decoded only when both width and height differ from the preview.
                // For example, a 1080x1440 preview against a 3024x4032 original decodes. If either
                // dimension matches, the task returns null and the preview stays.
                if (previewBitmapSize.width != originalBitmapSize.width && previewBitmapSize.height != originalBitmapSize.height) {
                    Bitmap originalBitmap = android.graphics.BitmapFactory.decodeFile(ActionService.sharedInstance().getActionAt(0).getOriginalPath());
                    bitmapLimited = JBBitmap.resizeBitmapLimited(originalBitmap);
                }
            }

            return bitmapLimited;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // AsyncTask does not call onPostExecute after cancel. This check covers a cancel that
            // arrives once the result is already being delivered.
            if (!isCancelled()) {
                if (isCompareIn && result != null) {
                    JBBitmapInfo compareBitmapInfo = imageService.getCompareBitmapInfo();
                    // The old compare info is read before it is replaced. It is released only
                    // after the new bitmap is installed and displayed, so the view never shows a
                    // released bitmap.
                    imageService.setCompareBitmapInfo(JBImage.createBitmapInfoWithBitmap(result));

                    RootController.this.setMainPreviewImageWithSyncMatrix(result);

                    JBImage.releaseBitmapInfo(compareBitmapInfo);
                }

                // Cleared only on normal completion. A cancelled task stays referenced until the
                // next compare press replaces it.
                compareLoadingTask = null;
            }
        }
    }

    // Event Listener
    private OnTouchListener topIconTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Stays false, and so does not consume the event, while no picture is loaded or an
            // animation is running. Once a DOWN is not consumed, the rest of that gesture is not
            // delivered here.
            boolean returnValue = false;

            if ( ImageService.isPictureLoadComplete ) {

                if (!AnimationCommon.isAnimationWorking) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Any icon press hides the EXIF overlay immediately, with no delay.
                            if ( exifLayout != null && exifLayout.isShown()) {
                                hideExifView(0);
                            }

                            v.setPressed(true);

                            if (v == history) {
                                ActionService actionService = ActionService.sharedInstance();
                                // With at most one action there is nothing to go back to.
                                // Returning false on DOWN means this gesture's UP never reaches
                                // the listener, so history does not open.
                                if (actionService.actionList.size() <= 1) {
                                    return returnValue;
                                }
                            } else if (v == compare) {
                                // Press starts the compare load. The matching UP calls
                                // onCompareOut to restore the edited image.
                                onCompareIn();
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            v.setPressed(false);

                            if (v == history) {
                                // Release opens the history carousel through the menu path, which
                                // maps ACTION_TASK_HISTORY to the HISTORY category.
                                onChangeMenuTo(RookieType.ActionType.ACTION_TASK_HISTORY);
                            } else if (v == compare) {
                                onCompareOut();
                            }
                            break;

                        default:
                            break;
                    }

                    returnValue = true;
                }
            }
            return returnValue;
        }
    };


    /**
     * Passing null returns to the main menu, because null maps to NONE. The top icon animator and
     * bottom animators are built first. Then one of three flows runs (save screen, history
     * carousel, or plain menu animation). currentCategory changes only after the flow is set up,
     * because each branch still reads the previous category.
     */
    @SuppressWarnings("static-access")
    @Override
    public void onChangeMenuTo(RookieType.ActionType actionType) {
        // Ignored until a picture has loaded.
        if ( ImageService.isPictureLoadComplete ) {
            RookieType.ActionCategoryType changeTo = convertActionTypeToCategory(actionType);

            // Icons turn on only when heading to the main menu. The current and next categories
            // choose between sliding (save transitions) and fading.
            Animator topIconAnimator = showHideTopIcons(changeTo == RookieType.ActionCategoryType.NONE, currentCategory, changeTo);

            List<Animator> bottomAnimatorList = new ArrayList<Animator>();
            bottomAnimatorList.addAll(bottomManager.changeMenuTo(changeTo));

            if ( changeTo != RookieType.ActionCategoryType.NONE ) {
                // Analytics event logged only for non-main categories.
                JBCLog.logEvent("MainMenu", JBCLog.getParams( "MainMenu", changeTo.asFlurryEventString() ) );
            }

            // Save flow: hide hints and EXIF, block input, zoom the preview into the glass view
            // with the save screen fading in, then wait for pending apply tasks before writing the
            // file.
            if ( changeTo == RookieType.ActionCategoryType.SAVE ) {

                hideTapHere();

                if (exifLayout != null && exifLayout.isShown()) {
                    hideExifView(0);
                }

                // Input stays blocked through the zoom-in. The completion briefly unblocks, then
                // blocks again until the file is saved and handed over.
                JBCInteraction.beginIgnoringAllEvents();

                final ArrayList<Animator> animatorList = new ArrayList<Animator>();
                animatorList.add(topIconAnimator);
                animatorList.addAll(bottomAnimatorList);

                for (Animator animator : animatorList) {
                    // Every animator in the save transition runs for 450 ms so the icon, menu and
                    // save screen move together.
                    animator.setDuration(450);
                }

                final JBSocialSaveView saveView = new JBSocialSaveView(getContext(), this, JBSocialSaveView.Mode.THUMBNAILS);
                saveView.setLogRouteAndSendFlurry("Edit");

                // Total number of tasks ever submitted, plus one; getTaskCount includes finished
                // tasks. With 3 submitted this gives 4. It is the denominator for the save
                // progress in saveProcessWithProgress.
                final int totalProcessCount = (int) (originalThreadPoolExecutor.getTaskCount() + 1);

                // zoomInWithGlassView runs this synchronously, before it builds its AnimatorSet.
                // That is why the save screen's fade-in appended to animatorList at the end still
                // joins the zoom animation.
                Runnable execution = new Runnable() {
                    @Override
                    public void run() {
                        // The position-0 stored preview, before any edit, is paired with the
                        // current processed preview for the thumbnails.
                        Bitmap normalBitmap = StoreService.sharedInstance().loadPreviewJBBitmapInfoPositionAt(0).getBitmap();
                        Bitmap processedBitmap = ImageService.sharedInstance().getPreviewBitmapInfo().getBitmap();

                        saveView.setLayoutParams(mainPreviewImage.getLayoutParams());
                        saveView.setProcessedThumbnail(processedBitmap, normalBitmap);
                        saveView.setAlpha(0.0f);
                        saveView.setUseShareEditButton(true);

                        socialViewManager = new JBSocialViewManager(RootController.this, saveView, processedBitmap);
                        socialViewManager.setListener(RootController.this);

                        // Pending tasks = submitted - completed. The name shown is the action that
                        // many places from the end of the action list. With 5 actions and 2
                        // pending, the index is 5 - 2 = 3.
                        if (originalThreadPoolExecutor.getTaskCount() - originalThreadPoolExecutor.getCompletedTaskCount() > 0) {
                            int taskIndex = (int) (ActionService.sharedInstance().actionList.size() - (originalThreadPoolExecutor.getTaskCount() - originalThreadPoolExecutor.getCompletedTaskCount()));
                            ActionInfo actionInfo = ActionService.sharedInstance().getActionAt(taskIndex);

                            saveView.setSubDescriptionString(String.format("%s %s", JBResource.getString("adjust_applying"), actionInfo.getName()));
                        } else {
                            saveView.setSubDescriptionString(JBResource.getString("adjust_applying"));
                        }

                        Animator saveViewAnimator = JBAnimator.getObjectAnimator(saveView, JBAnimator.getAlphaHolder(1.0f));
                        animatorList.add(saveViewAnimator);
                    }
                };

                // Runs after the zoom-in. It hides the preview, which the glass and save views now
                // cover, then moves the wait for pending tasks to a new thread so the main thread
                // keeps animating progress.
                Runnable completion = new Runnable() {
                    @Override
                    public void run() {
                        JBCInteraction.endIgnoringAllEvents();

                        mainPreviewImage.setAlpha(0.0f);

                        JBThread.runAsync(new Runnable() {
                            @Override
                            public void run() {

                                JBCInteraction.beginIgnoringAllEvents();

                                // -1 equals no task count, so the first pass of
                                // saveProcessWithProgress always reports progress instead of
                                // finishing at once.
                                final int processCount = -1;
                                saveProcessWithProgress(saveView, totalProcessCount, processCount, new Runnable() {
                                    @Override
                                    public void run() {
                                        JBThread.runAsync(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Once every task is done, the selected action's
                                                // full-size original is decoded and written with the
                                                // picture's metadata as a timestamped JPEG in the
                                                // app's store path.
                                                ActionService actionService = ActionService.sharedInstance();
                                                ActionInfo current = actionService.getSelectedActionInfo();
                                                final Bitmap savingBitmap = BitmapFactory.decodeFile(current.getOriginalPath());
                                                final String savingBitmapFilePath = JBFeature.getStorePath() + "/" + JBFeature.getTimeStampName() + ".jpg";

                                                ImageService.sharedInstance().getMetaData().saveBitmapAndMetadata(savingBitmap, savingBitmapFilePath, null, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        JBThread.runAsync( new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // On the main thread, half a second after the write
                                                                // completes, the saved bitmap, path and metadata go
                                                                // to the social manager and input is unblocked.
                                                                socialViewManager.setOriginalBitmap(savingBitmap, savingBitmapFilePath, ImageService.sharedInstance().getMetaData());

                                                                JBCInteraction.endIgnoringAllEvents();
                                                            }
                                                        }, JBThread.Type.MAIN, 0.5f );
                                                    }
                                                });
                                            }
                                        }, 0.1f);
                                    }
                                });
                            }
                        }, JBThread.Type.NEW);
                    }
                };

                // Adds the glass view, runs the setup above, plays all animators together, then
                // runs the completion.
                zoomInWithGlassView(animatorList, execution, completion);

            } else if (changeTo == RookieType.ActionCategoryType.HISTORY) {

                // History flow: input stays blocked until the carousel finishes its show
                // animation.
                JBCInteraction.beginIgnoringAllEvents();

                List<Animator> animatorList = new ArrayList<Animator>();
                animatorList.addAll(bottomAnimatorList);

                // The attacher's runnable is halted, then its current display rect is read as the
                // carousel's starting bounds.
                mainPreviewAttacher.stopRunnable();
                RectF mainPreviewBounds = mainPreviewAttacher.getDisplayRect();

                Bitmap processedBitmap = ImageService.sharedInstance().getPreviewBitmapInfo().getBitmap();

                timeMachine = new JBCarouselLayout(getContext(), this, processedBitmap, mainPreviewBounds);
                timeMachine.setEventCallback(this);
                // Inserted just below the top stack so the icons and progress strip stay above the
                // carousel.
                addView(timeMachine, indexOfChild(topSubLayout));

                // isActionView = true forces the preview bitmap rather than the limited main
                // preview while the carousel is up.
                changeMainPreviewImage(false, true);
                hideTapHere();

                // The preview fades out in 100 ms alongside the icon animation (set A). The bottom
                // menu animators form set B. Both sets are handed to the carousel.
                Animator mainPreviewAnimator = JBAnimator.getObjectAnimator(mainPreviewImage, JBAnimator.Property.ALPHA, 0.0f);
                mainPreviewAnimator.setDuration(100);

                AnimatorSet extraAnimatorA = new AnimatorSet();
                extraAnimatorA.playTogether(topIconAnimator, mainPreviewAnimator);

                AnimatorSet extraAnimatorB = new AnimatorSet();
                extraAnimatorB.playTogether(animatorList);

                timeMachine.showAnimated(extraAnimatorA, extraAnimatorB, new Runnable() {
                            @Override
                            public void run() {
                                JBCInteraction.endIgnoringAllEvents();
                            }
                        }, true);
            } else {

                // Final copy of the target category so the end-of-animation callback can read it.
                final RookieType.ActionCategoryType changeCheck = changeTo;

                // Opening filters records the EDIT_FILTER hint as seen. Later returns to the main
                // menu then skip the tap-here hint. Failures are only printed.
                if (changeCheck == RookieType.ActionCategoryType.FX) {
                    try {
                        if (!JBTapHereView.getTapHere(getContext(), "EDIT_FILTER")) {
                            JBTapHereView.setTapHere(getContext(), "EDIT_FILTER", true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                hideTapHere();

                // The zoom is reset to minimum on ordinary menu changes. It is kept when leaving
                // or entering SAVE, because the save path animates from the current display rect.
                boolean isResetImageViewScale = currentCategory != RookieType.ActionCategoryType.SAVE && changeTo != RookieType.ActionCategoryType.SAVE;

                if ( isResetImageViewScale ) {
                    mainPreviewAttacher.setScale(mainPreviewAttacher.getMinimumScale(), true);
                }

                final List<Animator> animatorList = new ArrayList<Animator>();
                animatorList.add(topIconAnimator);
                animatorList.addAll(bottomAnimatorList);

                JBCInteraction.beginIgnoringAllEvents();

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animatorList);
                // After the menu animation, and after a short delay, the preview is refreshed with
                // main-menu rules and input is unblocked. The tap-here hint appears only when the
                // menu returned to NONE and the filter hint was never dismissed.
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        JBThread.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                changeMainPreviewImage(false, false);
                                JBCInteraction.endIgnoringAllEvents();
                                if ( changeCheck == RookieType.ActionCategoryType.NONE &&
                                        !JBTapHereView.getTapHere(getContext(), "EDIT_FILTER")) {

                                    showTapHere();
                                }
                            }
                        }, 0.02f);
                    }
                });
                animatorSet.start();
            }

            // Updated last: showHideTopIcons and the scale-reset test above must see the old
            // category.
            currentCategory = changeTo;

            // Preview touch and the top progress strip are allowed only on the main menu.
            // showHideProgressBar(true) still applies its own checks, such as needing a running
            // asynchronous apply.
            if ( changeTo == RookieType.ActionCategoryType.NONE ) {
                mainPreviewAttacher.toggleTouchEnable(true);
                showHideProgressBar(true);
            } else {
                mainPreviewAttacher.toggleTouchEnable(false);
                showHideProgressBar(false);
            }
        }
    }

    /**
     * Ignored while an animation runs. Settings, camera and album entries are handled here. Any
     * other action type logs an analytics event, shows the full preview and opens the action
     * controller built by ControllerFactory.
     */
    @Override
    public void onChangeActionTo(RookieType.ActionType actionType) {

        if ( !AnimationCommon.isAnimationWorking ){
            if ( exifLayout != null && exifLayout.isShown() ) {
                hideExifView(0);
            }

            if ( actionType == RookieType.ActionType.ACTION_LOAD_SETTING ) {
                JBCLog.logEvent("CameraMenu", JBCLog.getParams("CameraMenu", "Settings") );
                showSettingView();
            } else if ( actionType == RookieType.ActionType.ACTION_LOAD_CAMERA ) {
                JBCLog.logEvent("CameraMenu", JBCLog.getParams("CameraMenu", "Camera") );
                callback.onClickCamera(true);
            } else if ( actionType == RookieType.ActionType.ACTION_LOAD_PICTURE ) {
                JBCLog.logEvent("CameraMenu", JBCLog.getParams("CameraMenu", "Album") );
                callback.onClickGallery();
            } else {

                JBCLog.logEvent(actionType.asFlurryEventString(), JBCLog.getParam(actionType.asFlurryParamString(), actionType.asFlurryValueString()));

                // isAllProcess = true makes the action start from the full preview bitmap
                // regardless of queue state.
                changeMainPreviewImage(true, false);

                action = ControllerFactory.getActionController(RootController.this.getContext(), actionType, rootHolder, this);
                // The bottom menu switches only after the controller exists.
                bottomManager.changeAction();
            }
        }
    }

    /**
     * Carousel close. It returns the menus to the main category and animates a temporary copy of
     * the chosen carousel image from its on-screen bounds to the preview's display rect over 0.45
     * s while the carousel fades. At the end it restores the real preview and removes both
     * temporary views.
     */
    @Override
    public void timeMachineViewClosed(JBCarouselLayout layout, JBCarouselView child) {
        JBCInteraction.beginIgnoringAllEvents();

        mainPreviewImage.setAlpha(1.0f);

        // null maps to NONE, so closing the carousel always goes back to the main menu.
        RookieType.ActionCategoryType changeTo = convertActionTypeToCategory(null);

        final List<Animator> menuAnimatorList = new ArrayList<Animator>();
        menuAnimatorList.add(showHideTopIcons(changeTo == RookieType.ActionCategoryType.NONE, currentCategory, changeTo));
        menuAnimatorList.addAll( bottomManager.changeMenuTo(changeTo) );

        // Updated before the animation starts. Only the animator list built above uses the
        // previous category.
        currentCategory = changeTo;

        final ImageView transitionImageView = new ImageView(getContext());

        // The scale type is set twice. The later FIT_CENTER is the one in effect.
        transitionImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        transitionImageView.setImageDrawable(child.imageView.getDrawable());
        final Rect childBounds = child.getDisplayedDrawableBounds();
        final FrameLayout.LayoutParams transitionImageViewLayoutParams = new FrameLayout.LayoutParams(childBounds.width(), childBounds.height());
        transitionImageView.setLayoutParams(transitionImageViewLayoutParams);
        transitionImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Placed below the top stack, like the carousel, so the icons remain on top during the
        // transition.
        addView(transitionImageView, indexOfChild(topSubLayout));

        transitionImageView.setX(childBounds.left);
        transitionImageView.setY(childBounds.top);

        final Rect transitionImageViewBounds = new Rect();
        transitionImageView.getGlobalVisibleRect(transitionImageViewBounds);

        // Target rect for the transition image: where the picture currently sits in the preview.
        final RectF mainPreviewBounds = mainPreviewAttacher.getDisplayRect();

        JBAnimator.animateViews(0.45f, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList) {
                // The real preview is hidden during the transition so only the moving copy is
                // visible.
                mainPreviewImage.setAlpha(0.0f);

                animatorList.add(JBAnimator.getObjectAnimator(transitionImageView, JBAnimator.getRectFToRectFHolder(new RectF(0, 0, childBounds.width(), childBounds.height()), mainPreviewBounds)));
                animatorList.add(JBAnimator.getObjectAnimator(timeMachine, JBAnimator.getAlphaHolder(0)));
                animatorList.addAll(menuAnimatorList);
            }
        }, new Runnable() {
            @Override
            public void run() {

                // The hint appears only if the filter tip was never dismissed.
                if ( !JBTapHereView.getTapHere(getContext(), "EDIT_FILTER")){
                    showTapHere();
                }

                // The preview is refreshed before it becomes visible again, so it already shows
                // the state chosen in the carousel.
                changeMainPreviewImage(false, false);
                mainPreviewImage.setAlpha(1.0f);
                mainPreviewAttacher.toggleTouchEnable(true);

                removeView(timeMachine);
                removeView(transitionImageView);

                timeMachine = null;

                // Drops the drawable from the discarded transition view.
                transitionImageView.setImageBitmap(null);

                JBCInteraction.endIgnoringAllEvents();
            }
        });
    }

    /**
     * Carousel selection. Both services move to the chosen position first, then the preview and
     * badge refresh, then the close transition runs. Its end refresh therefore shows the selected
     * step.
     */
    @Override
    public void timeMachineView(JBCarouselLayout layout, JBCarouselView child, int position) {
        ActionService.sharedInstance().setSelectedActionInfo(position);
        ImageService.sharedInstance().refreshSelectedActionInfo(position);

        changeMainPreviewImage(false, false);
        refreshHistoryIcon();

        timeMachineViewClosed(layout, child);
    }

    // --------------------------------------------
    // JBSocialViewManager.OnEventListener
    // --------------------------------------------

    @Override
    public void socialViewManagerOnEvented(final JBSocialViewManager manager, JBSocialViewManager.Event event) {

        // Save screen BACK. It hides and releases the share view, returns menus to main, fades the
        // save view, and zooms the glass view back out to the preview's display rect. The glass
        // view is removed only after the zoom-out.
        if ( event == JBSocialViewManager.Event.BACK ) {

            final JBSocialViewable viewable = manager.getSocialViewable();
            final View saveView = viewable.getView();

            viewable.hideShareViewAnimated(new Runnable() {
                @Override
                public void run() {
                    manager.releaseSocialViewable();
                }
            });

            // Cleared at once, not after the hide animation, so a second back press does not route
            // here again.
            socialViewManager = null;

            JBCInteraction.beginIgnoringAllEvents();

            mainPreviewImage.setAlpha(1.0f);

            RookieType.ActionCategoryType changeTo = convertActionTypeToCategory(null);
            final List<Animator> animatorList = new ArrayList<Animator>();
            animatorList.add(showHideTopIcons(changeTo == RookieType.ActionCategoryType.NONE, currentCategory, changeTo));
            animatorList.addAll(bottomManager.changeMenuTo(changeTo));
            // Same 450 ms duration as the zoom-in, so the return mirrors it.
            for ( Animator animator : animatorList ) { animator.setDuration(450); }

            if ( changeTo == RookieType.ActionCategoryType.NONE ) {
                mainPreviewAttacher.toggleTouchEnable(true);
            } else {
                mainPreviewAttacher.toggleTouchEnable(false);
            }

            // Set before the zoom-out, so the completion's NONE check sees the new category.
            currentCategory = changeTo;

            Animator saveViewAnimator = JBAnimator.getObjectAnimator(saveView, JBAnimator.getAlphaHolder(0.0f));

            animatorList.add(saveViewAnimator);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorList);

            RectF mainPreviewBounds = mainPreviewAttacher.getDisplayRect();

            glassZoomView.animateZoomOut(mainPreviewBounds, animatorSet, null, new Runnable() {
                @Override
                public void run() {
                    removeView(glassZoomView);
                    glassZoomView = null;

                    if ( currentCategory == RookieType.ActionCategoryType.NONE &&
                            !JBTapHereView.getTapHere(getContext(), "EDIT_FILTER")) {
                        showTapHere();
                    }

                    JBCInteraction.endIgnoringAllEvents();
                }
            });

        } else if ( event == JBSocialViewManager.Event.HOME ) {

            if ( callback != null ){
                callback.onClickCamera(false);
            }

        } else if ( event == JBSocialViewManager.Event.EDIT ) {

            if ( callback != null ){
                callback.onClickGallery();
            }

        } else if ( event == JBSocialViewManager.Event.SAVE_COMPLETED ) {

            showSocialViewManager();

            if ( callback != null ){
                callback.onSaveCompleted();
            }

        }
    }

    /**
     * Logs a save-menu event for each view event except SAVED and NONE. PROMOTION also logs two
     * promotion events and expects a String under "value" in options.
     */
    @Override
    public void socialViewManagerViewOnEvented(JBSocialViewManager manager, JBSocialViewable.Event event, Map<String, Object> options) {

        if ( ( event != JBSocialViewable.Event.SAVED ) &&
                ( event != JBSocialViewable.Event.NONE ) ){

            if ( event == JBSocialViewable.Event.PROMOTION ) {
                JBCLog.logEvent("PromotionPlatform", JBCLog.getParams( "SavePortion", "EditorSave" ) );

                String value = (String) options.get("value");
                JBCLog.logEvent("PromotionPlatform", JBCLog.getParams( "EditorSave", JBSocialSharePromotionView.getLogName(value) ) );
            }

            String logName = event.asLogName();
            JBCLog.logEvent("SaveMenu", JBCLog.getParams( "SaveMenu", logName ) );
        }
    }

    /**
     * Shows the share view 0.3 s later with input blocked. Once it is shown, the share-count
     * upsell and review checks run and input is unblocked.
     */
    public void showSocialViewManager() {
        JBCInteraction.beginIgnoringAllEvents();

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                socialViewManager.getSocialViewable().showShareViewAnimated(new Runnable() {
                    @Override
                    public void run() {
                        checkImageShareCount();
                        JBCInteraction.endIgnoringAllEvents();
                    }
                });
            }
        }, 0.3f);
    }

    /**
     * Decides on the per-version free counter. An odd count without the premium pack presents the
     * premium in-app view. A count of exactly 2 offers the review dialog once per version. For
     * example, counts 1, 3 and 5 upsell, 2 asks for review, and 4 does nothing.
     */
    public void checkImageShareCount(){

        String version     = JBCInAppFree.getVersionString();

        int freeCountUp = JBCInAppFree.getFreeCountUp( version );

        // Input stays blocked until the in-app view finishes presenting.
        if ( (freeCountUp % 2) == 1 && !JBCInAppService.getOwnedPremiumPack() ) {
            JBCInteraction.beginIgnoringAllEvents();

            JBCAbstractInAppView inAppView = JBCInAppService.getPremiumInAppView(getContext());
            // Tag 1 and access point "SavePopup" identify this presentation to the in-app view.
            inAppView.setTag(1);
            inAppView.setAccessPoint("SavePopup");
            inAppView.setOnInAppViewListener(this);
            inAppView.present( this, null, new Runnable() {
                @Override
                public void run() {
                    JBCInteraction.endIgnoringAllEvents();
                }
            });
        } else {

            if ( freeCountUp == 2 ) {
                // Skipped once the review key was freed for this version.
                if ( !JBCInAppFree.getFreedForKey( "Review", version ) ){

                    JBCInAppFree.showReviewDialog(new Runnable() {
                        @Override
                        public void run() {
                            // Accepting records the review key as freed, then opens the app's
                            // store details page through a market URI.
                            JBCInAppFree.setFreedForKey(true, "Review");

                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=" + JBFeature.getAppPackageName()));
                            JBFeature.startActivity(intent);

                            // Pauses the calling thread for half a second after launching the
                            // store activity.
                            JBThread.sleepCurrentThreadUnException(0.5f);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // Cancel
                        }
                    });


                }
            }

        }
    }

    // --------------------------------------------
    // ActionBaseController Delegate
    // --------------------------------------------

    /**
     * On OK back button is clicked on action controller.
     *
     */
    @Override
    public void actionControllerDidOK(final HashMap map) {

        // Confirmed edit, asynchronous path. The controller returns to the menu, the current
        // preview and a small preview are saved at once, and the full-size re-application is
        // queued on the single worker. The map must carry "ActionClass", "CurActionInfo" and
        // "PreActionInfo".
        action.changeToMenuFromAction(true, new Executor() {
            @Override
            public void execute() {
                onChangeMenuTo(null);
            }
        });

        // Cleared right away. The close callback above runs later and only calls
        // onChangeMenuTo(null).
        action = null;

        refreshHistoryIcon();

        final ImageService imageService = ImageService.sharedInstance();
        final StoreService storeService = StoreService.sharedInstance();

        ActionInfo curActionInfo = (ActionInfo) map.get("CurActionInfo");

        JBBitmapInfo previewBitmapInfo = imageService.getPreviewBitmapInfo();

        // The edited preview produced by the controller is shown immediately, before the full-size
        // work finishes.
        setMainPreviewImage(previewBitmapInfo.getBitmap(), false);

        storeService.saveTempImage(curActionInfo.getPreviewPath(), previewBitmapInfo);

        // Small preview dimensions come from getScaledSize with 640 and the preview's size. The
        // resized copy is saved and then released, since only the file is kept.
        Size<Integer> smallPreviewSize = imageService.getScaledSize(640, previewBitmapInfo.getWidth(), previewBitmapInfo.getHeight());
        JBBitmapInfo smallPreviewBitmapInfo = JBImage.ResizeBitmap(smallPreviewSize.width, smallPreviewSize.height, previewBitmapInfo);
        storeService.saveTempImage(curActionInfo.getSmallPreviewPath(), smallPreviewBitmapInfo);

        JBImage.releaseBitmapInfo(smallPreviewBitmapInfo);

        imageService.createOtherBitmapInfo();

        // Worker task. Progress is reset and shown, then the previous step's original is decoded
        // (30%) and the effect is applied to it (70%). The result is saved and becomes the main
        // bitmap (100%). Only the last queued task posts a preview refresh and clears the busy
        // flag. The others pause 300 ms instead.
        Runnable task = new Runnable() {
            @SuppressWarnings("unchecked")
            public void run() {

                try {

                    isAsyncQueueWorking = true;

                    updateProgress(0.0f);
                    showHideProgressBar(true);

                    Class processImageClass = (Class) map.get("ActionClass");
                    ActionInfo curActionInfo = (ActionInfo) map.get("CurActionInfo");
                    ActionInfo preActionInfo = (ActionInfo) map.get("PreActionInfo");

                    // The effect is re-applied to the previous step's full-size original, so each
                    // step builds on the one before.
                    JBPictureInfo preOriginalPictureInfo = new JBPictureInfo(preActionInfo.getOriginalPath(), 0);
                    final JBBitmapInfo preOriginalBitmapInfo = JBImage.createBitmapInfo(preOriginalPictureInfo);

                    Log.i(TAG, "ASYNC preOriginalBitmapInfo : " + preOriginalBitmapInfo.getWidth() + " / " + preOriginalBitmapInfo.getHeight());

                    updateProgress(0.3f);

                    // processImage must be a public static method taking (Context, JBBitmapInfo,
                    // HashMap). invoke with a null target only works for a static method.
                    Method processImageMethod = processImageClass.getMethod("processImage", Context.class, JBBitmapInfo.class, HashMap.class);
                    JBBitmapInfo effectedOriginalBitmapInfo = (JBBitmapInfo)processImageMethod.invoke(null, RootController.this.getContext(), preOriginalBitmapInfo, map);

                    // The input bitmap is released as soon as the effect returns, leaving only the
                    // result in memory.
                    JBImage.releaseBitmapInfo(preOriginalBitmapInfo);

                    updateProgress(0.7f);

                    storeService.saveTempImage(curActionInfo.getOriginalPath(), effectedOriginalBitmapInfo);

                    boolean resized = imageService.createMainBitmapInfo(effectedOriginalBitmapInfo);

                    // When createMainBitmapInfo reports a resize, the full-size result is released
                    // here. Otherwise it is left alive.
                    if ( resized ) {
                        JBImage.releaseBitmapInfo(effectedOriginalBitmapInfo);
                    }

                    imageService.printBitmapInfo();

                    updateProgress(1.0f);

                    // Checked from inside the running task: it is the last when completed + 1
                    // equals submitted. For example, 3 submitted and 2 completed means this task
                    // is the last one.
                    if ( isThreadPoolFinish(true) ) {

                        post(new Runnable() {
                            @Override
                            public void run() {
                                // With no action open, the main-menu rules apply, so the limited
                                // main preview can be shown. With an action open, the full preview
                                // stays.
                                if ( action == null ){
                                    changeMainPreviewImage(false, false);
                                } else {
                                    changeMainPreviewImage(true, false);
                                }
                            }
                        });

                        // Only the last task clears the flag, so the progress strip stays up
                        // across a burst of queued edits.
                        isAsyncQueueWorking = false;

                    } else {
                        Thread.currentThread();
                        // Brief pause between non-final tasks.
                        Thread.sleep(300);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    isAsyncQueueWorking = false;
                    showHideProgressBar(false);
                }
            }
        };

        originalThreadPoolExecutor.execute(task);
    }

    /**
     * On OK back button is clicked on action controller. ( SYNC ).
     *
     */
    @Override
    public void actionControllerDidOKSync(final HashMap map) {

        // Confirmed edit, synchronous path. The badge updates, the top strip is hidden and the
        // sync flag is set. The worker does all the bitmap work under blocked input and reports
        // progress to the controller. Only the last task closes the controller and unblocks input.
        refreshHistoryIcon();
        showHideProgressBar(false);
        isSyncQueueWorking = true;

        Runnable task = new Runnable() {
            @SuppressWarnings("unchecked")
            public synchronized void run() {

                try {
                    JBCInteraction.beginIgnoringAllEvents();

                    ImageService imageService = ImageService.sharedInstance();
                    StoreService storeService = StoreService.sharedInstance();

                    Class processImageClass = (Class) map.get("ActionClass");
                    ActionInfo curActionInfo = (ActionInfo) map.get("CurActionInfo");
                    ActionInfo preActionInfo = (ActionInfo) map.get("PreActionInfo");

                    JBPictureInfo preOriginalPictureInfo = new JBPictureInfo(preActionInfo.getOriginalPath(), 0);
                    JBBitmapInfo preOriginalBitmapInfo = JBImage.createBitmapInfo(preOriginalPictureInfo);

                    Method processImageMethod = processImageClass.getMethod("processImage", Context.class, JBBitmapInfo.class, HashMap.class);
                    JBBitmapInfo effectedOriginalBitmapInfo = (JBBitmapInfo)processImageMethod.invoke(null, RootController.this.getContext(), preOriginalBitmapInfo, map);

                    JBImage.releaseBitmapInfo(preOriginalBitmapInfo);

                    long time = System.currentTimeMillis();
                    // updateProgress is looked up on the action class but invoked on the current
                    // action, so the open controller must be an instance of that class. A mismatch
                    // throws and ends in the failure branch.
                    Method updateProgressMethod = processImageClass.getMethod("updateProgress", float.class);
                    updateProgressMethod.invoke(action, 0.6f);

                    // After adjust save.
                    storeService.saveTempImage(curActionInfo.getOriginalPath(), effectedOriginalBitmapInfo);

                    // If a step took under 500 ms, the task pauses 325 ms so each progress stage
                    // stays visible. A save of 120 ms is followed by a 325 ms wait.
                    if ( System.currentTimeMillis() < ( 500 + time )) {
                        wait(325);
                    }

                    time = System.currentTimeMillis();
                    updateProgressMethod.invoke(action, 0.7f);

                    boolean resized = imageService.createMainBitmapInfo(effectedOriginalBitmapInfo);

                    if ( System.currentTimeMillis() < ( 500 + time )) {
                        wait(325);
                    }

                    updateProgressMethod.invoke(action, 0.8f);

                    // Unlike the asynchronous path, the preview here is regenerated from the
                    // full-size result and then saved, along with the small preview.
                    imageService.createPreviewBitmapInfo(effectedOriginalBitmapInfo);

                    storeService.saveTempImage(curActionInfo.getPreviewPath(), imageService.getPreviewBitmapInfo());

                    Size<Integer> smallPreviewSize = imageService.getScaledSize(640, imageService.getPreviewBitmapInfo().getWidth(), imageService.getPreviewBitmapInfo().getHeight());
                    JBBitmapInfo smallPreviewBitmapInfo = JBImage.ResizeBitmap(smallPreviewSize.width, smallPreviewSize.height, imageService.getPreviewBitmapInfo());
                    storeService.saveTempImage(curActionInfo.getSmallPreviewPath(), smallPreviewBitmapInfo);

                    JBImage.releaseBitmapInfo(smallPreviewBitmapInfo);

                    // Same ownership rule as the asynchronous path: the full-size result is
                    // released only when the main bitmap was resized from it.
                    if ( resized ) {
                        JBImage.releaseBitmapInfo(effectedOriginalBitmapInfo);
                    }

                    imageService.createOtherBitmapInfo();

                    // Only the last task finishes the flow. It sends 100%, returns to the main
                    // menu, and a second later closes the controller with a preview refresh,
                    // clears the sync flag and unblocks input.
                    if ( isThreadPoolFinish(true) ) {

                        updateProgressMethod.invoke(action, 1.0f);

                        post(new Runnable() {
                            @Override
                            public void run() {
                                onChangeMenuTo(null);

                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        action.changeToMenuFromAction(false, new Executor() {
                                            @Override
                                            public void execute() {
                                                changeMainPreviewImage(false, false);
                                            }
                                        });

                                        action = null;

                                        isSyncQueueWorking = false;

                                        JBCInteraction.endIgnoringAllEvents();
                                    }
                                }, 1000);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Failure recovery on the main thread: back to the main menu, close any open
                    // controller, clear the flag and unblock input.
                    e.printStackTrace();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onChangeMenuTo(null);

                            if ( action != null ) {
                                action.changeToMenuFromAction(false, new Executor() {
                                    @Override
                                    public void execute() {
                                        changeMainPreviewImage(false, false);
                                    }
                                });
                            }

                            action = null;

                            isSyncQueueWorking = false;

                            JBCInteraction.endIgnoringAllEvents();
                        }
                    });
                }
            }
        };

        originalThreadPoolExecutor.execute(task);
    }

    /**
     * Returns true when the queue is drained, with one allowance for callers inside a task. From
     * the UI, 4 submitted and 4 completed is true while 4 and 3 is false. A running task passing
     * true also counts 4 and 3 as finished, because it is itself the unfinished one. A shut-down
     * executor also counts as finished.
     */
    private boolean isThreadPoolFinish(boolean isCheckingInThread) {
        return ( (isCheckingInThread && ((originalThreadPoolExecutor.getCompletedTaskCount() + 1) == originalThreadPoolExecutor.getTaskCount())) ||
                originalThreadPoolExecutor.isShutdown() ||
                originalThreadPoolExecutor.getCompletedTaskCount() ==  originalThreadPoolExecutor.getTaskCount());
    }

    /**
     * On cancel back button is clicked on action controller.
     *
     * @param isReturnToMain
     */
    @Override
    public void actionControllerCancel(boolean isReturnToMain) {
        // Plain cancel, animated. true goes straight to the main menu, false returns to the
        // previous menu.
        changeToMenuFromAction(isReturnToMain);
    }

    /**
     * On cancel back button is clicked on action controller, with a confirm dialog.
     *
     * @param title
     * @param message
     * @param buttonYes
     * @param buttonNo
     */
    @Override
    public void actionControllerCancelWithDialog(String title, String message, String buttonYes, String buttonNo) {

        // Only the positive button cancels, returning to the previous menu. The negative action is
        // null, so dismissing does nothing.
        Executor positiveCompletion = new Executor() {
            @Override
            public void execute() {
                changeToMenuFromAction(false);
            }
        };

        // Called without a null check, so this requires the host callback to be set.
        callback.onCreateDialog(title, message, buttonYes, buttonNo, positiveCompletion, null);
    }

    @Override
    public void actionControllerCreateDialog(String title, String message, String buttonYes, String buttonNo, Executor positiveCompletion, Executor negativeCompletion) {
        // Passed straight through to the host.
        callback.onCreateDialog(title, message, buttonYes, buttonNo, positiveCompletion, negativeCompletion);
    }

    /**
     * On cancel back button is clicked on action controller on FX's FilterCategory.
     *
     */
    @Override
    public void actionControllerFilterCategoryCancel() {
        // The filter category cancel returns to the previous menu with animation.
        changeToMenuFromAction(false);
    }

    /**
     * On cancel back button is clicked on action controller on the sticker category.
     *
     */
    @Override
    public void actionControllerStickerCategoryCancel() {
        // The sticker category cancel behaves the same as the filter one.
        changeToMenuFromAction(false);
    }

    /**
     * On cancel back button is clicked on action controller on double exposure, without animation.
     *
     */
    @Override
    public void actionControllerDoubleExposureCancel() {
        // Double exposure returns without animation in both the bottom menu and the controller.
        changeToMenuFromAction(false, false);
    }


    private void changeToMenuFromAction(boolean isReturnToMain) {
        changeToMenuFromAction( isReturnToMain, true);
    }

    /**
     * Requires an open action. The menu switches first, then the controller closes. action becomes
     * null only in the close callback, so it stays non-null until the controller has finished
     * animating out.
     */
    private void changeToMenuFromAction(boolean isReturnToMain, boolean animated) {
        if ( isReturnToMain ) {
            onChangeMenuTo(null);
        } else {
            if ( animated ) {
                bottomManager.returnToPreviousMenu();
            } else {
                bottomManager.returnToPreviousMenuNoAnimated();
            }
        }

        action.changeToMenuFromAction(animated, new Executor() {
            @Override
            public void execute() {
                action = null;

                changeMainPreviewImage(false, false);
            }
        });
    }

    /**
     * No setting changes need handling here.
     */
    @Override
    public void settingLayoutChanged(SettingLayout settingLayout, HashMap options) {
    }

    @Override
    public void settingLayoutClosed(SettingLayout sender) {
        // Input stays blocked until the settings panel has dismissed and its reference is cleared.
        JBCInteraction.beginIgnoringAllEvents();

        SettingLayout.dismissSettingLayout(sender, null, new Runnable() {
            @Override
            public void run() {
                settingLayout = null;
                JBCInteraction.endIgnoringAllEvents();
            }
        });
    }

    @Override
    public void settingLayoutShopOpened(SettingLayout sender) {

        // Shop from settings. The shop is presented without animation and input stays blocked.
        // When its video is prepared, the settings panel is dismissed, and 0.15 s later the shop
        // animates in, its video callback is removed and input is unblocked.
        JBCInteraction.beginIgnoringAllEvents();

        // Notifies the settings panel before the shop is placed over it.
        settingLayout.willDismiss();

        HashMap<String, String> options = new HashMap<String, String>();
        options.put("accessPoint", "Settings");
        // "ignoreBackground" is passed to both the shop and the settings dismissal.
        options.put("ignoreBackground", "true");
        shopView = ShopView.presentInAppShopViewWithoutAnimation(this, options, null, null);
        shopView.setOnListener(this);
        shopView.setVideoCallback(new ShopUpgradeControl.VideoStateCallback() {
            @Override
            public void videoPrepared() {
                HashMap<String, String> options = new HashMap<String, String>();
                options.put("ignoreBackground", "true");

                SettingLayout.dismissSettingLayout(settingLayout, options, new Runnable() {
                    @Override
                    public void run() {
                        settingLayout = null;
                    }
                });

                final HashMap<String, String> showOptions = new HashMap<String, String>();
                showOptions.put("accessPoint", "Settings");
                showOptions.put("ignoreBackground", "true");

                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        ShopView.animateInAppShopView(shopView, showOptions, new ShopView.Completable() {
                            @Override
                            public void complete(ShopView settingLayout) {
                                // The video callback is removed so a later video preparation does
                                // not repeat this sequence.
                                shopView.setVideoCallback(null);
                                JBCInteraction.endIgnoringAllEvents();
                            }
                        });
                    }
                }, JBThread.Type.MAIN, 0.15f  );
            }
        });
    }

    /**
     * Purchases need no handling in this layout.
     */
    @Override
    public void onInAppShopViewPurchased(ShopView inAppShopView, String[] inAppKeys) {
    }

    @Override
    public void onInAppShopViewClosed(ShopView inAppShopView) {
        // After the shop is released, "shownFullUpgradeAtFirst" is stored as true. commit writes
        // it synchronously before the reference is cleared and input unblocked.
        JBCInteraction.beginIgnoringAllEvents();

        ShopView.releaseInAppShopView(inAppShopView, null, new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("shownFullUpgradeAtFirst", true);
                edit.commit();

                shopView = null;
                JBCInteraction.endIgnoringAllEvents();
            }
        });
    }

    /**
     * The in-app view is released first. The purchase dialog is shown from its completion, with an
     * empty dialog callback.
     */
    @Override
    public void onInAppViewPurchased(JBCAbstractInAppView inAppShopView, String inAppKey) {
        // Animation
        inAppShopView.release(new Runnable() {
            @Override
            public void run() {
                JBCInAppService.showPurchaseDialog(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }

    /**
     * Releases the in-app view with no follow-up.
     */
    @Override
    public void onInAppViewClosed(JBCAbstractInAppView inAppView) {
        inAppView.release(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Returns false only on the main menu with nothing open, letting the host handle back. During
     * an animation it returns true and does nothing. Otherwise the topmost item in fixed priority
     * handles it: action, settings, shop, in-app view, save screen, carousel, non-main menu.
     */
    public boolean onBackPressed() {

        boolean returnBoolean = true;

        if ( !AnimationCommon.isAnimationWorking ){
            // Edit menu action
            if ( action != null ){
                // The controller may consume back itself. If not, it closes only when its first
                // process is done and its preview pool has finished. Otherwise the press is
                // swallowed.
                if (!action.onBackPressed() &&
                         ( !action.isFirstProcessWorking() && action.isPreviewThreadPoolFinish() )) {
                    changeToMenuFromAction(false);
                }
            } else if ( settingLayout != null && settingLayout.isShown() ) {
                settingLayout.backButton();
            } else if ( shopView != null && shopView.isShown() ) {
                // An in-app view shown over the shop is closed through the shop first. Otherwise
                // the shop itself closes.
                if (JBCAbstractInAppView.getSharedInAppView() != null) {
                    shopView.onInAppViewClosed(JBCAbstractInAppView.getSharedInAppView());
                } else {
                    onInAppShopViewClosed(shopView);
                }
            } else if ( JBCAbstractInAppView.getSharedInAppView() != null ){
                onInAppViewClosed(JBCAbstractInAppView.getSharedInAppView());
            } else if ( socialViewManager != null ) {
                socialViewManagerOnEvented( socialViewManager, JBSocialViewManager.Event.BACK );
            } else if ( timeMachine != null ) {
                timeMachine.doClose();
            } else if ( bottomManager.isMainMenuNow() ){
                returnBoolean = false;
            } else {
                onChangeMenuTo(null);
            }
        }

        return returnBoolean;
    }

    /**
     * The count excludes the original, so 4 entries show "3" and a single entry hides the badge.
     */
    private void refreshHistoryIcon(){
        refreshHistoryIcon( ActionService.sharedInstance().actionList.size() - 1 );
    }

    /**
     * A positive count shows the number and the active history icon. Zero or less clears and hides
     * the badge and sets the inactive icon.
     */
    private void refreshHistoryIcon(int count){
        if ( count > 0 ){
            timeMachineCountView.setText(String.valueOf(count));
            timeMachineCountView.setVisibility(VISIBLE);
            history.setImageResource(R.drawable.top_time_switch);
        } else {
            timeMachineCountView.setText("");
            timeMachineCountView.setVisibility(INVISIBLE);
            history.setImageResource(R.drawable.top_time_inactive);
        }
    }

    /**
     * Builds an animator for the icon row without starting it, so callers can set the duration or
     * group it. Transitions into or out of SAVE slide the row by the top stack's current height.
     * All others fade it between alpha 0 and 1.
     */
    private Animator showHideTopIcons(boolean isTurnOn, RookieType.ActionCategoryType current , RookieType.ActionCategoryType next) {
        Animator animator;

        if ( current == RookieType.ActionCategoryType.SAVE || next == RookieType.ActionCategoryType.SAVE ) {

            PropertyValuesHolder holder;

            if ( isTurnOn ) {
                holder = JBAnimator.getTranslationYHolder(-topSubLayout.getHeight(), 0);
            } else {
                holder = JBAnimator.getTranslationYHolder(0, -topSubLayout.getHeight());
            }

            animator = JBAnimator.getObjectAnimator(topSubIconLayout, holder);

        } else {

            PropertyValuesHolder holder;

            if ( isTurnOn ) {
                holder = JBAnimator.getAlphaHolder(1);
            } else {
                holder = JBAnimator.getAlphaHolder(0);
            }

            animator = JBAnimator.getObjectAnimator(topSubIconLayout, holder);
        }

        return animator;
    }

    /**
     * The checks may run on any thread. Showing requires the strip to be hidden, an asynchronous
     * apply running, no synchronous apply, and the main menu. Hiding requires the strip to be
     * shown. The slide itself runs on the main thread, which checks visibility again to avoid
     * stacking animations.
     */
    private void showHideProgressBar(final boolean isTurnOn){

        if ( isTurnOn ){
            if ( progressLayout.isShown() || !isAsyncQueueWorking || isSyncQueueWorking || currentCategory != RookieType.ActionCategoryType.NONE ){
                return;
            }
        } else {
            if ( !progressLayout.isShown() ){
                return;
            }
        }

        JBThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {
                if ( isTurnOn ){
                    if ( !progressLayout.isShown() ) {

                        progressLayout.setVisibility(VISIBLE);

                        JBAnimator.animateView(topSubLayout, 0.25f, new JBAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                                // The whole top stack slides from minus the strip height to 0 in
                                // 0.25 s, bringing the strip down and the icons with it.
                                holders.add(JBAnimator.getTranslationYHolder(-progressLayout.getHeight(), 0));
                            }
                        });
                    }
                } else {
                    if ( progressLayout.isShown() ) {
                        JBAnimator.animateView(topSubLayout, 0.25f, new JBAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                                holders.add(JBAnimator.getTranslationYHolder(0, -progressLayout.getHeight()));
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                // The strip becomes invisible only after sliding away, so later
                                // isShown checks read false.
                                progressLayout.setVisibility(INVISIBLE);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Does nothing if an overlay already exists. Otherwise it creates one directly above the
     * preview, sized from the selected action's original dimensions and the preview's display
     * rect, with a blur from the glass bitmap. It shows after the delay and hides itself 2.5 s
     * after appearing.
     */
    public void showHideExifViewWithDelay(final float delay){
        if ( exifLayout == null ){

            exifLayout = new ExifLayout( getContext() );
            exifLayout.setVisibility(INVISIBLE);

            int mainPreviewImageIndex = indexOfChild(mainPreviewImage);
            final RectF mainPreviewDisplayRect = mainPreviewAttacher.getDisplayRect();

            // Index + 1 keeps the overlay above the picture but below the top stack and other
            // overlays.
            addView( exifLayout, mainPreviewImageIndex + 1 );

            exifLayout.setExifDataWithLayoutBounds(
                    ActionService.sharedInstance().getSelectedActionInfo().getOriginalWidth(),
                    ActionService.sharedInstance().getSelectedActionInfo().getOriginalHeight(),
                    mainPreviewDisplayRect);

            exifLayout.refreshBlurWithGlassImage( ImageService.sharedInstance().getGlassBitmap() );

            JBThread.runAsync( new Runnable() {
                @Override
                public void run() {
                    exifLayout.showAnimate(new Runnable() {
                        @Override
                        public void run() {
                            hideExifView(2.5f);
                        }
                    });
                }
            }, delay);
        }
    }

    /**
     * Presents settings with route "Editor" and input blocked. The second completion unblocks
     * input. This layout is then registered for close and shop events.
     */
    public void showSettingView() {

        JBCInteraction.beginIgnoringAllEvents();

        HashMap<String, String> options = new HashMap<String, String>();
        options.put( "route", "Editor" );

        settingLayout = SettingLayout.presentSettingLayout( this, options,
                new SettingLayout.Completable() {
                    @Override
                    public void complete(SettingLayout settingLayout) {

                    }
                }, new SettingLayout.Completable() {
                    @Override
                    public void complete(SettingLayout settingLayout) {
                        JBCInteraction.endIgnoringAllEvents();
                    }
                });
        settingLayout.setCallback(this);
    }

    /**
     * The overlay is hidden after the delay, then removed and set to null. Does nothing when no
     * overlay exists.
     */
    public void hideExifView(float delay) {
        if ( exifLayout != null ) {
            exifLayout.hideAnimate( delay, new Runnable() {
                @Override
                public void run() {
                    removeView(exifLayout);
                    exifLayout = null;
                }
            });
        }
    }

    public void showTapHere() {
        showTapHereWithAboveView(null);
    }

    /**
     * Creates a hidden hint and positions it after the next layout pass, when measured sizes are
     * known. It is centred horizontally on the filter button and sits its own height plus a small
     * gap above it. For a button at (540, 1700) and a 200x80 hint, x = 440 and y = 1620 minus the
     * gap.
     */
    private void showTapHereWithAboveView(View view){

        try {
            tapHereView = new JBTapHereView(getContext(), JBTapHereView.Type.DEFAULT);
            tapHereView.setVisibility(View.INVISIBLE);

            if ( view == null ){
                addView(tapHereView);
            } else {
                addView(view, indexOfChild(view));
            }

            tapHereView.post( new Runnable() {
                @Override
                public void run() {
                    PointF fxPosition = bottomManager.getFilterButtonPosition();
                    PointF position = new PointF( fxPosition.x - (tapHereView.getMeasuredWidth() / 2), fxPosition.y - tapHereView.getMeasuredHeight() - JBResource.getPxInt(2.5f));

                    tapHereView.setVisibility(View.VISIBLE);
                    tapHereView.show( position );
                }
            });
        } catch (Exception e) {
            // Failures while adding or positioning the hint are printed and ignored.
            e.printStackTrace();
        }

    }

    public void hideTapHere() {
        hideTapHere(false);
    }

    /**
     * Forced hiding removes the hint at once. Otherwise input is blocked during the hide animation
     * and the hint is removed from whatever parent holds it afterwards. Does nothing without a
     * hint.
     */
    private void hideTapHere(boolean forceHidden) {

        try {
            if (tapHereView != null) {
                if (forceHidden) {
                    ViewParent viewParent = tapHereView.getParent();
                    if (viewParent != null && viewParent instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) viewParent;
                        viewGroup.removeView(tapHereView);
                        tapHereView = null;
                    }
                } else {
                    JBCInteraction.beginIgnoringAllEvents();

                    tapHereView.hideWithCompletion(new Runnable() {
                        @Override
                        public void run() {
                            if (tapHereView.getParent() != null) {
                                ViewParent viewParent = tapHereView.getParent();
                                if (viewParent instanceof ViewGroup) {
                                    ViewGroup viewGroup = (ViewGroup) viewParent;
                                    viewGroup.removeView(tapHereView);
                                    tapHereView = null;
                                }
                            }
                            JBCInteraction.endIgnoringAllEvents();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Root touch handler. Touches are consumed while animations run. On the main menu at minimum
     * zoom, a vertical drag toggles EXIF and other events go to the preview attacher. Off the main
     * menu, a tap release with preview touch disabled and no open action returns to the main menu.
     */
    private OnTouchListener rootLayoutTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean returnValue = true;

            if ( !AnimationCommon.isAnimationWorking ){
                if ( currentCategory == RookieType.ActionCategoryType.NONE ){

                    // The drag gesture applies only when not zoomed in, by exact comparison with
                    // the minimum scale. When zoomed in, every event goes to the attacher for
                    // panning.
                    if ( mainPreviewAttacher.getScale() == mainPreviewAttacher.getMinimumScale() ){
                        float y = event.getRawY();

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            startTouchY = y;
                            availableExifAnimate = true;

                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (availableExifAnimate) {

                                float distance = y - startTouchY;

                                if (distance > DISTANCE_EXIF_TOGGLE) {
                                    showHideExifViewWithDelay(0);
                                    availableExifAnimate = false;

                                    // The move that triggered the toggle is consumed without
                                    // reaching the attacher.
                                    return returnValue;
                                } else if (distance < -DISTANCE_EXIF_TOGGLE) {
                                    hideExifView(0);
                                    availableExifAnimate = false;

                                    return returnValue;
                                }
                            }
                        }
                    }

                    // The attacher's own result decides whether the gesture keeps being delivered.
                    returnValue = mainPreviewAttacher.onTouch(mainPreviewImage, event);
                } else {
                    if ( event.getAction() == android.view.MotionEvent.ACTION_UP ) {
                        if (currentCategory != RookieType.ActionCategoryType.NONE) {

                            if (!mainPreviewAttacher.isTouchEnable()) {
                                if ( action == null ) {
                                    onChangeMenuTo(null);
                                }
                            }
                        }
                    }
                }
            }

            return returnValue;
        }
    };

    /**
     * Maps action types to menu categories. null and any type not listed map to NONE, which is how
     * onChangeMenuTo(null) reaches the main menu.
     */
    private RookieType.ActionCategoryType convertActionTypeToCategory( RookieType.ActionType actionType ) {
        RookieType.ActionCategoryType returnCategoryType = RookieType.ActionCategoryType.NONE;

        if ( actionType == RookieType.ActionType.ACTION_LOAD ) {
            returnCategoryType = RookieType.ActionCategoryType.LOAD;
        } else if ( actionType == RookieType.ActionType.ACTION_FX ) {
            returnCategoryType = RookieType.ActionCategoryType.FX;
        } else if ( actionType == RookieType.ActionType.ACTION_ADJUST_BASIC ) {
            returnCategoryType = RookieType.ActionCategoryType.ADJUST_BASIC;
        } else if ( actionType == RookieType.ActionType.ACTION_ADJUST_DECO ) {
            returnCategoryType = RookieType.ActionCategoryType.ADJUST_DECO;
        } else if ( actionType == RookieType.ActionType.ACTION_SAVE ) {
            returnCategoryType = RookieType.ActionCategoryType.SAVE;
        } else if ( actionType == RookieType.ActionType.ACTION_TASK_HISTORY ) {
            returnCategoryType = RookieType.ActionCategoryType.HISTORY;
        }
        return returnCategoryType;
    }

    /**
     * Shows the "original" label and restarts the compare load, cancelling any earlier one so an
     * old result cannot appear.
     */
    private void onCompareIn(){

        if ( ImageService.isPictureLoadComplete ){
            textView.setVisibility(View.VISIBLE);

            isCompareIn = true;

            if ( compareLoadingTask != null ){
                compareLoadingTask.cancel(true);
            }

            compareLoadingTask = new CompareLoadingTask();
            compareLoadingTask.execute(RookieType.ActionTaskId.TASK_MAIN);
        }
    }

    /**
     * Hides the label and cancels the compare load before releasing the cached compare bitmap. The
     * edited image is restored with the same rule as the main menu: limited preview when the queue
     * is drained, otherwise the preview bitmap.
     */
    private void onCompareOut(){
        if ( ImageService.isPictureLoadComplete ){
            textView.setVisibility(View.INVISIBLE);

            if ( compareLoadingTask != null ){
                compareLoadingTask.cancel(true);
            }

            ImageService imageService = ImageService.sharedInstance();

            isCompareIn = false;

            if ( isThreadPoolFinish(false) ){
                setMainPreviewImageWithSyncMatrix(imageService.getMainPreviewBitmapLimited());
            } else {
                setMainPreviewImageWithSyncMatrix(imageService.getPreviewBitmap());
            }

            imageService.releaseCompareBitmapInfo();
        }
    }

    /**
     * Takes a 0..1 fraction and is callable from any thread, because the work is posted to the
     * main thread. 0 snaps the bar to zero in 1 ms. Any other value cancels the running animation
     * and animates to value times max, for example 0.7 to 70, over 1000 ms, or 300 ms for a full
     * bar.
     */
    public void updateProgress(final float value) {

        JBThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {


                int progressTo  = (int) (progressView.getMax() * value);

                if ( value == 0.0f) {
                    progressAnimator = ObjectAnimator.ofInt(progressView, "progress", new int[] { progressView.getProgress(), 0 });
                    progressAnimator.setDuration(1);
                    progressAnimator.start();
                } else {

                    if ( progressAnimator != null ) {
                        progressAnimator.cancel();
                        progressAnimator.removeAllListeners();
                        progressAnimator = null;
                    }

                    // Going backwards restarts from 0. At 100 with a target of 30, the bar
                    // animates 0 to 30 instead of shrinking.
                    if ( progressView.getProgress()  > progressTo ) {
                        progressAnimator = ObjectAnimator.ofInt(progressView, "progress", new int[] { 0, progressTo });
                    } else {
                        progressAnimator = ObjectAnimator.ofInt(progressView, "progress", new int[] { progressTo });
                    }

                    if ( progressTo == progressView.getMax() ) {
                        progressAnimator.setDuration(300);
                    } else {
                        progressAnimator.setDuration(1000);
                    }

                    progressAnimator.setInterpolator(JBAnimator.getCurrentInterpolator());
                    progressAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            isProgressWorking = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            isProgressWorking = false;

                            // At the end of an animation, the strip hides only when the bar is
                            // full and the queue is on its last task. A running final task still
                            // counts under the in-thread rule.
                            if (progressView.getProgress() == progressView.getMax() &&
                                    isThreadPoolFinish(true)) {

                                showHideProgressBar(false);
                            }
                        }
                    });
                    progressAnimator.start();
                }
            }
        });
    }

    /**
     * Polls the executor and advances the save screen's progress after each completed apply task.
     * The first call comes from a new thread. The wait loop sleeps 10 ms per check until the
     * completed count moves past processCount. Progress is scaled to 80% of the bar. When no tasks
     * remain, completion runs.
     */
    private void saveProcessWithProgress(final JBSocialSaveView saveView, final int totalProcessCount, final int processCount, final Runnable completion) {

        // When processCount already equals the submitted count, nothing is pending and completion
        // runs at once.
        if ( processCount != originalThreadPoolExecutor.getTaskCount() ) {

            // Wait until at least one more queued task has completed
            while ( processCount == originalThreadPoolExecutor.getCompletedTaskCount() ) {
                JBThread.sleepCurrentThreadUnException(0.01f);
            }

            if ( processCount != originalThreadPoolExecutor.getCompletedTaskCount() ) {

                // Snapshot of the completed count. It is compared with the submitted count on the
                // main thread to decide between another round and finishing.
                final int finalProcessCount = (int) originalThreadPoolExecutor.getCompletedTaskCount();

                JBThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if ( finalProcessCount != originalThreadPoolExecutor.getTaskCount() ) {
                            int infoIndex = (int) ( ActionService.sharedInstance().actionList.size() - (originalThreadPoolExecutor.getTaskCount() - originalThreadPoolExecutor.getCompletedTaskCount()) );
                            ActionInfo actionInfo = ActionService.sharedInstance().getActionAt( infoIndex );

                            saveView.setSubDescriptionString(String.format("%s %s", JBResource.getString("adjust_applying"), actionInfo.getName()));
                        }

                        // Fraction done = (total - pending) / total. With total 4, 3 submitted and
                        // 1 completed: (4 - 2) / 4 = 0.5, shown as 0.4.
                        float progress = ( (float)totalProcessCount - (float)(originalThreadPoolExecutor.getTaskCount() - originalThreadPoolExecutor.getCompletedTaskCount()) ) / (float)totalProcessCount;
                        saveView.setSaveProgress( progress * 0.8f, true, new Runnable() {
                            @Override
                            public void run() {
                                if ( finalProcessCount != originalThreadPoolExecutor.getTaskCount() ) {
                                    // The next round starts only after this progress animation
                                    // ends, from the current completed count.
                                    saveProcessWithProgress(saveView, totalProcessCount, (int) originalThreadPoolExecutor.getCompletedTaskCount(), completion);
                                } else {
                                    if ( completion != null ) {
                                        completion.run();
                                    }
                                }
                            }
                        });
                    }
                });
            } else {
                if ( completion != null ) {
                    completion.run();
                }
            }
        } else {
            if ( completion != null ) {
                completion.run();
            }
        }
    }

    /**
     * Covers the preview with a glass zoom view built from the current processed bitmap and
     * display rect, inserted below the top stack. execution runs before the AnimatorSet is built
     * so it can still add animators. All animators then play during the zoom-in, and completion
     * runs afterwards.
     */
    private void zoomInWithGlassView(final ArrayList<Animator> animatorList, Runnable execution, final Runnable completion) {

        mainPreviewAttacher.stopRunnable();
        RectF mainPreviewBounds = mainPreviewAttacher.getDisplayRect();

        Bitmap processedBitmap = ImageService.sharedInstance().getPreviewBitmapInfo().getBitmap();

        glassZoomView = new JBGlassZoomView(getContext(), processedBitmap, mainPreviewBounds);
        glassZoomView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        glassZoomView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch so nothing under the glass view reacts during the save
                // screen.
                return true;
            }
        });
        glassZoomView.setVisibility(View.VISIBLE);

        addView(glassZoomView, indexOfChild(topSubLayout));

        if ( execution != null ) {
            execution.run();
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);

        glassZoomView.animateZoomIn(this, null, animatorSet, new Runnable() {
            @Override
            public void run() {
                if ( completion != null ) {
                    completion.run();
                }
            }
        });
    }
}

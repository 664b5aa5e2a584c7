/*
 * Runs the sticker editing step: a category picker chooses stickers, each sticker becomes a
 * transform view placed on a canvas that is laid exactly over the fitted preview picture, and a
 * color panel edits one sticker's tint, opacity and shadow. The lifecycle runs willShow, show and
 * then didShow: willShow builds the picker and color panel, show opens the picker, and didShow
 * resizes the preview and only then builds the canvas. Touches, menu buttons and delegate
 * callbacks all act on the shared selectedSticker, while the stickers list keeps back-to-front
 * order so hit tests and re-parenting match the canvas z-order. Apply draws every sticker onto a
 * copy of the preview bitmap and hands the stickers and canvas size on, so the static processImage
 * can redraw them at the original picture's resolution.
 */
package com.privodex.rookie.action;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBSeekBar;
import com.privodex.lib.ui.JBTutorialLayout;
import com.privodex.lib.ui.text.JBTextLabel;
import com.privodex.lib.ui.transformView.JBStickerItemView;
import com.privodex.lib.ui.transformView.JBTransformControlButton;
import com.privodex.lib.ui.transformView.JBTransformView;
import com.privodex.rookie.R;
import com.privodex.rookie.deco.LoadDecoResource;
import com.privodex.rookie.deco.sticker.StickerCanvas;
import com.privodex.rookie.deco.sticker.StickerCategoryLayout;
import com.privodex.rookie.deco.sticker.StickerColorControl;
import com.privodex.rookie.deco.sticker.StickerItemInfo;
import com.privodex.rookie.deco.sticker.StickerObject;
import com.privodex.rookie.root.RootControllerViewHolder;
import com.privodex.rookie.root.delegate.ActionControllerDelegate;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.util.animation.AnimatorCreator;
import com.privodex.rookie.util.old.Executor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Implements four delegate interfaces so that category picks, color panel events, sticker gestures
 * and control button taps all arrive in this one controller, which owns the shared selection and
 * sticker list.
 */
public class ActionStickerController extends ActionBaseController implements
StickerCategoryLayout.StickerCategoryDelegate,
StickerColorControl.RKStickerColorControlDelegate,
JBTransformView.JBTransformViewTouchDelegate,
JBTransformControlButton.JBTransformControlButtonTouchDelegate {

    private static final String TAG = "ActionStickerController";

    /**
     * Created once in the constructor and reused by the grid button listener to persist the grid
     * state; showTutorial opens its own editor instead.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences pref;

    /**
     * The order of these constants must match the icon array in createStickerSubMenuLayout,
     * because each icon is tagged with values()[i]; the last constant is REMOVE, which code
     * elsewhere relies on through subMenuList.size() - 1.
     */
    private enum StickerMenu {
        CATEGORY,
        STRAIGHTEN,
        COPY,
        REMOVE
    }

    /**
     * The sticker that menu actions, the color panel and forwarded touches act on; it may be null
     * when nothing is hit or after the last sticker is removed.
     */
    private JBTransformView selectedSticker;
    private StickerCanvas canvas;
    /**
     * Covers the whole image area and receives touches outside the canvas too, since both share
     * canvasTouchListener.
     */
    private RelativeLayout canvasLayout;
    private StickerCategoryLayout stickerCategoryLayout;
    private ImageView gridButton;
    private ImageView previewImageView;
    private StickerColorControl colorControl;
    private JBTextLabel noticeLabel;
    /**
     * Filled in enum order by createStickerSubMenuLayout, so index 0 is CATEGORY and the last
     * entry is the trash button.
     */
    private ArrayList<ImageView> subMenuList = new ArrayList<ImageView>();
    /**
     * The blurred screenshot behind the category picker, kept so it can be recycled before the
     * next capture and on dismiss.
     */
    private Bitmap capture;
    /**
     * Set from the sticker_sub_menu_size dimension and added to bottomSubLayoutHeight when the sub
     * menu is built.
     */
    private int bottomSubMenuHeight;
    private final String STICKER_GRID_STATE = "STICKER_GRID_STATE";

    /**
     * Non-null only while the tutorial has not been closed before; onTutorialFinalize sets it back
     * to null.
     */
    private JBTutorialLayout tutorialLayout;

    /**
     * Ordered back to front: index 0 is drawn lowest and the last entry is frontmost. Tap, long
     * press and remove keep this order in step with the canvas, and the list itself is passed to
     * processImage under "StickerData" on apply.
     */
    public ArrayList<JBTransformView> stickers = new ArrayList<JBTransformView>();

    @Override
    public boolean isImmediatelyShow() {
        return false;
    }

    /**
     * Besides the title and the two seek bar labels, this reads the "JBStickerTutorial" flag,
     * which showTutorial sets once the user closes the tutorial.
     */
    public ActionStickerController(Context context, RootControllerViewHolder rootHolder, ActionControllerDelegate delegate) {
        super(context, rootHolder, delegate);

        title.add(context.getResources().getString(R.string.sticker));
        functionTextList.add(context.getResources().getString(R.string.sticker_opacity));
        functionTextList.add(context.getResources().getString(R.string.sticker_shadow));

        pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        editor = pref.edit();
        // Once the flag is true, no tutorial layout is built, so showTutorial does nothing for the
        // rest of the controller's life.
        if( !pref.getBoolean("JBStickerTutorial", false) ) {
            tutorialLayout = new JBTutorialLayout(context, "layout_sticker_tutorial", "sticker_tutorial_exit_button_image_view");
        }
    }

    /**
     * Builds the top row and notice label. The compare, apply and sub menu bars stay hidden until
     * the resize animation in didShow ends.
     */
    @Override
    protected void createTopLayout() {
        super.createTopLayout();

        compare.setVisibility(View.INVISIBLE);

        bottomApplyLayout.setVisibility(View.INVISIBLE);

        bottomSubLayout.setVisibility(View.INVISIBLE);

        int gridLineIconWidth = (int) JBResource.getDimension("top_icon_width");
        int gridLineIconHeight = (int) JBResource.getDimension("top_icon_height");
        int gridLineIconSpacing = (int) JBResource.getDimension("top_icon_spacing");
        RelativeLayout.LayoutParams gridLineParams = new RelativeLayout.LayoutParams(
                gridLineIconWidth, gridLineIconHeight);
        gridLineParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        gridLineParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        gridLineParams.setMargins(gridLineIconSpacing, gridLineIconSpacing, 0, 0);

        gridButton = new ImageView(context);
        gridButton.setLayoutParams(gridLineParams);
        gridButton.setImageResource(R.drawable.gridline_switch);
        gridButton.setOnClickListener(gridListener);
        gridButton.setBackgroundResource(R.drawable.top_but_bg_switch);
        gridButton.setVisibility(View.INVISIBLE);

        // Inserting at compare's index puts the grid button just before compare in child order, so
        // compare is drawn above it.
        int compareIndex = actionLayout.indexOfChild(compare);
        actionLayout.addView(gridButton, compareIndex);

        // Label
        noticeLabel = new JBTextLabel(context);
        // The label is 1.25 times the text size tall so the text and its 1.5 dp shadow fit.
        RelativeLayout.LayoutParams labelViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (textViewSize * 1.25f));
        labelViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        noticeLabel.setLayoutParams(labelViewParams);
        noticeLabel.setTextSize(textViewSize);
        noticeLabel.setTextColor(Color.WHITE);
        noticeLabel.setShadowDp(1.5f, Color.BLACK);
        int maxHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Places the label just above the two bottom bars with a gap; showNoticeWithString uses
        // the same formula for its replacement labels.
        noticeLabel.setY(maxHeight - bottomSubLayoutHeight - textPositionGapY - bottomApplyLayoutHeight);
        actionLayout.addView(noticeLabel);
    }

    /**
     * 스티커 카테고리 레이아웃 생성
     */
    private void createCategoryLayout() {
        // Added after the other children at this point, so it starts above them;
        // createCanvasLayout later inserts the canvas views beneath it by index.
        stickerCategoryLayout = new StickerCategoryLayout(context);
        stickerCategoryLayout.setOnStickerCategoryDelegate(this);
        actionLayout.addView(stickerCategoryLayout);
    }

    /**
     * sticker root menu 생성
     */
    private void createStickerSubMenuLayout() {
        // Growing bottomSubLayoutHeight here changes every later reader of it, including
        // getResizeTargetSize and the notice label's Y position.
        bottomSubLayoutHeight += bottomSubMenuHeight;

        RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomSubMenuHeight);

        LinearLayout stickerMenuLayout = new LinearLayout(context);
        stickerMenuLayout.setLayoutParams(listLayoutParams);
        stickerMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Icon i is paired with StickerMenu.values()[i], so this array and the enum must keep the
        // same length and order.
        Integer [] ChildIcons = {R.drawable.sticker_sticker_switch,
                R.drawable.text_straighten_switch,
                R.drawable.sticker_copy_switch,
                R.drawable.text_trash_switch};
        StickerMenu[] menu = StickerMenu.values();

        int stickerSubMenuSize = ((int) JBResource.getDimension("sticker_sub_menu_size"));
        int stickerSubSideMargin = ((int) JBResource.getDimension("sticker_sub_side_margin"));
        int stickerSubIconSpacing = ((int) JBResource.getDimension("sticker_sub_icon_spacing"));

        // Fixed width of the row: icon widths, two spacings for each of the n-1 gaps, and a side
        // margin plus spacing at each end. With n = 4, size 100, spacing 10 and side 20, that is
        // 400 + 60 + 60 = 520.
        int stickerSubIconTotal = ChildIcons.length * stickerSubMenuSize + stickerSubIconSpacing * 2 * (ChildIcons.length -1)
                + (stickerSubSideMargin + stickerSubIconSpacing) * 2;
        // Leftover width across the short screen side, shared evenly among n + 1 gaps. With a
        // short side of 1080 and a total of 520, the extra is 560, or 112 per gap. It goes
        // negative when the icons do not fit.
        int stickerSubExtraTotalSpacing = (JBDevice.getDisplaySize().getShortLength()) - stickerSubIconTotal;
        int stickerSubExtraSpacing = stickerSubExtraTotalSpacing/(ChildIcons.length+1);

        for (int i = 0; i < ChildIcons.length; i++) {
            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(stickerSubMenuSize, stickerSubMenuSize);
            ImageView child = new ImageView(context);
            child.setTag(menu[i]);

            // The first and last icons carry the side margin and an extra share on their outer
            // edge. Each icon also gets one extra share on its left, giving five shares for four
            // icons. In the 1080 example, left margins 142, 122, 122, 122 and right margins 10,
            // 10, 10, 142 plus 400 of icons add up to exactly 1080.
            if (i == 0) {
                childParams.setMargins(stickerSubSideMargin + stickerSubIconSpacing + stickerSubExtraSpacing, 0, stickerSubIconSpacing, 0);
            } else if (i == ChildIcons.length - 1) {
                childParams.setMargins(stickerSubIconSpacing + stickerSubExtraSpacing, 0, stickerSubSideMargin + stickerSubIconSpacing + stickerSubExtraSpacing, 0);
            } else {
                childParams.setMargins(stickerSubIconSpacing + stickerSubExtraSpacing, 0, stickerSubIconSpacing, 0);
            }
            child.setLayoutParams(childParams);
            child.setImageResource(ChildIcons[i]);
            child.setOnClickListener(itemClickListener);
            stickerMenuLayout.addView(child);

            // Only the trash button gets a long click, which offers to clear all stickers;
            // refreshSubMenuButton turns that long click off together with the click.
            if (i == ChildIcons.length - 1) {
                child.setOnLongClickListener(trashLongClickListener);
            }

            subMenuList.add(child);
        }
        bottomSubLayout.addView(stickerMenuLayout);
    }

    /**
     * Create canvas view
     */
    private void createCanvasLayout() {
        // Replaces the main preview with a separate ImageView showing the same drawable, and
        // overlays a touch layer of the same size with the sticker canvas inside it.
        RelativeLayout.LayoutParams imageViewParams = getImageViewLayoutParams();

        mainPreviewImage.setVisibility(View.INVISIBLE);

        previewImageView = new ImageView(context);
        previewImageView.setImageDrawable(mainPreviewAttacher.getImageView().getDrawable());
        previewImageView.setLayoutParams(imageViewParams);

        canvasLayout = new RelativeLayout(context);
        canvasLayout.setLayoutParams(imageViewParams);
        canvasLayout.setOnTouchListener(canvasTouchListener);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageViewParams.width, imageViewParams.height);
        // The canvas first takes the whole image area; the posted runnable below shrinks it to the
        // picture once layout has run.
        canvas = new StickerCanvas(context, new Rect(0, 0, layoutParams.width, layoutParams.height));
        canvas.setOnTouchListener(canvasTouchListener);
        canvas.setLayoutParams(layoutParams);
        canvas.setClipChildren(false);
        // Stays invisible until the first sticker is picked in stickerCategoryItemClickListener.
        canvas.setVisibility(View.INVISIBLE);

        // Both views are inserted at the picker's index. The second insert pushes canvasLayout up
        // one place, so the order becomes preview image, then canvasLayout, then the picker on
        // top.
        int index = actionLayout.indexOfChild(stickerCategoryLayout);
        actionLayout.addView(canvasLayout, index);
        actionLayout.addView(previewImageView, index);
        actionLayout.setClipChildren(false);
        canvasLayout.addView(canvas);
        // Removing and re-adding textView moves it to the end of actionLayout's children, so it
        // draws above the canvas layers.
        actionLayout.removeView(textView);
        actionLayout.addView(textView);

        // Resize 된 위치를 건져와야 함.
        canvasLayout.post(new Runnable() {
            @Override
            public void run() {
                // MainPreviewImage LayoutParams 설정
                setMainPreviewImageLayoutParams(canvasLayout);

                // The canvas lies on the picture shown in previewImageView, so its coordinates
                // scale straight to the picture's on apply.
                int[] bitmapRect = getBitmapPositionInsideImageView(previewImageView);
                // bitmapRect is {left, top, width, height} of the fitted picture, so the canvas
                // exactly covers the visible image and its local coordinates are picture
                // coordinates at preview scale.
                RelativeLayout.LayoutParams canvasParams = new RelativeLayout.LayoutParams(bitmapRect[2], bitmapRect[3]);
                canvasParams.setMargins(bitmapRect[0], bitmapRect[1], 0, 0);
                canvas.setLayoutParams(canvasParams);
            }
        });
    }

    /**
     * Fills actionLayout and starts invisible; canvasTouchListener only handles touches while this
     * panel is INVISIBLE.
     */
    private void createColorControl() {
        ViewGroup.LayoutParams colorControlParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        colorControl = new StickerColorControl(context);
        colorControl.setLayoutParams(colorControlParams);
        colorControl.setDelegate(this);
        colorControl.setVisibility(View.INVISIBLE);
        actionLayout.addView(colorControl);
    }

    @Override
    protected void addMoreSubLayout() {
        super.addMoreSubLayout();
        this.createStickerSubMenuLayout();
    }

    @Override
    protected void setDefaultValues() {
        super.setDefaultValues();

        // The sub menu row is as tall as one icon, which is square.
        bottomSubMenuHeight = (int) JBResource.getDimension("sticker_sub_menu_size");
    }

    @Override
    protected void setSubMenuValues() {
        super.setSubMenuValues();

        useCompare = true;
    }

    /**
     * 그리드 라인 버튼 상태 설정
     */
    private void setGridLineState() {
        // Defaults to true when nothing was saved, so the grid starts enabled on first use.
        boolean isGridOn = pref.getBoolean(STICKER_GRID_STATE, true);

        canvas.setIsGridEnabled(isGridOn);
        gridButton.setSelected(isGridOn);
    }

    @Override
    public int getResizeTargetSize() {
        // The height left for the picture above the sub menu and apply bars. didShow animates the
        // preview to it, and getBitmapPositionInsideImageView fits the picture into it.
        return displayScreenHeight - bottomSubLayoutHeight - bottomApplyLayoutHeight;
    }

    /**
     * Returns {left, top, width, height} of the drawable fit-centered into a box that is as wide
     * as the view and getResizeTargetSize tall, not the view's own height; it returns all zeros
     * with no view or drawable. Example: box 1080 x 1500 and drawable 2000 x 1000 give scale
     * min(0.54, 1.5) = 0.54, size 1080 x 540, and a top offset of (1500 - 540) / 2 = 480, so {0,
     * 480, 1080, 540}.
     */
    public int[] getBitmapPositionInsideImageView(ImageView imageView) {
        int[] result = new int[4];
        if (imageView == null || imageView.getDrawable() == null) {
            return result;
        }

        float[] f = new float[9];

        Matrix matrix = new Matrix();

        int viewWidth = imageView.getWidth();
        int viewHeight = getResizeTargetSize();

        RectF viewRect = new RectF(0.0f, 0.0f, viewWidth, viewHeight);

        Drawable d = imageView.getDrawable();

        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();

        RectF drawableRect = new RectF(0, 0, drawableWidth, drawableHeight);

        // CENTER keeps the aspect ratio, uses the smaller of the two axis scales and centers the
        // result, so one of the two offsets is always zero.
        matrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);

        matrix.getValues(f);

        float scaleX = f[Matrix.MSCALE_X];
        float scaleY = f[Matrix.MSCALE_Y];

        float translationX = f[Matrix.MTRANS_X];
        float translationY = f[Matrix.MTRANS_Y];

        // Offsets are truncated while sizes are rounded, so one edge can land a pixel off from the
        // exact fit.
        result[0] = (int)translationX;
        result[1] = (int)translationY;

        result[2] = Math.round(drawableWidth * scaleX);
        result[3] = Math.round(drawableHeight * scaleY);

        return result;
    }

    /**
     * Offset of canvasLayout inside actionLayout, found by subtracting the two screen positions.
     */
    private PointF getCanvasPosition() {
        int[] rootCoord = new int[2];
        int[] canvasCoord = new int[2];
        actionLayout.getLocationOnScreen(rootCoord);
        canvasLayout.getLocationOnScreen(canvasCoord);

        return new PointF(canvasCoord[0] - rootCoord[0], canvasCoord[1] - rootCoord[1]);
    }

    /**
     * Adds half of canvasLayout's size to its offset, using integer division;
     * showColorViewAnimated moves the sticker here.
     */
    private PointF getCanvasCenter() {
        PointF canvasPosition = getCanvasPosition();

        return new PointF(
                canvasPosition.x + canvasLayout.getWidth() / 2,
                canvasPosition.y + canvasLayout.getHeight() / 2);
    }

    /**
     * Re-expresses a point given in fromView's local coordinates in toView's local coordinates by
     * adding the difference of their screen origins; it applies no scaling. It is used to keep
     * stickers in place when they move between canvas and actionLayout.
     */
    public PointF convertPoint(final PointF fromPoint, final View fromView, final View toView) {

        int[] fromCoord = new int[2];
        int[] toCoord = new int[2];
        fromView.getLocationOnScreen(fromCoord);
        toView.getLocationOnScreen(toCoord);

        final PointF toPoint = new PointF(
                (fromCoord[0] - toCoord[0]) + fromPoint.x,
                (fromCoord[1] - toCoord[1]) + fromPoint.y);

        return toPoint;
    }

    /**
     * Sub menu 의 아이템 중 어떤 것을 선택했는지 체크
     */
    private void checkTouchSubMenuItem(float x, float y) {

        // Every item is deselected first and then reselected if its global visible rect contains
        // the point, so at most the items under the point stay selected.
        Rect rect = new Rect();
        for (int i = 0; i < subMenuList.size(); i++) {
            subMenuList.get(i).getGlobalVisibleRect(rect);
            subMenuList.get(i).setSelected(false);
            if (rect.contains((int) x, (int) y)) {
                subMenuList.get(i).setSelected(true);
            }
        }
    }

    /**
     * Scans from the end of the list so the frontmost sticker under the point wins; when none is
     * hit, the selection is cleared.
     */
    private void checkTouchTransformView(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            JBTransformView child = stickers.get(i);

            if (child.checkTouchObject(x, y)) {
                selectedSticker = child;
                return;
            }
        }

        selectedSticker = null;
    }

    /**
     * show 함수를 호출하기 전에 호출해야함.
     */
    @Override
    protected void willShow() {
        // The picker and color panel must exist before the base willShow, and createCanvasLayout
        // later looks up the picker's index to insert the canvas beneath it.
        this.createCategoryLayout();
        this.createColorControl();

        super.willShow();
    }

    @Override
    protected void show() {
        // Opens the picker after a delay rather than at once. The false argument marks an entry
        // that did not come from this controller's own category button.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                ActionStickerController.this.toggleCategoryLayout(false, true);
            }
        }, 0.35f);
    }

    @Override
    protected void didShow() {
        // 상단, 하단 애니메이션 끝나고 다음 프레임에 실행.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // Animates the main preview from its current height down to getResizeTargetSize,
                // so the picture fits above the bottom bars before the canvas is measured from it.
                int currentHeight = ActionStickerController.this.mainPreviewImage.getHeight();
                int targetHeight = getResizeTargetSize();

                // Resize Animator
                Animator resize = ActionStickerController.this.createResizeAnimator(ActionStickerController.this.mainPreviewImage, currentHeight, targetHeight);
                resize.setDuration(100);
                resize.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The controls hidden in createTopLayout appear only now. The canvas is
                        // built here, and setGridLineState must come after createCanvasLayout
                        // because it reads the new canvas.
                        ActionStickerController.this.gridButton.setVisibility(View.VISIBLE);
                        ActionStickerController.this.compare.setVisibility(View.VISIBLE);

                        ActionStickerController.this.bottomApplyLayout.setVisibility(View.VISIBLE);
                        ActionStickerController.this.bottomSubLayout.setVisibility(View.VISIBLE);

                        ActionStickerController.this.createCanvasLayout();
                        ActionStickerController.this.setGridLineState();
                    }
                });
                resize.start();
            }
        }, 0.5f);

        // Runs at once, before the delayed resize, so the base controller's didShow work does not
        // wait for the canvas.
        super.didShow();
    }

    @Override
    protected void willHide() {
        // Puts the main preview back and hides the overlay so the screen returns to the plain
        // picture.
        super.willHide();

        mainPreviewImage.setVisibility(View.VISIBLE);

        gridButton.setVisibility(View.INVISIBLE);
        canvasLayout.setVisibility(View.INVISIBLE);
        canvas.setVisibility(View.INVISIBLE);
        previewImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showTutorial() {
        // Does nothing once the tutorial was closed earlier, whether in this session or a previous
        // one recorded in preferences.
        if( tutorialLayout != null ) {
            rootLayout.addView(tutorialLayout);

            // The tutorial is added to rootLayout before the screenshot is taken.
            tutorialLayout.setBackgroundBitmap(JBImage.getBlurredScreenShot(context, rootLayout, 13, 13, 13, 0.5f));
            tutorialLayout.showTutorial(null);

            tutorialLayout.setOnCloseListener(new JBTutorialLayout.OnCloseListener() {
                @Override
                public void onTutorialClose() {
                    // Saving the flag at close time means the constructor skips building the
                    // tutorial from then on.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("JBStickerTutorial", true);
                    editor.commit();

                    tutorialLayout.hideTutorial(null);
                }

                @Override
                public void onTutorialFinalize() {
                    // Finalize runs after hideTutorial ends; it detaches the layout and nulls the
                    // field so onBackPressed and showTutorial see no tutorial.
                    rootLayout.removeView(tutorialLayout);
                    tutorialLayout = null;
                }
            });
        }
    }

    @Override
    public void changeToActionFromMenu() {
        // Runs the three show phases itself; didShow is posted 250 ms later so show's delayed
        // picker opening is scheduled first.
        this.willShow();
        this.show();

        actionLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActionStickerController.this.didShow();
            }
        }, 250);
    }

    @Override
    protected ArrayList<Animator> changeToMenu(boolean withAnimation) {
        ArrayList<Animator> list = super.changeToMenu(withAnimation);

        // When animation is off, a 1 ms duration still leaves the bar at its final pushed-down
        // position through the same animator list.
        long duration = 300;
        if(!withAnimation) duration = 1;

        // Slides the sub menu down by the height of both bottom bars so it leaves the screen with
        // the base controller's animations.
        Animator pushDown = AnimatorCreator.createTranslateYAnimator(bottomSubLayout,
                0,
                bottomSubLayout.getHeight() + bottomApplyLayout.getHeight(),
                null);
        pushDown.setDuration(duration);

        list.add(pushDown);

        return list;
    }

    /**
     * Turning on replaces the blurred background with a fresh screenshot, so the picker shows the
     * current stickers blurred. Turning off ignores enterFromActionController.
     */
    private void toggleCategoryLayout(boolean enterFromActionController, boolean isTurnOn) {
        if (isTurnOn) {
            // The previous capture is recycled before the new one is taken, so only one blurred
            // bitmap is held at a time.
            if (this.capture != null) {
                this.capture.recycle();
                this.capture = null;
            }
            this.capture = JBImage.getBlurredScreenShot(context, rootLayout, 13, 13, 13, 0.5f);

            stickerCategoryLayout.bringToFront();
            stickerCategoryLayout.setBackgroundBitmap(capture);
            stickerCategoryLayout.toggleLayoutState(enterFromActionController, true);
        } else {
            stickerCategoryLayout.toggleLayoutState(false, false);
        }
    }

    /**
     * A disabled button is dimmed to 0.6 alpha and stops taking clicks; the trash button also
     * loses its long click so clear-all is blocked too.
     */
    private void refreshSubMenuButton(int position, boolean enabled) {
        if (enabled) {
            subMenuList.get(position).setAlpha(1.0f);
        } else {
            subMenuList.get(position).setAlpha(0.6f);
        }

        subMenuList.get(position).setClickable(enabled);

        if (subMenuList.get(position).getTag() == StickerMenu.REMOVE) {
            subMenuList.get(position).setLongClickable(enabled);
        }
    }

    /**
     * Enables every button except CATEGORY exactly when a sticker is selected; the category button
     * stays usable so the first sticker can be added. It also clears the trash highlight that
     * dragging can leave on.
     */
    private void refreshFunctionBar() {
        for (int i = 0; i < subMenuList.size(); i++) {
            if (subMenuList.get(i).getTag() != StickerMenu.CATEGORY) {
                Log.i(TAG, subMenuList.get(i).getTag().toString());
                refreshSubMenuButton(i, selectedSticker != null);
            }
        }
        subMenuList.get(subMenuList.size()-1).setSelected(false);
    }

    private View.OnClickListener gridListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 그리드 라인 설정
            canvas.setIsGridEnabled(!canvas.getIsGridEnabled());
            gridButton.setSelected(canvas.getIsGridEnabled());

            editor.putBoolean(STICKER_GRID_STATE, canvas.getIsGridEnabled());
            editor.commit();
        }
    };

    public JBTransformView addSticker(int category, int position) {
        // Builds a sticker so its drawn width is one third of the short display side. Example:
        // short side 1080 and item 200 x 300 give ratio 359.64 / 200 = 1.798, so the item rect is
        // 359 x 539. The layout params, however, keep the unscaled item size.
        StickerItemInfo stickerItem = new StickerItemInfo(context, category, position);

        float ratio = JBDevice.getDisplaySize().getShortLength()*0.333f / stickerItem.getItemRect().width();
        Rect itemRect = new Rect(0, 0, (int) (stickerItem.getItemRect().width() * ratio), (int) (stickerItem.getItemRect().height() * ratio));
        JBTransformView transformView = new JBTransformView(context, itemRect, stickerItem.getBitmap(), stickerItem.getBlurBitmap());

        ViewGroup.LayoutParams transformViewLayoutParams = new ViewGroup.LayoutParams(stickerItem.getItemRect().width(), stickerItem.getItemRect().height());
        transformView.setLayoutParams(transformViewLayoutParams);
        transformView.setJBTransformViewTouchDelegate(this);
        // The category and position are kept on the view so onClickApply can log the sticker pack
        // and name.
        transformView.setStickerIndex(category, position);

        // 컬러 컨트롤 추가
        transformView.addControlViewAtPosition(JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonTopLeft, "preview_color");

        // 반전 컨트롤 추가
        transformView.addControlViewAtPosition(JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonBottomLeft, "preview_flip");

        // 컨트롤 객체 클릭 리스너 등록
        ArrayList<JBTransformControlButton> controlButtons = transformView.getControlButtons();
        // Every button gets this controller as delegate for single taps. The top-right button gets
        // no controlButtonTouchListener, so touching it does not run the selection lookup there.
        for (JBTransformControlButton controlButton : controlButtons) {
            controlButton.setDelegate(this);
            if (controlButton.getTag() != JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonTopRight) {
                controlButton.setOnTouchListener(controlButtonTouchListener);
            }
        }

        // 스티커 전체 보여주도록 설정
        PointF center = new PointF(canvas.getWidth() / 2, canvas.getHeight() / 2);
        transformView.setViewCenter(center);
        transformView.refreshViewTransform();

        // Appended last to both the canvas and the list, so the new sticker is frontmost and
        // becomes the selection.
        canvas.addView(transformView);
        stickers.add(transformView);
        selectedSticker = transformView;

        refreshFunctionBar();

        return transformView;
    }

    /**
     * Events are ignored from start to finish and re-enabled only by the last animation's end
     * listener, which also resets the stored angle. With no selection nothing happens and nothing
     * is blocked.
     */
    private void straightenSticker() {
        if (selectedSticker != null) {
            JBCInteraction.beginIgnoringAllEvents();

            // An already straight sticker plays a short wiggle as feedback: rotate to 3 degrees,
            // then to -6, then back to 0, over 0.1, 0.2 and 0.1.
            if (selectedSticker.getViewAngle() == 0) {

                // straighten 애니메이션
                Animator angleAnimate = JBAnimator.animateViews(0.1f, new JBAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> holders, List<Animator> animatorList) {
                        holders.add(JBAnimator.getVVH(selectedSticker, JBAnimator.getPropertyHolder(JBAnimator.Property.ROTATION, 3.0f)));
                    }
                });
                angleAnimate.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Animator angleAnimate = JBAnimator.animateViews(0.2f, new JBAnimator.AnimatorsCallback() {
                            @Override
                            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> holders, List<Animator> animatorList) {
                                holders.add(JBAnimator.getVVH(selectedSticker, JBAnimator.getPropertyHolder(JBAnimator.Property.ROTATION, -6.0f)));
                            }
                        });
                        angleAnimate.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                Animator angleAnimate = JBAnimator.animateViews(0.1f, new JBAnimator.AnimatorsCallback() {
                                    @Override
                                    public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> holders, List<Animator> animatorList) {
                                        holders.add(JBAnimator.getVVH(selectedSticker, JBAnimator.getPropertyHolder(JBAnimator.Property.ROTATION, 0.0f)));
                                    }
                                });
                                angleAnimate.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        JBCInteraction.endIgnoringAllEvents();
                                        selectedSticker.resetAngle();
                                    }
                                });
                                angleAnimate.start();
                            }
                        });
                        angleAnimate.start();
                    }
                });
                angleAnimate.start();

            } else {

                // A tilted sticker rotates back to 0 the short way round, so 350 degrees moves 10
                // degrees forward rather than 350 back.
                Animator angleAnimate = JBAnimator.animateView(selectedSticker, 0.1f, new JBAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
                                holders.add(JBAnimator.getRotationHolderShortWay(selectedSticker.getViewAngle(), 0.0f));
                            }
                        }
                );
                angleAnimate.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        JBCInteraction.endIgnoringAllEvents();
                        selectedSticker.resetAngle();
                    }
                });
                angleAnimate.start();
            }
        }
    }

    /**
     * 선택된 스티커를 복사하여 주변 위치로 이동시킨다.
     */
    private void copySticker() {
        if (selectedSticker != null) {

            JBCInteraction.beginIgnoringAllEvents();

            // Built from the selected sticker, so the copy starts at the same place, scale and
            // angle. It gets its own control buttons below.
            JBTransformView transformView = new JBTransformView(context, selectedSticker);

            ViewGroup.LayoutParams transformViewLayoutParams = new ViewGroup.LayoutParams(selectedSticker.getViewRect().width(), selectedSticker.getViewRect().height());
            transformView.setLayoutParams(transformViewLayoutParams);
            transformView.setJBTransformViewTouchDelegate(this);
            transformView.setStickerIndex(selectedSticker.getCategoryIndex(), selectedSticker.getStickerIndex());

            // 컬러 컨트롤 추가
            transformView.addControlViewAtPosition(JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonTopLeft, "preview_color");

            // 반전 컨트롤 추가
            transformView.addControlViewAtPosition(JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonBottomLeft, "preview_flip");

            // 컨트롤 객체 클릭 리스너 등록
            ArrayList<JBTransformControlButton> controlButtons = transformView.getControlButtons();
            for (JBTransformControlButton controlButton : controlButtons) {
                controlButton.setDelegate(this);
                if (controlButton.getTag() != JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonTopRight) {
                    controlButton.setOnTouchListener(controlButtonTouchListener);
                }
            }

            // Appending the copy to the list and the canvas makes it frontmost, matching the
            // back-to-front order.
            stickers.add(transformView);
            canvas.addView(transformView);
            transformView.refreshViewTransform();

            // 컨트롤을 감추고 복사본에만 컨트롤을 띄우기
            selectedSticker.setControl(false);
            selectedSticker = transformView;
            // The copy's controls stay hidden until its move ends, when the shrink-back listener
            // turns them on.
            selectedSticker.setControl(false);

            refreshFunctionBar();

            Random random = new Random();
            int bounds = JBResource.getPxInt(60.0f);
            // An offset in [-bounds/2, bounds/2) on each axis.
            int randomX = random.nextInt(bounds) - bounds / 2;
            int randomY = random.nextInt(bounds) - bounds / 2;

            // Offsets with a magnitude below bounds/4 are pushed outward by bounds/4, so a copy
            // never lands almost on top of its source. Only an exact zero stays put. With bounds
            // 120: 10 becomes 40, -5 becomes -35, 29 becomes 59, and 0 stays 0.
            if (Math.abs(randomX) < bounds / 4) {
                if (randomX < 0) {
                    randomX -= bounds / 4;
                }
                if (randomX > 0) {
                    randomX += bounds / 4;
                }
            }
            if (Math.abs(randomY) < bounds / 4) {
                if (randomY < 0) {
                    randomY -= bounds / 4;
                }
                if (randomY > 0) {
                    randomY += bounds / 4;
                }
            }
            // Clamps the new center into [0, width] x [0, height] of the canvas, so the copy's
            // center stays on the picture while its edges may stick out.
            float moveX = randomX + transformView.getViewCenter().x;
            float moveY = randomY + transformView.getViewCenter().y;
            if (moveX <= 0) {
                moveX = 0;
            }
            if (moveY <= 0) {
                moveY = 0;
            }
            if (moveX >= canvas.getWidth()) {
                moveX = canvas.getWidth();
            }
            if (moveY >= canvas.getHeight()) {
                moveY = canvas.getHeight();
            }

            final float toX = moveX;
            final float toY = moveY;
            // Captured before the pulse animation changes the view's scale, so the shrink-back can
            // return to it.
            final float oldViewScale = transformView.getViewScale();

            AnimatorSet set = new AnimatorSet();
            // The view's translation puts its top-left at the target center minus half its rect,
            // so the animated view ends where setViewCenter later places it.
            Animator moveAnimate = JBAnimator.animateView(transformView, 0.4f, new JBAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
                    holders.add(JBAnimator.getTranslationXHolder(toX - selectedSticker.getViewRect().width() / 2));
                    holders.add(JBAnimator.getTranslationYHolder(toY - selectedSticker.getViewRect().height() / 2));
                }
            });

            Animator scaleAnimate = JBAnimator.animateView(transformView, 0.2f, new JBAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
                    // A pulse 0.2 above the current scale; its end listener starts the
                    // shrink-back, which is not part of the set below.
                    holders.add(JBAnimator.getScaleXHolder(oldViewScale + 0.2f));
                    holders.add(JBAnimator.getScaleYHolder(oldViewScale + 0.2f));
                }
            });
            scaleAnimate.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    JBAnimator.animateView(transformView, 0.2f, new JBAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
                            holders.add(JBAnimator.getScaleXHolder(oldViewScale));
                            holders.add(JBAnimator.getScaleYHolder(oldViewScale));
                        }
                    }).addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // The model center is written only after the animations, and
                            // refreshViewTransform then re-applies it so the stored state and the
                            // drawn position agree.
                            transformView.setViewCenter(new PointF(toX, toY));
                            transformView.refreshViewTransform();
                            transformView.setControl(true);
                        }
                    });
                }
            });
            set.playTogether(moveAnimate, scaleAnimate);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    transformView.launchHideTimer();

                    // The tutorial appears when the second sticker is added, here or in
                    // stickerCategoryItemClickListener, and only while tutorialLayout is non-null.
                    if( stickers.size() == 2 ) showTutorial();

                    JBCInteraction.endIgnoringAllEvents();
                }
            });
            set.start();
        }
    }

    /**
     * 스티커 리무브 애니메이션
     *
     * @param transformView 리무브할 스티커
     * @param completion 애니메이션 끝나면 실행될 동작
     */
    public void removeStickerAnimated(final JBTransformView transformView, final Runnable completion) {
        // Nothing happens for a null view or when no REMOVE button exists, and in those cases
        // completion is not run either. itemClickListener relies on completion to end the event
        // block it began.
        if (transformView != null) {

            ImageView removeView = null;

            // 리무브 버튼을 찾음
            for (ImageView imageView : subMenuList) {
                // No break, so the last REMOVE button found wins; with the enum there is exactly
                // one.
                if (imageView.getTag() == StickerMenu.REMOVE) {
                    removeView = imageView;
                }
            }

            if (removeView != null) {

                // Both points are in actionLayout coordinates: the sticker's center moved out of
                // canvas space, and the trash button's center.
                final PointF point1 = convertPoint(transformView.getViewCenter(), canvas, actionLayout);
                final PointF point2 = convertPoint(new PointF(removeView.getWidth() / 2, removeView.getHeight() / 2), removeView, actionLayout);

                canvas.removeView(transformView);

                // Once outside the canvas, the view's scale and translation are set from the model
                // so it is drawn at the same spot and size inside actionLayout, where the fly-away
                // animates.
                transformView.setScaleX(transformView.getViewScale());
                transformView.setScaleY(transformView.getViewScale());

                transformView.setTranslationX(point1.x - transformView.getViewRect().width() / 2);
                transformView.setTranslationY(point1.y - transformView.getViewRect().height() / 2);

                actionLayout.addView(transformView);

                // Over 0.25 with a cubic ease-out, the sticker flies to the trash button and
                // shrinks to 0.01 of its size.
                Animator removeAnimate = JBAnimator.animateView(transformView, 0.25f, new JBAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
                        holders.add(JBAnimator.getTranslationXHolder(point2.x - transformView.getViewRect().width() / 2));
                        holders.add(JBAnimator.getTranslationYHolder(point2.y - transformView.getViewRect().height() / 2));
                        holders.add(JBAnimator.getScaleXHolder(0.01f));
                        holders.add(JBAnimator.getScaleYHolder(0.01f));
                    }
                });

                removeAnimate.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The control buttons are removed from the canvas separately from the
                        // sticker view.
                        for (int i = 0; i < transformView.getControlButtons().size(); i++) {
                            canvas.removeView(transformView.getControlButtons().get(i));
                        }
                        actionLayout.removeView(transformView);
                        stickers.remove(transformView);

                        transformView.dismiss();

                        // The new frontmost sticker becomes the selection, or none when the list
                        // is empty; refreshFunctionBar then enables or dims the buttons to match.
                        if (stickers.size() > 0) {
                            selectedSticker = stickers.get(stickers.size() - 1);
                            selectedSticker.setControl(true, false, true);
                        } else {
                            selectedSticker = null;
                        }

                        refreshFunctionBar();

                        if (completion != null) {
                            completion.run();
                        }
                    }
                });

                removeAnimate.setInterpolator(JBAnimator.Interpolator.get(JBAnimator.Interpolator.EaseType.EaseOut, JBAnimator.Interpolator.CurveType.Cubic));
                removeAnimate.start();
            }
        }
    }

    /**
     * 스티커들을 모두 제거하는 애니메이션 + 콜백
     *
     * @param completion 애니메이션 종료 후 콜백
     */
    public void removeStickersAnimatedWithCompletion(final Runnable completion) {

        // Events stay ignored until the whole set ends. All stickers fly to the trash at once,
        // moved out of the canvas the same way as in removeStickerAnimated.
        JBCInteraction.beginIgnoringAllEvents();

        ArrayList<Animator> removeAnimateList = new ArrayList<Animator>();

        ImageView removeView = null;

        // 리무브 버튼을 찾음
        for (ImageView imageView : subMenuList) {
            if (imageView.getTag() == StickerMenu.REMOVE) {
                removeView = imageView;
            }
        }

        if (removeView != null) {

            // Each sticker's start point is read before it leaves the canvas, while its center is
            // still in canvas space.
            for (final JBTransformView transformView : stickers) {

                final PointF point1 = convertPoint(transformView.getViewCenter(), canvas, actionLayout);
                final PointF point2 = convertPoint(new PointF(removeView.getWidth() / 2, removeView.getHeight() / 2), removeView, actionLayout);

                final float scale = transformView.getViewScale();

                canvas.removeView(transformView);

                transformView.setScaleX(scale);
                transformView.setScaleY(scale);

                transformView.setTranslationX(point1.x - transformView.getViewRect().width() / 2);
                transformView.setTranslationY(point1.y - transformView.getViewRect().height() / 2);

                actionLayout.addView(transformView);

                Animator removeAnimate = JBAnimator.animateView(transformView, 0.25f, new JBAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
                        holders.add(JBAnimator.getTranslationXHolder(point2.x - transformView.getViewRect().width() / 2));
                        holders.add(JBAnimator.getTranslationYHolder(point2.y - transformView.getViewRect().height() / 2));
                        holders.add(JBAnimator.getScaleXHolder(0.01f));
                        holders.add(JBAnimator.getScaleYHolder(0.01f));
                    }
                });

                removeAnimateList.add(removeAnimate);
            }
            AnimatorSet set = new AnimatorSet();
            set.playTogether(removeAnimateList);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    for (JBTransformView transformView : stickers) {
                        ArrayList<JBTransformControlButton> controlButtons = transformView.getControlButtons();

                        for (JBTransformControlButton controlButton : controlButtons) {
                            canvas.removeView(controlButton);
                        }

                        actionLayout.removeView(transformView);
                        transformView.dismiss();
                    }
                    // Empties the list after the loop above has finished iterating it, then clears
                    // the selection and dims the buttons.
                    stickers.removeAll(stickers);

                    selectedSticker = null;
                    refreshFunctionBar();

                    if (completion != null) {
                        completion.run();
                    }

                    JBCInteraction.endIgnoringAllEvents();
                }
            });
            set.start();
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // With no selection, menu actions fall back to the frontmost sticker, so straighten,
            // copy and remove still work after a tap on empty space.
            if (selectedSticker == null && stickers.size() > 0) {
                selectedSticker = stickers.get(stickers.size() - 1);
            }
            switch ((StickerMenu) v.getTag()) {
                case CATEGORY:
                    // True marks an entry from this controller's own menu, unlike the initial
                    // opening in show.
                    toggleCategoryLayout(true, true);
                    break;
                case STRAIGHTEN:
                    JBCLog.logEvent("Sticker", JBCLog.getParams("StickerStraighten", "StickerStraighten"));
                    straightenSticker();
                    break;
                case COPY:
                    JBCLog.logEvent("Sticker", JBCLog.getParams("StickerCopy", "StickerCopy"));
                    copySticker();
                    break;
                case REMOVE:
                    // Blocks input during the fly-away; the completion ends the block. Input stays
                    // blocked if removeStickerAnimated returns without animating, since the
                    // completion then never runs.
                    JBCInteraction.beginIgnoringAllEvents();
                    removeStickerAnimated(selectedSticker, new Runnable() {
                        @Override
                        public void run() {
                            JBCInteraction.endIgnoringAllEvents();
                        }
                    });
                    break;
            }
        }
    };

    private View.OnLongClickListener trashLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            // Run by the delegate's dialog when the user confirms, removing all stickers with no
            // extra completion.
            Executor completion = new Executor() {
                @Override
                public void execute() {
                    removeStickersAnimatedWithCompletion(null);
                }
            };

            delegate.actionControllerCreateDialog(
                    context.getString(R.string.clear),
                    context.getString(R.string.clear_message),
                    context.getString(R.string.ok),
                    context.getString(R.string.cancel),
                    completion,
                    null);
            // Returning true consumes the long press, so the trash button's click listener does
            // not also remove the selected sticker.
            return true;
        }
    };

    private View.OnTouchListener canvasTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Canvas gestures are ignored while the color panel is showing; the panel works only
            // on the sticker it already holds.
            if (colorControl.getVisibility() == View.INVISIBLE) {

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {

                        float x = event.getX();
                        float y = event.getY();

                        // The hit test runs only on the first finger down, so a drag keeps the
                        // same sticker even when it passes over others.
                        checkTouchTransformView(x, y);

                        if (selectedSticker != null) {
                            canvas.setIsGridOn(true);
                        }

                        break;
                    }
                    case MotionEvent.ACTION_MOVE:

                        // While dragging, the sticker's controls are hidden, and the trash button
                        // is highlighted when the sticker's center, in screen coordinates, goes
                        // below the top of the bottom sub menu's visible rect.
                        if (selectedSticker != null) {
                            if (selectedSticker.getControl()) {
                                selectedSticker.setControl(false, true, false);
                            }

                            Rect rect = new Rect();
                            bottomSubLayout.getGlobalVisibleRect(rect);

                            int[] edge = new int[2];
                            canvas.getLocationOnScreen(edge);
                            // The sticker center is in canvas coordinates, so adding the canvas's
                            // screen origin puts it on screen for comparison with the bar's rect.
                            PointF point = new PointF(selectedSticker.getViewCenter().x + edge[0], selectedSticker.getViewCenter().y + edge[1]);

                            if (rect.top < point.y) {
                                subMenuList.get(subMenuList.size() - 1).setSelected(true);
                            } else {
                                subMenuList.get(subMenuList.size() - 1).setSelected(false);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release restores clipping and hides the grid. Dropping the sticker's
                        // center below the sub menu top deletes it, and the selection is cleared
                        // so the release is not forwarded.
                        canvasLayout.setClipChildren(true);
                        canvas.setIsGridOn(false);
                        if (selectedSticker != null) {
                            if (!selectedSticker.getControl()) {
                                selectedSticker.setControl(true, true, true);
                            }

                            Rect rect = new Rect();
                            bottomSubLayout.getGlobalVisibleRect(rect);

                            int[] edge = new int[2];
                            canvas.getLocationOnScreen(edge);
                            PointF point = new PointF(selectedSticker.getViewCenter().x + edge[0], selectedSticker.getViewCenter().y + edge[1]);

                            if (rect.top < point.y) {
                                removeStickerAnimated(selectedSticker, null);
                                selectedSticker = null;
                                subMenuList.get(subMenuList.size() - 1).setSelected(false);
                            }
                        }
                        break;
                    // Cancel restores clipping and the grid like a release, but never deletes.
                    case MotionEvent.ACTION_CANCEL:
                        canvasLayout.setClipChildren(true);
                        canvas.setIsGridOn(false);
                        if (selectedSticker != null) {
                            if (selectedSticker.getControl()) {
                                selectedSticker.setControl(true, true, true);
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Clipping is off for every event except the release, so a dragged sticker can be
                // drawn outside canvasLayout. The sticker itself and its gesture detector both see
                // each event.
                if (selectedSticker != null) {
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        canvasLayout.setClipChildren(false);
                    }

                    selectedSticker.onTouchEvent(event);
                    selectedSticker.getGestureDetector().onTouchEvent(event);
                }
            }

            // Always consumes the event, even with no sticker hit, so the view keeps receiving the
            // rest of the gesture.
            return true;
        }
    };

    private View.OnTouchListener controlButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            JBTransformControlButton controlButton = (JBTransformControlButton)v;
            // The gesture detector sees every event first; it drives the controlButtonSingleTap
            // callback.
            controlButton.getGestureDetector().onTouchEvent(event);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On finger down, the sticker owning this button becomes the selection, so a
                    // later single tap edits the right sticker. The break leaves only the inner
                    // loop.
                    for (int i = 0; i < stickers.size(); i++) {
                        ArrayList<JBTransformControlButton> arrayList = stickers.get(i).getControlButtons();
                        for (JBTransformControlButton transformViewButton : arrayList) {
                            if (transformViewButton == controlButton) {
                                selectedSticker = stickers.get(i);
                                break;
                            }
                        }
                    }
                    break;
            }
            return true;
        }
    };

    /*
     * StickerCategoryDelegate
     */

    @Override
    public void stickerCategoryItemClickListener(int category, int position) {
        // The first pick makes the canvas visible. Bottom apply, compare and grid are brought
        // above it so the new sticker cannot cover them.
        canvas.setVisibility(View.VISIBLE);

        bottomApplyLayout.bringToFront();
        compare.bringToFront();
        gridButton.bringToFront();

        final JBTransformView transformView = addSticker(category, position);
        toggleCategoryLayout(false, false);
        // The sticker starts hidden while the picker closes, then appears and re-applies its
        // transform after a short delay, once the canvas has laid it out.
        transformView.setVisibility(View.INVISIBLE);

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                transformView.setVisibility(View.VISIBLE);
                transformView.refreshViewTransform();
            }
        }, 0.1f);

        // Input stays blocked until the zoom animation's completion. That completion also starts
        // the hide timer and shows the tutorial on the second sticker.
        JBCInteraction.beginIgnoringAllEvents();

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                transformView.animateWithType(JBTransformView.JBTransformViewAnimationType.JBTransformViewAnimationZoomInOut, new Runnable() {
                    @Override
                    public void run() {
                        transformView.launchHideTimer();

                        if( stickers.size() == 2 ) showTutorial();

                        JBCInteraction.endIgnoringAllEvents();

                    }
                });
            }
        }, 0.3f);
    }

    @Override
    public void stickerCategoryCancelListener() {
        // Closes the picker; the delegate is told only when the picker was not opened to return to
        // the filter controller.
        stickerCategoryLayout.toggleLayoutState(false, false);
        if (!stickerCategoryLayout.isReturnToFilterController()) {
            delegate.actionControllerStickerCategoryCancel();
        }
    }

    /*
     * JBTransformControlButtonTouchDelegate
     */

    @Override
    public void controlButtonSingleTap(JBTransformControlButton controlButton) {
        // The top-left button opens the color panel and the bottom-left button mirrors the
        // sticker. The try blocks re-enable input if starting the animation throws, so input is
        // not left blocked.
        if (controlButton.getTag() == JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonTopLeft) {
            // 컬러 컨트롤 열기
            if (selectedSticker != null) {
                try {
                    JBCInteraction.beginIgnoringAllEvents();
                    showColorViewAnimated(new Runnable() {
                        @Override
                        public void run() {
                            JBCInteraction.endIgnoringAllEvents();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    JBCInteraction.endIgnoringAllEvents();
                }
            }
        } else if (controlButton.getTag() == JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonBottomLeft
                && selectedSticker != null) {
            // 좌우 반전
            try {
                JBCInteraction.beginIgnoringAllEvents();
                Animator flipAnimate = JBAnimator.animateView(selectedSticker.getStickerItemView(), 0.2f, new JBAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
                        // Negating the item view's current scaleX flips it horizontally either
                        // way; the end listener then toggles the stored flip flag that
                        // processImage and onClickApply read.
                        holders.add(JBAnimator.getScaleXHolder(selectedSticker.getStickerItemView().getScaleX() * -1.0f));
                    }
                });
                flipAnimate.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        selectedSticker.setFlip(!selectedSticker.getFlip());
                        JBCInteraction.endIgnoringAllEvents();
                    }
                });
                flipAnimate.start();
            } catch (Exception e) {
                e.printStackTrace();
                JBCInteraction.endIgnoringAllEvents();
            }
        }
    }

    /*
     * JBTransformViewTouchDelegate
     */

    @Override
    public void transformViewSingleTapConfirmed(final JBTransformView transformView) {
        // Clipping is off while the zoom pulse runs so the enlarged sticker is not cut off at the
        // canvas edge.
        canvasLayout.setClipChildren(false);
        transformView.animateWithType(JBTransformView.JBTransformViewAnimationType.JBTransformViewAnimationZoomInOut, null, null, new Runnable() {
            @Override
            public void run() {
                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        transformView.launchHideTimer();
                    }
                }, 0.05f);

                canvasLayout.setClipChildren(true);

                // 탭한 스티커를 맨 앞으로
                transformView.bringToFront();
                transformView.refreshViewTransform();
                stickers.remove(transformView);
                stickers.add(transformView);
            }
        });
    }

    @Override
    public void transformViewDoubleTap(JBTransformView transformView) {
        // Input is blocked from the double tap until the color panel finishes opening.
        JBCInteraction.beginIgnoringAllEvents();
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                showColorViewAnimated(new Runnable() {
                    @Override
                    public void run() {
                        JBCInteraction.endIgnoringAllEvents();
                    }
                });
            }
        }, 0.3f);
    }

    @Override
    public void transformViewLongPress(final JBTransformView transformView) {
        // Every other sticker on the canvas goes to the animation, so the long-pressed one can
        // animate without them.
        ArrayList withoutViews = new ArrayList();
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof JBTransformView && canvas.getChildAt(i) != transformView) {
                withoutViews.add(canvas.getChildAt(i));
            }
        }

        transformView.animateWithType(JBTransformView.JBTransformViewAnimationType.JBTransformViewAnimationZoomInOutWithoutViews, withoutViews, new Runnable() {
            @Override
            public void run() {
                // 길게 누른 스티커를 맨 뒤로
                int index = canvas.getAboveCanvasViewIndex();
                canvas.removeView(transformView);
                canvas.addView(transformView, index + 1);
                stickers.remove(transformView);
                stickers.add(0, transformView);
            }
        }, new Runnable() {
            @Override
            public void run() {
                transformView.launchHideTimer();
            }
        });
    }

    /*
     * RKStickerColorControlDelegate
     */

    /**
     * sticker 클릭 햇을 때, 해당 popup 을 보여주기 위한 메소드
     */
    private void showColorViewAnimated(final Runnable completion) {

        // Requires a non-null selectedSticker. The panel and notice label go on top before the
        // sticker is re-parented above them.
        colorControl.bringToFront();
        if (noticeLabel != null) {
            noticeLabel.bringToFront();
        }

        // The seek bars start from the sticker's current opacity and shadow.
        colorControl.setOpacitySeekBarValue(selectedSticker.getStickerItemView().getAlpha());
        colorControl.setShadowSeekBarValue(selectedSticker.getStickerItemView().getShadowAlpha());

        // The sticker's center, scale and angle are cached so hideColorViewAnimated can put it
        // back exactly.
        selectedSticker.cacheViewValues();

        final PointF point1 = convertPoint(selectedSticker.getViewCenter(), canvas, actionLayout);
        final PointF point2 = getCanvasCenter();
        final float scale = selectedSticker.getViewScale();

        // Hiding the sticker before the screenshot keeps it out of the blurred background, so only
        // the enlarged sticker is sharp.
        selectedSticker.setVisibility(View.INVISIBLE);
        Bitmap capture = JBImage.getBlurredScreenShot(context, rootLayout, 13, 13, 13, 0.5f);
        colorControl.setBackgroundBitmap(capture);

        ImageView imageV = colorControl.getControlBackgroundImageView();
        imageV.setAlpha(0.0f);
        colorControl.setVisibility(View.VISIBLE);

        // Moved out of the canvas into actionLayout with its scale and translation set from the
        // model, so it keeps its on-screen spot while it animates to the center.
        selectedSticker.setScaleX(scale);
        selectedSticker.setScaleY(scale);

        selectedSticker.setTranslationX(point1.x - selectedSticker.getViewRect().width() / 2);
        selectedSticker.setTranslationY(point1.y - selectedSticker.getViewRect().height() / 2);

        canvas.removeView(selectedSticker);
        actionLayout.addView(selectedSticker);
        selectedSticker.setVisibility(View.VISIBLE);
        selectedSticker.setControl(false);

        // Moves the sticker to the canvas center, scales it to 1.5 and straightens it the short
        // way round. Meanwhile the blurred background fades in and the bottom controls slide up
        // from their own height to 0.
        Animator moveCenterAnimate = JBAnimator.animateView(selectedSticker, 0.4f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
                holders.add(JBAnimator.getTranslationXHolder(point2.x - selectedSticker.getViewRect().width() / 2.0f));
                holders.add(JBAnimator.getTranslationYHolder(point2.y - selectedSticker.getViewRect().height() / 2.0f));
                holders.add(JBAnimator.getScaleXHolder(1.5f));
                holders.add(JBAnimator.getScaleYHolder(1.5f));
                holders.add(JBAnimator.getRotationHolderShortWay(selectedSticker.getViewAngle(), 0));
            }
        });

        Animator alphaAnimate = JBAnimator.animateView(colorControl.getControlBackgroundImageView(), 0.4f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
                holders.add(JBAnimator.getAlphaHolder(1.0f));
            }
        });

        Animator popUpAnimate = JBAnimator.animateView(colorControl.getBottomLayout(), 0.4f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
                holders.add(JBAnimator.getTranslationYHolder(colorControl.getBottomLayout().getHeight(), 0));
            }
        });
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(moveCenterAnimate, alphaAnimate, popUpAnimate);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) {
                    completion.run();
                }
                // The model is updated after the animation to the values it reached, so later
                // transforms start from the enlarged, straightened state.
                selectedSticker.setViewCenter(point2);
                selectedSticker.setViewScale(1.5f);
                selectedSticker.setViewAngle(0.0f);
                selectedSticker.refreshViewTransform();
            }
        });
        set.start();
    }

    private void hideColorViewAnimated(final Runnable completion) {

        // Reverses showColorViewAnimated from the cached values. The rotation starts from the
        // view's current rotation, not the stored angle.
        final PointF point1 = convertPoint(selectedSticker.getCacheCenter(), canvas, actionLayout);

        Animator translateAnimate = JBAnimator.animateView(selectedSticker, 0.4f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
                holders.add(JBAnimator.getTranslationXHolder(point1.x - selectedSticker.getViewRect().width() / 2));
                holders.add(JBAnimator.getTranslationYHolder(point1.y - selectedSticker.getViewRect().height() / 2));
                holders.add(JBAnimator.getScaleXHolder(selectedSticker.getCacheViewScale()));
                holders.add(JBAnimator.getScaleYHolder(selectedSticker.getCacheViewScale()));
                holders.add(JBAnimator.getRotationHolderShortWay(selectedSticker.getRotation(), selectedSticker.getCacheViewAngle()));
            }
        });

        Animator alphaAnimate = JBAnimator.animateView(colorControl.getControlBackgroundImageView(), 0.4f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
                holders.add(JBAnimator.getAlphaHolder(0.0f));
            }
        });

        Animator pushAnimate = JBAnimator.animateView(colorControl.getBottomLayout(), 0.4f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View v, List<PropertyValuesHolder> holders) {
                holders.add(JBAnimator.getTranslationYHolder(colorControl.getBottomLayout().getHeight()));
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateAnimate, alphaAnimate, pushAnimate);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                colorControl.setVisibility(View.INVISIBLE);

                actionLayout.removeView(selectedSticker);
                // The sticker goes back to the canvas at its list index plus one, or is appended
                // when it is the last, frontmost entry. With three stickers, index 1 is inserted
                // at child 2 and index 2 is appended.
                int viewIndex = stickers.indexOf(selectedSticker);
                if (viewIndex < stickers.size() - 1) {
                    canvas.addView(selectedSticker, viewIndex + 1);
                } else {
                    canvas.addView(selectedSticker);
                }

                // Restores the model to the cached values so it matches where the animation left
                // the view.
                selectedSticker.setViewCenter(selectedSticker.getCacheCenter());
                selectedSticker.setViewAngle(selectedSticker.getCacheViewAngle());
                selectedSticker.setViewScale(selectedSticker.getCacheViewScale());
                selectedSticker.refreshViewTransform();

                if (completion != null) {
                    completion.run();
                }
            }
        });
        set.start();
    }

    @Override
    public void stickerColorControlClosed(StickerColorControl glassControl) {

        // 여기서 hideColorViewAnimated 이전에 이벤트 중단해야함
        JBCInteraction.beginIgnoringAllEvents();

        hideColorViewAnimated(new Runnable() {
            @Override
            public void run() {

                // Clipping is turned back on, since other paths turn it off while a sticker may
                // extend past the canvas.
                canvasLayout.setClipChildren(true);

                // 여기서 endIgnoringAllEvents
                JBCInteraction.endIgnoringAllEvents();
            }
        });
    }

    @Override
    public void onStartTrackingTouch(StickerColorControl control, JBSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(StickerColorControl control, JBSeekBar seekBar, boolean isSingleTap) {
        // Only fades the current label out; it is removed when the next notice is shown.
        if (noticeLabel != null) {
            noticeLabel.setAlpha(0.0f);
        }
    }

    @Override
    public void onProgressChanged(StickerColorControl control, JBSeekBar seekBar, float value, int intValue, boolean isLast) {

        // Seek values run from 0 to 1 and are scaled to alpha units 0 to 255.
        JBStickerItemView itemView = selectedSticker.getStickerItemView();

        // The label shows the percentage rounded down to a multiple of seekBarValueInterval.
        // Example: value 0.47 and interval 5 give 47 % 5 = 2, so 45.
        int gap = (int) (value * 100 % seekBarValueInterval);

        int result = (int) (value * 100) - gap;

        String seekBarName = "";
        if (seekBar == control.getOpacitySeekBar()) {
            itemView.setAlpha(value * 255);
            seekBarName = JBResource.getString("sticker_opacity");
        } else if (seekBar == control.getShadowSeekBar()) {
            itemView.setShadowAlpha(value * 255);
            seekBarName = JBResource.getString("sticker_shadow");
        }

        // Each change replaces the label with a new, fully opaque one that stays until the next
        // notice or until tracking stops.
        showNoticeWithString(false);

        noticeLabel.setText(seekBarName + " " + String.valueOf(result));
    }

    @Override
    public void onSeekBarReset(StickerColorControl control, JBSeekBar seekBar) {

        // Resets opacity to full (the seek bar's maximum, alpha 255) or the shadow to none (0),
        // and flashes an animated RESET notice.
        JBStickerItemView itemView = selectedSticker.getStickerItemView();

        showNoticeWithString(true);

        noticeLabel.setText(JBResource.getString("reset").toUpperCase());

        if (seekBar == control.getOpacitySeekBar()) {
            seekBar.setProgress(seekBar.getMax());
            itemView.setAlpha(255.0f);
        }else if (seekBar == control.getShadowSeekBar()) {
            seekBar.setProgress(0);
            itemView.setShadowAlpha(0.0f);
        }
    }

    @Override
    public void simpleColorPickerChanged(StickerColorControl control, int color) {
        // The chosen color applies only to the selected sticker's item view.
        JBStickerItemView itemView = selectedSticker.getStickerItemView();
        itemView.setColor(color);
    }

    private void showNoticeWithString(boolean animate) {

        // The old label is always removed first, so at most one notice label is attached at a
        // time.
        hideNotice();

        // Label
        final JBTextLabel nowNoticeLabel = new JBTextLabel(context);
        RelativeLayout.LayoutParams labelViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (textViewSize * 1.25f));
        labelViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nowNoticeLabel.setLayoutParams(labelViewParams);
        nowNoticeLabel.setTextSize(textViewSize);
        nowNoticeLabel.setTextColor(Color.WHITE);
        nowNoticeLabel.setShadowDp(1.5f, Color.BLACK);
        int maxHeight = context.getResources().getDisplayMetrics().heightPixels;
        nowNoticeLabel.setY(maxHeight - bottomSubLayoutHeight - textPositionGapY - bottomApplyLayoutHeight);

        noticeLabel = nowNoticeLabel;
        actionLayout.addView(nowNoticeLabel);

        if (animate) {
            // The animated notice uses a larger text size, fades in for 200 ms, holds for 700 ms,
            // then fades out for 200 ms.
            nowNoticeLabel.setTextSize(JBResource.getDimension("capture_label_notice_text_size"));
            nowNoticeLabel.setTextColor(Color.WHITE);
            nowNoticeLabel.setAlpha(0.0f);

            Animator fadeIn = JBAnimator.getObjectAnimator(noticeLabel, JBAnimator.Property.ALPHA, 0.0f, 1.0f);
            fadeIn.setDuration(200);

            Animator fadeOut = JBAnimator.getObjectAnimator(noticeLabel, JBAnimator.Property.ALPHA, 1.0f, 0.0f);
            fadeOut.setDuration(200);
            fadeOut.setStartDelay(700);

            fadeOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // The label is removed only if it is still the current one, so a newer notice
                    // created during the fade is not removed.
                    if (ActionStickerController.this.noticeLabel == nowNoticeLabel) {
                        actionLayout.removeView(nowNoticeLabel);
                        ActionStickerController.this.noticeLabel = null;
                    }
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(fadeIn).before(fadeOut);
            animatorSet.start();
        } else {
            noticeLabel.setAlpha(1.0f);
        }
    }

    /**
     * After this noticeLabel is null, which is why its other users check for null before touching
     * it.
     */
    public void hideNotice() {
        if (noticeLabel != null) {
            actionLayout.removeView(noticeLabel);
            noticeLabel = null;
        }
    }

    @Override
    protected void onCompareIn() {
        // Hiding the canvas while compare is active shows the picture without stickers;
        // onCompareOut shows them again.
        super.onCompareIn();

        canvas.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCompareOut() {
        super.onCompareOut();

        canvas.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickCancel() {
        // Leaves without asking when there is nothing to lose; otherwise the user confirms
        // discarding the stickers.
        if (stickers.isEmpty()) {
            delegate.actionControllerCancel(false);
        } else {
            delegate.actionControllerCancelWithDialog(null, context.getString(R.string.discard_message), context.getString(R.string.ok), context.getString(R.string.cancel));
        }
    }

    /**
     * Removes "StickerData" and "PictureSize" from the map and draws each sticker onto a mutable
     * ARGB_8888 copy of the original bitmap; with no stickers it returns a plain copy. Stickers
     * are drawn in list order, so later ones cover earlier ones.
     */
    public static JBBitmapInfo processImage(Context context, JBBitmapInfo preOriginalBitmapInfo, HashMap map) {
        ArrayList<JBTransformView> stickerApplyData = (ArrayList<JBTransformView>) map.remove("StickerData");
        JBSize<Integer> pictureSize = (JBSize<Integer>) map.remove("PictureSize");

        JBBitmapInfo previewBitmapInfo = null;

        if (stickerApplyData.isEmpty()) {
            previewBitmapInfo = JBImage.Copy(preOriginalBitmapInfo);
        } else {

            Bitmap bitmap = preOriginalBitmapInfo.getBitmap().copy(Bitmap.Config.ARGB_8888, true);

            Canvas canvas = new Canvas(bitmap);

            for (int i = 0; i < stickerApplyData.size(); i++) {
                canvas.save();

                JBTransformView transformView = stickerApplyData.get(i);
                Drawable resDrawable = transformView.getStickerItemView().getResDrawable();
                // Separate X and Y ratios map canvas coordinates to the original picture. Example:
                // original 4000 x 3000 and picture size 1000 x 750 give 4 and 4, so scale 1.2
                // becomes 4.8 and center (500, 375) becomes (2000, 1500).
                float ratioX = (float) preOriginalBitmapInfo.getWidth() / pictureSize.width;
                float ratioY = (float) preOriginalBitmapInfo.getHeight() / pictureSize.height;

                float scaleX = transformView.getViewScale();
                float scaleY = transformView.getViewScale();

                // 최종 생산하는 그림의 스케일 애플라이하기
                scaleX *= ratioX;
                scaleY *= ratioY;

                float flipH = 1.0f;
                if (transformView.getFlip()) {
                    flipH = -1.0f;
                }

                int centerX = resDrawable.getBounds().centerX();
                int centerY = resDrawable.getBounds().centerY();

                // Moves the drawable's bounds center to the origin, then scales and mirrors X when
                // flipped, rotates by the view angle about the origin, and moves to the scaled
                // center. setMatrix replaces the canvas matrix, and save and restore reset it for
                // each sticker.
                Matrix matrix = new Matrix();
                matrix.setTranslate(-centerX, -centerY);
                matrix.postScale(scaleX * flipH, scaleY, 0, 0);
                matrix.postRotate(transformView.getViewAngle(), 0, 0);

                // 위치에도 마찬가지로 스케일 값 전해주기
                matrix.postTranslate(transformView.getViewCenter().x * ratioX, transformView.getViewCenter().y * ratioY);
                canvas.setMatrix(matrix);

                // 그림자를 고려한 넓이 처리를 위한 rect 처리
                RectF resRect = new RectF(
                        transformView.getViewRect().left,
                        transformView.getViewRect().top,
                        transformView.getViewRect().right,
                        transformView.getViewRect().bottom);

                // With a visible shadow, the blur drawable is sized together with the sticker,
                // multiplied with opaque black at the shadow alpha, and drawn first so the sticker
                // lies on top.
                if (transformView.getStickerItemView().getShadowAlpha() > 0) {
                    Drawable resBlurDrawable = transformView.getStickerItemView().getResBlurDrawable();
                    LoadDecoResource.loadDecoResourceSetBounds(resDrawable, resBlurDrawable, resRect, null, null);
                    resBlurDrawable.setAlpha((int) (transformView.getStickerItemView().getShadowAlpha()));
                    resBlurDrawable.setColorFilter(0xff000000, PorterDuff.Mode.MULTIPLY);
                    resBlurDrawable.draw(canvas);
                } else {
                    LoadDecoResource.loadDecoResourceSetBounds(resDrawable, null, resRect, null, null);
                }

                resDrawable.draw(canvas);
                canvas.restore();
            }
            previewBitmapInfo = JBImage.createBitmapInfoWithBitmap(bitmap);
        }

        return previewBitmapInfo;
    }

    @Override
    public void onClickApply() {
        super.onClickApply();

        // Draws onto a mutable copy of the preview bitmap, so the preview stored in ImageService
        // includes the stickers while processImage later redraws them on the original.
        Bitmap bitmap = previewBitmapInfo.getBitmap().copy(Bitmap.Config.ARGB_8888, true);

        ImageService imageService = ImageService.sharedInstance();
        Canvas canvas = new Canvas(bitmap);

        for (int i = 0; i < stickers.size(); i++) {
            JBTransformView transformView = stickers.get(i);

            int categoryIndex = transformView.getCategoryIndex();
            // The logged sticker index is one-based and zero-padded to three digits, so index 6 is
            // logged as "_007".
            int stickerIndex = transformView.getStickerIndex() + 1;

            String categoryName = StickerObject.stickerCategoryList.get(categoryIndex).getCategoryName().replace("default:", "").replace(" ", "");
            JBCLog.logEvent("Sticker", JBCLog.getParams("StickerPack", categoryName));

            String categoryFlurry = StickerObject.stickerCategoryList.get(categoryIndex).getFlurry();
            String stickerName = categoryFlurry + "_" + String.format("%03d", stickerIndex);
            JBCLog.logEvent("Sticker", JBCLog.getParams("StickerName", stickerName));
            // Categories 0 to 9 are logged under one event name and the rest under another.
            if (categoryIndex < 10) {
                JBCLog.logEvent("StickerPack_01", JBCLog.getParams(categoryFlurry, stickerName));
            } else {
                JBCLog.logEvent("StickerPack_02", JBCLog.getParams(categoryFlurry, stickerName));
            }

            float shadowOpacity = transformView.getStickerItemView().getShadowAlpha();
            float stickerOpacity = transformView.getStickerItemView().getAlpha();

            // Opacity counts as changed below the full 255 and shadow as used above 0; both
            // together log "ShadowOpacity".
            if (shadowOpacity != 0 && stickerOpacity != 255) {
                JBCLog.logEvent("Sticker", JBCLog.getParams("StickerStyle", "ShadowOpacity"));
            } else if (shadowOpacity != 0) {
                JBCLog.logEvent("Sticker", JBCLog.getParams("StickerStyle", "Shadow"));
            } else if (stickerOpacity != 255) {
                JBCLog.logEvent("Sticker", JBCLog.getParams("StickerStyle", "Opacity"));
            } else {
                JBCLog.logEvent("Sticker", JBCLog.getParams("StickerStyle", "None"));
            }

            // The color is logged as uppercase hex without zero padding, so opaque green
            // 0xFF00FF00 is "#FF00FF00".
            JBCLog.logEvent("Sticker", JBCLog.getParams("StickerColor", "#" + Integer.toHexString(transformView.getStickerItemView().getColor()).toUpperCase()));

            canvas.save();
            Drawable resDrawable = transformView.getStickerItemView().getResDrawable();

            // One ratio, preview width over canvas width, scales both axes. With preview 1440 and
            // canvas 1080, the ratio is 1.333, so a center of (540, 300) draws at (720, 400).
            float ratio = (float) imageService.getPreviewSize().width / this.canvas.getWidth();

            float scale = transformView.getViewScale();

            // 최종 생산하는 그림의 스케일 애플라이하기
            scale *= ratio;

            float flipH = 1.0f;
            if (transformView.getFlip()) {
                flipH = -1.0f;
            }

            int centerX = resDrawable.getBounds().centerX();
            int centerY = resDrawable.getBounds().centerY();

            Matrix matrix = new Matrix();
            matrix.setTranslate(-centerX, -centerY);
            matrix.postScale(scale * flipH, scale, 0, 0);
            matrix.postRotate(transformView.getViewAngle(), 0, 0);

            // 위치에도 마찬가지로 스케일 값 전해주기
            matrix.postTranslate(transformView.getViewCenter().x * ratio, transformView.getViewCenter().y * ratio);
            canvas.setMatrix(matrix);

            // 그림자를 고려한 넓이 처리를 위한 rect 처리
            RectF resRect = new RectF(
                    transformView.getViewRect().left,
                    transformView.getViewRect().top,
                    transformView.getViewRect().right,
                    transformView.getViewRect().bottom);

            if (transformView.getStickerItemView().getShadowAlpha() > 0) {
                Drawable resBlurDrawable = transformView.getStickerItemView().getResBlurDrawable();
                LoadDecoResource.loadDecoResourceSetBounds(resDrawable, resBlurDrawable, resRect, null, null);
                resBlurDrawable.setAlpha((int) (transformView.getStickerItemView().getShadowAlpha()));
                resBlurDrawable.setColorFilter(0xff000000, PorterDuff.Mode.MULTIPLY);
                resBlurDrawable.draw(canvas);
            } else {
                LoadDecoResource.loadDecoResourceSetBounds(resDrawable, null, resRect, null, null);
            }

            resDrawable.draw(canvas);
            canvas.restore();
        }
        JBBitmapInfo preview = JBImage.createBitmapInfoWithBitmap(bitmap);
        imageService.setPreviewBitmapInfo(preview);

        // The canvas size is the coordinate space of each view center, letting processImage derive
        // its own X and Y ratios for the original picture.
        JBSize<Integer> pictureSize = new JBSize<Integer>(this.canvas.getWidth(), this.canvas.getHeight());

        HashMap map = createActionInfoAndProcessMap(progressValueList);
        map.put("StickerData", stickers);
        map.put("PictureSize", pictureSize);
        delegate.actionControllerDidOK(map);
    }

    /**
     * 백버튼 눌려지면 액션 컨트롤러의 엑스버튼눌렀을때 호출되는 메소드를 부름
     */
    @Override
    public boolean onBackPressed() {
        // Handles one layer per press, in order: tutorial, in-app shop, category picker, color
        // panel, then the discard dialog. It returns false when already dismissed or when there
        // are no stickers, leaving the press to the caller.
        if (isDismiss) {
            return false;
        } else {
            // 튜토리얼
            if( tutorialLayout != null && tutorialLayout.isShown() ) {
                tutorialLayout.hideTutorial(null);
            } else if (stickerCategoryLayout.getShopView() != null) {
                stickerCategoryLayout.onInAppShopViewClosed(stickerCategoryLayout.getShopView());
            } else if (stickerCategoryLayout.isShown()) {
                // 스티커 액션컨트롤러에서 카테고리 프레임을 가지고 있을 때
                if (stickerCategoryLayout.isReturnToFilterController()) {
                    // When the picker was opened to return to the filter controller, it just
                    // closes; otherwise the delegate is told, as in stickerCategoryCancelListener.
                    toggleCategoryLayout(false, false);
                } else {
                    stickerCategoryLayout.toggleLayoutState(false, false);
                    delegate.actionControllerStickerCategoryCancel();
                }
            } else if (colorControl.getVisibility() == View.VISIBLE) {
                // Closing the panel blocks input until the sticker is back on the canvas.
                JBCInteraction.beginIgnoringAllEvents();
                hideColorViewAnimated(new Runnable() {
                    @Override
                    public void run() {
                        JBCInteraction.endIgnoringAllEvents();
                    }
                });
            } else {
                if (stickers.isEmpty()) {
                    return false;
                }
                delegate.actionControllerCancelWithDialog(null, context.getString(R.string.discard_message), context.getString(R.string.ok), context.getString(R.string.cancel));
            }
            return true;
        }
    }

    private void removeBlurBitmap() {
        if (capture != null) {
            capture.recycle();
            capture = null;
        }
    }

    @Override
    public void dismiss() {
        // Releases the picker, the canvas and the held blurred capture before the base dismiss.
        stickerCategoryLayout.dismiss();
        canvas.release();
        removeBlurBitmap();
        super.dismiss();
        Log.e("test", "sticker dismiss");
    }
}

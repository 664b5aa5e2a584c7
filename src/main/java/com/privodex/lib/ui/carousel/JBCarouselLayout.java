/*
 * Shows a full-screen carousel of preview images drawn from the shared action list, stacked back
 * to front over a blurred copy of a target bitmap, with a close strip at the bottom. The
 * constructor builds the glass, dimmed background and close views. showAnimated then creates one
 * child per action, loads the small previews on background threads and runs the entry animations.
 * After that, touches, flings and programmatic scrolls all change one float, scrollOffset. Each
 * change is pushed to the children through refreshChild, which sets every child's visibility,
 * alpha, scale and position from that value. Taps either open the front item through the Callback
 * or scroll a tapped back item to the front.
 */
package com.privodex.lib.ui.carousel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.privodex.lib.engine.JBBitmap;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.others.util.JBViewUtil;
import com.privodex.rookie.service.ActionService;
import com.privodex.rookie.service.util.ActionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A ViewGroup that places its children itself: onLayout gives each carousel child its own bounds,
 * and refreshChild moves and scales them on every scroll change. The children appear in the order
 * they were added, so later ones draw on top.
 */
public class JBCarouselLayout extends ViewGroup {

    /**
     * The number of children kept visible behind the front child, so at most seven children show
     * at once, the front one included.
     */
    private static final int HIDDEN_CHILD_COUNT = 6;
    /**
     * Deceleration of flings and programmatic scrolls, in scroll-offset units per second squared;
     * scrollToPosition multiplies it by a caller-given factor.
     */
    private static final float FRICTION = 25;
    /**
     * Upper bound on the absolute fling speed, in items per second, after the raw touch velocity
     * is divided by the layout width.
     */
    private static final float MAX_SPEED = 15.0f;
    /**
     * The smallest scale a child can reach, no matter how far it sits from the front.
     */
    private static final float MIN_SCALE_RATIO = 0.15f;
    /**
     * The touch Y scaled by this and then halved, so dragging the full layout height moves the
     * carousel by 2.5 items.
     */
    private static float MOVE_POS_MULTIPLE = 5.0f;

    private static final float MOVE_SPEED_MULTIPLE = 1.0f;
    /**
     * Touch slop: until the finger moves this far on either axis from the down point, moves are
     * ignored and a release may count as a tap.
     */
    private static final int TOUCH_MINIMUM_MOVE = (int) JBResource.getPx(13);
    private static final String TAG = "CarouselLayout";

    /**
     * One child per action, in the same order as the action list, so a list index doubles as the
     * action index.
     */
    protected ArrayList<JBCarouselView> childViewList;

    /**
     * The number of list slots used for the scale curve; refreshChild maps the last child to slot
     * maxChildCount - 1, whatever the child count.
     */
    protected int maxChildCount = 20;
    /**
     * Blurred copy of the target bitmap built in initGlassView and recycled in finalize.
     */
    protected Bitmap glassBitmap;

    /**
     * Captured only in onMeasure, and only when children exist and dataSetChanged is set; the
     * touch math divides by these values.
     */
    private int layoutWidth;
    private int layoutHeight;

    private GestureDetector gestureDetector;
    private SingleTapListener gestureListener;

    /**
     * Ranges from -(n - 1) to 0 for n children, and getScrollOffset keeps it there. The front
     * child index is n - 1 - |offset|, so 0 puts the last child in front and -(n - 1) puts the
     * first child in front.
     */
    private float scrollOffset;
    protected boolean imageClickable = true;
    private Scroller scroller;
    /**
     * Guards finalize so the children and glass bitmap are released only once.
     */
    protected boolean released = false;
    /**
     * -1 means not set yet; the first preview's height-to-width ratio is stored here and passed to
     * every carousel view.
     */
    private float firstBitmapRatio = -1;

    private boolean touchMoved;
    private VelocityTracker velocity;
    private float touchStartPos;
    private float touchStartX, touchStartY;
    private long startTime;
    /**
     * The offset at the start of the current drag or animation; drag and fling deltas are added to
     * it instead of to the live scrollOffset.
     */
    private float startedScrollOffset;

    /**
     * Extra multiplier on FRICTION used by updateAnimationAtElapsed. startFlingAnimation resets it
     * to 1, and the three-argument scrollToPosition sets it from its argument.
     */
    private float extraFriction = 1.0f;
    private float startSpeed;
    private float flingDuration;
    /**
     * Non-null while an animation is running; both animation starters do nothing while it is set,
     * so a running animation must end first.
     */
    private Runnable flingAnimationRunnable = null;
    /**
     * When true, the next measure records the size and the next layout places every child;
     * onLayout clears it again.
     */
    public boolean dataSetChanged;

    protected Callback eventCallback;

    protected View backgroundView;
    protected ImageView glassView;
    protected ImageView closeView;
    /**
     * Screen-space rectangle where the glass view is first placed, before showAnimated expands it.
     */
    protected RectF targetGlassRect;

    /**
     * Takes its size from parentView's measured size at once, so getCloseViewBounds and
     * refreshChild have valid dimensions before the first measure pass. Glass is added first, then
     * background, then close. The glass therefore draws under the dimmed background, and the
     * carousel children added later draw above all three.
     */
    public JBCarouselLayout(Context context, View parentView, Bitmap targetBitmap, RectF targetGlassRect) {
        super(context);

        this.targetGlassRect = targetGlassRect;
        setMeasuredDimension(parentView.getMeasuredWidth(), parentView.getMeasuredHeight());
        initGlassView(targetBitmap);
        initLayout();

        addView(glassView);
        addView(backgroundView);
        addView(closeView);
    }

    private void initLayout() {
        // background view
        backgroundView = new ImageView(getContext());
        // Black at about 70 percent opacity; the view starts fully transparent and is faded in by
        // showAnimated.
        backgroundView.setBackgroundColor(Color.argb(0xb2, 0x00, 0x00, 0x00));
        backgroundView.setAlpha(0);

        // The drawable bounds only size the icon (26 by 20 converted pixels). Scale type CENTER
        // keeps it centred inside the full-width close strip.
        Rect closeDrawableBounds = getCloseDrawableBounds();
        Drawable closeDrawable = JBResource.getDrawable("bottom_close");
        closeDrawable.setBounds(closeDrawableBounds.left, closeDrawableBounds.top, closeDrawableBounds.right, closeDrawableBounds.bottom);

        // close view
        closeView = new ImageView(getContext());
        closeView.setAlpha(0f);
        closeView.setScaleType(ImageView.ScaleType.CENTER);
        closeView.setImageDrawable(closeDrawable);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseButton();
            }
        });

        // The Scroller is only checked and aborted on touch down; the scroll motion itself is
        // driven by the fling runnables further below.
        childViewList = new ArrayList<JBCarouselView>();
        scroller = new Scroller(getContext(), JBAnimator.Interpolator.get(JBAnimator.Interpolator.EaseType.EaseInOut, JBAnimator.Interpolator.CurveType.Quad));
        gestureListener = new SingleTapListener();
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    /**
     * Must run before initLayout in the constructor, because the glass view is added first and
     * sits lowest.
     */
    private void initGlassView(Bitmap targetBitmap) {
        glassBitmap = JBBitmap.glassBitmap(targetBitmap);
        glassView = new ImageView(getContext());
        // The -1 values fill the parent; onLayout still sets the real frame from targetGlassRect.
        glassView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        glassView.setAlpha(0f);
        glassView.setImageBitmap(glassBitmap);
    }

    /**
     * Frees the children and the glass bitmap unless release already ran, and always drops the
     * callback.
     */
    @Override
    protected void finalize() throws Throwable {
        if (!released) {
            released = true;
            removeAllViews();
            for (JBCarouselView child : childViewList) {
                child.release();
            }
            glassBitmap.recycle();
        }
        eventCallback = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only records the size when there are children and a relayout was requested; otherwise
        // the size set in the constructor or by the last such pass stays.
        if (childViewList != null && !childViewList.isEmpty() && dataSetChanged) {
            layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
            layoutHeight = MeasureSpec.getSize(heightMeasureSpec);

            setMeasuredDimension(layoutWidth, layoutHeight);
        }
    }

    /**
     * Places the children only on a size change or after resetLayoutValues. Each child gets its
     * own getViewBounds frame, and refreshChild then moves and scales it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed || dataSetChanged) {

            // Converts the target rectangle from screen to local coordinates: a target left of 100
            // with this view's screen left at 20 puts the glass at x 80.
            RectF targetViewRect = new RectF(targetGlassRect);
            RectF thisRect = JBViewUtil.getRectFOnScreen(this);

            int backgroundLeft = (int) (targetViewRect.left - thisRect.left);
            int backgroundTop = (int) (targetViewRect.top - thisRect.top);

            glassView.layout(backgroundLeft, backgroundTop, backgroundLeft + (int) targetViewRect.width(), backgroundTop + (int) targetViewRect.height());

            // The background fills the whole layout, while the close view takes the bottom strip
            // from getCloseViewBounds.
            backgroundView.layout(l, t, r , b);

            RectF closeBounds = getCloseViewBounds();
            closeView.layout((int) closeBounds.left, (int) closeBounds.top, (int) closeBounds.right, (int) closeBounds.bottom);

            // Uses the index loop rather than refreshChild, so a child's frame comes only from its
            // own bounds; its scale and translation are left to refreshChild.
            for (int i = 0; i < childViewList.size(); i++) {
                JBCarouselView childView = childViewList.get(i);
                RectF bounds = childView.getViewBounds();
                childView.layout((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            }

            // Cleared so later layout passes without a size change leave the children alone.
            dataSetChanged = false;
        }
    }

    /**
     * Returns true for down, move and up, so the gesture stays with this view. Every event also
     * goes to the gesture detector, which reports single taps to SingleTapListener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops parents such as scroll containers from taking over a vertical drag.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }

        boolean handled = false;
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down touch stops any running Scroller motion and redraws the children at the
                // current offset.
                if (scroller.computeScrollOffset()) {
                    scroller.abortAnimation();
                    refreshChild();
                }

                // touchBegan also ends any fling, snapping the offset to the nearest whole item
                // first.
                touchBegan(event);
                handled = true;
                break;

            case MotionEvent.ACTION_MOVE:
                touchMove(event);
                handled = true;
                break;

            case MotionEvent.ACTION_UP:
                touchEnded(event);
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * Records the starting point, time and offset of a drag, and obtains a VelocityTracker that
     * touchEnded recycles.
     */
    private void touchBegan(MotionEvent event) {
        endFlingAnimation();
        touchStartX = event.getX();
        touchStartY = event.getY();
        startTime = AnimationUtils.currentAnimationTimeMillis();
        startedScrollOffset = scrollOffset;
        touchMoved = false;
        // Maps Y into a position from -2.5 at the top to 0 at the bottom. On a 1000-pixel layout,
        // Y 400 gives (2 - 5) / 2 = -1.5.
        touchStartPos = event.getY()/layoutHeight * MOVE_POS_MULTIPLE - 5;
        touchStartPos /= 2;
        velocity = VelocityTracker.obtain();
        velocity.addMovement(event);
    }

    /**
     * Drags move the offset by the change in mapped position. Moving the finger down raises pos
     * and so lowers the offset, which brings earlier children to the front.
     */
    private void touchMove(MotionEvent event) {
        float pos = event.getY()/layoutHeight * MOVE_POS_MULTIPLE - 5;
        pos /= 2;
        // Ignores moves that stay within the slop on both axes, so a tap does not nudge the
        // carousel.
        if (!touchMoved) {
            float dx = Math.abs(event.getX() - touchStartX);
            float dy = Math.abs(event.getY() - touchStartY);
            if (dx < TOUCH_MINIMUM_MOVE && dy < TOUCH_MINIMUM_MOVE) {
                return;
            }
            touchMoved = true;
        }

        // Clamped, so dragging past either end stops at the first or last child.
        scrollOffset = getScrollOffset(startedScrollOffset + touchStartPos - pos);
        refreshChild();
        velocity.addMovement(event);
    }

    /**
     * On release, if the finger moved or the offset sits between items, the remaining motion
     * becomes a fling that lands on a whole item.
     */
    private void touchEnded(MotionEvent event) {
        float pos = event.getY()/layoutHeight * MOVE_POS_MULTIPLE - 5;
        pos /= 2;

        if (touchMoved || scrollOffset - Math.floor(scrollOffset) != 0) {
            // Adds the full drag to startedScrollOffset without clamping, while the live
            // scrollOffset is clamped below. startFlingAnimation measures its distance from
            // startedScrollOffset.
            startedScrollOffset += touchStartPos - pos;
            scrollOffset = getScrollOffset(startedScrollOffset);
            velocity.addMovement(event);
            velocity.computeCurrentVelocity(1000);
            double speed = velocity.getYVelocity();
            // Pixels per second divided by the layout width gives items per second. For example,
            // 3000 px/s on a 1000-pixel width gives 3, inside the plus or minus 15 clamp.
            speed = speed / layoutWidth * MOVE_SPEED_MULTIPLE;
            if (speed > MAX_SPEED) {
                speed = MAX_SPEED;
            } else if (speed < -MAX_SPEED) {
                speed = -MAX_SPEED;
            }
            // Negated because moving the finger down lowers the offset.
            speed = -speed;
            startFlingAnimation(speed, null);
        }

        // The tracker is recycled here, so each drag must begin with a down event that obtains a
        // new one.
        velocity.clear();
        velocity.recycle();
    }

    public void onCloseButton() {
        doClose();
    }

    /**
     * Does nothing without a callback. Otherwise it scrolls the selected action to the front with
     * 1.3 times the friction, which makes the move shorter in time, and then passes that child to
     * timeMachineViewClosed.
     */
    public void doClose() {
        if (eventCallback != null) {
            scrollToPosition(ActionService.sharedInstance().getSelectedActionInfoIndex(), 1.3f, new Runnable() {
                    @Override
                    public void run() {
                        eventCallback.timeMachineViewClosed(JBCarouselLayout.this, childViewList.get(ActionService.sharedInstance().getSelectedActionInfoIndex()));
                    }
                });
        }
    }

    /**
     * First stage of the entry: fades the glass in over 100 ms, together with extraAnimatorA if
     * given. When that ends it moves to the two-argument showAnimated, which gets extraAnimatorB
     * and the completion.
     */
    public void showAnimated(final Animator extraAnimatorA, final Animator extraAnimatorB, final Runnable completion, final boolean wait) {
        Animator glassViewFadeIn = JBAnimator.getObjectAnimator(glassView, JBAnimator.Property.ALPHA, 1.0f);
        glassViewFadeIn.setDuration(100);

        AnimatorSet animatorSet = new AnimatorSet();

        if (extraAnimatorA != null) {
            animatorSet.playTogether(glassViewFadeIn, extraAnimatorA);
        } else {
            animatorSet.play(glassViewFadeIn);
        }

        // The second stage runs when the first animator set ends, so children are created only
        // after the glass is visible.
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // With wait set, a new background thread checks each action's full preview file in
                // turn and sleeps briefly between checks. It goes on only once every file exists,
                // and then posts the next stage to the main thread.
                if (wait) {
                    JBThread.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            for (ActionInfo info : ActionService.sharedInstance().actionList) {
                                File file = new File(info.getPreviewPath());

                                while (!file.exists()) {
                                    JBThread.sleepCurrentThreadUnException(0.05f);
                                }
                            }

                            JBThread.runAsyncOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    showAnimated(extraAnimatorB, completion);
                                }
                            });
                        }
                    }, JBThread.Type.NEW);

                } else {
                    showAnimated(extraAnimatorB, completion);
                }
            }

        });

        animatorSet.start();
    }

    /**
     * Creates one child per action, sized from its preview's header. Two threads fill in the small
     * previews while the background and glass animate. The children are then shown, and the
     * carousel scrolls to the selected action and runs the completion.
     */
    public void showAnimated(final Animator extraAnimator, final Runnable completion) {

        // Reads only the image header (inJustDecodeBounds), so each preview's width and height are
        // known without decoding pixels.
        for (ActionInfo info : ActionService.sharedInstance().actionList) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(info.getPreviewPath(), options);

            // Only the first preview's ratio is kept, and the same value goes to every child.
            if (firstBitmapRatio == -1) {
                firstBitmapRatio = (float) options.outHeight / options.outWidth;
            }

            JBCarouselView view = new JBCarouselView(getContext(), firstBitmapRatio, new JBSize<>(options.outWidth, options.outHeight));

            view.setText(info.getName());
            // Every child starts invisible; refreshChild and the later fade set the real alpha.
            view.setPivotX(view.getMeasuredWidth() / 2);
            view.setPivotY(0);
            view.setAlpha(0);
            childViewList.add(view);
            addView(view);
        }

        // Shared by both loader threads: add returns false for an index the other thread has
        // already claimed, so each preview is decoded once.
        final Set<Integer> cachePosition = Collections.synchronizedSet(new HashSet<Integer>());
        // Read once on the calling thread so that both loaders and the final scroll use the same
        // index.
        final int selectedPosition = ActionService.sharedInstance().getSelectedActionInfoIndex();

        // The first loader picks the starting end and decodes the selected item and up to two
        // neighbours. With 10 actions and 7 selected, it starts with child 0 in front (offset -9)
        // and loads 7, 6 and 5.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // When the selection is in the upper half, the offset is set so child 0 is in
                // front, and the neighbours run downward. Otherwise the offset is 0, so the last
                // child is in front, and the neighbours run upward. The scroll later travels
                // toward the selection.
                if (selectedPosition >= childViewList.size() / 2) {
                    scrollOffset = 1 - childViewList.size();

                    for (int i = selectedPosition; i > selectedPosition - 3; i--) {
                        // The bound check stops indexes below 0 when the selection is near the
                        // start.
                        if (i < 0 || !cachePosition.add(i)) {
                            continue;
                        }

                        final ActionInfo info = ActionService.sharedInstance().actionList.get(i);
                        final Bitmap bitmap = BitmapFactory.decodeFile(info.getSmallPreviewPath());
                        final JBCarouselView view = childViewList.get(i);

                        // Decoding stays on this background thread, and only the setImageBitmap
                        // call runs on the main thread; runSyncOnMain makes the loop wait for it.
                        JBThread.runSyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }

                } else {
                    scrollOffset = 0;

                    // The upper bound keeps the neighbour loop inside the action list when the
                    // selection is near the end.
                    for (int i = selectedPosition; i < selectedPosition + 3; i++) {
                        if (i >= ActionService.sharedInstance().actionList.size() || !cachePosition.add(i)) {
                            continue;
                        }

                        final ActionInfo info = ActionService.sharedInstance().actionList.get(i);
                        final Bitmap bitmap = BitmapFactory.decodeFile(info.getSmallPreviewPath());
                        final JBCarouselView view = childViewList.get(i);

                        JBThread.runSyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                }

            }
        }, JBThread.Type.NEW, 0.01f);

        // This second pass loads every preview not already cached, working outward from the
        // selected item. Both threads claim an index in the synchronized cachePosition set before
        // decoding it, so no preview is decoded twice. Both start after the same 0.01 s delay.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // With the selection in the upper half, this fills children 0 up to the selection
                // first, which lie on the path of the coming scroll, and then every index not yet
                // claimed.
                if (selectedPosition >= childViewList.size() / 2) {
                    for (int i = 0; i <= selectedPosition; i++) {
                        if (!cachePosition.add(i)) {
                            continue;
                        }

                        final ActionInfo info = ActionService.sharedInstance().actionList.get(i);
                        final Bitmap bitmap = BitmapFactory.decodeFile(info.getSmallPreviewPath());
                        final JBCarouselView view = childViewList.get(i);

                        JBThread.runSyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }

                    // Uses contains rather than add here, so an index can still be decoded by both
                    // loaders if the other claims it while this loop is running.
                    for (int i = 0; i < ActionService.sharedInstance().actionList.size(); i++) {
                        if (cachePosition.contains(i)) {
                            continue;
                        }

                        final ActionInfo info = ActionService.sharedInstance().actionList.get(i);
                        final JBCarouselView view = childViewList.get(i);
                        final Bitmap bitmap = BitmapFactory.decodeFile(info.getSmallPreviewPath());

                        JBThread.runSyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }

                } else {
                    // With the selection in the lower half, this loads from the last child down to
                    // the selection first, and then every index not yet claimed.
                    for (int i = ActionService.sharedInstance().actionList.size() - 1; i >= selectedPosition; i--) {
                        if (!cachePosition.add(i)) {
                            continue;
                        }

                        final ActionInfo info = ActionService.sharedInstance().actionList.get(i);
                        final Bitmap bitmap = BitmapFactory.decodeFile(info.getSmallPreviewPath());

                        final JBCarouselView view = childViewList.get(i);

                        JBThread.runSyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }

                    for (int i = ActionService.sharedInstance().actionList.size() - 1; i >= 0; i--) {
                        if (cachePosition.contains(i)) {
                            continue;
                        }

                        final ActionInfo info = ActionService.sharedInstance().actionList.get(i);
                        final JBCarouselView view = childViewList.get(i);
                        final Bitmap bitmap = BitmapFactory.decodeFile(info.getSmallPreviewPath());

                        JBThread.runSyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            }
        }, JBThread.Type.NEW, 0.01f);

        // Over 0.45 s the dimmed background fades in and the glass view moves to fill this layout,
        // together with extraAnimator if given.
        JBAnimator.animateViews(0.45f, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> holders, List<Animator> animatorList) {
                animatorList.add(JBAnimator.getObjectAnimator(backgroundView, new PropertyValuesHolder[]{JBAnimator.getAlphaHolder(1.0f)}));
                animatorList.add(JBAnimator.getObjectAnimator(glassView, JBAnimator.getViewToViewHolder(glassView, JBCarouselLayout.this, true, JBAnimator.ScaleType.FIT_ALL_LARGE)));

                if (extraAnimator != null) {
                    animatorList.add(extraAnimator);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // At this point scrollOffset holds the value the first loader set, 0 or 1 - n, and
                // it becomes the base for the following scroll.
                startedScrollOffset = scrollOffset;

                // Sets dataSetChanged and asks for layout, so the next measure records the size
                // and the next layout gives each child its bounds.
                resetLayoutValues();
                requestLayout();

                refreshChild();

                // Fades in over 0.45 s the children that will be on screen. With offset 0 these
                // are the last seven (n - 1 down to n - 7). Otherwise child 0 is the front and
                // nothing is stacked behind it, so only child 0 fades in. The close view fades in
                // either way.
                JBAnimator.animateViews(0.45f, new JBAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> holders, List<Animator> animatorList) {

                        if (scrollOffset == 0) {
                            for (int i = childViewList.size() - 1; i >= childViewList.size() -1 - HIDDEN_CHILD_COUNT; i--) {
                                if (i < 0) {
                                    break;
                                }

                                childViewList.get(i).setAlpha(0.0f);
                                holders.add(JBAnimator.getVVH(childViewList.get(i), JBAnimator.getAlphaHolder(1.0f)));
                            }
                        } else {
                            childViewList.get(0).setAlpha(0.0f);
                            holders.add(JBAnimator.getVVH(childViewList.get(0), JBAnimator.getAlphaHolder(1.0f)));
                        }

                        holders.add(JBAnimator.getVVH(closeView, JBAnimator.getAlphaHolder(1.0f)));
                    }
                });

                // Starts the scroll to the selection after a 0.4 delay, which overlaps the end of
                // the fade; the completion runs when the scroll settles.
                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        scrollToPosition(selectedPosition, completion);
                    }
                }, 0.4f);
            }
        });
    }

    private float getCloseDrawableWidth() {
        return JBResource.getPx(26);
    }

    private float getCloseDrawableHeight() {
        return JBResource.getPx(20);
    }

    private float getCloseViewVerticalSpacing() {
        return JBResource.getPx(10);
    }

    public Rect getCloseDrawableBounds() {
        return new Rect(0, 0, (int) getCloseDrawableWidth(), (int) getCloseDrawableHeight());
    }

    /**
     * A full-width strip at the bottom, as tall as the close icon plus 10 converted pixels above
     * and below it.
     */
    public RectF getCloseViewBounds() {
        float verticalSpacing = getCloseViewVerticalSpacing();
        float viewHeight = getCloseDrawableHeight() + verticalSpacing* 2;
        return new RectF(0, getMeasuredHeight() - viewHeight, getMeasuredWidth(), getMeasuredHeight());
    }

    public void enableImageClick(boolean enable) {
        imageClickable = enable;
    }

    public void setEventCallback(Callback callback) {
        eventCallback = callback;
    }

    public void setMaximumChildCount(int count) {
        maxChildCount = count;
    }

    /**
     * Truncates children plus offset: with 10 children and an offset of -3 it returns 7.
     */
    public int getOffsetToPosition() {
        return (int) (childViewList.size() + scrollOffset);
    }

    /**
     * Clamps to the valid offset range. Any positive value becomes 0, and a value at or below -(n
     * - 1) becomes -(n - 1). With 5 children, -6.2 becomes -4, and with one child every
     * non-positive offset becomes 0.
     */
    private float getScrollOffset(float offset) {
        if (offset > 0) {
            offset = 0;

        } else if (Math.abs(offset) >= childViewList.size() - 1) {
            offset = -(childViewList.size()  - 1) ;
        }

        return offset;
    }

    private float getTopStackLength() {
        return JBResource.getPx(50);
    }

    /**
     * The inverse of the slot mapping in refreshChild: with 20 slots and 8 children, slot 12 is
     * child 0 and slot 19 is child 7.
     */
    private int convertListPositionToItemPosition(int listPosition) {
        return listPosition - (maxChildCount - childViewList.size());
    }

    /**
     * Turns a release speed into a motion that slows at a steady rate and stops exactly on a whole
     * item. The natural stopping distance v squared / (2 * FRICTION) is rounded to the nearest
     * item, and the start speed is then worked back from that rounded distance.
     */
    private void startFlingAnimation(double speed, final Runnable completion) {
        if (flingAnimationRunnable == null) {
            // A speed of 10 items per second gives 100 / 50 = 2 items of travel.
            double delta = (speed * speed) / (2 * FRICTION);
            if (speed < 0) {
                delta = -delta;
            }
            double nearest = startedScrollOffset + delta;
            // Adding 0.5 before floor rounds to the nearest item, so a start of -3.4 with 2 items
            // of travel, -1.4 in total, lands on -1.
            nearest = Math.floor(0.5 + nearest);
            extraFriction = 1.0f;
            // Worked back so that v * t - FRICTION * t * t / 2 reaches exactly the rounded
            // distance at t = v / FRICTION. For a distance of 2, v = sqrt(100) = 10 and the
            // duration is 0.4 s, and 10 * 0.4 - 25 * 0.16 / 2 = 2.
            startSpeed = (float) Math.sqrt(Math.abs(nearest - startedScrollOffset ) * FRICTION * 2);
            if (nearest < startedScrollOffset ) {
                startSpeed = -startSpeed;
            }
            flingDuration = Math.abs(startSpeed / FRICTION);
            // Elapsed time is measured from here, on the same animation clock that
            // runFlingAnimation reads.
            startTime = AnimationUtils.currentAnimationTimeMillis();
            flingAnimationRunnable = new Runnable() {
                public void run() {
                    runFlingAnimation(completion);
                }
            };
            // Runs on the UI thread through post, and each frame posts again until the duration
            // has passed.
            this.post(flingAnimationRunnable);
        }
    }

    /**
     * One frame: either moves the offset along the motion curve and posts itself again, or, once
     * the duration has passed, snaps to the nearest item, clears the runnable and runs the
     * completion.
     */
    private void runFlingAnimation(Runnable completion) {
        float t = (AnimationUtils.currentAnimationTimeMillis() - startTime) / 1000.0f;
        if (t >= flingDuration) {
            endFlingAnimation();
            if (completion != null) {
                completion.run();
            }

        } else {
            updateAnimationAtElapsed(t);
            this.post(flingAnimationRunnable);
        }
    }

    /**
     * Does nothing when no animation is running. Otherwise it rounds the offset to the nearest
     * whole item and removes pending frames. Clearing the runnable lets the next fling or scroll
     * start.
     */
    private void endFlingAnimation() {
        if (flingAnimationRunnable != null) {
            scrollOffset = (float) Math.floor(scrollOffset + 0.5);
            refreshChild();
            removeCallbacks(flingAnimationRunnable);
            flingAnimationRunnable = null;
        }
    }

    /**
     * t is capped at the duration, so the travel never goes past the peak of the curve, which is
     * the rounded target.
     */
    private void updateAnimationAtElapsed(float t) {
        if (t > flingDuration) {
            t = flingDuration;
        }
        // Uses the same deceleration, FRICTION times extraFriction, that the starter used to work
        // out the start speed, so the motion ends at the rounded target.
        float delta = (Math.abs(startSpeed) * t - FRICTION * extraFriction * t * t / 2);
        if (startSpeed < 0) {
            delta = -delta;
        }
        scrollOffset = getScrollOffset(startedScrollOffset  + delta);
        refreshChild();
    }

    /**
     * Scrolls to the given child with normal friction.
     */
    public void scrollToPosition(final int position, final Runnable completion) {
        scrollToPosition(position, 1, completion);
    }

    /**
     * Bases the motion on the current offset and stores the friction factor for the frame updates.
     * It then passes the current front index, n - 1 + offset truncated, as the start position.
     */
    public void scrollToPosition(final int position, float extraFriction, final Runnable completion) {
        startedScrollOffset = scrollOffset;
        touchStartPos = scrollOffset;
        this.extraFriction = extraFriction;
        // With 10 children and an offset of -4, the start position is 5.
        scrollToPosition((int) (childViewList.size() - 1 + scrollOffset), position, extraFriction, completion);
    }

    /**
     * Moves the offset by target minus current index. With an offset of -4 and a move from 5 to 8,
     * the new offset is -1, and 10 - 1 - 1 = 8 is then the front. The move uses the same curve as
     * a fling, with friction scaled by the given factor.
     */
    private void scrollToPosition(int position, int target, float friction, final Runnable completion) {
        if (flingAnimationRunnable == null) {
            double delta = target - position;
            double nearest = startedScrollOffset + delta;
            nearest = Math.floor(0.5 + nearest);
            // A larger factor both raises the start speed and shortens the time. With a distance
            // of 3 and a factor of 1.3, the speed is sqrt(3 * 32.5 * 2), about 13.96, and the
            // duration is about 13.96 / 32.5, about 0.43 s.
            startSpeed = (float) Math.sqrt(Math.abs(nearest - startedScrollOffset ) * (FRICTION * friction) * 2);
            if (nearest < startedScrollOffset ) {
                startSpeed = -startSpeed;
            }
            flingDuration = Math.abs(startSpeed / FRICTION / friction);
            startTime = AnimationUtils.currentAnimationTimeMillis();
            flingAnimationRunnable = new Runnable() {
                public void run() {
                    runFlingAnimation(completion);
                }
            };
            this.post(flingAnimationRunnable);
        }
    }

    /**
     * Only marks the children for a fresh measure and layout; the caller still has to ask for
     * layout.
     */
    private void resetLayoutValues() {
        dataSetChanged = true;
    }

    /**
     * Applies the current offset to every child. The last child is always given list slot
     * maxChildCount - 1, and each slot's distance is its slot index minus the offset. Because the
     * offset is never positive, these distances are never negative.
     */
    protected void refreshChild() {
        // first list position that maps to a child view
        int startPosition = maxChildCount - childViewList.size();

        // The cast truncates toward zero, so -2.3 becomes -2 and the front child is n - 3. It
        // stays in front until the offset reaches -3.
        int offset = (int) scrollOffset;
        int frontChildPosition = childViewList.size() - 1 - Math.abs(offset);

        // Goes through every child; for each, i - scrollOffset is that child's distance, which
        // sets its scale.
        for (int i = startPosition; i < maxChildCount; i++) {
            int childViewPosition = convertListPositionToItemPosition(i);
            refreshChildTransform(childViewPosition, frontChildPosition, i - scrollOffset);
        }
    }

    /**
     * The parameter scrollOffset is this child's distance, not the field. Children after the front
     * are hidden. The front child fades out as the offset moves toward the next item, and children
     * behind it stay fully opaque, each scaled and stacked by its distance.
     */
    private void refreshChildTransform(int position, int centerChildPosition, float scrollOffset) {
        JBCarouselView childView = childViewList.get(position);

        if (position == centerChildPosition) {
            childView.setVisibility(View.VISIBLE);
            // Since the slot index is a whole number, the fraction depends only on the offset. At
            // -2.3 the fraction is 0.3, so the front child is at 0.7 alpha, fading as the next
            // item nears.
            float alpha = (float) (1 - Math.abs(scrollOffset - Math.floor(scrollOffset)));
            childView.setAlpha(alpha);

        } else if (position < centerChildPosition) {
            childView.setVisibility(View.VISIBLE);
            childView.setAlpha(1);

        } else {
            childView.setAlpha(0);
            childView.setVisibility(View.GONE);
            return;
        }

        if (position == centerChildPosition) {
            childView.textView.setAlpha((float) (1.0f - Math.abs(scrollOffset - Math.floor(scrollOffset))));

        } else if (position == centerChildPosition - 1) {
            // The caption of the child just behind the front fades in as the front one fades out:
            // 0.3 against 0.7 at an offset of -2.3.
            childView.textView.setAlpha((float) Math.abs(scrollOffset - Math.floor(scrollOffset)));

        } else {
            childView.textView.setAlpha(0);
        }

        // A distance of maxChildCount - 1 gives basePercent 1 and full scale. That is reached by
        // the front child at every whole offset, since its slot index minus the offset always
        // equals maxChildCount - 1.
        float basePercent = Math.abs(scrollOffset) / (maxChildCount - 1);
        // Shrinks by a factor of 1.5 for every 5 percent of the slot range below full. With 20
        // slots, one item back gives 18 / 19, about 0.947; 1.5 to the power -1.05 is about 0.65,
        // so the child is drawn at about 0.15 + 0.85 * 0.65, about 0.70.
        float scale = (float) Math.pow(1.5, ((basePercent - 1) / 0.05f));
        float resultScale = MIN_SCALE_RATIO + (1 - MIN_SCALE_RATIO) * scale;

        // Anything more than HIDDEN_CHILD_COUNT behind the front is hidden, whatever its scale.
        if (position < centerChildPosition - HIDDEN_CHILD_COUNT) {
            childView.setVisibility(View.GONE);

        } else {
            childView.setVisibility(View.VISIBLE);
            // Smaller children sit higher: a child at scale s is moved up by 50 * (1 - s)
            // converted pixels from the front position, which makes the stack.
            float translateY = getTopStackLength() * resultScale;

            // Centres each child horizontally by its scaled width.
            float adjustingTranslateX = (getMeasuredWidth() - childView.getViewBounds().width() * resultScale) * 0.5f;
            // Centres an unscaled child vertically in the space above the close strip and its
            // spacing.
            float adjustingTranslateY = ((getMeasuredHeight() - childView.getViewBounds().height() - getCloseDrawableHeight() -  getCloseViewVerticalSpacing())*0.5f) - getTopStackLength() + translateY;

            childView.setScaleX(resultScale);
            childView.setScaleY(resultScale);

            childView.setX(adjustingTranslateX);
            childView.setY(adjustingTranslateY);
        }
    }

    /**
     * Events raised to the owner: timeMachineView for a tap on the front child, with its index,
     * and timeMachineViewClosed after doClose has scrolled to the selected action.
     */
    public interface Callback {
        void timeMachineView(JBCarouselLayout carouselLayout, JBCarouselView view, int position);
        void timeMachineViewClosed(JBCarouselLayout carouselLayout, JBCarouselView view);
    }

    /**
     * Tap handling that goes from the last child back, the same order in which children draw on
     * top, and acts on the first shown child whose drawn image contains the tap.
     */
    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            if (imageClickable) {
                // Only children that are shown are checked, so children hidden by refreshChild can
                // never take a tap.
                for (int i = childViewList.size() - 1; i >= 0; i--) {
                    JBCarouselView childView = childViewList.get(i);

                    if (childView.isShown()) {
                        Rect childBounds = childView.getDisplayedDrawableBounds();

                        if (childBounds.contains((int) e.getX(), (int) e.getY())) {
                            final int clickedChildPosition = childViewList.indexOf(childView);
                            // The front index worked out the same way as in scrollToPosition; a
                            // tap on the front opens it and a tap on any other shown child scrolls
                            // to it.
                            final int frontChildPosition = (int) (childViewList.size() - 1 + scrollOffset);

                            if (frontChildPosition == clickedChildPosition) {
                                if (eventCallback != null && imageClickable) {
                                    eventCallback.timeMachineView(JBCarouselLayout.this, childView, clickedChildPosition);
                                }

                            } else {
                                // The tap is used up either way, so returning true stops the
                                // search at the topmost hit.
                                scrollToPosition(clickedChildPosition, null);
                            }

                            return true;
                        }
                    }
                }
            }

            return false;
        }
    }
}

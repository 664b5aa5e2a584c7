/*
 * The view keeps its own model (center, scale and angle), and refreshViewTransform turns it into
 * the view's translation, scale and rotation and places the control buttons. setViewCenter,
 * setViewScale and setViewAngle change only the model, so a refresh must follow them. Touches
 * never come through the view tree: the canvas hit-tests with checkTouchObject and then calls
 * onTouchEvent and the gesture detector itself. Control buttons are made here, join the parent at
 * the first refresh after this view has one, and fade in and out through setControl. A posted
 * Runnable hides them after idle time, and dismiss cancels it.
 */
package com.privodex.lib.ui.transformView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.lib.others.JBResource;

import java.util.ArrayList;

/**
 * A sticker on a canvas: its picture (JBStickerItemView) placed by a center, a scale and an angle
 * (degrees) in the canvas' coordinates. The canvas hands it its touches: one finger moves it, two
 * fingers move, scale and rotate it, and the top-right control button scales and rotates it by
 * dragging. The control buttons sit in the same parent, at the transformed corners.
 */
public class JBTransformView extends FrameLayout {

    public enum JBTransformViewAnimationType {
        JBTransformViewAnimationZoomInOut,
        JBTransformViewAnimationZoomInOutWithoutViews
    }

    /**
     * Called only from the gesture detector, which hears only the touches the canvas passes
     * through getGestureDetector.
     */
    public interface JBTransformViewTouchDelegate {
        void transformViewSingleTapConfirmed(JBTransformView transformView);
        void transformViewDoubleTap(JBTransformView transformView);
        void transformViewLongPress(JBTransformView transformView);
    }

    /**
     * A copy of the given rect, fixed at construction. Its width and height are the sticker's size
     * at scale 1, and all placement and hit tests measure from them.
     */
    private final Rect viewRect;
    private final JBStickerItemView stickerItemView;
    private final ArrayList<JBTransformControlButton> controlButtons = new ArrayList<JBTransformControlButton>();
    private final GestureDetector gestureDetector;
    private JBTransformViewTouchDelegate delegate;

    /**
     * The center in the parent canvas' coordinates, which are also the coordinates of touches
     * handed to onTouchEvent.
     */
    private PointF viewCenter;
    private float viewScale = 1.0f;
    private float viewAngle = 0.0f;
    private boolean flip = false;
    private boolean control = true;
    private int categoryIndex, stickerIndex;

    /**
     * A snapshot taken by cacheViewValues. It is only read back through the getters; nothing here
     * restores it.
     */
    private PointF cacheCenter;
    private float cacheViewScale, cacheViewAngle;

    // touch state: the last points of one or two fingers
    private PointF lastPoint;
    /**
     * Shared by the two-finger gesture and the top-right button's drag. 0 means there is no
     * earlier distance, so the next move only records.
     */
    private float lastDistance, lastPointerAngle;

    /**
     * Posted by launchHideTimer. It fades the buttons out without starting a new timer.
     */
    private final Runnable hideControl = new Runnable() {
        @Override
        public void run() {
            setControl(false, true, false);
        }
    };

    public JBTransformView(Context context, Rect rect, Bitmap bitmap, Bitmap blurBitmap) {
        super(context);
        viewRect = new Rect(rect);
        // Example: a 200×100 rect puts the center at (100, 50) until the sticker is moved.
        viewCenter = new PointF(rect.width() / 2f, rect.height() / 2f);
        stickerItemView = new JBStickerItemView(context, viewRect, bitmap, blurBitmap);
        addView(stickerItemView, new LayoutParams(viewRect.width(), viewRect.height()));
        // Turning off clipping lets the item view draw beyond this view's box.
        setClipChildren(false);

        // onDown returns true so the detector keeps following the gesture and can report taps,
        // double taps and long presses.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (delegate != null) delegate.transformViewSingleTapConfirmed(JBTransformView.this);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (delegate != null) delegate.transformViewDoubleTap(JBTransformView.this);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (delegate != null) delegate.transformViewLongPress(JBTransformView.this);
            }
        });

        // The top-right handle: dragging it scales and rotates the sticker about its center.
        JBTransformControlButton scaleButton = addControlViewAtPosition(JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonTopRight, "preview_rotate");
        // Works in the parent's coordinates: the raw screen point minus the parent's screen
        // origin, taken relative to the sticker's center.
        scaleButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int[] parentOnScreen = new int[2];
                ((View) getParent()).getLocationOnScreen(parentOnScreen);
                float x = event.getRawX() - parentOnScreen[0] - viewCenter.x;
                float y = event.getRawY() - parentOnScreen[1] - viewCenter.y;
                float distance = (float) Math.hypot(x, y);
                float angle = (float) Math.toDegrees(Math.atan2(y, x));
                // Example: dragging from 100 px to 150 px away from the center multiplies the
                // scale by 1.5, and moving from 30° to 45° adds 15° to the angle. ACTION_DOWN only
                // records the starting distance and angle.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastDistance > 0) {
                    viewScale *= distance / lastDistance;
                    viewAngle += angle - lastPointerAngle;
                    refreshViewTransform();
                }
                lastDistance = distance;
                lastPointerAngle = angle;
                // Returning true consumes every event, so the button's own onTouchEvent is
                // skipped.
                return true;
            }
        });
    }

    /** A copy of source: same picture, place, scale, angle, flip, opacity, shadow and colour. */
    public JBTransformView(Context context, JBTransformView source) {
        // Wraps the source's bitmaps in new drawables. Both of the source's drawables must be
        // BitmapDrawables, which JBStickerItemView's constructor ensures.
        this(context, source.viewRect, ((BitmapDrawable) source.stickerItemView.getResDrawable()).getBitmap(),
                source.stickerItemView.getResBlurDrawable() == null ? null : ((BitmapDrawable) source.stickerItemView.getResBlurDrawable()).getBitmap());
        // Copied, so moving one sticker leaves the other in place. Nothing is refreshed here, so
        // the copy takes its place only at its first refreshViewTransform. The control state and
        // the sticker indices are not copied.
        viewCenter = new PointF(source.viewCenter.x, source.viewCenter.y);
        viewScale = source.viewScale;
        viewAngle = source.viewAngle;
        setFlip(source.flip);
        stickerItemView.setAlpha(source.stickerItemView.getAlpha());
        stickerItemView.setShadowAlpha(source.stickerItemView.getShadowAlpha());
        stickerItemView.setColor(source.stickerItemView.getColor());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always the sticker's own size, whatever the parent asks: its place comes from the transform.
        super.onMeasure(MeasureSpec.makeMeasureSpec(viewRect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewRect.height(), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches reach the sticker through its canvas (onTouchEvent), not through the view tree.
        return false;
    }

    /** Moves with one finger; moves, scales and rotates with two. Coordinates are the canvas'. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Lifting the last finger ends the gesture, and the next event only records its start
        // point.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastPoint = null;
            return true;
        }
        // When a finger goes down or up, the midpoint and the spread jump. Such events only
        // re-record the reference values and move nothing.
        boolean pointersChanged = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP;
        // Fingers after the second are ignored.
        int count = Math.min(event.getPointerCount(), 2);
        // Any pointer-up counts as one finger for this event, since the lifted finger is still in
        // it. The next move event counts the fingers again.
        if (action == MotionEvent.ACTION_POINTER_UP && count == 2) count = 1;
        // If the lifted finger is index 0, the finger at index 1 becomes the reference, so the
        // next move goes on from where that finger is.
        int first = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        PointF point = new PointF(event.getX(first), event.getY(first));
        float distance = 0, angle = 0;
        if (count == 2) {
            float dx = event.getX(1) - event.getX(0), dy = event.getY(1) - event.getY(0);
            // With two fingers, the tracked point is their midpoint. Example: fingers at (0,0) and
            // (100,0) moving to (0,0) and (0,200) move the midpoint from (50,0) to (0,100), double
            // the scale and add 90°.
            point.set(event.getX(0) + dx / 2, event.getY(0) + dy / 2);
            distance = (float) Math.hypot(dx, dy);
            angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        }
        if (!pointersChanged && lastPoint != null) {
            // The center follows the tracked point, and in two-finger mode the scale and angle
            // change about that center.
            viewCenter.offset(point.x - lastPoint.x, point.y - lastPoint.y);
            // A previous distance of 0 (both fingers on one spot) skips the division.
            if (count == 2 && lastDistance > 0) {
                viewScale *= distance / lastDistance;
                viewAngle += angle - lastPointerAngle;
            }
            refreshViewTransform();
        }
        lastPoint = point;
        lastDistance = distance;
        lastPointerAngle = angle;
        return true;
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public void setJBTransformViewTouchDelegate(JBTransformViewTouchDelegate delegate) {
        this.delegate = delegate;
    }

    /** Places the view (and its control buttons) at its center, scale and angle. */
    public void refreshViewTransform() {
        // viewCenter lands on the view's middle only while the view is laid out at the parent's
        // origin. Example: a 200×100 sticker at center (300, 400) is translated by (200, 350).
        // Scale and rotation pivot about the view's middle by default, so they keep the center in
        // place.
        setTranslationX(viewCenter.x - viewRect.width() / 2f);
        setTranslationY(viewCenter.y - viewRect.height() / 2f);
        setScaleX(viewScale);
        setScaleY(viewScale);
        setRotation(viewAngle);

        ViewGroup parent = (ViewGroup) getParent();
        double radians = Math.toRadians(viewAngle);
        for (JBTransformControlButton button : controlButtons) {
            // A button joins the parent at the first refresh after this view has one. Until then
            // it is only positioned.
            if (button.getParent() == null && parent != null) parent.addView(button);
            JBTransformControlButton.JBTransformControlButtonPosition position = (JBTransformControlButton.JBTransformControlButtonPosition) button.getTag();
            // Corner offsets from the center at the current scale: top-right (+w/2, −h/2),
            // top-left (−w/2, −h/2), bottom-left (−w/2, +h/2).
            float x = (position == JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonTopRight ? 0.5f : -0.5f) * viewRect.width() * viewScale;
            float y = (position == JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonBottomLeft ? 0.5f : -0.5f) * viewRect.height() * viewScale;
            int size = button.getLayoutParams().width;
            // Rotates the offset by the view's angle and centres the button on the result.
            // Example: 200×100 at scale 1 and 90°: the top-right offset (100, −50) becomes (50,
            // 100) from the center.
            button.setTranslationX(viewCenter.x + (float) (x * Math.cos(radians) - y * Math.sin(radians)) - size / 2f);
            button.setTranslationY(viewCenter.y + (float) (x * Math.sin(radians) + y * Math.cos(radians)) - size / 2f);
            // Raised on every refresh, so buttons in the same parent stay above this view and the
            // other stickers.
            if (button.getParent() == parent) button.bringToFront();
        }
    }

    /** True when (x, y), in the canvas' coordinates, falls on the transformed sticker. */
    public boolean checkTouchObject(float x, float y) {
        // Undoes the rotation and scale so the point can be tested against the unscaled rectangle.
        // Example: 200×100 at center (300,400), scale 2 and angle 0: the point (480, 400) gives
        // local x 90, which is at most 100, so it is a hit.
        double radians = Math.toRadians(-viewAngle);
        float dx = x - viewCenter.x, dy = y - viewCenter.y;
        double localX = (dx * Math.cos(radians) - dy * Math.sin(radians)) / viewScale;
        double localY = (dx * Math.sin(radians) + dy * Math.cos(radians)) / viewScale;
        // Points on the edges count as hits. Flip has no effect, because mirroring leaves the
        // rectangle the same.
        return Math.abs(localX) <= viewRect.width() / 2f && Math.abs(localY) <= viewRect.height() / 2f;
    }

    public JBTransformControlButton addControlViewAtPosition(JBTransformControlButton.JBTransformControlButtonPosition position, String drawableName) {
        // The drawable is looked up by name through JBResource, and the button is a 30 dp square.
        JBTransformControlButton button = new JBTransformControlButton(getContext(), position, JBResource.getDrawable(drawableName));
        int size = JBResource.getPxInt(30.0f);
        button.setLayoutParams(new LayoutParams(size, size));
        // The button is not placed until the next refreshViewTransform.
        controlButtons.add(button);
        return button;
    }

    /**
     * Returns the list in use, not a copy.
     */
    public ArrayList<JBTransformControlButton> getControlButtons() {
        return controlButtons;
    }

    public void setControl(boolean on) {
        setControl(on, false, false);
    }

    /** Shows or hides the control buttons, fading when animated; hideTimer hides them again later. */
    public void setControl(boolean on, boolean animated, boolean hideTimer) {
        control = on;
        // Cancelling any pending hide first means the newest call always overrides an older timer.
        removeCallbacks(hideControl);
        for (JBTransformControlButton button : controlButtons) {
            button.animate().cancel();
            if (animated) {
                // A fade-out leaves the buttons VISIBLE at alpha 0.
                button.setVisibility(VISIBLE);
                button.animate().alpha(on ? 1.0f : 0.0f).setDuration(200).start();
            } else {
                // Without animation only the alpha changes, and visibility stays as it was.
                button.setAlpha(on ? 1.0f : 0.0f);
            }
            // Disabled buttons stay in place but stop reacting.
            button.setEnabled(on);
        }
        if (on && hideTimer) launchHideTimer();
    }

    public boolean getControl() {
        return control;
    }

    /** Hides the control buttons after two seconds without touch. */
    public void launchHideTimer() {
        removeCallbacks(hideControl);
        // Each call restarts the two-second wait.
        postDelayed(hideControl, 2000);
    }

    public void animateWithType(JBTransformViewAnimationType type, Runnable completion) {
        animateWithType(type, null, null, completion);
    }

    /**
     * Zooms the sticker in and out again; at the peak middle runs. WithoutViews also dims the
     * given views meanwhile.
     */
    public void animateWithType(JBTransformViewAnimationType type, ArrayList<View> withoutViews, final Runnable middle, final Runnable completion) {
        AnimatorSet zoomIn = new AnimatorSet();
        AnimatorSet zoomOut = new AnimatorSet();
        // The targets are absolute and are taken from viewScale at call time: at scale 2 the view
        // goes to 2.3 and back to 2. Rotation and translation are not touched.
        zoomIn.playTogether(ObjectAnimator.ofFloat(this, SCALE_X, viewScale * 1.15f), ObjectAnimator.ofFloat(this, SCALE_Y, viewScale * 1.15f));
        zoomOut.playTogether(ObjectAnimator.ofFloat(this, SCALE_X, viewScale), ObjectAnimator.ofFloat(this, SCALE_Y, viewScale));
        if (type == JBTransformViewAnimationType.JBTransformViewAnimationZoomInOutWithoutViews && withoutViews != null) {
            for (View view : withoutViews) {
                // Added to the same set, so the dimming runs together with the zoom.
                zoomIn.playTogether(ObjectAnimator.ofFloat(view, ALPHA, 0.3f));
                zoomOut.playTogether(ObjectAnimator.ofFloat(view, ALPHA, 1.0f));
            }
        }
        // Each half takes 100 ms, so the whole bounce takes 200 ms and middle runs at 100 ms.
        zoomIn.setDuration(100);
        zoomOut.setDuration(100);
        zoomIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (middle != null) middle.run();
            }
        });
        zoomOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) completion.run();
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(zoomIn, zoomOut);
        // A refreshViewTransform during the bounce resets the scale at once.
        set.start();
    }

    public void cacheViewValues() {
        // Copies the center, so later moves do not change the snapshot.
        cacheCenter = new PointF(viewCenter.x, viewCenter.y);
        cacheViewScale = viewScale;
        cacheViewAngle = viewAngle;
    }

    public PointF getCacheCenter() {
        return cacheCenter;
    }

    public float getCacheViewScale() {
        return cacheViewScale;
    }

    public float getCacheViewAngle() {
        return cacheViewAngle;
    }

    public Rect getViewRect() {
        return viewRect;
    }

    /**
     * Returns the live point: offsetting it moves the stored center, which shows at the next
     * refresh.
     */
    public PointF getViewCenter() {
        return viewCenter;
    }

    public void setViewCenter(PointF center) {
        // Stores a copy. Like setViewScale and setViewAngle, it does not refresh.
        viewCenter = new PointF(center.x, center.y);
    }

    public float getViewScale() {
        return viewScale;
    }

    public void setViewScale(float scale) {
        viewScale = scale;
    }

    public float getViewAngle() {
        return viewAngle;
    }

    public void setViewAngle(float angle) {
        viewAngle = angle;
    }

    public void resetAngle() {
        viewAngle = 0.0f;
        // Unlike the setters, this refreshes at once.
        refreshViewTransform();
    }

    /** Mirrors the picture horizontally. */
    public void setFlip(boolean flip) {
        this.flip = flip;
        // Mirrors only the inner item view about its middle, so the outer transform, the buttons
        // and the hit test stay the same.
        stickerItemView.setScaleX(flip ? -1.0f : 1.0f);
    }

    public boolean getFlip() {
        return flip;
    }

    public void setStickerIndex(int categoryIndex, int stickerIndex) {
        this.categoryIndex = categoryIndex;
        this.stickerIndex = stickerIndex;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public int getStickerIndex() {
        return stickerIndex;
    }

    public JBStickerItemView getStickerItemView() {
        return stickerItemView;
    }

    public void dismiss() {
        // Stops a pending hide and drops the delegate. Nothing here removes the control buttons
        // from the parent.
        removeCallbacks(hideControl);
        delegate = null;
    }
}

/*
 * Shows the picture through two matrices: a base one that fits the drawable into the view, and a
 * user one that pinch and drag post-multiply. Each change goes through applyMatrix, which
 * re-centres the picture or pushes it back to the edges, sets the product matrix on the view and
 * tells the listener. update rebuilds the base fit and, unless asked to keep it, resets the user
 * matrix to the minimum scale; a change in the view's size calls it again. Any touch or new update
 * cancels a running scale animation.
 */
package com.privodex.rookie.ui.photoview;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom and pan for an ImageView. The picture is fitted into the view, then scaled by a
 * user scale from the minimum given at construction up to three times that; at the minimum it
 * stays centred. Listeners hear of every change of the shown matrix.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnMatrixChangedListener {
        void onMatrixChanged(float scale, RectF rect);
    }

    private final ImageView imageView;
    private final float minimumScale;
    private final float maximumScale;
    /**
     * Fits the drawable's intrinsic size into the view, and stays identity until both sizes are
     * known.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan, applied after baseMatrix; getScale reads its scale.
     */
    private final Matrix suppMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector dragDetector;
    private boolean zoomable = true;
    private boolean touchEnable = true;
    private OnMatrixChangedListener matrixChangeListener;
    private ValueAnimator scaleAnimator;

    public PhotoViewAttacher(ImageView imageView, float minimumScale) {
        this.imageView = imageView;
        this.minimumScale = minimumScale;
        this.maximumScale = minimumScale * 3;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the resulting scale, then turns it into a step from the current one. E.g.
                // with min 1, max 3 and scale 2.5, a pinch factor of 1.4 gives 3.5, clamped to 3,
                // so the step is 1.2.
                float factor = Math.max(minimumScale, Math.min(maximumScale, getScale() * detector.getScaleFactor())) / getScale();
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        dragDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // While a pinch is under way, movement is left to onScale, so the drag does not
                // also move the picture.
                if (scaleDetector.isInProgress()) return false;
                // The scroll distance is the old position minus the new one, so it is negated to
                // move the picture with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
        // The view may not be laid out yet; once it has a size, the layout listener fits the
        // picture again.
        update();
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    public void toggleTouchEnable(boolean enable) {
        touchEnable = enable;
    }

    public boolean isTouchEnable() {
        return touchEnable;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    /** Fits the current drawable anew and returns to the minimum scale. */
    public void update() {
        update(false);
    }

    /** Fits the current drawable anew; keepMatrix keeps the user's zoom and pan. */
    public void update(boolean keepMatrix) {
        stopRunnable();
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth(), viewHeight = imageView.getHeight();
        baseMatrix.reset();
        // Without a drawable or a width, the base matrix stays identity.
        if (drawable != null && viewWidth > 0 && drawable.getIntrinsicWidth() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        if (!keepMatrix) {
            // Scaling about the view's centre keeps the picture centred at the minimum.
            suppMatrix.setScale(minimumScale, minimumScale, viewWidth / 2f, viewHeight / 2f);
        }
        applyMatrix();
    }

    public void stopRunnable() {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
    }

    /**
     * Reads only the horizontal scale entry; every change made here scales both axes alike and
     * never rotates.
     */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getMinimumScale() {
        return minimumScale;
    }

    public void setScale(final float scale, boolean animate) {
        stopRunnable();
        final float cx = imageView.getWidth() / 2f, cy = imageView.getHeight() / 2f;
        if (!animate) {
            suppMatrix.setScale(scale, scale, cx, cy);
            applyMatrix();
            return;
        }
        // Animates from the current scale to the target over 200 ms, about the view's centre.
        scaleAnimator = ValueAnimator.ofFloat(getScale(), scale);
        scaleAnimator.setDuration(200);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The final frame uses the exact target, so the last step lands on it.
                float s = animation.getAnimatedFraction() == 1f ? scale : (Float) animation.getAnimatedValue();
                // postScale is relative, so each frame multiplies by the ratio of the wanted scale
                // to the present one, e.g. going from 2 to 2.5 is a step of 1.25.
                suppMatrix.postScale(s / getScale(), s / getScale(), cx, cy);
                applyMatrix();
            }
        });
        scaleAnimator.start();
    }

    public Matrix getDisplayMatrix() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(suppMatrix);
        return matrix;
    }

    /** The picture's rectangle in the view's coordinates, or null without a picture. */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) return null;
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDisplayMatrix().mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event to other handlers when touch or zoom is off or nothing
        // is shown.
        if (!touchEnable || !zoomable || imageView.getDrawable() == null) return false;
        // A touch takes over from any running scale animation.
        stopRunnable();
        scaleDetector.onTouchEvent(event);
        dragDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of width or height refits the picture, and doing so resets zoom and pan to
        // the minimum.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) update();
    }

    /** Keeps the picture on screen: centred along a side shorter than the view, edge to edge otherwise. */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = imageView.getWidth(), viewHeight = imageView.getHeight();
            // Along each axis, a picture no wider than the view is centred, and a wider one is
            // pulled back so no gap shows. E.g. in a view 1000 wide, an 800-wide picture at left
            // 50 moves by 50 to left 100, and a 1500-wide one at left 20 moves by -20.
            float dx = rect.width() <= viewWidth ? (viewWidth - rect.width()) / 2 - rect.left
                    : rect.left > 0 ? -rect.left : rect.right < viewWidth ? viewWidth - rect.right : 0;
            float dy = rect.height() <= viewHeight ? (viewHeight - rect.height()) / 2 - rect.top
                    : rect.top > 0 ? -rect.top : rect.bottom < viewHeight ? viewHeight - rect.bottom : 0;
            suppMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(getDisplayMatrix());
        // getDisplayRect is taken again so the listener sees the rectangle after the correction.
        if (matrixChangeListener != null && rect != null) {
            matrixChangeListener.onMatrixChanged(getScale(), getDisplayRect());
        }
    }
}

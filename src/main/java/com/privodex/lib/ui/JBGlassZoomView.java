/*
 * Turns a picture into a blurred, darkened overlay that starts exactly over the picture's bounds
 * and can grow to fill a parent and shrink back. The constructor makes the small copy, sizes the
 * glass to the start bounds and places it there. Both animations go through play, which moves the
 * glass's scale and translation to absolute targets measured from those start bounds, plays any
 * extra animators alongside and runs the completion at the end. Because the targets are absolute,
 * zooming out works from wherever zooming in stopped.
 */
package com.privodex.lib.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A frosted (blurred and dimmed) copy of a picture that zooms from the picture's on-screen bounds
 * to cover the whole view, and back. The blurred copy is made at once, so the caller may recycle
 * its bitmap afterwards.
 */
public class JBGlassZoomView extends FrameLayout {

    private final ImageView glassView;
    private final RectF startBounds;

    public JBGlassZoomView(Context context, Bitmap bitmap, View view) {
        // Left, top, right and bottom are in the view's parent coordinates, so the glass lines up
        // when this layout sits at that parent's origin.
        this(context, bitmap, new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
    }

    public JBGlassZoomView(Context context, Bitmap bitmap, RectF bounds) {
        super(context);
        // Copied, so later changes to the caller's RectF do not move the zoom targets.
        startBounds = new RectF(bounds);
        // A tenth-size copy drawn back with filtering blurs the picture.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 10), Math.max(1, bitmap.getHeight() / 10), true);
        glassView = new ImageView(context);
        glassView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        glassView.setImageBitmap(small);
        // An alpha of 110 out of 255 lays about 43% black over the picture.
        glassView.setColorFilter(Color.argb(110, 0, 0, 0));
        // In a FrameLayout with no gravity the glass's left and top are 0, so setX and setY put
        // the bounds' corner into its translation, which play later animates.
        addView(glassView, new LayoutParams(Math.max(1, (int) bounds.width()), Math.max(1, (int) bounds.height())));
        glassView.setX(bounds.left);
        glassView.setY(bounds.top);
    }

    /** Zooms the glass from the start bounds until it covers the parent. */
    public void animateZoomIn(View parent, Animator before, Animator with, Runnable completion) {
        // The larger ratio makes the glass cover the parent in both directions, cropping the
        // other. A 200 by 100 start in a 1000 by 1600 parent gives max(5, 16) = 16.
        float scale = Math.max(parent.getWidth() / startBounds.width(), parent.getHeight() / startBounds.height());
        // Scaling is about the view's centre by default, so only the centres need aligning. A
        // start centre of (300, 200) in a 1080 by 1920 parent moves by (240, 760).
        play(scale, parent.getWidth() / 2f - startBounds.centerX(), parent.getHeight() / 2f - startBounds.centerY(), before, with, completion);
    }

    public void animateZoomOut(View view, Animator with, Animator after, Runnable completion) {
        animateZoomOut(new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()), with, after, completion);
    }

    /** Shrinks the glass back onto the given bounds. */
    public void animateZoomOut(RectF bounds, Animator with, Animator after, Runnable completion) {
        // Only the width ratio sets the scale and the height follows the same factor; shrinking a
        // 200-wide start onto 100-wide bounds gives 0.5.
        play(bounds.width() / startBounds.width(), bounds.centerX() - startBounds.centerX(), bounds.centerY() - startBounds.centerY(), with, after, completion);
    }

    private void play(float scale, float dx, float dy, Animator first, Animator second, final Runnable completion) {
        // The translations are absolute: the start corner plus the centre shift.
        Animator zoom = ObjectAnimator.ofPropertyValuesHolder(glassView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, scale), PropertyValuesHolder.ofFloat(View.SCALE_Y, scale),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, startBounds.left + dx), PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, startBounds.top + dy));
        List<Animator> list = new ArrayList<Animator>();
        list.add(zoom);
        // Null extra animators are skipped; the rest run together with the zoom.
        if (first != null) list.add(first);
        if (second != null) list.add(second);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(list);
        // The set's duration is given to every child animator, overriding their own.
        set.setDuration(450);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) completion.run();
            }
        });
        set.start();
    }
}

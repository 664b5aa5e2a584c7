/*
 * The page starts transparent and clickable, so it takes the touches that reach it even while
 * faded out. showTutorial and hideTutorial animate its alpha over 300 ms. The exit button only
 * reports onTutorialClose and leaves the hiding to the listener. A later hideTutorial reports
 * onTutorialFinalize and then runs the caller's completion. The layout and the button id are
 * looked up by name through JBResource.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privodex.lib.others.JBResource;

/**
 * A tutorial page (a layout named by string) over a blurred screenshot. Its exit button tells
 * the listener to close; once hidden, the listener finalizes it.
 */
public class JBTutorialLayout extends FrameLayout {

    public interface OnCloseListener {
        void onTutorialClose();
        void onTutorialFinalize();
    }

    private final ImageView backgroundImageView;
    private OnCloseListener onCloseListener;

    public JBTutorialLayout(Context context, String layoutName, String exitButtonIdName) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(true);
        setAlpha(0.0f);
        backgroundImageView = new ImageView(context);
        // FIT_XY stretches the screenshot to fill the page and ignores its aspect ratio.
        backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(backgroundImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Inflated after the background image, so the tutorial content draws over the screenshot.
        // attachToRoot true adds it straight into this layout.
        LayoutInflater.from(context).inflate(JBResource.getId("layout", layoutName), this, true);
        // If the named id is not in the inflated layout, findViewById returns null and the
        // constructor throws.
        findViewById(JBResource.getId("id", exitButtonIdName)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCloseListener != null) onCloseListener.onTutorialClose();
            }
        });
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundImageView.setImageBitmap(bitmap);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public void showTutorial(final Runnable completion) {
        // There is no explicit start, because the view's property animator starts on the next
        // frame by itself.
        animate().alpha(1.0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (completion != null) completion.run();
            }
        });
    }

    public void hideTutorial(final Runnable completion) {
        animate().alpha(0.0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The listener is finalized before the caller's completion runs.
                if (onCloseListener != null) onCloseListener.onTutorialFinalize();
                if (completion != null) completion.run();
            }
        });
    }
}

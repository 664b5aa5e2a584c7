/*
 * Wraps one centred, indeterminate circular spinner and starts or stops it by showing or hiding
 * the whole layout.
 */
package com.privodex.rookie.util.old;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A spinning progress circle in a layout; shown while started. */
public class ProgressLayout extends FrameLayout {
    public enum ProgressStyle { SMALL, DEFAULT }

    public ProgressLayout(Context context, ProgressStyle style) {
        super(context);
        ProgressBar progressBar = new ProgressBar(context, null,
                style == ProgressStyle.SMALL ? android.R.attr.progressBarStyleSmall : android.R.attr.progressBarStyle);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void startProgress() {
        setVisibility(VISIBLE);
    }

    public void stopProgress() {
        // GONE also frees the space the layout took.
        setVisibility(GONE);
    }
}

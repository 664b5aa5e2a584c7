/*
 * A square-ish button that shows a thumbnail of a JBLayout, with a half-black highlight overlay, a
 * check image and a small round badge stacked above it. The held layout drives the styling.
 * Magazine layouts show the overlay and the check when selected or pressed, other layouts dim the
 * thumbnail to half alpha unless selected or pressed, and premium layouts show the badge while the
 * LAYOUT in-app is not owned. Thumbnails are built in a ThumbnailLoadTask. loadingCount is bumped
 * on every load or unload and compared when the task finishes, so only the newest request sets the
 * image. The refresh methods read the layout without a null check, so setLayout must run before
 * selection, press or refresh.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.gl.capture.ui.JBGLBorderedImageView;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutDrawer;
import com.privodex.lib.others.JBResource;

@SuppressWarnings("deprecation")
public class JBGLCaptureLayoutButton extends RelativeLayout {

    // Tag
    private static String TAG = "CaptureLayoutButton";

    // Badge point color.
    private static int getPointColor() {
        return 0xff3fb1dc; // Color.rgb(0x3f, 0xb1, 0xdc)
    }

    /**
     * A single static drawable is shared by every button, so it is created and sized by the first
     * instance built.
     */
    private static ShapeDrawable badgeDrawable;

    // Components.
    protected JBGLBorderedImageView layoutImageView;
    private View highlightView;
    private ImageView checkImageView;
    private ImageView badgeView;

    // Layout.
    private JBLayout layout;

    // Count
    private int loadingCount;

    public boolean shown = false;

    public JBGLCaptureLayoutButton(Context context) {
        super(context);

        // Children are added in this order, so the badge draws on top of the check, which draws on
        // top of the highlight, which draws on top of the thumbnail.
        initButtonView(context);

        addView(layoutImageView);
        addView(highlightView);
        addView(checkImageView);
        addView(badgeView);

        // The badge is centered on the thumbnail's corner and hangs half outside this view, so
        // clipping is turned off to let that half draw.
        setClipChildren(false);
    }

    private void initButtonView(Context context) {
        loadingCount = 0;

        // Layout image view.
        LayoutParams layoutImageViewParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // This one params object is reused for the thumbnail, highlight and check views, so all
        // three fill the button and any change to it affects all of them.
        layoutImageViewParams.addRule(CENTER_IN_PARENT);

        layoutImageView = new JBGLBorderedImageView(context);
        layoutImageView.setLayoutParams(layoutImageViewParams);
        // MATRIX stays in effect until the first successful thumbnail load switches it to
        // FIT_CENTER.
        layoutImageView.setScaleType(ImageView.ScaleType.MATRIX);

        // Highlight image view.
        highlightView = new ImageView(context);
        highlightView.setVisibility(View.INVISIBLE);
        highlightView.setBackgroundColor(Color.BLACK);
        highlightView.setAlpha(0.5f);
        highlightView.setLayoutParams(layoutImageViewParams);

        // Check image view.
        checkImageView = new ImageView(context);
        checkImageView.setVisibility(View.INVISIBLE);
        checkImageView.setLayoutParams(layoutImageViewParams);

        int badgeLength = JBResource.getPxInt(8);

        // Later buttons reuse the drawable, keeping the size taken from badgeLength at first
        // creation.
        if (badgeDrawable == null) {
            badgeDrawable = new ShapeDrawable(new OvalShape());
            badgeDrawable.setIntrinsicWidth(badgeLength);
            badgeDrawable.setIntrinsicHeight(badgeLength);
            badgeDrawable.getPaint().setColor(getPointColor());
            badgeDrawable.getPaint().setStyle(Paint.Style.FILL);
            badgeDrawable.getPaint().setAntiAlias(true);
        }

        LayoutParams badgeViewParams = new LayoutParams(badgeLength, badgeLength);

        badgeView = new ImageView(context);
        badgeView.setVisibility(View.INVISIBLE);
        badgeView.setImageDrawable(badgeDrawable);
        badgeView.setLayoutParams(badgeViewParams);
    }

    /**
     * loadingCount is not bumped here, so a task already running can still set a bitmap
     * afterwards.
     */
    public void release() {
        layoutImageView.setImageBitmap(null);
        checkImageView.setImageBitmap(null);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Updated badge position after layout change.
        if (badgeView != null) {
            final int badgeViewLength = badgeView.getMeasuredWidth();
            // The badge is centered on the thumbnail's top-right corner and nudged down by one
            // getPxInt(1) step.
            int badgeViewLeft = layoutImageView.getRight() - badgeViewLength / 2;
            int badgeViewTop = layoutImageView.getTop() - badgeViewLength / 2 + JBResource.getPxInt(1);

            badgeView.layout(
                    badgeViewLeft,
                    badgeViewTop,
                    badgeViewLeft + badgeViewLength,
                    badgeViewTop + badgeViewLength
            );
        }
    }

    public JBLayout getLayout() {
        return layout;
    }

    /**
     * Replaces the layout. Both refresh calls dereference the layout, so pass one that is non-null.
     */
    public void setLayout(JBLayout layout) {
        // Drop the existing layout.
        if (this.layout != null) {
            // Together with the check below, this has the same effect as plain assignment,
            // including clearing the field when null is passed.
            this.layout = null;
        }

        // Set layout.
        if (layout != null) {
            this.layout = layout;
        }

        refreshHighlightedSelected();
        refreshViews();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        refreshHighlightedSelected();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        refreshHighlightedSelected();
    }

    public void refreshHighlightedSelected() {
        // Non-magazine layouts use alpha alone (1.0 when selected or pressed, 0.5 otherwise),
        // while magazine layouts stay opaque and use the overlay and check image instead.
        if (layout.type != JBLayout.Type.MAGAZINE) {
            highlightView.setVisibility(View.INVISIBLE);
            checkImageView.setVisibility(View.INVISIBLE);

            if (this.isSelected() || this.isPressed()) {
                layoutImageView.setAlpha(1.0f);
            } else {
                layoutImageView.setAlpha(0.5f);
            }
        } else {
            layoutImageView.setAlpha(1.0f);

            if (this.isSelected()) {
                checkImageView.setVisibility(View.VISIBLE);
            } else {
                checkImageView.setVisibility(View.INVISIBLE);
            }

            if (this.isPressed() || this.isSelected()) {
                highlightView.setVisibility(VISIBLE);
            } else {
                highlightView.setVisibility(INVISIBLE);
            }

            // The check bitmap is released while unselected and fetched again from resources each
            // time the button is selected.
            if (!this.isSelected()) {
                checkImageView.setImageBitmap(null);
            } else {
                checkImageView.setImageDrawable(JBResource.getDrawable("camera_frame_magazine_check"));
            }
        }
    }

    public void refreshViews() {
        // The badge shows only when the layout is premium and the LAYOUT in-app purchase is not
        // owned.
        if (layout.premium && !JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.LAYOUT)) {
            badgeView.setVisibility(VISIBLE);
        } else {
            badgeView.setVisibility(INVISIBLE);
        }
    }

    public void loadLayoutImageAsyncWithCompletion(Runnable completion, String attributedTitle) {
        // The task keeps this value, and its result is applied only if no later load or unload has
        // bumped the counter.
        loadingCount++;
        final int count = loadingCount;

        new ThumbnailLoadTask(layoutImageView, count, completion).execute();
    }

    public void unloadLayoutImage() {
        // Bumping the counter makes any in-flight task skip setting its bitmap, though it still
        // runs its completion.
        loadingCount++;

        layoutImageView.setImageBitmap(null);
    }

    public Bitmap buttonThumbnailImage() {
        Drawable image = layoutImageView.getDrawable();
        if (image != null) {
            // This cast assumes a BitmapDrawable, as setImageBitmap installs, and any other
            // drawable type throws ClassCastException.
            return ((BitmapDrawable) image).getBitmap();
        }

        return null;
    }

    // Asynchronous task.

    public class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private ImageView imageView;
        private int count;
        private Runnable completion;
        /**
         * The layout is captured when the task is built, so a later setLayout does not change what
         * this task draws.
         */
        private final JBLayout layout;

        public ThumbnailLoadTask(ImageView imageView, int count, Runnable completion) {
            this.imageView = imageView;
            this.count = count;
            this.completion = completion;
            this.layout = JBGLCaptureLayoutButton.this.layout;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Cancel if asynctask already cancelled.
            if(isCancelled()) {
                return null;
            } else {
                // Magazine thumbnails come from the resource named by the layout's "thumbnail"
                // option, and other types are rendered with JBLayoutDrawer's list thumbnail
                // options.
                if (layout.type == JBLayout.Type.MAGAZINE) {
                    return ((BitmapDrawable)JBResource.getDrawable((String) layout.getOptions().get("thumbnail"))).getBitmap();
                } else {
                    JBLayoutDrawer.DrawingOptions drawingOptions = JBLayoutDrawer.getListThumbnailDrawingOptions(layout);
                    return JBLayoutDrawer.getListThumbnailBitmap(layout, drawingOptions);
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap resultBit) {
            // The completion runs for any non-null, uncancelled result, even a stale one whose
            // count no longer matches and whose bitmap is discarded.
            if (resultBit != null && !isCancelled()) {
                if (count == loadingCount) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setImageBitmap(resultBit);
                }

                // Completion callback check.
                if (completion!= null) {
                    completion.run();
                }
            }
        }

    }
}

/*
 * Builds a RelativeLayout with a full-size background image and a bottom panel. The panel holds,
 * from top to bottom, the opacity slider, the shadow slider and a row of colour swatches. This
 * view listens to both sliders itself and forwards every slider event and swatch tap to one
 * delegate, passing itself as the first argument. Each forward is skipped while no delegate is
 * set. Callers feed in the sticker's current values through setOpacitySeekBarValue and
 * setShadowSeekBarValue, which convert them from 0..255.
 */
package com.privodex.rookie.deco.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.privodex.lib.others.JBResource;
import com.privodex.lib.ui.JBSeekBar;
import com.privodex.rookie.R;

/**
 * The sticker's style panel over a blurred screenshot: opacity and shadow sliders (0..1) and a
 * row of colours. A tap on the background closes it.
 */
public class StickerColorControl extends RelativeLayout implements JBSeekBar.OnEventListener {

    /**
     * The seekBar argument is always one of the two sliders, and a delegate tells them apart by
     * comparing it with getOpacitySeekBar or getShadowSeekBar. value, intValue and isLast are
     * passed on unchanged from JBSeekBar.
     */
    public interface RKStickerColorControlDelegate {
        void stickerColorControlClosed(StickerColorControl control);
        void onStartTrackingTouch(StickerColorControl control, JBSeekBar seekBar);
        void onStopTrackingTouch(StickerColorControl control, JBSeekBar seekBar, boolean isSingleTap);
        void onProgressChanged(StickerColorControl control, JBSeekBar seekBar, float value, int intValue, boolean isLast);
        void onSeekBarReset(StickerColorControl control, JBSeekBar seekBar);
        void simpleColorPickerChanged(StickerColorControl control, int color);
    }

    /**
     * Nine swatches, shown left to right in this order, each taking an equal share of the row.
     */
    private static final int[] COLORS = { Color.WHITE, Color.RED, 0xffff9800, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, 0xff9c27b0, Color.BLACK };

    private RKStickerColorControlDelegate delegate;
    private final ImageView controlBackgroundImageView;
    private final LinearLayout bottomLayout;
    private final JBSeekBar opacitySeekBar;
    private final JBSeekBar shadowSeekBar;

    public StickerColorControl(Context context) {
        super(context);
        controlBackgroundImageView = new ImageView(context);
        controlBackgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        controlBackgroundImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) delegate.stickerColorControlClosed(StickerColorControl.this);
            }
        });
        addView(controlBackgroundImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        bottomLayout = new LinearLayout(context);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setBackgroundColor(getResources().getColor(R.color.adjust_bot_bg));
        // Clickable so taps on the panel stop there instead of reaching the background's close
        // listener beneath it.
        bottomLayout.setClickable(true);
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom, so the background stays visible and tappable above the panel.
        bottomParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomLayout, bottomParams);

        // One row height serves both sliders and the colour row.
        int rowHeight = (int) getResources().getDimension(R.dimen.adjust_seekbar_height);
        // These calls must come after bottomLayout is assigned, because createSeekBar adds each
        // slider to it. Their order sets the stacking: opacity first, then shadow, then the colour
        // row added afterwards. Opacity starts full and shadow starts at none.
        opacitySeekBar = createSeekBar(1.0f, rowHeight);
        shadowSeekBar = createSeekBar(0.0f, rowHeight);

        LinearLayout colorRow = new LinearLayout(context);
        int spacing = JBResource.getPxInt(4);
        colorRow.setPadding(spacing, spacing, spacing, spacing);
        for (final int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            // Width 0 with weight 1 splits the row evenly. The height leaves room for the row's
            // top and bottom padding, so rowHeight 48 and spacing 4 give 40-pixel swatches.
            LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(0, rowHeight - spacing * 2, 1.0f);
            swatchParams.setMargins(spacing, 0, spacing, 0);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) delegate.simpleColorPickerChanged(StickerColorControl.this, color);
                }
            });
            colorRow.addView(swatch, swatchParams);
        }
        bottomLayout.addView(colorRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
    }

    private JBSeekBar createSeekBar(float value, int height) {
        JBSeekBar seekBar = new JBSeekBar(getContext(), 0.0f, 1.0f, value);
        // One thumb icon width of horizontal padding on each side.
        int padding = (int) getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
        seekBar.setPadding(padding, 0, padding, 0);
        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.adjust_seekbar_on), getResources().getDrawable(R.drawable.adjust_seekbar_off));
        seekBar.setOnEventListener(this);
        bottomLayout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        return seekBar;
    }

    public void setDelegate(RKStickerColorControlDelegate delegate) {
        this.delegate = delegate;
    }

    /** alpha on the sticker's 0..255 scale. */
    public void setOpacitySeekBarValue(float alpha) {
        // Maps 0..255 onto the slider's 0..1 range: 255 gives 1.0 and 51 gives 0.2.
        opacitySeekBar.setValue(alpha / 255.0f);
    }

    /** shadowAlpha on the sticker's 0..255 scale. */
    public void setShadowSeekBarValue(float shadowAlpha) {
        shadowSeekBar.setValue(shadowAlpha / 255.0f);
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        controlBackgroundImageView.setImageBitmap(bitmap);
    }

    public ImageView getControlBackgroundImageView() {
        return controlBackgroundImageView;
    }

    public LinearLayout getBottomLayout() {
        return bottomLayout;
    }

    public JBSeekBar getOpacitySeekBar() {
        return opacitySeekBar;
    }

    public JBSeekBar getShadowSeekBar() {
        return shadowSeekBar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, float value, int intValue, boolean isLast) {
        // The cast holds because only the two JBSeekBars made by createSeekBar register this
        // listener.
        if (delegate != null) delegate.onProgressChanged(this, (JBSeekBar) seekBar, value, intValue, isLast);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (delegate != null) delegate.onStartTrackingTouch(this, (JBSeekBar) seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean isSingleTap) {
        if (delegate != null) delegate.onStopTrackingTouch(this, (JBSeekBar) seekBar, isSingleTap);
    }

    @Override
    public void onSeekBarReset(SeekBar seekBar) {
        if (delegate != null) delegate.onSeekBarReset(this, (JBSeekBar) seekBar);
    }
}

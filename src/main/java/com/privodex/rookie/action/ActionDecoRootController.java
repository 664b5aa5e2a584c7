/*
 * Subclasses supply the item's row, view, drawing and values. This class adds the colour row and
 * the size slider, builds the layer once the preview has resized, and keeps the item placed at
 * centerX and centerY. Colour taps and slider moves call refreshItem, which resizes the view for
 * the layer width and places it again; a touch moves the center. Nothing runs on the worker: the
 * preview shows the live view over the picture, and drawItem renders into a bitmap only on apply.
 */
package com.privodex.rookie.action;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.others.JBResource;
import com.privodex.rookie.R;
import com.privodex.rookie.root.RootControllerViewHolder;
import com.privodex.rookie.root.delegate.ActionControllerDelegate;
import com.privodex.rookie.service.ImageService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the deco tools that lay one item (a text, a shape) on the picture: a layer over the
 * shown picture where a touch moves the item's center, a size slider (a fraction of the picture's
 * width) and a row of colours. Apply draws the item into the preview and hands the values
 * [size, centerX, centerY] (fractions of the picture) to the tool's static processImage.
 */
public abstract class ActionDecoRootController extends ActionBaseController {

    /**
     * Colours of the swatch row, left to right; the one tapped is kept in color.
     */
    protected static final int[] COLORS = { Color.WHITE, Color.BLACK, Color.RED, 0xffff9800, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, 0xff9c27b0 };

    protected RelativeLayout pictureLayout;
    protected View itemView;
    /**
     * Item center as fractions of the picture layer, from 0 to 1; it starts in the middle.
     */
    protected float centerX = 0.5f, centerY = 0.5f;
    protected int color = Color.WHITE;

    public ActionDecoRootController(Context context, RootControllerViewHolder rootHolder, ActionControllerDelegate delegate) {
        super(context, rootHolder, delegate);
    }

    @Override
    protected void setSubMenuValues() {
        super.setSubMenuValues();
        setSeekBarCount(1);
        seekBarMaxValueList.add(0.5f);
        seekBarMinValueList.add(0.05f);
        seekBarDefaultValueList.add(0.2f);
    }

    /** The tool's own row (text field, shape list), above the colours and the size slider. */
    protected abstract View createItemRow();

    /** The item as shown on the picture layer. */
    protected abstract View createItemView();

    /** Gives the item view its size, colour and content for a layer pictureWidth wide. */
    protected abstract void refreshItemView(int pictureWidth);

    /** The tool's processImage. */
    protected abstract JBBitmapInfo drawItem(JBBitmapInfo bitmapInfo, HashMap map);

    /**
     * When this is false, apply cancels instead of recording a step.
     */
    protected abstract boolean hasItem();

    /** Puts the tool's own keys (text, shape, colour) into the map. */
    protected abstract void putItemValues(HashMap map);

    @Override
    protected void addMoreSubLayout() {
        super.addMoreSubLayout();
        // The item row and the colour row each take one seek bar's height.
        int rowHeight = seekBarHeight;
        bottomSubLayout.addView(createItemRow(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

        LinearLayout colorRow = new LinearLayout(context);
        int spacing = JBResource.getPxInt(6);
        colorRow.setPadding(spacing, spacing, spacing, spacing);
        for (final int c : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(c);
            // Each swatch gets an equal share of the row's width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            params.setMargins(spacing, 0, spacing, 0);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    color = c;
                    refreshItem();
                }
            });
            colorRow.addView(swatch, params);
        }
        bottomSubLayout.addView(colorRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        bottomSubLayout.addView(createSeekBarLayout());
        // The two rows are added after setSeekBarCount has run, so their height is added here.
        // createTextView runs after this and places the label above all three rows.
        bottomSubLayoutHeight += rowHeight * 2;
    }

    @Override
    public int getResizeTargetSize() {
        return displayScreenHeight - bottomSubLayoutHeight - bottomApplyLayoutHeight;
    }

    /** Once the preview has its new size, lays the layer on the picture shown in it. */
    @Override
    protected void didShow() {
        super.didShow();
        // Posted to the preview's queue so it runs after the final resize frame has been
        // requested; the layer then copies the picture's display rect.
        mainPreviewImage.post(new Runnable() {
            @Override
            public void run() {
                // The tool may be dismissed before this runs; in that case no layer is made.
                if (isDismiss) return;
                RectF rect = mainPreviewAttacher.getDisplayRect();
                // The layer covers exactly the shown picture, so fractions of its size are
                // fractions of the picture.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(rect.width()), Math.round(rect.height()));
                params.setMargins(Math.round(rect.left), Math.round(rect.top), 0, 0);
                pictureLayout = new RelativeLayout(context);
                pictureLayout.setClipChildren(true);
                // Index 0 puts the layer under the compare button and the bottom bars in the
                // overlay.
                actionLayout.addView(pictureLayout, 0, params);
                itemView = createItemView();
                pictureLayout.addView(itemView);
                // The item's width and height are 0 until it is laid out and change with its
                // content, so it is placed again after every layout.
                itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                        placeItem();
                    }
                });
                pictureLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Touch position as a clamped fraction of the layer: x 300 on a 600 px
                        // wide layer gives 0.5, and a drag past the left edge gives 0.
                        centerX = Math.max(0, Math.min(1, event.getX() / v.getWidth()));
                        centerY = Math.max(0, Math.min(1, event.getY() / v.getHeight()));
                        placeItem();
                        return true;
                    }
                });
                refreshItem();
            }
        });
    }

    protected void refreshItem() {
        // Colour taps and slider moves before the layer exists do nothing; didShow calls this once
        // the layer has been made.
        if (pictureLayout == null) return;
        refreshItemView(pictureLayout.getLayoutParams().width);
        placeItem();
    }

    private void placeItem() {
        // Centres the item on the point: centerX 0.5 on a 600 px wide layer with a 100 px wide
        // item gives x 250.
        itemView.setX(centerX * pictureLayout.getLayoutParams().width - itemView.getWidth() / 2f);
        itemView.setY(centerY * pictureLayout.getLayoutParams().height - itemView.getHeight() / 2f);
    }

    @Override
    protected void runProcessQueue(boolean isLast) {
        refreshItem();
    }

    @Override
    protected void onCompareIn() {
        // Hiding the layer shows the picture without the item while compare is held.
        if (pictureLayout != null) pictureLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCompareOut() {
        if (pictureLayout != null) pictureLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickApply() {
        if (!hasItem()) {
            delegate.actionControllerCancel(true);
            return;
        }
        // [size, centerX, centerY]; size is the stepped slider value.
        ArrayList<Float> values = new ArrayList<Float>();
        values.add(progressValueList.get(0));
        values.add(centerX);
        values.add(centerY);
        HashMap map = createActionInfoAndProcessMap(values);
        // Called after the map exists, so the tool's keys go into the same map the delegate
        // receives.
        putItemValues(map);
        // drawItem gets the same map the delegate replays, so the preview shows the same drawing
        // as the final picture.
        ImageService.sharedInstance().setPreviewBitmapInfo(drawItem(previewBitmapInfo, map));
        delegate.actionControllerDidOK(map);
    }
}

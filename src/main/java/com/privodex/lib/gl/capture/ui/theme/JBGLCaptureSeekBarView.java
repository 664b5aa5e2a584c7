/*
 * A translucent dark panel holding a row of equally weighted horizontal sliders. The constructor
 * reads spacing dimensions first, because both builders use them. It adds the background before
 * the slider row so the sliders draw on top, and installs a listener that consumes every touch on
 * the panel. Callers choose how many sliders show, set each slider's thumb image from a name, and
 * read or write values by index. Of the public flags, only filterShown is written here.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBResource;
import com.privodex.lib.ui.JBSeekBar;

import java.util.ArrayList;

/**
 * 슬라이더 뷰
 */
public class JBGLCaptureSeekBarView extends RelativeLayout {

    private final String TAG = "JBGLCaptureSeekBarView";

    /**
     * The number of sliders built, and the bound setSeekBarCount loops over.
     */
    private final int SEEKBAR_MAX_COUNT = 2;

    private int layoutSpacing, seekbarSpacing;
    private int layoutHeight;

    private LinearLayout seekBarLayout;
    public int seekBarCount;
    private ArrayList<JBSeekBar> seekBarList = new ArrayList<>();

    public boolean shown = false;
    public boolean cacheShown = false;

    public boolean filterShown = false;

    private View backgroundView;

    public JBGLCaptureSeekBarView(Context context) {
        super(context);

        initViewSize();

        initBg(context);
        initSeekBar(context);

        addView(backgroundView);

        addView(seekBarLayout);

        setOnTouchListener(noneListener);
    }

    private void initViewSize() {

        layoutHeight = (int) JBResource.getDimension("capture_filter_seekbar_height");

        int oneSpacing = (int) JBResource.getDimension("capture_filter_seekbar_layout_spacing");
        int spacing = (int) JBResource.getDimension("capture_filter_seekbar_spacing");
        // Half the slider spacing moves from the outer padding to each slider's own side padding.
        // For example, a layout spacing of 20 and a spacing of 10 give layoutSpacing 15 and
        // seekbarSpacing 5. Neighbouring sliders are then 10 apart and the outer edges keep 20 in
        // total.
        oneSpacing = oneSpacing - spacing / 2;
        spacing = spacing / 2;

        layoutSpacing = oneSpacing;
        seekbarSpacing = spacing;
    }

    private void initSeekBar(Context context) {

        LayoutParams layoutLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        seekBarLayout = new LinearLayout(context);
        seekBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        seekBarLayout.setGravity(Gravity.CENTER);
        seekBarLayout.setLayoutParams(layoutLayoutParams);
        // With clipping off, the sliders can draw into the row's side padding.
        seekBarLayout.setClipToPadding(false);

        seekBarLayout.setPadding(layoutSpacing, 0, layoutSpacing, 0);

        seekBarCount = SEEKBAR_MAX_COUNT;


        Drawable progressDrawable = JBResource.getDrawable("bar_on");
        Drawable backgroundDrawable = JBResource.getDrawable("bar_off");

        for (int i=0; i<seekBarCount; i++) {

            // Equal weight 1 gives each visible slider the same share of the row's width.
            LinearLayout.LayoutParams seekbarParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight, 1.0f);

            JBSeekBar seekBar = new JBSeekBar(context, 0.0f, 1.0f, 0.0f);

            // The tag holds the slider's list index, the same index that setSeekBarValue takes as
            // its tag.
            seekBar.setTag(i);
            seekBar.setLayoutParams(seekbarParams);
            seekBar.setThumbOffset((int) JBResource.getDimension("capture_filter_seekbar_thumb_offset"));

            // Every slider receives the same two Drawable instances.
            seekBar.setProgressDrawable(progressDrawable, backgroundDrawable);

            // Seek Bar 값 초기화 (Thumb 를 좌측으로 하기)
            seekBar.updateSeekBarValue(0.0f, 1.0f, 0.0f);

            seekBarList.add(seekBar);

            seekBarLayout.addView(seekBar);
        }
    }

    private void initBg(Context context) {

        LinearLayout.LayoutParams bgParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        backgroundView = new View(context);
        backgroundView.setBackgroundColor(Color.parseColor("#0a0a0a"));
        backgroundView.setAlpha(0.65f);
        backgroundView.setLayoutParams(bgParams);
    }

    /**
     * GONE takes hidden sliders out of the layout, so with count 1 the first slider gets the whole
     * row. A count of 0 hides all of them, and one above the maximum shows all of them.
     */
    public void setSeekBarCount(int count) {
        seekBarCount = count;

        for (int i=0; i<SEEKBAR_MAX_COUNT; i++) {

            JBSeekBar item = seekBarList.get(i);

            if (i >= seekBarCount) {
                item.setVisibility(GONE);

            } else {
                item.setVisibility(VISIBLE);
            }
        }
    }

    public void setOnSeekBarEventListener(JBSeekBar.OnEventListener listener) {
        for (int i=0; i<seekBarList.size(); i++) {
            JBSeekBar seekBar = seekBarList.get(i);

            seekBar.setOnEventListener(listener);
        }
    }

    public void setSeekBarValue(float value, int tag) {
        // A tag at or past the end of the list is ignored.
        if (tag < seekBarList.size()) {
            seekBarList.get(tag).setValue(value);
        }
    }

    public void setSeekBarTypeWithSliderName(String name, int index) {
        // index must be within the list.
        JBSeekBar seekBar = seekBarList.get(index);
        if (seekBar != null) {
            Drawable thumbDrawable;

            // A name matches either the localized string or the English literal; any other name
            // gets the off thumb.
            if (name.equals(JBResource.getString("filter_texture")) || name.equals("Texture")) {
                thumbDrawable = JBResource.getDrawable("bar_but_texture");

            } else if (name.equals(JBResource.getString("filter_light_leak")) || name.equals("Light Leak")) {
                thumbDrawable = JBResource.getDrawable("bar_but_lightleak");

            } else if (name.equals(JBResource.getString("filter_skin_smoothing")) || name.equals("Smoothing")) {
                thumbDrawable = JBResource.getDrawable("bar_but_smoothing");

            } else {
                thumbDrawable = JBResource.getDrawable("bar_but_off");
            }

            seekBar.setThumb(thumbDrawable);
            // This centres the thumb vertically; for example, a 60 px slider with a 40 px thumb
            // gets 10 px of padding at the top and bottom.
            int spacing = (layoutHeight - thumbDrawable.getIntrinsicHeight()) / 2;
            seekBar.setPadding(seekbarSpacing, spacing, seekbarSpacing, spacing);
        }
    }

    /**
     * Returns 0 when the index is past the end.
     */
    public float getSeekBarValueAtIndex(int index) {
        if (index < seekBarList.size()) {
            return seekBarList.get(index).getValue();
        }
        return 0;
    }

    public void cacheFilterShown() {
        // isShown is true only when this view and all its ancestors are visible and attached to a
        // window.
        filterShown = isShown();
    }

    private OnTouchListener noneListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning true consumes the touch, so touches on the panel do not reach views
            // beneath it.
            return true;
        }
    };
}

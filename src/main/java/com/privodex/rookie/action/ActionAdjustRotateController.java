/*
 * Runs the rotate and straighten screen. The seekbar and the four buttons only drive a
 * JBStraightenLayout overlay, which didShow lays over the hidden main preview. No bitmap is
 * processed while the user works. On apply, the degree, scale, quarter-turn and flips are read
 * back from the overlay. They are applied in a fixed order (straighten and resize, then rotate,
 * then flip) to the preview bitmap, and the result is stored in ImageService. The static
 * processImage replays the same order on a full-size bitmap from the saved value map.
 * straightenLayout exists only after didShow, so the seekbar callbacks, apply and dismiss all
 * depend on that call having run first.
 */
package com.privodex.rookie.action;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.util.JBViewUtil;
import com.privodex.rookie.R;
import com.privodex.rookie.root.RootControllerViewHolder;
import com.privodex.rookie.root.delegate.ActionControllerDelegate;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.ui.straighten.JBStraightenLayout;
import com.privodex.rookie.util.old.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionAdjustRotateController extends ActionAdjustRootController {

    private static final String TAG = "RotateController";

    /**
     * Null until didShow creates it; every seekbar callback, onClickApply and dismiss dereference
     * it without a check.
     */
    private JBStraightenLayout straightenLayout;

    // the item index is stored in the view tag
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the loop index in createRotateListLayout, so reordering ChildIcons
            // changes which action index the overlay receives for each button.
            straightenLayout.itemListClickAction((Integer) v.getTag());
        }
    };

    public ActionAdjustRotateController(Context context,
                                        RootControllerViewHolder rootControllerViewHolder,
                                        ActionControllerDelegate delegate) {
        super(context, rootControllerViewHolder, delegate);

        title.add(context.getResources().getString(R.string.adjust_rotate));
        functionTextList.add(context.getResources().getString(R.string.adjust_straighten));
    }

    @Override
    protected void setSubMenuValues() {
        super.setSubMenuValues();

        useCompare = false;
        useTinyBitmap = false;

        // The straighten range is ±0.3 in raw progress; setTextValues multiplies by 100, so the
        // ends read as -30.0° and +30.0°.
        seekBarValueInterval = 1;

        setSeekBarCount(1);

        seekBarMaxValueList.add(0.3f);
        seekBarMinValueList.add(-0.3f);
        seekBarDefaultValueList.add(0f);

        Drawable thumb = Utils.getDrawable(context, R.drawable.bar_but_straighten);
        int size = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
        thumb.setBounds(0, 0, size, size);

        seekBarThumb.add(thumb);
    }

    @Override
    protected void addMoreSubLayout() {

        LinearLayout seekBarLayout = createSeekBarLayout();
        seekBarLayout.getLayoutParams().height = (int) context.getResources().
                getDimension(R.dimen.adjust_seekbar_height_top);
        bottomSubLayout.addView(seekBarLayout);

        createRotateListLayout();
    }

    private void createRotateListLayout() {

        int itemWidth = (int) context.getResources().
                getDimension(R.dimen.adjust_rotate_item_width);
        int itemHeight = (int) context.getResources().
                getDimension(R.dimen.adjust_rotate_item_height);
        int itemDefaultSpacing = (int) context.getResources().
                getDimension(R.dimen.adjust_rotate_default_half_spacing);
        int itemStartEndSpacing = (int) context.getResources().
                getDimension(R.dimen.adjust_rotate_start_end_spacing);

        // Adds the rotate button row to the tracked sub-layout height, on top of the seekbar row
        // added before this call.
        bottomSubLayoutHeight += itemHeight;

        // rotate item container layout
        RelativeLayout.LayoutParams listLayoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        itemHeight);

        // 왼쪽 회전, 오른쪽 회전, 좌우 반전, 상하 반전
        LinearLayout rotateMenuLayout = new LinearLayout(context);
        rotateMenuLayout.setLayoutParams(listLayoutParams);
        rotateMenuLayout.setOrientation(LinearLayout.HORIZONTAL);

        Integer[] ChildIcons = {
                R.drawable.rotate_left_switch,
                R.drawable.rotate_right_switch,
                R.drawable.rotate_horizon_switch,
                R.drawable.rotate_vertical_switch,
        };

        int maxWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Worked example with itemWidth 100, spacing 20, start/end 30 and a 1080 px screen: the
        // main area is 4*100 + 3*20 + 2*30 = 520, the gap is 560, and each of five shares is 112.
        // The first left margin is 30+112 = 142, each inner gap is 66+66 = 132, and the last right
        // margin is 142. The total comes to 142+400+396+142 = 1080. On a screen narrower than the
        // main area, EXTRA_GAP and the extra shares become negative.
        final int MAIN_ITEM_AREA_WIDTH = ChildIcons.length * itemWidth + (ChildIcons.length - 1) * itemDefaultSpacing + itemStartEndSpacing * 2;
        final int EXTRA_GAP = maxWidth - MAIN_ITEM_AREA_WIDTH;
        final int EXTRA_SPACING = EXTRA_GAP / (ChildIcons.length + 1);

        // A single LayoutParams instance is shared by all four ImageViews; only the wrapping
        // itemLayout gets per-position margins.
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);

        // 4개의 아이템
        for ( int i = 0; i < ChildIcons.length; i ++ ) {

            LinearLayout itemLayout = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);

            ImageView child = new ImageView(context);

            // The edges get the start/end spacing plus a full extra share, while inner gaps are
            // split into two halves, one on each neighbour.
            if ( i == 0 ) {
                layoutParams.setMargins(itemStartEndSpacing + EXTRA_SPACING, 0, itemDefaultSpacing / 2 + EXTRA_SPACING / 2, 0);
            } else if ( i == ChildIcons.length - 1 ) {
                layoutParams.setMargins(itemDefaultSpacing / 2 + EXTRA_SPACING / 2, 0, itemStartEndSpacing + EXTRA_SPACING, 0);
            } else {
                layoutParams.setMargins(itemDefaultSpacing / 2 + EXTRA_SPACING / 2, 0, itemDefaultSpacing / 2 + EXTRA_SPACING / 2, 0);
            }

            itemLayout.setLayoutParams(layoutParams);

            child.setTag(i);
            child.setLayoutParams(childParams);
            child.setImageResource(ChildIcons[i]);
            child.setOnClickListener(itemClickListener);
            itemLayout.addView(child);
            rotateMenuLayout.addView(itemLayout);
        }

        int lineHeight = (int) context.getResources().
                getDimension(R.dimen.action_sub_bar_line_height);

        // 아이템 위 가로선
        LinearLayout line = new LinearLayout(context);
        LinearLayout.LayoutParams lineParams =
                new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        lineHeight);
        line.setLayoutParams(lineParams);
        line.setBackgroundColor(Utils.getColor(context, R.color.adjust_bar_line));

        // 선 먼저 addView 되어야함
        bottomSubLayout.addView(line);
        bottomSubLayout.addView(rotateMenuLayout);
    }

    @Override
    protected void didShow() {
        super.didShow();

        // The overlay draws its own copy of the preview bitmap, so the main preview is hidden to
        // avoid showing the image twice.
        mainPreviewImage.setVisibility(View.INVISIBLE);

        RectF imageViewRect = JBViewUtil.getRectFOnParent(mainPreviewImage);
        RectF displayRect = mainPreviewAttacher.getDisplayRect();
        float displayMinScale = mainPreviewAttacher.getMinimumScale();

        // The overlay takes the size and position of the image's current display rect, not of the
        // whole ImageView.
        RelativeLayout.LayoutParams straightenParams = new RelativeLayout.LayoutParams(
                (int) displayRect.width(), (int) displayRect.height());

        straightenLayout = new JBStraightenLayout(context, imageViewRect, displayRect, displayMinScale);
        straightenLayout.setLayoutParams(straightenParams);
        straightenLayout.setX(displayRect.left);
        straightenLayout.setY(displayRect.top);
        straightenLayout.initStraightenImageView(context, previewBitmapInfo.getBitmap());

        // Inserting right after the main preview puts the overlay directly above it in z-order,
        // under any later children.
        int index = actionLayout.indexOfChild(mainPreviewImage) + 1;
        actionLayout.addView(straightenLayout, index);
    }

    @Override
    protected void willHide() {
        mainPreviewImage.setVisibility(View.VISIBLE);
        straightenLayout.setVisibility(View.INVISIBLE);

        super.willHide();
    }

    @Override
    public void onSeekBarReset(SeekBar seekBar) {
        // The overlay is reset before the parent handles the reset.
        straightenLayout.onSeekBarDoubleTap(seekBar);

        super.onSeekBarReset(seekBar);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);

        straightenLayout.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean isSingleTap) {
        super.onStopTrackingTouch(seekBar, isSingleTap);

        straightenLayout.onStopTrackingTouch(seekBar);
    }

    @Override
    protected void setProgressValue(int position, float progress) {
        // Raw progress is scaled by 100 before the parent stores or shows it, matching the x100
        // used in setTextValues.
        super.setProgressValue(position, progress * 100);
    }

    @Override
    protected void setTextValues(int position, float progress) {
        float progressIntValue = progress * 100;

        String value;

        // Zero prints without a sign, as "0.0". Other values get a sign and one decimal, so 0.123
        // becomes "+12.3" and -0.05 becomes "-5.0".
        if ( progressIntValue == 0f ) {
            value = String.valueOf(progressIntValue);
        } else {
            value = String.format("%+.1f", progressIntValue);
        }

        String s = functionTextList.get(position);

        textView.setText(s + "  " + value + "°");
    }

    @Override
    protected void runProcessQueue(boolean isLast) {
        // isLast is ignored because the overlay redraws live from the value; the bitmap is only
        // processed in onClickApply.
        straightenLayout.onProgressChanged(progressValueList.get(0));
    }

    @Override
    public void onClickApply() {

        float straightenDegree = straightenLayout.getApplyStraightenDegree();
        float straightenScale = straightenLayout.getApplyStraightenScale();
        int rotateValue = straightenLayout.getApplyRotateValue();
        boolean flipH = straightenLayout.getApplyFlipH();
        boolean flipV = straightenLayout.getApplyFlipV();

        // With no straighten, no turn and no flip, nothing changed; straightenScale is not checked
        // because it is only used when the degree is non-zero.
        if ( straightenDegree == 0f && rotateValue == 0 && !flipH && !flipV ) {
            delegate.actionControllerCancel(true);
        } else {

            ImageService imageService = ImageService.sharedInstance();

            JBBitmapInfo effectedBitmapInfo = previewBitmapInfo;
            JBBitmapInfo effectedBitmapInfoTemp1 = null;
            JBBitmapInfo effectedBitmapInfoTemp2 = null;
            JBBitmapInfo effectedBitmapInfoTemp3 = null;

            if (straightenDegree != 0) {
                int bitmapWidth = effectedBitmapInfo.getWidth();
                int bitmapHeight = effectedBitmapInfo.getHeight();

                // Straighten changes the bitmap size, so it is resized back to the pre-straighten
                // width and height and the unscaled intermediate is freed at once.
                JBBitmapInfo innerStraightenBitmapInfo = JBImage.Straighten(straightenDegree, straightenScale, effectedBitmapInfo);
                effectedBitmapInfoTemp1 = JBImage.ResizeBitmap(bitmapWidth, bitmapHeight, innerStraightenBitmapInfo);
                effectedBitmapInfo = effectedBitmapInfoTemp1;

                JBImage.releaseBitmapInfo(innerStraightenBitmapInfo);
            }

            if (rotateValue != 0) {
                effectedBitmapInfoTemp2 = JBImage.Rotate(rotateValue, effectedBitmapInfo);
                effectedBitmapInfo = effectedBitmapInfoTemp2;

                // 회전시 해상도 조정 시 사용
                imageService.setPreviewImageSize(effectedBitmapInfo.getWidth(), effectedBitmapInfo.getHeight());
            }

            if (flipH || flipV) {
                effectedBitmapInfoTemp3 = JBImage.Flip(flipH, flipV, effectedBitmapInfo);
                effectedBitmapInfo = effectedBitmapInfoTemp3;
            }

            imageService.setPreviewBitmapInfo(effectedBitmapInfo);

            // release intermediate results that are not the final bitmap
            if (effectedBitmapInfoTemp1 != null) {
                if (effectedBitmapInfoTemp1 != effectedBitmapInfo) {
                    JBImage.releaseBitmapInfo(effectedBitmapInfoTemp1);
                }
            }

            if (effectedBitmapInfoTemp2 != null) {
                if (effectedBitmapInfoTemp2 != effectedBitmapInfo) {
                    JBImage.releaseBitmapInfo(effectedBitmapInfoTemp2);
                }
            }

            if (effectedBitmapInfoTemp3 != null) {
                if (effectedBitmapInfoTemp3 != effectedBitmapInfo) {
                    JBImage.releaseBitmapInfo(effectedBitmapInfoTemp3);
                }
            }

            // progressValueList holds one entry (the degree, from setSeekBarCount(1)), so the four
            // appended values land at indexes 1 to 4, which is the layout processImage reads.
            ArrayList<Object> values = new ArrayList<Object>(progressValueList);
            values.add(straightenScale);
            values.add(rotateValue);
            values.add(flipH);
            values.add(flipV);

            // On 90 or 270 the stored original dimensions are swapped before the map is built, for
            // example 4000x3000 becomes 3000x4000.
            if (rotateValue == 90 || rotateValue == 270) {
                int originalImageTemp = originalImageWidth;
                originalImageWidth = originalImageHeight;
                originalImageHeight = originalImageTemp;
            }

            HashMap map = createActionInfoAndProcessMap(values);

            delegate.actionControllerDidOK(map);
        }
    }

    // values: degree, scale, rotation, flipH, flipV
    public static JBBitmapInfo processImage(Context context, JBBitmapInfo preOriginalBitmapInfo, HashMap map) {

        // The casts require the exact boxed types written in onClickApply (Float, Float, Integer,
        // Boolean, Boolean); any other layout throws ClassCastException.
        ArrayList<Object> values = (ArrayList) map.get("values");

        float straightenDegree = (Float) values.get(0);
        float straightenScale = (Float) values.get(1);
        int rotateValue = (Integer) values.get(2);
        boolean flipH = (Boolean) values.get(3);
        boolean flipV = (Boolean) values.get(4);

        JBBitmapInfo effectedBitmapInfo = preOriginalBitmapInfo;
        JBBitmapInfo effectedBitmapInfoTemp1 = null;
        JBBitmapInfo effectedBitmapInfoTemp2 = null;
        JBBitmapInfo effectedBitmapInfoTemp3 = null;

        if (straightenDegree != 0) {
            int bitmapWidth = effectedBitmapInfo.getWidth();
            int bitmapHeight = effectedBitmapInfo.getHeight();

            JBBitmapInfo innerStraightenBitmapInfo = JBImage.Straighten(straightenDegree, straightenScale, effectedBitmapInfo);
            effectedBitmapInfoTemp1 = JBImage.ResizeBitmap(bitmapWidth, bitmapHeight, innerStraightenBitmapInfo);
            effectedBitmapInfo = effectedBitmapInfoTemp1;

            JBImage.releaseBitmapInfo(innerStraightenBitmapInfo);
        }

        if (rotateValue != 0) {
            effectedBitmapInfoTemp2 = JBImage.Rotate(rotateValue, effectedBitmapInfo);
            effectedBitmapInfo = effectedBitmapInfoTemp2;

            // 회전시 해상도 조정 시 사용
            ImageService imageService = ImageService.sharedInstance();
            // Unlike onClickApply, which updates only the preview size, this updates the original
            // and main image sizes to the rotated dimensions.
            imageService.setOriginalAndMainImageSize(effectedBitmapInfo.getWidth(), effectedBitmapInfo.getHeight());
        }

        if ( flipH || flipV ) {
            effectedBitmapInfoTemp3 = JBImage.Flip(flipH, flipV, effectedBitmapInfo);
            effectedBitmapInfo = effectedBitmapInfoTemp3;
        }

        if ( effectedBitmapInfoTemp1 != null ) {
            if ( effectedBitmapInfoTemp1 != effectedBitmapInfo ) {
                JBImage.releaseBitmapInfo(effectedBitmapInfoTemp1);
            }
        }

        if ( effectedBitmapInfoTemp2 != null ) {
            if ( effectedBitmapInfoTemp2 != effectedBitmapInfo ) {
                JBImage.releaseBitmapInfo(effectedBitmapInfoTemp2);
            }
        }

        if ( effectedBitmapInfoTemp3 != null ) {
            if ( effectedBitmapInfoTemp3 != effectedBitmapInfo ) {
                JBImage.releaseBitmapInfo(effectedBitmapInfoTemp3);
            }
        }

        Log.i(TAG, "effectedBitmapInfo w:" + effectedBitmapInfo.getWidth() + " h:" + effectedBitmapInfo.getHeight());

        return effectedBitmapInfo;
    }

    @Override
    public void dismiss() {
        // The overlay is dismissed and detached before the parent tears down the shared layout.
        straightenLayout.dismiss();
        actionLayout.removeView(straightenLayout);

        super.dismiss();
    }
}

/*
 * Builds a horizontal bar of three fixed-size image buttons, tagged BACK, EDIT and SAVE, whose
 * margins spread them across the display width. The bar handles touches itself instead of relying
 * on per-button clicks. It hit-tests raw touch coordinates against each child's on-screen bounds
 * and keeps the pressed child in currentChildView, moving the press state as the finger slides. On
 * UP it fires the listener callback for the button under the finger. Sizes must be computed before
 * the buttons are built, which the constructor ensures by calling initViewSizeValue first.
 */
package com.privodex.lib.gl.preview.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.ui.JBCImageView;
import com.privodex.lib.gl.preview.manager.JBGLCapturePreviewManager;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;

import java.util.ArrayList;

public class JBGLCapturePreviewBottomLayout extends LinearLayout {

    private final String TAG = "BottomLayout";

    private final int bottomBackgroundColor = Color.parseColor("#D2141414");

    private JBCImageView currentChildView;
    private JBCImageView cancelButton, editButton, shareButton;

    private OnBottomListener bottomListener;

    private int totalExtraSpacing;
    private int splitExtraSpacing;

    private int bottomIconSize;
    private ArrayList<Integer> bottomIconSpacing;

    public JBGLCapturePreviewBottomLayout(Context context) {
        super(context);

        initViewSizeValue();
        initLayout(context);
        
    }

    /**
     * Fills bottomIconSize, the four spacings and the extra-spacing values that initLayout reads.
     * Calling initLayout before this would build zero-size buttons and fail on the empty spacing
     * list.
     */
    public void initViewSizeValue() {
        
        bottomIconSize = (int) JBResource.getDimension("capture_preview_bottomlayout_icon_size");

        bottomIconSpacing = new ArrayList<>();
        bottomIconSpacing.add((int) JBResource.getDimension("capture_preview_bottomlayout_icon_spacing_1"));
        bottomIconSpacing.add((int) JBResource.getDimension("capture_preview_bottomlayout_icon_spacing_2"));
        bottomIconSpacing.add((int) JBResource.getDimension("capture_preview_bottomlayout_icon_spacing_3"));
        bottomIconSpacing.add((int) JBResource.getDimension("capture_preview_bottomlayout_icon_spacing_4"));

        // The leftover width is split evenly over four gaps. Example: width 1080, icon 120,
        // spacing_1 60, spacing_2 90 gives 1080-360-120-180 = 420, which is 105 per gap. The total
        // width used is 3 icons, plus all four spacings, plus 4 × 105. When spacing_3 equals
        // spacing_2 and spacing_4 equals spacing_1, this fills the width except for up to 3 pixels
        // lost to integer division.
        totalExtraSpacing = JBDevice.getDisplaySize().width
                - (bottomIconSize * 3)
                - (bottomIconSpacing.get(0) * 2)
                - (bottomIconSpacing.get(1) * 2);
        
        splitExtraSpacing = totalExtraSpacing / 4;

        Log.i(TAG,"JBDevice.getDisplaySize().width : " +  String.valueOf(JBDevice.getDisplaySize().width));
        Log.i(TAG,"totalExtraSpacing : " + totalExtraSpacing);
        Log.i(TAG,"splitExtraSpacing : " + splitExtraSpacing);
    }

    public void initLayout(Context context) {

        setBackgroundColor(bottomBackgroundColor);
        // Touches go to this layout's listener, which decides which child was hit; the buttons
        // themselves get no click listeners.
        setOnTouchListener(bottomMenuViewTouchListener);

        // 닫기 버튼
        LinearLayout.LayoutParams cancelButtonLayoutParams = new LinearLayout.LayoutParams(bottomIconSize, bottomIconSize, 0);
        cancelButtonLayoutParams.setMargins(bottomIconSpacing.get(0) + splitExtraSpacing, 0, 0, 0);
        cancelButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        cancelButton = new JBCImageView(context);
        cancelButton.setLayoutParams(cancelButtonLayoutParams);
        cancelButton.setImageResource(JBResource.getId("drawable", "camera_preview_delete"));
        cancelButton.setTag(JBGLCapturePreviewManager.BottomMenuItemType.BACK);

        // 수정 버튼
        LinearLayout.LayoutParams editButtonLayoutParams = new LinearLayout.LayoutParams(bottomIconSize, bottomIconSize, 0);
        editButtonLayoutParams.setMargins(bottomIconSpacing.get(1) + splitExtraSpacing, 0, bottomIconSpacing.get(2) + splitExtraSpacing, 0);
        editButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        editButton = new JBCImageView(context);
        editButton.setLayoutParams(editButtonLayoutParams);
        editButton.setImageResource(JBResource.getId("drawable", "camera_preview_edit"));
        editButton.setTag(JBGLCapturePreviewManager.BottomMenuItemType.EDIT);

        // 공유 버튼
        LinearLayout.LayoutParams shareButtonLayoutParams = new LinearLayout.LayoutParams(bottomIconSize, bottomIconSize, 0);
        shareButtonLayoutParams.setMargins(0, 0, bottomIconSpacing.get(3) + splitExtraSpacing, 0);
        shareButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        shareButton = new JBCImageView(context);
        shareButton.setLayoutParams(shareButtonLayoutParams);
        shareButton.setImageResource(JBResource.getId("drawable", "camera_preview_save"));
        shareButton.setTag(JBGLCapturePreviewManager.BottomMenuItemType.SAVE);

        addView(cancelButton);
        addView(editButton);
        addView(shareButton);
        
    }

    /**
     * Drops the pressed child and the listener, so later touches still hit-test the buttons but
     * fire no callbacks.
     */
    public void release() {

        if (currentChildView != null) {
            currentChildView = null;
        }
        
        if (bottomListener != null) {
            bottomListener = null;
        }
    }

    public void setOnBottomListener(OnBottomListener listener) {
        bottomListener = listener;
    }

    /**
     * Raw screen coordinates are used so the hit test can compare them with each child's global
     * visible rect.
     */
    private View.OnTouchListener bottomMenuViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            JBCImageView touchedView = null;

            float x = event.getRawX();
            float y = event.getRawY();

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {

                    touchedView = getBottomMenuViewChild(x, y);

                    if (touchedView != null) {
                        currentChildView = touchedView;
                        currentChildView.refreshTouchEvent(JBCInteraction.Action.DOWN);
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {

                    touchedView = getBottomMenuViewChild(x, y);

                    // The press moves only from one button to another. Sliding onto empty bar
                    // space keeps the last button pressed, and a MOVE with no prior DOWN on a
                    // button is ignored.
                    if (touchedView != null && currentChildView != null) {
                        if (touchedView != currentChildView) {
                            currentChildView.refreshTouchEvent(JBCInteraction.Action.UP);
                            currentChildView = touchedView;
                            currentChildView.refreshTouchEvent(JBCInteraction.Action.DOWN);
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {

                    touchedView = getBottomMenuViewChild(x, y);

                    if (currentChildView != null) {
                        // The edit button skips the UP refresh on release; every other pressed
                        // button is reset to UP.
                        if (currentChildView != getEditButton()) {
                            currentChildView.refreshTouchEvent(JBCInteraction.Action.UP);
                        }

                        currentChildView = null;
                    }

                    // A click fires on whichever button is under the finger at UP, even
                    // if it differs from where the press began.
                    if (touchedView != null && event.getAction() == MotionEvent.ACTION_UP) {
                        onClickButton(touchedView);
                    }
                    break;
                }

            }

            // Returning true for every action, DOWN included, keeps this layout receiving the MOVE
            // and UP events of the gesture.
            return true;
        }
    };

    /**
     * Dispatch is by tag equality with the BottomMenuItemType values set in initLayout. A view
     * whose tag is null would throw here.
     */
    private void onClickButton(View view) {

        if (view.getTag().equals(JBGLCapturePreviewManager.BottomMenuItemType.BACK)) {

            if (bottomListener != null) {
                bottomListener.onBottomCancel();
            }

        } else if (view.getTag().equals(JBGLCapturePreviewManager.BottomMenuItemType.EDIT)) {

            if (bottomListener != null) {
                bottomListener.onBottomEdit();
                // The listener is cleared after an edit, so every later tap does nothing until
                // setOnBottomListener is called again.
                bottomListener = null;
            }

        } else if (view.getTag().equals(JBGLCapturePreviewManager.BottomMenuItemType.SAVE)) {

            if (bottomListener != null) {
                bottomListener.onBottomShare();
            }

        }

    }

    /**
     * Returns the first child, in add order (cancel, edit, share), whose visible bounds contain
     * the point, or null. The cast is valid only because initLayout adds nothing but JBCImageView
     * children.
     */
    private JBCImageView getBottomMenuViewChild(float x, float y) {

        if (getChildCount() >= 1) {

            Rect bounds = new Rect();

            for (int i = 0, size = getChildCount(); i < size; i ++) {

                View view = getChildAt(i);

                view.getGlobalVisibleRect(bounds);

                if (bounds.contains((int)x, (int)y) == true) {
                    return (JBCImageView) view;
                }
            }

            return null;

        } else {

            return null;

        }
    }

    public JBCImageView getCancelButton() {
        return cancelButton;
    }

    public JBCImageView getEditButton() {
        return editButton;
    }

    public JBCImageView getShareButton() {
        return shareButton;
    }

    /**
     * Receives the three button actions. Edit is delivered at most once per registration, because
     * onClickButton clears the listener after calling it.
     */
    public interface OnBottomListener {

        void onBottomCancel();

        void onBottomEdit();

        void onBottomShare();
    }
}

/*
 * Flash-mode picker built on JBCloseAreaListView. It supplies four icon resource names and the
 * icon size and spacing from dimension resources, then tags each button child with the FlashMode
 * at the same index. At setup, the child whose mode equals
 * JBGLCameraApiFeature.getDefaultFlashMode() is selected, and selecting a child copies its tag
 * onto selectedView. Clicking a child notifies the optional listener and then stores that child's
 * mode in JBGLCaptureStoreManager, while clicking the main view only notifies the listener.
 * getOrientationViewValueHolder builds rotation holders for every button plus the selected view.
 */
package com.privodex.lib.gl.capture.ui;

import android.content.Context;
import android.view.View;

import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.camera.JBGLCameraApiFeature.FlashMode;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBCloseAreaListView;

import java.util.ArrayList;

public class JBGLCaptureFlashView extends JBCloseAreaListView {

    private final String TAG = "FlashView";

    private OnFlashViewListener listener;

    public interface OnFlashViewListener {
        void onFlashListItemClick(View v);
        void onFlashButtonClick(View closeButtonView);
    }

    public JBGLCaptureFlashView(Context context) {
        super(context);
    }

    @Override
    protected void initViewResorceList() {
        // The order here must match the FlashMode array in initAddition, because each icon is
        // paired with a mode by index.
        viewResList = new ArrayList<>();

        viewResList.add("camera_flash_auto");
        viewResList.add("camera_flash_on");
        viewResList.add("camera_flash_off");
        viewResList.add("camera_flash_torch");
    }

    @Override
    protected void initViewSize() {
        viewSize = new JBSize<>((int)JBResource.getDimension("capture_flash_icon_length"), (int) JBResource.getDimension("capture_flash_icon_length"));
        viewSpacingLength = (int) JBResource.getDimension("capture_flash_spacing_length");
    }

    @Override
    protected void initAddition() {
        FlashMode[] flashMode = new FlashMode[]{FlashMode.AUTO, FlashMode.ON, FlashMode.OFF, FlashMode.TORCH};


        // Index i reads the four-entry mode array, so more than four children would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < buttonsView.getChildCount(); i++) {
            buttonsView.getChildAt(i).setTag(flashMode[i]);

            // If no mode matches the default, nothing is selected here.
            if (flashMode[i] == JBGLCameraApiFeature.getDefaultFlashMode())
                setSelecteItem(i);
        }
    }

    public void setOnFlashListClickListener(OnFlashViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelecteItem(int position) {
        super.setSelecteItem(position);
        // Copying the tag lets selectedView carry the chosen FlashMode, just like the button it
        // stands for.
        selectedView.setTag(buttonsView.getChildAt(position).getTag());
    }

    @Override
    protected void childClick(View v) {

        if (listener != null)
            listener.onFlashListItemClick(v);

        // This casts back the tag set in initAddition. A child tagged with anything but a
        // FlashMode would throw ClassCastException, while a null tag is passed on as null.
        JBGLCaptureStoreManager.getManager().setFlashMode((FlashMode)v.getTag());
    }

    @Override
    protected void mainChildClick(View v) {
        if (listener != null)
            listener.onFlashButtonClick(v);
    }

    public ArrayList<JBAnimator.ViewValuesHolder> getOrientationViewValueHolder(JBOrientation interfaceOrientation) {
        ArrayList<JBAnimator.ViewValuesHolder> holders = new ArrayList<>();

        for (int i = 0; i < buttonsView.getChildCount(); i++) {
            // Each holder rotates its view from its current rotation toward the orientation's
            // integer angle, using JBAnimator.getRotationHolderShortWay.
            holders.add(JBAnimator.ViewValuesHolder.get(buttonsView.getChildAt(i), JBAnimator.getRotationHolderShortWay(buttonsView.getChildAt(i).getRotation(), interfaceOrientation.asInt())));
        }

        holders.add(JBAnimator.ViewValuesHolder.get(selectedView, JBAnimator.getRotationHolderShortWay(selectedView.getRotation(), interfaceOrientation.asInt())));

        return holders;
    }
}

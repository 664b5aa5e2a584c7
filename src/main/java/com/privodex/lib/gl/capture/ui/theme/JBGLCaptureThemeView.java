/*
 * Theme thumbnail made of stacked full-size image views: the theme icon, then its name image. A
 * premium theme whose filter in-app item is not owned gets two more image views on top, showing
 * purchase-needed artwork. refreshViews rechecks ownership and swaps those overlay images in or
 * out.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.model.JBGLCaptureTheme;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.others.JBResource;

public class JBGLCaptureThemeView extends RelativeLayout {

    private static final String TAG = "JBGLCaptureThemeView";

    public JBGLCaptureTheme theme;

    private ImageView groupImageView;
    private ImageView groupNameView;

    private ImageView overlayImageView;
    private ImageView overlayNameView;

    public JBGLCaptureThemeView(Context c, JBGLCaptureTheme theme) {
        super(c);

        this.theme = theme;

        initThemeGroupView(c);

        // The overlay views exist only if an overlay is needed when the thumbnail is built;
        // otherwise they stay null.
        if (useOverlay()) {
            initThemeOverlayView(c);
            refreshViews();
        }
    }

    /**
     * 테마 아이콘과 이름을 위한 ImageView 생성.
     */
    private void initThemeGroupView(Context c) {

        // Both image views fill the whole thumbnail, so the name image draws over the icon.
        RelativeLayout.LayoutParams groupIconParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        groupImageView = new ImageView(c);
        groupImageView.setImageDrawable(JBResource.getDrawable(theme.imageName));
        groupImageView.setLayoutParams(groupIconParams);

        RelativeLayout.LayoutParams groupTextParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        groupNameView = new ImageView(c);
        groupNameView.setImageDrawable(JBResource.getDrawable(theme.imageTextName));
        groupNameView.setLayoutParams(groupTextParams);

        addView(groupImageView);
        addView(groupNameView);
    }

    private void initThemeOverlayView(Context c) {
        RelativeLayout.LayoutParams groupIconParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        overlayImageView = new ImageView(c);
        overlayImageView.setLayoutParams(groupIconParams);

        RelativeLayout.LayoutParams groupTextParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        overlayNameView = new ImageView(c);
        overlayNameView.setLayoutParams(groupTextParams);

        addView(overlayImageView);
        addView(overlayNameView);
    }

    /**
     * True for a premium theme while the FILTER in-app item is not owned.
     */
    private boolean useOverlay() {
        return theme.premium && !JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.FILTER);
    }

    /**
     * Does nothing when the overlays were never created, so a thumbnail built for a free or
     * already-owned theme never shows them.
     */
    public void refreshViews() {

        //구매하지 않은 프리미엄 테마에는 구매 필요 표시를 덧씌운다.
        if (overlayImageView != null) {
            if (useOverlay()) {
                // The overlay drawable names are the theme's image name with "_inapp" and
                // "_inapp_text" appended.
                String fileName = theme.imageName;
                overlayImageView.setImageDrawable(JBResource.getDrawable(fileName + "_inapp"));
                overlayNameView.setImageDrawable(JBResource.getDrawable(fileName + "_inapp_text"));
            } else {
                // Once the item is owned, clearing both drawables reveals the icon and name
                // beneath while the empty views remain.
                overlayImageView.setImageDrawable(null);
                overlayNameView.setImageDrawable(null);
            }
        }
    }
}

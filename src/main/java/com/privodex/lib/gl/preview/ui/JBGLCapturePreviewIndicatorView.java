/*
 * Creates a full-width strip meant to sit at the top of a RelativeLayout parent, with a fixed
 * message centred in it. Its height is derived from the display size and exposed to callers
 * through getNotiViewHeight. The constructor's order matters: the height is computed first, then
 * the layout params and background are set, then the text view is created and added.
 */
package com.privodex.lib.gl.preview.ui;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;

public class JBGLCapturePreviewIndicatorView extends RelativeLayout {

    private int viewHeight;
    private TextView textView;

    public JBGLCapturePreviewIndicatorView(Context context) {
        super(context);
        initViewSizeValue();
        initLayout();
        initTextView(context);

        addView(textView);
    }

    private void initViewSizeValue() {

        // The height is a tenth of the display's long length, truncated; for example, 1920 gives
        // 192.
        viewHeight = (int) (JBDevice.getDisplaySize().getLongLength() * 0.1);
    }

    private void initLayout() {

        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, viewHeight);
        // ALIGN_PARENT_TOP takes effect only when the parent is a RelativeLayout.
        layoutParams.addRule(ALIGN_PARENT_TOP);
        setLayoutParams(layoutParams);

        setBackgroundResource(JBResource.getId("color","preview_menu_bg"));
    }

    private void initTextView(Context context) {

        textView = new TextView(context);

        RelativeLayout.LayoutParams textViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(textViewLayoutParams);
        
        textView.setText("원본 사진이 저장되었습니다.");
    }

    public int getNotiViewHeight() {
        return viewHeight;
    }

}

/*
 * Creates a full-width top strip that shows a fixed white message over a half-transparent dark
 * backdrop. Both the height and the text size come from dimension resources. The strip's height is
 * exposed through getNotificationViewHeight, so callers can place or offset other views around it.
 * The constructor loads the sizes first, because initLayout reads both of them when building the
 * strip's layout params and text.
 */
package com.privodex.lib.gl.preview.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;

public class JBGLCapturePreviewNotificationView extends RelativeLayout {

    private int textSize;
    private int viewHeight;

    public JBGLCapturePreviewNotificationView(Context context) {
        super(context);
        initViewSizeValue();
        initLayout(context);
    }

    private void initViewSizeValue() {

        viewHeight = (int) JBResource.getDimension("capture_preview_notification_height");
        
        textSize = (int) JBResource.getDimension("capture_preview_notification_text_size");
    }

    private void initLayout(Context context) {

        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, viewHeight);
        layoutParams.addRule(ALIGN_PARENT_TOP);
        setLayoutParams(layoutParams);

        RelativeLayout backgroundView = new RelativeLayout(context);

        RelativeLayout.LayoutParams backgroundViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundView.setLayoutParams(backgroundViewLayoutParams);

        backgroundView.setBackgroundColor(Color.parseColor("#0a0a0a"));
        // The translucency is set on a separate background child rather than on this layout, so
        // only the backdrop fades. Setting alpha on the layout itself would fade the text as well.
        // The backdrop is added before the text so that it draws beneath it.
        backgroundView.setAlpha(0.5f);

        TextView textView = new TextView(context);

        RelativeLayout.LayoutParams textViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(textViewLayoutParams);
        
        // COMPLEX_UNIT_PX uses the resource value directly as pixels, with no further scaling.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(Color.WHITE);
        textView.setText("The original photo is saved");

        addView(backgroundView);
        addView(textView);
    }

    public int getNotificationViewHeight() {
        return viewHeight;
    }


}

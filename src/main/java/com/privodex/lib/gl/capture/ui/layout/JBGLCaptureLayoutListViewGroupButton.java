/*
 * Holds an image view for a layout group, with a key, an opened flag and the layout buttons that
 * belong to that group. release clears both the image and the button list.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class JBGLCaptureLayoutListViewGroupButton extends RelativeLayout {

    public ImageView imageView;

    // detail
    public String key;
    public boolean opened;
    public ArrayList<JBGLCaptureLayoutButton> buttons;

    public JBGLCaptureLayoutListViewGroupButton(Context context) {
        super(context);
        initContent(context);
    }

    private void initContent(Context context) {
        buttons = new ArrayList<>();
        imageView = new ImageView(context);
    }

    public void release() {
        // Passing null to setImageBitmap removes the shown image.
        setImage(null);
        buttons.clear();
    }

    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

}

/*
 * Uniform auto-sizing is switched on only on API 26 and later. On older systems the text keeps a
 * fixed size.
 */
package com.privodex.lib.ui.text;

import android.content.Context;
import android.os.Build;
import android.widget.TextView;

/**
 * A text view whose text shrinks to fit its size (from Android 8).
 */
public class JBTextAutoResizeView extends TextView {

    public JBTextAutoResizeView(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= 26)
            setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}

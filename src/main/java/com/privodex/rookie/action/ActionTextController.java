/*
 * Builds the text decoration: a single-line field supplies the text, and every edit refreshes a
 * TextView preview laid over the picture. The base controller gets the preview view, the item test
 * and the map values from this class. The static processImage uses a Paint with the same size rule
 * to draw the text into a copy of the bitmap.
 */
package com.privodex.rookie.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.rookie.R;
import com.privodex.rookie.root.RootControllerViewHolder;
import com.privodex.rookie.root.delegate.ActionControllerDelegate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Text on the picture: typed in the field, moved by touch, sized by the slider (the text's height
 * as a fraction of the picture's width) and coloured. Apply draws it in.
 */
public class ActionTextController extends ActionDecoRootController {

    /**
     * Created in createItemRow; refreshItemView, hasItem and putItemValues all read it, so the row
     * must be built before any of them runs.
     */
    private EditText editText;

    public ActionTextController(Context context, RootControllerViewHolder rootViewHolder, ActionControllerDelegate delegate) {
        super(context, rootViewHolder, delegate);
        title.add(context.getResources().getString(R.string.deco_text));
        functionTextList.add(context.getResources().getString(R.string.deco_size));
    }

    @Override
    protected View createItemRow() {
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint(R.string.deco_text_hint);
        editText.setHintTextColor(0xff888888);
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // Refreshes after every finished edit, so the preview follows each keystroke.
            public void afterTextChanged(Editable s) { refreshItem(); }
        });
        return editText;
    }

    @Override
    protected View createItemView() {
        TextView label = new TextView(context);
        label.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Without font padding, the label's box is closer to the glyphs' own height.
        label.setIncludeFontPadding(false);
        label.setSingleLine(true);
        return label;
    }

    @Override
    protected void refreshItemView(int pictureWidth) {
        TextView label = (TextView) itemView;
        label.setText(editText.getText().toString());
        label.setTextColor(color);
        // The size is in pixels of the shown picture: a slider value of 0.1 on a 1080-wide picture
        // gives 108 px.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressValueList.get(0) * pictureWidth);
    }

    @Override
    protected boolean hasItem() {
        // An empty field counts as no item.
        return editText.getText().length() > 0;
    }

    @Override
    protected void putItemValues(HashMap map) {
        // processImage also reads a "values" list, which this method does not add.
        map.put("Text", editText.getText().toString());
        map.put("Color", color);
    }

    @Override
    protected JBBitmapInfo drawItem(JBBitmapInfo bitmapInfo, HashMap map) {
        return processImage(context, bitmapInfo, map);
    }

    /** Draws the text centred on (centerX, centerY), its size a fraction of the picture's width. */
    public static JBBitmapInfo processImage(Context context, JBBitmapInfo preOriginalBitmapInfo, HashMap processInfo) {
        ArrayList<Float> values = (ArrayList<Float>) processInfo.get("values");
        Bitmap bitmap = preOriginalBitmapInfo.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor((Integer) processInfo.get("Color"));
        // The same rule as the preview: values[0] times the bitmap width, so the text keeps its
        // proportion at full resolution.
        paint.setTextSize(values.get(0) * bitmap.getWidth());
        // With CENTER alignment, the x passed to drawText is the text's horizontal middle.
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative and descent positive, so this shifts the baseline until the glyph box
        // is centred on y. With ascent -80, descent 20 and y 400, the baseline is 430 and the text
        // spans 350..450.
        float baseline = values.get(2) * bitmap.getHeight() - (metrics.ascent + metrics.descent) / 2;
        new Canvas(bitmap).drawText((String) processInfo.get("Text"), values.get(1) * bitmap.getWidth(), baseline, paint);
        return JBImage.createBitmapInfoWithBitmap(bitmap);
    }
}

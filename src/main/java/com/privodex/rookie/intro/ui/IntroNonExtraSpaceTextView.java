/*
 * TextView that sizes itself to the measured ink bounds of its text and draws the string with its
 * own Paint, so no font padding or line spacing surrounds the glyphs. onMeasure copies the current
 * text size into textPaint and stores adjusted bounds in textBounds, which onDraw then uses for
 * the baseline, so drawing relies on a measure pass having run first.
 */
package com.privodex.rookie.intro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

public class IntroNonExtraSpaceTextView extends TextView {

	private Paint textPaint;
	private Rect textBounds;
	
	public IntroNonExtraSpaceTextView(Context context) {
		super(context);
		
		initPaint();
		initRect();
	}

	private void initPaint() {

		textPaint = new Paint();
		textPaint.setTextSize(getTextSize());
		textPaint.setAntiAlias(true);
		textPaint.setColor(getCurrentTextColor());
		textPaint.setStyle(Paint.Style.FILL);
	}
	
	private void initRect() {

		textBounds = new Rect();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		
		// Size is re-read here because callers set it after construction, while initPaint copied
		// only the default size.
		textPaint.setTextSize(getTextSize());
		textPaint.getTextBounds((String) getText(), 0, getText().length(), textBounds);
		// flip the bounds vertically so the glyphs fit tightly without font padding
		textBounds.offset(0, -(textBounds.top + textBounds.bottom));

		// Width is the right edge alone; the left bearing is not subtracted.
		int width = textBounds.right;
		int height = textBounds.bottom + Math.abs(textBounds.top);
		
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
            	width = MeasureSpec.getSize(widthMeasureSpec);
                break;
        }
        
        switch (heightMode) {
        	case MeasureSpec.EXACTLY:
	        	height = MeasureSpec.getSize(heightMeasureSpec);
	            break;
        }
        
        setMeasuredDimension(width, height);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {

		// Colour is re-read on each draw, so setTextColor calls made after construction take
		// effect.
		textPaint.setColor(getCurrentTextColor());
        canvas.drawText((String) getText(), 0, textBounds.bottom, textPaint);
    }
}

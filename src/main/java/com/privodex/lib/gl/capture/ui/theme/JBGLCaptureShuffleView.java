/*
 * An ImageView that strokes a white 3 px rectangle outline over its image. The outline path is
 * built once, at construction, from the given size and shifted by half the group spacing. onDraw
 * draws it after the image, and only when both dimensions are positive. A second setImageDrawable
 * overload loads the image by resource name.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

public class JBGLCaptureShuffleView extends ImageView {

    private JBSize<Integer> viewSize;
    private int groupSpacingLength = 0;
    private Path borderPath;
    private Paint borderPaint;

    public JBGLCaptureShuffleView(Context context, JBSize<Integer> layoutSize, int groupSpacingLength) {
        super(context);

        this.viewSize = layoutSize;
        this.groupSpacingLength = groupSpacingLength;

        initShuffleView();
    }

    private void initShuffleView() {

        borderPath = new Path();
        borderPaint = new Paint();

        setPathBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 사이즈가 결정되기 전에는 그리지 않음
        if (viewSize.width > 0 && viewSize.height > 0) {
            // Drawn after super.onDraw, so the outline lies on top of the image.
            canvas.drawPath(borderPath, borderPaint);
        }
    }

    private void setPathBounds() {

        borderPath.reset();

        RectF rectF = new RectF(0, 0, viewSize.width, viewSize.height);
        // Integer division halves the spacing; for example, a spacing of 10 shifts the outline by
        // 5 on each axis, and 7 shifts it by 3.
        rectF.offset(groupSpacingLength/2, groupSpacingLength/2);
        borderPath.addRect(rectF, Path.Direction.CCW);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(0xffffffff);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3.0f);
    }

    public void setImageDrawable(String resourceDrawableRef) {

        Drawable drawable = JBResource.getDrawable(resourceDrawableRef);

        setImageDrawable(drawable);
    }

}

/*
 * Covers the view with a translucent black layer that has a circular hole in the centre, and the
 * hole grows over a given number of seconds. startAnimation runs a ValueAnimator from 0.01 to 1
 * and stores each value in animatedValue. The update listener calls the overridden invalidate,
 * which forwards to the inner RoundDrawView. That view rebuilds its path from the stored value and
 * the current size. The drawing view is added as a child when the animation starts and removed
 * when it ends or is cancelled.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.util.JBDrawUtil;

/**
 * Interval 버튼을 눌렀을때 애니메이션 될 원모양 그리는 뷰
 * 
 */
public class JBGLCaptureIntervalView extends RelativeLayout {
	
	@SuppressWarnings("unused")
	private static final String TAG = JBGLCaptureIntervalView.class.getSimpleName();
	
	/**
	 * The hole radius is this value times half the diagonal, so it grows from 1% of that up to the
	 * full half-diagonal.
	 */
	private ValueAnimator animator = ValueAnimator.ofFloat(0.01f, 1f);
	private float animatedValue;
	
	// member
	private RoundDrawView drawView;

	/**
	 * 생성자
	 * 
	 * @param context
	 */
	public JBGLCaptureIntervalView(Context context) {
		super(context);
		
		animator.setInterpolator(JBAnimator.Interpolator.get(JBAnimator.Interpolator.EaseType.EaseInOut, JBAnimator.Interpolator.CurveType.Linear));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			// The counter lives in a listener created once, so it keeps counting across repeated
			// runs.
			private int animationCount = 0;
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				
				animatedValue = (Float) animation.getAnimatedValue();
				
				// redraw on every second update only
				if ((animationCount % 2) == 0) {
					// This goes through the overridden invalidate, which also rebuilds the overlay
					// path.
					invalidate();
				}
				
				animationCount++;
			}
		});

		animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				// The overlay is a child only while an animation runs, so nothing is drawn between
				// runs.
				addView(drawView);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				removeView(drawView);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				// Cancelling also takes the overlay away, so stopAnimation clears the screen
				// straight away.
				removeView(drawView);
			}
		});

		drawView = new RoundDrawView(context);
		drawView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void invalidate() {
		super.invalidate();
		
		// RoundDrawView.invalidate rebuilds its path before requesting a redraw, so forwarding
		// here keeps the circle in step with animatedValue.
		drawView.invalidate();
	}
	
	/**
	 * 원형 구멍이 뚫린 사각형을 그려 주는 View
	 */
	private class RoundDrawView extends View {
		/**
		 * Black at alpha 100 of 255, so what is behind shows through dimmed.
		 */
		private Paint drawPaint = JBDrawUtil.getFillPaint(Color.argb(100, 0, 0, 0));
		
		private Path drawPath;
		
		/**
		 * 생성자
		 *  
		 * @param context
		 */
		public RoundDrawView(Context context) {
			super(context);
		}
		
		/*
		 * invalidate
		 */
		@Override
		public void invalidate() {
			
			float w = getWidth();
			float h = getHeight();

			// Half the diagonal reaches the corners. For example, 600x800 gives a diagonal of 1000
			// and a radius of 500, so at a value of 1 the hole uncovers the whole view.
			float radius = (float) Math.sqrt(w * w + h * h) / 2f;
			
			drawPath = new Path();
			// The rectangle reaches slightly past every edge, so no bright line is left at the
			// borders.
			drawPath.addRect(new RectF(-1, -1, w + 2, h + 2), Path.Direction.CW);
			drawPath.addCircle(w / 2, h / 2, animatedValue * radius, Path.Direction.CW);
			// Even-odd filling turns the circle inside the rectangle into a hole instead of
			// filling it.
			drawPath.setFillType(Path.FillType.EVEN_ODD);
			
			super.invalidate();
		}

		@Override
		public void onDraw(Canvas canvas) {
			// Nothing is drawn until a value has been stored and a path built.
			if (animatedValue != 0 && drawPath != null && drawPaint != null) {
				canvas.drawPath(drawPath, drawPaint);
			}
		}
	}
	
	///////////////////////////////////////
	// interval animation
	
	/**
	 * Animation 시작
	 * 
	 * @param duration
	 */
	public void startAnimation(float duration) {
		// The duration is given in seconds and converted to ms, so 1.5 becomes 1500.
		this.animator.setDuration((long) (1000 * duration));
		this.animator.start();
	}
	
	/**
	 * animation 종료
	 */
	public void stopAnimation() {
		// Cancelling fires onAnimationCancel, which removes the overlay view.
		animator.cancel();
	}
}

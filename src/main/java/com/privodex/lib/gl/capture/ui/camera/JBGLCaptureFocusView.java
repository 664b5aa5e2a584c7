/*
 * A camera focus marker that draws two fixed images, each a focusLength square, and shows a shrink
 * animation. startAnimating makes the view visible and scales it from 1.5x down to its normal size
 * over 200 ms. stopAnimating hands cleanup to the inherited removeAllAnimations.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;

/**
 * 카메라 포커스 엑티비티들 중 포커스를 담당하는 뷰
 * 
 */
public class JBGLCaptureFocusView extends JBGLCaptureAutoFocusView {
	
    public JBGLCaptureFocusView(Context context) {
        super(context);
    }
    
	//////////////////////////////////////
	// initialize
    /**
     * 멤버 변수를 초기 설정
     */
	@Override
    protected void initView() {
		// The parent's setup runs first, so the two drawables assigned below are the ones that
		// stay.
		super.initView();
		
        focusDrawable = JBResource.getDrawable("camera_focus");
        focusAreaDrawable = JBResource.getDrawable("camera_focus_1");
        
        // Both images are bounded to the same square at the origin, with focusLength on each side,
        // so they overlap exactly when drawn.
        focusDrawable.setBounds(0, 0, focusLength, focusLength);
        focusAreaDrawable.setBounds(0, 0, focusLength, focusLength);
	}
	
	//////////////////////////////////////
	// animation
    /**
     * animation을 시작하다
     */
	@Override
    public void startAnimating() {
		startTransformAnimating();
	}
	
    /**
     * 축소 animation을 시작하다
     */
	public void startTransformAnimating() {
		// Each axis goes from 1.5 to 1.0, so the marker starts half again as large and settles to
		// its laid-out size.
		Animator animator = JBAnimator.getObjectAnimator(this, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("scaleX", 1.5f, 1.0f), PropertyValuesHolder.ofFloat("scaleY", 1.5f, 1.0f)});
		animator.setDuration(200L);
		
		// The view is made visible before the set starts, so the shrink can be seen even if the
		// view was hidden.
		setVisibility(View.VISIBLE);
		
		// The set is kept in the inherited animatorSet field rather than a local, so it is
		// reachable after this method returns.
		animatorSet = new AnimatorSet();
		animatorSet.play(animator);
		animatorSet.start();
	}
	
    /**
     * animation을 종료하다
     */
	@Override
	public void stopAnimating() {
		removeAllAnimations();
	}

}

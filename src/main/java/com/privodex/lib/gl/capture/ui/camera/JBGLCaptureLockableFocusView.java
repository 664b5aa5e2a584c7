/*
 * A focus marker with an unlocked and a locked image pair, each bounded to a focusLength square.
 * setLocked swaps both images and redraws, but only when the inherited locked flag actually
 * changes. When unlocked, startAnimating shrinks the view from 1.5x over 300 ms and then starts an
 * endless alpha pulse. When locked, it pulses the scale from 1.5x the current scale three times
 * and then stops. Each start method calls stopAnimating first, so only the latest set in
 * animatorSet is running.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;

/**
 * 카메라 포커스 기능을 하는 뷰
 * 
 */
public class JBGLCaptureLockableFocusView extends JBGLCaptureAutoFocusView {
	
    public JBGLCaptureLockableFocusView(Context context) {
        super(context);
    }
    
	//////////////////////////////////////
	// Initialize
    /**
     * 멤버 변수를 초기 설정
     */
	@Override
    protected void initView() {
		// The parent's setup runs first, then both images are replaced with the unlocked pair.
		super.initView();
        
        // The boundary image goes into focusDrawable and the cross image into focusAreaDrawable.
        focusDrawable = boundaryImageWithLocked(false);
        focusAreaDrawable = crossImageWithLocked(false);
	}
	
	/**
	 * 포커스 락 여부에 따른 이미지 리턴
	 * 
	 * @param locked
	 * @return	이미지
	 */
	public Drawable boundaryImageWithLocked(boolean locked) {
		
		Drawable drawable;
		
		if (locked) {
			
			// Each call fetches the drawable again and sets its bounds to the focusLength square.
			drawable = JBResource.getDrawable("camera_focus_lock_1");
			drawable.setBounds(0, 0, focusLength, focusLength);
		}
		else {
			drawable = JBResource.getDrawable("camera_focus_1");	
			drawable.setBounds(0, 0, focusLength, focusLength);
		}
		
		return drawable;
	}
	
	/**
	 * 포커스 락 여부에 따른 Cross 이미지 리턴
	 * 
	 * @param locked
	 * @return 이미지
	 */
	public Drawable crossImageWithLocked(boolean locked) {
		
		Drawable drawable;
		
		if (locked) {
			drawable = JBResource.getDrawable("camera_focus_lock");
			drawable.setBounds(0, 0, focusLength, focusLength);
		}
		else {
			drawable = JBResource.getDrawable("camera_focus");
			drawable.setBounds(0, 0, focusLength, focusLength);
		}
		
		return drawable;
	}
	
	/**
	 * Cross View의 위치 리턴
	 * 
	 * @return	RectF
	 */
	public RectF crossImageViewFrame() {
		// Built from the view's position and focusLength, so scaling from the animations does not
		// change this frame.
		return new RectF(getX(), getY(), getX() + focusLength, getY() + focusLength);
	}
    
    /**
     * 위치 설정
     * 
     * @param frame
     */
    public void setFrame(RectF frame) {
    	// Only the frame's left and top are used, and its width and height are ignored.
    	setX(frame.left);
    	setY(frame.top);
    }
    
    /**
     * 포커스 락 설정
     * 
     * @param isLocked
     */
    public void setLocked(boolean isLocked) {
    	// An unchanged state returns early, so the images are not reloaded and no redraw is
    	// requested.
    	if (locked != isLocked) {
    		locked = isLocked;

        	setImageWithLocked(isLocked);
		}
    }
    
    /**
     * 포커스 락 여부에 따른 이미지 변경
     * 
     * @param locked
     */
    public void setImageWithLocked(boolean locked) {
    	
    	focusDrawable = boundaryImageWithLocked(locked);
    	focusAreaDrawable = crossImageWithLocked(locked);
    	
    	// Requests a redraw so the new image pair appears straight away.
    	invalidate();
    }
    
	//////////////////////////////////////
	// animation
    /**
     * animation을 시작하다
     */
	@Override
    public void startAnimating() {
		
		// Locked markers get the repeating scale pulse with no opacity phase after it.
		if (locked) {
			startLockedTransformAnimating();
			return;
		}
		
    	startTransformAnimating();
	}
	
    /**
     * Opacity animation을 시작하다
     */
	public void startOpacityAnimating() {
		// Cancels whatever set is running, so the pulse does not fight an earlier animation.
		stopAnimating();
		
		ObjectAnimator animator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 1.0f, 0.7f);
		animator.setDuration(300L);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		// The alpha swings 1.0 to 0.7 and back, 300 ms each way, until stopAnimating is called.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		
		animatorSet = new AnimatorSet();
		animatorSet.play(animator);
		animatorSet.start();
	}
    
    /**
     * 축소 animation을 시작하다
     */
	public void startTransformAnimating() {
		
		// The previous set is stopped before the new one is stored in the shared animatorSet
		// field.
		stopAnimating();
		
		setVisibility(View.VISIBLE);
		
        ObjectAnimator animator = JBAnimator.getObjectAnimator(this, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("scaleX", 1.5f, 1.0f), PropertyValuesHolder.ofFloat("scaleY", 1.5f, 1.0f)});
        
        animator.setDuration(300L);

        animator.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

        		// When the shrink ends, the opacity pulse takes over, and it stops this set first.
        		startOpacityAnimating();
			}
		});
		
		if (locked) {
	        // When this method is called directly while locked, the shrink plays three times in a
	        // row before the opacity pulse starts.
	        animator.setRepeatCount(2);
	        animator.setRepeatMode(ValueAnimator.RESTART);
		}
        
        animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.start();
	}
	
    /**
     * 포커스 lock이 설정되어 있는 경우 animation을 시작하다
     */
	public void startLockedTransformAnimating() {
		
		stopAnimating();
		
		setVisibility(View.VISIBLE);
		
        // Scales from 1.5x the current scale back to it.
        ObjectAnimator animator = JBAnimator.getObjectAnimator(this, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("scaleX", getScaleX() * 1.5f, getScaleX()), PropertyValuesHolder.ofFloat("scaleY", getScaleY() * 1.5f, getScaleY())});
        
        animator.setDuration(300L);
        // A repeat count of 2 gives three runs, 900 ms in total, and no listener starts a pulse
        // afterwards.
        animator.setRepeatCount(2);
        animator.setRepeatMode(ValueAnimator.RESTART);
        
        animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.start();
	}
	
    /**
     * animation을 종료하다
     */
	@Override
	public void stopAnimating() {
		// Every start method calls this first, so it is the single point where running animations
		// are cleared.
		removeAllAnimations();
	}
}

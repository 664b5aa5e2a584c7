package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;

/**
 * 카메라 그리드 라인 뷰
 * 
 */
public class JBGLCaptureGridView extends RelativeLayout {
	
	@SuppressWarnings("unused")
	private final String TAG = JBGLCaptureGridView.class.getSimpleName();

	// member
	public boolean useGrid;															// 그리드 사용 유무
	private JBGLCaptureNeoGridView gridView;												// 그리드 라인 뷰

    public JBGLCaptureGridView(Context context) {
        super(context);

        this.initView(context);
    }
    
    /**
     * 각종 변수를 초기화 하다.
     * 
     * @param context
     */
	public void initView(Context context) {
        // One MATCH_PARENT params object is shared by this layout and the child grid view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
    	
        // grid line view
        gridView = new JBGLCaptureNeoGridView(context);
        gridView.setLayoutParams(params);
        addView(gridView);
        
        // The grid view is shown at once; line visibility is then controlled separately through
        // setUseGrid.
        gridView.show();
	}
    
	/**
	 * 그리드 라인의 사용 유무를 설정하다.
	 * 
	 * @param isUse
	 */
	public void setUseGrid(boolean isUse) {
		useGrid = isUse;
		// Keeps useGrid and the hidden state of the lines in step; hidden is the inverse of isUse.
		gridView.setLinesHidden(!isUse);
	}
	
	/**
	 * Animation을 사용하여 Grid View가 나타나다.
	 * 
	 * @param completion	완료후 실행 메소드
	 */
	public void showAnimatedWithCompletion(final Runnable completion) {
		// Fades this view from fully transparent to opaque over 200 ms, whatever alpha it had
		// before.
		Animator animator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 0.0f, 1.0f);
		animator.setDuration(200);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				
				// A null completion is allowed and simply skipped.
				if (completion != null) {
					completion.run();
				}
			}
		});
		animator.start();
	}

}

/*
 * Turns raw touches into callbacks on one OnInterfaceControlListener, and keeps a TouchState and
 * flags for long press, double tap and multi-touch. onTouchEvent handles down, pointer, move and
 * up events itself. It then passes every event to a GestureDetector, whose inner listener reports
 * confirmed single taps and long presses. The two paths share the public flags, so a long press
 * set by the detector changes how the next ACTION_UP is handled. A double tap is detected here by
 * time and by position, not by the detector. Two focus views are hosted as hidden children.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBResource;

/**
 * 사용자 터치를 처리 하는 Control
 * 필요시 재정의 해서 Touch에서 따른 다양한 오퍼레이션을 한곳에서 담당 하도록 한다.
 * 
 */
public class JBGLCaptureInterfaceControl extends RelativeLayout {
	
	private final String TAG = "CameraInterfaceControl";
	
	/**
	 * Receives every event at the end of onTouchEvent, after this class has updated its own state.
	 */
	private GestureDetector gestureDetector;
	private GestureListener gestureListener;
	
	/////////////////////////////////////
	// Touch info
	public enum TouchState {
		/**
		 * This class itself only ever sets NONE, BEGAN, MULTI_TOUCH, SINGLE, ENDED, LONG_PRESSED
		 * and DOUBLE_TAPPED.
		 */
		USED, BEGAN, SINGLE, CONTROL_BUTTON, MULTI_TOUCH, NONE, FINALIZED, ENDED, LONG_PRESSED, 
		CANCEL, SINGLE_TAPPED, DOUBLE_TAPPED,
	};

	private final int					TOUCHES_MOVED_LIMIT		= 4;
	/**
	 * The longest gap in ms from an ACTION_UP to the next ACTION_DOWN for that down to count as a
	 * second tap. For example, an up at 1000 and a down at 1250 qualify, while a down at 1300 does
	 * not.
	 */
	private final long					SINGLE_TAP_DUTATION		= 300;
	/**
	 * The side of the square around a first tap that the second down must land in. With a value of
	 * 80 and a first down at (200,300), the bounds are x 160..240 and y 260..340.
	 */
	private final float					DOUBLE_TAP_TOLERANCE	= JBResource.getDimension("capture_focus_length");
	/**
	 * Recentred on each ACTION_DOWN that is not taken as the second tap of a double tap.
	 */
	private RectF						touchBounds;
	
	public JBGLCaptureFocusExposureView	focusExposureView;
	public JBGLCaptureAutoFocusView		autoFocusView;
	
	private OnInterfaceControlListener	listener;
	
	// member
	private long						touchUpTime;
	
	public TouchState					touchState				= TouchState.NONE;
	
	/**
	 * Set by onLongPress, then cleared on the next ACTION_DOWN or by the following ACTION_UP.
	 */
	public boolean						longPressed				= false;
	/**
	 * True from the second down of a double tap until its up, and onLongPress is ignored while it
	 * is set.
	 */
	public boolean						doubleTapped			= false;
	/**
	 * Set on any extra pointer when multi-touch is enabled, and cleared on every ACTION_UP.
	 */
	public boolean						multiTouched			= false;
	
	/**
	 * Marks a plain tap whose up may start a double tap, and stays set until a down falls outside
	 * the time or bounds, or a double tap ends.
	 */
	public boolean						firstTapped				= false;
	
	/**
	 * Starts false, but initContents switches it on, so pointer events are handled by default.
	 */
	public boolean						multipleTouchEnabled	= false;
	
	private long						touchDownTime			= 0;
	
	/*
	 * initialize
	 */
	public JBGLCaptureInterfaceControl(Context context) {
		super(context);
		initContents(context);
	}

	private void initContents(Context context) {
		touchBounds = new RectF();
		
		// Only focusExposureView gets these fill parameters, and autoFocusView is added without
		// explicit layout parameters.
		RelativeLayout.LayoutParams fill = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		focusExposureView = new JBGLCaptureFocusExposureView(context);
		focusExposureView.setLayoutParams(fill);
		focusExposureView.setVisibility(View.INVISIBLE);
		addView(focusExposureView);
		
		autoFocusView = new JBGLCaptureAutoFocusView(context);
		autoFocusView.setVisibility(View.INVISIBLE);
		addView(autoFocusView);
		
		// Enables the pointer-down, pointer-up and two-finger move branches of onTouchEvent.
		multipleTouchEnabled = true;
		
		gestureListener = new GestureListener();
		gestureDetector = new GestureDetector(context, gestureListener);
	}
	
	/**
	 * 리소스 해제
	 */
	public void release() {
		removeAllViews();
	}
	
	/**
	 * 카메라 포커스뷰 상태 설정
	 * 
	 * @param enabled
	 */
	public void setFocusViewEnabled(boolean enabled) {
		autoFocusView.setEnabled(enabled);
		focusExposureView.setEnabled(enabled);
	}
	
	/**
	 * Must be set before any touch arrives, because the down, move, up and single-tap paths call
	 * it without a null check.
	 */
	public void setOnInterfaceTouchListener(OnInterfaceControlListener listener) {
		this.listener = listener;
	}
	
	public TouchState getTouchState() {
		return touchState;
	}

	
	/*
	 * Gesture Listener
	 */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		
		/**
		 * The detector calls this only after the double-tap window passes with no second tap, so
		 * it can come after this class has already handled the up.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			
			touchState = TouchState.ENDED;
			listener.onInterfaceSingleTap(JBGLCaptureInterfaceControl.this, e);
			
			return super.onSingleTapConfirmed(e);
		}

        @Override
        public void onLongPress(MotionEvent e) {
        	
           // A long press counts only with one pointer and not during the second tap of a double
           // tap.
           if (e.getPointerCount() == 1 && !doubleTapped) {
        		Log.e(TAG, "e : " + e.getPointerCount() + " / doubleTap : " + doubleTapped);
        		
        		longPressed = true;
           		touchState = TouchState.LONG_PRESSED;
           		
           		if (listener != null) {
           			listener.onInterfaceLongPress(JBGLCaptureInterfaceControl.this, e);
				}	
			}
        	
        }
    }
	
	/*
	 * Touch listener
	 */
	public interface OnInterfaceControlListener {
		
		/**
		 * Down, move and up are reported for every such event, while the pointer callbacks come
		 * only when multipleTouchEnabled is true.
		 */
		public void onInterfaceTouchDown(final JBGLCaptureInterfaceControl pControl, MotionEvent event);
		public void onInterfaceTouchMove(final JBGLCaptureInterfaceControl pControl, MotionEvent event);
		public void onInterfaceTouchUp(final JBGLCaptureInterfaceControl pControl, MotionEvent event);
		public void onInterfaceTouchPointerDown(final JBGLCaptureInterfaceControl pControl, MotionEvent event);
		public void onInterfaceTouchPointerUp(final JBGLCaptureInterfaceControl pControl, MotionEvent event);
		
		public void onInterfaceLongPress(final JBGLCaptureInterfaceControl pControl, MotionEvent event);
		
		/**
		 * Used in place of onInterfaceTouchMove when more than one pointer is down and multi-touch
		 * is enabled.
		 */
		public void onInterfaceDoubleTouchMove(final JBGLCaptureInterfaceControl pControl, MotionEvent event);
		
		public void onInterfaceSingleTap(final JBGLCaptureInterfaceControl pControl, MotionEvent event);
		/**
		 * Called on the up of the second tap, before onInterfaceTouchUp for the same event.
		 */
		public void onInterfaceDoubleTapEnded(final JBGLCaptureInterfaceControl pControl, MotionEvent event);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
	    // Masking removes the pointer index, so the pointer down and up of any finger reach the
	    // matching cases.
	    switch (event.getAction() & MotionEvent.ACTION_MASK) {
		    	
	        case MotionEvent.ACTION_DOWN: {

	        	// The listener is called before the state is reset, so during this callback it
	        	// still sees the previous touchState and flags.
	        	listener.onInterfaceTouchDown(this, event);
	        	
		    	touchState = TouchState.BEGAN;
		        longPressed = false;
		        
		        touchDownTime = System.currentTimeMillis();
				
				float x = event.getX();
				float y = event.getY();
		        
				// All four conditions must hold. A touchUpTime of 0, left after a finished double
				// tap, stops a third tap from pairing with the second.
				if (firstTapped && touchBounds.contains(x, y) && touchUpTime > 0 && (touchDownTime - touchUpTime) < SINGLE_TAP_DUTATION) {
					doubleTapped = true;
				} else {
					// Any other down becomes a fresh candidate, and the tolerance square is
					// centred on this touch.
					firstTapped  = false; 
					doubleTapped = false;
					touchBounds.set(x - DOUBLE_TAP_TOLERANCE / 2, y - DOUBLE_TAP_TOLERANCE / 2, x + DOUBLE_TAP_TOLERANCE / 2, y + DOUBLE_TAP_TOLERANCE / 2);
				}
	        	break;
	        }
	
	        case MotionEvent.ACTION_POINTER_DOWN: {
	        	
	        	if (multipleTouchEnabled) {
	        		
		        	multiTouched = true;
		        	// Pointer callbacks and state changes are skipped entirely when multi-touch is
		        	// disabled.
		        	touchState = TouchState.MULTI_TOUCH;
		        	
		        	listener.onInterfaceTouchPointerDown(this, event);
				}
	
	        	break;
	        }
	
	        case MotionEvent.ACTION_MOVE: {
	        	
	        	// With one pointer, or with multi-touch off, the move is reported as a
	        	// single-finger move and the state becomes SINGLE.
	        	if (multipleTouchEnabled && event.getPointerCount() > 1) {
	
	        		listener.onInterfaceDoubleTouchMove(this, event);
	        	}
	        	else {
	        		
	        		touchState = TouchState.SINGLE;
	        		listener.onInterfaceTouchMove(this, event);
				}
	        	
	            break;
	        }
	    	
	        case MotionEvent.ACTION_POINTER_UP: {
	        	
	        	if (multipleTouchEnabled) {
		        	// Lifting one of several fingers drops the state back to SINGLE, although
		        	// multiTouched stays set until the final up.
		        	touchState = TouchState.SINGLE;
		        	listener.onInterfaceTouchPointerUp(this, event);
	        	}
	        	
	        	break;
	        }
	        
		    case MotionEvent.ACTION_UP: {
		    	
		    	// Recorded before the branches, so the next down can measure its gap from this up.
		    	touchUpTime = System.currentTimeMillis();
		        touchState = TouchState.ENDED;
		        
		        // a plain tap may be the first half of a double tap
		        if (!firstTapped && !longPressed && !doubleTapped && !multiTouched) {
		        	
			        // Arms double-tap detection only after a plain single-finger tap that was not
			        // a long press.
			        firstTapped = true;
				}
		        else if (longPressed) {
		        	// The long press is consumed here, so the release of a long press never arms a
		        	// double tap.
		        	longPressed = false;
				}
		        else if (doubleTapped) {
			        
		        	// The double-tap state is set just before the callback, so the listener can
		        	// read DOUBLE_TAPPED through getTouchState.
		        	touchState = TouchState.DOUBLE_TAPPED;
			        listener.onInterfaceDoubleTapEnded(this, event);
		        	
			        firstTapped = false;
			        doubleTapped = false;
			        longPressed = false;

			        // Clearing the up time makes the next down fail the touchUpTime > 0 test, so
			        // it starts a new first tap.
			        touchUpTime = 0;
				}
		        
		        // Cleared on every final up, so multi-touch only blocks the tap that it happened
		        // during.
		        multiTouched = false;
		        listener.onInterfaceTouchUp(this, event);
	        	break;
	        }
	            
	    }
	    
	    // The view's return value is whatever the detector returns, and it gets each event after
	    // the state above has been updated.
	    return gestureDetector.onTouchEvent(event);
	}
}

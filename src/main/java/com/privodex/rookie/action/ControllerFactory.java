/*
 * Builds the editing controller that matches an action type. The branches map each type to one
 * controller class, for example ACTION_ADJUST_SHARPEN to the unsharp mask controller. The chosen
 * controller is initialised and then switched into its action from the menu. Types with no branch
 * fall through to a null result, which is returned without any setup, so callers must check for
 * null.
 */
package com.privodex.rookie.action;

import android.content.Context;
import android.util.Log;

import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.root.RootControllerViewHolder;
import com.privodex.rookie.root.delegate.ActionControllerDelegate;

public abstract class ControllerFactory {


	/**
	 * Returns a ready controller for a known type, or null for any type not listed below.
	 */
	public static ActionBaseController getActionController(Context context, RookieType.ActionType actionType, RootControllerViewHolder rootControllerViewHolder, ActionControllerDelegate delegate) {

		// Logs every request, including types that end up with no controller.
		Log.i("test","action type : "+actionType);

		// Stays null unless a branch below matches.
		ActionBaseController actionBaseController = null;

		if(actionType == RookieType.ActionType.ACTION_FX_FILTER) {

			actionBaseController = new ActionFilterController(context, rootControllerViewHolder, delegate);

		}

        else if(actionType == RookieType.ActionType.ACTION_FX_TEXTURE) {

			actionBaseController = new ActionTextureController(context, rootControllerViewHolder, delegate);

		}
		
		else if(actionType == RookieType.ActionType.ACTION_FX_LIGHT_LEAK) {
			
			actionBaseController = new ActionLightLeakController(context, rootControllerViewHolder, delegate);
			
		}
		
		else if(actionType == RookieType.ActionType.ACTION_ADJUST_CROP) {
			
			actionBaseController = new ActionAdjustCropController(context, rootControllerViewHolder, delegate);
			
		}
		
		else if(actionType == RookieType.ActionType.ACTION_ADJUST_ROTATE) {
			
			actionBaseController = new ActionAdjustRotateController(context, rootControllerViewHolder, delegate);
			
		}

		else if(actionType == RookieType.ActionType.ACTION_ADJUST_AUTO) {

			actionBaseController = new ActionAdjustAutoController(context, rootControllerViewHolder, delegate);

		}
		
		else if(actionType == RookieType.ActionType.ACTION_ADJUST_EXPOSURE) {
			
			actionBaseController = new ActionAdjustExposureController(context, rootControllerViewHolder, delegate);
			
		}
		
		else if(actionType == RookieType.ActionType.ACTION_ADJUST_COLOR) {
			
			actionBaseController = new ActionAdjustColorController(context, rootControllerViewHolder, delegate);
			
		}
		
		else if(actionType == RookieType.ActionType.ACTION_ADJUST_VIBRANCE) {
			
			actionBaseController = new ActionAdjustVibranceController(context, rootControllerViewHolder, delegate);
			
		}
		
		else if(actionType == RookieType.ActionType.ACTION_ADJUST_WHITE_BALANCE) {
			
			actionBaseController = new ActionAdjustWhiteBalanceController(context, rootControllerViewHolder, delegate);
			
		}
		
		else if(actionType == RookieType.ActionType.ACTION_ADJUST_FADE) {
			
			actionBaseController = new ActionAdjustFadeController(context, rootControllerViewHolder, delegate);
			
		}
		
		else if(actionType == RookieType.ActionType.ACTION_ADJUST_HIGHLIGHT) {
			
			actionBaseController = new ActionAdjustHighlightController(context, rootControllerViewHolder, delegate);
			
		}
		
		else if(actionType == RookieType.ActionType.ACTION_ADJUST_SHARPEN) {
			
			// The sharpen action is served by the unsharp mask controller.
			actionBaseController = new ActionAdjustUnsharpMaskController(context, rootControllerViewHolder, delegate);
			
		}
		
		else if(actionType == RookieType.ActionType.ACTION_ADJUST_BLEND) {
			
			actionBaseController = new ActionAdjustBlendController(context, rootControllerViewHolder, delegate);
			
		}
		
		else if(actionType == RookieType.ActionType.ACTION_DECO_SHAPE) {
			
			actionBaseController = new ActionShapeController(context, rootControllerViewHolder, delegate);
			
		}
		
		else if(actionType == RookieType.ActionType.ACTION_DECO_STICKER) {

            actionBaseController = new ActionStickerController(context, rootControllerViewHolder, delegate);

		}
		
		else if(actionType == RookieType.ActionType.ACTION_DECO_TEXT) {

			actionBaseController = new ActionTextController(context, rootControllerViewHolder, delegate);

		}

        // Action init
        if(actionBaseController != null) {

            // init runs first, and only then does changeToActionFromMenu switch the controller
            // into its action; both are skipped when no branch matched.
            actionBaseController.init();
            actionBaseController.changeToActionFromMenu();

        }
		
		// Null when the type has no branch.
		return actionBaseController;
	}

}

/*
 * Reuses the texture tool as a light leak tool by supplying its own title, log string and
 * event-name strings, and by turning on the hue slider.
 */
package com.privodex.rookie.action;

import android.content.Context;

import com.privodex.lib.others.JBResource;
import com.privodex.rookie.root.RootControllerViewHolder;
import com.privodex.rookie.root.delegate.ActionControllerDelegate;

public class ActionLightLeakController extends ActionTextureController {
	@Override
	public boolean defaultHueSeekBar() {
		// Returning true turns on the hue slider, which this variant needs.
		return true;
	}

	@Override
	public String defaultTitleString() {

		return JBResource.getString("filter_light_leak");
	}

	@Override
	public String defaultLogString() {
		return "LightLeak";
	}


	public ActionLightLeakController(Context context, RootControllerViewHolder rootControllerViewHolder,
			ActionControllerDelegate delegate) {
		super(context, rootControllerViewHolder, delegate);
		
	}

	@Override
	protected String getFlurryEventString() {
		return "LightLeak";
	}
	
	@Override
	protected String getFlurryAllParamString() {
		return "AllLightLeak";
	}

	@Override
	protected String getFlurryShuffleParamString() {
		return "LightLeakShuffle";
	}

}

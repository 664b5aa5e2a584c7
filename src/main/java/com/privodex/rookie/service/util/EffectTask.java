package com.privodex.rookie.service.util;

import android.os.AsyncTask;

/**
 * AsyncTask template: prepare runs on the UI thread before the work, doInBack runs on a worker
 * thread, and postExecute runs on the UI thread afterwards. The reported success is always false.
 */
public abstract class EffectTask extends AsyncTask<Object, Integer, Boolean> {

	protected void onPreExecute() {
		prepare();
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		doInBack();
		return false;
	}

	protected void onPostExecute (final Boolean success) {
		postExecute();
	}

	
	public abstract void prepare(); 
	public abstract void doInBack();
	public abstract void postExecute();
	
}

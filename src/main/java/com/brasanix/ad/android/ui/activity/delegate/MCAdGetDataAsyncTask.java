/*
 * Runs MCAdHelper.getAdList off the main thread, using the keyword and app key given at
 * construction. A non-empty result is passed to the view delegate on the main thread.
 */
package com.brasanix.ad.android.ui.activity.delegate;

import android.os.AsyncTask;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;

import java.util.List;

public class MCAdGetDataAsyncTask extends AsyncTask<List<Integer>, Void, List<AdModel>> {
	
	private String keyWord;
	private String appKey;
	private MCAdHelper mcAdHelper;
	private MCAdGetViewDelegate getViewDelegate;
	
	public MCAdGetDataAsyncTask(MCAdHelper mcAdHelper, MCAdGetViewDelegate getViewDelegate,
			String keyWord, String appKey) {
		super();
		this.mcAdHelper = mcAdHelper;
		this.getViewDelegate = getViewDelegate;
		this.keyWord = keyWord;
		this.appKey = appKey;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected List<AdModel> doInBackground(List<Integer>... params) {
		// Only the first argument given to execute is used.
		List<Integer> positions = params[0];
		
		return mcAdHelper.getAdList(positions, keyWord, appKey);
	}

	@Override
	protected void onPostExecute(List<AdModel> result) {
		// A null or empty result is dropped, and the delegate is not called.
		if(null != result && result.size() > 0){
			getViewDelegate.updateMCAdView(result);
		}
	}
}

package com.brasanix.ad.android.ui.activity.delegate;

import com.brasanix.ad.android.model.AdModel;

import java.util.List;

/**
 * Receives the ads that a screen asked for, on the UI thread, when there are any.
 */
public interface MCAdGetViewDelegate {

	/**
	 * result is never empty when this is called. It runs on the UI thread, so views may be
	 * touched.
	 */
	public void updateMCAdView(List<AdModel> result);
}

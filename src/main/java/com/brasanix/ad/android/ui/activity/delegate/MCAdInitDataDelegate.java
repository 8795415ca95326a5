package com.brasanix.ad.android.ui.activity.delegate;

import java.util.List;

/**
 * The steps by which a screen loads the ads of a page of its content: before the load, in the
 * background with the page's items, and afterwards on the UI thread.
 */
public interface MCAdInitDataDelegate {

	public void initDataOnPreExecute();

	/**
	 * Runs off the UI thread, so it must not touch views. page is the page being loaded.
	 */
	public void getDataDoInBackground(List<?> contentList, int page);

	public void updateDataOnPostExecute(List<?> contentList);
}

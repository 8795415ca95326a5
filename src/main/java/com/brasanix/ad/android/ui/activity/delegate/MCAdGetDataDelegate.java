package com.brasanix.ad.android.ui.activity.delegate;

import java.util.List;

/**
 * Gives the content items of the page that a list row belongs to, so that the ad slots of the
 * row can be chosen.
 */
public interface MCAdGetDataDelegate {

	/**
	 * Raw List because the items can be of any type the host app uses.
	 */
	@SuppressWarnings("rawtypes")
	public List getCurrentPageContentList();
}

package com.pelmevex.android.application;

import android.app.Activity;
import android.app.Application;

import com.pelmevex.android.util.ABMInfoResource;
import com.brasanix.forum.android.api.BaseRestfulApiRequester;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The application. Keeps every open screen (BaseActivity and BaseFragmentActivity register
 * themselves) so that leaving the app can finish them all, and sets the request base.
 */
public class ABMApplication extends Application {

	/**
	 * Holds each registered screen until it calls remove; a screen that never does stays
	 * referenced here.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// The content server base comes from the string mc_forum_request_url; the splash screen
		// later sets REQUEST_DOMAIN_URL again through RequestUtil.
		String baseUrl = getResources().getString(
				ABMInfoResource.getInstance(this).getStringId("mc_forum_request_url"));
		// All three bases join the string as it is, so it has to end in '/': a base "x/" gives
		// "x/infosdk/" below.
		BaseRestfulApiRequester.BASE_REQUEST_DOMAIN_URL = baseUrl;
		BaseRestfulApiRequester.REQUEST_DOMAIN_URL = baseUrl + "infosdk/";
		BaseRestfulApiRequester.REQUEST_DOMAIN_PLATFORM_URL = baseUrl;
	}

	public void addAcitvity(Activity activity) {
		activityList.add(activity);
	}

	public void remove(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes every registered screen; each one removes itself again in its onDestroy.
	 */
	public void finishAllActivity() {
		// Loops over a copy, since finishing a screen may lead to remove on this list while the
		// loop is still running.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
	}
}

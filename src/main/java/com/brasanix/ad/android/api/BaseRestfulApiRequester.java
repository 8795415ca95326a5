package com.brasanix.ad.android.api;

import android.content.Context;

import com.brasanix.ad.android.api.constant.BaseRestfulApiConstant;
import com.brasanix.ad.android.api.util.HttpClientUtil;
import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.db.SharedPreferencesDB;
import com.brasanix.ad.android.util.MCAppUtil;

import java.util.HashMap;

/**
 * Base of the ad requesters: the ad server base URL, its picture folder, and the POST that adds
 * the parameters every ad call carries.
 */
public class BaseRestfulApiRequester implements BaseRestfulApiConstant {

	/** the ad server base URL, ending in '/' (string mc_ad_request_url) */
	public static String BASE_URL = null;

	/** where the ad server keeps its own pictures: BASE_URL + BRASANIX_IMG_BASE_URL_OVER */
	public static String BRASANIX_IMG_BASE_URL = null;

	/**
	 * Added after BASE_URL to form BRASANIX_IMG_BASE_URL, so it must not start with '/'.
	 */
	public static String BRASANIX_IMG_BASE_URL_OVER = "img/";

	/**
	 * POSTs the params plus channel, location, SDK version and host package; returns the body, or
	 * null when the call fails.
	 */
	protected static String doPostRequest(String url, HashMap<String, String> params,
			Context context) {
		// The keys are added to the caller's map, so that map changes. A value already under one
		// of these keys is replaced.
		SharedPreferencesDB prefs = SharedPreferencesDB.getInstance(context);
		params.put(CHANNEL, String.valueOf(prefs.getChannelId()));
		params.put(JWD, prefs.getJWD());
		params.put(LO, prefs.getLocation());
		params.put(VER, String.valueOf(MCAdConstant.VERSION_CODE));
		params.put(PN, MCAppUtil.getAppPackageName(context));
		// Returns null on any failure, including an answer other than 200.
		return HttpClientUtil.doPostRequest(url, params, context);
	}
}

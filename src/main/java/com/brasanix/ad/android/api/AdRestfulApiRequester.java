package com.brasanix.ad.android.api;

import android.content.Context;

import com.brasanix.ad.android.api.constant.AdConstant;
import com.brasanix.ad.android.api.constant.AdRestfulApiConstant;
import com.brasanix.ad.android.api.util.HttpClientUtil;
import com.brasanix.ad.android.util.MCAdResource;
import com.brasanix.ad.android.util.MCPositionUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The ad server calls; each returns the server's answer (JSON), or null when the call fails.
 */
public class AdRestfulApiRequester extends BaseRestfulApiRequester implements
		AdRestfulApiConstant, AdConstant {

	/**
	 * Whether the server has ads for the app (positions may be null).
	 */
	public static String haveAd(Context context, List<Integer> positions, String appKey,
			long userId) {
		// Every call starts from appKey and uid; the position list is sent as a single string
		// built by MCPositionUtil, so a null list reaches it as is.
		HashMap<String, String> params = createParams(appKey, userId);
		params.put(PO, MCPositionUtil.getString(positions));
		return doPostRequest(getBaseUrl(context) + HAVE_AD_URL, params, context);
	}

	/**
	 * The ads of the positions.
	 */
	public static String getAd(Context context, String appKey, List<Integer> positions,
			String keyWord, long userId) {
		HashMap<String, String> params = createParams(appKey, userId);
		params.put(PO, MCPositionUtil.getString(positions));
		// A null keyword is left out of the form entirely, rather than being sent as an empty
		// value.
		if (keyWord != null) {
			params.put(KEY_WORD, keyWord);
		}
		return doPostRequest(getBaseUrl(context) + GET_AD_URL, params, context);
	}

	/**
	 * The URL that a click on the ad opens: the server counts the click there and answers with
	 * the landing page. Nothing is sent here.
	 */
	public static String createGotoUrl(Context context, String appKey, int position, int adId,
			long userId, String du) {
		HashMap<String, String> params = createParams(appKey, userId);
		params.put(PO, String.valueOf(position));
		params.put(AID, String.valueOf(adId));
		params.put(DU, du);
		// Only a query string is built here, not a POST, so channel, location, version and package
		// name are not added to this URL.
		try {
			return getBaseUrl(context) + GOTO_AD_URL + "?" + HttpClientUtil.encodeParams(params);
		} catch (Exception e) {
			// If encoding fails, the bare goto path is returned, so a click still opens it without
			// parameters.
			return getBaseUrl(context) + GOTO_AD_URL;
		}
	}

	/**
	 * Reports that the apk of an ad has been downloaded.
	 */
	public static String downloadAd(Context context, String appKey, int position, int aid,
			long userId, String downloadTime, String appPN) {
		return doPostRequest(getBaseUrl(context) + DOWNLOAD_AD_URL,
				createApkParams(appKey, position, aid, userId, downloadTime, appPN), context);
	}

	/**
	 * Reports that the app of an ad has been installed.
	 */
	public static String activeAd(Context context, String appKey, int position, int aid,
			long userId, String downloadTime, String appPN) {
		return doPostRequest(getBaseUrl(context) + ACTIVE_AD_URL,
				createApkParams(appKey, position, aid, userId, downloadTime, appPN), context);
	}

	/**
	 * BASE_URL, read from the string mc_ad_request_url while it is not yet set (have-ad runs
	 * before any ad view sets it).
	 */
	protected static String getBaseUrl(Context context) {
		// Resolved once and kept in the shared static, so later calls ignore the string resource.
		if (BASE_URL == null) {
			BASE_URL = context.getResources().getString(
					MCAdResource.getInstance(context).getStringId(AD_REQUEST_URL_NAME));
		}
		return BASE_URL;
	}

	private static HashMap<String, String> createParams(String appKey, long userId) {
		// A LinkedHashMap keeps insertion order: ak and uid come first, then the call's own keys,
		// then the keys doPostRequest adds.
		HashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put(AK, appKey);
		params.put(UID, String.valueOf(userId));
		return params;
	}

	/**
	 * The download and active reports send the same fields: the ad, its position, the download
	 * time and the app's package name.
	 */
	private static HashMap<String, String> createApkParams(String appKey, int position, int aid,
			long userId, String downloadTime, String appPN) {
		HashMap<String, String> params = createParams(appKey, userId);
		params.put(PO, String.valueOf(position));
		params.put(AID, String.valueOf(aid));
		params.put(DATE, downloadTime);
		params.put(APP_PN, appPN);
		return params;
	}
}

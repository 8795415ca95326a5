package com.brasanix.ad.android.api.constant;

/**
 * Fixed values of the ad SDK.
 */
public interface AdConstant {

	/** name of the string resource that holds the ad server base URL */
	public static final String AD_REQUEST_URL_NAME = "mc_ad_request_url";
}

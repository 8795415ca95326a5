package com.brasanix.ad.android.api.constant;

/**
 * Paths of the ad server calls (below BASE_URL) and the request keys that BaseRestfulApiConstant
 * does not hold.
 */
public interface AdRestfulApiConstant {

	/**
	 * Relative paths added straight after BASE_URL, which therefore must end in '/'.
	 */
	public static final String HAVE_AD_URL = "ad/have";
	public static final String GET_AD_URL = "ad/get";
	public static final String GOTO_AD_URL = "ad/goto";
	public static final String DOWNLOAD_AD_URL = "ad/download";
	public static final String ACTIVE_AD_URL = "ad/active";

	/**
	 * Request keys used only by AdRestfulApiRequester.
	 */
	public static final String DU = "du";
	public static final String KEY_WORD = "kw";
}

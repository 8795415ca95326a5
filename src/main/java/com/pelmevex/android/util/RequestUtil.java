/*
 * Sets the shared static REQUEST_DOMAIN_URL to BASE_REQUEST_DOMAIN_URL followed by the given path.
 */
package com.pelmevex.android.util;

import com.brasanix.forum.android.api.BaseRestfulApiRequester;

public class RequestUtil {
	
	public static void setRequestUrl(String requestUrl){
		
		BaseRestfulApiRequester.REQUEST_DOMAIN_URL = BaseRestfulApiRequester.BASE_REQUEST_DOMAIN_URL + requestUrl;
	}

}

package com.brasanix.ad.android.util;

import com.brasanix.forum.android.util.MD5Util;

/**
 * String helper of the ad SDK: the forum one plus the MD5 that names downloaded apks.
 */
public class StringUtil extends com.brasanix.forum.android.util.StringUtil {

	/**
	 * The MD5 of the string as 32 lower-case hex digits.
	 */
	public static String getMD5Str(String str) {
		// Equal strings always give equal digests, so the name can be recomputed to find a file.
		return MD5Util.toMD5(str);
	}
}

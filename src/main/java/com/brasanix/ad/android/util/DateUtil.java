package com.brasanix.ad.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time helper of the ad SDK: the forum one plus the time stamp of apk downloads.
 */
public class DateUtil extends com.brasanix.forum.android.util.DateUtil {

	/**
	 * Now as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getGenericCurrentTime() {
		// A new formatter on every call, since SimpleDateFormat is not thread-safe. Locale.US
		// keeps ASCII digits, and the device time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(
				getCurrentTime()));
	}
}

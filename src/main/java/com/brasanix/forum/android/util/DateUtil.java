package com.brasanix.forum.android.util;

/**
 * Time helper.
 */
public class DateUtil {

	/**
	 * Now, in ms since the epoch.
	 */
	public static long getCurrentTime() {
		// Wall-clock time, which jumps when the user changes the clock.
		return System.currentTimeMillis();
	}
}

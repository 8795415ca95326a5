package com.brasanix.forum.android.util;

import android.util.Log;

/**
 * Log helper; a null message (e.g. from getMessage()) is logged as "null".
 */
public class MCLogUtil {

	/**
	 * Each method maps to the android.util.Log level of the same name.
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}

package com.brasanix.ad.android.util;

import android.content.Context;

/**
 * Fills the arguments into a string resource whose placeholders are %1$s, %2$s, ...
 */
public class MCStringBundleUtil {

	public static String resolveString(int resId, String arg, Context context) {
		return resolveString(resId, new String[] { arg }, context);
	}

	public static String resolveString(int resId, String[] args, Context context) {
		// The cast makes the array be passed as the format arguments themselves, not as a single
		// argument.
		return context.getResources().getString(resId, (Object[]) args);
	}
}

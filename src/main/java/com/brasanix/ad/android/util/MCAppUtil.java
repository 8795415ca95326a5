/*
 * Returns the package name of the application that owns the given context.
 */
package com.brasanix.ad.android.util;

import android.content.Context;

public class MCAppUtil {
	
	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}
	
}

package com.brasanix.ad.android.util;

import android.app.Activity;
import android.content.Context;

import com.pelmevex.android.util.MCPhoneUtil;

/**
 * Phone helper of the ad SDK: the forum one plus the picture cache size and the screen density.
 */
public class PhoneUtil extends com.brasanix.forum.android.util.PhoneUtil {

	/**
	 * The bytes a picture cache may take (an eighth of the app's memory class).
	 */
	public static int getCacheSize(Context context) {
		return MCPhoneUtil.getCacheSize(context);
	}

	/**
	 * Pixels per dp of the screen.
	 */
	public static float getDisplayDensity(Activity activity) {
		// density is 1.0 on a 160 dpi screen, so 1.5 means 240 dpi; multiply dp by it to get
		// pixels.
		return activity.getResources().getDisplayMetrics().density;
	}
}

package com.brasanix.forum.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device ids sent with the platform sign-in.
 */
public class PhoneUtil {

	/**
	 * The subscriber id, or "" where the phone gives none.
	 */
	public static String getIMSI(Context context) {
		// Any failure, such as a SecurityException without the phone-state permission, gives "".
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The device id, or "" where the phone gives none.
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}
}

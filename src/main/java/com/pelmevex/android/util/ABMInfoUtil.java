package com.pelmevex.android.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.brasanix.ad.android.util.MCLibIOUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers of the info screens: dates, sizes, file names and the app label.
 */
public class ABMInfoUtil {

	private static SimpleDateFormat dateFormat;

	/**
	 * Builds the formatter that convertTime uses; the splash screen and BaseFragmentActivity call it.
	 */
	public static void initDateFormat() {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}

	/**
	 * Formats a server time in ms since the epoch, e.g. "2013-05-02 14:30".
	 */
	public static String convertTime(long time) {
		if (dateFormat == null) {
			initDateFormat();
		}
		return dateFormat.format(new Date(time));
	}

	/**
	 * Converts value in the given TypedValue unit (COMPLEX_UNIT_DIP, COMPLEX_UNIT_SP, ...) to
	 * pixels, e.g. 10 dp at density 1.5 gives 15.
	 */
	public static int getRawSize(Context context, int unit, float value) {
		return (int) TypedValue.applyDimension(unit, value, context.getResources()
				.getDisplayMetrics());
	}

	public static int getDisplayWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * The text after the last dot of a file name or url, or "" when there is none.
	 */
	public static String getExtensionName(String fileName) {
		if (fileName != null) {
			int dot = fileName.lastIndexOf('.');
			if (dot > -1 && dot < fileName.length() - 1) {
				return fileName.substring(dot + 1);
			}
		}
		return "";
	}

	/**
	 * The application label from the manifest.
	 */
	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * Whether external storage is mounted.
	 */
	public static boolean isStorageState() {
		return MCLibIOUtil.getExternalStorageState();
	}
}

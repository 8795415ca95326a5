/*
 * Computes a cache size from the app's memory limit.
 */
package com.pelmevex.android.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 关于手机相关工具类<t> 功能：<li>获取最大缓存 Bitmap
 */
public class MCPhoneUtil {
	/**
	 * 获取最大缓存
	 */
	public static int getCacheSize(Context context) {
		// 获取应用的最高内存限制
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = activityManager.getMemoryClass();
		// One eighth of the limit in bytes: memoryClass 64 gives 8388608.
		return 1024 * 1024 * memoryClass / 8;
	}
}

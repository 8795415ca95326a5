package com.brasanix.ad.android.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Installed packages.
 */
public class PackageUtil {

	/**
	 * True when a package of that name is installed; getPackageInfo throws NameNotFoundException
	 * otherwise.
	 */
	public static boolean isInstallApk(String packageName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

package com.brasanix.ad.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Reads, installs and starts ad apps.
 */
public class ApkUtil {

	/**
	 * The package name inside the apk file, or null when it can't be read.
	 */
	public static String getPackageName(Context context, String apkPath) {
		try {
			// Reads the archive without installing it. GET_ACTIVITIES also reads its activities.
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath,
					PackageManager.GET_ACTIVITIES);
			return info == null ? null : info.packageName;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Opens the system installer on the apk file.
	 */
	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		// NEW_TASK is required when the context is not an Activity, such as a service or the
		// application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Starts the installed app of that package, if it has a launcher screen.
	 */
	public static void launchApk(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// Null when the package is not installed or has no launcher activity; then nothing is
		// started.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}

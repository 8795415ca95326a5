package com.brasanix.ad.android.util;

import android.os.Environment;

import java.io.File;

/**
 * File helper of the ad SDK: the forum one plus the SD card checks and file sizes that the apk
 * and picture downloads use.
 */
public class MCLibIOUtil extends com.brasanix.forum.android.util.MCLibIOUtil {

	/**
	 * The SD card path, or null when no card is mounted.
	 */
	public static String getSDCardPath() {
		if (getExternalStorageState()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	/**
	 * True when the SD card is mounted and writable.
	 */
	public static boolean getExternalStorageState() {
		// Only MEDIA_MOUNTED (readable and writable) counts; a card mounted read-only gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isFileExist(String path) {
		File file = new File(path);
		// False for a directory of that name.
		return file.exists() && file.isFile();
	}

	/**
	 * The file's length in bytes (0 when it does not exist).
	 */
	public static int getFileSize(File file) {
		// Cast to int, so lengths above Integer.MAX_VALUE (about 2 GB) do not fit.
		return (int) file.length();
	}
}

package com.brasanix.forum.android.util;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Local files: the storage root and the folders below it.
 */
public class MCLibIOUtil {

	public static final String FS = "/";

	/**
	 * The storage root without a trailing separator: the SD card when mounted, else the app's
	 * files folder.
	 */
	public static String getBaseLocalLocation(Context context) {
		// Only a mounted SD card counts; read-only or removed falls back to the app folder.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		// The app's private folder, which the gallery and other apps can't see.
		return context.getFilesDir().getAbsolutePath();
	}

	public static boolean isDirExist(String path) {
		File dir = new File(path);
		return dir.exists() && dir.isDirectory();
	}

	public static boolean makeDirs(String path) {
		// mkdirs also returns false when the folder already exists, so check isDirExist first.
		return new File(path).mkdirs();
	}

	/**
	 * Writes the bytes to the path; false when there are none or writing fails.
	 */
	public static boolean saveFile(byte[] data, String path) {
		if (data == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			// An existing file at the path is replaced.
			out = new FileOutputStream(path);
			out.write(data);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			// A failure to close does not change the result.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Adds a copy of the picture file to the system gallery under the given name.
	 */
	public static boolean addToSysGallery(Context context, String srcFilePath,
			String fileName) {
		try {
			// insertImage returns the new entry's URI, or null when the insert failed.
			String uri = MediaStore.Images.Media.insertImage(
					context.getContentResolver(), srcFilePath, fileName, null);
			return uri != null;
		} catch (Exception e) {
			return false;
		}
	}
}

package com.brasanix.forum.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

/**
 * Decoding, scaling, saving and turning pictures.
 */
public class ImageUtil {

	/**
	 * The picture file decoded no wider than the screen; null if it can't be decoded.
	 */
	public static Bitmap getBitmapFromMedia(Context context, String path) {
		// Scale 1 keeps the full screen width; 320 px applies only when the width reads as 0.
		return getBitmapFromMedia(context, path, 1F, 320);
	}

	/**
	 * The picture file decoded with a sample size that keeps it about scale times the screen
	 * width (minWidth where the screen width is unknown); null if it can't be decoded.
	 */
	public static Bitmap getBitmapFromMedia(Context context, String path,
			float scale, int minWidth) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the size into outWidth; it returns no bitmap.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int targetWidth = (int) (getScreenWidth(context) * scale);
			if (targetWidth <= 0) {
				targetWidth = minWidth;
			}
			int sample = 1;
			// Doubles the sample while half the width still reaches the target. E.g. 2000 px
			// against 480: 1000 gives 2, 500 gives 4, 250 stops, so the picture decodes 500 px
			// wide.
			while (opts.outWidth / (sample * 2) >= targetWidth) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The bitmap's size in bytes.
	 */
	public static int getBitmapByteCount(Bitmap bitmap) {
		// E.g. 400 row bytes × 50 rows = 20000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * Writes the bitmap, scaled as compressBitmap(Bitmap,int,Context) does, as a JPEG of the given
	 * quality to outPath.
	 */
	public static boolean compressBitmap(String outPath, Bitmap bitmap,
			int quality, int ratio, Context context) {
		Bitmap small = compressBitmap(bitmap, ratio, context);
		if (small == null) {
			return false;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The file is written only when compress succeeded.
		return small.compress(Bitmap.CompressFormat.JPEG, quality, out)
				&& MCLibIOUtil.saveFile(out.toByteArray(), outPath);
	}

	/**
	 * The bitmap scaled down, keeping its proportions, to at most the screen width divided by
	 * ratio; a narrower one is returned as it is.
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, int ratio, Context context) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		// ratio must not be 0, which throws ArithmeticException.
		int maxWidth = getScreenWidth(context) / ratio;
		if (maxWidth <= 0 || bitmap.getWidth() <= maxWidth) {
			return bitmap;
		}
		// E.g. 1200×900 to 480 wide: 900·480/1200 = 360. The max keeps a very flat picture at
		// least 1 px high.
		int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
	}

	/**
	 * The bitmap turned by the degrees (clockwise for positive ones).
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// 0, 360, -720 and the like return the same object, with no copy made.
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	private static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}

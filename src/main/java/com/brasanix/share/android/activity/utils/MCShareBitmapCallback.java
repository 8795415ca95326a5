package com.brasanix.share.android.activity.utils;

import android.graphics.Bitmap;

/**
 * Hears of a picture loaded by MCShareImageUtil (null when it could not be had).
 */
public interface MCShareBitmapCallback {

	/**
	 * url says which load finished when one callback serves several.
	 */
	public void imageLoaded(Bitmap bitmap, String url);
}

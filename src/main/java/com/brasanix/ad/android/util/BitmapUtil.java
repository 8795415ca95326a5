package com.brasanix.ad.android.util;

import android.content.Context;

import com.brasanix.ad.android.model.BitmapModel;

/**
 * Sizes of ad pictures on the screen.
 */
public class BitmapUtil {

	/**
	 * The size of a width x height picture in one of num equal slots across the screen: stretched
	 * or shrunk to the slot width when isLikeScreen, else kept unless wider than the slot. The
	 * proportions stay.
	 */
	public static BitmapModel getBitmapWidHeightByScreen(Context context, int width, int height,
			boolean isLikeScreen, int num) {
		// num must be at least 1. Example: 1080 px / 2 gives slots 540 px wide.
		int slotWidth = context.getResources().getDisplayMetrics().widthPixels / num;
		BitmapModel bitmapModel = new BitmapModel();
		if (isLikeScreen || width > slotWidth) {
			bitmapModel.setWidth(slotWidth);
			// Scaled by the same factor, e.g. 800x400 into a 540 slot gives 400*540/800 = 270.
			// Integer maths, so width must not be 0.
			bitmapModel.setHeight(height * slotWidth / width);
		} else {
			bitmapModel.setWidth(width);
			bitmapModel.setHeight(height);
		}
		return bitmapModel;
	}
}

package com.brasanix.share.android.activity.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.CountDownLatch;

/**
 * Loads a share picture synchronously through the share MCBitmapImageCache (memory and disk
 * cache); callers run it off the UI thread.
 */
public class MCShareImageLoader {

	private static final String TAG = "MCShareImageLoader";
	private static MCShareImageLoader imageLoader = null;

	private Context context;

	private MCShareImageLoader(Context context) {
		// The application context is kept, so the singleton holds no Activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Synchronized so that two first calls can't create two instances.
	 */
	public static synchronized MCShareImageLoader getInstance(Context context) {
		if (imageLoader == null) {
			imageLoader = new MCShareImageLoader(context);
		}
		return imageLoader;
	}

	/**
	 * The picture at url, its "xgsize" replaced by resolution, or null. The last argument is not
	 * read; every load goes through the cache.
	 */
	public Bitmap loadBitmap(String url, String resolution, boolean unused) {
		String imageUrl = MCBitmapImageCache.formatUrl(url, resolution);
		final Bitmap[] result = new Bitmap[1];
		// The latch turns the async load into a blocking one; await has no timeout, so it waits
		// for the callback.
		final CountDownLatch latch = new CountDownLatch(1);
		MCBitmapImageCache.getInstance(context, TAG).loadAsync(imageUrl,
				new MCBitmapImageCache.BitmapImageCallback() {
					@Override
					public void onImageLoaded(Bitmap image, String url) {
						// An array because the anonymous class needs a final holder; countDown
						// before await makes the write visible.
						result[0] = image;
						latch.countDown();
					}
				});
		try {
			latch.await();
		} catch (InterruptedException e) {
			// An interrupted wait gives null.
			return null;
		}
		return result[0];
	}
}

package com.pelmevex.android.ui.widget.gifplayer;

import android.content.Context;

import com.pelmevex.android.util.MCBitmapImageCache;
import com.brasanix.forum.android.util.MCLibIOUtil;

/**
 * The image viewer's GIF loader: the ad SDK's GifCache, keeping its files with the app's other
 * pictures, where the viewer saves them to the gallery from.
 */
public class GifCache extends com.brasanix.ad.android.util.gif.GifCache {

	public GifCache(Context context, String url, GifCallback callback) {
		super(context, url, callback);
	}

	@Override
	protected String getCacheDir(Context context) {
		return MCLibIOUtil.getBaseLocalLocation(context) + MCBitmapImageCache.LOCAL_POSITION_DIR;
	}
}

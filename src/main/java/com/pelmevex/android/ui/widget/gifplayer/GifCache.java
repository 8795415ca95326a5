package com.pelmevex.android.ui.widget.gifplayer;

import android.content.Context;

/**
 * The image viewer's GIF loader: the ad SDK's GifCache.
 */
public class GifCache extends com.brasanix.ad.android.util.gif.GifCache {

	public GifCache(Context context, String url, GifCallback callback) {
		super(context, url, callback);
	}
}

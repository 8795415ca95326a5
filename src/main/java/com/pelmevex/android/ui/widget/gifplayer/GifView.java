package com.pelmevex.android.ui.widget.gifplayer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image viewer's GIF player: the ad SDK's GifView, under the name the app's layouts use.
 */
public class GifView extends com.brasanix.ad.android.util.gif.GifView {

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package com.brasanix.share.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.brasanix.ad.android.ui.widget.MCProgressBar;

/**
 * The share SDK's loading spinner (the ad SDK's MCProgressBar).
 */
public class MCShareProgressBar extends MCProgressBar {

	/**
	 * The (Context, AttributeSet) constructor is the one layout inflation calls.
	 */
	public MCShareProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

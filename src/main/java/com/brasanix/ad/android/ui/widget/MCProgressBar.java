/*
 * Wraps the rotating image view with show and hide, which pair its visibility with its rotation.
 */
package com.brasanix.ad.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelmevex.android.ui.widget.ABMRotateImageView;

/**
 * Loading spinner: a turning image shown while something loads.
 */
public class MCProgressBar extends ABMRotateImageView {

	public MCProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void show() {
		setVisibility(View.VISIBLE);
		rotate();
	}

	public void hide() {
		// Stops the turning before hiding, the reverse of the order in show.
		stopRotate();
		setVisibility(View.GONE);
	}
}

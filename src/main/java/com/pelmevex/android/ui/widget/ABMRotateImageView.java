/*
 * ImageView that spins about its own centre. rotate() starts a new long linear rotation that
 * replaces any running one, and stopRotate() clears it. Only the XML-inflation constructor starts
 * spinning on its own.
 */
package com.pelmevex.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class ABMRotateImageView extends ImageView {

	private RotateAnimation rotateAnimation;

	public ABMRotateImageView(Context context) {
		super(context);
	}

	public ABMRotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rotate();
	}

	public void rotate() {
		// 360000 degrees over 1,000,000 ms works out to 1000 turns at one turn per second, so it
		// keeps spinning for about 16.7 minutes.
		rotateAnimation = new RotateAnimation(0.0f, 360000, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setFillAfter(true);
		startAnimation(rotateAnimation);
	}
	
	public void stopRotate() {
		clearAnimation();
	}

}

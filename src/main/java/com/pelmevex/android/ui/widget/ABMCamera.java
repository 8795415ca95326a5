package com.pelmevex.android.ui.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * Half of a flip about the view's horizontal centre line: the outgoing half turns the view away
 * from 0 to 90 degrees, the incoming half turns it back from -90 to 0, like a flip-clock digit.
 */
public class ABMCamera extends Animation {

	private static final long DURATION = 200;

	private boolean out;
	private Camera camera;
	private float centerX;
	private float centerY;

	public ABMCamera(boolean out) {
		this.out = out;
		setDuration(DURATION);
		// Slow at the flat face and fast at the edge, so the two halves join smoothly.
		if (out) {
			setInterpolator(new AccelerateInterpolator());
		} else {
			setInterpolator(new DecelerateInterpolator());
		}
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		centerX = width / 2f;
		centerY = height / 2f;
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = out ? 90f * interpolatedTime : -90f * (1f - interpolatedTime);
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateX(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Turns about the centre instead of the top left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}

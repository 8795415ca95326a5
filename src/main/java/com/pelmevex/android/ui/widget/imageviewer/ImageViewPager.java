package com.pelmevex.android.ui.widget.imageviewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pager of the image viewer. A drag over a zoomed PointImageView pans the picture while it can
 * still move that way; once its edge is reached the drag turns the page.
 */
public class ImageViewPager extends ViewPager {

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof PointImageView) {
			return ((PointImageView) v).canPan(dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}

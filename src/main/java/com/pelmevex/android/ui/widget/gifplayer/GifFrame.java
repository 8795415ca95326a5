package com.pelmevex.android.ui.widget.gifplayer;

import android.graphics.Bitmap;

/**
 * One GIF frame holding a bitmap, its delay and a link to the next frame.
 */
public class GifFrame
{
	public Bitmap image;
	public int delay;
	public GifFrame nextFrame = null;

	public GifFrame(Bitmap im, int del)
	{
		image = im;
		delay = del;
	}
}

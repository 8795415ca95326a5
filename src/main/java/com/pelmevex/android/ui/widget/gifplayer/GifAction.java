/*
 * Callback interface through which GIF parsing reports a parsed frame or a failure.
 */
package com.pelmevex.android.ui.widget.gifplayer;

public interface GifAction
{
	/**
	 * Callback method
	 */
	public void parseOk(boolean parseStatus, int frameIndex);
	
	public void parseFail(boolean parseStatus, boolean gifStatus);
}

package com.brasanix.ad.android.model;

import com.brasanix.ad.android.util.gif.GifView;

/**
 * A GIF view shown for an ad, kept so that it can be freed; the view is not serialised.
 */
public class GifModel extends BaseModel {

	private static final long serialVersionUID = 1180426907720418713L;

	private int id;
	private int po;
	/**
	 * transient because a view can't be serialised, so gifView is null after deserialising.
	 */
	private transient GifView gifView;

	public void setId(int id) {
		this.id = id;
	}

	public void setPo(int po) {
		this.po = po;
	}

	public GifView getGifView() {
		return gifView;
	}

	public void setGifView(GifView gifView) {
		this.gifView = gifView;
	}
}

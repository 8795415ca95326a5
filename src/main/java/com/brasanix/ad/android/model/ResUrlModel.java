package com.brasanix.ad.android.model;

/**
 * A tracking URL of an ad: type 1 is requested on display, 2 on click, after delay seconds.
 */
public class ResUrlModel extends BaseModel {

	private static final long serialVersionUID = -3390781150287731342L;

	/**
	 * 1 is display and 2 is click; any other value matches neither.
	 */
	private int type;
	private String url;
	/**
	 * In seconds; 0 means the URL is requested without waiting.
	 */
	private long delay;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}
}

package com.brasanix.ad.android.model;

/**
 * The picture URL shown for an ad, kept so that its bitmap can be recycled.
 */
public class NoGifModel extends BaseModel {

	private static final long serialVersionUID = -5508217398166123987L;

	private int id;
	private int po;
	/**
	 * The picture's URL; its bitmap is found again by this URL to be recycled.
	 */
	private String url;

	public void setId(int id) {
		this.id = id;
	}

	public void setPo(int po) {
		this.po = po;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

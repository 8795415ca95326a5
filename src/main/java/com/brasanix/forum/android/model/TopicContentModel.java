package com.brasanix.forum.android.model;

/**
 * A part of a reply body: type 0 text, 1 image path (after baseUrl).
 */
public class TopicContentModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private int type;
	private String infor;
	private String baseUrl;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getInfor() {
		return infor;
	}

	public void setInfor(String infor) {
		this.infor = infor;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
}

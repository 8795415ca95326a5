/*
 * One content part of an article. The type picks which field is read: infor for text or an image
 * path, weiboModel for a quoted entry.
 */
package com.pelmevex.android.model;

import com.brasanix.forum.android.model.BaseModel;

/**
 * A part of an article: type 0 text, 1 image path, 2 weibo entry, 3 nothing.
 */
public class InfoPostContentModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private int type;
	/**
	 * For an image part this holds a path; InfoPostModel's baseUrl is the prefix that makes it a
	 * full address.
	 */
	private String infor;
	private WeiboModel weiboModel; // type 2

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

	public WeiboModel getWeiboModel() {
		return weiboModel;
	}

	public void setWeiboModel(WeiboModel weiboModel) {
		this.weiboModel = weiboModel;
	}
}

/*
 * One entry of a board's topic list, and the pager of the detail screen pages over these. Its
 * topicId, under its boardId, finds the topic's loaded post in the post cache, and matching
 * topicId chooses the detail pager's start page.
 */
package com.pelmevex.android.model;

import com.brasanix.forum.android.model.BaseModel;

/**
 * A headline row of a board's topic list.
 */
public class InfoTopicModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Compared with the tapped topic's id to pick the start page, and used as the key of its post
	 * in the cache under boardId.
	 */
	private long topicId;
	private long boardId;
	private String title;
	private String sourceName;
	/**
	 * The full picture address is baseUrl followed by this path.
	 */
	private String imageUrl; // relative to baseUrl
	private long createTime;
	private String baseUrl;
	private int totalNum;
	private int page;
	private int rs;

	public long getTopicId() {
		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public long getBoardId() {
		return boardId;
	}

	public void setBoardId(long boardId) {
		this.boardId = boardId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setRs(int rs) {
		this.rs = rs;
	}
}

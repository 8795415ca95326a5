/*
 * Holds one loaded article: its ids, counters, source, link and ordered content parts. The detail
 * screens keep it in ABMGlobalHelper's post cache, keyed by board id and then topic id. They read
 * favorNum, shareNum, replies and isFavors to draw the toolbar. They change replies, and isFavors
 * with favorNum, in place after a reply count comes back or a favourite is added, so every holder
 * of the same cached object sees the new numbers.
 */
package com.pelmevex.android.model;

import com.brasanix.forum.android.model.BaseModel;
import java.util.List;

/**
 * A full article with its counters and content parts.
 */
public class InfoPostModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String baseUrl; // prefix of image content
	private long boardId;
	private long topicId;
	private long createTime;
	private int favorNum;
	private int shareNum;
	private int replies;
	/**
	 * The toolbar's link button opens this in a web view, but only when it is neither null nor
	 * empty.
	 */
	private String link;
	private String sourceName;
	private String title;
	/**
	 * Any value other than 1 draws the not-favoured button. A successful add sets it to 1 and
	 * raises favorNum by one in the same step.
	 */
	private int isFavors; // 1 = favoured
	private List<InfoPostContentModel> infoPostContentList;

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public long getBoardId() {
		return boardId;
	}

	public void setBoardId(long boardId) {
		this.boardId = boardId;
	}

	public long getTopicId() {
		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getFavorNum() {
		return favorNum;
	}

	public void setFavorNum(int favorNum) {
		this.favorNum = favorNum;
	}

	public int getShareNum() {
		return shareNum;
	}

	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}

	public int getReplies() {
		return replies;
	}

	public void setReplies(int replies) {
		this.replies = replies;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIsFavors() {
		return isFavors;
	}

	public void setIsFavors(int isFavors) {
		this.isFavors = isFavors;
	}

	public List<InfoPostContentModel> getInfoPostContentList() {
		return infoPostContentList;
	}

	public void setInfoPostContentList(List<InfoPostContentModel> infoPostContentList) {
		this.infoPostContentList = infoPostContentList;
	}
}

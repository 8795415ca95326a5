package com.brasanix.forum.android.model;

import java.util.List;

/**
 * A reply to a topic as the comment lists show it.
 */
public class ReplyModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String userNickName;
	private long postsDate; // ms
	private int status; // 0 = deleted
	private boolean quote;
	private String quoteUserName;
	private String quoteContent;
	private List<TopicContentModel> replyContentList;
	private String iconUrl; // avatar base
	private String icon; // avatar path
	private int totalNum;
	private int page;

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public long getPostsDate() {
		return postsDate;
	}

	public void setPostsDate(long postsDate) {
		this.postsDate = postsDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isQuote() {
		return quote;
	}

	public void setQuote(boolean quote) {
		this.quote = quote;
	}

	public String getQuoteUserName() {
		return quoteUserName;
	}

	public void setQuoteUserName(String quoteUserName) {
		this.quoteUserName = quoteUserName;
	}

	public String getQuoteContent() {
		return quoteContent;
	}

	public void setQuoteContent(String quoteContent) {
		this.quoteContent = quoteContent;
	}

	public List<TopicContentModel> getReplyContentList() {
		return replyContentList;
	}

	public void setReplyContentList(List<TopicContentModel> replyContentList) {
		this.replyContentList = replyContentList;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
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
}

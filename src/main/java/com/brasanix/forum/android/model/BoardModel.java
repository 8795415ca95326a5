package com.brasanix.forum.android.model;

/**
 * One board (channel tile); its picture is baseUrl + picPath with an xgsize placeholder.
 */
public class BoardModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private long boardId;
	private String boardName;
	private String baseUrl;
	private String picPath;

	public long getBoardId() {
		return boardId;
	}

	public void setBoardId(long boardId) {
		this.boardId = boardId;
	}

	public String getBoardName() {
		return boardName;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
}

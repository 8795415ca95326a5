package com.brasanix.forum.android.model;

import java.util.List;

/**
 * The forum's board tree: its board categories and the time the boards were fetched.
 */
public class ForumModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private long lastUpdateTime; // ms of the network fetch
	private List<BoardCategoryModel> boardCategoryList;

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public List<BoardCategoryModel> getBoardCategoryList() {
		return boardCategoryList;
	}

	public void setBoardCategoryList(List<BoardCategoryModel> boardCategoryList) {
		this.boardCategoryList = boardCategoryList;
	}
}

package com.brasanix.forum.android.model;

import java.util.List;

/**
 * One board category (group) of the forum and its boards.
 */
public class BoardCategoryModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private List<BoardModel> boardList;

	public List<BoardModel> getBoardList() {
		return boardList;
	}

	public void setBoardList(List<BoardModel> boardList) {
		this.boardList = boardList;
	}
}

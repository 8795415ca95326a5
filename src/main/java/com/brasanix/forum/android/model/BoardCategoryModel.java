package com.brasanix.forum.android.model;

import java.util.List;

/**
 * One board category (group) of the forum and its boards.
 */
public class BoardCategoryModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private long boardCategoryId;
	private String boardCategoryName;
	private List<BoardModel> boardList;

	public long getBoardCategoryId() {
		return boardCategoryId;
	}

	public void setBoardCategoryId(long boardCategoryId) {
		this.boardCategoryId = boardCategoryId;
	}

	public String getBoardCategoryName() {
		return boardCategoryName;
	}

	public void setBoardCategoryName(String boardCategoryName) {
		this.boardCategoryName = boardCategoryName;
	}

	public List<BoardModel> getBoardList() {
		return boardList;
	}

	public void setBoardList(List<BoardModel> boardList) {
		this.boardList = boardList;
	}
}

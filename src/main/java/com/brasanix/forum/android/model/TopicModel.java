package com.brasanix.forum.android.model;

/**
 * A topic row of the favourites and my-replies lists; the first row carries hasNext and the error code.
 */
public class TopicModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private long boardId;
	private long topicId;
	private String title;
	private int hasNext; // 1 = more pages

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getHasNext() {
		return hasNext;
	}

	public void setHasNext(int hasNext) {
		this.hasNext = hasNext;
	}
}

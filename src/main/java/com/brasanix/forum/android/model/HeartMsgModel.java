package com.brasanix.forum.android.model;

/**
 * A heartbeat answer: the next interval and the unread counters.
 */
public class HeartMsgModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	private int hbTime; // ms
	private int replyNoticeNum;
	private int msgTotalNum;
	private int relationalNoticeNum;

	public int getHbTime() {
		return hbTime;
	}

	public void setHbTime(int hbTime) {
		this.hbTime = hbTime;
	}

	public int getReplyNoticeNum() {
		return replyNoticeNum;
	}

	public void setReplyNoticeNum(int replyNoticeNum) {
		this.replyNoticeNum = replyNoticeNum;
	}

	public int getMsgTotalNum() {
		return msgTotalNum;
	}

	public void setMsgTotalNum(int msgTotalNum) {
		this.msgTotalNum = msgTotalNum;
	}

	public int getRelationalNoticeNum() {
		return relationalNoticeNum;
	}

	public void setRelationalNoticeNum(int relationalNoticeNum) {
		this.relationalNoticeNum = relationalNoticeNum;
	}
}

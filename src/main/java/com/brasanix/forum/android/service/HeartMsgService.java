package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.HeartMsgModel;

import java.util.List;

/**
 * The heartbeat: the next polling interval and the unread counters.
 */
public interface HeartMsgService {

	/**
	 * Polls the server; null when nobody is signed in or no answer came.
	 */
	public List<HeartMsgModel> getHeartBeatListByNet();
}

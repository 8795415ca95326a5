package com.pelmevex.android.api;

import android.content.Context;

import com.brasanix.forum.android.api.BaseRestfulApiRequester;

import java.util.HashMap;

/**
 * Requests of the news content: boards, a board's topic list and a topic's detail. Each returns
 * the answer's JSON, or null when the server can't be reached.
 */
public class InfoRestfulApiRequester extends BaseRestfulApiRequester {

	/**
	 * Takes no parameters, so an empty map is posted.
	 */
	public static String getBoards(Context context) {
		// The path is appended directly, so REQUEST_DOMAIN_URL must end with "/".
		return doPostRequest(REQUEST_DOMAIN_URL + "board/list",
				new HashMap<String, String>(), context);
	}

	public static String getInfoTopicList(Context context, long boardId,
			int page, int pageSize) {
		// All values go into the POST form as strings.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("boardId", String.valueOf(boardId));
		params.put("page", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		return doPostRequest(REQUEST_DOMAIN_URL + "topic/list", params, context);
	}

	public static String getInfoPostList(Context context, long boardId,
			long topicId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("boardId", String.valueOf(boardId));
		params.put("topicId", String.valueOf(topicId));
		return doPostRequest(REQUEST_DOMAIN_URL + "topic/detail", params, context);
	}
}

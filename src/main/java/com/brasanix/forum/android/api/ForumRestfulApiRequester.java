package com.brasanix.forum.android.api;

import android.content.Context;

import java.util.HashMap;

/**
 * The forum's account, reply, favourite and heartbeat calls. Each returns the answer's JSON, or
 * null when the server could not be reached.
 */
public class ForumRestfulApiRequester extends BaseRestfulApiRequester {

	/**
	 * Besides the credentials, the base params add forumKey and the stored user's tokens, if any.
	 */
	public static String login(Context context, String email, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", password);
		return doPostRequest(REQUEST_DOMAIN_URL + "user/login", params, context);
	}

	public static String register(Context context, String email, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", password);
		return doPostRequest(REQUEST_DOMAIN_URL + "user/register", params, context);
	}

	public static String registerByPlatform(Context context, String email,
			String icon, String password, int gender, String nickname,
			long platformId, String platformUserId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("icon", icon);
		params.put("password", password);
		// The form carries only strings, so numbers go as decimal text.
		params.put("gender", gender + "");
		params.put("nickname", nickname);
		params.put("platformId", platformId + "");
		params.put("platformUserId", platformUserId);
		return doPostRequest(REQUEST_DOMAIN_URL + "user/registerByPlatform", params, context);
	}

	public static String getUserInfo(Context context) {
		// An empty map, so only forumKey and the stored tokens are sent.
		return doPostRequest(REQUEST_DOMAIN_URL + "user/info",
				new HashMap<String, String>(), context);
	}

	/**
	 * A null icon is left out, so the server keeps the current one.
	 */
	public static String updateUser(Context context, String nickname,
			String icon, int gender, String signature) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("nickname", nickname);
		if (icon != null) {
			params.put("icon", icon);
		}
		params.put("gender", gender + "");
		params.put("signature", signature);
		return doPostRequest(REQUEST_DOMAIN_URL + "user/update", params, context);
	}

	public static String uploadIcon(Context context, String filePath) {
		return uploadFile(REQUEST_DOMAIN_URL + "user/uploadIcon", filePath, context);
	}

	public static String changePwd(Context context, String oldPassword,
			String newPassword) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);
		return doPostRequest(REQUEST_DOMAIN_URL + "user/changePwd", params, context);
	}

	public static String getMentionFriends(Context context, long userId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId + "");
		return doPostRequest(REQUEST_DOMAIN_URL + "user/mentionFriends", params, context);
	}

	public static String getPostsList(Context context, long boardId,
			long topicId, int page, int pageSize) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("boardId", boardId + "");
		params.put("topicId", topicId + "");
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		return doPostRequest(REQUEST_DOMAIN_URL + "posts/list", params, context);
	}

	public static String replyTopic(Context context, long boardId,
			long topicId, String content, long toReplyId, boolean isQuote) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("boardId", boardId + "");
		params.put("topicId", topicId + "");
		params.put("content", content);
		params.put("toReplyId", toReplyId + "");
		// The flag goes as "1" or "0".
		params.put("isQuote", isQuote ? "1" : "0");
		return doPostRequest(REQUEST_DOMAIN_URL + "posts/reply", params, context);
	}

	public static String getUserReplyList(Context context, long userId,
			int page, int pageSize) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", userId + "");
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		return doPostRequest(REQUEST_DOMAIN_URL + "posts/myReplies", params, context);
	}

	public static String getFavoriteList(Context context, int page, int pageSize) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("pageSize", pageSize + "");
		return doPostRequest(REQUEST_DOMAIN_URL + "favorite/list", params, context);
	}

	/**
	 * Add and delete send the same params; only the path differs.
	 */
	public static String addFavorite(Context context, long topicId, long boardId) {
		return doPostRequest(REQUEST_DOMAIN_URL + "favorite/add",
				topicParams(topicId, boardId), context);
	}

	public static String delFavorite(Context context, long topicId, long boardId) {
		return doPostRequest(REQUEST_DOMAIN_URL + "favorite/delete",
				topicParams(topicId, boardId), context);
	}

	/**
	 * The heartbeat is no user activity: it leaves LAST_REQUEST_TIME as it was, so the heartbeat
	 * service can still stop after ten idle minutes.
	 */
	public static String getHeartBeat(Context context) {
		// Saved first, because doPostRequest always overwrites LAST_REQUEST_TIME before sending.
		long lastRequestTime = LAST_REQUEST_TIME;
		String jsonStr = doPostRequest(REQUEST_DOMAIN_URL + "message/heartbeat",
				new HashMap<String, String>(), context);
		// Restored even when the request failed, since the time was already set.
		LAST_REQUEST_TIME = lastRequestTime;
		return jsonStr;
	}

	private static HashMap<String, String> topicParams(long topicId, long boardId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("topicId", topicId + "");
		params.put("boardId", boardId + "");
		return params;
	}
}

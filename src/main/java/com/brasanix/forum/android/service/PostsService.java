package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.TopicModel;

import java.util.List;

/**
 * The replies of a topic and the user's own replies. A failed list holds one model carrying only
 * the error code.
 */
public interface PostsService {

	/**
	 * One page of a topic's replies, newest first, after an entry of post type 1 that carries the
	 * total number of replies.
	 */
	public List<PostsModel> getPostsByDesc(long boardId, long topicId,
			int page, int pageSize);

	/**
	 * Replies to a topic; content is a JSON array of {type, infor}. Returns null on success,
	 * otherwise the error code.
	 */
	public String replyTopic(long boardId, long topicId, String content,
			String title, long toReplyId, boolean isQuote, long unused);

	/**
	 * The topics the user replied to; the first model carries hasNext.
	 */
	public List<TopicModel> getUserReplyList(long userId, int page,
			int pageSize);
}

package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.TopicModel;

import java.util.List;

/**
 * The signed-in user's favourite topics.
 */
public interface FavoriteService {

	/**
	 * One page of favourites; the first model carries hasNext, or only the error code.
	 */
	public List<TopicModel> getUserFavoriteList(int page, int pageSize);

	/**
	 * Returns null on success, otherwise the error code (01050005 when already a favourite).
	 */
	public String addFavoriteTopic(long topicId, long boardId);

	/**
	 * Returns null on success, otherwise the error code.
	 */
	public String delFavoriteTopic(long topicId, long boardId);
}

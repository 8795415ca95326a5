package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.ForumModel;

/**
 * The forum's boards in their categories.
 */
public interface BoardService {

	/**
	 * Fetches the boards and stores them.
	 */
	public ForumModel getForumInfoByNet();
}

package com.brasanix.forum.android.service;

import android.content.Context;

/**
 * The forum this app belongs to.
 */
public interface ForumService {

	/**
	 * The app's forum key (manifest meta-data forumKey).
	 */
	public String getForumKey(Context context);
}

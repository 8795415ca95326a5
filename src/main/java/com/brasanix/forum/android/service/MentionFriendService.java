package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

/**
 * The friends a user can @-mention.
 */
public interface MentionFriendService {

	/**
	 * Each friend as a model with userId and nickname; a failed list holds one model carrying only
	 * the error code.
	 */
	public List<UserInfoModel> getFroumMentionFriend(long userId);
}

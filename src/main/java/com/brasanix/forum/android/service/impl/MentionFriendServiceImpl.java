package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.ForumRestfulApiRequester;
import com.brasanix.forum.android.constant.BaseReturnCodeConstant;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MentionFriendServiceImpl implements MentionFriendService,
		BaseReturnCodeConstant {

	private Context context;

	public MentionFriendServiceImpl(Context context) {
		this.context = context;
	}

	/**
	 * The answer's list of {uid, name}.
	 */
	public List<UserInfoModel> getFroumMentionFriend(long userId) {
		String jsonStr = ForumRestfulApiRequester.getMentionFriends(context, userId);
		String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
		try {
			if (errorCode == null) {
				List<UserInfoModel> friendList = new ArrayList<UserInfoModel>();
				JSONArray list = new JSONObject(jsonStr).getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					UserInfoModel friend = new UserInfoModel();
					friend.setUserId(list.getJSONObject(i).optLong("uid"));
					friend.setNickname(list.getJSONObject(i).optString("name"));
					friendList.add(friend);
				}
				return friendList;
			}
		} catch (Exception e) {
			errorCode = JSON_ERROR;
		}
		return PostsServiceImpl.errorList(new UserInfoModel(), errorCode);
	}
}

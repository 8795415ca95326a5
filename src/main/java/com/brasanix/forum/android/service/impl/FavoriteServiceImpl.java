package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.ForumRestfulApiRequester;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.FavoriteService;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;

import java.util.List;

public class FavoriteServiceImpl implements FavoriteService {

	private Context context;

	public FavoriteServiceImpl(Context context) {
		this.context = context;
	}

	public List<TopicModel> getUserFavoriteList(int page, int pageSize) {
		String jsonStr = ForumRestfulApiRequester.getFavoriteList(context,
				page, pageSize);
		return PostsServiceImpl.parseTopicList(jsonStr);
	}

	public String addFavoriteTopic(long topicId, long boardId) {
		return BaseJsonHelper.formJsonRS(ForumRestfulApiRequester.addFavorite(
				context, topicId, boardId));
	}

	public String delFavoriteTopic(long topicId, long boardId) {
		return BaseJsonHelper.formJsonRS(ForumRestfulApiRequester.delFavorite(
				context, topicId, boardId));
	}
}

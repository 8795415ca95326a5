package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.ForumRestfulApiRequester;
import com.brasanix.forum.android.constant.BaseReturnCodeConstant;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PostsServiceImpl implements PostsService, BaseReturnCodeConstant {

	private Context context;

	public PostsServiceImpl(Context context) {
		this.context = context;
	}

	public List<PostsModel> getPostsByDesc(long boardId, long topicId,
			int page, int pageSize) {
		String jsonStr = ForumRestfulApiRequester.getPostsList(context,
				boardId, topicId, page, pageSize);
		String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
		try {
			if (errorCode == null) {
				List<PostsModel> postsList = new ArrayList<PostsModel>();
				JSONObject jsonObject = new JSONObject(jsonStr);
				String imgUrl = jsonObject.optString("img_url");
				String iconUrl = jsonObject.optString("icon_url");
				PostsModel topicPosts = new PostsModel();
				topicPosts.setPostType(1);
				topicPosts.setTotalNum(jsonObject.getJSONObject("topic").optInt("total_num"));
				postsList.add(topicPosts);
				JSONArray list = jsonObject.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					PostsModel postsModel = new PostsModel();
					postsModel.setReply(parseReply(list.getJSONObject(i),
							imgUrl, iconUrl));
					postsList.add(postsModel);
				}
				return postsList;
			}
		} catch (Exception e) {
			errorCode = JSON_ERROR;
		}
		return errorList(new PostsModel(), errorCode);
	}

	/**
	 * Only boardId, topicId, content, toReplyId and isQuote are sent; the title and the last id are
	 * not (callers pass null and -1).
	 */
	public String replyTopic(long boardId, long topicId, String content,
			String title, long toReplyId, boolean isQuote, long unused) {
		String jsonStr = ForumRestfulApiRequester.replyTopic(context, boardId,
				topicId, content, toReplyId, isQuote);
		return BaseJsonHelper.formJsonRS(jsonStr);
	}

	public List<TopicModel> getUserReplyList(long userId, int page,
			int pageSize) {
		String jsonStr = ForumRestfulApiRequester.getUserReplyList(context,
				userId, page, pageSize);
		return parseTopicList(jsonStr);
	}

	/**
	 * A topic list answer (has_next, list of board_id, topic_id, title); the first model carries
	 * hasNext, or only the error code of a failed answer.
	 */
	static List<TopicModel> parseTopicList(String jsonStr) {
		String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
		try {
			if (errorCode == null) {
				List<TopicModel> topicList = new ArrayList<TopicModel>();
				JSONObject jsonObject = new JSONObject(jsonStr);
				JSONArray list = jsonObject.getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject topic = list.getJSONObject(i);
					TopicModel topicModel = new TopicModel();
					topicModel.setBoardId(topic.optLong("board_id"));
					topicModel.setTopicId(topic.optLong("topic_id"));
					topicModel.setTitle(topic.optString("title"));
					topicModel.setHasNext(jsonObject.optInt("has_next"));
					topicList.add(topicModel);
				}
				return topicList;
			}
		} catch (Exception e) {
			errorCode = JSON_ERROR;
		}
		return errorList(new TopicModel(), errorCode);
	}

	/**
	 * The list of a failed answer: one model carrying only the error code.
	 */
	static <T extends BaseModel> List<T> errorList(T model, String errorCode) {
		List<T> list = new ArrayList<T>();
		model.setErrorCode(errorCode);
		list.add(model);
		return list;
	}

	/**
	 * A reply row; its avatar is iconUrl + icon and its pictures imgUrl + infor.
	 */
	private ReplyModel parseReply(JSONObject reply, String imgUrl,
			String iconUrl) throws Exception {
		ReplyModel replyModel = new ReplyModel();
		replyModel.setUserNickName(reply.optString("reply_name"));
		replyModel.setIcon(reply.optString("icon"));
		replyModel.setIconUrl(iconUrl);
		replyModel.setPostsDate(reply.optLong("posts_date"));
		replyModel.setStatus(reply.optInt("status"));
		replyModel.setQuote(reply.optInt("is_quote") == 1);
		replyModel.setQuoteUserName(reply.optString("quote_user_name"));
		replyModel.setQuoteContent(reply.optString("quote_content"));
		List<TopicContentModel> contentList = new ArrayList<TopicContentModel>();
		JSONArray content = reply.getJSONArray("reply_content");
		for (int i = 0; i < content.length(); i++) {
			TopicContentModel contentModel = new TopicContentModel();
			contentModel.setType(content.getJSONObject(i).optInt("type"));
			contentModel.setInfor(content.getJSONObject(i).optString("infor"));
			contentModel.setBaseUrl(imgUrl);
			contentList.add(contentModel);
		}
		replyModel.setReplyContentList(contentList);
		return replyModel;
	}
}

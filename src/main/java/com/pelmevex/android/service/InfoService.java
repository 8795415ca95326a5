/*
 * Declares how an info section gets its data: forum board info, either stored or fetched from the
 * network, paged topic lists, one topic's posts, and the configured channel, list and detail ids.
 */
package com.pelmevex.android.service;

import com.pelmevex.android.model.InfoPostModel;
import com.pelmevex.android.model.InfoTopicModel;
import com.brasanix.forum.android.model.ForumModel;

import java.util.List;

public abstract interface InfoService
{
  public abstract ForumModel getForumInfo();

  public abstract ForumModel getForumInfoByNet();

  public abstract List<InfoTopicModel> getInfoTopicList(long boardId, int page, int pageSize);

  public abstract InfoPostModel getInfoPostList(long boardId, long topicId);

  public abstract String getInfoChannelId();

  public abstract String getInfoListId();

  public abstract String getInfoDetailId();
}

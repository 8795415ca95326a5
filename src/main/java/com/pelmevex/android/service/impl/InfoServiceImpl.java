/*
 * Turns REST responses into models for an info section: board data, paged topic lists, a single
 * topic's post and configured ids. Board data comes from the local board store first and from the
 * network only when none is stored; a successful fetch is timestamped and written back on a
 * background thread. When a helper cannot parse a response, each fetch method returns an empty
 * model or list instead of null, tagged with any error code that BaseJsonHelper.formJsonRS
 * extracts. The id getters reload the configuration through ConfigServiceImpl on every call.
 */
package com.pelmevex.android.service.impl;

import android.content.Context;

import com.pelmevex.android.api.InfoRestfulApiRequester;
import com.pelmevex.android.model.ConfigModel;
import com.pelmevex.android.model.InfoPostModel;
import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.service.InfoService;
import com.pelmevex.android.service.impl.helper.InfoServiceImplHelper;
import com.brasanix.forum.android.db.BoardDBUtil;
import com.brasanix.forum.android.model.ForumModel;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.forum.android.service.impl.helper.BoardServiceImplHelper;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

public class InfoServiceImpl
  implements InfoService
{
  private Context context;

  public InfoServiceImpl(Context context)
  {
    this.context = context;
  }

  public ForumModel getForumInfo()
  {
    String  jsonStr = null;
    // Any exception from the board store is treated as no stored data, which sends the call to the
    // network.
    try {
		jsonStr = BoardDBUtil.getInstance(context).getBoardJsonString();
	} catch (Exception e) {
		e.printStackTrace();
	}
    ForumModel forum = null;
    if ((jsonStr == null) || (StringUtil.isEmpty(jsonStr)))
      forum = getForumInfoByNet();
    else
      forum = BoardServiceImplHelper.getForumInfo(jsonStr);
    return forum;
  }

  public ForumModel getForumInfoByNet()
  {
    String jsonStr = InfoRestfulApiRequester.getBoards(this.context);

    ForumModel forum = BoardServiceImplHelper.getForumInfo(jsonStr);

    if (forum == null) {
      forum = new ForumModel();
      String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
      if (!StringUtil.isEmpty(errorCode))
      {
        forum.setErrorCode(errorCode);
      }
    }
    else
    {
      long currentTime = Calendar.getInstance().getTimeInMillis();
      forum.setLastUpdateTime(currentTime);
      // The stored JSON gets the same timestamp as the returned model; the variable is final so
      // the thread below can capture it.
      final String finalJsonStr = BoardServiceImplHelper.getForumInfoStrWithLastUpdateTime(jsonStr, currentTime);

      Thread thread = new Thread()
      {
        public void run()
        {
          BoardDBUtil.getInstance(InfoServiceImpl.this.context).updateBoardJsonString(finalJsonStr);
        }
      };
      // The write runs off the calling thread, so the model is returned before the store is
      // updated, and a failed write never reaches the caller.
      thread.start();
    }
    return forum;
  }

  public List<InfoTopicModel> getInfoTopicList(long boardId, int page, int pageSize)
  {
    String jsonStr = InfoRestfulApiRequester.getInfoTopicList(this.context, boardId, page, pageSize);

    List infoTopicList = InfoServiceImplHelper.getInfoTopicList(jsonStr,boardId);
    // A null result and an empty page are handled alike: if formJsonRS yields a code, the list
    // holds exactly one InfoTopicModel carrying only that code; otherwise it is returned empty.
    if ((infoTopicList == null) || (infoTopicList.size() == 0)) {
      if (infoTopicList == null)
        infoTopicList = new ArrayList();
      String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
      if (!StringUtil.isEmpty(errorCode))
      {
        InfoTopicModel infoTopicModel = new InfoTopicModel();
        infoTopicModel.setErrorCode(errorCode);
        infoTopicList.add(infoTopicModel);
      }
    }
    return infoTopicList;
  }

  public InfoPostModel getInfoPostList(long boardId, long topicId)
  {
    String jsonStr = InfoRestfulApiRequester.getInfoPostList(this.context, boardId, topicId);
    InfoPostModel posts = InfoServiceImplHelper.getInfoPostList(jsonStr,boardId);
    if (posts == null) {
      posts = new InfoPostModel();
      String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
      if (!StringUtil.isEmpty(errorCode))
      {
        posts.setErrorCode(errorCode);
      }
    }
    return posts;
  }

  /**
   * Config ids are comma-separated; for example, a channel id value of "12,34" yields "12", the
   * first token.
   */
  public String getInfoChannelId() {
    ConfigServiceImpl configService = new ConfigServiceImpl(this.context);
    ConfigModel configModel = configService.getConfigModel();
    List channelIdList = getConfigInfo(configModel.getChannelIds());
    return (String)channelIdList.get(0);
  }

  public String getInfoListId() {
    ConfigServiceImpl configService = new ConfigServiceImpl(this.context);
    ConfigModel configModel = configService.getConfigModel();
    List listIdList = getConfigInfo(configModel.getListIds());
    return (String)listIdList.get(0);
  }

  public String getInfoDetailId() {
    ConfigServiceImpl configService = new ConfigServiceImpl(this.context);
    ConfigModel configModel = configService.getConfigModel();
    List detailIdList = getConfigInfo(configModel.getDetailIds());
    return (String)detailIdList.get(0);
  }

  /**
   * StringTokenizer drops empty tokens, so ",5,,6" gives ["5", "6"]; an empty or delimiter-only
   * string gives an empty list, and get(0) in the getters then throws IndexOutOfBoundsException.
   */
  private List<String> getConfigInfo(String str)
  {
    StringTokenizer configToker = new StringTokenizer(str, ",");
    List infoList = new ArrayList();
    while (configToker.hasMoreTokens())
      infoList.add(configToker.nextToken());
    return infoList;
  }
}

/*
 * Converts info API JSON into models: a page of topics, one topic's post with its content blocks,
 * and the weibo entries those blocks may hold. getInfoPostList calls getInfoPostContent for the
 * content array, which calls getWeiboModel for each type 2 block. Each parser catches every
 * exception and returns null for the part it was building, so a broken nested piece leaves a null
 * inside the enclosing model rather than failing the whole response.
 */
package com.pelmevex.android.service.impl.helper;

import com.pelmevex.android.constant.InfoApiConstant;
import com.pelmevex.android.model.InfoPostContentModel;
import com.pelmevex.android.model.InfoPostModel;
import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.model.WeiboModel;
import com.brasanix.forum.android.constant.PostsApiConstant;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoServiceImplHelper
  implements PostsApiConstant, InfoApiConstant
{
  /**
   * The page-level fields (baseurl, total_num, page, rs) and the caller's boardId are copied into
   * every topic, so each model carries its page context.
   */
  public static List<InfoTopicModel> getInfoTopicList(String jsonStr,long boardId)
  {
    List topicList = new ArrayList();
    try {
      JSONObject jsonObject = new JSONObject(jsonStr);
      String baseUrl = jsonObject.optString("baseurl");
      int totalNum = jsonObject.optInt("total_num");
      int page = jsonObject.optInt("page");
      int rs = jsonObject.optInt("rs");
      // optInt returns 0 for a missing or non-numeric rs, so such a response is treated like rs 0
      // and yields null, which InfoServiceImpl turns into an error entry.
      if (rs == 0) {
        return null;
      }

      JSONArray jsonArrayTopic = jsonObject.optJSONArray("list");
      JSONObject jobj;
      InfoTopicModel topicModel;
      // A missing "list" gives a null array, and an element that is not an object gives a null
      // jobj; both throw NullPointerException, which is caught below, so the whole page comes back
      // null.
      for (int i = 0; i < jsonArrayTopic.length(); i++) {
        jobj = jsonArrayTopic.optJSONObject(i);
        topicModel = new InfoTopicModel();
        topicModel.setTopicId(jobj.optLong("topic_id"));
        topicModel.setSourceName(jobj.optString("source_name"));
        topicModel.setTitle(jobj.optString("title"));
        topicModel.setImageUrl(jobj.optString("image_url"));
        topicModel.setCreateTime(jobj.optLong("create_time"));
        topicModel.setBaseUrl(baseUrl);
        topicModel.setTotalNum(totalNum);
        topicModel.setPage(page);
        topicModel.setRs(rs);
        topicModel.setBoardId(boardId);
        topicList.add(topicModel);
      }
    }
    catch (Exception e)
    {
      topicList = null;
    }
    return topicList;
  }

  public static InfoPostModel getInfoPostList(String jsonStr,long boardId) {
    InfoPostModel infoPostModel = new InfoPostModel();
    try {
      JSONObject jsonObj = new JSONObject(jsonStr);
      String errorCode = jsonObj.optString("errcode");

      // A non-empty errcode marks the response as an error, and null is returned without reading
      // any other field.
      if (!StringUtil.isEmpty(errorCode)) {
        return null;
      }

      infoPostModel.setBaseUrl(jsonObj.optString("baseurl"));
      infoPostModel.setBoardId(jsonObj.optLong("board_id"));
      infoPostModel.setCreateTime(jsonObj.optLong("create_time"));
      infoPostModel.setFavorNum(jsonObj.optInt("favor_num"));
      infoPostModel.setTopicId(jsonObj.optLong("topic_id"));
      infoPostModel.setLink(jsonObj.optString("link"));
      infoPostModel.setReplies(jsonObj.optInt("replies"));
      infoPostModel.setShareNum(jsonObj.optInt("share_num"));
      infoPostModel.setSourceName(jsonObj.optString("source_name"));
      infoPostModel.setTitle(jsonObj.optString("title"));
      infoPostModel.setIsFavors(jsonObj.optInt("is_favors"));

      // If content is absent the array is null and getInfoPostContent returns null, so the post is
      // still returned with a null content list.
      JSONArray jsonArray = jsonObj.optJSONArray("content");
      infoPostModel.setInfoPostContentList(getInfoPostContent(jsonArray));
    }
    catch (Exception e) {
      infoPostModel = null;
    }
    return infoPostModel;
  }

  public static List<InfoPostContentModel> getInfoPostContent(JSONArray jsonArray) {
    List infoPostContentList = new ArrayList();
    try {
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject jobj = jsonArray.optJSONObject(i);
        InfoPostContentModel infoPostContentModel = new InfoPostContentModel();
        // optInt gives 0 for a missing type, which falls to the plain-text branch; for example,
        // {"type":1,"infor":"abc"} stores "abc" as infor.
        int type = jobj.optInt("type");
        infoPostContentModel.setType(type);
        if (type == 2) {
          JSONObject jsonObj = jobj.optJSONObject("infor");
          // Type 2 reads infor as an object; if it is missing or its fields fail, getWeiboModel
          // returns null and the entry is kept with a null weibo model.
          WeiboModel weiboModel = getWeiboModel(jsonObj);
          infoPostContentModel.setWeiboModel(weiboModel);
        } else if (type != 3) {
          // type 3 entries are kept with their type only
          infoPostContentModel.setInfor(jobj.optString("infor"));
        }
        infoPostContentList.add(infoPostContentModel);
      }
    } catch (Exception e) {
      // A single bad element discards the whole list instead of being skipped.
      infoPostContentList = null;
    }
    return infoPostContentList;
  }

  /**
   * The user object is required: without it the call throws, prints the stack trace and returns
   * null. The retweet block is optional, but once it is present, its user object is required too.
   */
  public static WeiboModel getWeiboModel(JSONObject jsonObj)
  {
    WeiboModel weiboModel = new WeiboModel();
    try {
      weiboModel.setId(jsonObj.optLong("id"));
      weiboModel.setSource(jsonObj.optString("source"));
      weiboModel.setText(jsonObj.optString("text"));
      weiboModel.setCreatedAt(jsonObj.optString("created_at"));
      weiboModel.setThumbnailPic(jsonObj.optString("thumbnail_pic"));
      weiboModel.setBmiddlePic(jsonObj.optString("bmiddle_pic"));
      weiboModel.setOriginalPic(jsonObj.optString("original_pic"));
      JSONObject userObj = jsonObj.optJSONObject("user");
      weiboModel.setName(userObj.optString("name"));
      weiboModel.setProfileImageUrl(userObj.optString("profile_image_url"));
      JSONObject retweetedObj = jsonObj.optJSONObject("retweeted_status");
      if (retweetedObj != null) {
        weiboModel.setRetweetedId(retweetedObj.optLong("id"));
        weiboModel.setRetweetedSource(retweetedObj.optString("source"));
        weiboModel.setRetweetedText(retweetedObj.optString("text"));
        weiboModel.setRetweetedCreatedAt(retweetedObj.optString("created_at"));
        weiboModel.setRetweetedThumbnailPic(retweetedObj.optString("thumbnail_pic"));
        weiboModel.setRetweetedBmiddlePic(retweetedObj.optString("bmiddle_pic"));
        weiboModel.setRetweetedOriginalPic(retweetedObj.optString("original_pic"));
        JSONObject retweetedUserObj = retweetedObj.optJSONObject("user");
        weiboModel.setRetweetedName(retweetedUserObj.optString("name"));
        weiboModel.setRetweetedProfileImageUrl(retweetedUserObj.optString("profile_image_url"));
      }
    } catch (Exception e) {
      e.printStackTrace();
      weiboModel = null;
    }
    return weiboModel;
  }
}

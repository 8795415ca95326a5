package com.brasanix.forum.android.service.impl.helper;

import com.brasanix.forum.android.model.BoardCategoryModel;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ForumModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the boards answer:
 * {"rs":1,"baseurl":…,"last_update_time":…,"list":[{"board_category_id":…,"board_category_name":…,
 * "board_list":[{"board_id":…,"board_name":…,"pic_path":…}]}]}.
 */
public class BoardServiceImplHelper {

	/**
	 * The board tree, with the top-level baseurl copied onto every board; null when rs is 0, the
	 * list is missing or the JSON can't be parsed.
	 */
	public static ForumModel getForumInfo(String jsonStr) {
		// A null or unparsable jsonStr throws and ends in the null return.
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// optInt defaults to 0 here, so unlike formJsonRS an answer without rs counts as
			// failed.
			if (jsonObject.optInt("rs") == 0) {
				return null;
			}
			String baseUrl = jsonObject.optString("baseurl");
			// getJSONArray throws when "list" is missing, which makes the whole result null.
			JSONArray categoryArray = jsonObject.getJSONArray("list");
			List<BoardCategoryModel> categoryList = new ArrayList<BoardCategoryModel>();
			for (int i = 0; i < categoryArray.length(); i++) {
				JSONObject categoryObj = categoryArray.getJSONObject(i);
				BoardCategoryModel category = new BoardCategoryModel();
				List<BoardModel> boardList = new ArrayList<BoardModel>();
				// A category without board_list ends up with an empty list.
				JSONArray boardArray = categoryObj.optJSONArray("board_list");
				for (int j = 0; boardArray != null && j < boardArray.length(); j++) {
					// An element that isn't an object throws and fails the whole parse.
					JSONObject boardObj = boardArray.getJSONObject(j);
					BoardModel board = new BoardModel();
					board.setBoardId(boardObj.optLong("board_id"));
					board.setBoardName(boardObj.optString("board_name"));
					board.setPicPath(boardObj.optString("pic_path"));
					board.setBaseUrl(baseUrl);
					boardList.add(board);
				}
				category.setBoardList(boardList);
				categoryList.add(category);
			}
			ForumModel forum = new ForumModel();
			// 0 when absent.
			forum.setLastUpdateTime(jsonObject.optLong("last_update_time"));
			forum.setBoardCategoryList(categoryList);
			return forum;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The boards JSON with "last_update_time" set to time; the JSON unchanged if it can't be
	 * parsed.
	 */
	public static String getForumInfoStrWithLastUpdateTime(String jsonStr, long time) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// put overwrites any value already there.
			jsonObject.put("last_update_time", time);
			return jsonObject.toString();
		} catch (Exception e) {
			// A null jsonStr also comes back as null.
			return jsonStr;
		}
	}
}

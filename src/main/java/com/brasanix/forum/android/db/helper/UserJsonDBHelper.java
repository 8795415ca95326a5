package com.brasanix.forum.android.db.helper;

import com.brasanix.forum.android.model.UserInfoModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a user as the JSON stored by UserJsonDBUtil (the keys of the server's user answer, plus
 * the local pwd and curr_user).
 */
public class UserJsonDBHelper {

	/**
	 * The user as a JSON string; null if it can't be built.
	 */
	public static String buildUserInfo(UserInfoModel userInfoModel) {
		try {
			JSONObject json = new JSONObject();
			json.put("uid", userInfoModel.getUserId());
			json.put("email", userInfoModel.getEmail());
			json.put("pwd", userInfoModel.getPwd());
			json.put("nickname", userInfoModel.getNickname());
			json.put("secret", userInfoModel.getUas());
			json.put("token", userInfoModel.getUat());
			json.put("icon", userInfoModel.getIcon());
			json.put("gender", userInfoModel.getGender());
			json.put("score", userInfoModel.getScore());
			json.put("curr_user", userInfoModel.getCurrUser());
			json.put("credits", userInfoModel.getCredits());
			json.put("signature", userInfoModel.getSignature());
			return json.toString();
		} catch (JSONException e) {
			return null;
		}
	}
}

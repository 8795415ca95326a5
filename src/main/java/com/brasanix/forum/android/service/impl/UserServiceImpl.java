/*
 * Runs the account calls: each sign-in or registration sends its request through
 * ForumRestfulApiRequester, parses the answer in parseUserInfo, and on success saveCurrentUser
 * stores the user in UserDBUtil, marks it current, writes its id to SharedPreferencesDB and then
 * calls HeartMsgDBUtil.changeUser. The local queries (getCurrUser, getNickname, getLoginUserId,
 * isLogin) only read that stored current row, so they see a user only after one of the sign-in
 * paths has succeeded. logout undoes the same three steps with id 0. updateUser and changeUserPwd
 * change the stored row only once the server reports success through BaseJsonHelper.formJsonRS.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.ForumRestfulApiRequester;
import com.brasanix.forum.android.constant.BaseReturnCodeConstant;
import com.brasanix.forum.android.db.HeartMsgDBUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.db.UserDBUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;
import com.brasanix.forum.android.util.StringUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * The account calls; a signed-in user is the t_user row flagged current, and its id is kept in the
 * forum SharedPreferencesDB.
 */
public class UserServiceImpl implements UserService, BaseReturnCodeConstant {

	/**
	 * Used for every request and for each UserDBUtil, SharedPreferencesDB and HeartMsgDBUtil
	 * lookup.
	 */
	private Context context;

	public UserServiceImpl(Context context) {
		this.context = context;
	}

	public UserInfoModel getCurrUser() {
		return UserDBUtil.getInstance(context).getCurrentUserInfo();
	}

	public List<UserInfoModel> getAllUsers() {
		return UserDBUtil.getInstance(context).getAllUsers();
	}

	public UserInfoModel loginUser(String email, String password) {
		String jsonStr = ForumRestfulApiRequester.login(context, email, password);
		// The password goes on to saveLogin because parseUserInfo reads no password from the
		// answer; the sent one is what gets stored.
		return saveLogin(jsonStr, password);
	}

	public UserInfoModel regUser(String email, String password) {
		String jsonStr = ForumRestfulApiRequester.register(context, email, password);
		return saveLogin(jsonStr, password);
	}

	public UserInfoModel regUserByOpenPlatform(String email, String icon,
			String password, int gender, String nickname, long platformId,
			String platformUserId) {
		String jsonStr = ForumRestfulApiRequester.registerByPlatform(context,
				email, icon, password, gender, nickname, platformId,
				platformUserId);
		return saveLogin(jsonStr, password);
	}

	public String updateUser(String nickname, String icon, int gender,
			String signature, long unused) {
		String jsonStr = ForumRestfulApiRequester.updateUser(context, nickname,
				icon, gender, signature);
		String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
		// formJsonRS gives null only for a good answer, so a failed update leaves the local copy
		// as it was; with no current user getLoginUserId gives 0.
		if (errorCode == null) {
			// an empty icon (none chosen) keeps the stored one, as it does on the server
			UserDBUtil.getInstance(context).updateUserInfo(getLoginUserId(),
					nickname, StringUtil.isEmpty(icon) ? null : icon, gender);
		}
		return errorCode;
	}

	public UserInfoModel changeUserPwd(String oldPwd, String newPwd) {
		String jsonStr = ForumRestfulApiRequester.changePwd(context, oldPwd, newPwd);
		UserInfoModel userInfoModel = new UserInfoModel();
		String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
		if (errorCode == null) {
			// The stored password changes only after the server accepts it; the returned model is
			// empty on success and carries only the error code on failure.
			UserDBUtil.getInstance(context).updatePwd(getLoginUserId(), newPwd);
		} else {
			userInfoModel.setErrorCode(errorCode);
		}
		return userInfoModel;
	}

	public String uploadIcon(String filePath) {
		String jsonStr = ForumRestfulApiRequester.uploadIcon(context, filePath);
		// A null answer is reported as an upload failure rather than the CONNECTION_FAIL that
		// formJsonRS would give; every failure comes back as "#" plus a code, e.g. code "x" gives
		// "#x", and success gives the bare pic_path.
		if (jsonStr == null) {
			return "#" + UPLOAD_IMAGES_FAIL;
		}
		String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
		if (errorCode != null) {
			return "#" + errorCode;
		}
		try {
			// getString throws when pic_path is missing, which the catch below turns into an
			// upload failure.
			return new JSONObject(jsonStr).getString("pic_path");
		} catch (Exception e) {
			return "#" + UPLOAD_IMAGES_FAIL;
		}
	}

	public UserInfoModel getUser() {
		String jsonStr = ForumRestfulApiRequester.getUserInfo(context);
		UserInfoModel userInfoModel = parseUserInfo(jsonStr);
		// The icon comes back relative and gets its base only on success, e.g. base "B/" and icon
		// "a.jpg" give "B/a.jpg"; nothing here is stored.
		if (userInfoModel.getErrorCode() == null) {
			userInfoModel.setIcon(userInfoModel.getBaseUrl()
					+ userInfoModel.getIcon());
		}
		return userInfoModel;
	}

	public String getNickname() {
		UserInfoModel userInfoModel = getCurrUser();
		return userInfoModel == null ? null : userInfoModel.getNickname();
	}

	public long getLoginUserId() {
		UserInfoModel userInfoModel = getCurrUser();
		// 0 stands for no signed-in user.
		return userInfoModel == null ? 0 : userInfoModel.getUserId();
	}

	public boolean isLogin() {
		return getCurrUser() != null;
	}

	/**
	 * Signs out on this device only: the account stays stored (for the e-mail suggestions) but is
	 * no longer current.
	 */
	public boolean logout() {
		// Both the current flag and the stored id are cleared before HeartMsgDBUtil.changeUser
		// runs, so it runs with id 0 stored.
		UserDBUtil.getInstance(context).updateCurrentInfo(0);
		SharedPreferencesDB.getInstance(context).setUserId(0);
		HeartMsgDBUtil.changeUser(context);
		return true;
	}

	/**
	 * The user of the platform sign-in page's answer, signed in here; null when the answer is not
	 * a signed-in user.
	 */
	public UserInfoModel parseOpenplatformUserInfo(String jsonStr) {
		UserInfoModel userInfoModel = parseUserInfo(jsonStr);
		// A good answer without a uid parses to userId 0 and is refused too.
		if (userInfoModel.getErrorCode() != null || userInfoModel.getUserId() <= 0) {
			return null;
		}
		saveCurrentUser(userInfoModel);
		return userInfoModel;
	}

	/**
	 * Parses a sign-in answer and, when it is good, stores the user (with the password sent) as the
	 * current one.
	 */
	private UserInfoModel saveLogin(String jsonStr, String password) {
		UserInfoModel userInfoModel = parseUserInfo(jsonStr);
		if (userInfoModel.getErrorCode() == null) {
			userInfoModel.setPwd(password);
			saveCurrentUser(userInfoModel);
		}
		return userInfoModel;
	}

	private void saveCurrentUser(UserInfoModel userInfoModel) {
		// The flag is set before saving so the row is written as current.
		userInfoModel.setCurrUser(1);
		UserDBUtil userDBUtil = UserDBUtil.getInstance(context);
		userDBUtil.saveUserInfoModel(userInfoModel);
		userDBUtil.updateCurrentInfo(userInfoModel.getUserId());
		SharedPreferencesDB.getInstance(context).setUserId(
				userInfoModel.getUserId());
		// Called last, after the new id is in SharedPreferencesDB.
		HeartMsgDBUtil.changeUser(context);
	}

	/**
	 * The user JSON (uid, email, nickname, icon, token, ...); a failed answer gives a model
	 * carrying only the error code.
	 */
	private UserInfoModel parseUserInfo(String jsonStr) {
		UserInfoModel userInfoModel = new UserInfoModel();
		String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
		if (errorCode != null) {
			userInfoModel.setErrorCode(errorCode);
			return userInfoModel;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// The opt getters give 0 or "" for missing fields instead of throwing.
			userInfoModel.setUserId(jsonObject.optLong("uid"));
			userInfoModel.setEmail(jsonObject.optString("email"));
			userInfoModel.setNickname(jsonObject.optString("nickname"));
			userInfoModel.setIcon(jsonObject.optString("icon"));
			// icon_url wins; baseurl is the fallback when icon_url is absent.
			userInfoModel.setBaseUrl(jsonObject.optString("icon_url",
					jsonObject.optString("baseurl")));
			// -1 marks a gender the answer did not give.
			userInfoModel.setGender(jsonObject.optInt("gender", -1));
			userInfoModel.setScore(jsonObject.optInt("score"));
			userInfoModel.setCredits(jsonObject.optInt("credits"));
			userInfoModel.setSignature(jsonObject.optString("signature"));
			userInfoModel.setUat(jsonObject.optString("token"));
			userInfoModel.setUas(jsonObject.optString("secret"));
			userInfoModel.setPlatformUserId(jsonObject.optString("platform_user_id"));
			// Only the value 1 counts as a new registration.
			userInfoModel.setRegister(jsonObject.optInt("is_register") == 1);
		} catch (Exception e) {
			// Fields set before the failure stay on the model alongside the code.
			userInfoModel.setErrorCode(JSON_ERROR);
		}
		return userInfoModel;
	}
}

package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.UserInfoModel;

import java.util.List;

/**
 * The forum account: sign-in and registration, the own profile, avatar and password. Passwords are
 * MD5 hex strings. A failed call leaves its error code on the returned model.
 */
public interface UserService {

	/**
	 * The account signed in on this device, or null.
	 */
	public UserInfoModel getCurrUser();

	/**
	 * Every account stored on this device; null when there is none.
	 */
	public List<UserInfoModel> getAllUsers();

	public UserInfoModel loginUser(String email, String password);

	/**
	 * Registers and signs in the new account.
	 */
	public UserInfoModel regUser(String email, String password);

	/**
	 * Registers the account bound to a platform sign-in and signs it in.
	 */
	public UserInfoModel regUserByOpenPlatform(String email, String icon,
			String password, int gender, String nickname, long platformId,
			String platformUserId);

	/**
	 * Returns null on success, otherwise the error code ("" when there is none to show). A null
	 * icon keeps the current one; the last argument is not sent (callers pass -1).
	 */
	public String updateUser(String nickname, String icon, int gender,
			String signature, long unused);

	public UserInfoModel changeUserPwd(String oldPwd, String newPwd);

	/**
	 * Uploads an avatar file; returns its icon path on the server, or "#" + error code.
	 */
	public String uploadIcon(String filePath);

	/**
	 * The own profile from the server; its icon is a full URL (with the xgsize placeholder).
	 */
	public UserInfoModel getUser();

	public String getNickname();

	/**
	 * The signed-in user's id, 0 when nobody is signed in.
	 */
	public long getLoginUserId();

	public boolean isLogin();

	public boolean logout();
}

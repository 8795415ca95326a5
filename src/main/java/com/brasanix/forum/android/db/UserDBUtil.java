/*
 * Keeps user accounts in a t_user table of one shared file, mcForum.db, unlike the per-user files
 * of the heartbeat store. Rows are inserted or updated by userId, and the currUser flag marks the
 * active account: updateCurrentInfo sets it and getCurrentUserInfo reads it back. Each query and
 * update method opens and closes its own connection and reports failure as false or null instead
 * of throwing.
 */
package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasanix.forum.android.db.constant.BaseDBConstant;
import com.brasanix.forum.android.db.constant.UserDBConstant;
import com.brasanix.forum.android.db.helper.UserDBUtilHelper;
import com.brasanix.forum.android.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

public class UserDBUtil extends BaseDBUtil implements BaseDBConstant,
		UserDBConstant {
	private static UserDBUtil userDBUtil;
	private Context ctx;

	protected UserDBUtil(Context ctx) {
		this.ctx = ctx;
		SQLiteDatabase db = null;
		try {
			db = openDB();
			// userId is the primary key, so a second insert with the same id would fail;
			// saveUserInfoModel checks for the row first.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_user(userId LONG PRIMARY KEY,email VARCHAR(64),pwd VARCHAR(32),nickname VARCHAR(50),uas VARCHAR(36),uat VARCHAR(36),icon TEXT,gender INTEGER,score INTEGER,currUser INTEGER,credits INTEGER,signature TEXT);");
		} finally {
			if (db != null)
				db.close();
		}
	}

	public static UserDBUtil getInstance(Context ctx) {
		if (userDBUtil == null) {
			userDBUtil = new UserDBUtil(ctx);
		}
		return userDBUtil;
	}

	/**
	 * 保存用户信息
	 */
	public boolean saveUserInfoModel(UserInfoModel userInfoModel) {
		// A null model is treated as nothing to save and reported as success.
		if (userInfoModel == null) {
			return true;
		}
		SQLiteDatabase db = null;
		try {
			db = openDB();
			ContentValues cv = new ContentValues();
			cv.put("userId", userInfoModel.getUserId());
			cv.put("email", userInfoModel.getEmail());
			cv.put("pwd", userInfoModel.getPwd());
			cv.put("nickname", userInfoModel.getNickname());
			cv.put("uas", userInfoModel.getUas());
			cv.put("uat", userInfoModel.getUat());
			cv.put("icon", userInfoModel.getIcon());
			cv.put("gender", userInfoModel.getGender());
			cv.put("score", userInfoModel.getScore());
			cv.put("credits", userInfoModel.getCredits());
			cv.put("currUser", userInfoModel.getCurrUser());

			// isRowExisted chooses between insert and update, so saving the same user twice
			// updates the existing row.
			if (!isRowExisted("t_user", "userId",
					userInfoModel.getUserId())) {
				db.insertOrThrow("t_user", null, cv);
			} else {
				String where = "userId='" + userInfoModel.getUserId()
						+ "'";
				db.update("t_user", cv, where, null);
			}
			return true;
		} catch (Exception ex) {
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public boolean updateUserInfo(long userId, String nickName, String icon,
			int gender) {
		SQLiteDatabase db = null;
		boolean isUpdate = false;
		try {
			db = openDB();
			ContentValues cv = new ContentValues();
			cv.put("nickname", nickName);
			// A null icon leaves the stored icon unchanged, while nickname and gender are always
			// written.
			if (icon != null) {
				cv.put("icon", icon);
			}
			cv.put("gender", gender);

			// An unknown user gives false, and the finally block still closes the database.
			if (!isRowExisted("t_user", "userId", userId)) {
				return false;
			} else {
				String where = "userId='" + userId + "'";
				db.update("t_user", cv, where, null);
				isUpdate = true;
			}
		} catch (Exception ex) {

			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return isUpdate;
	}

	public boolean updatePwd(long userId, String newPwd) {
		SQLiteDatabase db = null;
		boolean isUpdate = false;
		try {
			db = openDB();
			ContentValues cv = new ContentValues();
			cv.put("pwd", newPwd);
			String where = "userId=" + userId;
			int row = db.update("t_user", cv, where, null);
			// Success means at least one row matched the id; an unknown id gives false.
			if (row >= 1) {
				isUpdate = true;
			} else {
				isUpdate = false;
			}
		} catch (Exception ex) {
			return false;

		} finally {
			if (db != null) {
				db.close();
			}
		}
		return isUpdate;
	}

	public boolean updateCurrentInfo(long userId) {
		SQLiteDatabase db = null;
		boolean isUpdate = false;
		Cursor cursor = null;
		try {
			db = openDB();
			// Rewrites the flag on every row, 1 for the given id and 0 for the rest, so afterwards
			// only the matching user is marked current; if no row matches, every flag is cleared
			// and the result is false.
			cursor = db.query("t_user", null, null, null, null, null, null);
			if (cursor.getCount() == 0) {
				return false;
			}
			// cv is reused across rows, and each put replaces the previous currUser value before
			// that row's update.
			ContentValues cv = new ContentValues();
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				// column 0 is userId
				long tUserId = cursor.getLong(0);
				if (tUserId == userId) {
					isUpdate = true;
					cv.put("currUser", 1);
					String where = "userId='" + tUserId + "'";
					db.update("t_user", cv, where, null);
				} else {
					cv.put("currUser", 0);
					String where = "userId='" + tUserId + "'";
					db.update("t_user", cv, where, null);
				}
			}
		} catch (Exception ex) {
			return false;

		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null) {
				db.close();
			}
		}
		return isUpdate;
	}

	/**
	 * 获取当前用户信息
	 */
	public UserInfoModel getCurrentUserInfo() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDB();
			cursor = db.query("t_user", null, "currUser=1", null, null,
					null, null);
			// Returns the first row flagged as current, or null when no row is flagged or the
			// query fails.
			if (cursor.moveToFirst()) {
				return UserDBUtilHelper.buildUserInfoModel(cursor);
			}
			return null;
		} catch (Exception ex) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
	}

	public List<UserInfoModel> getAllUsers() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDB();
			cursor = db.query("t_user", null, null, null, null, null, null);
			// An empty table yields null rather than an empty list, so callers must check for
			// null.
			if (cursor.getCount() == 0) {
				return null;
			}
			List<UserInfoModel> userInfoModels = new ArrayList<UserInfoModel>();
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				userInfoModels.add(UserDBUtilHelper.buildUserInfoModel(cursor));
			}
			return userInfoModels;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
	}

	public boolean deleteUsers() {
		return removeAllEntries("t_user");
	}

	@Override
	protected synchronized SQLiteDatabase openDB() {
		// Every user shares this file, so all stored accounts stay listed after a user switch.
		return ctx.openOrCreateDatabase("mcForum.db", Context.MODE_PRIVATE, null);
	}

}

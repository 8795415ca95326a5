package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brasanix.forum.android.db.constant.BaseDBConstant;

/**
 * Users stored as one JSON string each (t_user_json of mcForum.db), the successor of t_user.
 */
public class UserJsonDBUtil extends BaseDBUtil implements BaseDBConstant {

	private static UserJsonDBUtil userJsonDBUtil;
	private Context ctx;

	protected UserJsonDBUtil(Context ctx) {
		this.ctx = ctx;
		execSQL("CREATE TABLE IF NOT EXISTS t_user_json(userId LONG PRIMARY KEY,jsonStr TEXT);");
	}

	public static synchronized UserJsonDBUtil getInstance(Context ctx) {
		if (userJsonDBUtil == null) {
			userJsonDBUtil = new UserJsonDBUtil(ctx);
		}
		return userJsonDBUtil;
	}

	/**
	 * Stores the user's JSON, replacing the one stored before.
	 */
	public boolean updateUserInfo(long userId, String jsonStr) {
		ContentValues cv = new ContentValues();
		cv.put("userId", userId);
		cv.put("jsonStr", jsonStr);
		return replaceRow("t_user_json", cv);
	}

	@Override
	protected synchronized SQLiteDatabase openDB() {
		return ctx.openOrCreateDatabase("mcForum.db", Context.MODE_PRIVATE, null);
	}
}

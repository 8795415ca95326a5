/*
 * Stores raw JSON strings for heartbeat and message requests in two tables inside a per-user
 * SQLite file, and reads them back as lists. The constructor creates both tables, getInstance
 * keeps one shared instance, and changeUser replaces it so the tables are created in the file of
 * whichever user is current at that time. Every operation opens its own connection through openDB
 * and closes it in finally, so no connection is held between calls.
 */
package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasanix.forum.android.db.constant.BaseDBConstant;
import com.brasanix.forum.android.db.constant.HeartMsgDBConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 心跳请求和消息请求数据库
 *
 */
public class HeartMsgDBUtil extends BaseDBUtil implements BaseDBConstant,
		HeartMsgDBConstant {
	/**
	 * Shared instance; getInstance builds it only while it is null, so a user switch goes through
	 * getNewInstance or changeUser.
	 */
	private static HeartMsgDBUtil heartMsgDBUtil;
	private Context ctx;

	protected HeartMsgDBUtil(Context ctx) {
		this.ctx = ctx;
		SQLiteDatabase db = null;
		try {
			db = openDB();
			// This column order puts jsonStr at index 2, which every reader below relies on.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_heart_beat(heatBeatId integer primary key autoincrement,userId LONG,jsonStr TEXT);");
			db.execSQL("CREATE TABLE IF NOT EXISTS t_message(msgId integer primary key autoincrement,userId LONG,jsonStr TEXT);");
		} finally {
			if (db != null)
				db.close();
		}
	}

	public static HeartMsgDBUtil getInstance(Context ctx) {
		if (heartMsgDBUtil == null) {
			heartMsgDBUtil = new HeartMsgDBUtil(ctx);
		}
		return heartMsgDBUtil;
	}

	public static HeartMsgDBUtil getNewInstance(Context ctx) {
		heartMsgDBUtil = new HeartMsgDBUtil(ctx);
		return heartMsgDBUtil;
	}

	/**
	 * 保存心跳请求实体
	 */
	public boolean saveHeartBeatModel(long chatUserId, String jsonStr) {
		// A null payload counts as success and leaves the database untouched.
		if (jsonStr == null) {
			return true;
		}
		SQLiteDatabase db = null;
		try {
			db = openDB();
			ContentValues cv = new ContentValues();
			cv.put("userId", chatUserId);
			cv.put("jsonStr", jsonStr);
			// insertOrThrow raises on failure, and the catch turns that into a false result.
			db.insertOrThrow("t_heart_beat", null, cv);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 保存消息请求实体
	 */
	public boolean saveMessageModel(long chatUserId, String jsonStr) {
		if (jsonStr == null) {
			return true;
		}
		SQLiteDatabase db = null;
		try {
			db = openDB();
			ContentValues cv = new ContentValues();
			cv.put("userId", chatUserId);
			cv.put("jsonStr", jsonStr);
			db.insertOrThrow("t_message", null, cv);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 删除保存的心跳请求实体
	 */
	public boolean deleteHeartBeatList() {
		return removeAllEntries("t_heart_beat");
	}

	/**
	 * 删除保存的心跳请求实体
	 */
	public boolean deleteHeartBeatList(long chatUserId) {
		SQLiteDatabase db = null;
		try {
			db = openDB();
			String where = "userId =?";
			String[] whereParams = new String[] { chatUserId + "" };
			db.delete("t_heart_beat", where, whereParams);
			return true;
		} catch (Exception ex) {
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 获取保存的心跳请求实体
	 */
	public List<String> getHeartBeatList() {
		SQLiteDatabase db = null;
		Cursor c = null;
		List<String> jsonStrs = new ArrayList<String>();
		try {
			db = openDB();
			// Reads every stored heartbeat, with no filter and no ordering; an error is logged and
			// the rows collected so far are returned, possibly none.
			String sql = "SELECT * FROM t_heart_beat";
			c = db.rawQuery(sql, null);
			if (c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					jsonStrs.add(c.getString(2));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return jsonStrs;
	}

	/**
	 * 获取保存的心跳请求实体
	 */
	public List<String> getHeartBeatList(long userId) {
		SQLiteDatabase db = null;
		Cursor c = null;
		List<String> jsonStrs = new ArrayList<String>();
		try {
			db = openDB();
			// Newest first, because the autoincrement id grows with each insert.
			String sql = "SELECT * FROM t_heart_beat WHERE userId=? ORDER BY heatBeatId DESC";
			c = db.rawQuery(sql, new String[] { userId + "" });
			if (c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					jsonStrs.add(c.getString(2));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return jsonStrs;
	}

	/**
	 * 获取保存的消息请求实体
	 */
	public List<String> getMessages(long userId, int start, int len) {
		SQLiteDatabase db = null;
		Cursor c = null;
		List<String> jsonStrs = new ArrayList<String>();
		try {
			db = openDB();
			// LIMIT offset,count pages through the user's messages, newest first; start 20 and len
			// 10 return the 21st to 30th most recent.
			String sql = "SELECT * FROM t_message WHERE userId=? ORDER BY msgId DESC LIMIT ?,?";
			c = db.rawQuery(sql,
					new String[] { userId + "", start + "", len + "" });
			if (c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					jsonStrs.add(c.getString(2));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return jsonStrs;
	}

	/**
	 * Call this after the logged-in user changes so that the new user's file gets its tables.
	 */
	public static void changeUser(Context ctx) {
		getNewInstance(ctx);
	}

	// one database per user: the user id is appended to the file name
	@Override
	protected synchronized SQLiteDatabase openDB() {
		// The id is read on every call, so each operation uses the file of the user who is current
		// at that moment.
		long userId = SharedPreferencesDB.getInstance(ctx).getUserId();
		return ctx.openOrCreateDatabase("mcForum.db" + userId, Context.MODE_PRIVATE, null);
	}

}

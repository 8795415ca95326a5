package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasanix.forum.android.db.constant.BaseDBConstant;

/**
 * The cached boards JSON (one row in t_board of mcForum.db).
 */
public class BoardDBUtil extends BaseDBUtil implements BaseDBConstant {

	private static BoardDBUtil boardDBUtil;
	private Context ctx;

	protected BoardDBUtil(Context ctx) {
		this.ctx = ctx;
		execSQL("CREATE TABLE IF NOT EXISTS t_board(boardJsonId INTEGER PRIMARY KEY,jsonStr TEXT);");
	}

	public static synchronized BoardDBUtil getInstance(Context ctx) {
		if (boardDBUtil == null) {
			boardDBUtil = new BoardDBUtil(ctx);
		}
		return boardDBUtil;
	}

	/**
	 * The stored boards JSON, or null when none is stored.
	 */
	public String getBoardJsonString() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDB();
			cursor = db.query("t_board", new String[] { "jsonStr" },
					"boardJsonId=?", new String[] { "1" }, null, null, null);
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
	}

	/**
	 * Replaces the stored boards JSON.
	 */
	public boolean updateBoardJsonString(String jsonStr) {
		ContentValues cv = new ContentValues();
		cv.put("boardJsonId", 1);
		cv.put("jsonStr", jsonStr);
		return replaceRow("t_board", cv);
	}

	@Override
	protected synchronized SQLiteDatabase openDB() {
		return ctx.openOrCreateDatabase("mcForum.db", Context.MODE_PRIVATE, null);
	}
}

package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the forum database utils: each operation opens its own handle through openDB() and
 * closes it afterwards.
 */
public abstract class BaseDBUtil {

	/**
	 * Opens (creating if needed) the database file of the subclass.
	 */
	protected abstract SQLiteDatabase openDB();

	/**
	 * Whether the table has a row whose keyName column equals keyValue (tables with one primary
	 * key).
	 */
	public boolean isRowExisted(String tableName, String keyName, long keyValue) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = openDB();
			// keyValue goes as a bound argument; keyName and tableName are put into the SQL as
			// given.
			cursor = db.query(tableName, null, keyName + "=?",
					new String[] { String.valueOf(keyValue) }, null, null, null);
			return cursor.getCount() > 0;
		} catch (Exception e) {
			// A failure reads as "no row", the same as an empty result.
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
	}

	/**
	 * Empties the table.
	 */
	public boolean removeAllEntries(String tableName) {
		SQLiteDatabase db = null;
		try {
			db = openDB();
			// A null where-clause deletes every row.
			db.delete(tableName, null, null);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Runs one statement (e.g. a CREATE TABLE) on a handle of its own.
	 */
	protected void execSQL(String sql) {
		// Unlike the other operations, a failure is thrown to the caller; the handle is still
		// closed.
		SQLiteDatabase db = null;
		try {
			db = openDB();
			db.execSQL(sql);
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Inserts the row, replacing the one with the same primary key.
	 */
	protected boolean replaceRow(String tableName, ContentValues cv) {
		SQLiteDatabase db = null;
		try {
			db = openDB();
			// -1 means the insert failed. CONFLICT_REPLACE deletes the clashing row first, so
			// columns not in cv lose their old values.
			return db.insertWithOnConflict(tableName, null, cv,
					SQLiteDatabase.CONFLICT_REPLACE) != -1;
		} catch (Exception e) {
			return false;
		} finally {
			if (db != null)
				db.close();
		}
	}
}

/*
 * Base class for the table helpers. Each instance creates its own AdMyDBOpenHelper on the mcAd.db
 * file at version 2 and keeps the last writable and readable databases it opened in protected
 * fields. Subclasses call openWriteableDB or openReadableDB before using those fields, and the
 * matching close method in a finally block.
 */
package com.brasanix.ad.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasanix.ad.android.db.constant.AdBaseDBConstant;

public abstract class BaseDBUtil implements AdBaseDBConstant{
	protected AdMyDBOpenHelper myDBOpenHelper;

	/**
	 * This field is set only by openWriteableDB and keeps its value after closing, so it is null
	 * until the first open.
	 */
	protected SQLiteDatabase writableDatabase;

	protected SQLiteDatabase readableDatabase;
	
	protected Context context;

	public BaseDBUtil(Context context) {
		// Asking this helper for a database creates the tables on first use, or runs onUpgrade
		// when the stored version is below 2.
		myDBOpenHelper = new AdMyDBOpenHelper(context,
				"mcAd.db", 2);
		this.context=context;
	}
	
	/**
	 * 判断数据库某张表的某条记录是否存在（只有一个主键的情况）
	 * 
	 * @param db
	 * @param tableName
	 * @param keyName
	 * @param keyValue
	 * @return
	 */
	public boolean isRowExisted(SQLiteDatabase db, String tableName,
			String keyName, long keyValue) {
		boolean result = false;
		try {
			// The key is pasted into the clause: for example, keyName "dl_id" with keyValue 7
			// gives dl_id=7. Any error reads as false.
			Cursor cursor = db.query(tableName, null, keyName + "=" + keyValue,
					null, null, null, null);
			result = cursor.getCount() > 0;
			cursor.close();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 判断数据库某张表的某条记录是否存在（只有一个主键的情况）
	 * 
	 * @param db
	 * @param tableName
	 * @param keyName
	 * @param keyValue
	 * @return
	 */
	public boolean isRowExisted(SQLiteDatabase db, String tableName,
			String keyName, String keyValue) {
		boolean result = false;
		try {
			// The value is bound as an argument, so quotes inside it need no escaping.
			Cursor cursor = db.query(tableName, null, keyName + "=?",
					new String[] { String.valueOf(keyValue) }, null, null, null);
			result = cursor.getCount() > 0;
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 清空某张表的所有数据
	 * @param tableName
	 * @return
	 */
	public boolean removeAllEntries(String tableName) {
		try {
			openWriteableDB();
			writableDatabase.delete(tableName, null, null);
		} catch (Exception e) {
			return false;
		}finally {
			closeWriteableDB();
		}
		return true;
	}
	
	public boolean tabbleIsExist(SQLiteDatabase db,String tableName){
		boolean result = false;
		if(tableName == null){
			return false;
		}
		Cursor cursor = null;
		try {
			// Counts schema entries of type table whose name matches the trimmed argument. The
			// caller supplies an already open database.
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if(cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count>0){
					result = true;
				}
			}
		} catch (Exception e) {
			return false;
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return result;
	}

	public void openWriteableDB() {
		writableDatabase = myDBOpenHelper.getWritableDatabase();
	}
	
	public void openReadableDB(){
		readableDatabase=myDBOpenHelper.getReadableDatabase();
	}
	
	public void closeWriteableDB(){
		// The null check covers a close called before any open.
		if(writableDatabase!=null){
			writableDatabase.close();
		}
	}
	
	public void closeReadableDB(){
		if(readableDatabase!=null){
			readableDatabase.close();
		}
	}
}

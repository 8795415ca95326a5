/*
 * Builds and upgrades the SQLite schema behind the download helpers: three tables, t_dl, t_dl_ed
 * and t_dl_finish, with identical columns keyed by an autoincrement dl_id.
 */
package com.brasanix.ad.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * db帮助类，继承SqliteOpenHelper
 */
public class AdMyDBOpenHelper extends SQLiteOpenHelper{

	public AdMyDBOpenHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade call this method again on a database whose tables already
		// exist without failing.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "t_dl" +
				"(dl_id integer primary key autoincrement,"+
				"dl_pn VARCHAR(100),"+
				"dl_url TEXT,"+
				"dl_status INTEGER,"+
				"ad_id INTEGER,"+
				"ad_position INTEGER,"+
				"dl_time VARCHAR(100),"+
				"app_key VARCHAR(100));"
		);
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "t_dl_ed" +
				"(dl_id integer primary key autoincrement,"+
				"dl_pn VARCHAR(100),"+
				"dl_url TEXT,"+
				"dl_status INTEGER,"+
				"ad_id INTEGER,"+
				"ad_position INTEGER,"+
				"dl_time VARCHAR(100),"+
				"app_key VARCHAR(100));"
		);
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "t_dl_finish" +
				"(dl_id integer primary key autoincrement,"+
				"dl_pn VARCHAR(100),"+
				"dl_url TEXT,"+
				"dl_status INTEGER,"+
				"ad_id INTEGER,"+
				"ad_position INTEGER,"+
				"dl_time VARCHAR(100),"+
				"app_key VARCHAR(100));"
		);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// When the stored version is below the requested one, all rows in the three tables are
		// deleted but the tables are kept, because onCreate skips tables that already exist. The
		// data is lost, but the old columns stay.
		db.delete("t_dl", null, null);
		db.delete("t_dl_ed", null, null);
		db.delete("t_dl_finish", null, null);
		onCreate(db);
	}

}

/*
 * Holds the SQL that creates the download tables t_dl, t_dl_ed and t_dl_finish, which share one
 * column layout built from the AdTableConstant names. Because each statement uses IF NOT EXISTS,
 * it can run on every database open without failing on a table that already exists.
 */
package com.brasanix.ad.android.db.constant;

public class AdSqlConstant implements AdTableConstant {

	/**
	 * This column order fixes the cursor indexes 0 to 7 read by AdApkDBUtilHelper.buildAdApkModel,
	 * so adding or moving a column must be matched there.
	 */
	public static final String CREATE_TABLE_DL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_DL + "(" + APK_ID
			+ " integer primary key autoincrement," + APK_PACKAGE_NAME
			+ " VARCHAR(100)," + APK_DOWNLOAD_URL + " TEXT,"
			+ APK_DOWNLOAD_STATUS + " INTEGER," + AD_ID + " INTEGER,"
			+ AD_POSITION + " INTEGER," + AD_DOWNLOAD_TIME + " VARCHAR(100),"
			+ APP_KEY + " VARCHAR(100)" + ");";

	public static final String CREATE_TABLE_DL_ED = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_INSTATLL
			+ "("
			+ APK_ID
			+ " integer primary key autoincrement,"
			+ APK_PACKAGE_NAME
			+ " VARCHAR(100),"
			+ APK_DOWNLOAD_URL
			+ " TEXT,"
			+ APK_DOWNLOAD_STATUS
			+ " INTEGER,"
			+ AD_ID
			+ " INTEGER,"
			+ AD_POSITION
			+ " INTEGER,"
			+ AD_DOWNLOAD_TIME
			+ " VARCHAR(100)," + APP_KEY + " VARCHAR(100)" + ");";

	public static final String CREATE_TABLE_DL_FINISH = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_DL_FINISH
			+ "("
			+ APK_ID
			+ " integer primary key autoincrement,"
			+ APK_PACKAGE_NAME
			+ " VARCHAR(100),"
			+ APK_DOWNLOAD_URL
			+ " TEXT,"
			+ APK_DOWNLOAD_STATUS
			+ " INTEGER,"
			+ AD_ID
			+ " INTEGER,"
			+ AD_POSITION
			+ " INTEGER,"
			+ AD_DOWNLOAD_TIME
			+ " VARCHAR(100)," + APP_KEY + " VARCHAR(100)" + ");";
}

/*
 * Names the tables and columns used by the create statements. TABLE_INSTATLL holds "t_dl_ed".
 * Creation uses IF NOT EXISTS, so a changed name only takes effect in newly created tables.
 */
package com.brasanix.ad.android.db.constant;

public interface AdTableConstant {

	public final static String TABLE_DL = "t_dl";
	public final static String TABLE_DL_FINISH = "t_dl_finish";
	public final static String TABLE_INSTATLL = "t_dl_ed";
	
	public final static String APK_ID = "dl_id";
	public final static String APK_PACKAGE_NAME = "dl_pn";
	public final static String APK_DOWNLOAD_URL = "dl_url";
	public final static String APK_DOWNLOAD_STATUS = "dl_status";

	public final static String AD_ID = "ad_id";
	public final static String AD_POSITION = "ad_position";
	public final static String AD_DOWNLOAD_TIME = "dl_time";
	public final static String APP_KEY = "app_key";
}

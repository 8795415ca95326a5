/*
 * Wraps one private preferences file in a process-wide singleton that caches the forum id and
 * stores the config JSON string. The forum id comes from the preferences first and, when absent,
 * from the application's manifest meta-data, then is written back so later calls skip the package
 * lookup. The config JSON is kept as an opaque string.
 */
package com.pelmevex.android.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.pelmevex.android.constant.SharedPreferencesDBConstant;

/**
 * Android sdk.
 * 
 * 共享配置信息
 * 
 */
public class SharedPreferencesDB implements SharedPreferencesDBConstant {

	/**
	 * Only the first Context given to getInstance is kept; later contexts are ignored.
	 */
	private static SharedPreferencesDB sharedPreferencesDB = null;

	private Context context;
	private SharedPreferences prefs = null;

	protected SharedPreferencesDB(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences(PREFS_FILE,
				Context.MODE_PRIVATE);
	}

	public static SharedPreferencesDB getInstance(Context context) {
		if (sharedPreferencesDB == null) {
			sharedPreferencesDB = new SharedPreferencesDB(context);
		}
		return sharedPreferencesDB;
	}

	/**
	 * 获取应用 ID
	 * 
	 * @return
	 */
	public int getForumId() {
		// 0 is both the default and the "not cached" marker, so a cached 0 repeats the manifest
		// lookup on every call.
		int forumId = prefs.getInt(FORUM_ID, 0);

		if (forumId == 0) {
			ApplicationInfo appInfo;
			try {
				appInfo = this.context.getPackageManager()
						.getApplicationInfo(this.context.getPackageName(),
								PackageManager.GET_META_DATA);
				// No meta-data at all, or a missing "forumId" key, gives 0, which is cached.
				forumId = appInfo.metaData == null ? 0 : appInfo.metaData.getInt("forumId");
				prefs.edit().putInt(FORUM_ID, forumId).commit();
			} catch (NameNotFoundException e) {
				// Not written to the preferences, so the next call retries the lookup.
				forumId = 0;
			}
		}
		return forumId;
	}
	
	/**
	 * set Config Json
	 */
	public void setConfigJson(String jsonStr){
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(CONFIG_JSON, jsonStr);
		ed.commit();
	}
	
	/**
	 * get Config Json string
	 * 
	 * @return
	 */
	public String getConfigJson(){
		// Null until setConfigJson has stored a value.
		return prefs.getString(CONFIG_JSON, null);
	}
}

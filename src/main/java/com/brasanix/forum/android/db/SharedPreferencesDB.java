package com.brasanix.forum.android.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Forum settings: the forum key and channel from the manifest meta-data, and the logged-in user's
 * id.
 */
public class SharedPreferencesDB {

	private static SharedPreferencesDB sharedPreferencesDB = null;
	private SharedPreferences prefs = null;
	private Context context;

	protected SharedPreferencesDB(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("mc_forum.prefs",
				Context.MODE_PRIVATE);
	}

	public static SharedPreferencesDB getInstance(Context context) {
		if (sharedPreferencesDB == null) {
			sharedPreferencesDB = new SharedPreferencesDB(context);
		}
		return sharedPreferencesDB;
	}

	/**
	 * The forum's app key, meta-data "forumKey"; null when it is not there.
	 */
	public String getForumKey() {
		try {
			Object key = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData
					.get("forumKey");
			return key == null ? null : key.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The channel, meta-data "mc_ad_channel", as the ad SDK reads it.
	 */
	public long getChannelId() {
		return com.brasanix.ad.android.db.SharedPreferencesDB.getInstance(context)
				.getChannelId();
	}

	/**
	 * The logged-in user's id, 0 when nobody is logged in.
	 */
	public long getUserId() {
		return prefs.getLong("userId", 0);
	}

	public void setUserId(long userId) {
		prefs.edit().putLong("userId", userId).commit();
	}
}

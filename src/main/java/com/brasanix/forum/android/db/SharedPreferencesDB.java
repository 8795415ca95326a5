package com.brasanix.forum.android.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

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
			Object key = getMetaData().get("forumKey");
			return key == null ? null : key.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The channel, meta-data "mc_ad_channel"; 0 when it is not there.
	 */
	public long getChannelId() {
		try {
			return getMetaData().getInt("mc_ad_channel");
		} catch (Exception e) {
			return 0;
		}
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

	private Bundle getMetaData()
			throws PackageManager.NameNotFoundException {
		ApplicationInfo appInfo = context.getPackageManager()
				.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
		return appInfo.metaData;
	}
}

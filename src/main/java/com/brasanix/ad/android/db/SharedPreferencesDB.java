/*
 * Keeps the ad SDK's small persisted settings in the private preferences file "mc_ad.prefs",
 * behind one lazily created shared instance. Per-app values (request flag, show flag, user id) use
 * keys made of appKey plus a fixed suffix, so one file serves several app keys. Global values
 * (channel, "jwd", the "lo" location) use fixed keys, and every setter commits synchronously.
 */
package com.brasanix.ad.android.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brasanix.ad.android.api.constant.AdConstant;
import com.brasanix.ad.android.db.constant.SharedPreferencesDBConstant;

public class SharedPreferencesDB implements SharedPreferencesDBConstant,
		AdConstant {

	/**
	 * Created on the first getInstance call; later calls return it whatever context they pass, so
	 * the first context is the one kept.
	 */
	private static SharedPreferencesDB sharedPreferencesDB = null;
	private SharedPreferences prefs = null;
	private Context context;

	// 构造时初始化Prefs
	protected SharedPreferencesDB(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("mc_ad.prefs",
				Context.MODE_PRIVATE);
	}

	public static SharedPreferencesDB getInstance(Context context) {
		if (sharedPreferencesDB == null) {
			sharedPreferencesDB = new SharedPreferencesDB(context);
		}
		return sharedPreferencesDB;
	}

	/**
	 * Returns the cached channel; when it is 0, reads the int manifest meta-data "mc_ad_channel"
	 * and caches that. A missing bundle or key yields 0, which is written too, so the manifest
	 * lookup repeats on later calls.
	 */
	public long getChannelId() {
		long cId = prefs.getLong("mc_ad_channel", 0);
		if (cId == 0) {
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				cId = appInfo.metaData == null ? 0 : appInfo.metaData.getInt("mc_ad_channel");
				prefs.edit().putLong("mc_ad_channel", cId).commit();
			} catch (PackageManager.NameNotFoundException e) {
				cId = 0;
			}
		}
		return cId;
	}

	public void setIsHaveAd(String appKey, int isReqAd) {
		SharedPreferences.Editor editor = prefs.edit();
		// For appKey "abc" the key is "abcisReqAd"; an absent key reads back as 0.
		editor.putInt(appKey + "isReqAd", isReqAd);
		editor.commit();
	}

	public int getIsHaveAd(String appKey) {
		return prefs.getInt(appKey + "isReqAd", 0);
	}

	public void setIsShowAd(String appKey, boolean isShowAd) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(appKey + "isShowAd", isShowAd);
		editor.commit();
	}

	public boolean getIsShowAd(String appKey) {
		return prefs.getBoolean(appKey + "isShowAd", false);
	}

	/**
	 * Removes only the request flag; the show flag and user id for the same appKey stay.
	 */
	public void removeInfo(String appKey) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(appKey + "isReqAd").commit();
	}

	public void setUserId(String appKey, long userId) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(appKey + "userId", userId);
		editor.commit();
	}

	public long getUserId(String appKey) {
		return prefs.getLong(appKey + "userId", 0);
	}

	public String getJWD() {
		return prefs.getString("jwd", null);
	}

	public void setJWD(String jwd) {
		SharedPreferences.Editor e = prefs.edit();
		e.putString("jwd", jwd);
		e.commit();
	}

	public String getLocation() {
		return prefs.getString("lo", null);
	}

	public void setLocation(String location) {
		SharedPreferences.Editor e = prefs.edit();
		e.putString("lo", location);
		e.commit();
	}
}

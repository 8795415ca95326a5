package com.brasanix.ad.android.db.constant;

/**
 * Marks the ad preferences ("mc_ad.prefs"); SharedPreferencesDB names its keys itself.
 */
public interface SharedPreferencesDBConstant {
}

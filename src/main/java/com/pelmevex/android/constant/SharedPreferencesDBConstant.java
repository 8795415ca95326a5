package com.pelmevex.android.constant;

/**
 * 
 * A set of constants used in this module.
 *
 */
public interface SharedPreferencesDBConstant {
	
	/**
	 * Name of the private SharedPreferences file that holds these keys.
	 */
	public static final String PREFS_FILE = "mc_info.prefs";

	public static final String FORUM_ID = "forumId";
	public static final String CONFIG_JSON = "configJson";
}

/*
 * Holds the relative path of the config JSON file.
 */
package com.pelmevex.android.constant;

/***
 * 
 * info constant类
 * 
 */
public interface InfoConstant {

	public static final String CONFIG_PATH = "config/config.json";

}

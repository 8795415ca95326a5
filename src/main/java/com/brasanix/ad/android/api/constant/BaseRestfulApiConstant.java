/*
 * Holds short string keys as constants for other classes to read. Several values differ from their
 * field names, such as CHANNEL holding "ch", APP_PN holding "app" and APP_CLOSE holding "unclose".
 */
package com.brasanix.ad.android.api.constant;

public interface BaseRestfulApiConstant {
	
	public static final String ZO = "zo";
	public static final String PT = "pt";
	public static final String WO = "wo";
	/**
	 * The stored key is "versn", not "ver", so any code matching this key must use the constant
	 * rather than the field name.
	 */
	public static final String VER = "versn";
	public static final String UID = "uid";
	public static final String UA = "ua";
	public static final String JWD = "jwd";
	public static final String RS = "rs";
	public static final String NW = "nw";
	public static final String MC = "mc";
	public static final String LO = "lo";
	public static final String IM = "im";
	public static final String SS = "ss";
	public static final String PN = "pn";
	
	public static final String AK = "ak";
	public static final String AID = "aid";
	public static final String CHANNEL ="ch";
	public static final String PO = "po";
	public static final String DATE = "date";
	
	public static final String APP_PN = "app";
	public static final String APP_SIZE = "appSize";
	public static final String APP_NAME = "appName";
	public static final String PACKAGE_NAME = "packageName";
	
	public static final String APP_CLOSE = "unclose";
}

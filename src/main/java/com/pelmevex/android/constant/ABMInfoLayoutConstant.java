/*
 * Fixed layout values: image resolution strings, grid and page sizes per channel, and text sizes
 * for detail pages.
 */
package com.pelmevex.android.constant;

/**
 * 布局使用的常量
 * 
 */
public interface ABMInfoLayoutConstant {

	/**
	 * 分辨率相关
	 */
	public static final String RESOLUTION_ORIGINAL = "original";
	/**
	 * Values are width x height with a lowercase x, even where the constant name uses an uppercase
	 * X.
	 */
	public static final String RESOLUTION_200x200 = "200x200";
	public static final String RESOLUTION_100X100 = "100x100";
	public static final String RESOLUTION_60X60 = "60x60";
	public static final String RESOLUTION_50X50 = "50x50";
	public static final String RESOLUTION_240X320 = "240x320";
	public static final String RESOLUTION_320X480 = "320x480";
	public static final String RESOLUTION_480x800 = "480x800";

	/**
	 * 状态栏高度
	 */
	public static final int STATUS_BAR_DIP = 30;
	
	
	/**
	 * 频道1相关
	 */
	public static final int CHANNEL1_ROWS = 4;
	/**
	 * With CHANNEL1_ROWS of 4, a channel one grid holds 4 × 2 = 8 cells.
	 */
	public static final int CHANNEL1_COLUMN = 2;

	/**
	 * 频道3相关
	 */
	public static final int LIST3_PAGESIZE = 6;
	public static final int LIST3_CACHEPAGE = 6;
	public static final int LIST3_SPECIAL_HEIGHT = 120;
	public static final int LIST3_ITEM_NOTITLE_HEIGHT = 12;
	public static final int LIST3_SPECIAL_ICON_HEIGHT = 150;

	public static final int CHANNEL3_PAGESIZE = 8;
	/**
	 * Despite its name this is 20; MCConstant.PAGE_SIZE_50 is 50, so check which interface a
	 * caller resolves.
	 */
	public static final int PAGE_SIZE_50 = 20;

	/**
	 * 详细页面
	 */
	public static final int DETAIL_TITLE_TEXTSIZE = 22;
	/**
	 * Sizes descend from title 22 to content 18 to quote 16, so quoted text renders smallest.
	 */
	public static final int DETAIL_CONTENT_TEXTSIZE = 18;
	public static final int DETAIL_CONTENT_QUOTE_TEXTSIZE = 16;

	/**
	 * 评论相关
	 */
	public static final int COMMENTS_PAGESIZE = 20;
}

/*
 * Key names of the three id lists in the config JSON.
 */
package com.pelmevex.android.constant;

/****   
 * 
 *	与服务器返回的config.json（bbs说的sdkid，新闻说的infoid） json相关的常量
 *
 */
public interface ConfigConstant {

	public static final String LIST_IDS = "listIds";// bbs中说的对应频道宫格点进去后的列表
	public static final String DETAIL_IDS = "detailIds";// bbs中说的评论ids
	public static final String CHANNEL_IDS = "channelIds";

}

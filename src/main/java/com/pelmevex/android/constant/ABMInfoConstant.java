/*
 * Intent extra keys and their accepted values for passing info topics, posts, boards, forums and
 * image lists between screens.
 */
package com.pelmevex.android.constant;

/***
 * 
 * info constant类
 * 
 */
public interface ABMInfoConstant {

	public static final String PIC_GIF = "gif";
	/**
	 * Key whose value is one of SOURCE_FAVOR, SOURCE_CHANNEL or SOURCE_REPLY and records which
	 * screen started the target.
	 */
	public static final String INTENT_SOURCE = "source";
	public static final String SOURCE_FAVOR = "favor";
	public static final String SOURCE_CHANNEL = "channel";
	public static final String SOURCE_REPLY = "reply";

	public static final String INTENT_INFOTOPICMODEL = "infoTopicModel";
	public static final String INTENT_INFOPOSTMODEL = "infoPostModel";
	public static final String INTENT_REPLIESNUM = "repliesNum";
	public static final String INTENT_BOARDMODEL = "boardModel";
	public static final String INTENT_FORUMMODEL = "forumModel";
	public static final String INTENT_IMAGEINDEX = "imageIndex";
	public static final String INTENT_IMAGEURLLIST = "imageUrlList";

}

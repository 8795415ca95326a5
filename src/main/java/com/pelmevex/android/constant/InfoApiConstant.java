/*
 * JSON field names read from news items and from microblog status objects, including a nested
 * retweeted status.
 */
package com.pelmevex.android.constant;

public interface InfoApiConstant {

	// ----news JsonFields
	public static final String BASE_URL = "baseurl";
	public static final String IMAGE_URL = "image_url";
	public static final String LINK = "link";
	public static final String SOURCE_NAME = "source_name";
	public static final String FAVOR_NUM = "favor_num";
	public static final String IS_FAVORS = "is_favors";
	public static final String SHARE_NUM = "share_num";
	public static final String REPLIES = "replies";

	// -----------------微博相关-------------------------
	public static final String WEIBO_CREATEDAT = "created_at";
	public static final String WEIBO_USER = "user";
	public static final String WEIBO_ID = "id";
	public static final String WEIBO_SOURCE = "source";
	public static final String WEIBO_NAME = "name";
	public static final String WEIBO_PROFILEIMAGEURL = "profile_image_url";

	/**
	 * Three image keys per status: thumbnail, middle-size and original picture URLs.
	 */
	public static final String WEIBO_THUMBNAILPIC = "thumbnail_pic";
	public static final String WEIBO_BMIDDLEPIC = "bmiddle_pic";
	public static final String WEIBO_ORIGINALPIC = "original_pic";

	public static final String WEIBO_TEXT = "text";

	// 转发微博的结构和字段与原微博相同
	public static final String WEIBO_RETWEETED_STATUS = "retweeted_status";

	/**
	 * These strings equal the top-level WEIBO_* keys; read them from the object under
	 * WEIBO_RETWEETED_STATUS, because the same lookup on the outer object returns the original
	 * post's values.
	 */
	public static final String WEIBO_RETWEETED_TEXT= "text";
	public static final String WEIBO_RETWEETED_USER = "user";
	public static final String WEIBO_RETWEETED_ID = "id";
	public static final String WEIBO_RETWEETED_SOURCE = "source";
	public static final String WEIBO_RETWEETED_NAME = "name";
	public static final String WEIBO_RETWEETED_PROFILEIMAGEURL = "profile_image_url";
	
	public static final String WEIBO_RETWEETED_CREATEDAT = "created_at";
	public static final String WEIBO_RETWEETED_THUMBNAILPIC = "thumbnail_pic";
	public static final String WEIBO_RETWEETED_BMIDDLEPIC = "bmiddle_pic";
	public static final String WEIBO_RETWEETED_ORIGINALPIC = "original_pic";

}

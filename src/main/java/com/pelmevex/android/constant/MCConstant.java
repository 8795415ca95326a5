/*
 * Shared keys and codes for intent extras, list position ids, paging, user fields, login limits,
 * image handling, sharing, blacklist and message states. Numeric codes come in small groups that
 * each form their own value space, so equal numbers from different groups carry unrelated
 * meanings.
 */
package com.pelmevex.android.constant;

/***
 * 
 * A set of constants.
 *
 */
public interface MCConstant {	
	
	
    public static final String GO_PARAM = "goParam";
    public static final String INFOR="infor";
    /**
     * Page size for ordinary lists; PAGE_SIZE_50 below is the larger size.
     */
    public static final int DEFAULT_PAGE_SIZE = 20;
    
    /**
     * 3001 -3099
     */
    public static final int COMMENT_LIST_POSITION = 3001;
    public static final int INFO_DETAIL_POSITION_TWO = 3011;
    public static final int INFO_DETAIL_POSITION_ONE = 3012;
    public static final int MY_LOVE_POSITION = 3021;
    public static final int MY_COMMENT_POSITION = 3031;
    
    /**
     * 3040 -3050
     */
    public static final int INFO_LIST2_POSITION = 3041;
    
    /**
     * A class implementing both this interface and ABMInfoLayoutConstant gets an
     * ambiguous-reference compile error on an unqualified PAGE_SIZE_50, since the two values
     * differ (50 and 20).
     */
    public static final int PAGE_SIZE_50 = 50;
	
	//extra
	public static final String USER_ID = "userId"; 
	public static final String TO_REPLYID = "toReplyId";
	public static final String BOARD_ID = "boardId";
	public static final String TOPIC_ID = "topicId";
	public static final String ANNOUNCE_ID = "announceId";
	public static final String TOPIC_USER_ID = "topicUserId";
	public static final String USER_INFO_MODEL = "userInfoModel";
	
	public static final String POSTS_USER_LIST = "postsUserList";
	public static final String USER_EMAIL = "email";
	public static final String USER_GENDER = "gender";
	public static final String PLATFORM_ID = "platformId";
	public static final String INIT_SHOW_NAV = "initShowNav";
	
	public static final String TAG = "tag";
	/**
	 * Value paired with the INIT_SHOW_NAV extra: 0 hides the navigation, 1 shows it.
	 */
	public static final int NAV_HIDE = 0; //隐藏
	public static final int NAV_SHOW = 1; //显示
	
	public static final String USER_ICON = "icon";
	public static final String USER_NICK_NAME = "nickname";
	
	public static final String VERSION = "1.0.1";
	
	//message
	public static final String CHAT_USER_ID = "chatUserId";
	public static final String EXHIBITION_USER_MY = "user_my";
	public static final String EXHIBITION_COMMENT_LIST = "comment_list";
	
	//Notice 1:普通消息 2:更新
	public static final int ORDINARY_NOTICE_TYPE = 1;
	public static final int UPDATE_NOTICE_TYPE = 2;
	
	//user gender
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 0;
	public static final int GENDER_NONE = -1;
	
	//login const
	public static final int emailMaxLen = 64;
	public static final int pwdMaxLen = 20;
	public static final int pwdMinLen = 6;
    
    //image
    public static final String IMAGE_URL = "imageUrl";
    public static final String THUMBNAIL_IMAGE_URL = "thumbnailImageUrl";
    public static final String IMAGE_POSTION = "position";
    /**
     * Fixed file names, so every camera capture and every compressed image uses the same path.
     */
    public static final String MOB_CAMERA_FILE_NAME = "brasanix_gallery_camera_img.jpg";
    public static final String MOB_COMPRESS_FILE_NAME = "brasanix_gallery_compress_img.jpg";
    public static final String RICH_IMAGE_LIST = "richImageList";
    /**
     * CONTENT_TEXT/CONTENT_IMG and TAKE_PHOTO/LOCAL_PHOTO both use 1, so CONTENT_IMG and
     * TAKE_PHOTO are equal and must not be compared across groups.
     */
    public static final int CONTENT_TEXT = 0;
	public static final int CONTENT_IMG = 1;
	public static final int TAKE_PHOTO = 1;
	public static final int LOCAL_PHOTO = 2;
	
	//share
	public static final int SHARE_CONTENT_LENGTH = 70;
	
	public static final int AD_NUM = 3;
	public static final String BOARD_NAME = "boardName";
	//black list
	public static final int UN_BLACK_STATE = 0;
	public static final int BLACK_STATE = 1;
	
	public static final String BASE_URL = "baseUrl";
	
	//Chat
	public static final String CHAT_USER_NICKNAME = "chatUserNickname";
	public static final int APP_SIZE_VALUE = 5;
	//message
	public static final int MSG_CHAT_ROOM_ID = 1; //聊天室的消息id
	public static final int MSG_USER_LIST_ID = 0; //站内信收件箱
	public static final String MSG_FRAGMENT_ID = "msgFragmentID"; //页面切换的id号
	public static final String IS_STAR_HEAR_BEAT_SERVICE = "isStartHeartBeatService";//是否开启短消息的服务
	public static final String KEY_WORD = "keyword";
	public static final int SEARCH_KEYWORD_MAX_NUM = 10;
	public static final String IS_QUOTE_TOPIC = "isQuoteTopic";
	
	/**
	 * Send state codes: negative values mean still sending (-1) or failed (-2), and 0 means sent.
	 */
	public static final int SEND_MESSAGE_LOADING = -1; //发表中
	public static final int SEND_MESSAGE_FAIL = -2; //发表失败
	public static final int SEND_MESSAGE_SUCC = 0; //发表成功
	
	public static final String BLACK_USER_STATUS = "blackUserStatus";
	public static final String TYPE = "type";
	
}

/*
 * Channel ids 1 to 5, the extra key that carries a channel id, and a relative request path prefix.
 */
package com.pelmevex.android.constant;

/**
 * 频道ID，按照应用中的频道顺序配置
 * CHANNEL_ONE_ID -> CHANNEL_FIVE_ID
 */
public interface ABMConstant {

    public static final int CHANNEL_ONE_ID = 1;
    public static final int CHANNEL_TWO_ID = 2;
    public static final int CHANNEL_THREE_ID = 3;
    public static final int CHANNEL_FOUR_ID = 4;
    public static final int CHANNEL_FIVE_ID = 5;
    public static final String CHANNEL_ID = "channelId";
    
    /**
     * Relative path ending in a slash, so a resource name can be appended directly.
     */
    public static final String REQUEST_URL = "infosdk/";
    
}

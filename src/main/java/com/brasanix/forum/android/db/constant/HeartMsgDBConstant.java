package com.brasanix.forum.android.db.constant;

/**
 * Tables t_heart_beat and t_message; the SQL is written in HeartMsgDBUtil.
 */
public interface HeartMsgDBConstant {

}

package com.brasanix.forum.android.db.constant;

/**
 * The forum database file is "mcForum.db" (per user for the heartbeat tables); the utils write
 * their SQL as literals.
 */
public interface BaseDBConstant {

}

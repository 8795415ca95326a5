package com.brasanix.forum.android.db.constant;

/**
 * Table t_user of the logged-in users; the SQL is written in UserDBUtil.
 */
public interface UserDBConstant {

}

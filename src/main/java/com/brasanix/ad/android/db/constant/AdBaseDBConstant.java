package com.brasanix.ad.android.db.constant;

/**
 * Marks the ad database utils. BaseDBUtil names its database ("mcAd.db", version 2) itself, and
 * the tables and columns are in AdTableConstant.
 */
public interface AdBaseDBConstant {
}

package com.brasanix.ad.android.util;

/**
 * Log helper of the ad SDK; the same as the forum one.
 */
public class MCLogUtil extends com.brasanix.forum.android.util.MCLogUtil {
}

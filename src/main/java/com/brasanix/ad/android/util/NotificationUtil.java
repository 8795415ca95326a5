package com.brasanix.ad.android.util;

import com.brasanix.ad.android.constant.MCAdConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out notification ids per key, from NOTIFICATION_DEFAULT_ID up to NOTIFICATION_MAX_ID and
 * round again.
 */
public class NotificationUtil implements MCAdConstant {

	private static NotificationUtil notificationUtil = null;

	private Map<String, Integer> ids = new HashMap<String, Integer>();
	/**
	 * Starts one below the first id, so the first add returns NOTIFICATION_DEFAULT_ID.
	 */
	private int lastId = NOTIFICATION_DEFAULT_ID - 1;

	public static synchronized NotificationUtil getNotification() {
		if (notificationUtil == null) {
			notificationUtil = new NotificationUtil();
		}
		return notificationUtil;
	}

	/**
	 * The id given to the key, or -1.
	 */
	public synchronized int get(String key) {
		Integer id = ids.get(key);
		return id == null ? -1 : id;
	}

	/**
	 * Gives the key the next id and returns it.
	 */
	public synchronized int add(String key) {
		// After NOTIFICATION_MAX_ID it wraps back to NOTIFICATION_DEFAULT_ID, so a new key may get
		// an id that an older key still holds.
		lastId = lastId >= NOTIFICATION_MAX_ID ? NOTIFICATION_DEFAULT_ID : lastId + 1;
		// Adding a key again gives it a new id and drops its old one.
		ids.put(key, lastId);
		return lastId;
	}
}

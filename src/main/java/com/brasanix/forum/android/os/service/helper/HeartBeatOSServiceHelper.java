package com.brasanix.forum.android.os.service.helper;

import android.content.Context;
import android.content.Intent;

import com.brasanix.forum.android.os.service.HeartMsgOSService;

/**
 * Starts and stops the heartbeat service.
 */
public class HeartBeatOSServiceHelper {

	/**
	 * The icon is handed on to the service's broadcasts.
	 */
	public static void startHeartBeatService(Context context, int appIconResId) {
		Intent intent = new Intent(context, HeartMsgOSService.class);
		intent.putExtra(HeartMsgOSService.APP_ICON_GET_INTENT, appIconResId);
		context.startService(intent);
	}

	public static void stopHeartBeatService(Context context) {
		context.stopService(new Intent(context, HeartMsgOSService.class));
	}
}

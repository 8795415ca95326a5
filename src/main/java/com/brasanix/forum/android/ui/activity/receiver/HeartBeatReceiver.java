package com.brasanix.forum.android.ui.activity.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brasanix.ad.android.util.MCAdResource;
import com.brasanix.forum.android.os.service.HeartMsgOSService;

/**
 * Receives the counts the heartbeat service broadcasts (action package name +
 * HeartMsgOSService.SERVER_NOTIFICATION_MSG) and tells of each non-zero one in a notification
 * that opens the app.
 */
public class HeartBeatReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 0 means none was sent, so the app's own icon is used.
		int icon = intent.getIntExtra(HeartMsgOSService.APP_ICON_SEND_INTENT, 0);
		if (icon == 0) {
			icon = context.getApplicationInfo().icon;
		}
		// The ids 1, 2 and 3 are fixed per kind, so a new count replaces that kind's earlier
		// notification instead of adding another.
		notify(context, icon, 1, "reply",
				intent.getIntExtra(HeartMsgOSService.REPLY_NOTICE_NUM, 0));
		notify(context, icon, 2, "msg",
				intent.getIntExtra(HeartMsgOSService.MSG_TOTAL_NUM, 0));
		notify(context, icon, 3, "at",
				intent.getIntExtra(HeartMsgOSService.RELATIONAL_NOTICE_NUM, 0));
	}

	/**
	 * Shows (or replaces) notification id with the strings heart_beat_KIND_title and
	 * heart_beat_KIND_content, the latter filled with the count; nothing when count is 0.
	 */
	private void notify(Context context, int icon, int id, String kind, int count) {
		// Negative counts are skipped as well.
		if (count <= 0) {
			return;
		}
		MCAdResource resource = MCAdResource.getInstance(context);
		// Strings are looked up by name, e.g. kind "msg" gives heart_beat_msg_title.
		String title = context.getString(resource.getStringId("heart_beat_" + kind + "_title"));
		String content = context.getString(
				resource.getStringId("heart_beat_" + kind + "_content"), count);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// The id doubles as request code, so each kind keeps its own PendingIntent;
		// FLAG_UPDATE_CURRENT refreshes an existing one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, launch,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification(icon, title, System.currentTimeMillis());
		// The notification is removed once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, title, content, contentIntent);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, notification);
	}
}

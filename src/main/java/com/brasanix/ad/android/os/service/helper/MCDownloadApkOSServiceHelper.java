package com.brasanix.ad.android.os.service.helper;

import android.content.Context;
import android.content.Intent;

import com.brasanix.ad.android.os.service.MCDownloadApkOSService;

/**
 * Starts the service that runs the queued apk downloads.
 */
public class MCDownloadApkOSServiceHelper {

	public static void startService(Context context) {
		// Starting a service that is already running only delivers another start command; it does
		// not create a second instance.
		context.startService(new Intent(context, MCDownloadApkOSService.class));
	}
}

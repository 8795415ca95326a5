/*
 * Handles the retry broadcast from a failed-download notification by wrapping the model from its
 * reload_info_model extra in a new download thread and queuing it with MCDownloadApkOSService.
 */
package com.brasanix.ad.android.ui.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.os.service.MCDownloadApkOSService;
import com.brasanix.ad.android.service.impl.AdDownloadFileThread;
import com.brasanix.ad.android.util.MCLogUtil;

public class AdNotificationReceiver extends BroadcastReceiver implements MCAdConstant {
    /**
     * Appended to the app's package name to form the broadcast action; both the registration and
     * the retry intent use that combined string.
     */
    public static String NOTIFICATION_RECEIVER = "com.brasanix.ad.android.ui.activity.receiver.notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        MCLogUtil.e("", "AdNotificationReceiver");
        if (intent != null) {
            MCLogUtil.e("", "AdNotificationReceiver");
            AdApkModel adApkModel = (AdApkModel) intent.getSerializableExtra("reload_info_model");
            AdDownloadFileThread downloadFileThread = new AdDownloadFileThread(context, adApkModel);
            MCDownloadApkOSService.addThread(downloadFileThread);
        }
    }
}

/*
 * Turns download broadcasts into a status-bar notification and finishes or fails an ad apk
 * download. The constructor builds one Notification and one RemoteViews that every broadcast
 * updates, and each download is shown under its model's notificationId. A progress broadcast
 * redraws the title, text and bar. A finish cancels the notification, saves the model, starts a
 * follow-up downloadAd task and opens the installer. A failure saves the model and shows a retry
 * button that sends the broadcast handled by AdNotificationReceiver.
 */
package com.brasanix.ad.android.ui.activity.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.util.ApkUtil;
import com.brasanix.ad.android.util.DownloadUtil;
import com.brasanix.ad.android.util.MCAdResource;
import com.brasanix.ad.android.util.MCLibIOUtil;
import com.brasanix.ad.android.util.MCStringBundleUtil;

public class AdUpdateReceiver extends BroadcastReceiver implements MCAdConstant {
    private NotificationManager nm;
    private Notification notification;
    private RemoteViews views;
    private MCAdResource adResource;
    /**
     * Directory for downloaded apks; a model's file is this path followed by its
     * getMD5DownloadLink value.
     */
    private String apkDirPath;
    private String apkPath;
    private AdService adService;

    public AdUpdateReceiver(Context context) {
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Shared by all downloads, so a field set in one case, such as flags, stays until another
        // case changes it.
        notification = new Notification(0, "", System.currentTimeMillis());
        adResource = MCAdResource.getInstance(context);
        adService = new AdServiceImpl(context);
        apkDirPath = MCLibIOUtil.getBaseLocalLocation(context) + DownloadUtil.APK_DOWNLOAD_DIR;
        notification.icon = android.R.drawable.stat_sys_download;
        String tickerText = context.getResources().getString(adResource.getStringId("mc_ad_download_ticker_text"));
        notification.tickerText = tickerText;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_LIGHTS;
        views = new RemoteViews(context.getPackageName(),
                adResource.getLayoutId("mc_ad_download_notification"));
        // The retry button starts hidden and is shown only by the failure case.
        views.setViewVisibility(adResource.getViewId("mc_ad_download_refresh_btn"),
                View.GONE);
        notification.contentView = views;
        // Built from an empty Intent; the failure case replaces it with the retry broadcast.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, "", "", contentIntent);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Missing int extras read as 0. The model extra must be present, because its URL and
            // notification id are read before the switch.
            int type = intent.getIntExtra("downloadType", 0);
            int percent = intent.getIntExtra("downloadPercent", 0);
            int speed = intent.getIntExtra("downloadSpeed", 0);
            AdApkModel adApkModel = (AdApkModel) intent
                    .getSerializableExtra("downloadAdApkModel");
            // Read before the switch because updateAdApkModel overwrites the model's URL with the
            // MD5 download link. The failure case restores this value so that a retry downloads
            // from the real URL.
            String downloadUrl = adApkModel.getApkDLUrl();
            int notificationId = adApkModel.getNotificationId();
            apkPath = apkDirPath + adApkModel.getMD5DownloadLink();
            switch (type) {
                case DOWNLOAD_ING:
                    String title = MCStringBundleUtil.resolveString(adResource
                            .getStringId("mc_ad_download_title"),
                            adApkModel.getDownloadName(), context);
                    views.setTextViewText(adResource
                            .getViewId("mc_ad_download_title"), title);
                    // For example, percent 40 and speed 120 fill the template with "40" and "120",
                    // and the bar is set to 40 of 100.
                    String progressTxt = MCStringBundleUtil.resolveString(adResource
                            .getStringId("mc_ad_download_progress"), new String[]{String
                            .valueOf(percent), String.valueOf(speed)}, context);
                    views.setTextViewText(adResource
                                    .getViewId("mc_ad_download_progress_txt"),
                            progressTxt);
                    views.setProgressBar(adResource
                            .getViewId("mc_ad_download_progressBar"), 100, percent,
                            false);
                    // a failure before may have shown the refresh button and made it cancelable
                    views.setViewVisibility(adResource
                            .getViewId("mc_ad_download_refresh_btn"), View.GONE);
                    notification.flags = Notification.FLAG_ONGOING_EVENT;
                    notification.contentView = views;
                    // Notifying with the model's id replaces that download's earlier notification
                    // instead of adding a new one.
                    nm.notify(notificationId, notification);
                    break;
                case DOWNLOAD_FINISH:
                    nm.cancel(notificationId);
                    adApkModel.setApkDLStatus(APK_STATUS_OVER);
                    // The package name is read from the downloaded apk file and kept only when
                    // found, so the saved record carries the installed app's package name.
                    String packageName = ApkUtil.getPackageName(context, apkPath);
                    if (packageName != null) {
                        adApkModel.setAppPackName(packageName);
                    }
                    // Saved with the MD5 download link in its URL field, which DownloadAsyncTask
                    // then uses to read the record back.
                    updateAdApkModel(adApkModel, adApkModel.getMD5DownloadLink());
                    new DownloadAsyncTask().execute(adApkModel.getMD5DownloadLink());
                    ApkUtil.installApk(context, apkPath);
                    break;
                case DOWNLOAD_FAIL:
                    adApkModel.setApkDLStatus(APK_STATUS_OVER);
                    updateAdApkModel(adApkModel, adApkModel.getMD5DownloadLink());
                    String reTitle = MCStringBundleUtil.resolveString(adResource
                            .getStringId("mc_ad_redownload_title"),
                            adApkModel.getDownloadName(), context);
                    views.setTextViewText(adResource
                            .getViewId("mc_ad_download_title"), reTitle);
                    views.setTextViewText(adResource
                                    .getViewId("mc_ad_download_progress_txt"),
                            context.getResources().getString(
                                    adResource.getStringId("mc_ad_download_check")));
                    views.setViewVisibility(adResource
                            .getViewId("mc_ad_download_refresh_btn"), View.VISIBLE);
                    // Lets the user dismiss the failure notification.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    Intent reloadIntent = new Intent(
                            context.getPackageName() + AdNotificationReceiver.NOTIFICATION_RECEIVER);
                    adApkModel.setApkDLUrl(downloadUrl);
                    reloadIntent.putExtra("reload_info_model", adApkModel);
                    // Using notificationId as the request code keeps one retry intent per
                    // download, and FLAG_CANCEL_CURRENT replaces an older one so its extras carry
                    // the current model.
                    PendingIntent contentIntent = PendingIntent
                            .getBroadcast(context, notificationId, reloadIntent,
                                    PendingIntent.FLAG_CANCEL_CURRENT);
                    views.setOnClickPendingIntent(adResource
                            .getViewId("mc_ad_download_refresh_btn"), contentIntent);
                    notification.setLatestEventInfo(context, "", "", contentIntent);
                    notification.contentView = views;
                    nm.notify(notificationId, notification);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes apkDLUrl into the model's URL field before saving; both callers pass the MD5 download
     * link.
     */
    private void updateAdApkModel(AdApkModel adApkModel, String apkDLUrl) {
        adApkModel.setApkDLUrl(apkDLUrl);
        adService.udpateAdDLApkModel(adApkModel);
    }

    private class DownloadAsyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            // Runs off the main thread. A link with no record is skipped, and a found record goes
            // to downloadAd with false.
            String MD5DownloadUrl = params[0];
            AdApkModel adApkModel = adService.getDLAdApkModelByUrl(MD5DownloadUrl);
            if (adApkModel != null) {
                adService.downloadAd(adApkModel, false);
            }
            return null;
        }
    }
}

/*
 * Runs once per advertised APK to decide whether it still needs downloading. It connects to the
 * model's URL only to read the content length. It then asks DownloadUtil whether a file of that
 * length already sits at the local path named by the MD5 link. If not, the model is saved as
 * downloading, a zero-progress notification is posted and the model is queued with
 * MCDLApkOSService. If so, the model is saved as finished, with the package name read from the
 * file, and installation starts. The constructor prepares the notification so run only fills it
 * in.
 */
package com.brasanix.ad.android.service.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.brasanix.ad.android.api.util.HttpClientUtil;
import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.os.service.MCDLApkOSService;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.util.ApkUtil;
import com.brasanix.ad.android.util.DownloadUtil;
import com.brasanix.ad.android.util.MCAdResource;
import com.brasanix.ad.android.util.MCLibIOUtil;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.ad.android.util.MCStringBundleUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检测广告文件是否存在本地
 * 
 * 
 */
public class AdCheckApkThread extends Thread implements MCAdConstant {

    private String apkDirPath;
    private String apkPath;
    /**
     * The original download URL. saveDLAdApkModel overwrites the model's URL with the MD5 link
     * before the download is queued, so the URL is kept here.
     */
    private String downloadUrl;
    private AdApkModel adApkModel;
    private AdService adService;
    private NotificationManager nm;
    private Notification notification;
    private Context context;
    private HttpURLConnection conn = null;
    private MCAdResource adResource;
    private RemoteViews views;

    public AdCheckApkThread(Context context, AdApkModel adApkModel) {
        this.context = context;
        this.adApkModel = adApkModel;

        nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(0, "", System.currentTimeMillis());

        adResource = MCAdResource.getInstance(context);
        adService = new AdServiceImpl(context);

        apkDirPath = MCLibIOUtil.getBaseLocalLocation(context)
                + DownloadUtil.APK_DOWNLOAD_DIR;
        // The local file is named by the MD5 link, and the same path is used for the existence
        // check, the package-name read and the install.
        apkPath = apkDirPath + adApkModel.getMD5DownloadLink();
        downloadUrl = adApkModel.getApkDLUrl();
        notification.icon = android.R.drawable.stat_sys_download;

        String tickerText = context.getResources().getString(
                adResource.getStringId("mc_ad_download_ticker_text"));
        notification.tickerText = tickerText;
        // An ongoing notification cannot be swiped away by the user; it stays until code cancels
        // it.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_LIGHTS;

        views = new RemoteViews(context.getPackageName(),
                adResource.getLayoutId("mc_ad_download_notification"));
        // The refresh button stays hidden while the progress view is shown.
        views.setViewVisibility(
                adResource.getViewId("mc_ad_download_refresh_btn"), View.GONE);
        notification.contentView = views;
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        // setLatestEventInfo installs its own standard content view and sets the content intent,
        // which is why initNotification assigns views back to contentView before posting.
        notification
                .setLatestEventInfo(context, "", "", contentIntent);

    }

    @Override
    public synchronized void start() {
        super.start();
    }

    @Override
    public void run() {
        try {
            conn = HttpClientUtil.getNewHttpURLConnection(new URL(
                    adApkModel.getApkDLUrl()), context);
            conn.setDoInput(true);
            // Both timeouts are 50000 ms, that is 50 seconds.
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.connect();

            // HttpURLConnection gives -1 when the server sends no length; the value reaches
            // isExistFile unchanged.
            long contentLength = conn.getContentLength();
            int status = DownloadUtil.isExistFile(context, apkPath,
                    contentLength);
            //apk 不存在
            if (status == DOWNLOAD_APK_NO_EXIST) {
                // Order matters here. Saving first stores the MD5 link as the URL, so the real URL
                // is restored from downloadUrl before the model reaches the download service.
                // Status values other than the two checked do nothing.
                adApkModel.setApkDLStatus(APK_STATUS_ING);
                saveDLAdApkModel(adApkModel);
                initNotification();
                adApkModel.setApkDLUrl(downloadUrl);
                MCLogUtil.e("", "APK未下载完成");
                MCDLApkOSService.addAdApkModel(adApkModel);
            } else if (status == DOWNLOAD_APK_EXIST) {
                MCLogUtil.e("", "APK下载完成");
                //apk 已下载完成
                adApkModel.setApkDLStatus(APK_STATUS_OVER);
                // If the package name cannot be read from the file, the model keeps its previous
                // name.
                String packageName = ApkUtil.getPackageName(context, apkPath);
                if (packageName != null) {
                    adApkModel.setAppPackName(packageName);
                }
                saveDLAdApkModel(adApkModel);
                // In this branch the model still carries the MD5 link as its URL after saving.
                ApkUtil.installApk(context, apkPath);
            }

        } catch (Exception e) {
        } finally {
            // Exceptions are swallowed, but the connection is closed whether the check succeeded
            // or failed.
            if (conn != null) conn.disconnect();
        }
    }

    public void destroy() {
    }

    private void initNotification() {
        String apkName = MCStringBundleUtil.resolveString(
                adResource.getStringId("mc_ad_download_title"),
                adApkModel.getDownloadName(), context);
        views.setTextViewText(adResource.getViewId("mc_ad_download_title"),
                apkName);
        String progressText = MCStringBundleUtil.resolveString(
                adResource.getStringId("mc_ad_download_progress"), new String[]{
                        "0", "0"}, context);
        views.setTextViewText(
                adResource.getViewId("mc_ad_download_progress_txt"),
                progressText);
        // Maximum 100, progress 0 and a determinate bar, matching the "0", "0" progress text.
        views.setProgressBar(
                adResource.getViewId("mc_ad_download_progressBar"), 100, 0,
                false);
        notification.contentView = views;
        // Posted under the model's notificationId, so a later notify with the same id replaces
        // this notification.
        nm.notify(adApkModel.getNotificationId(), notification);
    }

    /**
     * 保存DL广告Apk Model
     * 
     * @param adApkModel
     */
    private void saveDLAdApkModel(AdApkModel adApkModel) {
        // Changes the passed model in place. Since run passes the field itself, this.adApkModel's
        // URL becomes the MD5 link.
        adApkModel.setApkDLUrl(adApkModel.getMD5DownloadLink());
        adService.saveDLAdApkModel(adApkModel);
    }
}

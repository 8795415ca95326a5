/*
 * Downloads an APK on a background thread to a path built from the base local location, the APK
 * download directory and the MD5 form of the link, and shows progress in a notification. The
 * constructor reads the model, builds the notification and binds a handler to the constructing
 * thread's looper, so that thread must have a Looper. run() streams the response to disk and posts
 * DOWNLOAD_ING, DOWNLOAD_FINISH or DOWNLOAD_FAIL messages. The handler updates the RemoteViews and
 * saves the model's status through AdService; on finish it installs the APK, and on failure it
 * shows a retry button. The thread and handler share downloadPercent, downloadSpeed and
 * cancelUpdate, which the handler reads when a message arrives rather than taking them from the
 * message.
 */
package com.brasanix.ad.android.service.impl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.brasanix.ad.android.api.util.HttpClientUtil;
import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.ui.activity.receiver.AdNotificationReceiver;
import com.brasanix.ad.android.util.AdServiceUtil;
import com.brasanix.ad.android.util.ApkUtil;
import com.brasanix.ad.android.util.DownloadUtil;
import com.brasanix.ad.android.util.MCAdResource;
import com.brasanix.ad.android.util.MCLibIOUtil;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.ad.android.util.MCStringBundleUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * 应用下载线程类
 * 
 * 
 */
public class AdDownloadFileThread extends Thread implements MCAdConstant {

    private Context context;
    
    private String downloadUrl;
    
    private MyHandler myHandler;
    
    private Notification notification;
    
    private RemoteViews views;
    
    private NotificationManager nm;

    private String apkSDPath;

    private AdApkModel adApkModel;

    /**
     * Set by the handler on finish or failure; after the copy loop, run() posts DOWNLOAD_FINISH
     * only while it is false, and otherwise deletes the written file.
     */
    private boolean cancelUpdate = false;

    /**
     * Last percentage reported to the handler; it only moves forward in steps of at least 3
     * points.
     */
    private int downloadPercent = 0;

    /**
     * Running byte total used for the speed figure; unlike the local localFileSize in run(), it is
     * a field with a public setter.
     */
    private int downloadSize;

    private long startTime;

    private long currentTime;

    private int usedTime;
    
    /**
     * Average speed in KB/s since startTime, truncated by integer division.
     */
    private int downloadSpeed;

    private File tempFile = null;

    private AdService adService;

    /**
     * Used both as the file name on disk and as the key written into the model's apkDLUrl before
     * each save or update.
     */
    private String MD5DownloadUrl;
    
    private int notificationId;
    
    private String downloadName;

    private MCAdResource adResource;
    
    public AdDownloadFileThread(Context context, AdApkModel adApkModel) {
        this.context = context;
        this.adApkModel = adApkModel;
        this.downloadUrl = adApkModel.getApkDLUrl();
        MCLogUtil.e("", "downloadUrl="+downloadUrl);
        this.downloadName = adApkModel.getDownloadName();
        this.notificationId = adApkModel.getNotificationId();
        adService = new AdServiceImpl(context);
        this.MD5DownloadUrl = adApkModel.getMD5DownloadLink();
        MCLogUtil.e("", "notificationId=="+notificationId);
        // Must follow the MD5DownloadUrl assignment, because the path is built from it; initData
        // needs context and downloadName, which are already set.
        initApkSDPath();
        initData(adApkModel);
    }

    private void initApkSDPath() {
        String path = MCLibIOUtil.getBaseLocalLocation(context);
        // Plain string concatenation, so no separator is added between the parts.
        path = path + DownloadUtil.APK_DOWNLOAD_DIR;
        apkSDPath = path + MD5DownloadUrl;
    }

    private void initData(AdApkModel adApkModel) {
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        notification = new Notification(0, "", System.currentTimeMillis());
        adResource = MCAdResource.getInstance(context);

        notification.icon = android.R.drawable.stat_sys_download;
        
        String text = MCStringBundleUtil.resolveString(
                adResource.getStringId("mc_ad_download_title"), downloadName, context);
        notification.tickerText = text;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.when = System.currentTimeMillis();
        notification.defaults = Notification.DEFAULT_LIGHTS;// 提示闪烁灯
        views = new RemoteViews(context.getPackageName(), adResource.getLayoutId("mc_ad_download_notification"));
        // The refresh button stays hidden during a download; only the DOWNLOAD_FAIL branch makes
        // it visible.
        views.setViewVisibility(adResource.getViewId("mc_ad_download_refresh_btn"), View.GONE);
        notification.contentView = views;
        Intent intent = new Intent();
        // The content intent wraps an empty Intent; only the failure branch replaces it with a
        // broadcast to the notification receiver.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, "", "",
                pendingIntent);

        // Handler messages run on the constructing thread's looper, not on this download thread.
        myHandler = new MyHandler(Looper.myLooper(), context);
    }

    @Override
    public synchronized void start() {
        super.start();
    }

    @Override
    public void run() {
        // No Runnable is passed to the Thread constructor, so this call does nothing.
        super.run();
        URL url;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        try {
            // 计算下载速度
            startTime = System.currentTimeMillis();
            url = new URL(downloadUrl);
            conn = HttpClientUtil.getNewHttpURLConnection(url, context);
            conn.setDoInput(true);
            // Both the connect and read waits give up after 20 seconds, and the resulting
            // exception takes the DOWNLOAD_FAIL path.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.connect();
            // 这是需要下载的总长度
            long downloadLength = conn.getContentLength();
            // 本次已读取的字节数
            long localFileSize = 0;
            // 返回输入流
            is = conn.getInputStream();
            if (is != null) {
                // A status other than the two handled values falls through to a fresh download
                // without the first notification or the saved in-progress status.
                int status = DownloadUtil.isExistFile(context, apkSDPath, downloadLength);
                if (status == DOWNLOAD_APK_NO_EXIST) {//不存在
                    adApkModel.setApkDLStatus(APK_STATUS_ING);
                    saveDLAdApkModel(adApkModel);
                    // 第一次直接写入通知栏
                    nm.notify(notificationId, notification);
                    Message message = myHandler.obtainMessage(DOWNLOAD_ING, 0);
                    myHandler.sendMessage(message);
        
                } else if (status == DOWNLOAD_APK_EXIST){//已下载好了
                    adApkModel.setApkDLStatus(APK_STATUS_OVER);
                    String packageName = ApkUtil.getPackageName(context, apkSDPath);
                    MCLogUtil.e("", "packageName="+packageName);
                    if (packageName != null) {
                        adApkModel.setAppPackName(packageName);
                    }
                    saveDLAdApkModel(adApkModel);
                    ApkUtil.installApk(context, apkSDPath);
                    // The return still passes through finally, which closes the stream and
                    // disconnects.
                    return;
                }
                // 输入流的下载
               
                tempFile = new File(apkSDPath);
                // createNewFile returns false if the file exists, but the FileOutputStream below
                // truncates it either way.
                tempFile.createNewFile();
                
                bis = new BufferedInputStream(is);
                fos = new FileOutputStream(tempFile);
                bos = new BufferedOutputStream(fos);

                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                    localFileSize += len;
                    downloadSize += len;
                    // For example, 30,720 of 1,024,000 bytes gives 3, which is 3 above the
                    // starting 0, so it is reported; the next report comes at 6 or more.
                    int percent = (int) ((double) localFileSize / downloadLength * 100);
                    if (percent - downloadPercent >= 3) {
                        downloadPercent = percent;
                        currentTime = System.currentTimeMillis();
                        usedTime = (int) ((currentTime - startTime) / 1000);
                        // Whole seconds are clamped to 1 so the speed division never divides by
                        // zero in the first second.
                        if (usedTime == 0) {
                            usedTime = 1;
                        }
                        MCLogUtil.e("", "precent=="+percent);
                        // 按已用秒数计算平均速度（KB/s）
                        downloadSpeed = downloadSize / usedTime / 1024;
                        Message message = myHandler.obtainMessage(DOWNLOAD_ING, percent);
                        myHandler.sendMessage(message);
                    }
                }
            }
            if (!cancelUpdate) {
                Message message = myHandler.obtainMessage(DOWNLOAD_FINISH, tempFile);
                myHandler.sendMessage(message);
            } else {
                tempFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The message object holds the localized failure text, but the DOWNLOAD_FAIL branch
            // does not read it.
            Message message = myHandler.obtainMessage(DOWNLOAD_FAIL, context.getResources().getString(adResource.getStringId("mc_ad_download_fail")));
            myHandler.sendMessage(message);
        } finally {
            try {
                if (bos != null) {
                    // Flushing and closing the buffered stream first pushes its pending bytes
                    // through to the file stream before that stream is closed.
                    bos.flush();
                    bos.close();
                }
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (is != null)
                    is.close();
                if (bis != null)
                    bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs outside the inner try, so the connection is released even when closing a stream
            // throws.
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * Holds its own context field, which shadows the thread's field inside handleMessage.
     */
    class MyHandler extends Handler {

        private Context context;

        public MyHandler(Looper myLooper, Context context) {
            super(myLooper);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case DOWNLOAD_ING:
                        String text = MCStringBundleUtil.resolveString(
                                adResource.getStringId("mc_ad_download_title"), downloadName, context);
                        // The title is set again on each progress message, because the failure
                        // branch may have changed it to the redownload title.
                        views.setTextViewText(adResource.getViewId("mc_ad_download_title"), text);
                        
                        String progressText = MCStringBundleUtil.resolveString(
                                adResource.getStringId("mc_ad_download_progress"), new String[] {downloadPercent+"", downloadSpeed+""}, context);
                        views.setTextViewText(adResource.getViewId("mc_ad_download_progress_txt"), progressText);
                        views.setProgressBar(adResource.getViewId("mc_ad_download_progressBar"), 100, downloadPercent, false);
                        notification.contentView = views;
                        nm.notify(notificationId, notification);
                        break;
                    case DOWNLOAD_FINISH:
                        // Setting the flag and resetting the percentage here runs on the handler's
                        // looper after run() has already tested cancelUpdate.
                        cancelUpdate = true;
                        downloadPercent = 0;
                        nm.cancel(notificationId);
                        // 设置状态和安装包信息
                        adApkModel.setApkDLStatus(APK_STATUS_OVER);
                        String packageName = ApkUtil.getPackageName(context, apkSDPath);
                        MCLogUtil.e("", "packageName="+packageName);
                        if (packageName != null) {
                            adApkModel.setAppPackName(packageName);
                        }
                        // updateAdApkModel rewrites the model's apkDLUrl to the MD5 key before the
                        // update.
                        updateAdApkModel(adApkModel);
                        // 更新列表
                        adService.getDLAdApkList();
                        // 后台调用下载服务
                        new DownloadAsyncTask().execute(MD5DownloadUrl);
                        // 安装应用程序
                        ApkUtil.installApk(context, apkSDPath);
                        break;
                    case DOWNLOAD_FAIL:
                        cancelUpdate = true;
                        // 设置状态和安装包信息
                        adApkModel.setApkDLStatus(APK_STATUS_OVER);
                        // The failure path records the same APK_STATUS_OVER status as a finished
                        // download.
                        updateAdApkModel(adApkModel);
                        
                        String redownloadTitle = MCStringBundleUtil.resolveString(
                                adResource.getStringId("mc_ad_redownload_title"), downloadName, context);
                        views.setTextViewText(adResource.getViewId("mc_ad_download_title"), redownloadTitle);
                        
                        views.setTextViewText(adResource.getViewId("mc_ad_download_progress_txt"), 
                                context.getResources().getString(adResource.getStringId("mc_ad_download_check")));
                        views.setViewVisibility(adResource.getViewId("mc_ad_download_refresh_btn"),
                                View.VISIBLE);
                        
                        // Replaces the ongoing flag, so the failure notification can be dismissed
                        // and is removed when tapped.
                        notification.flags = Notification.FLAG_AUTO_CANCEL;

                        // The action is the package name plus the receiver's suffix.
                        Intent intent = new Intent(context.getPackageName() + AdNotificationReceiver.NOTIFICATION_RECEIVER);
                        // Puts the real URL back into the model, because updateAdApkModel just
                        // replaced it with the MD5 key, and the retry broadcast carries the model.
                        adApkModel.setApkDLUrl(downloadUrl);
                        intent.putExtra("reload_info_model", adApkModel);
                        
                        // Using notificationId as the request code keeps each download's
                        // PendingIntent separate, and FLAG_CANCEL_CURRENT replaces any earlier one
                        // with the same code.
                        PendingIntent contentIntent = PendingIntent.getBroadcast(context, notificationId,
                                intent, PendingIntent.FLAG_CANCEL_CURRENT);

                        views.setOnClickPendingIntent(adResource.getViewId("mc_ad_download_refresh_btn"), contentIntent);
                        notification.setLatestEventInfo(context, "", "",
                                contentIntent);
                        notification.contentView = views;
                        nm.notify(notificationId, notification);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Written on the download thread and readable from other threads through these accessors.
     */
    public int getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(int downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }
    
    /**
     * Leaves the in-memory model holding the MD5 key in apkDLUrl after the update returns.
     */
    private void updateAdApkModel(AdApkModel adModel) {
        adModel.setApkDLUrl(MD5DownloadUrl);
        adService.udpateAdDLApkModel(adModel);
    }

    /**
     * Used only when a download starts, to store the in-progress record under the MD5 key.
     */
    private void saveDLAdApkModel(AdApkModel adModel) {
        adModel.setApkDLUrl(MD5DownloadUrl);
        adService.saveDLAdApkModel(adModel);
    }
    
    /**
     * Runs the lookup and restart off the handler's thread; its adApkModel and adService locals
     * shadow the thread's fields.
     */
    private class DownloadAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... arg) {
            String adMD5PackName = arg[0];
            AdApkModel adApkModel = adService.getDLAdApkModelByUrl(adMD5PackName);
            if (adApkModel != null) {
                // A different service from the outer AdServiceImpl: it is taken from AdServiceUtil
                // and skipped when null.
                AdService adService = AdServiceUtil.getAdService();
                if (adService != null) {
                    adService.downloadAd(adApkModel, false);
                }
            }
            return null;
        }
    }
}

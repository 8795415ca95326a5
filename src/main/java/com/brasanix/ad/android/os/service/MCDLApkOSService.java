/*
 * Each service instance runs one background thread that waits on a static queue, so models added
 * before the service starts are downloaded once it runs. onCreate registers the progress receiver
 * before it starts that thread. onDestroy interrupts the thread and unregisters the receiver.
 */
package com.brasanix.ad.android.os.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.brasanix.ad.android.api.util.HttpClientUtil;
import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.ui.activity.helper.MCAdLaunchReceiverHelper;
import com.brasanix.ad.android.ui.activity.receiver.AdUpdateReceiver;
import com.brasanix.ad.android.util.DownloadUtil;
import com.brasanix.ad.android.util.MCLibIOUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Downloads, one after another, the apks queued by addAdApkModel (those AdCheckApkThread found
 * incomplete) to the apk folder under their MD5 name, and tells an AdUpdateReceiver, registered
 * under the package name plus UPDATE_RECEIVER, the progress (every 3 %), the end or the failure.
 */
public class MCDLApkOSService extends Service implements MCAdConstant {

	private static final String UPDATE_RECEIVER = "com.brasanix.ad.android.ui.activity.receiver.update";

	/**
	 * Static so that addAdApkModel needs no service instance; the blocking queue lets add and take
	 * run on different threads.
	 */
	private static LinkedBlockingQueue<AdApkModel> adApkModels = new LinkedBlockingQueue<AdApkModel>();

	private AdUpdateReceiver updateReceiver;
	private Thread downloadThread;

	public static void addAdApkModel(AdApkModel adApkModel) {
		adApkModels.add(adApkModel);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		updateReceiver = new AdUpdateReceiver(this);
		// The filter action is the same one that sendUpdate builds, so the receiver gets these
		// broadcasts.
		MCAdLaunchReceiverHelper.registerAppReceiver(this, updateReceiver,
				new IntentFilter(getPackageName() + UPDATE_RECEIVER));
		downloadThread = new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						// take blocks until a model is queued, so downloads run one at a time in
						// queue order.
						download(adApkModels.take());
					}
				} catch (InterruptedException e) {
				}
			}
		};
		downloadThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The interrupt ends the loop when the thread is waiting in take.
		downloadThread.interrupt();
		unregisterReceiver(updateReceiver);
	}

	private void download(AdApkModel adApkModel) {
		String apkPath = MCLibIOUtil.getBaseLocalLocation(this) + DownloadUtil.APK_DOWNLOAD_DIR
				+ adApkModel.getMD5DownloadLink();
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			conn = HttpClientUtil.getNewHttpURLConnection(new URL(adApkModel.getApkDLUrl()), this);
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			long length = conn.getContentLength();
			is = conn.getInputStream();
			os = new FileOutputStream(apkPath);
			long startTime = System.currentTimeMillis();
			long size = 0;
			int percent = 0;
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
				size += len;
				// Example: 30720 of 1024000 bytes gives 3, three points above 0, so a progress
				// broadcast goes out.
				int newPercent = (int) (size * 100 / length);
				if (newPercent - percent >= 3) {
					percent = newPercent;
					sendUpdate(adApkModel, DOWNLOAD_ING, percent, getSpeed(size, startTime));
				}
			}
			// The file is closed before the finish broadcast so that it is complete when the
			// receiver hears of it; os is set to null so finally does not close it again.
			os.close();
			os = null;
			sendUpdate(adApkModel, DOWNLOAD_FINISH, 100, getSpeed(size, startTime));
		} catch (Exception e) {
			// Any failure, such as a failed connect, read or write, reports percent 0 and speed 0.
			sendUpdate(adApkModel, DOWNLOAD_FAIL, 0, 0);
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** KB/s since the start, counting at least one second */
	private int getSpeed(long size, long startTime) {
		// Whole seconds come from integer division: 5242880 bytes after 2.5 s gives 2 s and 2560
		// KB/s, and under one second counts as one.
		long seconds = Math.max(1, (System.currentTimeMillis() - startTime) / 1000);
		return (int) (size / seconds / 1024);
	}

	private void sendUpdate(AdApkModel adApkModel, int type, int percent, int speed) {
		Intent intent = new Intent(getPackageName() + UPDATE_RECEIVER);
		intent.putExtra(DOWNLOAD_TYPE, type);
		intent.putExtra(DOWNLOAD_PERCENT, percent);
		intent.putExtra(DOWNLOAD_SPEED, speed);
		intent.putExtra(DOWNLOAD_AD_APK_MODEL, adApkModel);
		sendBroadcast(intent);
	}
}

/*
 * Polls a network source for notification counts on a background thread while the service runs,
 * and broadcasts the counts when any of them is positive. onCreate builds the single worker thread
 * and the HeartMsgService. Each onStart records the app icon from the intent and starts that
 * thread only if it is not already alive. The loop runs until the stop flag is set or the thread
 * is no longer the one held in heartMsgThread, and onDestroy does both. The poll interval is a
 * static field that a server response can change, so every instance shares it.
 */
package com.brasanix.forum.android.os.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brasanix.forum.android.api.BaseRestfulApiRequester;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.os.service.helper.HeartBeatOSServiceHelper;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.util.DateUtil;
import com.brasanix.forum.android.util.MCLogUtil;

import java.util.List;

public class HeartMsgOSService extends Service {

    /**
     * Turns on the idle check in the worker loop, which asks the helper to stop the service once
     * no API request has been recorded for HEART_BEAT_TIME_OUT milliseconds.
     */
    public static final boolean IS_HEART_BEAT_TIME_OUT = true;
    /**
     * 1000 * 60 * 10 = 600000 ms, compared against the time since
     * BaseRestfulApiRequester.LAST_REQUEST_TIME.
     */
    public static final int HEART_BEAT_TIME_OUT = 1000*60*10; // 10 min
    
    private final String TAG = "HeartBeatOSService";
    /**
     * Volatile so the worker thread sees the null written by stopService on another thread and
     * leaves its loop at the next check.
     */
    private volatile HeartBeatThread heartMsgThread;
    /**
     * Read by the worker at the top of each iteration, so setting it ends polling after the
     * current sleep finishes.
     */
    private volatile boolean isStopMonitorServer = false;
    private HeartMsgService heartMsgService;
    /**
     * Appended to the package name to form the broadcast action, so receivers must register for
     * packageName + this suffix.
     */
    public static final String SERVER_NOTIFICATION_MSG = ".forum.service.heart.beat.notify";
    public static final String REPLY_NOTICE_NUM = "reply_notice_num";
    public static final String MSG_TOTAL_NUM = "msg_total_num";
    public static final String RELATIONAL_NOTICE_NUM = "relational_notice_num";
    public static final String HEART_MSG_LIST = "heartMsgList";
    public static final String APP_ICON_GET_INTENT = "service_app_icon";
    public static final String APP_ICON_SEND_INTENT = "receiver_app_icon";
    /**
     * Icon value passed from the start intent into each broadcast, 0 when the extra is absent.
     */
    private int icon;
    // 15 second
    public static int HEART_BEAT_INTERVAL = 1000 * 15;

    private List<HeartMsgModel> heartMsgList;
    
    public boolean isStopMonitorServer() {
		return isStopMonitorServer;
	}

	public void setStopMonitorServer(boolean isStopMonitorServer) {
		this.isStopMonitorServer = isStopMonitorServer;
	}

	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initService();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The intent can be null when the system restarts the service; icon then keeps its
        // previous value.
        if (intent != null) {
            icon = intent.getIntExtra(APP_ICON_GET_INTENT, 0);
        }
        startService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopService();
    }

    private void initService() {
        heartMsgThread = new HeartBeatThread();
        heartMsgService = new HeartMsgServiceImpl(this);
    }

    private void startService() {
        // onStart can run many times for one service instance, and the isAlive check keeps it from
        // starting the same thread again while it runs.
        if (!heartMsgThread.isAlive()) {
            heartMsgThread.start();
        }
    }

    private void stopService() {
        // Either the flag or the cleared field ends the loop, but only at its next check, so a
        // poll can still finish after this returns.
        this.setStopMonitorServer(true);
        heartMsgThread = null;
    }

    /**
     * heartBeat thread
     *
     */
    private class HeartBeatThread extends Thread {

        @Override
        public void run() {
            try {
                // The identity check also ends any thread that is no longer the one stored in
                // heartMsgThread.
                while (!isStopMonitorServer() && heartMsgThread == Thread.currentThread()) {
                    // LAST_REQUEST_TIME > 0 means at least one API request has been recorded; with
                    // a last request at time T, the stop is requested from T + 600000 ms on.
                    if (BaseRestfulApiRequester.LAST_REQUEST_TIME > 0 && IS_HEART_BEAT_TIME_OUT) {
                        if (DateUtil.getCurrentTime() - BaseRestfulApiRequester.LAST_REQUEST_TIME >= HEART_BEAT_TIME_OUT) {
                            MCLogUtil.i("HeartMsgOSService", "stop heart beat");
                            // The loop does not break here; it keeps polling until the stop flag
                            // is set or heartMsgThread changes.
                            HeartBeatOSServiceHelper.stopHeartBeatService(HeartMsgOSService.this);
                        }
                    }
                    getHeartBeatList();

                    // HEART_BEAT_INTERVAL is read each time, so an interval taken from the latest
                    // response applies to this very sleep.
                    Thread.sleep(HEART_BEAT_INTERVAL);
                }
            } catch (InterruptedException inte) {
                MCLogUtil.e(TAG, inte.getMessage());
            } catch (Exception e) {
                MCLogUtil.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Only the first list element is read; a null or empty result leaves the interval unchanged
     * and sends nothing.
     */
    private void getHeartBeatList() {
        heartMsgList = heartMsgService.getHeartBeatListByNet();
        
        if (heartMsgList == null || heartMsgList.isEmpty()) {
            return;
        }

        int heartBeatTime = heartMsgList.get(0).getHbTime();
        // A zero or negative hbTime keeps the current interval.
        if( heartBeatTime > 0) {
            HEART_BEAT_INTERVAL = heartBeatTime;
        }
        
        int replyNoticeNum = heartMsgList.get(0).getReplyNoticeNum();
        int msgTotalNum = heartMsgList.get(0).getMsgTotalNum();
        int relationalNoticeNum = heartMsgList.get(0).getRelationalNoticeNum();

        // Counts of 0, 2, 0 produce a broadcast; 0, 0, 0 produce none.
        if (replyNoticeNum > 0 || msgTotalNum > 0 || relationalNoticeNum > 0) {
            broadcastToReceiver(replyNoticeNum, msgTotalNum, relationalNoticeNum);
        }
    }

    private void broadcastToReceiver(int replyNoticeNum, int msgTotalNum, int relationalNoticeNum) {
        Intent intent = new Intent(this.getPackageName() + SERVER_NOTIFICATION_MSG);
        intent.putExtra(REPLY_NOTICE_NUM, replyNoticeNum);
        intent.putExtra(MSG_TOTAL_NUM, msgTotalNum);
        intent.putExtra(RELATIONAL_NOTICE_NUM, relationalNoticeNum);
        intent.putExtra(APP_ICON_SEND_INTENT, icon);
        sendBroadcast(intent);
    }
}

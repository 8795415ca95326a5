/*
 * Android service that starts queued download threads from a background monitor. Callers hand
 * AdDownloadFileThread objects to the static addThread. A monitor thread, started from onStart,
 * wakes every HEART_BEAT_INTERVAL milliseconds, starts each queued thread and empties the queue.
 * onDestroy sets a volatile stop flag that the monitor checks once per pass.
 */
package com.brasanix.ad.android.os.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brasanix.ad.android.service.impl.AdDownloadFileThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MCDownloadApkOSService extends Service {

    public static ExecutorService executorThreadPool = Executors
            .newFixedThreadPool(10);
    private volatile boolean isStopMonitorServer = false;
    public static int HEART_BEAT_INTERVAL = 1000;

    private DownloadMonitorThread monitorThread = null;
    /**
     * Static queue shared by addThread and the monitor. Both lock on MCDownloadApkOSService.class,
     * because a static synchronized method uses the class object as its lock.
     */
    private static List<AdDownloadFileThread> downloadFileThreads = null;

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
        startService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopService();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    private void initService() {
        // Assigns a fresh queue, discarding any list addThread created before onCreate.
        downloadFileThreads = new ArrayList<AdDownloadFileThread>();
        monitorThread = new DownloadMonitorThread();
    }

    /**
     * onStart runs on every start request, so the monitor is started only if it is not already
     * alive. A finished Thread cannot be started again, so a terminated monitor is replaced first.
     */
    private void startService() {
        if (!monitorThread.isAlive()) {
            if (monitorThread.getState() == Thread.State.TERMINATED) {
                monitorThread = new DownloadMonitorThread();
            }
            monitorThread.start();
        }
    }

    private void stopService() {
        // The monitor notices the flag after its current sleep, up to HEART_BEAT_INTERVAL ms (1000
        // by default) later; an interrupt during sleep also ends it.
        setStopMonitorServer(true);
        monitorThread = null;
    }

    public boolean isStopMonitorServer() {
        return isStopMonitorServer;
    }

    public void setStopMonitorServer(boolean isStopMonitorServer) {
        this.isStopMonitorServer = isStopMonitorServer;
    }

    public static synchronized void addThread(AdDownloadFileThread thread) {
        if (downloadFileThreads == null) {
            downloadFileThreads = new ArrayList<AdDownloadFileThread>();
        }
        downloadFileThreads.add(thread);
    }

    private class DownloadMonitorThread extends Thread {

        @Override
        public void run() {
            try {
                while (!isStopMonitorServer()) {
                    synchronized (MCDownloadApkOSService.class) {
                        if (downloadFileThreads.size() > 0) {
                            int size = downloadFileThreads.size();
                            // The class lock is held for the whole pass, so addThread waits and
                            // nothing added during the loop is cleared without being started.
                            for (int i = 0; i < size; i++) {
                                downloadFileThreads.get(i).start();
                            }
                            downloadFileThreads.clear();
                        }
                    }
                    Thread.sleep(HEART_BEAT_INTERVAL);
                }
            } catch (InterruptedException e) {
            } catch (Exception e) {
            }
        }
    }
}

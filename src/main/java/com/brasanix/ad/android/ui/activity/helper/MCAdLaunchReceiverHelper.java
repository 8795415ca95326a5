/*
 * Registers, unregisters and re-checks two dynamic receivers on the application context.
 * AdBootReceiver handles package install, removal and replace broadcasts, and
 * AdNotificationReceiver handles the download retry broadcast. getInstance hands out one shared
 * instance, and each receiver object is created once and reused across registrations. A receiver
 * field goes back to null only after a successful unregister, and checkReceiver registers only the
 * receivers whose field is null.
 */
package com.brasanix.ad.android.ui.activity.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.brasanix.ad.android.ui.activity.receiver.AdBootReceiver;
import com.brasanix.ad.android.ui.activity.receiver.AdNotificationReceiver;
import com.brasanix.ad.android.util.MCLogUtil;

/**
 * 广告启动Receiver载入Helper
 */
public class MCAdLaunchReceiverHelper {
    /**
     * Created on the first getInstance call; later calls get it back with the first context,
     * whatever context they pass.
     */
    private static MCAdLaunchReceiverHelper adLaunchReceiverHelper = null;
    private Context context;
    private AdBootReceiver bootReceiver = null;
    private AdNotificationReceiver notificationReceiver = null;

    public MCAdLaunchReceiverHelper(Context context) {
        this.context = context;
    }

    public static MCAdLaunchReceiverHelper getInstance(Context context) {
        if (adLaunchReceiverHelper == null) {
            MCLogUtil.i("adLog", "new MCAdLaunchReceiverHelper instance!");
            adLaunchReceiverHelper = new MCAdLaunchReceiverHelper(context);
        }
        return adLaunchReceiverHelper;
    }

    /**
     * 注册一个或者多个Receiver
     */
    public void registerReceiver() {
        registerBootReceiver();
        registerNotificationReceiver();
    }

    /**
     * 销毁一个或者多个Receiver
     */
    public void unRegisterReceiver() {
        unRegisterBootReceiver();
        unReigsterNotificationReceiver();
    }

    /**
     * 检查所有Receiver工作否,如果不工作则重新载入
     */
    public void checkReceiver() {
        checkBootReceiver();
        checkNotificationReceiver();
    }

    /**
     * 注册广告提升开机安装下载apk启动的Receiver
     */
    private void registerBootReceiver() {
        if (bootReceiver == null) {
            bootReceiver = new AdBootReceiver();
        }
        IntentFilter localIntentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        localIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        localIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        localIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // With a data scheme set, the filter only matches intents whose data uses the package
        // scheme. The package broadcasts carry that data, and AdBootReceiver reads the package
        // name from it.
        localIntentFilter.addDataScheme("package");
        MCLogUtil.i("adLog", "register BootReceiver");
        // Registered on the application context, so the registration does not depend on the
        // lifetime of the caller's Activity.
        context.getApplicationContext().registerReceiver(bootReceiver, localIntentFilter);
    }

    /**
     * 销毁广告提升开机安装下载apk启动的Receiver
     */
    private void unRegisterBootReceiver() {
        if (bootReceiver != null) {
            MCLogUtil.i("adLog", "unregister bootReceiver1");
            try {
                // If unregistering throws, the exception is dropped and the field keeps its
                // receiver, so checkBootReceiver will not register it again.
                context.getApplicationContext().unregisterReceiver(bootReceiver);
                bootReceiver = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * 注册广告提升用于广告apk下载进度通知的Receiver
     */
    private void registerNotificationReceiver() {
        if (notificationReceiver == null) {
            notificationReceiver = new AdNotificationReceiver();

        }
        IntentFilter filter = new IntentFilter();
        // The action is the app's package name followed by NOTIFICATION_RECEIVER. AdUpdateReceiver
        // builds its retry intent from the same string, so both must change together.
        filter.addAction(context.getPackageName() + AdNotificationReceiver.NOTIFICATION_RECEIVER);
        registerAppReceiver(context.getApplicationContext(), notificationReceiver, filter);
    }

    /**
     * Registers a receiver that only the app's own broadcasts (such as its notifications' retry
     * button) reach: from API 33 through the flag, before through a permission only this app holds.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // A null scheduler handler means onReceive runs on the main thread.
            context.registerReceiver(receiver, filter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * 销毁广告提升用于广告apk下载进度通知的Receiver
     */
    private void unReigsterNotificationReceiver() {
        if (notificationReceiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(notificationReceiver);
                notificationReceiver = null;
            } catch (Exception e) {
            }
        }
    }

    private void checkBootReceiver() {
        // Runs only when the receiver was never created or was unregistered successfully, and it
        // rebuilds the same filter as registerBootReceiver.
        if (bootReceiver == null) {
            if (bootReceiver == null) {
                bootReceiver = new AdBootReceiver();
                MCLogUtil.i("adLog", "restart BootReceiver");
            }
            IntentFilter localIntentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            localIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            localIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            localIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            localIntentFilter.addDataScheme("package");
            context.getApplicationContext().registerReceiver(bootReceiver, localIntentFilter);
        }
    }

    private void checkNotificationReceiver() {
        // Follows the same rule as checkBootReceiver and registers through registerAppReceiver, so
        // the retry broadcast keeps the same restriction it had at first registration.
        if (notificationReceiver == null) {
            if (notificationReceiver == null) {
                notificationReceiver = new AdNotificationReceiver();

            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(context.getPackageName() + AdNotificationReceiver.NOTIFICATION_RECEIVER);
            registerAppReceiver(context.getApplicationContext(), notificationReceiver, filter);
        }
    }
}

/*
 * Reacts to a package being installed. If a downloaded ad apk is recorded under that package name,
 * it launches the app and, on a background task, deletes that download record and reports
 * activation. Other actions are only logged.
 */
package com.brasanix.ad.android.ui.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.util.AdServiceUtil;
import com.brasanix.ad.android.util.ApkUtil;
import com.brasanix.ad.android.util.MCLogUtil;

public class AdBootReceiver extends BroadcastReceiver {
    /**
     * Set anew on each onReceive and read later by ActiveAsyncTask.
     */
    private AdService adService;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MCLogUtil.e("", "onReceive name=" + action);
        // The package name is the scheme-specific part of a package: URI; for example,
        // package:com.example.app gives com.example.app.
        String packageName = intent.getData().getSchemeSpecificPart();
        adService = new AdServiceImpl(context);
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {

            AdApkModel adApkModel = getApkModel(packageName);
            if (adApkModel != null) {
                new ActiveAsyncTask().execute(new AdApkModel[]{adApkModel});
                ApkUtil.launchApk(context, packageName);
            }
        }
    }

    private AdApkModel getApkModel(String packageName) {
        return adService.getDLAdApkModelByPN(packageName);
    }

    private class ActiveAsyncTask extends AsyncTask<AdApkModel, Void, Void> {

        @Override
        protected Void doInBackground(AdApkModel... params) {
            AdApkModel adApkModel = params[0];
            if (adApkModel != null) {
                // The record is deleted first. Activation then runs only if AdServiceUtil supplies
                // a service, with false as the flag.
                adService.deleteDLAdApkModel(adApkModel.getApkId());
                AdService activeAdService = AdServiceUtil.getAdService();
                if (activeAdService != null) {
                    activeAdService.activeAd(adApkModel, false);
                }
            }
            return null;
        }
    }
}

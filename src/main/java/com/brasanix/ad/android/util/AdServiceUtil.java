/*
 * Holds one process-wide AdService, created lazily from the first context passed to initAdService.
 * getAdService returns null until initAdService has run, and each call logs the current instance.
 */
package com.brasanix.ad.android.util;

import android.content.Context;

import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.AdServiceImpl;

public class AdServiceUtil {
    private static AdService adService = null;

    public static AdService getAdService() {
        MCLogUtil.e("", "adService=" + adService);
        return adService;
    }

    /**
     * Later calls are ignored once an instance exists, so the first context is the one kept.
     */
    public static void initAdService(Context context) {
        if (adService == null) {
            adService = new AdServiceImpl(context);
            MCLogUtil.e("", "adService=" + adService);
        }
    }
}

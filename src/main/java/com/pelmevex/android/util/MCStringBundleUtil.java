package com.pelmevex.android.util;

/**
 * Fills arguments into a string resource (e.g. the floor label of a reply); the ad SDK's
 * MCStringBundleUtil under the app's name.
 */
public class MCStringBundleUtil extends com.brasanix.ad.android.util.MCStringBundleUtil {
}

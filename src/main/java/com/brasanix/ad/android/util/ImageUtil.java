package com.brasanix.ad.android.util;

/**
 * Picture helper of the ad SDK; the same as the forum one.
 */
public class ImageUtil extends com.brasanix.forum.android.util.ImageUtil {
}

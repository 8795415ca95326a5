package com.brasanix.share.android.activity.helper;

import android.content.Context;

import com.pelmevex.android.ui.activity.helper.ABMLaunchShareHelper;

/**
 * Opens the share screen (MCShareAppActivity).
 */
public class MCShareLaunchShareHelper {

	/**
	 * Shares content with its link url (sent by SMS and mail as well) and the picture at picUrl
	 * ("" for none).
	 */
	public static void shareContent(String content, String url, String picUrl, Context context) {
		// url goes to both link arguments, matching the screen's shareUrl and smsUrl.
		ABMLaunchShareHelper.shareContentWithBitmapAndUrl(content, "", picUrl, url, url, context);
	}
}

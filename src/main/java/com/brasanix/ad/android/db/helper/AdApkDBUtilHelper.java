/*
 * Maps the cursor's current row onto an AdApkModel by column position. The columns must follow the
 * CREATE order: id, package name, URL, status, ad id, position, time and app key. It does not set
 * the notification id, the download name or the MD5 link.
 */
package com.brasanix.ad.android.db.helper;

import android.database.Cursor;

import com.brasanix.ad.android.db.constant.AdBaseDBConstant;
import com.brasanix.ad.android.model.AdApkModel;

public class AdApkDBUtilHelper implements AdBaseDBConstant {

	public static AdApkModel buildAdApkModel(Cursor c) {

		AdApkModel adapkModel = new AdApkModel();

		adapkModel.setApkId(c.getInt(0));
		adapkModel.setAppPackName(c.getString(1));
		adapkModel.setApkDLUrl(c.getString(2));
		adapkModel.setApkDLStatus(c.getInt(3));
		adapkModel.setAdId(c.getInt(4));
		adapkModel.setAdPosition(c.getInt(5));
		adapkModel.setDownloadTime(c.getString(6));
		adapkModel.setAppKey(c.getString(7));
		return adapkModel;
	}
}

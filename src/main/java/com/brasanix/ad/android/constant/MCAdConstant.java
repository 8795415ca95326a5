/*
 * Collects constants used around ad display and downloads: Android view visibility values, intent
 * extra keys, download and apk status codes, a notification id range, resolution strings and apk
 * file name prefixes. Nothing here runs; each value only means something to the code that reads
 * it.
 */
package com.brasanix.ad.android.constant;

import android.view.View;

public interface MCAdConstant {
	public final static String GO_TO_URL="goToUrl";

	/**
	 * These three mirror android.view.View's VISIBLE, INVISIBLE and GONE, so callers can pass them
	 * straight to setVisibility.
	 */
	public final static int VIEW_VISIBLE=View.VISIBLE;
	
	public final static int VIEW_INVISIBLE=View.INVISIBLE;
	
	public final static int VIEW_GONE=View.GONE;
	
	public final static boolean VISIBLE=true;
	
	public final static String RELOAD_INFO_MODEL="reload_info_model";
	
	public final static int NOTIFICATION_DEFAULT_ID=1000;
	public final static int NOTIFICATION_MAX_ID=1000000;
	//动画文字
	public final static String DOWNLOAD_PERCENT="downloadPercent";
	public final static String DOWNLOAD_SPEED="downloadSpeed";
	public final static String DOWNLOAD_TYPE="downloadType";
	
	/**
	 * The codes run 0 to 3. APK_STATUS_ING, OVER and FAIL below reuse 1, 2 and 3, so a stored
	 * status reads the same under either set.
	 */
	public final static int DOWNLOAD_ING = 1;
	public final static int DOWNLOAD_FINISH = 2;
	public final static int DOWNLOAD_FAIL = 3;
	public final static int BEGIN_DOWNLOAD = 0;
	
	public final static String INTENT_AD_ID = "adId";
	public final static String INTENT_AD_POSITION = "adPosition";
	public final static String INTENT_APP_KEY = "appKey";
	public final static String DOWNLOAD_AD_APK_MODEL="downloadAdApkModel";
	
	/**
	 * DOWNLOAD_APK_EXIST is 2, the same number as DOWNLOAD_FINISH, so values repeat across groups
	 * and should only be compared within their own group.
	 */
	public final static int DOWNLOAD_APK_EXIST = 2;
	public final static int DOWNLOAD_APK_NO_EXIST = 0;
	
	public final static int DOWNLOAD_APK_PATH_CREATE_SUCC = 1;
	public final static int DOWNLOAD_APK_PATH_CREATE_FAIL = -1;
	
	//应用版本
	public final static int VERSION_CODE = 3;
	
	/** 分辨率 */
	public final static String RESOLUTION_160X50="160x50";
	public final static String RESOLUTION_320X50="320x50";
	public final static String RESOLUTION_320X380="320x380";
	
	//apk文件的前缀
	public final static String ANDROID_OS="ANDR_";//android操作系统
	public final static String MAC="1_";
	
	//apk的三种状态
	public final static int APK_STATUS_ING=1;//正在下载
	
	public final static int APK_STATUS_OVER=2;//下载完成
	
	public final static int APK_STATUS_FAIL=3;//下载失败
}

/*
 * Starts a Baidu location client with fixed options; its listener saves the first network or GPS
 * fix to SharedPreferencesDB and then stops the client. The client and listener live in two static
 * fields, so only one client is active at a time. startLocation builds a new client, replacing any
 * earlier one, and resetLocation unregisters the listener and stops the client. Result types 167,
 * 63 and TypeCriteriaException stop the client without saving. Any other type leaves it running
 * and repeating its request every 1000 ms.
 */
package com.brasanix.ad.android.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brasanix.ad.android.db.SharedPreferencesDB;

/**
 * 获取定位信息
 */
public class LocationUtil {

	/**
	 * Both fields stay null until the first startLocation call.
	 */
	private static LocationClient mLocationClient = null;
	private static BDLocationListener locationListener = null;

	/**
	 * Each call replaces the static client and listener; an earlier client is stopped first.
	 */
	private static void initLocation(final Context context, boolean isOpenGPS) {
		resetLocation();
		mLocationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		// 打开GPS
		option.setOpenGps(isOpenGPS);
		// 设置坐标系为bd09ll
		option.setCoorType("bd09ll");
		// 设置发起定位请求的间隔时间为1000ms
		option.setScanSpan(1000);
		option.setTimeOut(5000);
		option.setProdName("brasanix");
		// 提高定位精度
		option.setPriority(1);
		mLocationClient.setLocOption(option);
		locationListener = new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation location) {

			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				
				if (location != null) {
					// Only these two result types carry a fix that gets saved, for example a
					// network result at longitude 116.4, latitude 39.91.
					if (location.getLocType() == BDLocation.TypeNetWorkLocation
							|| location.getLocType() == BDLocation.TypeGpsLocation) {
						saveLocationToDB(context, location);
						stopLocation();
					} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
						stopLocation();
					} else if (location.getLocType() == 167) {
						stopLocation();
					} else if (location.getLocType() == 63) {
						stopLocation();
					}
				}

			}
		};
	}

	public static void startLocation(Context context, boolean isOpenGPS) {
		// 初始化定位
		initLocation(context, isOpenGPS);
		// 注册监听函数
		mLocationClient.registerLocationListener(locationListener);
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		mLocationClient.start();
		// Results come back asynchronously through the listener registered above, not as a return
		// value.
		mLocationClient.requestLocation();
	}

	private static void stopLocation() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		
	}

	/**
	 * 重置
	 */
	public static void resetLocation() {
		if (mLocationClient != null) {
			// Before the first startLocation the client is null, so a reset does nothing.
			mLocationClient.unRegisterLocationListener(locationListener);
			mLocationClient.stop();
		}
	}

	/**
	 * 保存百度返回的定位信息到DB
	 * 
	 * @param context
	 * @param location
	 */
	private static void saveLocationToDB(Context context, BDLocation location) {
		if (location != null) {
			// 1.JWD
			SharedPreferencesDB.getInstance(context)
					.setJWD(new StringBuilder()
							.append(location.getLongitude()).append("_")
							.append(location.getLatitude()).toString());
			// 2.location
			SharedPreferencesDB.getInstance(context).setLocation(
					location.getAddrStr());

		}
	}
}

/*
 * Static helpers for list-embedded ads. One group decides from the row position and page which
 * header or footer box gets an ad, then builds the view through MCAdHelper.getView. Each Activity
 * overload turns the activity's class name into a TAG, forwards to the String overload, and does
 * nothing for a null activity. Other helpers load ad data with or without blocking, set the
 * per-app-key show flag in SharedPreferencesDB, and free GIF views and bitmaps stored under a TAG.
 */
package com.brasanix.ad.android.ui.activity.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brasanix.ad.android.db.SharedPreferencesDB;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.model.GifModel;
import com.brasanix.ad.android.model.NoGifModel;
import com.brasanix.ad.android.os.service.helper.MCDownloadApkOSServiceHelper;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetDataAsyncTask;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetDataDelegate;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.widget.MCAdExhibition;
import com.brasanix.ad.android.util.AdServiceUtil;
import com.brasanix.ad.android.util.AsyncTaskLoaderImage;
import com.brasanix.ad.android.util.LocationUtil;
import com.brasanix.ad.android.util.MCLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 取广告的管理类
 * 
 *
 */
public class MCAdExhibitionHelper {
	
	/**
	 * 设置静态背景广告的显示
	 */
	public static void setAdapterHolder(Activity context, 
			HashMap<Integer, List<AdModel>> adHashMap,
			List contentAllList, MCAdHelper mcAdHelper, RelativeLayout headerAdBox,
			RelativeLayout footerAdBox, String exhibitionName, int startPosition,LayoutInflater inflater,
			int position, int page, int pageSize, MCAdGetDataDelegate adGetDataDelegate, String appKey) {
		if(context != null) {
			// This TAG is passed to getView, and resetGifView uses it as the key into
			// MCAdExhibition's view lists.
			String TAG = context.getComponentName().getClassName();
			setAdapterHolder(TAG, adHashMap, contentAllList, mcAdHelper, headerAdBox, 
					footerAdBox, exhibitionName, startPosition, inflater, 
					position, page, pageSize, adGetDataDelegate, appKey);
		}
	}
	
	/**
	 * 设置静态背景广告的显示
	 */
	public static void setAdapterHolder(String TAG, 
			HashMap<Integer, List<AdModel>> adHashMap,
			List contentAllList, MCAdHelper mcAdHelper, RelativeLayout headerAdBox,
			RelativeLayout footerAdBox, String exhibitionName, int startPosition,LayoutInflater inflater,
			int position, int page, int pageSize, MCAdGetDataDelegate adGetDataDelegate, String appKey) {
		MCLogUtil.i("", "compont name is " + TAG);
		// Both boxes are cleared first, so a reused row shows no old ad when no rule below
		// matches.
		headerAdBox.removeAllViews();
		footerAdBox.removeAllViews();
		
		if(adHashMap != null) {
			List contentList = adGetDataDelegate.getCurrentPageContentList();
			// pageSize must be at least 2, because pageSize / 2 is used as a divisor. With
			// pageSize 10, rows 0 and 5 get header ads at startPosition and startPosition + 1. Row
			// 9 of a full 10-item page gets a footer ad at startPosition + 2.
			if(page == 1) {
				if(position == 0 || (position % (pageSize / 2) == 0 && position < pageSize)) {
					setAdViewBox(TAG, headerAdBox, mcAdHelper, exhibitionName,
							startPosition + position / (pageSize / 2), adHashMap, page, inflater, appKey);
				} else if(position == contentList.size() - 1 && contentList.size() >= pageSize) {
					setAdViewBox(TAG, footerAdBox, mcAdHelper, exhibitionName, startPosition + 2,
							adHashMap, page, inflater, appKey);
				}
			} else {
				// Later pages get a header ad only on mid-page rows, at startPosition + 1. With
				// pageSize 10 on page 2, row 15 qualifies, but rows 10 and 20 do not. The footer
				// goes on the last row of the whole list, and only when the current page is full.
				if(position % pageSize != 0 && position % (pageSize / 2) == 0 && position < pageSize * page) {
					setAdViewBox(TAG, headerAdBox, mcAdHelper, exhibitionName, startPosition + 1,
							adHashMap, page, inflater, appKey);
				} else if(position == contentAllList.size() - 1 && contentList.size() >= pageSize) {
					setAdViewBox(TAG, footerAdBox, mcAdHelper, exhibitionName, startPosition + 2,
							adHashMap, page, inflater, appKey);
				}
			}
		}
	}
	
	/**
	 * 设置静态背景广告的显示
	 */
	public static void setAdViewBox(Activity context, RelativeLayout adBox, int position,
			LayoutInflater inflater, HashMap<Integer, List<AdModel>> adHashMap, String exhibitionName, MCAdHelper mcAdHelper, int page, String appKey ) {
		if(context != null) {
			String TAG = context.getComponentName().getClassName();
			setAdViewBox(TAG, adBox, position, inflater, adHashMap, exhibitionName, mcAdHelper, page, appKey);
		}
	}
	
	/**
	 * 设置静态背景广告的显示
	 */
	public static void setAdViewBox(String TAG, RelativeLayout adBox, int position,
			LayoutInflater inflater, HashMap<Integer, List<AdModel>> adHashMap, String exhibitionName, MCAdHelper mcAdHelper, int page, String appKey ) {
		MCLogUtil.i("", "compont name is " + TAG);
		// This overload clears the box itself; the map-based String overload below does not.
		adBox.removeAllViews();
		
		if(adHashMap != null) {
			setAdViewBox(TAG, adBox, mcAdHelper, exhibitionName, position, adHashMap, page, inflater, appKey);
		}
	}
	
	/**
	 * 设置静态背景广告的显示
	 */
	public static void setAdViewBox(Activity context, RelativeLayout adBox, int position,
			LayoutInflater inflater, List<AdModel> adList, String exhibitionName, MCAdHelper mcAdHelper, String appKey) {
		if(context != null) {
			String TAG = context.getComponentName().getClassName();
			setAdViewBox(TAG, adBox, position, inflater, adList, exhibitionName, mcAdHelper, appKey);
		}
	}
	
	/**
	 * 设置静态背景广告的显示
	 */
	public static void setAdViewBox(String TAG, RelativeLayout adBox, int position,
			LayoutInflater inflater, List<AdModel> adList, String exhibitionName, MCAdHelper mcAdHelper, String appKey) {
		MCLogUtil.i("", "compont name is " + TAG);
		adBox.removeAllViews();
		// An empty or null list adds nothing and leaves the visibility unchanged.
		if(null != adList && adList.size() > 0){
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);	
				
				View adView = mcAdHelper.getView(exhibitionName, TAG, adList, inflater, position, appKey, adBox);
				if(adView != null) {
					adBox.addView(adView,lp);
					adBox.setVisibility(RelativeLayout.VISIBLE);
				}
			}
	}
	
	/**
	 * 设置静态背景广告的显示
	 */
	public static void setAdViewBox(Activity context, RelativeLayout adBox, MCAdHelper mcAdHelper,
			String exhibitionName, int position, HashMap<Integer, List<AdModel>> adHashMap, int page, LayoutInflater inflater, String appKey) {
		
		if(context != null) {
			String TAG = context.getComponentName().getClassName();
			setAdViewBox(TAG, adBox, mcAdHelper, exhibitionName, position, adHashMap, page, inflater, appKey);
		}
	}
	
	/**
	 * 设置静态背景广告的显示
	 */
	public static void setAdViewBox(String TAG, RelativeLayout adBox, MCAdHelper mcAdHelper,
			String exhibitionName, int position, HashMap<Integer, List<AdModel>> adHashMap, int page, LayoutInflater inflater, String appKey) {
		MCLogUtil.i("", "compont name is " + TAG);
		// Ads are looked up by page number. The caller is responsible for clearing the box first.
		List<AdModel> adList = adHashMap.get(page);
		if(null != adList && adList.size() > 0){
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			
			View adView = mcAdHelper.getView(exhibitionName, TAG, adList, inflater, position, appKey, adBox);
			if(adView != null) {
				adBox.setVisibility(RelativeLayout.VISIBLE);
				adBox.addView(adView,lp);
			}
		}
	}
	
	
	/**
	 * 异步加载广告数据
	 */
	public static void getAdData(Context context, List<Integer> positions, MCAdHelper mcAdHelper,
			String keyWord, MCAdGetViewDelegate getViewDelegate, String appKey) {
		
		// Nothing is loaded when ads are switched off for this app key or the helper is null.
		// Results arrive later through getViewDelegate.
		boolean isAdShow = SharedPreferencesDB.getInstance(context).getIsShowAd(appKey);
		if(isAdShow && mcAdHelper != null) {
			MCAdGetDataAsyncTask getDataAsyncTask = new MCAdGetDataAsyncTask(mcAdHelper, getViewDelegate, keyWord, appKey);
			getDataAsyncTask.execute(positions);
		}
	}
	
	/**
	 * 同步取广告数据
	 */
	public static List<AdModel> getAdData(Context context, List<Integer> positions, MCAdHelper mcAdHelper,
			String keyWord, String appKey) {
		boolean isAdShow = SharedPreferencesDB.getInstance(context).getIsShowAd(appKey);
		if(isAdShow) {
			// An empty list returns null, but a null list is still passed to getAdList. mcAdHelper
			// is not checked for null here.
			if (positions != null && positions.size() == 0) {
				return null;
			}
			return mcAdHelper.getAdList(positions, keyWord, appKey);
		}
		
		return null;
	}
	
	/**
	 * 设置显示广告设置项为true
	 */
	public static void haveAd(Context context, String appKey,
			List<Integer> positions, long userId) {
		
		// Turns the show flag on, starts the ad and download services, then hands the positions
		// and user to a new MCAdHelper.
		SharedPreferencesDB.getInstance(context).setIsShowAd(appKey, true);
		AdServiceUtil.initAdService(context);
		MCDownloadApkOSServiceHelper.startService(context);
		MCAdHelper helper = new MCAdHelper(context);
		helper.haveAd(appKey, positions, userId);
	}
	
	/**
	 * 打开广告
	 */
	public static void openAd(Context context, String appKey) {
		// Only sets the flag, which getAdData checks; no services are started.
		SharedPreferencesDB.getInstance(context).setIsShowAd(appKey, true);
	}
	
	/**
	 * 关闭广告 
	 */
	public static void closeAd(Context context, String appKey) {
		SharedPreferencesDB.getInstance(context).setIsShowAd(appKey, false);
	}
	
	/**
	 * 重置广告
	 */
	public static void resetAd(Context context, String appKey) {
		
		AdService adService = new AdServiceImpl(context);
		// Resets the stored ad state for the key, then the cached location.
		adService.resetAd(appKey);
		LocationUtil.resetLocation();
	}
	
	/**
	 * 检查注册广播
	 */
	public static void checkReceiver(Context context) {
		MCAdLaunchReceiverHelper.getInstance(context).checkReceiver();
		AdServiceUtil.initAdService(context);
	}
	
	/**
	 * 停止gif回收内存
	 */
	@SuppressWarnings("unchecked")
	public static void resetGifView(Context context, String TAG) {
		MCLogUtil.e("", "reset compont name is " + TAG);
		
		int i;
		int n;
		// Each GIF view is freed before the TAG's entry is removed. A TAG mapped to null returns
		// here, before any non-GIF images are handled.
		if(MCAdExhibition.gifViewList.containsKey(TAG)) {
			List<GifModel> gifList = MCAdExhibition.gifViewList.get(TAG);
			if(null == gifList){
				return;
			}
			for(i = 0, n = gifList.size();  i < n; i++) {
				GifModel gifModel = gifList.get(i);
				if(gifModel.getGifView() != null){
					gifModel.getGifView().free();
				}
			}
			
			MCAdExhibition.gifViewList.remove(TAG);
		}
		
		if(MCAdExhibition.noGifViewList.containsKey(TAG)) {
			List<NoGifModel> noGifList = MCAdExhibition.noGifViewList.get(TAG);
			if(noGifList==null){
				return;
			}
			// Collects the image URLs so the loader registered under the same TAG can recycle
			// their bitmaps.
			List<String> urls = new ArrayList<String>();
			for(i = 0, n = noGifList.size(); i < n; i++) {
				NoGifModel noGifModel = noGifList.get(i);
				urls.add(noGifModel.getUrl());
			}
			
			AsyncTaskLoaderImage.getInstance(context, TAG).recycleBitmaps(urls);
			
			MCAdExhibition.noGifViewList.remove(TAG);
		}
	}
	
	/**
	 * 检查是否正在下载
	 */
	public static boolean checkIsLoading(Context context) {
		// Builds a new AdServiceImpl on every call.
		return new AdServiceImpl(context).checkAdDLLoading();
	}
	
	/**
	 * 回到手机桌面
	 */
	public static void unExitApp(Context context) {
		// Sends the user to the home screen with a HOME intent; the app is not finished.
		Intent intent = new Intent(
		Intent.ACTION_MAIN);  
	intent.addCategory(Intent.CATEGORY_HOME);  
	context.startActivity(intent);
	}
}

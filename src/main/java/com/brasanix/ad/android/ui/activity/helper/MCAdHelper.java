/*
 * Fetches ads for an app key, turns them into views, and starts background work for pending ad
 * installs and downloads. haveAd stores the user id for the key, and getAdList and getView read it
 * back from SharedPreferencesDB, so haveAd is expected to run first for that key. getView returns
 * an inflated container at once and fills it on a later looper pass. It filters the ads by
 * position, tags the first ad with the key and user id, and builds the content from that ad's
 * display type through MCAdExhibition.
 */
package com.brasanix.ad.android.ui.activity.helper;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.db.SharedPreferencesDB;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.ui.widget.MCAdExhibition;
import com.brasanix.ad.android.ui.widget.MCAdRelativeLayout;
import com.brasanix.ad.android.util.LocationUtil;
import com.brasanix.ad.android.util.MCAdResource;

import java.util.ArrayList;
import java.util.List;

public class MCAdHelper implements MCAdConstant{
	private Context context;
	
	public MCAdHelper(Context context){
		this.context = context;
	}
	

	/**
	 * Must be called on a thread that has a Looper. The Handler created here binds to that thread,
	 * so the delayed install and download pass runs there and not on the worker thread.
	 */
	public void haveAd(final String appKey,final List<Integer> positions,final long userId ){
		
		final AdService adService = new AdServiceImpl(context);
		final Handler handler = new Handler();
		
		// Stored before the worker starts, so later getAdList and getView calls with the same
		// appKey see this userId.
		SharedPreferencesDB.getInstance(context).setUserId(appKey, userId);
		LocationUtil.startLocation(context.getApplicationContext(), true);//开始定位
		// The service call runs off the caller's thread, and activeDownAd only posts to the
		// caller's handler, so this thread ends quickly.
		new Thread() {
			@Override
			public void run() {
				//激活,下载广告
				adService.haveAd(positions, appKey,userId);
				activeDownAd(adService, handler);
			}
		}.start();
		
	}
	
	/**
	 * 获取广告数据
	 */
	public List<AdModel> getAdList(List<Integer> positions, String keyWord, String appKey){
		final AdService adService = new AdServiceImpl(context);
		long userId = SharedPreferencesDB.getInstance(context).getUserId(appKey);
		List<AdModel> adAllList = adService.getAd(appKey, positions, keyWord, userId);
		// Returns null rather than an empty list when there are no ads, so callers must check for
		// null before passing the result to getView.
		if(adAllList == null || adAllList.size() == 0){
			return null;
		}else{
			return adAllList;
		}
	}
	
	/**
	 * 根据广告数据获取View
	 */
	public View getView(final String exhibitionName,final String TAG,final List<AdModel> adAllList, LayoutInflater myInflater,int position,final String appKey, final RelativeLayout root){
		MCAdResource adResource = MCAdResource.getInstance(context);
		RelativeLayout box = (RelativeLayout) myInflater.inflate(adResource.getLayoutId("mc_ad_exhibition_"+exhibitionName), null);
		// adAllList must not be null, because the filter reads its size.
		final List<AdModel> adList = getAdList(adAllList, position);//根据位置获取的单个广告锁表数据
		final long userId = SharedPreferencesDB.getInstance(context).getUserId(appKey);
		final MCAdRelativeLayout adBox = (MCAdRelativeLayout) box.findViewById(adResource.getViewId("mc_ad_box"));
		
		final Handler handler = new Handler();
		// Filling the box waits for a later pass of this thread's looper, so the caller first
		// receives an empty box and the ad view appears after it is returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if(adList != null && adList.size() >0){
					// Only the first ad of the position carries the app key and user id, and
					// createView picks the layout from that same ad.
					adList.get(0).setAk(appKey);
					adList.get(0).setUid(userId);
					if(adBox != null){
						View adView = createView(context, TAG, adList, adBox, handler, root);
						if(adView != null){
							adBox.addView(adView,lp);
						}
					}
				}
				
			}
		});
		
		return box;
	}
	
	// 只根据第一个广告的展示类型创建View
	private View createView(Context context,String TAG,List<AdModel> adModels,MCAdRelativeLayout parent,Handler handler, RelativeLayout root){
		View view = null;
		int size = adModels.size();
		if(size > 0){
			int dt = adModels.get(0).getDt();
			switch (dt) {
			case 1:
				view = MCAdExhibition.getInstance(context, handler).createOneLongText(TAG, adModels, parent);
				break;
			case 7:		
				view = MCAdExhibition.getInstance(context, handler).createTwoShortText(TAG, adModels, parent);
				break;
			case 2:
				view = MCAdExhibition.getInstance(context, handler).createThreeShortText(TAG, adModels, parent);
				break;
			case 3:		
				view = MCAdExhibition.getInstance(context, handler).createOneLongImage(TAG, adModels, parent,root);
				break;
			case 4:		
				view = MCAdExhibition.getInstance(context, handler).createTwoShortImage(TAG, adModels, parent,root);
				break;
			case 5:		
				view = MCAdExhibition.getInstance(context, handler).createThreeKeyWord(TAG, adModels, parent);
				break;
			case 6:		
				view = MCAdExhibition.getInstance(context, handler).createSearchKeyWord(TAG, adModels, parent);
				break;
			case 8:		
				view = MCAdExhibition.getInstance(context, handler).createTwoKeyWord(TAG, adModels, parent);
				break;
			case 9:		
				view = MCAdExhibition.getInstance(context, handler).createOneBigView(TAG, adModels, parent,root);
				break;
			default:
				break;
			}
		}
		return view;
		
	}
	
	
	/**
	 * 获取单一位置的广告数据列表
	 */
	private static List<AdModel> getAdList(List<AdModel> adAllList, int position){
		List<AdModel> adModels = new ArrayList<AdModel>();
		AdModel adModel;
		for(int i = 0,size = adAllList.size(); i<size; i++){
			adModel = adAllList.get(i);
			if(position == adModel.getPo()){
				adModels.add(adModel);
			}
		}
		return adModels;
	}
	
	
	/**
	 * 延时激活,以及下载广告
	 */
	private void activeDownAd(final AdService adService, Handler handler){
		
		// Runs 3000 ms later on the looper of the Handler passed in, which in haveAd is the
		// caller's thread. Each installed-list entry is passed to activeAd and each finished-list
		// entry to downloadAd, both with true; a null list is skipped.
		handler.postDelayed(new Runnable() {		
			List<AdApkModel> adinstallList ;
			List<AdApkModel> adFinishList;
			@Override
			public void run() {
				
			//激活
				adinstallList = adService.getInstallAdApkList();
				adFinishList = adService.getFinishAdApkList();
				adService.getDLAdApkList();
			
			if(adinstallList!=null){
				for(int i = 0, installSize = adinstallList.size();i<installSize;i++){
					adService.activeAd(adinstallList.get(i), true);
				}
			}
			//下载完成apk
			if(adFinishList!=null){
				for(int s = 0, finishSize = adFinishList.size();s<finishSize;s++){
					adService.downloadAd(adFinishList.get(s) ,true);
				}
			}
			}
		},3000l);
	}
	
}

/*
 * Implements the ad service by relaying requests through AdRestfulApiRequester, parsing replies
 * with AdServiceImplHelper, and storing state in three per-context database helpers plus
 * per-appKey preferences. haveAd records on the device whether the server has ads for an appKey,
 * and getAd reads that record to decide whether to request ads at all. Three apk tables are kept
 * apart: downloads in progress, downloads awaiting a report, and installs awaiting a report.
 * downloadAd and activeAd report events to the server and use the last two tables as retry queues
 * for reports that failed.
 */
package com.brasanix.ad.android.service.impl;

import android.content.Context;

import com.brasanix.ad.android.api.AdRestfulApiRequester;
import com.brasanix.ad.android.api.constant.AdConstant;
import com.brasanix.ad.android.api.constant.BaseRestfulApiConstant;
import com.brasanix.ad.android.api.util.HttpClientUtil;
import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.db.AdDLDBUtil;
import com.brasanix.ad.android.db.AdDLFinishDBUtil;
import com.brasanix.ad.android.db.AdInstallDBUtil;
import com.brasanix.ad.android.db.SharedPreferencesDB;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.model.AdDownloadInfoModel;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.helper.AdServiceImplHelper;
import com.brasanix.ad.android.util.DateUtil;

import java.util.List;

public class AdServiceImpl implements AdService, BaseRestfulApiConstant,
		AdConstant {

	private Context context;
	/**
	 * Holds apks whose download is in progress; checkAdDLLoading queries it for the in-progress
	 * status.
	 */
	private AdDLDBUtil adDLDBUtil;
	/**
	 * Queue of install (activation) reports that failed and are waiting to be resent by activeAd.
	 */
	private AdInstallDBUtil adInstallDBUtil;
	/**
	 * Queue of finished-download reports that failed and are waiting to be resent by downloadAd.
	 */
	private AdDLFinishDBUtil adDLFinishDBUtil;

	public AdServiceImpl(Context context) {
		this.context = context;
		adDLDBUtil = new AdDLDBUtil(context);
		adInstallDBUtil = new AdInstallDBUtil(context);
		adDLFinishDBUtil = new AdDLFinishDBUtil(context);
	}

	@Override
	public List<AdModel> haveAd(List<Integer> positions, String appKey,
			long userId) {
		String jsonStr = AdRestfulApiRequester.haveAd(context, positions,
				appKey, userId);
		// With haveAd=true a successful parse always returns at least one model, and the first
		// carries the rs flag; null means the reply could not be parsed.
		List<AdModel> adList = AdServiceImplHelper.parseAd(jsonStr, true);
		if (adList != null) {
			int size = adList.size();
			if (size > 0) {
				int rs = adList.get(0).getRs();
				// remember whether the server has ads: 1 = yes, -1 = no
				if (rs == 1) {
					SharedPreferencesDB.getInstance(context).setIsHaveAd(
							appKey, 1);
				} else if (rs == 0) {
					SharedPreferencesDB.getInstance(context).setIsHaveAd(
							appKey, -1);
				}
			}
		}
		return adList;
	}

	@Override
	public List<AdModel> getAd(String appKey, List<Integer> positions,
			String keyWord, long userId) {
		int isHaveAd = SharedPreferencesDB.getInstance(context).getIsHaveAd(
				appKey);
		List<AdModel> adList = null;
		// A flag stored as -1 by haveAd (server said rs=0) makes getAd return null without any
		// network call.
		if (isHaveAd == 0
				|| isHaveAd == 1) {
			adList = AdServiceImplHelper.parseAd(AdRestfulApiRequester.getAd(
					context, appKey, positions, keyWord, userId), false);
		}
		return adList;
	}
	
	@Override
	public String createGotoUrl(String appKey, int position, int adId,
			long userId, String du) {
		return AdRestfulApiRequester.createGotoUrl(context, appKey,position, adId, userId, du);
	}

	@Override
	public void resetAd(String appKey) {
		// Removes what SharedPreferencesDB holds under appKey.
		SharedPreferencesDB.getInstance(context).removeInfo(appKey);
	}

	@Override
	public AdApkModel getDLAdApkModelByUrl(String downloadUrl) {
		return adDLDBUtil.getApkModelByUrl(downloadUrl);
	}

	@Override
	public AdApkModel getDLAdApkModelByPN(String packageName) {
		return adDLDBUtil.getApkModelByPN(packageName);
	}

	@Override
	public boolean deteleDLAdApkList() {
		return adDLDBUtil.deleteAdApkList();
	}

	@Override
	public boolean saveDLAdApkModel(AdApkModel adApkModel) {
		return adDLDBUtil.saveApkModel(adApkModel);
	}

	@Override
	public boolean deleteDLAdApkModel(int apkId) {
		return adDLDBUtil.deleteAdApkModel(apkId);
	}

	@Override
	public boolean udpateAdDLApkModel(AdApkModel adApkModel) {
		return adDLDBUtil.updateAdApkModel(adApkModel);
	}

	@Override
	public List<AdApkModel> getDLAdApkList() {
		return adDLDBUtil.getApkList();
	}

	@Override
	public boolean saveInstallAdApkModel(AdApkModel adApkModel) {
		return adInstallDBUtil.saveApkModel(adApkModel);
	}

	@Override
	public List<AdApkModel> getInstallAdApkList() {
		return adInstallDBUtil.getApkList();
	}

	@Override
	public boolean deleteInstallAdApkModel(int apkId) {
		return adInstallDBUtil.deleteAdApkModel(apkId);
	}

	@Override
	public AdDownloadInfoModel getApkInfoModel(String query) {
		return AdServiceImplHelper.parseApkInfo(query);
	}

	@Override
	public boolean saveFinishAdApkModel(AdApkModel adApkModel) {
		return adDLFinishDBUtil.saveApkModel(adApkModel);
	}

	@Override
	public List<AdApkModel> getFinishAdApkList() {
		return adDLFinishDBUtil.getApkList();
	}

	@Override
	public boolean deleteFinishAdApkModel(int apkId) {
		return adDLFinishDBUtil.deleteAdApkModel(apkId);
	}

	@Override
	public boolean downloadAd(AdApkModel adApkModel, boolean haveSend) {
		String appKey = adApkModel.getAppKey();
		int position = adApkModel.getAdPosition();
		int aid = adApkModel.getAdId();
		// Read before the next line overwrites it, so the request reports the previous download
		// time, not the current one.
		String downloadTime = adApkModel.getDownloadTime();
		int apkId = adApkModel.getApkId();
		long userId = SharedPreferencesDB.getInstance(context).getUserId(appKey);
		// Runs before the request, so the model passed in is changed whether or not the report
		// succeeds.
		adApkModel.setDownloadTime(DateUtil.getGenericCurrentTime());
		String appPN = adApkModel.getAppPackName();
		String jsonStr = AdRestfulApiRequester.downloadAd(context, appKey,
				position, aid, userId, downloadTime,appPN);
		boolean isSendSucc = AdServiceImplHelper.parseDlActiveAd(jsonStr);
		// haveSend=true means this model is being resent from the finish queue: success removes
		// it, failure leaves it queued. A first attempt that fails is queued with the new time; a
		// first attempt that succeeds stores nothing.
		if (isSendSucc && haveSend) {
			deleteFinishAdApkModel(apkId);
		} else if (!isSendSucc && !haveSend) {
			saveFinishAdApkModel(adApkModel);
		}
		return isSendSucc;
	}

	@Override
	public boolean activeAd(AdApkModel adApkModel, boolean haveSend) {
		String appKey = adApkModel.getAppKey();
		int position = adApkModel.getAdPosition();
		int aid = adApkModel.getAdId();
		String downloadTime = adApkModel.getDownloadTime();
		int apkId = adApkModel.getApkId();
		long userId = SharedPreferencesDB.getInstance(context).getUserId(appKey);
		String appPN = adApkModel.getAppPackName();
		String jsonStr = AdRestfulApiRequester.activeAd(context, appKey,
				position, aid, userId, downloadTime,appPN);
		boolean isSendSucc = AdServiceImplHelper.parseDlActiveAd(jsonStr);
		// Same retry pattern as downloadAd but on the install queue; here the time is only
		// refreshed on the model that gets queued after a failed first attempt.
		if (isSendSucc && haveSend) {
			deleteInstallAdApkModel(apkId);
		} else if (!isSendSucc && !haveSend) {
			adApkModel.setDownloadTime(DateUtil.getGenericCurrentTime());
			saveInstallAdApkModel(adApkModel);
		}
		return isSendSucc;
	}

	@Override
	public boolean checkAdDLLoading() {
		return adDLDBUtil.checkAdApkLoading(MCAdConstant.APK_STATUS_ING);
	}

	@Override
	public void requestUrl(String url) {
		HttpClientUtil.doGetRequest(url, context);
	}

}

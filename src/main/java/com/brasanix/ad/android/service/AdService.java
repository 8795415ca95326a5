package com.brasanix.ad.android.service;

import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.model.AdDownloadInfoModel;
import com.brasanix.ad.android.model.AdModel;

import java.util.List;

/**
 * The ad calls to the server, the have-ad flag per appKey, and the local apk tables: downloading
 * (t_dl), download reports to resend (t_dl_finish) and activation reports to resend (t_dl_ed).
 */
public interface AdService {

	/**
	 * Asks the server whether it has ads and remembers its answer; the first entry carries rs.
	 */
	public List<AdModel> haveAd(List<Integer> positions, String appKey, long userId);

	/**
	 * The ads of the positions, or null when the server said it has none or the answer can't be read.
	 */
	public List<AdModel> getAd(String appKey, List<Integer> positions, String keyWord, long userId);

	/**
	 * The URL that a click on the ad opens.
	 */
	public String createGotoUrl(String appKey, int position, int adId, long userId, String du);

	public void resetAd(String appKey);

	/**
	 * The DL methods work on t_dl, the table of apks being downloaded.
	 */
	public AdApkModel getDLAdApkModelByUrl(String downloadUrl);

	public AdApkModel getDLAdApkModelByPN(String packageName);

	public boolean deteleDLAdApkList();

	public boolean saveDLAdApkModel(AdApkModel adApkModel);

	public boolean deleteDLAdApkModel(int apkId);

	public boolean udpateAdDLApkModel(AdApkModel adApkModel);

	public List<AdApkModel> getDLAdApkList();

	/**
	 * The Install methods hold activation reports waiting to be resent (t_dl_ed).
	 */
	public boolean saveInstallAdApkModel(AdApkModel adApkModel);

	public List<AdApkModel> getInstallAdApkList();

	public boolean deleteInstallAdApkModel(int apkId);

	/**
	 * Reads the query of an apk link (appName, packageName, appSize, unclose).
	 */
	public AdDownloadInfoModel getApkInfoModel(String query);

	/**
	 * The Finish methods hold download reports waiting to be resent (t_dl_finish).
	 */
	public boolean saveFinishAdApkModel(AdApkModel adApkModel);

	public List<AdApkModel> getFinishAdApkList();

	public boolean deleteFinishAdApkModel(int apkId);

	/**
	 * Reports a finished download; haveSend tells that the report is a queued one being resent.
	 */
	public boolean downloadAd(AdApkModel adApkModel, boolean haveSend);

	/**
	 * Reports an installed ad app; haveSend tells that the report is a queued one being resent.
	 */
	public boolean activeAd(AdApkModel adApkModel, boolean haveSend);

	/**
	 * True while an apk is being downloaded.
	 */
	public boolean checkAdDLLoading();

	/**
	 * Requests a tracking URL; the answer is not read.
	 */
	public void requestUrl(String url);
}

/*
 * Turns server replies into models: JSON ad lists, JSON success flags for download and activation
 * reports, and an ampersand-separated key/value string describing an apk to download. Each parser
 * catches its own exceptions; the ad-list and apk-info parsers then return null, and the report
 * parser returns false.
 */
package com.brasanix.ad.android.service.impl.helper;

import com.brasanix.ad.android.api.constant.AdConstant;
import com.brasanix.ad.android.api.constant.AdRestfulApiConstant;
import com.brasanix.ad.android.api.constant.BaseRestfulApiConstant;
import com.brasanix.ad.android.model.AdDownloadInfoModel;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.model.ResUrlModel;
import com.brasanix.ad.android.util.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdServiceImplHelper implements AdRestfulApiConstant,
		BaseRestfulApiConstant, AdConstant {

	public static List<AdModel> parseAd(String jsonStr, boolean haveAd) {
		List<AdModel> adList = new ArrayList<AdModel>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// A missing rs reads as 0, which yields no ads.
			int rs = jsonObj.optInt("rs");
			if (rs != 0) {
				JSONArray poListArray = jsonObj.optJSONArray("polist");
				// A reply with rs non-zero but no polist throws here, and the catch turns it into
				// a null result.
				int len = poListArray.length();
				// Flattens positions into one list: rs=1 with two positions of two ads each yields
				// four models, each tagged with its outer po.
				for (int i = 0; i < len; i++) {
					JSONObject obj = poListArray.optJSONObject(i);
					int po = obj.optInt("po");
					JSONArray listArray = obj.optJSONArray("list");
					int poLen = listArray.length();
					for (int j = 0; j < poLen; j++) {
						JSONObject poObj = listArray.optJSONObject(j);
						AdModel adModel = new AdModel();
						adModel.setId(poObj.optInt("aid"));
						adModel.setDt(poObj.optInt("dt"));
						adModel.setAt(poObj.optInt("at"));
						adModel.setGt(poObj.optInt("gt"));
						adModel.setPu(poObj.optString("pu"));
						adModel.setTx(poObj.optString("tx"));
						adModel.setUrl(poObj.optString("url"));
						adModel.setTel(poObj.optString("tel"));
						adModel.setDu(poObj.optString("du"));
						adModel.setPo(po);
						JSONArray tracksArray = poObj.optJSONArray("tracks");

						// tracks is optional; without it the model gets no resUrlList set at all.
						if (tracksArray != null) {
							List<ResUrlModel> resUrlList = new ArrayList<ResUrlModel>();
							int tracksLen = tracksArray.length();
							for (int k = 0; k < tracksLen; k++) {
								JSONObject trackObj = tracksArray
										.optJSONObject(k);
								ResUrlModel resUrlModel = new ResUrlModel();
								resUrlModel.setType(trackObj.optInt("type", 0));
								resUrlModel.setUrl(trackObj.optString("url", ""));
								resUrlModel.setDelay(trackObj.optLong("delay", 0));
								resUrlList.add(resUrlModel);
							}
							adModel.setResUrlList(resUrlList);
						}

						adList.add(adModel);
					}
				}
			}
			// the first entry carries the server's rs flag
			if (haveAd) {
				if (adList.size() > 0) {
					adList.get(0).setRs(rs);
				} else if (adList.size() == 0) {
					// Placeholder with no ad data so that callers can still read rs when the
					// server returned none.
					AdModel adModel = new AdModel();
					adModel.setRs(rs);
					adList.add(adModel);
				}
			}
			return adList;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Parses an &-separated query-like string such as "appName=Foo&appSize=1024". Keys match by
	 * substring, so a token holding both "appName" and "packageName" counts only as appName.
	 * Returns null if query is null or a number fails to parse.
	 */
	public static AdDownloadInfoModel parseApkInfo(String query) {
		AdDownloadInfoModel apkInfoModel = new AdDownloadInfoModel();
		StringTokenizer strToke;
		try {
			strToke = new StringTokenizer(query, "&");
			while (strToke.hasMoreTokens()) {
				String str = strToke.nextToken();
				if (str.contains("appName")) {
					if (str.contains("=")) {
						String appName = URLDecoder.decode(
								str.substring(str.indexOf("=") + 1), "UTF-8");
						if (!StringUtil.isEmpty(appName)) {
							apkInfoModel.setAppName(appName);
						}
					}
				} else if (str.contains("packageName")) {
					if (str.contains("=")) {
						String packageName = str.substring(str.indexOf("=") + 1);
						if (!StringUtil.isEmpty(packageName)) {
							apkInfoModel.setPackageName(packageName);
						}
					}
				} else if (str.contains("appSize")) {
					if (str.contains("=")) {
						String appSize = str.substring(str.indexOf("=") + 1);
						if (!StringUtil.isEmpty(appSize)) {
							// "appSize=1024" stores 1024; a value that is not an integer throws,
							// and the whole parse returns null.
							apkInfoModel.setAppSize(Integer.parseInt(appSize));
						}
					}
				} else if (str.contains("unclose")) {
					if (str.contains("=")) {
						String isClosed = str
								.substring(str.indexOf("=") + 1);
						if (!StringUtil.isEmpty(isClosed)) {
							apkInfoModel.setIsClosed(Integer
									.parseInt(isClosed));
						}
					}
				}
			}
			return apkInfoModel;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true only for a reply whose rs is exactly 1; an unparsable or null reply, a missing
	 * rs, or any other value gives false, which callers treat as a failed send.
	 */
	public static boolean parseDlActiveAd(String jsonStr){
		boolean isSendSucc = false;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			int rs = jsonObj.optInt("rs");
			if (rs == 1) {
				isSendSucc = true;
			}
		} catch (Exception e) {
		}
		return isSendSucc;
	}

}

package com.brasanix.forum.android.service.impl.helper;

import com.brasanix.forum.android.constant.BaseReturnCodeConstant;
import com.brasanix.forum.android.util.StringUtil;

import org.json.JSONObject;

/**
 * Reads the outcome of a server answer.
 */
public class BaseJsonHelper implements BaseReturnCodeConstant {

	/**
	 * The error code of a failed answer ("rs":0 or an "errcode"): its errcode; null for a good
	 * one; CONNECTION_FAIL for no answer (null) and JSON_ERROR for one that can't be parsed.
	 */
	public static String formJsonRS(String jsonStr) {
		if (jsonStr == null) {
			return CONNECTION_FAIL;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String errorCode = jsonObject.optString("errcode");
			// rs defaults to 1, so an answer without rs is good unless it has an errcode. With
			// "rs":0 and no errcode the result is "" (not null), which still counts as a failure.
			if (jsonObject.optInt("rs", 1) == 0 || !StringUtil.isEmpty(errorCode)) {
				return errorCode;
			}
			return null;
		} catch (Exception e) {
			return JSON_ERROR;
		}
	}
}

package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.api.ForumRestfulApiRequester;
import com.brasanix.forum.android.constant.BaseReturnCodeConstant;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.helper.BaseJsonHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HeartMsgServiceImpl implements HeartMsgService,
		BaseReturnCodeConstant {

	private Context context;

	public HeartMsgServiceImpl(Context context) {
		this.context = context;
	}

	/**
	 * One model with hb_time and the three counters; on a failed answer it carries only the error
	 * code.
	 */
	public List<HeartMsgModel> getHeartBeatListByNet() {
		UserService userService = new UserServiceImpl(context);
		if (!userService.isLogin()) {
			return null;
		}
		String jsonStr = ForumRestfulApiRequester.getHeartBeat(context);
		List<HeartMsgModel> heartMsgList = new ArrayList<HeartMsgModel>();
		HeartMsgModel heartMsgModel = new HeartMsgModel();
		String errorCode = BaseJsonHelper.formJsonRS(jsonStr);
		try {
			if (errorCode == null) {
				JSONObject jsonObject = new JSONObject(jsonStr);
				heartMsgModel.setHbTime(jsonObject.optInt("hb_time"));
				heartMsgModel.setReplyNoticeNum(jsonObject.optInt("reply_notice_num"));
				heartMsgModel.setMsgTotalNum(jsonObject.optInt("msg_total_num"));
				heartMsgModel.setRelationalNoticeNum(jsonObject.optInt("relational_notice_num"));
			}
		} catch (Exception e) {
			errorCode = JSON_ERROR;
		}
		heartMsgModel.setErrorCode(errorCode);
		heartMsgList.add(heartMsgModel);
		return heartMsgList;
	}
}

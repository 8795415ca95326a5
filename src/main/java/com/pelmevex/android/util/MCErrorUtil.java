/*
 * Turns a result code into a localized message string, looking up each message by resource name
 * through ABMInfoResource. A single static method walks an if/else chain of exact string
 * comparisons, so the first equal code decides the message, and codes not listed fall back to the
 * generic unknown-error text. Implementing BaseReturnCodeConstant lets its constants, such as
 * CONNECTION_FAIL and JSON_ERROR, be named here unqualified.
 */
package com.pelmevex.android.util;

import android.content.Context;

import com.brasanix.forum.android.constant.BaseReturnCodeConstant;
import com.brasanix.forum.android.util.StringUtil;

public class MCErrorUtil implements BaseReturnCodeConstant{

	/**
	 * resultCode must not be null, because the first comparison calls equals on it and would throw
	 * NullPointerException; context supplies both the resource lookup and getString.
	 */
	public static String convertErrorCode(Context context, String resultCode) {
		// Stays the return value only when no branch assigns it, which happens when
		// StringUtil.isEmpty judges the code empty.
		String retStr = "";
		ABMInfoResource abmInfoResource = ABMInfoResource.getInstance(context);
		if (resultCode.equals(CONNECTION_FAIL)) {
			retStr = context.getString(abmInfoResource.getStringId("connection_fail"));//网络已断开
		} else if (resultCode.equals(UPLOAD_IMAGES_FAIL)) {
			retStr = context.getString(abmInfoResource.getStringId("uplode_imgae_fail"));//上传图片失败
		} else if (resultCode.equals("-2")) {
			retStr = context.getString(abmInfoResource.getStringId("other_error"));
		} else if (resultCode.equals(JSON_ERROR)) {// JSON解析异常
			retStr = context.getString(abmInfoResource.getStringId("json_error"));
		} else if (resultCode.equals("01500001")) {
			retStr = context.getString(abmInfoResource.getStringId("no_permission_tag"));
		} else if (resultCode.equals("01500002")) {// 没有权限
			retStr = context.getString(abmInfoResource.getStringId("no_permission"));
		} else if (resultCode.equals("01010008")) {// 新密码与原密码一致
			retStr = context.getString(abmInfoResource.getStringId("pwd_no_same"));
		} else if (resultCode.equals("01010010")) {// token失效
			retStr = context.getString(abmInfoResource.getStringId("token_invalid"));
		} else if (resultCode.equals("01010005")) {// 用户名不存在
			retStr = context.getString(abmInfoResource.getStringId("user_not_exist"));
		} else if (resultCode.equals("01010000")) {// 用户名或者密码错误
			retStr = context.getString(abmInfoResource.getStringId("user_pwd_error"));
		} else if (resultCode.equals("01020005")) {// 用户名重复
			retStr = context.getString(abmInfoResource.getStringId("user_nick_repeat"));
		} else if (resultCode.equals("01020008")) {// 邮箱重复
			retStr = context.getString(abmInfoResource.getStringId("email_exist"));
		} else if (resultCode.equals("01050005")) {// 重复收藏
			retStr = context.getString(abmInfoResource.getStringId("repeat_favorit"));
		} else if (resultCode.equals("01100000")) {// key无效
			retStr = context.getString(abmInfoResource.getStringId("key_invalid"));
		} else if (resultCode.equals("01500200")) {// sdk版本过低
			retStr = context.getString(abmInfoResource.getStringId("sdk_type_version_too_low"));
		} else if (resultCode.equals("99999999")) {// 未知异常
			retStr = context.getString(abmInfoResource.getStringId("unknow_error"));
		} else if (resultCode.equals("01040007")) {
			retStr = context.getString(abmInfoResource.getStringId("subject_no_exist"));
		} else if (resultCode.equals("01040214")) {// 删除帖子失败
			retStr = context.getString(abmInfoResource.getStringId("delete_topic_fail"));
		}else if(resultCode.equals("01040215")){// 删除回复失败
			retStr = context.getString(abmInfoResource.getStringId("delete_reply_fail"));
		}else if(resultCode.equals("01040216")){// 编辑帖子失败
			retStr = context.getString(abmInfoResource.getStringId("update_topic_fail"));
		}else if(resultCode.equals("01040213")){// 编辑回复失败
			retStr = context.getString(abmInfoResource.getStringId("update_reply_fail"));
		}else if(resultCode.equals("06010005")){// 无搜索关键字
			retStr = context.getString(abmInfoResource.getStringId("no_keywords"));
		}else if(resultCode.equals("01080015")){// 黑名单用户发送消息
			retStr = context.getString(abmInfoResource.getStringId("error_black_user_send_msg"));
		}else {// 未知异常
			// Any other non-empty code, for example "12345", yields the same "unknow_error" text
			// as the "99999999" branch.
			if (!StringUtil.isEmpty(resultCode)) {
				retStr = context.getString(abmInfoResource.getStringId("unknow_error"));
			}
		}
		return retStr;
	}
	
	
	
}

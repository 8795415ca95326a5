/*
 * Holds the three id strings of the config JSON; the field names match the keys listed in
 * ConfigConstant.
 */
package com.pelmevex.android.model;

import com.brasanix.forum.android.model.BaseModel;

/**
 * 
 * 与服务器返回的config.json（bbs说的sdkid，新闻说的infoid---json）对应的实体类
 * {"listIds"="","detailIds"="","channelIds"=""} 3个id
 *
 */
public class ConfigModel extends BaseModel {
	
	private static final long serialVersionUID = 4797151785506799043L;
	
	/**
	 * Each field holds the raw string from the JSON and stays null until its setter is called.
	 */
	private String channelIds; //频道id
	private String listIds; // 频道宫格点进去后的列表id
	private String detailIds; //点击频道下的某项后进去的详情页id，例如评论id
	
	public String getChannelIds() {
		return channelIds;
	}
	public void setChannelIds(String channelIds) {
		this.channelIds = channelIds;
	}
	public String getListIds() {
		return listIds;
	}
	public void setListIds(String listIds) {
		this.listIds = listIds;
	}
	public String getDetailIds() {
		return detailIds;
	}
	public void setDetailIds(String detailIds) {
		this.detailIds = detailIds;
	}

}

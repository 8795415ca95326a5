/*
 * Holds references to the views of one list row: a thumbnail image, title, nickname and time text
 * views, plus two RelativeLayout containers. Nothing is looked up or created here; each field
 * stays null until its setter is called, so whoever builds the row must fill every field before
 * another part reads it back.
 */
package com.pelmevex.android.ui.activity.list.adpater.holder;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class List4Holder {

	private ImageView list4TopicThumbnail;
	private TextView list4TopicTitle;	
	private TextView list4TopicUsernickname;
	private TextView list4TopicTime;
	
	/**
	 * Two separate containers named for ad views, each with its own getter and setter pair, set
	 * independently of the topic views above.
	 */
	private RelativeLayout adViewHeaderBox;
	private RelativeLayout adViewBox;
	

	public ImageView getList4TopicThumbnail() {
		return list4TopicThumbnail;
	}

	public void setList4TopicThumbnail(ImageView list4TopicThumbnail) {
		this.list4TopicThumbnail = list4TopicThumbnail;
	}

	public TextView getList4TopicTitle() {
		return list4TopicTitle;
	}

	public void setList4TopicTitle(TextView list4TopicTitle) {
		this.list4TopicTitle = list4TopicTitle;
	}

	public TextView getList4TopicUsernickname() {
		return list4TopicUsernickname;
	}

	public void setList4TopicUsernickname(TextView list4TopicUsernickname) {
		this.list4TopicUsernickname = list4TopicUsernickname;
	}

	public TextView getList4TopicTime() {
		return list4TopicTime;
	}

	public void setList4TopicTime(TextView list4TopicTime) {
		this.list4TopicTime = list4TopicTime;
	}

	public RelativeLayout getAdViewHeaderBox() {
		return adViewHeaderBox;
	}

	public void setAdViewHeaderBox(RelativeLayout adViewHeaderBox) {
		this.adViewHeaderBox = adViewHeaderBox;
	}

	public RelativeLayout getAdViewBox() {
		return adViewBox;
	}

	public void setAdViewBox(RelativeLayout adViewBox) {
		this.adViewBox = adViewBox;
	}
   
			
}

/*
 * Shows one topic as a single page with its title, time, source name and body, and no reply list.
 * initData builds the image and task collections. initViews inflates the layout and fills the
 * header texts from infoTopicModel. onActivityCreated starts loading the topic body through the
 * base class. setInfoTopicModel must be called before initViews, which reads the model at once.
 */
package com.pelmevex.android.ui.activity.detail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;
import com.pelmevex.android.util.ABMInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Detail2Fragment extends BaseDetailFragment {
	
	private LinearLayout detail2FragmentPagerItem;

	/**
	 * Topic being shown; read in initViews for the texts and the image cache key, and in
	 * onActivityCreated for the board and topic ids.
	 */
	private InfoTopicModel infoTopicModel;

	public void setInfoTopicModel(InfoTopicModel infoTopicModel) {
		this.infoTopicModel = infoTopicModel;
	}
	
	public static Detail2Fragment newInstance() {
		return new Detail2Fragment();
	}

    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }	

	protected void initData() {
		super.initData();
		// Each initData call builds new collections, so this instance shares none of them with
		// other fragments.
		asyncTaskList = new ArrayList<>();
		originalImageUrlList = new ArrayList<>();
		imageUrlList = new ArrayList<>();
		bitMapCache = new HashMap<>();
		imageViewCache = new HashMap<>();
	}

	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.initViews(inflater, container, savedInstanceState);
		// Same key form as Detail1Fragment, for example "detail42" for topic 42.
		imageCacheKey = "detail" + infoTopicModel.getTopicId();
		detail2FragmentPagerItem = (LinearLayout) inflater.inflate(infoResource.getLayoutId("detail2_fragment_pager_item"), container,false);		
		mcAdViewBox = (RelativeLayout)detail2FragmentPagerItem.findViewById(infoResource.getViewId("mc_ad_box"));
		mcAdViewTopBox = (RelativeLayout)detail2FragmentPagerItem.findViewById(infoResource.getViewId("mc_ad_box_top"));
		detailLine = detail2FragmentPagerItem.findViewById(infoResource.getViewId("detail2_line"));
		detailSourceName = (TextView)detail2FragmentPagerItem.findViewById(infoResource.getViewId("detail2_source_name"));
		detailTitle = (TextView)detail2FragmentPagerItem.findViewById(infoResource.getViewId("detail2_title"));
		detailContent = (LinearLayout)detail2FragmentPagerItem.findViewById(infoResource.getViewId("detail2_content"));
		detailLoading = (TextView)detail2FragmentPagerItem.findViewById(infoResource.getViewId("detail2_loading"));
		detailTime = (TextView)detail2FragmentPagerItem.findViewById(infoResource.getViewId("detail2_time"));
		
		detailTime.setText(ABMInfoUtil.convertTime(infoTopicModel.getCreateTime()));
		detailTitle.setText(infoTopicModel.getTitle());
		detailSourceName.setText(infoTopicModel.getSourceName());
		
		getDataDoInBackground(null, new Integer(0));
		
		return detail2FragmentPagerItem;
	}
    
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		long boardId = infoTopicModel.getBoardId();
		long topicId = infoTopicModel.getTopicId();
		onDetailFragmentSelectedListener.onCallPrevActivity();
		// The third argument is the isCache flag, passed as true just as Detail1Fragment does
		// through onRefresh(true); the task then joins asyncTaskList with the fragment's other
		// tasks.
		ABMGlobalHelper.GetInfoPostAsyncTask getInfoPostAsyncTask = this.getBaseInfoPostAsyncTask(boardId, topicId, true);
		asyncTaskList.add(getInfoPostAsyncTask);
		getInfoPostAsyncTask.execute();
    }
	
	protected void initWidgetActions() {
	}
}

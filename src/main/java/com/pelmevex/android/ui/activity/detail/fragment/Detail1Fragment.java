/*
 * Shows one topic as a list: a header holds the topic's title, time, source and body, and the
 * replies load below it page by page. initData builds the lists and the posts service. initViews
 * inflates the layout, fills the header from infoTopicModel and wires the bottom-refresh listener.
 * onActivityCreated starts loading the topic body through the base class. Each bottom refresh runs
 * a PostsByDescAsyncTask that fetches the current page, appends its replies to replyModelList
 * (which the adapter shares) and moves page forward; setInfoTopicModel must be called before
 * initViews, which reads the model at once.
 */
package com.pelmevex.android.ui.activity.detail.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.android.constant.ABMInfoLayoutConstant;
import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.ui.activity.detail.fragment.adapter.Detail1FragmentItemAdapter;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;
import com.pelmevex.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.pelmevex.android.util.ABMInfoUtil;
import com.pelmevex.android.util.MCErrorUtil;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Detail1Fragment extends BaseDetailFragment {
	
	private LinearLayout detail1FragmentPagerItem;
	private LinearLayout detail1FragmentPagerItemContent;
	
	private PullToRefreshListView detail1Listview;

	private Detail1FragmentItemAdapter detail1FragmentItemAdapter;
	
	/**
	 * Topic being shown; supplies the board and topic ids for every request, plus the header texts
	 * and the image cache key.
	 */
	private InfoTopicModel infoTopicModel;

	/**
	 * Same list instance the adapter reads, so adding replies here and calling
	 * notifyDataSetChanged is enough to show them.
	 */
	private List<ReplyModel> replyModelList;

	private PostsService postsService;
	
	/**
	 * Next page of replies to request, starting at 1; it grows by one after each successful load
	 * and goes back to 1 in onRefresh.
	 */
	private int page = 1;

	/**
	 * Reply count reported by the type-1 entry of the latest response; the adapter uses it for
	 * floor numbers, and onPostExecute uses it to decide whether more pages remain.
	 */
	private int totalNum = 0;
	
	public void setInfoTopicModel(InfoTopicModel infoTopicModel) {
		this.infoTopicModel = infoTopicModel;
	}
	
	public static Detail1Fragment newInstance() {
		return new Detail1Fragment();
	}

	protected void initData() {
		super.initData();
		originalImageUrlList = new ArrayList<>();
		imageUrlList = new ArrayList<>();
		asyncTaskList = new ArrayList<>();
		// The adapter built in initViews is handed this list, so it has to exist before that call.
		replyModelList = new ArrayList<ReplyModel>();
		bitMapCache = new HashMap<>();
		imageViewCache = new HashMap<>();
		postsService = new PostsServiceImpl(this.getActivity());
	}

	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.initViews(inflater, container, savedInstanceState);
		// Example: topic id 42 gives the key "detail42"; Detail2Fragment builds the same key for
		// the same topic.
		imageCacheKey = "detail" + infoTopicModel.getTopicId();
		detail1FragmentPagerItem = (LinearLayout) inflater.inflate(infoResource.getLayoutId("detail1_fragment_pager_item"), container,false);
		detailListview = (PullToRefreshListView)detail1FragmentPagerItem.findViewById(infoResource.getViewId("detail1_listview"));
		
		
		detail1FragmentPagerItemContent = (LinearLayout) inflater.inflate(infoResource.getLayoutId("detail1_fragment_pager_item_content"),null,false);	
		mcAdViewBox = (RelativeLayout)detail1FragmentPagerItemContent.findViewById(infoResource.getViewId("mc_ad_box"));
		mcAdViewTopBox = (RelativeLayout)detail1FragmentPagerItemContent.findViewById(infoResource.getViewId("mc_ad_box_top"));
		detailLine = detail1FragmentPagerItemContent.findViewById(infoResource.getViewId("detail1_line"));
		detailSourceName = (TextView)detail1FragmentPagerItemContent.findViewById(infoResource.getViewId("detail1_source_name"));
		detailTitle = (TextView)detail1FragmentPagerItemContent.findViewById(infoResource.getViewId("detail1_title"));
		detailContent = (LinearLayout)detail1FragmentPagerItemContent.findViewById(infoResource.getViewId("detail1_content"));		
		detailTime = (TextView)detail1FragmentPagerItemContent.findViewById(infoResource.getViewId("detail1_time"));
		detailLoading = (TextView)detail1FragmentPagerItemContent.findViewById(infoResource.getViewId("detail1_loading"));
		detailLinkBtn = (Button)detail1FragmentPagerItemContent.findViewById(infoResource.getViewId("detail1_link_btn"));
		
		detailTitle.setText(infoTopicModel.getTitle());
		detailTime.setText(ABMInfoUtil.convertTime(infoTopicModel.getCreateTime()));
		detailSourceName.setText(infoTopicModel.getSourceName());
		
		// The topic content layout becomes a non-selectable list header, so the replies from the
		// adapter appear beneath the article.
		detailListview.addHeaderView(detail1FragmentPagerItemContent,null, false);		
		detail1FragmentItemAdapter = new Detail1FragmentItemAdapter(this.getActivity(),replyModelList);
		detailListview.setAdapter(detail1FragmentItemAdapter);
		detailListview.removePullToRefreshLayout();
		// Each bottom refresh starts a new task, recorded in asyncTaskList with the other tasks
		// this fragment starts.
		detailListview.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
			@Override
            public void onRefresh() {
				PostsByDescAsyncTask postsByDescAsyncTask = new PostsByDescAsyncTask();
		    	asyncTaskList.add(postsByDescAsyncTask);
		    	postsByDescAsyncTask.execute();
            }
		});
			
		getDataDoInBackground(null, new Integer(0));
		
		return detail1FragmentPagerItem;
	}
    
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onDetailFragmentSelectedListener.onCallPrevActivity();
		// Loads the topic body with the isCache flag set to true.
		onRefresh(true);
    }	
	
	protected void initWidgetActions() {
	}
	
	public void onRefresh(boolean isCache){
		// Resetting page means the next bottom refresh asks for page 1 again, and onPostExecute
		// then clears the replies before adding the new ones.
		page = 1;
		long boardId = infoTopicModel.getBoardId();
		long topicId = infoTopicModel.getTopicId();
		ABMGlobalHelper.GetInfoPostAsyncTask getInfoPostAsyncTask = this.getBaseInfoPostAsyncTask(boardId, topicId, isCache);
		asyncTaskList.add(getInfoPostAsyncTask);
		getInfoPostAsyncTask.execute();
	}
	
	private class PostsByDescAsyncTask extends AsyncTask<Void, Void, List<PostsModel>> {

		@Override
		protected List<PostsModel> doInBackground(Void... params) {
			// Reads page when the task runs, so it uses the value advanced by the previous
			// successful load.
			return postsService.getPostsByDesc(
					infoTopicModel.getBoardId(),infoTopicModel.getTopicId(), page, ABMInfoLayoutConstant.COMMENTS_PAGESIZE);
		}

		@Override
		protected void onPostExecute(List<PostsModel> postsModelList) {
			if (postsModelList != null) {
				if (postsModelList.isEmpty()) {
					// In these calls, BOTTOM_REFRESH_END is passed when there is nothing more to load,
					// BOTTOM_CLICK_TO_REFRESH when more can still be loaded, and BOTTOM_REFRESH_NODATA only
					// when the list is empty after any outcome.
					detailListview.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
				} else if (!StringUtil.isEmpty(postsModelList.get(0).getErrorCode())) {
					// An error is reported in the first entry; page is not advanced, so the next
					// bottom refresh asks for the same page again.
					detailListview.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_CLICK_TO_REFRESH);
					Toast.makeText(getActivity(), MCErrorUtil.convertErrorCode(getActivity(),
							postsModelList.get(0).getErrorCode()), Toast.LENGTH_SHORT).show();
				} else {
					// A first page replaces the list, which drops replies kept from before an
					// onRefresh.
					if (page == 1) {
						replyModelList.clear();
					}
					for (int i = 0; i < postsModelList.size(); i++) {
						PostsModel postsMode = postsModelList.get(i);
						// A type-1 entry carries the total reply count rather than a reply. Every
						// other entry is a reply stamped with the totalNum seen so far, so a count
						// arriving later in the same response only reaches the replies after it.
						if(postsMode.getPostType() == 1) {
							totalNum = postsMode.getTotalNum();
						} 
						if(postsMode.getPostType() != 1) {
							ReplyModel replyModel = postsMode.getReply();
							replyModel.setTotalNum(totalNum);
							replyModelList.add(replyModel);
						}	
					}

					detail1FragmentItemAdapter.notifyDataSetChanged();
					// Example: with totalNum 25 and ten replies per page, 20 loaded replies leave
					// the footer clickable, and 25 end it.
					if(replyModelList.size() < totalNum) {
					    detailListview.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_CLICK_TO_REFRESH);
					} else {
					    detailListview.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
					}
					// Advanced only after a page that was neither empty nor an error.
					page++;
				}
			} else {
				detailListview.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
			}
			// Runs after every outcome, including errors, so an empty list always ends in BOTTOM_REFRESH_NODATA.
			if (replyModelList.size() == 0) {
				detailListview.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_NODATA);
			}
		}
	}	
}

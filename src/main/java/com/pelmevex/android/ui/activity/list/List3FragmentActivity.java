/*
 * Shows a board's cached topics as swipeable pages in a ViewPager, with a "current / total" page
 * indicator and refresh and return buttons. initData reads the board from the intent, fetches that
 * board's page map from the shared ABMGlobalHelper and passes it to the adapter. initViews
 * inflates the layout and sets up the indicator from that map. initWidgetActions registers the
 * page listener and a helper callback that moves the pager to the page holding a given topic
 * position. Selecting the last cached page, or pressing refresh, starts an async fetch whose
 * callback updates the indicator and the adapter.
 */
package com.pelmevex.android.ui.activity.list;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.android.constant.ABMInfoLayoutConstant;
import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.ui.activity.BaseFragmentActivity;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;
import com.pelmevex.android.ui.activity.list.adpater.List3FragmentAdapter;
import com.pelmevex.android.ui.activity.list.fragment.List3Fragment;
import com.pelmevex.android.util.MCErrorUtil;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;
import java.util.Map;

public class List3FragmentActivity extends BaseFragmentActivity implements List3Fragment.OnList3FragmentSelectedListener {

	private ViewPager mPager;
	private TextView listCurrentpage;
	private TextView listPagesize;
	/**
	 * Pager pages for this board; its size is the page total shown in the indicator.
	 */
	private Map<Integer, List<InfoTopicModel>> topicCacheMap;
	private List3FragmentAdapter listAdapter;
	/**
	 * Index of the selected pager page, starting at 0; the indicator shows it plus one.
	 */
	private int currentPosition = 0;
	private BoardModel boardModel;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	


	@Override
	protected void initData() {
		// Requires the launching intent to carry "boardModel", and the helper's cache to already
		// hold an entry for that board's id.
		boardModel = (BoardModel) getIntent().getSerializableExtra("boardModel");
		topicCacheMap = ABMGlobalHelper.getInstance(getApplicationContext()).getAllTopicCacheMap().get(boardModel.getBoardId());
		listAdapter = new List3FragmentAdapter(getSupportFragmentManager());
		listAdapter.setTopicCacheMap(topicCacheMap);
		listAdapter.setBoardModel(boardModel);
	}

	@Override
	protected void initViews() {
		// Uses topicCacheMap and listAdapter, so initData must have run first.
		setContentView(infoResource.getLayoutId("list3_fragment_pager"));
		mPager = (ViewPager) findViewById(infoResource.getViewId("list3_pager"));
		mPager.setAdapter(listAdapter);
		
		listCurrentpage = (TextView) findViewById(infoResource.getViewId("list3_currentpage"));
		listPagesize = (TextView) findViewById(infoResource.getViewId("list3_pagesize"));
		listCurrentpage.setText("1");
		listPagesize.setText(topicCacheMap.size() + "");
		ImageButton listRefreshBtn = (ImageButton) findViewById(infoResource.getViewId("list3_refresh_btn"));
		ImageButton listReturnBtn = (ImageButton) findViewById(infoResource.getViewId("list3_return_btn"));
		listRefreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});
		listReturnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initWidgetActions() {
		mPager.setOnPageChangeListener(new ViewPageChangeListener());
		ABMGlobalHelper.getInstance(getApplicationContext()).setActivityCallback(new ABMGlobalHelper.ActivityCallback() {
			
			@Override
			public void getMoreInfo(int position) {
				// each pager page shows 6 topics
				int listFragmentCurrentPage = (int) Math.ceil(Float.valueOf(position + 1) / Float.valueOf(ABMInfoLayoutConstant.LIST3_PAGESIZE));
				// For example, with 6 topics per page, position 13 gives ceil(14/6) = 3, so pager
				// item 2 is selected and "3" is shown.
				mPager.setCurrentItem(listFragmentCurrentPage - 1);
				listCurrentpage.setText(listFragmentCurrentPage + "");
			}
		});
	}

	private void onRefresh(){
		abmLoadDialog.show();
		long boardId = boardModel.getBoardId();
		// Both board caches are emptied in place before page 1 is fetched, so the adapter and
		// anything else holding these objects see empty data until the callback runs.
		ABMGlobalHelper.getInstance(getApplicationContext()).getAllTopicCacheMap().get(boardId).clear();
		ABMGlobalHelper.getInstance(getApplicationContext()).getAllInfoTopicMap().get(boardId).clear();
		ABMGlobalHelper.GetInfoTopicAsyncTask getInfoTopicAsyncTask = ABMGlobalHelper.getInstance(
				getApplicationContext()).asyncGetInfoTopic(boardId, 1,
				new ABMGlobalHelper.InfoTopicCallback() {
					@Override
					public void onInfoTopicCallBack(List<InfoTopicModel> infoTopicList) {
						// Returns to the first page, then re-reads the board's map from the helper
						// and hands it to the adapter, so the pager and the page total reflect the
						// fresh fetch.
						mPager.setCurrentItem(0);
						topicCacheMap = ABMGlobalHelper.getInstance(getApplicationContext()).getAllTopicCacheMap()
									.get(boardModel.getBoardId());
						listAdapter.setTopicCacheMap(topicCacheMap);
						listAdapter.notifyDataSetChanged();
						listPagesize.setText(topicCacheMap.size() + "");
						abmLoadDialog.dismiss();
					}
		});
		getInfoTopicAsyncTask.execute();
	}
	
	private class ViewPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			if(currentPosition == 0){
				listCurrentpage.setText((currentPosition + 1) + "");
			}else if(currentPosition == topicCacheMap.size() - 1){
				// last cached page selected: load the next one
				abmLoadDialog.show();
				// The cached pager pages are counted in groups of LIST3_CACHEPAGE, rounding up,
				// and the fetch asks for the page after that count.
				int cachePages = (int) Math.ceil(Float.valueOf(topicCacheMap.size()) / Float.valueOf(ABMInfoLayoutConstant.LIST3_CACHEPAGE));
				ABMGlobalHelper.GetInfoTopicAsyncTask getInfoTopicAsyncTask = ABMGlobalHelper.getInstance(getApplicationContext()).asyncGetInfoTopic(boardModel.getBoardId(), cachePages + 1, 
						new ABMGlobalHelper.InfoTopicCallback() {
							
							@Override
							public void onInfoTopicCallBack(List<InfoTopicModel> infoTopicList) {
								abmLoadDialog.dismiss();
								// Refreshes both indicator values now that the cache may hold more
								// pages. A toast is shown if the first returned topic carries an
								// error code.
								onSelected();
								if(infoTopicList != null && !infoTopicList.isEmpty()){
									if(!StringUtil.isEmpty(infoTopicList.get(0).getErrorCode())){
										Toast.makeText(getApplicationContext(), MCErrorUtil.convertErrorCode(getApplicationContext(), infoTopicList.get(0).getErrorCode()), Toast.LENGTH_SHORT).show();
									}
								}
							}
					});
				// The load dialog is given the task as well as being shown.
				abmLoadDialog.setAsyncTask(getInfoTopicAsyncTask);
				getInfoTopicAsyncTask.execute();
				// Set right away, before the fetch finishes; onSelected sets it again in the
				// callback.
				listCurrentpage.setText((currentPosition + 1) + "");
			}else{
				listCurrentpage.setText((currentPosition + 1) + "");
			}
		}
		
	}

	@Override
	public void onSelected() {
		listCurrentpage.setText((currentPosition + 1) + "");
		listPagesize.setText(topicCacheMap.size() + "");
	}
}

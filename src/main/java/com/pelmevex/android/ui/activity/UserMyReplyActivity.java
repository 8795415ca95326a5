/*
 * Shows the signed-in user's replied-to topics in a pull-to-refresh list with ads mixed in,
 * loading pageSize rows at a time. A pull from the top runs ReplyListTopAsyncTask, which starts
 * again at page 1 and replaces the list. A pull from the bottom runs ReplyListBottomAsyncTask,
 * which fetches the current page and appends it. Both tasks request ads in the background for the
 * page just loaded, and the ad callback stores them in the adapter's map keyed by page number. The
 * page and isHasNext fields are shared by both tasks and decide whether the footer offers another
 * load.
 */
package com.pelmevex.android.ui.activity;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelmevex.android.constant.MCConstant;
import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.ui.activity.adapter.UserMyReplyAdapter;
import com.pelmevex.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.pelmevex.android.util.MCErrorUtil;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.delegate.MCAdInitDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.ad.android.util.MCPositionUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我回复的帖子
 */
public class UserMyReplyActivity extends BaseActivity implements MCConstant,MCAdInitDataDelegate {

    private PullToRefreshListView pullToRefreshListView;

    private UserMyReplyAdapter userMyReplyAdapter;
    /**
     * Backing list shared with the adapter: the top task clears and refills it, and the bottom
     * task appends to it.
     */
    private List<InfoTopicModel> infoTopicList;
    private ImageView userMyReplyReturnBtn;
    private PostsService postsService;
    /**
     * Every task started by either refresh listener is added here so onDestroy can cancel it.
     */
    private List<AsyncTask> asyncTaskList;

    /**
     * Next page the bottom task will request: the top task resets it to 1 and sets it to 2 after a
     * valid load.
     */
    private int page = 1;
    /**
     * Copied from the first row of each valid response; 1 puts the footer in its click-to-load
     * state, and any other value ends bottom loading.
     */
    private int isHasNext = 0;
    /**
     * Rows requested per page, also passed to the adapter and to the ad position calculation.
     */
    private int pageSize = 20;
    
    private MCAdHelper mcAdHelper;
    private LayoutInflater inflater;

    /**
     * Creates the objects that initViews hands to the adapter, so these fields must be set before
     * initViews runs.
     */
    protected void initData() {
        inflater = LayoutInflater.from(this);
        mcAdHelper = new MCAdHelper(this);
        asyncTaskList = new ArrayList<AsyncTask>();
        postsService = new PostsServiceImpl(getApplicationContext());
        infoTopicList = new ArrayList<InfoTopicModel>();
    }

    protected void initViews() {
        setContentView(infoResource.getLayoutId("user_my_reply"));
       
        pullToRefreshListView = (PullToRefreshListView) findViewById(infoResource.getViewId("user_my_reply_listview"));
        ImageView mTopImageView = (ImageView) findViewById(infoResource.getViewId("user_my_reply_backtotop"));
        pullToRefreshListView.setBackToTopView(mTopImageView);
        
        // The adapter gets the same list instance that the tasks later clear and fill.
        userMyReplyAdapter = new UserMyReplyAdapter(this, infoTopicList,mcAdHelper, inflater, pageSize);
        pullToRefreshListView.setAdapter(userMyReplyAdapter);
        
        userMyReplyReturnBtn = (ImageButton) findViewById(infoResource.getViewId("user_my_reply_return_btn"));
    }

    protected void initWidgetActions() {
        
        userMyReplyReturnBtn.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                UserMyReplyActivity.this.finish();
            }
            
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                ReplyListTopAsyncTask replyListTopAsyncTask = new ReplyListTopAsyncTask();
                asyncTaskList.add(replyListTopAsyncTask);
                replyListTopAsyncTask.execute();
            }
        });
        pullToRefreshListView.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
            public void onRefresh() {
                ReplyListBottomAsyncTask replyListBottomAsyncTask = new ReplyListBottomAsyncTask();
                asyncTaskList.add(replyListBottomAsyncTask);
                replyListBottomAsyncTask.execute();
            }
        });

        // Starts the first load when the screen opens, as if the user had pulled down, which runs
        // the top listener set above.
        pullToRefreshListView.onRefresh();
    }
    
    /**
     * Copies only the board id, topic id and title from each TopicModel, then stamps each new row
     * with the current page field. It is called from onPostExecute before page is advanced, so a
     * first-page load stamps 1, and a bottom load with page at 3 stamps 3.
     */
    public List<InfoTopicModel> convertInfoTopicList(List<TopicModel> topicList) {
        List<InfoTopicModel> infoTopicList = new ArrayList<InfoTopicModel>();
        for (int i = 0; i < topicList.size(); i++) {
            InfoTopicModel infoTopicModel = new InfoTopicModel();
            TopicModel topicModel = topicList.get(i);
            infoTopicModel.setBoardId(topicModel.getBoardId());
            infoTopicModel.setTopicId(topicModel.getTopicId());
            infoTopicModel.setTitle(topicModel.getTitle());
            infoTopicList.add(infoTopicModel);
        }
        updateDataOnPostExecute(infoTopicList);
        return infoTopicList;
    }

    private class ReplyListTopAsyncTask extends AsyncTask<Void, Void, List<TopicModel>> {

        @Override
        protected void onPreExecute() {
            // Reset on the UI thread before the request, so the ad lookup and the row stamping
            // both use page 1.
            page = 1;
            // Empties the ad map so ads for earlier pages are dropped on a full refresh.
            initDataOnPreExecute();
        }

        @Override
        protected List<TopicModel> doInBackground(Void... params) {
            // Always asks for page 1, whatever the page field holds.
            List<TopicModel> topicList = postsService.getUserReplyList(SharedPreferencesDB.getInstance(
                    getApplicationContext()).getUserId(), 1, pageSize);
            // Requests ads from the background thread before the list is returned; this does
            // nothing for an empty or error response.
            getDataDoInBackground(topicList, page);
            return topicList;
        }

        @Override
        protected void onPostExecute(List<TopicModel> newTopicList) {
            // Ends the header spinner in every outcome, including null and error responses.
            pullToRefreshListView.onRefreshComplete();
            if (newTopicList != null) {
                if (newTopicList.isEmpty()) {
                    // BOTTOM_REFRESH_END is used whenever no further page will be loaded;
                    // BOTTOM_CLICK_TO_REFRESH only when hasNext is 1.
                    pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
                } else {
                    // Errors arrive as an error code on the first element; an empty code means the
                    // page is valid.
                    if(StringUtil.isEmpty(newTopicList.get(0).getErrorCode())){
                        isHasNext = newTopicList.get(0).getHasNext();
                        infoTopicList.clear();
                        infoTopicList.addAll(convertInfoTopicList(newTopicList));
                        userMyReplyAdapter.setInfoTopicList(infoTopicList);
                        userMyReplyAdapter.notifyDataSetChanged();
                        page = 2;
                        if (isHasNext==1) {
                            pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_CLICK_TO_REFRESH);
                        } else {
                            pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
                        }
                    }else{
                        // On an error the existing rows stay and the footer state is not changed
                        // here.
                        Toast.makeText(getApplicationContext(), MCErrorUtil.convertErrorCode(
                                getApplicationContext(), newTopicList.get(0).getErrorCode()),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
            }
        }
    }

    /**
     * Fetches the page held in page and appends it. Unlike the top task it keeps the ad map, so
     * ads for earlier pages stay under their own page numbers.
     */
    private class ReplyListBottomAsyncTask extends AsyncTask<Void, Void, List<TopicModel>> {

        @Override
        protected List<TopicModel> doInBackground(Void... params) {
            List<TopicModel> topicList = postsService.getUserReplyList(SharedPreferencesDB.getInstance(
                    getApplicationContext()).getUserId(), page, pageSize);
            getDataDoInBackground(topicList, page);
            return topicList;
        }

        @Override
        protected void onPostExecute(List<TopicModel> newTopicList) {
            if (newTopicList != null) {
                if (newTopicList.isEmpty()) {
                    pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
                } else {
                    if(StringUtil.isEmpty(newTopicList.get(0).getErrorCode())){
                        isHasNext = newTopicList.get(0).getHasNext();
                        infoTopicList.addAll(convertInfoTopicList(newTopicList));
                        userMyReplyAdapter.setInfoTopicList(infoTopicList);
                        userMyReplyAdapter.notifyDataSetChanged();
                        // Advanced only after a valid, non-empty page, so a failed load retries
                        // the same page next time.
                        page++;
                        if (isHasNext ==1) {
                            pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_CLICK_TO_REFRESH);
                        } else {
                            pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), MCErrorUtil.convertErrorCode(
                                getApplicationContext(), newTopicList.get(0).getErrorCode()),
                                Toast.LENGTH_SHORT).show();
                        // Unlike the top task, an error here puts the footer in its failed state.
                        pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_FAIL);
                    }
                }
            } else {
                pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels with interruption every task started here; a task cancelled before it finishes
        // gets onCancelled instead of onPostExecute, so it does not update these views.
        if (asyncTaskList != null && !asyncTaskList.isEmpty()) {
            for (AsyncTask task : asyncTaskList) {
                task.cancel(true);
            }
        }
    }

    /**
     * Gives the adapter a fresh empty ad map, so a full refresh starts with no ads.
     */
    public void initDataOnPreExecute() {
        userMyReplyAdapter.setAdHashMap(new HashMap<Integer, List<AdModel>>());
    }

    /**
     * Runs on the background thread with the raw response and the page being loaded. It returns
     * early on a null, empty or error response, so no ads are requested for those.
     */
    public void getDataDoInBackground(List<?> result, final int page) {
        List<TopicModel> infoList = (List<TopicModel>) result;
        if(infoList == null || infoList.isEmpty() || !StringUtil.isEmpty(infoList.get(0).getErrorCode())){
            return;
        }
        List<Integer> positions;
        // Page 1 uses refresh positions and later pages use more positions. Both are passed
        // pageSize, the actual row count and AD_NUM.
        if (page == 1) {
            positions = MCPositionUtil.createRefreshPosition(MY_COMMENT_POSITION, pageSize, infoList
                    .size(), AD_NUM);
        } else {
            positions = MCPositionUtil.createMorePosition(MY_COMMENT_POSITION, pageSize, infoList
                    .size(), AD_NUM);
        }
        // The delegate runs when ad data arrives and files it under this page number, so each page
        // keeps its own ad list, and a repeat load of the same page overwrites it.
        MCAdExhibitionHelper.getAdData(this, positions, mcAdHelper, null,
                new MCAdGetViewDelegate() {
                    @Override
                    public void updateMCAdView(List<AdModel> result) {
                        HashMap<Integer, List<AdModel>> adHashMap = userMyReplyAdapter.getAdHashMap();
                        // The map can still be null if no top refresh has set it yet.
                        if(adHashMap == null){
                            adHashMap = new HashMap<Integer, List<AdModel>>();
                        }
                        adHashMap.put(new Integer(page), result);
                        userMyReplyAdapter.setAdHashMap(adHashMap);
                        // Invalidates and then refreshes the adapter so the list redraws with the
                        // new ad slots.
                        userMyReplyAdapter.notifyDataSetInvalidated();
                        userMyReplyAdapter.notifyDataSetChanged();
                    }
                }, appKey);
    }

    /**
     * Writes the page field, not a parameter, into each row; every element must be an
     * InfoTopicModel or the cast throws ClassCastException.
     */
    public void updateDataOnPostExecute(List<?> result) {
        int size = result.size();
        for (int i = 0; i < size; i++) {
            ((InfoTopicModel)result.get(i)).setPage(page);
        }

    }
}

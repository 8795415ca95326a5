/*
 * Lists the user's favorite topics page by page in a pull-to-refresh list, with ad slots fetched
 * for each page. A top refresh runs FavorListTopAsyncTask, which reloads page 1, replaces the list
 * and sets page to 2. A bottom refresh runs FavorListBottomAsyncTask, which loads the current
 * page, appends it and advances page. Both tasks fetch TopicModel lists from favoriteService in
 * the background, call getDataDoInBackground to request ads for that page and, on success, convert
 * the topics through convertInfoTopicList before handing infoTopicList to the shared adapter. The
 * page, isHasNext and infoTopicList fields are shared by both tasks, and every task started is
 * kept in asyncTaskList so onDestroy can cancel it.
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
import com.pelmevex.android.ui.activity.adapter.UserMyFavorAdapter;
import com.pelmevex.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.pelmevex.android.util.MCErrorUtil;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.delegate.MCAdInitDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.ad.android.util.MCPositionUtil;
import com.brasanix.forum.android.model.TopicModel;
import com.brasanix.forum.android.service.FavoriteService;
import com.brasanix.forum.android.service.impl.FavoriteServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的收藏页面
 */
public class UserMyFavorActivity extends BaseActivity implements MCConstant,MCAdInitDataDelegate {

    /**
     * The next page for a bottom refresh. It is 1 during a top refresh, and it is also the value
     * stamped on converted items.
     */
    private int page = 1;
    /**
     * The number of items per request; it is also passed to the adapter and to the ad position
     * helpers.
     */
    private int pageSize = 20;
    /**
     * Taken from the first item of the last good response: 1 means more pages exist, and any other
     * value ends paging.
     */
    private int isHasNext = 0;

    private List<InfoTopicModel> infoTopicList;
    /**
     * Each task started by either refresh listener is added here and never removed; the list is
     * only walked in onDestroy.
     */
    private List<AsyncTask> asyncTaskList;
    private FavoriteService favoriteService;
    private UserMyFavorAdapter userMyFavorAdapter;
    private LayoutInflater inflater;
    private PullToRefreshListView pullToRefreshListView;
    private ImageView userMyFavorReturnBtn;
    private MCAdHelper mcAdHelper;

    protected void initData() {

        this.inflater = LayoutInflater.from(this);
        this.mcAdHelper = new MCAdHelper(this);
        this.asyncTaskList = new ArrayList<AsyncTask>();
        this.favoriteService = new FavoriteServiceImpl(
                getApplicationContext());
        this.infoTopicList = new ArrayList<InfoTopicModel>();
    }

    protected void initViews() {
        setContentView(infoResource.getLayoutId("user_my_favor"));
        pullToRefreshListView = (PullToRefreshListView) findViewById(infoResource
                .getViewId("user_my_favor_listview"));
        pullToRefreshListView
        .setButtonNodataLabel((String) getText(infoResource
                .getStringId("no_favor")));
        ImageView mTopImageView = (ImageView)findViewById(infoResource.getViewId("user_my_favor_backtotop"));
        pullToRefreshListView.setBackToTopView(mTopImageView);
        // The adapter is given the same infoTopicList instance that the tasks later clear and
        // fill.
        userMyFavorAdapter = new UserMyFavorAdapter(this,
                infoTopicList,mcAdHelper,
                inflater,
                pageSize);

        pullToRefreshListView.setAdapter(userMyFavorAdapter);
        // The found view is cast to ImageButton, so user_my_favor_return_btn must be an
        // ImageButton in the layout.
        userMyFavorReturnBtn = (ImageButton) findViewById(infoResource
                .getViewId("user_my_favor_return_btn"));
    }

    @Override
    protected void initWidgetActions() {
        userMyFavorReturnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                FavorListTopAsyncTask favorListTopAsyncTask = new FavorListTopAsyncTask();
                asyncTaskList.add(favorListTopAsyncTask);
                favorListTopAsyncTask.execute();
            }
        });

        pullToRefreshListView
                .setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
                    @Override
                    public void onRefresh() {

                        FavorListBottomAsyncTask favorListBottomAsyncTask = new FavorListBottomAsyncTask();
                        asyncTaskList.add(favorListBottomAsyncTask);
                        favorListBottomAsyncTask.execute();
                    }
                });
        // Called after both listeners are registered, to start the first top refresh when the
        // screen opens.
        pullToRefreshListView.onRefresh();
    }

    /**
     * 把List<TopicModel> 转换成List<InfoTopicModel>
     */
    public List<InfoTopicModel> convertInfoTopicList(List<TopicModel> topicList) {
        // Copies only the board id, topic id and title into new InfoTopicModel objects, then calls
        // updateDataOnPostExecute to stamp each with the current page. Both tasks call this before
        // changing page, so the first bottom load after a refresh stamps its items with 2, and
        // only then does page move to 3. An empty input gives an empty list.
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

    /**
     * 我的收藏--刷新
     * 
     */
    private class FavorListTopAsyncTask extends AsyncTask<Void, Void, List<TopicModel>> {

        public FavorListTopAsyncTask() {
            
        }

        /**
         * The ad map is emptied before page is reset to 1, so ads from earlier pages do not
         * survive a refresh.
         */
        protected void onPreExecute() {
            initDataOnPreExecute();
            page = 1;
        }

        protected List<TopicModel> doInBackground(Void... params) {
            // Always asks for page 1, whatever the page field holds; the page field, already 1,
            // keys the ad request.
            List<TopicModel> topicList = favoriteService.getUserFavoriteList(
                    1, pageSize);
            getDataDoInBackground(topicList, page);
            return topicList;
        }

        protected void onPostExecute(List<TopicModel> newTopicList) {
            // The pull-to-refresh header is closed in every outcome, before the result is checked.
            pullToRefreshListView.onRefreshComplete();
            // A null result or an empty list ends paging with BOTTOM_REFRESH_END. An error code on
            // the first item shows a toast and keeps the current list.
            if (newTopicList != null) {
                if (newTopicList.isEmpty()) {
                    pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
                } else {
                    // Success is judged from the first item only: an empty error code means the
                    // whole list is treated as data.
                    if (StringUtil.isEmpty(newTopicList.get(0)
                            .getErrorCode())) {
                        isHasNext = newTopicList.get(0).getHasNext();
                        // Clearing after the checks means the list is replaced, never merged, and
                        // only when the response succeeds.
                        infoTopicList.clear();
                        infoTopicList
                        .addAll(convertInfoTopicList(newTopicList));
                        userMyFavorAdapter.setInfoTopicList(infoTopicList);
                        userMyFavorAdapter.notifyDataSetChanged();

                        // The next bottom refresh asks for page 2.
                        page = 2;

                        if (isHasNext == 1) {
                            pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_CLICK_TO_REFRESH);
                        } else {
                            pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
                        }
                    } else {

                        Toast.makeText(
                                getApplicationContext(),
                                MCErrorUtil.convertErrorCode(
                                        getApplicationContext(),
                                        newTopicList.get(0)
                                        .getErrorCode()),

                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
            }

            // An empty list overrides the earlier state with BOTTOM_REFRESH_NODATA, whose label
            // comes from no_favor.
            if(infoTopicList.size() == 0){
                pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_NODATA);
            }
        }
    }

    /**
     * 我的收藏--加载下一页
     */
    private class FavorListBottomAsyncTask extends AsyncTask<Void, Void, List<TopicModel>> {

        public FavorListBottomAsyncTask() {

        }

        /**
         * Unlike the top task, this one neither resets the ad map nor changes page before loading.
         */
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected List<TopicModel> doInBackground(Void... params) {
            // Uses the shared page field, which the last successful top refresh set to 2 and which
            // rises after each successful bottom load.
            List<TopicModel> topicList = favoriteService.getUserFavoriteList(page,
                    pageSize);
            getDataDoInBackground(topicList, page);
            return topicList;
        }

        protected void onPostExecute(List<TopicModel> newTopicList) {
            if (newTopicList != null) {
                if (newTopicList.isEmpty()) {
                    pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
                } else {
                    if (StringUtil.isEmpty(newTopicList.get(0)
                            .getErrorCode())) {
                        isHasNext = newTopicList.get(0).getHasNext();
                        infoTopicList
                                .addAll(convertInfoTopicList(newTopicList));
                        // page rises only on success and only after conversion. A failed load
                        // therefore retries the same page, and the new items carry the page they
                        // came from.
                        page += 1;
                        userMyFavorAdapter.setInfoTopicList(infoTopicList);
                        userMyFavorAdapter.notifyDataSetChanged();

                        if (isHasNext == 1) {
                            pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_CLICK_TO_REFRESH);
                        } else {
                            pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);

                        }
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                MCErrorUtil.convertErrorCode(
                                        getApplicationContext(),
                                        newTopicList.get(0)
                                                .getErrorCode()),

                                Toast.LENGTH_SHORT).show();
                        // Unlike the top task, an error here also sets the footer to
                        // BOTTOM_REFRESH_FAIL.
                        pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_FAIL);
                    }

                }
            } else {
                pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
            }

            // After any outcome, an empty list switches the footer to BOTTOM_REFRESH_NODATA,
            // overriding the state set above.
            if(infoTopicList.size() == 0){
                pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_NODATA);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tasks that already finished are cancelled too; AsyncTask.cancel on a finished task only
        // returns false.
        if (asyncTaskList != null && !asyncTaskList.isEmpty()) {
            for (AsyncTask task : asyncTaskList) {
                task.cancel(true);
            }
        }
    }

    @Override
    public void initDataOnPreExecute() {
        // Called from the top task's onPreExecute. The new empty map drops the ad results of every
        // page before page 1 is reloaded.
        userMyFavorAdapter.setAdHashMap(new HashMap<Integer, List<AdModel>>());

    }

    /**
     * Runs on the background thread, called from each task's doInBackground. Ads are requested
     * only for a non-empty, error-free list. Page 1 uses refresh positions and any later page uses
     * more positions, both built from MY_LOVE_POSITION, pageSize, the number of items returned and
     * AD_NUM.
     */
    @Override
    public void getDataDoInBackground(List<?> result, final int page) {
        List<TopicModel> infoList=(List<TopicModel>) result;
        if (infoList!=null&&!infoList.isEmpty()&&StringUtil.isEmpty(infoList.get(0).getErrorCode())) {
            List<Integer> positions=null;
            if (page==1) {
                positions= MCPositionUtil.createRefreshPosition(MY_LOVE_POSITION, pageSize, infoList.size(), AD_NUM);
            }else {
                positions=MCPositionUtil.createMorePosition(MY_LOVE_POSITION, pageSize, infoList.size(), AD_NUM);
            }
            MCAdExhibitionHelper.getAdData(this, positions,
                    mcAdHelper, null, new MCAdGetViewDelegate() {

                        @Override
                        public void updateMCAdView(List<AdModel> result) {
                            // The callback stores its ads under the page parameter captured when
                            // the request was made, not the field, so a later change to page does
                            // not alter the key. A result for page 2 therefore sits beside page
                            // 1's entry instead of overwriting it. A new map is created if the
                            // adapter has none.
                            HashMap<Integer, List<AdModel>> adList = userMyFavorAdapter
                                    .getAdHashMap();
                            if (adList == null) {
                                adList = new HashMap<Integer, List<AdModel>>();
                            }
                            adList.put(new Integer(page), result);
                            userMyFavorAdapter.setAdHashMap(adList);
                            userMyFavorAdapter.notifyDataSetInvalidated();
                            userMyFavorAdapter.notifyDataSetChanged();

                        }
                    }, appKey);
        }
        
    }

    @Override
    public void updateDataOnPostExecute(List<?> result) {
        // Each element is cast to InfoTopicModel, so result must hold only InfoTopicModel objects.
        // Every item receives the page field's value at the time of the call.
        int size = result.size();
        for (int i = 0; i < size; i++) {
            InfoTopicModel infoTopicModel = (InfoTopicModel) result.get(i);
            infoTopicModel.setPage(page);
        }
    }
}

/*
 * Shows one board's topics in a pull-to-refresh list, loading them a page at a time from
 * InfoService on background AsyncTasks and requesting ads for each page it loads. A pull at the
 * top reloads page 1 and replaces the list. That pull is also fired once when the widgets are
 * wired and again by the refresh button. A bottom refresh, or getMoreInfo reporting the last row,
 * appends the page held in the page field. Both tasks change the same infoTopicList that the
 * adapter and a global helper map hold, then notify the adapter and set the footer from the total
 * count carried on the first item. Every task is kept so onDestroy can cancel it.
 */
package com.pelmevex.android.ui.activity.list;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.android.constant.MCConstant;
import com.pelmevex.android.model.InfoPostModel;
import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.service.InfoService;
import com.pelmevex.android.service.impl.InfoServiceImpl;
import com.pelmevex.android.ui.activity.BaseActivity;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;
import com.pelmevex.android.ui.activity.list.adpater.List4Adapter;
import com.pelmevex.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.pelmevex.android.util.MCErrorUtil;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.delegate.MCAdInitDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.ad.android.util.MCPositionUtil;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class List4Activity extends BaseActivity implements MCConstant,
        MCAdInitDataDelegate {

    private PullToRefreshListView pullToRefreshListView;
    private List<InfoTopicModel> infoTopicList;
    private BoardModel boardModel;
    /**
     * Next page for a bottom load, counted from 1. A successful top refresh sets it to 2 and each
     * successful bottom load adds one, so a failed load leaves it in place for a retry.
     */
    private int page = 1;
    /**
     * The same value is given to the adapter and to the ad position calculation, and is sent as
     * the page size of every request.
     */
    private int pageSize = 20;
    /**
     * Taken from the first item of each successful response; the footer switches to its end state
     * once the list size reaches it.
     */
    private int totalNum = 0;
    private InfoService infoService;
    private List4Adapter list4Adapter;
    /**
     * Created empty and registered in the global helper under this board's id; nothing in this
     * class writes to it.
     */
    private Map<Long, InfoPostModel> postCacheMap;
    /**
     * Each task started here is appended and none is removed, so onDestroy can cancel every one of
     * them.
     */
    private List<AsyncTask> asyncTaskList;
    /**
     * The same helper instance is passed to the adapter and to the ad data request.
     */
    private MCAdHelper mcAdHelper;
    private LayoutInflater inflater;

    private ImageButton listRefreshBtn;
    private ImageButton listReturnBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initData() {
        inflater = LayoutInflater.from(this);
        mcAdHelper = new MCAdHelper(this);
        asyncTaskList = new ArrayList<AsyncTask>();
        infoService = new InfoServiceImpl(getApplicationContext());
        // initViews reads the board name and id from this object, so the starting intent must
        // carry a board under the "boardModel" key.
        boardModel = (BoardModel) this.getIntent().getSerializableExtra(
                "boardModel");
    }

    @Override
    protected void initViews() {
        // Layout and view ids are looked up by name through infoResource.
        this.setContentView(infoResource.getLayoutId("list4_layout"));
        pullToRefreshListView = (PullToRefreshListView) findViewById(infoResource
                .getViewId("list4_listview"));

        ImageView mTopImageView = (ImageView) this
                .findViewById(infoResource.getViewId("list4_backtotop"));
        pullToRefreshListView.setBackToTopView(mTopImageView);

        TextView list4ChannelName = (TextView) findViewById(infoResource
                .getViewId("list4_channel_name"));
        list4ChannelName.setText(boardModel.getBoardName());

        listRefreshBtn = (ImageButton) this.findViewById(infoResource
                .getViewId("list4_refresh_btn"));

        listReturnBtn = (ImageButton) this.findViewById(infoResource
                .getViewId("list4_return_btn"));

        // Both collections are created here and their references stored in the global helper under
        // the board id. Other code reading those maps therefore sees this list as it fills, which
        // is why the top refresh clears and refills it in place instead of replacing it.
        infoTopicList = new ArrayList<InfoTopicModel>();
        postCacheMap = new HashMap<Long, InfoPostModel>();

        ABMGlobalHelper.getInstance(getApplicationContext())
                .getAllInfoTopicMap()
                .put(boardModel.getBoardId(), infoTopicList);
        ABMGlobalHelper.getInstance(getApplicationContext())
                .getAllPostCacheMap().put(boardModel.getBoardId(), postCacheMap);

        // The adapter holds this same list instance, so every change to infoTopicList below is
        // followed by a notify call.
        list4Adapter = new List4Adapter(this, infoTopicList, mcAdHelper,
                inflater, pageSize);
        pullToRefreshListView.setAdapter(list4Adapter);

    }

    @Override
    protected void initWidgetActions() {

        // getMoreInfo receives a row position; with 20 rows loaded, position 19 gives 19 + 1 == 20
        // and starts a bottom load, while any earlier position does nothing.
        ABMGlobalHelper.getInstance(getApplicationContext())
                .setActivityCallback(
                        new ABMGlobalHelper.ActivityCallback() {

                            @Override
                            public void getMoreInfo(int position) {

                                // load the next page once the last item is reached
                                if (infoTopicList.size() == position + 1) {
                                    pullToRefreshListView
                                            .onBottomRefreshExt();
                                }
                            }
                        });
        // Routed through onRefresh below, which scrolls to the top before starting the pull
        // refresh.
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

        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

                    // A new task is created for every pull because an AsyncTask instance can be
                    // executed only once.
                    public void onRefresh() {
                        InfoTopicListTopAsyncTask infoTopicListTopAsyncTask = new InfoTopicListTopAsyncTask();
                        asyncTaskList.add(infoTopicListTopAsyncTask);
                        infoTopicListTopAsyncTask.execute();
                    }

                });

        pullToRefreshListView
                .setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {

                    public void onRefresh() {

                        InfoTopicListBottomAsyncTask infoTopicListBottomAsyncTask = new InfoTopicListBottomAsyncTask();
                        asyncTaskList.add(infoTopicListBottomAsyncTask);
                        infoTopicListBottomAsyncTask.execute();

                    }
                });
        // Called after both listeners are set, so the first load runs through the top-refresh
        // listener just installed.
        pullToRefreshListView.onRefresh();

    }

    private void onRefresh() {

        pullToRefreshListView.goToTop();
        pullToRefreshListView.onRefresh();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancel(true) may interrupt a running request, and a cancelled task gets onCancelled
        // instead of onPostExecute, so the list and footer are not touched after the activity is
        // gone.
        if (asyncTaskList == null || asyncTaskList.isEmpty()) {
            return;
        }
        for (AsyncTask task : asyncTaskList) {
            task.cancel(true);
        }
    }

    private class InfoTopicListBottomAsyncTask extends
            AsyncTask<Void, Void, List<InfoTopicModel>> {

        @Override
        protected List<InfoTopicModel> doInBackground(Void... params) {

            // The page field is read here on the background thread; it is written only in
            // onPostExecute, on the main thread.
            long boardId = boardModel.getBoardId();
            List<InfoTopicModel> infoTopicListTemp = infoService
                    .getInfoTopicList(boardId, page, pageSize);

            // Ads for this page are requested before the result is returned, still on the
            // background thread.
            getDataDoInBackground(infoTopicListTemp, page);
            return infoTopicListTemp;
        }

        @Override
        protected void onPostExecute(List<InfoTopicModel> newInfoTopicList) {

            if (newInfoTopicList != null) {

                // An empty result is treated as the end of the data, and the footer is set to
                // BOTTOM_REFRESH_END.
                if (newInfoTopicList.isEmpty()) {
                    pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
                } else {
                    // An error is carried as an error code on the first item, not as an exception;
                    // the footer goes back to BOTTOM_CLICK_TO_REFRESH so the user can retry, and page is not
                    // advanced.
                    if (!StringUtil.isEmpty(newInfoTopicList.get(0)
                            .getErrorCode())) {
                        pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_CLICK_TO_REFRESH);

                        Toast.makeText(getApplicationContext(),
                                MCErrorUtil.convertErrorCode(
                                        getApplicationContext(),
                                        newInfoTopicList.get(0).getErrorCode()),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    page = page + 1;
                    // The total count is read from the first item of each response; once the
                    // loaded count reaches it, the footer state becomes BOTTOM_REFRESH_END, for example 40 of 40.
                    totalNum = newInfoTopicList.get(0).getTotalNum();
                    infoTopicList.addAll(newInfoTopicList);
                    list4Adapter.notifyDataSetChanged();
                    // With totalNum 45: page 1 gives 20 rows and page 2 gives 40, so the footer
                    // stays clickable. Page 3 then adds 5 for 45, and the footer ends.
                    if (infoTopicList.size() >= totalNum) {

                        pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
                    } else {
                        pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_CLICK_TO_REFRESH);
                    }
                }

            } else {
                // A null result also ends paging; nothing is appended and page stays the same.
                pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
            }
        }
    }

    private class InfoTopicListTopAsyncTask extends
            AsyncTask<Void, Void, List<InfoTopicModel>> {

        @Override
        protected List<InfoTopicModel> doInBackground(Void... params) {

            long boardId = boardModel.getBoardId();
            List<InfoTopicModel> infoTopicListTemp = infoService
                    .getInfoTopicList(boardId, 1, pageSize);

            getDataDoInBackground(infoTopicListTemp, 1);
            return infoTopicListTemp;
        }

        @Override
        protected void onPostExecute(List<InfoTopicModel> newInfoTopicList) {
            // Closed first so the header closes on every outcome, including a null, empty or error
            // result.
            pullToRefreshListView.onRefreshComplete();

            if (newInfoTopicList != null) {

                if (newInfoTopicList.isEmpty()) {
                    pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
                } else {
                    // On an error the list, page and footer are left as they were; only the
                    // message is shown.
                    if (!StringUtil.isEmpty(newInfoTopicList.get(0)
                            .getErrorCode())) {
                        Toast.makeText(getApplicationContext(),
                                MCErrorUtil.convertErrorCode(
                                        getApplicationContext(),
                                        newInfoTopicList.get(0).getErrorCode()),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Page 1 has just been loaded, so the next bottom load asks for page 2.
                    page = 2;
                    totalNum = newInfoTopicList.get(0).getTotalNum();

                    // Cleared and refilled in place so the adapter and the global helper map keep
                    // seeing the same list object.
                    infoTopicList.clear();
                    infoTopicList.addAll(newInfoTopicList);
                    list4Adapter.notifyDataSetChanged();

                    if (infoTopicList.size() >= totalNum) {

                        pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
                    } else {
                        pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_CLICK_TO_REFRESH);
                    }

                }

            } else {
                pullToRefreshListView.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
            }
        }
    }

    @Override
    public void initDataOnPreExecute() {
        // Installing an empty map drops the ads of every page at once; later ad results fill it
        // again page by page.
        list4Adapter.setAdHashMap(new HashMap<Integer, List<AdModel>>());

    }

    @Override
    public void getDataDoInBackground(final List<?> infoTopicModelList,
            final int page) {
        // This local shadows the field and holds only the page just fetched, not the displayed
        // list.
        List<InfoTopicModel> infoTopicList = (List<InfoTopicModel>) infoTopicModelList;
        // Ads are requested only for a non-empty page without an error code, so failed or empty
        // loads request none.
        if (infoTopicList != null && !infoTopicList.isEmpty()
                && StringUtil.isEmpty(infoTopicList.get(0).getErrorCode())) {
            List<Integer> positions;
            // Page 1 uses the refresh position calculation and later pages use the one for
            // appended pages. Both are given the page size and the number of rows actually
            // fetched.
            if (page == 1) {
                positions = MCPositionUtil.createRefreshPosition(
                        INFO_LIST2_POSITION, pageSize,
                        infoTopicList.size(), 3);
            } else {
                positions = MCPositionUtil.createMorePosition(
                        INFO_LIST2_POSITION, pageSize,
                        infoTopicList.size(), 3);
            }

            // The result is stored under its page number, so page 2's ads replace any earlier
            // entry for page 2 and leave other pages' ads in place.
            MCAdExhibitionHelper.getAdData(this, positions, mcAdHelper,
                    null,
                    new MCAdGetViewDelegate() {

                        @Override
                        public void updateMCAdView(List<AdModel> result) {

                            HashMap<Integer, List<AdModel>> adHashMap = list4Adapter
                                    .getAdHashMap();
                            // The map can still be null if initDataOnPreExecute has not run, so
                            // one is created here.
                            if (adHashMap == null) {
                                adHashMap = new HashMap<Integer, List<AdModel>>();
                            }
                            adHashMap.put(new Integer(page), result);
                            list4Adapter.setAdHashMap(adHashMap);
                            // Invalidated and then changed, which makes the list rebuild its rows
                            // with the new ad map.
                            list4Adapter.notifyDataSetInvalidated();
                            list4Adapter.notifyDataSetChanged();
                        }
                    }, appKey);

        }

    }

    @Override
    public void updateDataOnPostExecute(List<?> currentPageContentList) {

    }

}

/*
 * Third channel screen with the same flow as the forum channel: a board map from the
 * ABMGlobalHelper cache, an adapter-backed ViewPager, page-number buttons and a refresh task that
 * reloads the map behind the load dialog. It opens on pager index 1 and sets btn1 to the literal
 * "1" instead of reading currentPosition, which also holds 1 at that point. initViews relies on
 * initData having created the adapter and set totlePage.
 */
package com.pelmevex.android.ui.activity.channel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.pelmevex.android.ui.activity.channel.adapter.Channel3FragmentAdapter;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;
import com.brasanix.forum.android.model.BoardModel;

import java.util.List;
import java.util.Map;

/**
 * 频道3
 *
 */
public class Channel3FragmentActivity extends BaseChannelFragmentActivity {

    private Channel3FragmentAdapter channelAdapter;
    private Map<Integer, List<BoardModel>> allBoardCacheMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        // The cache map is the page source, and its size is the number of real pages, so zero
        // entries leads to a fetch once the views are built.
        allBoardCacheMap = ABMGlobalHelper.getInstance(getApplicationContext()).getAllBoardCacheMap();
        totlePage = allBoardCacheMap.size();
        channelAdapter = new Channel3FragmentAdapter(getSupportFragmentManager());
        channelAdapter.setAllBoardCacheMap(allBoardCacheMap);
    }

    @Override
    protected void initViews() {
        setContentView(infoResource
                .getLayoutId("channel3_fragment_pager"));

        channelPageBtn1 = (Button) this.findViewById(infoResource.getViewId("channel3_page_btn1"));
        channelPageBtn2 = (Button) this.findViewById(infoResource.getViewId("channel3_page_btn2"));


        channelShareBtn = (ImageButton) this.findViewById(infoResource
                .getViewId("channel3_share_btn"));
        channelMyBtn = (ImageButton) this.findViewById(infoResource
                .getViewId("channel3_my_btn"));
        channelRefreshBtn = (ImageButton) this.findViewById(infoResource
                .getViewId("channel3_refresh_btn"));
        channelAdChannelBtn = (ImageButton) this.findViewById(infoResource
                .getViewId("channel3_ad_channel_btn"));

        mPager = (ViewPager) this.findViewById(infoResource
                .getViewId("channel3_pager"));
        mPager.setAdapter(channelAdapter);
        // Index 1 is the first real page; 0 is the leading edge page that the base listener
        // bounces away from.
        mPager.setCurrentItem(1);

        channelPageBtn1.setText("1");

        // An empty cache would leave no real pages, so a fetch starts immediately.
        if (totlePage == 0) {
            new ChannelRefreshAsyncTask().execute();
        }
    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();

        // The refresh button is dereferenced unchecked, so the channel3 layout must provide it.
        channelRefreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new ChannelRefreshAsyncTask().execute();
            }
        });

    }

    /**
     * 刷新Task
     */
    private class ChannelRefreshAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // The dialog is linked to this task before it shows and stays up until onPostExecute
            // dismisses it.
            abmLoadDialog.setAsyncTask(this);
            abmLoadDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the main thread and only replaces the map field; onPostExecute reads it on
            // the main thread after this completes.
            allBoardCacheMap = ABMGlobalHelper.getInstance(getApplicationContext()).syncGetBoardMap(false);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Rewinds to page 1 before updating the page count and adapter; the new map shows only
            // after notifyDataSetChanged, and the dialog closes last.
            mPager.setCurrentItem(1);
            totlePage = allBoardCacheMap.size();
            channelAdapter.setAllBoardCacheMap(allBoardCacheMap);
            channelAdapter.notifyDataSetChanged();
            abmLoadDialog.dismiss();
        }
    }

}

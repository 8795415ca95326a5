/*
 * Forum channel screen: takes the board map cached by ABMGlobalHelper, gives it to a pager adapter
 * and shows the page number, falling back to a background fetch when the cache is empty. initViews
 * relies on initData having run, because it sets the adapter created there and checks totlePage.
 * The refresh task, started by the button or by an empty cache, shows the load dialog, replaces
 * the map, updates the same adapter and rewinds to page 1.
 */
package com.pelmevex.android.ui.activity.channel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.pelmevex.android.ui.activity.channel.adapter.Channel1FragmentAdapter;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;
import com.brasanix.forum.android.model.BoardModel;

import java.util.List;
import java.util.Map;

/**
 * 论坛频道
 *
 */

public class Channel1FragmentActivity extends BaseChannelFragmentActivity {

    private Channel1FragmentAdapter channelAdapter;
    private Map<Integer, List<BoardModel>> allBoardCacheMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        // One real page per map entry; an empty map gives totlePage 0, which makes initViews start
        // a fetch.
        allBoardCacheMap = ABMGlobalHelper.getInstance(getApplicationContext()).getAllBoardCacheMap();
        totlePage = allBoardCacheMap.size();
        channelAdapter = new Channel1FragmentAdapter(getSupportFragmentManager());
        channelAdapter.setAllBoardCacheMap(allBoardCacheMap);
    }

    @Override
    protected void initViews() {
        setContentView(infoResource
                .getLayoutId("channel1_fragment_pager"));

        channelPageBtn1 = (Button) this.findViewById(infoResource.getViewId("channel1_page_btn1"));
        channelPageBtn2 = (Button) this.findViewById(infoResource.getViewId("channel1_page_btn2"));

        channelShareBtn = (ImageButton) this.findViewById(infoResource
                .getViewId("channel1_share_btn"));
        channelMyBtn = (ImageButton) this.findViewById(infoResource
                .getViewId("channel1_my_btn"));
        channelRefreshBtn = (ImageButton) this.findViewById(infoResource
                .getViewId("channel1_refresh_btn"));
        channelAdChannelBtn = (ImageButton) this.findViewById(infoResource
                .getViewId("channel1_ad_channel_btn"));

        mPager = (ViewPager) this.findViewById(infoResource
                .getViewId("channel1_pager"));
        mPager.setAdapter(channelAdapter);
        // currentPosition is still its initial 1 here, so the first real page is shown and btn1
        // reads "1".
        mPager.setCurrentItem(currentPosition);

        channelPageBtn1.setText(currentPosition + "");
        // With no cached boards the pager would have no real pages, so a fetch starts at once.
        if (totlePage == 0) {
            new ChannelRefreshAsyncTask().execute();
        }

    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();
        // channelRefreshBtn is used without a null check, unlike the optional buttons in the base
        // class, so this layout must contain it.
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
            // 获取版块数据
            allBoardCacheMap = ABMGlobalHelper.getInstance(getApplicationContext()).syncGetBoardMap(false);
            // Only the field is replaced on the worker thread; the UI updates wait for
            // onPostExecute, which runs on the main thread after this returns.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Rewinds to the first real page, then updates the page count and the adapter data;
            // the pager rebuilds its pages only after notifyDataSetChanged.
            mPager.setCurrentItem(1);
            totlePage = allBoardCacheMap.size();
            channelAdapter.setAllBoardCacheMap(allBoardCacheMap);
            channelAdapter.notifyDataSetChanged();
            abmLoadDialog.dismiss();
        }
    }
}

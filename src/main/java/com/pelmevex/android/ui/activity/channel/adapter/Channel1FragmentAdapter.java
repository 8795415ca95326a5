package com.pelmevex.android.ui.activity.channel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelmevex.android.ui.activity.channel.fragment.Channel1Fragment;
import com.brasanix.forum.android.model.BoardModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pager of channel 1: one page of up to 8 boards for each key 1..N of the board map, plus an
 * empty edge page at each end (index 0 and N + 1) that the activity bounces back from.
 */
public class Channel1FragmentAdapter extends FragmentStatePagerAdapter {

    private Map<Integer, List<BoardModel>> allBoardCacheMap;

    public Channel1FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Must be set before the pager asks for a count or page, since both read it without a null
     * check. The map itself is kept, not copied.
     */
    public void setAllBoardCacheMap(Map<Integer, List<BoardModel>> allBoardCacheMap) {
        this.allBoardCacheMap = allBoardCacheMap;
    }

    @Override
    public Fragment getItem(int position) {
        // The edge pages have no key in the map and show no boards.
        List<BoardModel> boardModelList = allBoardCacheMap.get(position);
        // The page gets an empty list rather than null, so the fragments can read its size.
        return newPage(boardModelList == null ? new ArrayList<BoardModel>() : boardModelList);
    }

    /**
     * The page fragment showing these boards.
     */
    protected Fragment newPage(List<BoardModel> boardModelList) {
        Channel1Fragment channelFragment = Channel1Fragment.newInstance();
        channelFragment.setBoardModelList(boardModelList);
        return channelFragment;
    }

    @Override
    public int getCount() {
        // Example: keys 1..3 give 5 pages, with 0 and 4 as the empty edges.
        return allBoardCacheMap.size() + 2;
    }

    @Override
    public int getItemPosition(Object object) {
        // After a refresh every page is built again from the new map.
        return POSITION_NONE;
    }
}

/*
 * Supplies a pager with one List3Fragment per page, numbering pages from 1 and giving each the
 * board set beforehand; the page count is the size of the topic cache map.
 */
package com.pelmevex.android.ui.activity.list.adpater;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.ui.activity.list.fragment.List3Fragment;
import com.brasanix.forum.android.model.BoardModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class List3FragmentAdapter extends FragmentPagerAdapter {

    private BoardModel boardModel;
    private Map<Integer, List<InfoTopicModel>> topicCacheMap;
    private int totlePage;
    private HashMap<Integer, List3Fragment> fragmentMap = new HashMap<Integer, List3Fragment>();

    public int getTotlePage() {
        return totlePage;
    }

    public void setTotlePage(int totlePage) {
        this.totlePage = totlePage;
    }

    public void setBoardModel(BoardModel boardModel) {
        this.boardModel = boardModel;
    }

    /**
     * Null becomes an empty map, giving a count of zero; this must be called before getCount,
     * since the field starts out null.
     */
    public void setTopicCacheMap(Map<Integer, List<InfoTopicModel>> topicCacheMap) {
        this.topicCacheMap = topicCacheMap == null ? new HashMap<Integer, List<InfoTopicModel>>()
                : topicCacheMap;
    }

    public List3FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Each position gets its fragment once and reuses it, so position 0 gets page 1 and a
        // board set later does not reach fragments already created.
        if (fragmentMap.get(position) == null) {
            List3Fragment listFragment = List3Fragment.newInstance();
            listFragment.setCurrentPage(position + 1);
            listFragment.setBoardModel(boardModel);
            fragmentMap.put(position, listFragment);
        }
        return fragmentMap.get(position);
    }

    @Override
    public int getCount() {
        return topicCacheMap.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every item as changed on notifyDataSetChanged and
        // ask for it again; getItem still hands back the cached fragment.
        return POSITION_NONE;
    }

}

/*
 * Supplies a ViewPager with one Detail2Fragment per topic in infoTopicList, building each fragment
 * the first time its position is requested and reusing it from fragmentMap until the pager
 * destroys that position. setInfoTopicList must be called before the pager asks for getCount or
 * getItem, because both read the list.
 */
package com.pelmevex.android.ui.activity.detail.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.ui.activity.detail.fragment.Detail2Fragment;

import java.util.HashMap;
import java.util.List;

/**
 * 帖子详细浏览页适配器
 */
public class Detail2FragmentAdapter extends FragmentStatePagerAdapter{
    private List<InfoTopicModel> infoTopicList;
    
    /**
     * Holds the fragment of each position while the pager keeps its page, so a page's fragment is
     * built only once while it lives.
     */
    private HashMap<Integer, Detail2Fragment> fragmentMap;
    
    public Detail2FragmentAdapter(FragmentManager fm) {
        super(fm);
        
        this.fragmentMap = new HashMap<Integer, Detail2Fragment>();
    }
    
    @Override
    public Fragment getItem(int position) {
        // Repeat calls for a live position return the cached fragment; a new fragment gets the
        // topic at the same index in the list.
        if (fragmentMap.get(position) == null) {
            Detail2Fragment detail2Fragment = Detail2Fragment.newInstance();
            detail2Fragment.setInfoTopicModel(infoTopicList.get(position));
            
            fragmentMap.put(position, detail2Fragment);
        }
        
        return fragmentMap.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entry means that a page scrolled back into range gets a new fragment
        // instance from getItem.
        fragmentMap.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {        
        return infoTopicList.size();
    }
    
    public void setInfoTopicList(List<InfoTopicModel> infoTopicList) {
        this.infoTopicList = infoTopicList;
    }
}

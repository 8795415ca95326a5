package com.pelmevex.android.ui.activity.detail.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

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
     * Holds one fragment per position for the adapter's lifetime, so a page's fragment is built
     * only once.
     */
    private HashMap<Integer, Detail2Fragment> fragmentMap;
    
    public Detail2FragmentAdapter(FragmentManager fm) {
        super(fm);
        
        this.fragmentMap = new HashMap<Integer, Detail2Fragment>();
    }
    
    @Override
    public Fragment getItem(int position) {
        // Returns the cached fragment if there is one; otherwise builds it and binds the topic at
        // that position.
        if (fragmentMap.get(position) == null) {
            Detail2Fragment detail2Fragment = Detail2Fragment.newInstance();
            detail2Fragment.setInfoTopicModel(infoTopicList.get(position));
            
            fragmentMap.put(position, detail2Fragment);
        }
        
        return fragmentMap.get(position);
    }

    @Override
    public int getCount() {        
        // setInfoTopicList must be called before the pager asks for the count.
        return infoTopicList.size();
    }
    
    public void setInfoTopicList(List<InfoTopicModel> infoTopicList) {
        this.infoTopicList = infoTopicList;
    }
}

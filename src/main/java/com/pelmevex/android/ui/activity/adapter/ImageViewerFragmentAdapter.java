/*
 * Supplies one ImageViewerFragment per image URL to a FragmentPagerAdapter, creating each fragment
 * the first time its position is requested and caching it by position. setImageUrlList has to be
 * called before the pager asks for a count or an item, because both read that list.
 */
package com.pelmevex.android.ui.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelmevex.android.ui.activity.fragment.ImageViewerFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageViewerFragmentAdapter extends FragmentPagerAdapter{
    
    private List<String> imageUrlList;
    
    /**
     * Position-keyed cache; a position's fragment keeps the URL it was created with even if the
     * URL list is replaced later.
     */
    private Map<Integer, ImageViewerFragment> fragmentMap = new HashMap<Integer, ImageViewerFragment>();
    
    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    public ImageViewerFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A fragment is built only when the position has none cached, so repeated calls for, say,
        // position 2 return the same instance.
        if(fragmentMap.get(position) == null) {
            ImageViewerFragment imageViewerFragment = ImageViewerFragment.newInstance();
            imageViewerFragment.setImageUrl(imageUrlList.get(position));
            fragmentMap.put(position, imageViewerFragment);
        }
        return fragmentMap.get(position);
    }

    @Override
    public int getCount() {
        return imageUrlList.size();
    }

}

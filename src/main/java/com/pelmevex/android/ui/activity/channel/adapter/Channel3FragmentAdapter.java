/*
 * Keeps channel 1's counting, edge pages and refresh rule, and swaps only the page fragment. Each
 * board list becomes a Channel3Fragment and not a grid.
 */
package com.pelmevex.android.ui.activity.channel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pelmevex.android.ui.activity.channel.fragment.Channel3Fragment;
import com.brasanix.forum.android.model.BoardModel;

import java.util.List;

/**
 * Pager of channel 3: the same pages as channel 1, each shown as 8 fixed cells.
 */
public class Channel3FragmentAdapter extends Channel1FragmentAdapter {

    public Channel3FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The base getItem also calls this with an empty list for both edge pages, so their cells are
     * all hidden.
     */
    @Override
    protected Fragment newPage(List<BoardModel> boardModelList) {
        Channel3Fragment channelFragment = Channel3Fragment.newInstance();
        channelFragment.setBoardModelList(boardModelList);
        return channelFragment;
    }
}

/*
 * Builds one pager page of channel 1. initData makes the grid adapter over the page's boards,
 * initViews inflates the layout and attaches that adapter, and initWidgetActions waits for the
 * first layout to size the cells. setBoardModelList must be called before initData, which hands
 * the list to the adapter.
 */
package com.pelmevex.android.ui.activity.channel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import com.pelmevex.android.constant.ABMInfoLayoutConstant;
import com.pelmevex.android.ui.activity.BaseFragment;
import com.pelmevex.android.ui.activity.channel.fragment.adapter.Channel1GridAdapter;
import com.brasanix.forum.android.model.BoardModel;

import java.util.List;

/**
 * One page of channel 1: its boards in a grid of 4 rows by 2 columns that fills the page.
 */
public class Channel1Fragment extends BaseFragment implements ABMInfoLayoutConstant {

    /**
     * Protected so that Channel3Fragment can lay out the same list itself. The pager adapter
     * passes an empty list, not null, for edge pages.
     */
    protected List<BoardModel> boardModelList;
    /**
     * Fills the grid; it also loads a tile's picture and opens its board.
     */
    protected Channel1GridAdapter gridAdapter;
    private GridView gridView;

    public static Channel1Fragment newInstance() {
        return new Channel1Fragment();
    }

    public void setBoardModelList(List<BoardModel> boardModelList) {
        this.boardModelList = boardModelList;
    }

    @Override
    protected void initData() {
        gridAdapter = new Channel1GridAdapter();
        gridAdapter.setContext(activity);
        gridAdapter.setBoardModelList(boardModelList);
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(infoResource.getLayoutId("channel1_fragment_pager_item"),
                container, false);
        gridView = (GridView) view.findViewById(infoResource.getViewId("chanel1_item_gridview"));
        gridView.setNumColumns(CHANNEL1_COLUMN);
        gridView.setAdapter(gridAdapter);
        return view;
    }

    @Override
    protected void initWidgetActions() {
        // The cell height is known only once the grid is laid out: its height shared by the rows.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // A height of 0 means layout has not finished, so the listener stays
                        // registered and tries again on the next pass.
                        if (gridView.getHeight() > 0) {
                            gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // Example: an 800 px grid with 10 px spacing and 4 rows gives (800 -
                            // 10 * 3) / 4 = 192 px per cell. Integer division drops any remainder.
                            gridAdapter.setGridItemHeight((gridView.getHeight()
                                    - gridView.getVerticalSpacing() * (CHANNEL1_ROWS - 1))
                                    / CHANNEL1_ROWS);
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}

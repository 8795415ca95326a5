/*
 * Lays out one channel 3 page by hand, with no grid. For each of CHANNEL3_PAGESIZE cells it finds
 * views by numbered ids, fills cell i with board i and hides the rest. The adapter made in the
 * inherited initData serves only to load pictures and handle clicks. initWidgetActions is empty
 * because there is no grid to size.
 */
package com.pelmevex.android.ui.activity.channel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevex.android.util.ImageCache;
import com.brasanix.forum.android.model.BoardModel;

/**
 * One page of channel 3: its boards in 8 fixed cells; cells without a board stay empty. A cell
 * loads its picture and opens its board through the grid adapter of channel 1.
 */
public class Channel3Fragment extends Channel1Fragment {

    public static Channel3Fragment newInstance() {
        return new Channel3Fragment();
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(infoResource.getLayoutId("channel3_fragment_pager_item"),
                container, false);
        // View ids count from 1: index 0 fills channel3_item1 with its image and text. With 3
        // boards and 8 cells, cells 4 to 8 become invisible.
        for (int i = 0; i < CHANNEL3_PAGESIZE; i++) {
            View item = view.findViewById(infoResource.getViewId("channel3_item" + (i + 1)));
            if (i < boardModelList.size()) {
                BoardModel boardModel = boardModelList.get(i);
                ImageView imageView = (ImageView) view.findViewById(infoResource
                        .getViewId("channel3_grid_item_image" + (i + 1)));
                TextView textView = (TextView) view.findViewById(infoResource
                        .getViewId("channel3_grid_item_text" + (i + 1)));
                gridAdapter.loadImage(imageView, "channel3", ImageCache.formatUrl(
                        boardModel.getBaseUrl() + boardModel.getPicPath(), RESOLUTION_240X320));
                textView.setText(boardModel.getBoardName());
                item.setOnClickListener(gridAdapter.new OnClickChannel(boardModel));
            } else {
                // INVISIBLE keeps the empty cell's space, so the filled cells stay where the
                // layout puts them.
                item.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    @Override
    protected void initWidgetActions() {
    }
}

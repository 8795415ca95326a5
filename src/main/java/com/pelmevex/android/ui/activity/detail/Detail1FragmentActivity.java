/*
 * A swipeable topic detail screen whose pages, from Detail1FragmentAdapter over the shared
 * infoTopicList, show a post with its replies below. initViews picks the start page and binds the
 * toolbar views, and only then calls super, whose onSelected needs them. Each page change records
 * currentPosition, asks ABMGlobalHelper for that position's extra info and redraws the toolbar
 * from the post cache. The refresh button and a successful reply both reload the current page.
 */
package com.pelmevex.android.ui.activity.detail;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.pelmevex.android.model.InfoPostModel;
import com.pelmevex.android.ui.activity.detail.adapter.Detail1FragmentAdapter;
import com.pelmevex.android.ui.activity.detail.fragment.BaseDetailFragment;
import com.pelmevex.android.ui.activity.detail.fragment.Detail1Fragment;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;

import java.util.Map;

/**
 * 帖子详细浏览页，回复列在正文下面
 */
public class Detail1FragmentActivity extends BaseDetailFragmentActivity implements BaseDetailFragment.OnDetailFragmentSelectedListener {
    private Detail1FragmentAdapter detail1Adapter;
    private ImageButton detailRefreshBtn;

    @Override
    protected void initData() {
        super.initData();
        // Made after super.initData, so infoTopicList is already set: either the board's shared
        // list or the single tapped topic.
        detail1Adapter = new Detail1FragmentAdapter(getSupportFragmentManager());
        detail1Adapter.setInfoTopicList(infoTopicList);
    }

    @Override
    protected void initViews() {
        setContentView(infoResource.getLayoutId("detail1_fragment_pager"));

        mPager = (ViewPager) findViewById(infoResource.getViewId("detail1_pager"));
        mPager.setAdapter(detail1Adapter);

        // The search does not stop at a match, so a topic id found twice ends on the later index.
        // With no match, currentPosition stays 0 and getMoreInfo is not called.
        for (int i = 0; i < infoTopicList.size(); i++) {
            if (infoTopicList.get(i).getTopicId() == infoTopicModel.getTopicId()) {
                mPager.setCurrentItem(i);
                currentPosition = i;

                //获取当前页的更多信息，即除title和content外的其他帖子信息
                ABMGlobalHelper.getInstance(getApplicationContext()).getMoreInfo(currentPosition);
            }
        }

        //工具栏; the replies show in the page itself, so its replies button writes a reply.
        detailShareNum = (Button) findViewById(infoResource.getViewId("detail1_sharenum"));
        detailFavorNum = (Button) findViewById(infoResource.getViewId("detail1_favornum"));
        detailReplies = (Button) findViewById(infoResource.getViewId("detail1_replies"));
        detailCloseBtn = (ImageButton) findViewById(infoResource.getViewId("detail1_close_btn"));
        detailShareBtn = (ImageButton) findViewById(infoResource.getViewId("detail1_share_btn"));
        detailFavorBtn = (ImageButton) findViewById(infoResource.getViewId("detail1_favor_btn"));
        // The replies button is bound as detailReplyBtn, so the base wires it to
        // Detail1ReplyActivity. detailRepliesBtn, detailLinkBtn and detailMoreBtn stay null and
        // get no listener.
        detailReplyBtn = (ImageButton) findViewById(infoResource.getViewId("detail1_replies_btn"));
        detailRefreshBtn = (ImageButton) findViewById(infoResource.getViewId("detail1_refresh_btn"));

        super.initViews();
    }

    @Override
    protected void initWidgetActions() {
        mPager.setOnPageChangeListener(new ViewPageChangeListener());
        detailRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCurrentPage();
            }
        });

        super.initWidgetActions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A posted reply shows once the page reloads its post and replies.
        if (requestCode == REPLY_REQUEST_CODE && resultCode == RESULT_OK) {
            refreshCurrentPage();
        }
    }

    /**
     * Reloads the shown topic from the server, its replies from page 1.
     */
    private void refreshCurrentPage() {
        ((Detail1Fragment) detail1Adapter.getItem(currentPosition)).onRefresh(false);
    }

    /**
     * 页面切换监听类
     */
    private class ViewPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Kept in step with the pager, because the base toolbar actions index infoTopicList
            // with it.
            currentPosition = position;

            //获取当前页的更多信息，即除title和content外的其他帖子信息
            ABMGlobalHelper.getInstance(getApplicationContext()).getMoreInfo(currentPosition);

            onSelected();
        }
    }

    /**
     * Empty: this screen does nothing when a page asks for the previous activity.
     */
    @Override
    public void onCallPrevActivity() {

    }

    @Override
    public void onSelected() {
        long boardId = infoTopicList.get(currentPosition).getBoardId();
        long topicId = infoTopicList.get(currentPosition).getTopicId();

        Map<Long, InfoPostModel> postCacheMap = ABMGlobalHelper.getInstance(getApplicationContext())
                .getAllPostCacheMap().get(boardId);
        // infoPostModel is not cleared when no post is cached for this topic. The previous page's
        // post then stays, and the toolbar keeps its last numbers until a later call finds the
        // post.
        if (postCacheMap != null) {
            infoPostModel = postCacheMap.get(topicId);
        }
        if (infoPostModel != null) {
            mIsFavors = infoPostModel.getIsFavors();
            // Only 1 gets the favoured look; any other value gets the plain one.
            if (mIsFavors == 1) {
                detailFavorBtn.setBackgroundResource(infoResource.getDrawableId("tools_bar_button11_selector"));
            } else {
                detailFavorBtn.setBackgroundResource(infoResource.getDrawableId("tools_bar_button12_selector"));
            }
            // Joining with an empty string makes the count text. setText with a bare int would be
            // read as a resource id.
            detailShareNum.setText("" + infoPostModel.getShareNum());
            detailFavorNum.setText("" + infoPostModel.getFavorNum());
            detailReplies.setText("" + infoPostModel.getReplies());
        }
    }
}

/*
 * Shows the topics of infoTopicList in a swipeable pager of Detail2Fragment pages, opens on the
 * page whose topic ID matches infoTopicModel, and keeps a toolbar of share, favorite and reply
 * counts plus favorite and link icons in step with the page in view. Each page change updates
 * currentPosition, asks ABMGlobalHelper for that page's extra post details, and calls onSelected.
 * onSelected looks up the cached InfoPostModel by board and topic ID to refresh the toolbar.
 * initData must run before initViews, because initViews attaches the adapter created in initData.
 */
package com.pelmevex.android.ui.activity.detail;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageButton;

import com.pelmevex.android.model.InfoPostModel;
import com.pelmevex.android.ui.activity.detail.adapter.Detail2FragmentAdapter;
import com.pelmevex.android.ui.activity.detail.fragment.BaseDetailFragment;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;

import java.util.Map;

/** 
 * 帖子详细浏览页
 */
public class Detail2FragmentActivity extends BaseDetailFragmentActivity implements BaseDetailFragment.OnDetailFragmentSelectedListener {
    private Detail2FragmentAdapter detail2Adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void initData() {
        super.initData();
        // The adapter keeps the same list reference, so its page count and page topics follow
        // infoTopicList.
        detail2Adapter = new Detail2FragmentAdapter(getSupportFragmentManager());
        detail2Adapter.setInfoTopicList(infoTopicList);
    }

    @Override
    protected void initViews() {
        setContentView(infoResource.getLayoutId("detail2_fragment_pager"));
        
        mPager = (ViewPager) findViewById(infoResource.getViewId("detail2_pager"));
        // detail2Adapter is created in initData; without that call the pager gets a null adapter.
        mPager.setAdapter(detail2Adapter);
        
        // Every topic is checked. When several match, the last one decides the start page. When
        // none match, the pager stays on page 0, currentPosition is not set here and no extra
        // details are requested.
        for (int i=0; i<infoTopicList.size(); i++) {
            if (infoTopicList.get(i).getTopicId() ==  infoTopicModel.getTopicId()) {
                mPager.setCurrentItem(i);
                currentPosition = i;
                
                //获取当前页的更多信息，即除title和content外的其他帖子信息
                ABMGlobalHelper.getInstance(getApplicationContext()).getMoreInfo(currentPosition);
            }
        }
        
        //工具栏
        detailShareNum = (Button)findViewById(infoResource.getViewId("detail2_sharenum"));
        detailFavorNum = (Button)findViewById(infoResource.getViewId("detail2_favornum"));
        detailReplies = (Button)findViewById(infoResource.getViewId("detail2_replies"));
        detailCloseBtn = (ImageButton)findViewById(infoResource.getViewId("detail2_close_btn"));
        detailShareBtn = (ImageButton)findViewById(infoResource.getViewId("detail2_share_btn"));
        detailFavorBtn = (ImageButton)findViewById(infoResource.getViewId("detail2_favor_btn"));
        detailRepliesBtn = (ImageButton)findViewById(infoResource.getViewId("detail2_replies_btn"));
        detailLinkBtn = (ImageButton)findViewById(infoResource.getViewId("detail2_link_btn"));
        detailMoreBtn = (ImageButton)findViewById(infoResource.getViewId("detail2_more_btn"));
        
        // Runs only after the pager and every toolbar view above have been assigned.
        super.initViews();
    }
    
    @Override
    protected void initWidgetActions() {
        // The listener is set before the base actions are wired.
        mPager.setOnPageChangeListener(new ViewPageChangeListener());
        
        super.initWidgetActions();
    }

    /**
     * 页面切换监听类
     */
    private class ViewPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            
        }

        @Override
        public void onPageSelected(int position) {
            // currentPosition is updated first because both getMoreInfo and onSelected read it.
            currentPosition = position;
            
            //获取当前页的更多信息，即除title和content外的其他帖子信息
            ABMGlobalHelper.getInstance(getApplicationContext()).getMoreInfo(currentPosition);
            
            onSelected();
        }   
    }

    @Override
    public void onCallPrevActivity() {
        
    }

    @Override
    public void onSelected() {
        // The IDs come from the list entry at the current page; the post cache is keyed first by
        // board ID, then by topic ID.
        long boardId = infoTopicList.get(currentPosition).getBoardId();
        long topicId = infoTopicList.get(currentPosition).getTopicId();

        ABMGlobalHelper globalHelper = ABMGlobalHelper.getInstance(getApplicationContext());
        
        Map<Long, InfoPostModel> postCacheMap = globalHelper.getAllPostCacheMap().get(boardId);
        // When the board has no cached map, infoPostModel is left as it was; when the topic is
        // missing from that map, get returns null and the toolbar is not updated.
        if (postCacheMap != null) {
            infoPostModel = postCacheMap.get(topicId);
        }
        if (infoPostModel != null) {
            mIsFavors = infoPostModel.getIsFavors();
            // Only the value 1 selects the favorited drawable; any other value shows the plain
            // one.
            if (mIsFavors == 1) {
                detailFavorBtn.setBackgroundResource(infoResource.getDrawableId("tools_bar_button11_selector"));
            } else {
                detailFavorBtn.setBackgroundResource(infoResource.getDrawableId("tools_bar_button12_selector"));
            }
            // Concatenating with "" turns each count into text before it is shown.
            detailShareNum.setText("" + infoPostModel.getShareNum());
            detailFavorNum.setText("" + infoPostModel.getFavorNum());
            detailReplies.setText("" + infoPostModel.getReplies());
            
            //link
            if (infoPostModel.getLink() != null && !"".equals(infoPostModel.getLink())) {
                detailLinkBtn.setBackgroundResource(infoResource.getDrawableId("tools_bar_button14_selector"));
            } else {
                detailLinkBtn.setBackgroundResource(infoResource.getDrawableId("tools_bar_button14_x"));
            }
        }                   
    }
}

package com.pelmevex.android.ui.activity.detail;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.pelmevex.android.constant.ABMInfoConstant;
import com.pelmevex.android.model.InfoPostModel;
import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.ui.activity.BaseFragmentActivity;
import com.pelmevex.android.ui.activity.FastChangeDetailItemActivity;
import com.pelmevex.android.ui.activity.WebViewClientActivity;
import com.pelmevex.android.ui.activity.comments.Comments1Activity;
import com.pelmevex.android.ui.activity.detail.fragment.BaseDetailFragment;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;
import com.pelmevex.android.ui.activity.service.LoginInterceptor;
import com.pelmevex.android.util.MCErrorUtil;
import com.brasanix.forum.android.service.FavoriteService;
import com.brasanix.forum.android.service.impl.FavoriteServiceImpl;
import com.brasanix.share.android.activity.helper.MCShareLaunchShareHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the swipeable topic detail screens: reads the tapped topic, takes its board's topic
 * list from ABMGlobalHelper and wires the toolbar. Subclasses set the pager and the toolbar views
 * in initViews before calling super, and keep infoPostModel current in onSelected.
 */
public abstract class BaseDetailFragmentActivity extends BaseFragmentActivity implements
        BaseDetailFragment.OnDetailFragmentSelectedListener {

    /** Request code for Comments1Activity, which answers with the reply count. */
    private static final int REPLIES_REQUEST_CODE = 1;
    /** Request code for Detail1ReplyActivity, which answers RESULT_OK once a reply is posted. */
    protected static final int REPLY_REQUEST_CODE = 2;

    /**
     * Set by the subclass in initViews before super; dispatchTouchEvent still allows it to be null
     * or to have no adapter.
     */
    protected ViewPager mPager;
    /**
     * Index into infoTopicList of the page shown; every toolbar button acts on this topic.
     */
    protected int currentPosition;
    /**
     * May be the same list object ABMGlobalHelper holds, which list screens grow as they page.
     * Replacing it with another list would keep dispatchTouchEvent from seeing new topics.
     */
    protected List<InfoTopicModel> infoTopicList;
    protected InfoTopicModel infoTopicModel;
    protected InfoPostModel infoPostModel;
    protected int mIsFavors;

    protected Button detailShareNum;
    protected Button detailFavorNum;
    protected Button detailReplies;
    protected ImageButton detailCloseBtn;
    protected ImageButton detailShareBtn;
    protected ImageButton detailFavorBtn;
    protected ImageButton detailRepliesBtn;
    protected ImageButton detailReplyBtn;
    protected ImageButton detailLinkBtn;
    protected ImageButton detailMoreBtn;

    private FavoriteService favoriteService;

    /** Topic count the pager was last told of; topics loaded since are added on the next touch. */
    private int shownTopicCount;

    @Override
    protected void initData() {
        // Application context, so the service does not keep this screen referenced.
        favoriteService = new FavoriteServiceImpl(getApplicationContext());
        // Outside the favourite case this extra must be present, since a null topic fails at
        // getBoardId below.
        infoTopicModel = (InfoTopicModel) getIntent().getSerializableExtra(
                ABMInfoConstant.INTENT_INFOTOPICMODEL);
        // A favourite or replied topic need not be in its board's loaded list, so it is shown
        // alone; otherwise the pager runs over the board's list, the same object the list
        // screens page into.
        if (!ABMInfoConstant.SOURCE_FAVOR.equals(getIntent().getStringExtra(ABMInfoConstant.INTENT_SOURCE))) {
            infoTopicList = ABMGlobalHelper.getInstance(getApplicationContext()).getAllInfoTopicMap()
                    .get(infoTopicModel.getBoardId());
        }
        // Also covers a board that has no list in the global map yet.
        if (infoTopicList == null) {
            infoTopicList = new ArrayList<InfoTopicModel>();
            infoTopicList.add(infoTopicModel);
        }
        // Matches the list as it is now, so the first touch does not refresh the pager needlessly.
        shownTopicCount = infoTopicList.size();
    }

    @Override
    protected void initViews() {
        // Shows the toolbar state at once when the topic's post is already cached.
        onSelected();
    }

    @Override
    protected void initWidgetActions() {
        // Both screens have close, share and favourite; the other buttons only one of them.
        detailCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        detailShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareDownloadUrl = getResources().getString(
                        infoResource.getStringId("mc_share_download_url"));
                // Uses the page shown rather than infoTopicModel, since the user may have swiped
                // away from the topic that was opened.
                MCShareLaunchShareHelper.shareContent(infoTopicList.get(currentPosition).getTitle(),
                        shareDownloadUrl, "", BaseDetailFragmentActivity.this);
            }
        });
        detailFavorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginInterceptor.doInterceptor(BaseDetailFragmentActivity.this, null, null)) {
                    // The topic is fixed when the tap happens, so swiping while the task runs does
                    // not change which topic is added.
                    new AddFavorAsyncTask(infoTopicList.get(currentPosition)).execute();
                }
            }
        });
        // Null on a screen without this button; it is then left unwired.
        if (detailRepliesBtn != null) {
            detailRepliesBtn.setOnClickListener(new PostActivityListener(Comments1Activity.class,
                    REPLIES_REQUEST_CODE));
        }
        if (detailReplyBtn != null) {
            detailReplyBtn.setOnClickListener(new PostActivityListener(Detail1ReplyActivity.class,
                    REPLY_REQUEST_CODE));
        }
        if (detailLinkBtn != null) {
            detailLinkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InfoPostModel post = getCachedPost(infoTopicList.get(currentPosition));
                    // Nothing opens while the post is not loaded or when it has no link.
                    if (post != null && post.getLink() != null && !"".equals(post.getLink())) {
                        Intent intent = new Intent(BaseDetailFragmentActivity.this, WebViewClientActivity.class);
                        intent.putExtra("weburl", post.getLink());
                        startActivity(intent);
                    }
                }
            });
        }
        if (detailMoreBtn != null) {
            detailMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Registered just before opening, so the chooser screen can move this pager to
                    // the picked topic.
                    ABMGlobalHelper.getInstance(getApplicationContext()).setFastChangeItemCallback(
                            new ABMGlobalHelper.FastChangeItemCallback() {
                                @Override
                                public void gotoItem(int position) {
                                    mPager.setCurrentItem(position);
                                }
                            });
                    Intent intent = new Intent(BaseDetailFragmentActivity.this, FastChangeDetailItemActivity.class);
                    intent.putExtra("currentPosition", currentPosition);
                    intent.putExtra("infoTopicList", (Serializable) infoTopicList);
                    startActivity(intent);
                    overridePendingTransition(infoResource.getAnimId("fade_in"), infoResource.getAnimId("fade_out"));
                }
            });
        }
    }

    /**
     * Topics that a list screen loaded into infoTopicList after the last touch (swiping onto the
     * last page asks it for more through getMoreInfo) are handed to the pager before it sees the
     * next gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only on ACTION_DOWN, so the data never changes in the middle of a gesture. ViewPager
        // requires notifyDataSetChanged before it reports a new count, or it throws.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mPager != null && mPager.getAdapter() != null
                && shownTopicCount != infoTopicList.size()) {
            shownTopicCount = infoTopicList.size();
            // Builds pages for the new topics; the current page stays selected.
            mPager.getAdapter().notifyDataSetChanged();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without data, leaves the count as it was.
        if (requestCode == REPLIES_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            InfoPostModel post = getCachedPost(infoTopicList.get(currentPosition));
            if (post != null) {
                post.setReplies(data.getIntExtra(ABMInfoConstant.INTENT_REPLIESNUM, post.getReplies()));
                // Redraws the toolbar from the updated cached post.
                onSelected();
            }
        }
    }

    /**
     * The loaded post of a topic from the global cache, or null while it is not loaded.
     */
    private InfoPostModel getCachedPost(InfoTopicModel topic) {
        // Two levels, board id to a map of topic id to post; either level may be missing, and both
        // cases give null.
        Map<Long, InfoPostModel> postCacheMap = ABMGlobalHelper.getInstance(getApplicationContext())
                .getAllPostCacheMap().get(topic.getBoardId());
        return postCacheMap == null ? null : postCacheMap.get(topic.getTopicId());
    }

    /**
     * Opens a screen that reads the current topic's post from the extra "infoPostModel"; nothing
     * happens while that post is not loaded.
     */
    private class PostActivityListener implements View.OnClickListener {
        private Class<?> activityClass;
        private int requestCode;

        public PostActivityListener(Class<?> activityClass, int requestCode) {
            this.activityClass = activityClass;
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View v) {
            // Looked up at click time, so it follows the page shown at that moment.
            InfoPostModel post = getCachedPost(infoTopicList.get(currentPosition));
            if (post != null) {
                Intent intent = new Intent(BaseDetailFragmentActivity.this, activityClass);
                intent.putExtra(ABMInfoConstant.INTENT_INFOPOSTMODEL, post);
                // The request code comes back to onActivityResult, which here handles only
                // REPLIES_REQUEST_CODE.
                startActivityForResult(intent, requestCode);
                overridePendingTransition(infoResource.getAnimId("push_up_in"), infoResource.getAnimId("press_on_out"));
            }
        }
    }

    /**
     * Adds the topic to the user's favourites; on success the cached post is marked favoured and
     * the toolbar redrawn.
     */
    private class AddFavorAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * The topic chosen at tap time, used again in onPostExecute.
         */
        private InfoTopicModel topic;

        public AddFavorAsyncTask(InfoTopicModel topic) {
            this.topic = topic;
        }

        @Override
        protected void onPreExecute() {
            // Shown before the request and dismissed in onPostExecute on success and error alike.
            abmLoadDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread, so it touches no views.
            return favoriteService.addFavoriteTopic(topic.getTopicId(), topic.getBoardId());
        }

        @Override
        protected void onPostExecute(String result) {
            abmLoadDialog.dismiss();
            // null means success; anything else is an error code.
            if (result == null) {
                // Looks up the topic given at creation, not the current page, so the right post is
                // marked even after a swipe.
                InfoPostModel post = getCachedPost(topic);
                if (post != null) {
                    post.setIsFavors(1);
                    // Raised locally instead of reloaded: a count of 12 shows 13 after success.
                    post.setFavorNum(post.getFavorNum() + 1);
                }
                warnMessageById("add_favorit_succ");
                onSelected();
            } else {
                // The error code becomes a readable message for this screen.
                warnMessageByStr(MCErrorUtil.convertErrorCode(BaseDetailFragmentActivity.this, result));
            }
        }
    }
}

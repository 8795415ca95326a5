/*
 * Binds forum replies to list rows. Each row shows the author, the time, a floor number counted
 * down from the reply's total, an optional quote, content built from text and image pieces, an
 * avatar, an ad slot and a share button. getView inflates a row once and keeps its views in a
 * Comments1Holder stored as the row's tag, then refills those views on every call.
 * loadCommentsContent rebuilds the content area and leaves the joined text in the layout's tag,
 * and getView hands that text to a ShareListener. Images arrive through ImageCache callbacks and
 * are applied through mHandler.
 */
package com.pelmevex.android.ui.activity.comments.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.android.constant.ABMInfoLayoutConstant;
import com.pelmevex.android.constant.MCConstant;
import com.pelmevex.android.ui.activity.comments.adapter.holder.Comments1Holder;
import com.pelmevex.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.pelmevex.android.util.ABMInfoResource;
import com.pelmevex.android.util.ABMInfoUtil;
import com.pelmevex.android.util.ImageCache;
import com.pelmevex.android.util.MCStringBundleUtil;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;
import com.brasanix.forum.android.util.StringUtil;
import com.brasanix.share.android.activity.helper.MCShareLaunchShareHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 回复列表Adapter
 */
public class Comments1Adapter extends BaseAdapter implements MCConstant {

    private Context context;
    private List<ReplyModel> replyModelList;
    private ABMInfoResource infoResource;
    /**
     * Passed as it stands to the ad helper on every bind. It stays null until setAdHashMap is
     * called.
     */
    private HashMap<Integer, List<AdModel>> adHashMap; // 广告列表

    /**
     * Holds the holder of the row being bound right now, so it is reassigned on each getView call.
     */
    private Comments1Holder comments1Holder;
    /**
     * Created in the constructor, so it is bound to that thread's looper. Image callbacks post
     * their view updates through it.
     */
    private Handler mHandler;

    private MCAdHelper mcAdHelper;
    private int pageSize;
    private LayoutInflater inflater;//用于帖子正文中的广告调用
    private String appKey;
    /**
     * The reply list is kept by reference, so later changes to it show on the next getView call.
     */
    public Comments1Adapter(Context context, List<ReplyModel> replyModelList,
                            PullToRefreshListView pullToRefreshListView, MCAdHelper mcAdHelper, LayoutInflater inflater, int pageSize) {
        this.context = context;
        this.replyModelList = replyModelList;
        this.infoResource = ABMInfoResource.getInstance(context);
        mHandler = new Handler();
        this.mcAdHelper = mcAdHelper;
        this.pageSize = pageSize;
        this.inflater = inflater;
        // Read once here and passed to the ad helper for every row.
        appKey = new ForumServiceImpl().getForumKey(context);
    }

    @Override
    public int getCount() {
        return replyModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return replyModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so ids follow positions and not replies.
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        final ReplyModel replyModel = replyModelList.get(position);
        int totalNum = replyModel.getTotalNum();
        // The floor counts down from the reply's total. With a totalNum of 20, position 0 shows
        // floor 20 and position 3 shows floor 17.
        int floor = totalNum - position;
        if (converView == null) {
            // Inflated with no parent. The holder below is built only for new rows, and recycled
            // rows reuse it through the tag.
            converView = LayoutInflater.from(context).inflate(infoResource.getLayoutId("comments_layout_item"), null);

            comments1Holder = new Comments1Holder();
            comments1Holder.setCommentsHead((ImageView) converView.findViewById(infoResource.getViewId("comments_head")));
            comments1Holder.setCommentsUsername((TextView) converView.findViewById(infoResource.getViewId("comments_username")));
            comments1Holder.setCommentsTime((TextView) converView.findViewById(infoResource.getViewId("comments_time")));
            comments1Holder.setCommentsFloor((TextView) converView.findViewById(infoResource.getViewId("comments_floor")));
            comments1Holder.setCommentsContent((LinearLayout) converView.findViewById(infoResource.getViewId("comments_content")));
            comments1Holder.setCommentsQuoteUsername((TextView) converView.findViewById(infoResource.getViewId("comments_quote_username")));
            comments1Holder.setCommentsQuoteTime((TextView) converView.findViewById(infoResource.getViewId("comments_quote_time")));
            comments1Holder.setCommentsQuoteFloor((TextView) converView.findViewById(infoResource.getViewId("comments_quote_floor")));
            comments1Holder.setCommentsQuoteContent((TextView) converView.findViewById(infoResource.getViewId("comments_quote_content")));
            comments1Holder.setCommentsQuoteLayout((LinearLayout) converView.findViewById(infoResource.getViewId("comments_quote_layout")));
            comments1Holder.setCommentsShareItemBtn((ImageButton) converView.findViewById(infoResource.getViewId("comments_share_item_btn")));
            // These two containers are handed to the ad helper on each bind.
            comments1Holder.setAdViewBox((RelativeLayout)converView.findViewById(infoResource.getViewId("mc_ad_box")));
            comments1Holder.setAdViewHeaderBox((RelativeLayout)converView.findViewById(infoResource.getViewId("mc_ad_header_box")));

            converView.setTag(comments1Holder);
        } else {
            comments1Holder = (Comments1Holder) converView.getTag();
        }

        comments1Holder.getCommentsUsername().setText(replyModel.getUserNickName());
        comments1Holder.getCommentsFloor().setText(
                MCStringBundleUtil.resolveString(infoResource.getStringId("posts_reply_lab"),
                        floor + "", context));
        comments1Holder.getCommentsTime().setText(
                ABMInfoUtil.convertTime(replyModel.getPostsDate()));
        comments1Holder.getCommentsQuoteUsername().setText(
                replyModel.getQuoteUserName());
        // This must run before the share listener is built, because it writes the share text into
        // the content layout's tag.
        loadCommentsContent(replyModel.getReplyContentList(),
                comments1Holder.getCommentsContent(), replyModel.getStatus());
        if (!replyModel.isQuote()) {
            comments1Holder.getCommentsQuoteLayout().setVisibility(View.GONE);
        } else {
            comments1Holder.getCommentsQuoteLayout().setVisibility(
                    View.VISIBLE);
            // When the status is 0, the quote text is cleared instead of shown.
            if (replyModel.getStatus() != 0) {
                comments1Holder.getCommentsQuoteContent().setText(
                        replyModel.getQuoteContent());
            } else {
                comments1Holder.getCommentsQuoteContent().setText("");
            }
        }
        // The avatar address is the icon base URL joined to the icon name, formatted for the
        // 100x100 size.
        String imageUrl = ImageCache.formatUrl(replyModel.getIconUrl()
                + replyModel.getIcon(), ABMInfoLayoutConstant.RESOLUTION_100X100);
        final ImageView imageView = comments1Holder.getCommentsHead();
        // Clearing the avatar first stops a recycled row from briefly showing the last user's
        // picture. The tag names the avatar the row now wants, so a late callback for a reply the
        // view has since been rebound from is dropped.
        imageView.setImageBitmap(null);
        imageView.setTag(imageUrl);
        ImageCache.getInstance(context).loadAsync(imageUrl,
                new ImageCache.ImageCallback() {
                    @Override
                    public void onImageLoaded(final Drawable image,
                                              String imageUrl) {

                        mHandler.post(new Runnable() {
                            public void run() {
                                if (imageUrl.equals(imageView.getTag())) {
                                    imageView.setImageDrawable(image);
                                }
                            }
                        });
                    }
                });
        //回复模块的广告设置
        MCAdExhibitionHelper.setAdapterHolder(
                ((Activity)context).getComponentName().getClassName(),
                getAdHashMap(), replyModelList, mcAdHelper, comments1Holder.getAdViewHeaderBox(), comments1Holder.getAdViewBox(),
                "comment_list", COMMENT_LIST_POSITION, inflater, position, replyModel.getPage(), pageSize, new MCAdGetDataDelegate(){

                    // Called by the ad helper when it asks for the page's content. It returns the
                    // replies from this row's page, computed each time it is called.
                    @Override
                    public List getCurrentPageContentList() {
                        return getReplyList(replyModel);
                    }
                }, appKey);

        // The tag is read after the content is loaded, so the listener gets this reply's text, or
        // an empty string for deleted or empty replies.
        comments1Holder.getCommentsShareItemBtn().setOnClickListener(
                new ShareListener((String) comments1Holder.getCommentsContent()
                        .getTag()));
        return converView;

    }

    /**
     * 加载回复内容
     */
    @SuppressWarnings("deprecation")
    private void loadCommentsContent(List<TopicContentModel> topicContentList,
                                     LinearLayout commentsContentLayout, int status) {
        // The layout and its tag are cleared first, so a recycled row keeps nothing of the
        // previous reply, also when this one has no content.
        String shareText = "";
        // Each call builds fresh child views, so a row's content views are never reused across
        // binds.
        commentsContentLayout.removeAllViews();
        commentsContentLayout.setTag(shareText);
        if (topicContentList != null && topicContentList.size() > 0) {
            // A status of 0 marks a deleted reply. Only the placeholder text is shown, and the tag
            // stays empty.
            if (status == 0) {//判断该回复是否被删除
                TextView tv = new TextView(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tv.setLayoutParams(params);
                tv.setTextColor(Color.BLACK);
                tv.setText(infoResource.getStringId("topic_deleted"));
                commentsContentLayout.addView(tv);

            } else {
                for (int i = 0; i < topicContentList.size(); i++) {
                    TopicContentModel topicContentModel = topicContentList
                            .get(i);
                    int type = topicContentModel.getType();
                    // A type of 0 is a text piece and a type of 1 is an image piece. Pieces of any
                    // other type add nothing.
                    if (type == 0) {
                        TextView tv = new TextView(context);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        tv.setLayoutParams(params);
                        tv.setTextColor(Color.BLACK);
                        // Text pieces are joined with no separator. The pieces "Hi" and "there"
                        // give "Hithere".
                        shareText += topicContentModel.getInfor();
                        tv.setText(topicContentModel.getInfor());
                        commentsContentLayout.addView(tv);
                    } else if (type == 1) {
                        final ImageView iv = new ImageView(context);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        iv.setLayoutParams(params);
                        // The image view is added before its picture loads, so images keep their
                        // place among the text pieces.
                        commentsContentLayout.addView(iv);
                        String imageUrl = topicContentModel.getBaseUrl()
                                + topicContentModel.getInfor();
                        // An empty image name starts no load, and the view is left blank.
                        if (StringUtil.isEmpty(topicContentModel.getInfor())) {
                            iv.setImageDrawable(null);
                        } else {
                            ImageCache.getInstance(context).loadAsync(imageUrl,
                                    new ImageCache.ImageCallback() {
                                        @Override
                                        public void onImageLoaded(
                                                final Drawable image,
                                                String imageUrl) {

                                            mHandler.post(new Runnable() {
                                                public void run() {
                                                    // A failed load, which returns a null image, leaves
                                                    // the image view blank.
                                                    if (image != null) {
                                                        iv.setImageDrawable(image);
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }
                    }

                }
                // The tag is written only for replies that are not deleted and have content.
                // Otherwise the empty value set above stays.
                commentsContentLayout.setTag(shareText);
            }

        }

    }

    public List<ReplyModel> getReplyModelList() {
        return replyModelList;
    }

    public void setReplyModelList(List<ReplyModel> replyModelList) {
        // Swaps the list that getCount, getItem and getView read from.
        this.replyModelList = replyModelList;
    }

    /**
     * Keeps the share text captured when the row was bound. It does not read it again when
     * clicked.
     */
    class ShareListener implements View.OnClickListener {
        String shareStr = "";

        public ShareListener(String shareStr) {
            this.shareStr = shareStr;
        }

        @Override
        public void onClick(View v) {
            // On click, the download link comes from a string resource. The text, the link and an
            // empty string are then passed to the share helper.
            String shareDownloadUrl = context.getResources().getString(
                    infoResource.getStringId("mc_share_download_url"));
            MCShareLaunchShareHelper.shareContent(shareStr, shareDownloadUrl,
                    "", context);
        }

    }

    public HashMap<Integer, List<AdModel>> getAdHashMap() {
        return adHashMap;
    }

    public void setAdHashMap(HashMap<Integer, List<AdModel>> adHashMap) {
        this.adHashMap = adHashMap;
    }

    /**
     * 根据replyModel找到该页面显示过的所有回复
     */
    private List<ReplyModel> getReplyList(ReplyModel replyModel){
        // Scans the whole list and keeps, in list order, each reply whose page equals the given
        // reply's page. For replies on pages [1, 1, 2], a reply from page 1 yields the first two.
        List<ReplyModel> replyList = new ArrayList<ReplyModel>();
        for (int i = 0; i < getReplyModelList().size(); i++) {
            if(getReplyModelList().get(i).getPage() == replyModel.getPage()){
                replyList.add(getReplyModelList().get(i));
            }
        }
        return replyList;
    }
}

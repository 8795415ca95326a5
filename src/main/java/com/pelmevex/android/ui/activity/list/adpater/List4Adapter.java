/*
 * Binds the activity's shared topic list to list rows, one topic per row, reusing row views
 * through a holder kept in the view tag. Each bind fills title, source name and formatted time,
 * clears the thumbnail and starts an async image load. The loaded image is posted to the main
 * thread and applied only if the row still wants that url. The row's ad boxes go to the ad
 * exhibition helper with the page-keyed ad map that the activity fills, and a click opens the
 * detail screen for that topic.
 */
package com.pelmevex.android.ui.activity.list.adpater;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.android.constant.ABMInfoLayoutConstant;
import com.pelmevex.android.constant.MCConstant;
import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.ui.activity.helper.ABMSelectActivityHelper;
import com.pelmevex.android.ui.activity.list.adpater.holder.List4Holder;
import com.pelmevex.android.util.ABMInfoResource;
import com.pelmevex.android.util.ABMInfoUtil;
import com.pelmevex.android.util.ImageCache;
import com.pelmevex.android.util.MCBitmapImageCache;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class List4Adapter extends BaseAdapter implements MCConstant {

    /**
     * An Activity rather than a plain Context because getView reads its component name and the
     * click listener sets its transition animation.
     */
    private Activity context;
    private List<InfoTopicModel> infoTopicList;
    private ABMInfoResource infoResource;
    /**
     * Reassigned on every getView, so it refers only to the row bound last; the image callback
     * captures its own ImageView instead.
     */
    private List4Holder list4Holder;
    /**
     * Built with no looper argument, so it posts to the thread that created the adapter, which the
     * activity does in initViews on the main thread.
     */
    private Handler mHandler;
    private MCAdHelper mcAdHelper;
    private LayoutInflater inflater;
    private int pageSize;
    /**
     * Ads keyed by page number; null until the activity sets a map, and handed as it is to the ad
     * helper on each bind.
     */
    private HashMap<Integer, List<AdModel>> adHashMap;
    private String appKey;

    public List4Adapter(Activity context, List<InfoTopicModel> infoTopicList,
            MCAdHelper mcAdHelper, LayoutInflater inflater, int pageSize) {

        this.context = context;
        this.infoTopicList = infoTopicList;
        infoResource = ABMInfoResource.getInstance(context);
        mHandler = new Handler();
        this.mcAdHelper = mcAdHelper;
        this.pageSize = pageSize;
        this.inflater = inflater;
        // Looked up once and passed to every ad placement call.
        appKey = new ForumServiceImpl().getForumKey(context);
    }

    @Override
    public int getCount() {

        // Reads the shared list directly, so the count changes as soon as the activity adds to it;
        // the list view sees it only after a notify call.
        return infoTopicList.size();
    }

    @Override
    public Object getItem(int position) {

        return infoTopicList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public HashMap<Integer, List<AdModel>> getAdHashMap() {
        return adHashMap;
    }

    public void setAdHashMap(HashMap<Integer, List<AdModel>> adHashMap) {
        this.adHashMap = adHashMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final InfoTopicModel infoTopicModel = infoTopicList.get(position);

        // A new row is inflated without a parent, and its child views are found once and kept in
        // the holder; a recycled row reuses the holder from its tag.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(
                    infoResource.getLayoutId("list4_layout_item"), null);

            list4Holder = new List4Holder();
            list4Holder.setList4TopicThumbnail((ImageView) convertView
                    .findViewById(infoResource
                            .getViewId("list4_topic_thumbnail")));
            list4Holder.setList4TopicTime((TextView) convertView
                    .findViewById(infoResource.getViewId("list4_topic_time")));
            list4Holder.setList4TopicTitle((TextView) convertView
                    .findViewById(infoResource.getViewId("list4_topic_title")));
            list4Holder.setList4TopicUsernickname((TextView) convertView
                    .findViewById(infoResource
                            .getViewId("list4_topic_usernickname")));
            list4Holder.setAdViewBox((RelativeLayout) convertView
                    .findViewById(infoResource.getViewId("mc_ad_box")));
            list4Holder.setAdViewHeaderBox((RelativeLayout) convertView
                    .findViewById(infoResource.getViewId("mc_ad_header_box")));
            convertView.setTag(list4Holder);

        } else {

            list4Holder = (List4Holder) convertView.getTag();
        }

        list4Holder.getList4TopicTitle().setText(infoTopicModel.getTitle());
        list4Holder.getList4TopicUsernickname().setText(
                infoTopicModel.getSourceName());
        list4Holder.getList4TopicTime().setText(
                ABMInfoUtil.convertTime(infoTopicModel.getCreateTime()));

        // Cleared first so a recycled row never shows the previous topic's image, either while the
        // new one loads or when the new topic has none.
        list4Holder.getList4TopicThumbnail().setImageBitmap(null);
        // The tag names the thumbnail the row now wants, so a late load for another topic is dropped.
        list4Holder.getList4TopicThumbnail().setTag(null);

        // A null or empty image path starts no load, and the thumbnail stays blank.
        if (infoTopicModel.getImageUrl() != null
                && !"".equals(infoTopicModel.getImageUrl())) {

            // The full url is the base url followed by the image path, then formatted with the
            // 100x100 resolution constant.
            String imageUrl = ImageCache
                    .formatUrl(
                            infoTopicModel.getBaseUrl()
                                    + infoTopicModel.getImageUrl(), ABMInfoLayoutConstant.RESOLUTION_100X100);
            final ImageView imageView = list4Holder.getList4TopicThumbnail();
            // The tag is set before the load starts, so even a callback that arrives at once finds
            // the matching url.
            imageView.setTag(imageUrl);
            MCBitmapImageCache.getInstance(context, "list").loadAsync(imageUrl,
                    new MCBitmapImageCache.BitmapImageCallback() {

                        @Override
                        public void onImageLoaded(final Bitmap image,
                                String imageUrl) {

                            // The load callback is posted to the main thread because the ImageView
                            // is changed here; the captured view may have been recycled for
                            // another row by the time it runs, and then its tag names another url.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (imageUrl.equals(imageView.getTag())) {
                                        imageView.setImageBitmap(image);
                                    }
                                }
                            });
                        }
                    });

        } else {

            list4Holder.getList4TopicThumbnail().setImageBitmap(null);
        }
        
        // Passes the row position, the topic's page and the page size so the helper can place ads
        // against this row; the page's topic list is built only when the helper asks for it.
        MCAdExhibitionHelper.setAdapterHolder(context.getComponentName().getClassName(), getAdHashMap(), infoTopicList, mcAdHelper,
                list4Holder.getAdViewHeaderBox(), list4Holder.getAdViewBox(), "comment_list",
                INFO_LIST2_POSITION, inflater, position, infoTopicModel.getPage(),
                pageSize, new MCAdGetDataDelegate() {

                    @Override
                    public List getCurrentPageContentList() {
                        
                        return getInfoTopicList(infoTopicModel);
                    }
                }, appKey);

        // A new listener is set on every bind so a recycled view opens the topic it now shows, not
        // the one it showed before.
        convertView.setOnClickListener(new SkipDetailListener(infoTopicModel));

        return convertView;
    }
    
    // collects the topics that belong to the same page as the given topic
    private List<InfoTopicModel> getInfoTopicList(final InfoTopicModel infoTopicModel) {
        // Scans the whole list on each call. If 45 topics carry page 1 for twenty, page 2 for
        // twenty and page 3 for five, a page 3 topic yields those five, in list order.
        List<InfoTopicModel> list = new ArrayList<InfoTopicModel>();

        int size = infoTopicList.size();
        for (int i = 0; i < size; i++) {

            if (infoTopicList.get(i).getPage() == infoTopicModel.getPage()) {
                list.add(infoTopicList.get(i));
            }
        }

        return list;
    }

    public class SkipDetailListener implements View.OnClickListener {

        InfoTopicModel infoTopicModel;

        public SkipDetailListener(InfoTopicModel infoTopicModel) {

            this.infoTopicModel = infoTopicModel;
        }

        @Override
        public void onClick(View v) {

            Bundle bundle = new Bundle();
            // The topic is passed as a serializable under the "infoTopicModel" key.
            bundle.putSerializable("infoTopicModel", infoTopicModel);

            ABMSelectActivityHelper.getInstance(context).startDetailActivity(
                    bundle);
            // Set right after the start request, the point at which the platform applies an
            // animation override to the next transition.
            context.overridePendingTransition(
                    infoResource.getAnimId("push_up_in"),
                    infoResource.getAnimId("press_on_out"));
        }

    }
}

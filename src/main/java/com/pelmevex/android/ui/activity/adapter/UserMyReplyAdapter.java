/*
 * Backs the replies list: each row shows a topic title and an ad slot filled by
 * MCAdExhibitionHelper, and tapping a row opens the topic's detail screen. Topics carry a page
 * number, and the ad helper receives the whole list, the MY_COMMENT_POSITION slot constant and a
 * delegate that returns only the topics on the bound row's page. The list changes only through
 * setInfoTopicList; the adapter itself never adds or removes topics.
 */
package com.pelmevex.android.ui.activity.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.android.constant.MCConstant;
import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.ui.activity.helper.ABMSelectActivityHelper;
import com.pelmevex.android.util.ABMInfoResource;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserMyReplyAdapter extends BaseAdapter implements MCConstant {

	private List<InfoTopicModel> infoTopicList;

	private ABMInfoResource infoResource;

	private Activity context;

	private LayoutInflater inflater;

	private MCAdHelper mcAdHelper;

	/**
	 * Ads keyed by integer and forwarded unchanged to the ad helper; it is null until setAdHashMap
	 * is called.
	 */
	private HashMap<Integer, List<AdModel>> adHashMap;

	/**
	 * Forwarded to the ad helper together with each row's page and position.
	 */
	private int pageSize;
	
	/**
	 * Forum key read once at construction and reused on every bind.
	 */
	private String appKey;

	public UserMyReplyAdapter(Activity context,
			List<InfoTopicModel> infoTopicList, MCAdHelper mcAdHelper,
			LayoutInflater inflater, int pageSize) {
		this.context = context;
		this.infoTopicList = infoTopicList;
		infoResource = ABMInfoResource.getInstance(context);
		this.mcAdHelper = mcAdHelper;
		this.pageSize = pageSize;
		this.inflater = inflater;
		appKey = new ForumServiceImpl().getForumKey(context);
	}

	@Override
	public int getCount() {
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

	public List<InfoTopicModel> getInfoTopicList() {
		return infoTopicList;
	}

	public void setInfoTopicList(List<InfoTopicModel> infoTopicList) {
		this.infoTopicList = infoTopicList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final InfoTopicModel infoTopicModel = infoTopicList.get(position);
		ViewHolder viewHolder = null;
		// A fresh row is inflated and its title and two ad containers are cached in a holder on
		// the tag; a recycled row reuses that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(infoResource.getLayoutId("user_my_reply_item"), null);
			viewHolder = new ViewHolder();
			viewHolder.setUserMyReplyItemTitle((TextView) convertView.findViewById(infoResource.getViewId("user_my_reply_item_title")));
			viewHolder.setAdViewBox((RelativeLayout) convertView.findViewById(infoResource.getViewId("mc_ad_box")));
			viewHolder.setAdViewHeaderBox((RelativeLayout) convertView.findViewById(infoResource.getViewId("mc_ad_header_box")));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.getUserMyReplyItemTitle().setText(infoTopicModel.getTitle());
		// Every bind passes the row's position, page and page size, plus a delegate that captures
		// this row's topic so the helper can fetch the topics sharing its page.
		MCAdExhibitionHelper
				.setAdapterHolder(
						context.getComponentName().getClassName(),
						getAdHashMap(),
						infoTopicList,
						mcAdHelper,
						viewHolder.getAdViewHeaderBox(),
						viewHolder.getAdViewBox(),
						EXHIBITION_USER_MY,
						MY_COMMENT_POSITION,
						inflater,
						position,
						infoTopicModel.getPage(),
						pageSize, new MCAdGetDataDelegate() {
							@Override
							public List getCurrentPageContentList() {
								return getInfoTopicList(infoTopicModel);
							}
						},appKey);
		
		// A new listener is created on each bind so a recycled row opens the topic it now shows.
		convertView.setOnClickListener(new SkipReplyDetailListener(
				infoTopicModel));
		return convertView;
	}

	public HashMap<Integer, List<AdModel>> getAdHashMap() {
		return adHashMap;
	}

	public void setAdHashMap(HashMap<Integer, List<AdModel>> adHashMap) {
		this.adHashMap = adHashMap;
	}

	/**
	 * Keeps the topics whose page equals the given topic's page, in list order. For pages 3, 4, 4
	 * and a topic on page 4, it returns the last two. The list is read through the getter, so a
	 * replaced list is the one filtered.
	 */
	private List<InfoTopicModel> getInfoTopicList(InfoTopicModel topicModel) {
		List<InfoTopicModel> topicList = new ArrayList<InfoTopicModel>();
		for (int i = 0, n = getInfoTopicList().size(); i < n; i++) {
			if (getInfoTopicList().get(i).getPage() == topicModel.getPage()) {
				topicList.add(getInfoTopicList().get(i));
			}
		}
		return topicList;
	}

	public class SkipReplyDetailListener implements View.OnClickListener {
		InfoTopicModel infoTopicModel;

		public SkipReplyDetailListener(InfoTopicModel infoTopicModel) {
			super();
			this.infoTopicModel = infoTopicModel;
		}

		@Override
		public void onClick(View arg0) {
			Bundle bundle = new Bundle();
			// The bundle carries the source string "favor" and the serialized topic to the detail
			// screen.
			bundle.putString("source", "favor");
			bundle.putSerializable("infoTopicModel", infoTopicModel);
			ABMSelectActivityHelper.getInstance(context).startDetailActivity(
					bundle);
			// Custom enter and exit animations, applied right after the activity start so the
			// transition uses them.
			context.overridePendingTransition(infoResource
					.getAnimId("push_up_in"), infoResource
					.getAnimId("press_on_out"));
		}

	}

	/**
	 * Holds a row's title and ad containers so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		private TextView userMyReplyItemTitle;

		private RelativeLayout adViewBox;

		private RelativeLayout adViewHeaderBox;

		public RelativeLayout getAdViewHeaderBox() {
			return adViewHeaderBox;
		}

		public void setAdViewHeaderBox(RelativeLayout adViewHeaderBox) {
			this.adViewHeaderBox = adViewHeaderBox;
		}

		public RelativeLayout getAdViewBox() {
			return adViewBox;
		}

		public void setAdViewBox(RelativeLayout adViewBox) {
			this.adViewBox = adViewBox;
		}

		public TextView getUserMyReplyItemTitle() {
			return userMyReplyItemTitle;
		}

		public void setUserMyReplyItemTitle(TextView userMyReplyItemTitle) {
			this.userMyReplyItemTitle = userMyReplyItemTitle;
		}

	}

}

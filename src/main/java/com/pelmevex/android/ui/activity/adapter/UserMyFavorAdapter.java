/*
 * Backs the favorites list: each row shows a topic title, an ad slot filled by
 * MCAdExhibitionHelper, a delete button, and a tap target that opens the topic's detail screen.
 * Topics carry a page number, and the ad helper receives the whole list plus a delegate that
 * returns only the topics on the bound row's page. A delete runs the service call on an AsyncTask
 * behind a load dialog. On success it updates any cached post for that topic, removes the topic
 * from the list and notifies the adapter.
 */
package com.pelmevex.android.ui.activity.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevex.android.constant.MCConstant;
import com.pelmevex.android.model.InfoPostModel;
import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;
import com.pelmevex.android.ui.activity.helper.ABMSelectActivityHelper;
import com.pelmevex.android.ui.widget.ABMLoadDialog;
import com.pelmevex.android.util.ABMInfoResource;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.forum.android.service.FavoriteService;
import com.brasanix.forum.android.service.impl.FavoriteServiceImpl;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserMyFavorAdapter extends BaseAdapter implements MCConstant {

	private List<InfoTopicModel> infoTopicList;

	private ABMInfoResource infoResource;

	/**
	 * Created on each delete click and dismissed in the task's onPostExecute, so it is held in a
	 * field the task can reach.
	 */
	private ABMLoadDialog abmLoadDialog;

	private Activity context;

	private FavoriteService favoriteService;

	private LayoutInflater inflater;

	/**
	 * Ads keyed by integer and passed unchanged to MCAdExhibitionHelper; it is null until
	 * setAdHashMap is called.
	 */
	private HashMap<Integer, List<AdModel>> adHashMap;

	private MCAdHelper mcAdHelper;

	/**
	 * Forwarded to the ad helper together with each row's page and position.
	 */
	private int pageSize;
	
	/**
	 * Forum key read once at construction and passed to the ad helper on every bind.
	 */
	private String appKey;

	public UserMyFavorAdapter(Activity context,
			List<InfoTopicModel> infoTopicList, MCAdHelper mcAdHelper,
			LayoutInflater inflater, int pageSize) {
		this.context = context;
		this.infoTopicList = infoTopicList;
		infoResource = ABMInfoResource.getInstance(context);
		favoriteService = new FavoriteServiceImpl(context);
		this.mcAdHelper = mcAdHelper;
		this.pageSize = pageSize;
		this.inflater = inflater;
		appKey = new ForumServiceImpl().getForumKey(context);
	}

	public List<InfoTopicModel> getInfoTopicList() {
		return infoTopicList;
	}

	public void setInfoTopicList(List<InfoTopicModel> infoTopicList) {
		this.infoTopicList = infoTopicList;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final InfoTopicModel infoTopicModel = infoTopicList.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflates with an inflater built from the context, not the inflater field, which is
			// only handed to the ad helper.
			convertView = LayoutInflater.from(context).inflate(
					infoResource.getLayoutId("user_my_favor_item"), null);
			viewHolder = new ViewHolder();
			viewHolder
					.setUserMyFavorItemTitle((TextView) convertView.findViewById(infoResource
							.getViewId("user_my_favor_item_title")));
			viewHolder
					.setUserMyFavorItemTime((TextView) convertView.findViewById(infoResource
							.getViewId("user_my_favor_item_time")));
			viewHolder
					.setUserMyFavorItemDelBtn((ImageButton) convertView.findViewById(infoResource
							.getViewId("user_my_favor_item_del_btn")));
			viewHolder
					.setAdViewBox((RelativeLayout) convertView
							.findViewById(infoResource
									.getViewId("mc_ad_box")));
			viewHolder
					.setAdViewHeaderBox((RelativeLayout) convertView
							.findViewById(infoResource
									.getViewId("mc_ad_header_box")));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.getUserMyFavorItemTitle().setText(infoTopicModel.getTitle());
		// Called on every bind with the row's position and page. The anonymous delegate captures
		// this row's topic so the helper can ask for the topics that share its page.
		MCAdExhibitionHelper
				.setAdapterHolder(
						context.getComponentName().getClassName(),
						getAdHashMap(),
						infoTopicList,
						mcAdHelper,
						viewHolder.getAdViewHeaderBox(),
						viewHolder.getAdViewBox(),
						EXHIBITION_USER_MY,
						MY_LOVE_POSITION,
						inflater,
						position,
						infoTopicModel.getPage(),
						pageSize, new MCAdGetDataDelegate() {
							@Override
							public List getCurrentPageContentList() {
								return getInfoTopicList(infoTopicModel);
							}
						},appKey);
		// Both listeners are re-created on each bind so a recycled row acts on the topic it now
		// shows.
		viewHolder.getUserMyFavorItemDelBtn().setOnClickListener(
				new DelFavorListener(infoTopicModel));
		convertView.setOnClickListener(new SkipFavorDetailListener(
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
	 * Filters the current list by page equality. For topics on pages 1, 1 and 2 and a topic on
	 * page 1, it returns the first two in list order. The list is re-read through the getter, so a
	 * list replaced by setInfoTopicList is the one filtered.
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

	public class SkipFavorDetailListener implements View.OnClickListener {
		InfoTopicModel infoTopicModel;

		public SkipFavorDetailListener(InfoTopicModel infoTopicModel) {
			super();
			this.infoTopicModel = infoTopicModel;
		}

		@Override
		public void onClick(View arg0) {
			Bundle bundle = new Bundle();
			bundle.putString("source", "favor");
			bundle.putSerializable("infoTopicModel", infoTopicModel);
			// The bundle marks the source as "favor" and carries the serialized topic to the
			// detail screen.
			ABMSelectActivityHelper.getInstance(context).startDetailActivity(
					bundle);
			// Applies custom enter and exit animations right after the activity start, which is
			// when overridePendingTransition takes effect.
			context.overridePendingTransition(infoResource
					.getAnimId("push_up_in"), infoResource
					.getAnimId("press_on_out"));
		}
	}

	public class DelFavorListener implements View.OnClickListener {
		InfoTopicModel infoTopicModel;

		public DelFavorListener(InfoTopicModel infoTopicModel) {
			super();
			this.infoTopicModel = infoTopicModel;
		}

		@Override
		public void onClick(View v) {
			abmLoadDialog = new ABMLoadDialog(context,
					infoResource.getStyleId("loadDialog"));
			abmLoadDialog.show((String) context.getText(infoResource
					.getStringId("warn_del")));
			DelFavorsAsyncTask delFavorsAsyncTask = new DelFavorsAsyncTask(
					infoTopicModel);
			delFavorsAsyncTask.execute();
		}

	}

	/**
	 * doInBackground calls the favorite service off the main thread; onPostExecute runs back on
	 * the main thread, where the list and views may be changed.
	 */
	private class DelFavorsAsyncTask extends AsyncTask<Void, Void, String> {
		InfoTopicModel infoTopicModel;

		public DelFavorsAsyncTask(InfoTopicModel infoTopicModel) {
			super();
			this.infoTopicModel = infoTopicModel;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			return favoriteService.delFavoriteTopic(infoTopicModel
					.getTopicId(), infoTopicModel.getBoardId());
		}

		@Override
		protected void onPostExecute(String result) {
			abmLoadDialog.dismiss();
			// A null result counts as success. Any non-null string leaves the list and caches
			// untouched, though the dialog has already been dismissed.
			if (result == null) {
				// The global cache maps board id to a map of topic id to post. If a post for this
				// topic is cached, it is marked as not favored.
				Map<Long, ?> allPostCacheMap = ABMGlobalHelper
						.getInstance(context).getAllPostCacheMap();
				Map<Long, InfoPostModel> postCacheMap = (Map<Long, InfoPostModel>) allPostCacheMap
						.get(infoTopicModel.getBoardId());
				if (postCacheMap != null) {
					InfoPostModel infoPostModel = postCacheMap
							.get(infoTopicModel.getTopicId());
					if (infoPostModel != null) {
						infoPostModel.setIsFavors(0);
						infoPostModel
								.setFavorNum(infoPostModel.getFavorNum() == 0 ? 0
										: (infoPostModel.getFavorNum() - 1));
					}
				}

				// Removes the same model object the row was bound to (matched by equals), then
				// notifyDataSetChanged redraws the rows.
				infoTopicList.remove(infoTopicModel);
				UserMyFavorAdapter.this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Holds a row's child views so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		private TextView userMyFavorItemTitle;

		private TextView userMyFavorItemTime;

		private ImageButton userMyFavorItemDelBtn;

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

		public TextView getUserMyFavorItemTitle() {
			return userMyFavorItemTitle;
		}

		public void setUserMyFavorItemTitle(TextView userMyFavorItemTitle) {
			this.userMyFavorItemTitle = userMyFavorItemTitle;
		}

		public TextView getUserMyFavorItemTime() {
			return userMyFavorItemTime;
		}

		public void setUserMyFavorItemTime(TextView userMyFavorItemTime) {
			this.userMyFavorItemTime = userMyFavorItemTime;
		}

		public ImageButton getUserMyFavorItemDelBtn() {
			return userMyFavorItemDelBtn;
		}

		public void setUserMyFavorItemDelBtn(ImageButton userMyFavorItemDelBtn) {
			this.userMyFavorItemDelBtn = userMyFavorItemDelBtn;
		}

	}

}

/*
 * Routes the app to its channel, list or detail screen, picking the activity class from an id that
 * the info service returns as a string. Each start method builds an Intent with the caller's
 * extras and the new-task and clear-top flags, then switches on the parsed id. For list id 0,
 * startListActivity skips the list and calls startDetailActivity instead, after registering a
 * callback on the shared ABMGlobalHelper that records the detail position and requests the next
 * topic page.
 */
package com.pelmevex.android.ui.activity.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.service.InfoService;
import com.pelmevex.android.service.impl.InfoServiceImpl;
import com.pelmevex.android.ui.activity.channel.Channel1FragmentActivity;
import com.pelmevex.android.ui.activity.channel.Channel3FragmentActivity;
import com.pelmevex.android.ui.activity.detail.Detail1FragmentActivity;
import com.pelmevex.android.ui.activity.detail.Detail2FragmentActivity;
import com.pelmevex.android.ui.activity.list.List3FragmentActivity;
import com.pelmevex.android.ui.activity.list.List4Activity;
import com.pelmevex.android.util.ABMInfoResource;
import com.brasanix.forum.android.model.BoardModel;

import java.util.List;
import java.util.Map;

public class ABMSelectActivityHelper {

	private InfoService infoService;
	
	private Context context;
	
	private ABMInfoResource infoResource;
	
	private static ABMSelectActivityHelper instance;
	
	public ABMSelectActivityHelper(Context context) {
		this.context = context;
		this.infoService = new InfoServiceImpl(context);
		this.infoResource = ABMInfoResource.getInstance(context);
	}

	/**
	 * Synchronized so that concurrent first calls create only one helper. The first caller's
	 * context is kept, and the context passed on later calls is ignored.
	 */
	public static synchronized ABMSelectActivityHelper getInstance(Context context){
		if(instance == null){
			instance = new ABMSelectActivityHelper(context);
		}
		return instance;
	}
	
	public void startChannelActivity(Bundle bundle){
		// Integer.parseInt throws NumberFormatException if the stored id is not a decimal number.
		int channelId = Integer.parseInt(infoService.getInfoChannelId());
		final Intent intent = new Intent();
		// NEW_TASK lets startActivity work from a non-Activity context such as the application
		// context. CLEAR_TOP finishes the activities above an existing instance of the target and
		// brings it forward.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
		if(bundle != null){
			intent.putExtras(bundle);
		}
		switch (channelId) {
		case 1:
			intent.setClass(context, Channel1FragmentActivity.class);
			break;
		case 3:
			intent.setClass(context, Channel3FragmentActivity.class);
			break;
		// An unknown id has no screen to start.
		default:
			return;
		}
		context.startActivity(intent);
	}
	
	public void startListActivity(Bundle bundle){
		int listId = Integer.parseInt(infoService.getInfoListId());
		final Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
		if(bundle != null){
			intent.putExtras(bundle);
		}
		switch (listId) {
		case 0:
			// no list screen: open the first topic's detail directly
			final Bundle detailBundle = new Bundle();
			// The board comes from the caller's bundle, which was copied into the intent above, so
			// case 0 relies on a bundle holding "boardModel".
			final BoardModel boardModel = (BoardModel) intent.getSerializableExtra("boardModel");
			final List<InfoTopicModel> infoTopicList = ABMGlobalHelper.getInstance(context).getAllInfoTopicMap().get(boardModel.getBoardId());
			final Map<Long, Integer> detailPositionNoListMap = ABMGlobalHelper.getInstance(context).getDetailPositionNoListMap();
			// On the first visit to this board, its detail position starts at 0 in the shared map.
			if(detailPositionNoListMap == null || !detailPositionNoListMap.containsKey(boardModel.getBoardId())){
				ABMGlobalHelper.getInstance(context).getDetailPositionNoListMap().put(boardModel.getBoardId(), 0);
			}else{
				final int position = detailPositionNoListMap.get(boardModel.getBoardId());
			}
			// The detail screen opens on the first topic of the board's loaded list.
			detailBundle.putSerializable("infoTopicModel", infoTopicList.get(0));
			// Registered before the detail screen starts so that screen can report each position
			// it shows.
			ABMGlobalHelper.getInstance(context).setActivityCallback(new ABMGlobalHelper.ActivityCallback() {
				
				@Override
				public void getMoreInfo(int position) {
					// A reported position of 0 leaves the stored position unchanged.
					if(position != 0){
						ABMGlobalHelper.getInstance(context).getDetailPositionNoListMap().put(boardModel.getBoardId(), position);
					}
					if(detailPositionNoListMap != null && detailPositionNoListMap.containsKey(boardModel.getBoardId())){
						int currentPosition = detailPositionNoListMap.get(boardModel.getBoardId());
						final Map<Integer,List<InfoTopicModel>> topicCacheMap = ABMGlobalHelper.getInstance(context).getAllTopicCacheMap().get(boardModel.getBoardId());
						final List<InfoTopicModel> infoTopicList = ABMGlobalHelper.getInstance(context).getAllInfoTopicMap().get(boardModel.getBoardId());
						// reached the end of the loaded topics: fetch the next page
						if(infoTopicList.size() > 1 && ((currentPosition + 1) % infoTopicList.size() == 0)){
							// Counts cached entries in groups of 6, rounding up: 7 entries give 2,
							// so page 3 is fetched. No result callback is passed.
							int cachePages = (int) Math.ceil(Float.valueOf(topicCacheMap.size()) / Float.valueOf(6.0F));
							final ABMGlobalHelper.GetInfoTopicAsyncTask getInfoTopicAsyncTask = ABMGlobalHelper.getInstance(context).asyncGetInfoTopic(boardModel.getBoardId(), cachePages + 1, null);
							getInfoTopicAsyncTask.execute();
						}
					}
				}
			});
			// Nothing is started from the list intent here; only the detail intent is launched.
			startDetailActivity(detailBundle);
			break;
		case 3:
			intent.setClass(context, List3FragmentActivity.class);
			context.startActivity(intent);
			break;
		case 4:
			intent.setClass(context, List4Activity.class);
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	public void startDetailActivity(Bundle bundle){
		int detailId = Integer.parseInt(infoService.getInfoDetailId());
		final Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
		if(bundle != null){
			intent.putExtras(bundle);
		}
		switch (detailId) {
		case 1:
			intent.setClass(context, Detail1FragmentActivity.class);
			break;
		case 2:
			intent.setClass(context, Detail2FragmentActivity.class);
			break;
		// Ids other than 1 and 2 return without starting anything.
		default:
			return;
		}
		context.startActivity(intent);
	}
	
}

/*
 * Feeds a grid of forum boards, where each cell shows a board's picture and name and a tap opens
 * that board's list screen. The caller supplies the Activity, the board list and the cell height
 * through setters before the grid asks for views. getView builds every cell from the current list,
 * and loadImage fills in its picture asynchronously through a keyed bitmap cache, posting the
 * result back through the adapter's Handler. OnClickChannel either opens the board at once or
 * first checks on a background task that the board has topics, showing a load dialog while it
 * waits.
 */
package com.pelmevex.android.ui.activity.channel.fragment.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.android.constant.ABMInfoLayoutConstant;
import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.service.InfoService;
import com.pelmevex.android.service.impl.InfoServiceImpl;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;
import com.pelmevex.android.ui.activity.helper.ABMSelectActivityHelper;
import com.pelmevex.android.ui.widget.ABMLoadDialog;
import com.pelmevex.android.util.ABMInfoResource;
import com.pelmevex.android.util.ImageCache;
import com.pelmevex.android.util.MCBitmapImageCache;
import com.pelmevex.android.util.MCErrorUtil;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public class Channel1GridAdapter extends BaseAdapter{
    private List<BoardModel> boardModelList;
    private Activity context;
    private ABMInfoResource infoResource;
    /**
     * Created along with the adapter, so it posts to the looper of the thread that constructed it;
     * loadImage relies on that being the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Height in pixels forced onto each cell's layout in getView; it stays 0 until
     * setGridItemHeight is called.
     */
    private int gridItemHeight;
    private ABMLoadDialog abmLoadDialog;
    private InfoService infoService;
    
    public void setGridItemHeight(int gridItemHeight) {
    	this.gridItemHeight = gridItemHeight;
    }

    public void setBoardModelList(List<BoardModel> boardModelList) {
		this.boardModelList = boardModelList;
	}

	public void setContext(Activity context) {
		this.context = context;
	}
	

	public Channel1GridAdapter(){
    	super();
    	infoResource = ABMInfoResource.getInstance(context);
    	infoService = new InfoServiceImpl(context);
    }
    
	@Override
	public int getCount() {
		// Requires setBoardModelList to have been called first, since the list field starts out
		// null.
		return boardModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return boardModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; the boards' own ids are not used here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BoardModel boardModel = boardModelList.get(position);
		View view;
		// A new view is inflated on every call and convertView is ignored; the first two cells
		// (positions 0 and 1) use the priority layout, and the rest use the plain one.
		if(position == 0 || position == 1){
			view = LayoutInflater.from(context).inflate(infoResource.getLayoutId("channel1_grid_item_priority"), null);
		}else{
			view = LayoutInflater.from(context).inflate(infoResource.getLayoutId("channel1_grid_item"), null);
		}
		LinearLayout linearLayout = (LinearLayout)view.findViewById(infoResource.getViewId("channel1_grid_item_layout"));
		ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
		// Overrides the height from the layout file so every cell matches gridItemHeight.
		layoutParams.height=gridItemHeight;
		ImageView imageView = (ImageView) view.findViewById(infoResource.getViewId("channel1_grid_item_image"));
		// The picture URL is the board's base URL joined to its picture path, then passed to
		// ImageCache.formatUrl with the 240x320 resolution constant.
		String url = ImageCache.formatUrl(boardModel.getBaseUrl()+boardModel.getPicPath(),
				ABMInfoLayoutConstant.RESOLUTION_240X320);
		loadImage(imageView, "channel1",url);
		TextView textView = (TextView) view.findViewById(infoResource.getViewId("chanel1_item_textview"));
		textView.setText(boardModel.getBoardName());
		textView.setShadowLayer(2F, 2F, 2F, Color.BLACK);
		// Each cell gets its own listener that holds its board, so a click never has to look up a
		// position.
		view.setOnClickListener(new OnClickChannel(boardModel));
		return view;
	}

	/**
	 * Fetches through the cache instance named by cacheKey; the callback may arrive off the UI
	 * thread, so the bitmap is applied through mHandler.
	 */
	public void loadImage(final ImageView imageView, String cacheKey, String url) {
		MCBitmapImageCache cache = MCBitmapImageCache.getInstance(context, cacheKey);
		cache.loadAsync(url, new MCBitmapImageCache.BitmapImageCallback() {
			@Override
			public void onImageLoaded(final Bitmap image, String imageUrl) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Null or recycled bitmaps are skipped, leaving the view's current image
						// in place.
						if (image != null && !image.isRecycled()) {
							imageView.setImageBitmap(image);
						}
					}
				});
			}
		});
	}
	
	public class OnClickChannel implements View.OnClickListener{
		
		private BoardModel boardModel;

        public OnClickChannel(BoardModel boardModel){
        	this.boardModel = boardModel;
        }
        
		@Override
		public void onClick(View v) {
			// An info list id of 4 opens the board directly, and any other value first checks the
			// board's topics; an id that is not numeric makes parseInt throw.
			if(Integer.parseInt(infoService.getInfoListId()) == 4){
				Bundle bundle = new Bundle();
				bundle.putSerializable("boardModel", boardModel);
				ABMSelectActivityHelper.getInstance(context).startListActivity(bundle);
				context.overridePendingTransition(infoResource.getAnimId("push_up_in"),infoResource.getAnimId("press_on_out"));
			}else{
				abmLoadDialog = new ABMLoadDialog(context,  infoResource.getStyleId("loadDialog"));
				abmLoadDialog.show();
				long bId = boardModel.getBoardId();
				// Requests page 1 of the board's topics; the list screen opens only if that page
				// is non-null and non-empty and its first entry carries no error code.
				ABMGlobalHelper.GetInfoTopicAsyncTask getInfoTopicAsyncTask = ABMGlobalHelper.getInstance(context).asyncGetInfoTopic(bId, 1, new ABMGlobalHelper.InfoTopicCallback() {
					@Override
					public void onInfoTopicCallBack(List<InfoTopicModel> infoTopicList) {
						if(infoTopicList != null){
							if(infoTopicList.isEmpty()){
								Toast.makeText(context, infoResource.getStringId("warn_no_such_data"), Toast.LENGTH_SHORT).show();
							} else if (!StringUtil.isEmpty(infoTopicList.get(0)
									.getErrorCode())) {
								Toast.makeText(context, MCErrorUtil.convertErrorCode(context, infoTopicList.get(0)
										.getErrorCode()), Toast.LENGTH_SHORT).show();
							}else{
								Bundle bundle = new Bundle();
								bundle.putSerializable("boardModel", boardModel);
								ABMSelectActivityHelper.getInstance(context).startListActivity(bundle);
								context.overridePendingTransition(infoResource.getAnimId("push_up_in"),infoResource.getAnimId("press_on_out")); 
							}
						}else{
							Toast.makeText(context, infoResource.getStringId("warn_no_such_data"), Toast.LENGTH_SHORT).show();
						}
						// Runs after every branch, so the dialog closes whether or not navigation
						// happened.
						abmLoadDialog.dismiss();
					}
				});	
				// Handed to the dialog before execute, so the dialog holds the task for the whole
				// request.
				abmLoadDialog.setAsyncTask(getInfoTopicAsyncTask);
				getInfoTopicAsyncTask.execute();
			}
			
		}
		
	}



}

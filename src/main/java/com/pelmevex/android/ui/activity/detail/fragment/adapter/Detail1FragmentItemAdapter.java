/*
 * Binds each reply in a shared list to a row that shows the author's avatar, name, time, floor
 * number, body and any quoted reply, plus a share button. getView reuses rows through a
 * Comments1Holder kept in the view tag. It calls loadCommentsContent to rebuild the body, which
 * also leaves the body's text in the content layout's tag for the share button. Images load
 * through ImageCache and are set on the adapter's thread by posting to mHandler. The caller owns
 * the list, adds to it and calls notifyDataSetChanged.
 */
package com.pelmevex.android.ui.activity.detail.fragment.adapter;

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
import android.widget.TextView;

import com.pelmevex.android.constant.ABMInfoLayoutConstant;
import com.pelmevex.android.ui.activity.comments.adapter.holder.Comments1Holder;
import com.pelmevex.android.util.ABMInfoResource;
import com.pelmevex.android.util.ABMInfoUtil;
import com.pelmevex.android.util.ImageCache;
import com.pelmevex.android.util.MCStringBundleUtil;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.util.StringUtil;
import com.brasanix.share.android.activity.helper.MCShareLaunchShareHelper;

import java.util.List;

public class Detail1FragmentItemAdapter extends BaseAdapter {

	private Context context;
	
	/**
	 * Holds only the holder of the row being bound in the current getView call; every call
	 * replaces it.
	 */
	private Comments1Holder comments1Holder;
	
	private ABMInfoResource infoResource;
	
	/**
	 * Same list the fragment fills; the adapter only reads it.
	 */
	private List<ReplyModel> replyModelList;
	
	/**
	 * Created with the looper of the thread that builds the adapter, so image callbacks posted to
	 * it change views on that thread.
	 */
	private Handler mHandler;
	
	public Detail1FragmentItemAdapter(Context context,List<ReplyModel> replyModelList) {
		super();
		this.context = context;		
		this.replyModelList = replyModelList;
		infoResource = ABMInfoResource.getInstance(context);
		mHandler = new Handler();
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
		// The position is the id, so ids follow list order and change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ReplyModel replyModel = replyModelList.get(position);
        int totalNum = replyModel.getTotalNum();
        // Floors count down from the total: with totalNum 25, position 0 is floor 25 and position
        // 24 is floor 1.
        final int floor = totalNum - position;
		// A new row is inflated only when there is none to reuse; its views are found once and
		// kept in the holder, which is set as the tag.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(infoResource.getLayoutId("detail1_fragment_pager_item_comments_item"),null);
			comments1Holder = new Comments1Holder();
			
			comments1Holder.setCommentsHead((ImageView)convertView.findViewById(infoResource.getViewId("comments_head")));
			
			comments1Holder.setCommentsUsername((TextView)convertView.findViewById(infoResource.getViewId("comments_username")));
			
			comments1Holder.setCommentsTime((TextView)convertView.findViewById(infoResource.getViewId("comments_time")));
			
			comments1Holder.setCommentsFloor((TextView)convertView.findViewById(infoResource.getViewId("comments_floor")));
			
			comments1Holder.setCommentsContent((LinearLayout)convertView.findViewById(infoResource.getViewId("comments_content")));
			
			comments1Holder.setCommentsQuoteUsername((TextView)convertView.findViewById(infoResource.getViewId("comments_quote_username")));
			
			comments1Holder.setCommentsQuoteTime((TextView)convertView.findViewById(infoResource.getViewId("comments_quote_time")));
			
			comments1Holder.setCommentsQuoteFloor((TextView)convertView.findViewById(infoResource.getViewId("comments_quote_floor")));
			
			comments1Holder.setCommentsQuoteContent((TextView)convertView.findViewById(infoResource.getViewId("comments_quote_content")));
			
			comments1Holder.setCommentsQuoteLayout((LinearLayout)convertView.findViewById(infoResource.getViewId("comments_quote_layout")));
			
			comments1Holder.setCommentsShareItemBtn((ImageButton)convertView.findViewById(infoResource.getViewId("comments_share_item_btn")));

			convertView.setTag(comments1Holder);
		} else {
			comments1Holder = (Comments1Holder)convertView.getTag();
		}
		
		comments1Holder.getCommentsUsername().setText(replyModel.getUserNickName());
		// The floor number is inserted into the posts_reply_lab string.
		comments1Holder.getCommentsFloor().setText(MCStringBundleUtil.resolveString(infoResource.getStringId("posts_reply_lab"),"" + floor,context));
		comments1Holder.getCommentsTime().setText(ABMInfoUtil.convertTime(replyModel.getPostsDate()));
		comments1Holder.getCommentsQuoteUsername().setText(replyModel.getQuoteUserName());

		// Rebuilt on every bind, because a reused row still holds the earlier reply's body views.
		loadCommentsContent(replyModel.getReplyContentList(),comments1Holder.getCommentsContent(),replyModel.getStatus());
		
		// Both branches set the visibility, so a reused row never keeps the earlier reply's quote
		// box.
		if(!replyModel.isQuote()) {
			comments1Holder.getCommentsQuoteLayout().setVisibility(View.GONE);
		} else {
			comments1Holder.getCommentsQuoteLayout().setVisibility(View.VISIBLE);
			// Status 0 marks a deleted reply; its quote text is cleared instead of shown.
			if (replyModel.getStatus() != 0) {
			    comments1Holder.getCommentsQuoteContent().setText(replyModel.getQuoteContent());
			} else {
			    comments1Holder.getCommentsQuoteContent().setText("");
			}
		}
		
		// The avatar address is the icon base joined to the icon name, then formatted for the
		// 100x100 size.
		String imageUrl = ImageCache.formatUrl(replyModel.getIconUrl()+replyModel.getIcon(), ABMInfoLayoutConstant.RESOLUTION_100X100);
		final ImageView imageView = comments1Holder.getCommentsHead();
        // Clears the avatar first, so a recycled row does not show the earlier user's image while
        // the new one loads; the tag names the avatar the row now wants, so a late load for an
        // earlier user is dropped.
        imageView.setImageBitmap(null);
        imageView.setTag(imageUrl);
		ImageCache.getInstance(context).loadAsync(imageUrl, new ImageCache.ImageCallback() {
			@Override
			public void onImageLoaded(final Drawable image, String url) {
				// The result is handed to mHandler, so the view is changed on the adapter's
				// thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageDrawable(image);
						}
					}
				});
			}
		});	
		
		// The share text is the content layout's tag, which loadCommentsContent sets to the text
		// of this reply, empty for deleted replies or ones without content.
		comments1Holder.getCommentsShareItemBtn().setOnClickListener(new ShareListener((String) comments1Holder.getCommentsContent().getTag()));		

		return convertView;
	}

	/**
	 * Rebuilds a reply's body. A deleted reply (status 0) that has content shows only the
	 * topic_deleted text. Otherwise, in list order, each text piece (type 0) becomes a TextView
	 * and each image piece (type 1) becomes an ImageView loaded from baseUrl plus infor, while
	 * pieces of other types are skipped. Text pieces are joined without separators into the share
	 * text, so "Hi" and "there" give "Hithere".
	 */
	private void loadCommentsContent(List<TopicContentModel> topicContentList,LinearLayout commentsContentLayout,int status) {
        String shareText = "";
		// The layout and its tag are cleared first, so a recycled row keeps nothing of its
		// earlier reply, also when this one has no content.
		commentsContentLayout.removeAllViews();
		commentsContentLayout.setTag(shareText);
		if(topicContentList!=null && topicContentList.size() > 0) {
			if (status == 0) {
				TextView tv = new TextView(context);
				tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				tv.setTextColor(Color.BLACK);
				// The string resource id is passed, so the text is looked up from resources.
				tv.setText(infoResource.getStringId("topic_deleted"));
				commentsContentLayout.addView(tv);    
		    } else {
			    for(int i=0;i<topicContentList.size();i++) {
				    TopicContentModel topicContentModel = topicContentList.get(i);
				    int type = topicContentModel.getType();
				    if(type==0) {
					   TextView tv = new TextView(context); 
					   tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					   tv.setTextColor(Color.BLACK);
                       shareText += topicContentModel.getInfor();
					   tv.setText(topicContentModel.getInfor());
					   commentsContentLayout.addView(tv);    
				   } else if(type==1) {
					   // The ImageView is added before its load starts, so it keeps its place
					   // among the pieces while the image arrives.
					   final ImageView iv = new ImageView(context);
					   iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					   commentsContentLayout.addView(iv);
					   String imageUrl = topicContentModel.getBaseUrl()+topicContentModel.getInfor();
					   
					   // An empty infor starts no load and leaves the view without an image.
					   if(!StringUtil.isEmpty(topicContentModel.getInfor())) {
				          ImageCache.getInstance(context).loadAsync(imageUrl, new ImageCache.ImageCallback() {
							@Override
							public void onImageLoaded(final Drawable image, String url) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// A null result leaves the view blank.
										if(image != null) {
									       iv.setImageDrawable(image);
										}
									}
								});
							}
				          });	
				   }  else {
					    iv.setImageDrawable(null);
					}
				  }
			   }
               commentsContentLayout.setTag(shareText);
		    }
		}
	}
	
	/**
	 * Keeps the text it was given when the row was bound and shares it, together with the download
	 * address, on click.
	 */
	class ShareListener implements View.OnClickListener {

		String shareStr = "";

		public ShareListener(String value) {
			shareStr = value;
		}

		@Override
		public void onClick(View v) {

			// Read from the mc_share_download_url string resource on every click.
			String shareDownloadUrl = context.getResources().getString(
					infoResource.getStringId("mc_share_download_url"));

			MCShareLaunchShareHelper.shareContent(shareStr, shareDownloadUrl, "",
					context);
		}

	}	
}

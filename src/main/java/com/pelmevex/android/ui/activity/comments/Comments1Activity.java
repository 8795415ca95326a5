/*
 * Shows the replies to one info post in a pull-to-refresh list mixed with ads, lets a user who
 * passes the login check post a text reply, and reports the reply count back to the calling
 * screen. initData reads the post from the "infoPostModel" extra and must run before initViews,
 * which builds the adapter over the shared replyModelList. initWidgetActions wires the buttons and
 * refresh listeners, then triggers the first load. PostsByDescAsyncTask loads pages and updates
 * page, totalNum and replyModelList, while getDataDoInBackground fetches ads per page into the
 * adapter's map. ReplyTextAsyncTask posts a reply and then reloads from page 1.
 */
package com.pelmevex.android.ui.activity.comments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.android.constant.ABMInfoLayoutConstant;
import com.pelmevex.android.constant.MCConstant;
import com.pelmevex.android.model.InfoPostModel;
import com.pelmevex.android.ui.activity.BaseActivity;
import com.pelmevex.android.ui.activity.comments.adapter.Comments1Adapter;
import com.pelmevex.android.ui.activity.service.LoginInterceptor;
import com.pelmevex.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.pelmevex.android.util.MCErrorUtil;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.delegate.MCAdInitDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.ad.android.util.MCPositionUtil;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comments1Activity extends BaseActivity implements MCConstant,
		MCAdInitDataDelegate {
	private PullToRefreshListView pullToRefreshListView;
	private Comments1Adapter comments1Adapter;
	private PostsService postsService;
	private List<ReplyModel> replyModelList;
	private InfoPostModel infoPostModel;
	/**
	 * Page size handed to the adapter and to the ad position helpers; the posts request itself
	 * uses ABMInfoLayoutConstant.COMMENTS_PAGESIZE.
	 */
	private int pageSize = 20;
	/**
	 * Next page to request on a bottom load; it is reset to 1 on pull refresh and incremented
	 * after each successful load, so it sits one past the last page loaded.
	 */
	private int page = 1;
	/**
	 * Reply total, seeded from the post's reply count, replaced on refresh by the type-1 entry's
	 * total, and returned to the caller as repliesNum.
	 */
	private int totalNum = 0;
	private ImageButton commentsBackBtn;
	private Button commentsReplyBtn;
	private TextView commentsTitle;
	private EditText commentsReplyText;
	private LayoutInflater inflater;
	private MCAdHelper mcAdHelper;

	/** 列隔符号 */
	protected final char splitChar = (char) 31;
	/** 图片标识符号 */
	protected final char tagImg = (char) 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		inflater = LayoutInflater.from(this);
		mcAdHelper = new MCAdHelper(this);
		replyModelList = new ArrayList<ReplyModel>();
		postsService = new PostsServiceImpl(getApplicationContext());
		infoPostModel = (InfoPostModel) getIntent().getSerializableExtra(
				"infoPostModel");
		totalNum = infoPostModel.getReplies();
	}

	@Override
	protected void initViews() {
		setContentView(infoResource.getLayoutId("comments_layout"));
		pullToRefreshListView = (PullToRefreshListView) findViewById(infoResource
				.getViewId("comments_listview"));
		ImageView mTopImageView = (ImageView) findViewById(infoResource
				.getViewId("comments_backtotop"));
		commentsReplyBtn = (Button) findViewById(infoResource
				.getViewId("comments_reply_btn"));
		commentsBackBtn = (ImageButton) findViewById(infoResource
				.getViewId("comments_back_btn"));
		commentsTitle = (TextView) findViewById(infoResource
				.getViewId("comments_title"));
		commentsTitle.setText(infoPostModel.getTitle());
		commentsReplyText = (EditText) findViewById(infoResource
				.getViewId("comments_reply_text"));
		pullToRefreshListView.setBackToTopView(mTopImageView);

		comments1Adapter = new Comments1Adapter(this, replyModelList,
				pullToRefreshListView, mcAdHelper, inflater, pageSize);
		pullToRefreshListView.setAdapter(comments1Adapter);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back-key event is consumed here, so the system never handles back itself; the
		// result is set before the activity finishes.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onBackResult();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	// 点击后退按钮时回传值
	public void onBackResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// RESULT_OK carries totalNum under "repliesNum", so the caller sees the latest count even
		// if no reply was posted.
		bundle.putInt("repliesNum", totalNum);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void initWidgetActions() {
		commentsBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackResult();
			}
		});
		commentsReplyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Proceeds only when the interceptor returns true; otherwise nothing is sent.
				if (LoginInterceptor.doInterceptor(Comments1Activity.this,
						null, null)) {
					String contentText = commentsReplyText.getText().toString();
					if (!StringUtil.isEmpty(contentText)) {
						// The text is split on splitChar and tagged by tagImg before sending; see
						// createPublishTopicJson.
						new ReplyTextAsyncTask(createPublishTopicJson(
								contentText, splitChar + "", tagImg + ""))
								.execute();
					} else {
						Toast.makeText(
								getApplicationContext(),
								infoResource
										.getStringId("publish_min_length_error"),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new PostsByDescAsyncTask(true).execute();
			}
		});
		pullToRefreshListView
				.setOnBottomRefreshListener(new PullToRefreshListView.OnBottomRefreshListener() {
					@Override
					public void onRefresh() {
						new PostsByDescAsyncTask(false).execute();
					}
				});
		// Called after both listeners are set, so the refresh it triggers loads the first page.
		pullToRefreshListView.onRefresh();
	}

	/**
	 * 数据初始化<br>
	 * 在AsyncTask的onPreExecute方法中调用此方法
	 */
	@Override
	public void initDataOnPreExecute() {
		// A fresh empty map drops ads from earlier pages before a refresh refills them.
		comments1Adapter.setAdHashMap(new HashMap<Integer, List<AdModel>>());
	}

	private class PostsByDescAsyncTask extends
			AsyncTask<Void, Void, List<PostsModel>> {

		private boolean isPullToRefresh;

		public PostsByDescAsyncTask(boolean isPullToRefresh) {
			this.isPullToRefresh = isPullToRefresh;
		}

		@Override
		protected void onPreExecute() {
			// Only a pull refresh clears the ad map; bottom loads keep the ads already placed.
			if (isPullToRefresh) {
				initDataOnPreExecute();
			}
		}

		@Override
		protected List<PostsModel> doInBackground(Void... params) {
			// A pull refresh always asks for page 1, while a bottom load asks for the current page
			// value.
			List<PostsModel> postsModelList = postsService.getPostsByDesc(
					infoPostModel.getBoardId(), infoPostModel.getTopicId(),
					isPullToRefresh ? 1 : page, ABMInfoLayoutConstant.COMMENTS_PAGESIZE);
			if (isPullToRefresh) {
				// Reset after the request so that the ad fetch and onPostExecute treat this load
				// as page 1.
				page = 1;
			}
			// The ad lookup runs here on the background thread, using the page just fetched.
			getDataDoInBackground(postsModelList, page);
			return postsModelList;
		}

		@Override
		protected void onPostExecute(List<PostsModel> postsModelList) {
			if (postsModelList != null) {
				// An empty page means there is nothing more to load, so the footer is set to end.
				if (postsModelList.isEmpty()) {
					pullToRefreshListView
							.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
				} else if (!StringUtil.isEmpty(postsModelList.get(0)
						.getErrorCode())) {
					pullToRefreshListView
							.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_CLICK_TO_REFRESH);
					Toast.makeText(
							getApplicationContext(),
							MCErrorUtil.convertErrorCode(
									getApplicationContext(),
									postsModelList.get(0).getErrorCode()),
							Toast.LENGTH_SHORT).show();
				} else {
					// On refresh, the entry with post type 1 supplies the reply total; if several
					// exist, the last one wins.
					if (isPullToRefresh) {
						for (int i = 0; i < postsModelList.size(); i++) {
							PostsModel postsMode = postsModelList.get(i);
							if (postsMode.getPostType() == 1) {
								totalNum = postsMode.getTotalNum();
							}
						}
					}

					if (isPullToRefresh) {
						// Cleared only now, after a valid response, so a failed refresh keeps the
						// old replies on screen.
						replyModelList.clear();
					}

					// Type-1 entries are not listed; every other entry becomes a reply stamped
					// with the current total and page.
					for (int i = 0; i < postsModelList.size(); i++) {
						PostsModel postsMode = postsModelList.get(i);
						if (postsMode.getPostType() != 1) {
							ReplyModel replyModel = postsMode.getReply();
							replyModel.setTotalNum(totalNum);
							replyModel.setPage(page);
							replyModelList.add(replyModel);
						}
					}
					// Example: a refresh loads page 1 and leaves page at 2, so the next bottom
					// load requests page 2.
					page++;
					comments1Adapter.setReplyModelList(replyModelList);
					comments1Adapter.notifyDataSetChanged();

					if (isPullToRefresh) {
						pullToRefreshListView.onRefreshComplete();
						// After a refresh the footer is ended only when the first page already
						// holds all replies; otherwise it keeps whatever state the list gave it.
						if (replyModelList.size() >= totalNum) {
							pullToRefreshListView
									.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
						}
					} else {
						// Example: with totalNum 45 and 20 replies per page, two loads give 40 <
						// 45 and keep click-to-refresh, and the third reaches 45 and ends.
						if (replyModelList.size() < totalNum) {
							pullToRefreshListView
									.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_CLICK_TO_REFRESH);
						} else {
							pullToRefreshListView
									.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
						}
					}
				}
			} else {
				// A null result ends bottom loading.
				pullToRefreshListView
						.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_END);
			}
			// An empty list after any load overrides the earlier footer state with BOTTOM_REFRESH_NODATA.
			if (replyModelList.size() == 0) {
				pullToRefreshListView
						.onBottomRefreshComplete(PullToRefreshListView.BOTTOM_REFRESH_NODATA);
			}
		}
	}

	private class ReplyTextAsyncTask extends AsyncTask<Void, Void, String> {
		private String text = null;

		public ReplyTextAsyncTask(String text) {
			this.text = text;
		}

		@Override
		protected void onPreExecute() {
			// Shows the load dialog with the warn_reply text while the request runs.
			abmLoadDialog.show((String) getText(infoResource
					.getStringId("warn_reply")));
		}

		@Override
		protected String doInBackground(Void... params) {
			// Only the board, topic and text vary; the remaining arguments are fixed.
			return postsService.replyTopic(
					infoPostModel.getBoardId(), infoPostModel.getTopicId(),
					text, null, -1L, false, -1L);
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			abmLoadDialog.dismiss();
			// A null return counts as success, so the list reloads from page 1 and the input is
			// cleared; any returned string shows msg_send_status instead.
			if (jsonStr == null) {
				pullToRefreshListView.onRefresh();
				commentsReplyText.setText("");
				Toast.makeText(getApplicationContext(),
						infoResource.getStringId("reply_succ"),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						infoResource.getStringId("msg_send_status"),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void getDataDoInBackground(List<?> list, final int page) {
		List<PostsModel> infoList = (List<PostsModel>) list;
		// Ads are fetched only for a non-empty page whose first entry has no error code.
		if (infoList != null && !infoList.isEmpty()
				&& StringUtil.isEmpty(infoList.get(0).getErrorCode())) {
			List<Integer> positions;
			// Page 1 uses refresh positions and later pages use "more" positions, both built from
			// COMMENT_LIST_POSITION, pageSize, the page's entry count and 3.
			if (page == 1) {// 刷新
				positions = MCPositionUtil.createRefreshPosition(
						COMMENT_LIST_POSITION, pageSize,
						infoList.size(), 3);
			} else {// 更多
				positions = MCPositionUtil.createMorePosition(
						COMMENT_LIST_POSITION, pageSize,
						infoList.size(), 3);
			}
			MCAdExhibitionHelper.getAdData(
					this,
					positions,
					mcAdHelper,
					null,
					new MCAdGetViewDelegate() {// 获取数据
						@Override
						public void updateMCAdView(List<AdModel> result) {
							HashMap<Integer, List<AdModel>> adHashMap = comments1Adapter
									.getAdHashMap();
							if (adHashMap == null) {
								adHashMap = new HashMap<Integer, List<AdModel>>();
							}
							// Ads are keyed by the page parameter captured at call time, not by
							// the field, so later pages add to the map until a refresh empties it
							// again.
							adHashMap.put(new Integer(page), result);
							comments1Adapter.setAdHashMap(adHashMap);
							comments1Adapter.notifyDataSetInvalidated();
							comments1Adapter.notifyDataSetChanged();
						}
					}, appKey);
		}
	}

	/**
	 * Nothing to do here, because list updates happen in PostsByDescAsyncTask.onPostExecute.
	 */
	@Override
	public void updateDataOnPostExecute(List<?> list) {
	}

	// 创建JSON数据
	public static String createPublishTopicJson(String contentText,
			String splitChar, String tagImg) {
		// Example: "hi" + splitChar + tagImg + "a.png" gives
		// [{"type":0,"infor":"hi"},{"type":1,"infor":"a.png"}].
		JSONArray jsonArray = new JSONArray();
		// String.split takes a regex, and these control characters match themselves.
		String[] dataAry = contentText.split(splitChar);
		try {
			for (int i = 0; i < dataAry.length; i++) {
				JSONObject jsonObj = new JSONObject();
				if (dataAry[i].indexOf(tagImg) > -1) {
					jsonObj.put("type", 1);
					// A segment containing the image marker becomes type 1 with its first
					// character removed.
					String content = dataAry[i].substring(1, dataAry[i].length());
					jsonObj.put("infor", content);
				} else {
					jsonObj.put("type", 0);
					jsonObj.put("infor", dataAry[i]);
				}

				jsonArray.put(jsonObj);

			}
		} catch (Exception e) {
			// A JSON error stops the loop, so the segments built so far are still returned.
			e.printStackTrace();
		}
		return jsonArray.toString();
	}

}

/*
 * Shows one info post in a detail screen and fills two ad boxes around it.
 * getBaseInfoPostAsyncTask fetches the post through ABMGlobalHelper, and its callback turns each
 * content entry (text, image or weibo with an optional retweet) into views inside detailContent.
 * Image entries go through loadImage, which fetches bitmaps from MCBitmapImageCache and sizes them
 * to the screen width. A tapped image opens ImageViewerFragmentActivity on the matching
 * original-resolution URL. The shared lists and maps of image URLs, views and bitmaps tie
 * rendering, tapping and onDestroyView together, and onDestroyView cancels tasks and recycles the
 * bitmaps that were shown.
 */
package com.pelmevex.android.ui.activity.detail.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmevex.android.constant.ABMInfoLayoutConstant;
import com.pelmevex.android.constant.MCConstant;
import com.pelmevex.android.model.InfoPostContentModel;
import com.pelmevex.android.model.InfoPostModel;
import com.pelmevex.android.model.WeiboModel;
import com.pelmevex.android.service.InfoService;
import com.pelmevex.android.service.impl.InfoServiceImpl;
import com.pelmevex.android.ui.activity.BaseFragment;
import com.pelmevex.android.ui.activity.ImageViewerFragmentActivity;
import com.pelmevex.android.ui.activity.WebViewClientActivity;
import com.pelmevex.android.ui.activity.helper.ABMGlobalHelper;
import com.pelmevex.android.ui.widget.pulltorefresh.PullToRefreshListView;
import com.pelmevex.android.util.ABMInfoUtil;
import com.pelmevex.android.util.ImageCache;
import com.pelmevex.android.util.MCBitmapImageCache;
import com.pelmevex.android.util.MCErrorUtil;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.activity.delegate.MCAdGetViewDelegate;
import com.brasanix.ad.android.ui.activity.delegate.MCAdInitDataDelegate;
import com.brasanix.ad.android.ui.activity.helper.MCAdExhibitionHelper;
import com.brasanix.ad.android.ui.activity.helper.MCAdHelper;
import com.brasanix.forum.android.service.impl.ForumServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseDetailFragment extends BaseFragment implements MCConstant,
		MCAdInitDataDelegate {
	protected String appKey;
	/**
	 * Names the MCBitmapImageCache instance that every loadImage call in this class uses.
	 */
	protected String imageCacheKey = "detail";

	protected TextView detailTitle;
	protected TextView detailSourceName;
	protected TextView detailUserName;
	protected TextView detailLoading;
	protected TextView detailTime;
	protected View detailLine;
	protected Button detailLinkBtn;
	protected LinearLayout detailContent;
	protected PullToRefreshListView detailListview;

	/**
	 * Display-size URLs in render order. Entry i here must match entry i of originalImageUrlList,
	 * because ImageViewerListener looks up the index here and the viewer receives the other list.
	 */
	protected List<String> imageUrlList;
	/**
	 * Original-resolution URLs, added once for each entry added to imageUrlList so both lists keep
	 * the same indexes.
	 */
	protected List<String> originalImageUrlList;
	/**
	 * Maps a display URL to the view showing it, so onDestroyView can detach a bitmap from its
	 * view before recycling it.
	 */
	protected Map<String, ImageView> imageViewCache;
	/**
	 * Holds only the bitmaps that loadImage actually set on a visible fragment. These are the ones
	 * recycled in onDestroyView, and it must be non-null by then.
	 */
	protected Map<String, Bitmap> bitMapCache;
	/**
	 * May be null or empty. Each task in it is cancelled with interruption when the view is
	 * destroyed.
	 */
	protected List<AsyncTask> asyncTaskList;

	protected InfoService infoService;
	protected ABMGlobalHelper.GetInfoPostAsyncTask getInfoPostAsyncTask;

	protected RelativeLayout mcAdViewBox;
	protected RelativeLayout mcAdViewTopBox;
	protected MCAdHelper mcAdHelper;
	protected LayoutInflater inflater;
	protected List<AdModel> adList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity without this interface fails here at attach time rather than later,
			// when onSelected is called after rendering.
			onDetailFragmentSelectedListener = (OnDetailFragmentSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement OnArticleSelectedListener");
		}
	}

	/**
	 * onSelected is called only after a post rendered at least one content entry.
	 * onCallPrevActivity is not invoked anywhere in this class.
	 */
	public interface OnDetailFragmentSelectedListener {
		public void onSelected();

		public void onCallPrevActivity();
	}

	protected OnDetailFragmentSelectedListener onDetailFragmentSelectedListener;

	@Override
	protected void initData() {
		// The forum key is passed to every ad request and ad box below.
		appKey = new ForumServiceImpl().getForumKey(getActivity());
	}

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns no view, but sets inflater and mcAdHelper, which getDataDoInBackground and
		// updateDataOnPostExecute need for the ad boxes.
		this.inflater = LayoutInflater.from(this.getActivity());
		this.mcAdHelper = new MCAdHelper(getActivity());
		return null;
	}

	@Override
	protected void initWidgetActions() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		infoService = new InfoServiceImpl(getActivity());
		// Integer.parseInt throws if the stored id is not numeric. When it parses to 0, the title
		// and divider are hidden, so detailLine and detailTitle must already be assigned here.
		int listId = Integer.parseInt(infoService.getInfoListId());
		if (listId == 0) {
			detailLine.setVisibility(View.GONE);
			detailTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts the fetch and returns the task. Its callback writes straight into the detail views,
	 * so they must exist when the result arrives.
	 */
	protected ABMGlobalHelper.GetInfoPostAsyncTask getBaseInfoPostAsyncTask(long infoSectionId,
			long infoPostId, boolean showAll) {
		return ABMGlobalHelper.getInstance(getActivity()).asyncGetInfoPost(
				infoSectionId, infoPostId, showAll,
				new ABMGlobalHelper.InfoPostCallback() {
					@Override
					public void onInfoPostCallBack(
							final InfoPostModel infoPostModel) {

						// Runs before any check, so the loading label disappears on success, on
						// error and on a null model alike.
						detailLoading.setVisibility(View.GONE);

						// The do-while(false) lets each break skip the remaining rendering,
						// including the onSelected notification at the end.
						do {
							// A fragment no longer attached has no context for the toast or the
							// views below.
							if (infoPostModel == null || getActivity() == null) {
								break;
							} else if (!StringUtil.isEmpty(infoPostModel
									.getErrorCode())) {
								// Error path: shows the converted error message, hides whichever
								// header views exist, and ends without rendering content or
								// notifying the listener.
								Toast.makeText(
										getActivity(),
										MCErrorUtil
												.convertErrorCode(
														getActivity(),
														infoPostModel
																.getErrorCode()),
										Toast.LENGTH_SHORT).show();
								if (detailTime != null) {
									detailTime.setVisibility(View.GONE);
								}
								if (detailTitle != null) {
									detailTitle.setVisibility(View.GONE);
								}
								if (detailListview != null) {
									detailListview.setVisibility(View.GONE);
								}
								if (detailLine != null) {
									detailLine.setVisibility(View.GONE);
								}
								break;
							}
							if (infoPostModel.getSourceName() != null
									&& !"".equals(infoPostModel.getSourceName())) {
								detailSourceName.setText(infoPostModel
										.getSourceName());
							}

							// An empty creation time leaves detailTime showing whatever text it
							// already had.
							if (!"".equals(infoPostModel.getCreateTime())) {
								detailTime.setText(ABMInfoUtil
										.convertTime(infoPostModel
												.getCreateTime()));
							}

							// The link button is optional. When present, it is shown only for a
							// non-empty link, which opens in WebViewClientActivity under the key
							// "weburl".
							if (detailLinkBtn != null) {
								if (infoPostModel.getLink() != null
										&& !"".equals(infoPostModel.getLink())) {
									detailLinkBtn.setVisibility(View.VISIBLE);
									detailLinkBtn
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent intent = new Intent();
													intent.setClass(
															getActivity(),
															WebViewClientActivity.class);
													Bundle bundle = new Bundle();
													bundle.putString("weburl",
															infoPostModel
																	.getLink());
													intent.putExtras(bundle);
													startActivity(intent);
												}
											});
								} else {
									detailLinkBtn.setVisibility(View.GONE);
								}
							}

							// Clears earlier renders so that repeated callbacks do not stack
							// duplicate blocks.
							detailContent.removeAllViews();

							List<InfoPostContentModel> infoPostContentList = infoPostModel
									.getInfoPostContentList();

							// A post without content leaves detailContent empty and returns before
							// the list refresh and onSelected.
							if (infoPostContentList == null
									|| infoPostContentList.isEmpty()
									|| getActivity() == null) {
								break;
							}

							for (int i = 0; i < infoPostContentList.size(); i++) {
								InfoPostContentModel infoPostContentModel = infoPostContentList
										.get(i);

								if (infoPostContentModel == null) {
									continue;
								}

								// Spacing in pixels from 10 dip, used for padding, margins and
								// image widths. It is computed again for each entry.
								int px = ABMInfoUtil.getRawSize(getActivity(),
										TypedValue.COMPLEX_UNIT_DIP, 10f);

								String info = infoPostContentModel.getInfor();
								int type = infoPostContentModel.getType();
								// Any type other than 0, 1 or 2 adds no view for that entry.
								if (type == 0) { // text
									TextView tv = new TextView(getActivity());

									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);

									// Top and sides padded, bottom not, so consecutive blocks are
									// separated only by the next block's top padding.
									tv.setPadding(px, px, px, 0);
									tv.setTextSize(ABMInfoLayoutConstant.DETAIL_CONTENT_TEXTSIZE);
									tv.setLineSpacing(1.0f, 1.2f);
									tv.setAutoLinkMask(Linkify.WEB_URLS);
									tv.setText(info);
									tv.setTextColor(getResources()
											.getColorStateList(
													infoResource
															.getColorId("text_apparent_color")));
									detailContent.addView(tv, lp);

								} else if (type == 1) { // img
									// The placeholder drawable stays until loadImage replaces it.
									// The view is added with layout params before loading, because
									// loadImage later edits those params.
									ImageView iv = new ImageView(getActivity());
									iv.setImageResource(infoResource
											.getDrawableId("x_img"));
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									lp.gravity = Gravity.CENTER;
									iv.setPadding(px, px, px, 0);
									detailContent.addView(iv, lp);
									// The same relative path under the post's base URL is
									// formatted twice: once at the display resolution, used as the
									// key for both caches and for the viewer index, and once at
									// original resolution for the viewer.
									String imageUrl = ImageCache.formatUrl(
											infoPostModel.getBaseUrl() + info,
											ABMInfoLayoutConstant.RESOLUTION_320X480);

									imageUrlList.add(imageUrl);

									String originalImageUrl = ImageCache
											.formatUrl(
													infoPostModel.getBaseUrl()
															+ info,
													ABMInfoLayoutConstant.RESOLUTION_ORIGINAL);
									originalImageUrlList.add(originalImageUrl);

									imageViewCache.put(imageUrl, iv);

									// Type 1 makes loadImage stretch the image to the display
									// width minus one spacing unit.
									loadImage(iv, imageCacheKey, imageUrl, 1);

								} else if (type == 2) { // weibo
									WeiboModel weiboModel = infoPostContentModel
											.getWeiboModel();
									TextView tv = new TextView(getActivity());

									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);

									tv.setPadding(px, px, px, px);
									tv.setTextSize(ABMInfoLayoutConstant.DETAIL_CONTENT_TEXTSIZE);
									tv.setLineSpacing(1.0f, 1.2f);
									tv.setAutoLinkMask(Linkify.WEB_URLS);
									// Builds two font spans: the author name in the highlight
									// colour and the text in the normal colour. The colour ints
									// from getColor are concatenated as decimal numbers.
									tv.setText(Html.fromHtml("<font color="
											+ getResources()
													.getColor(
															infoResource
																	.getColorId("text_hight_color"))
											+ ">" + weiboModel.getName()
											+ ": </font><font color="
											+ getResources()
													.getColor(
															infoResource
																	.getColorId("text_apparent_color"))
											+ ">" + weiboModel.getText()
											+ "</font>"));

									detailContent.addView(tv, lp);

									// A picture block is added only when the middle-size picture
									// URL is non-empty.
									if (weiboModel.getBmiddlePic() != null
											&& !"".equals(weiboModel
													.getBmiddlePic())) {
										LinearLayout.LayoutParams imagelp = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.WRAP_CONTENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
										imagelp.gravity = Gravity.CENTER;
										ImageView iv = new ImageView(
												getActivity());
										// GIF pictures get a marker background and load the
										// thumbnail with type 3, which matches no size case in
										// loadImage, so the view is not resized. Other pictures
										// load the middle size with type 2.
										if ("gif"
												.equals(ABMInfoUtil
														.getExtensionName(
																weiboModel
																		.getBmiddlePic())
														.toLowerCase())) {
											iv.setBackgroundResource(infoResource
													.getDrawableId("gif"));
											iv.setImageResource(infoResource
													.getDrawableId("x_img"));
											detailContent.addView(iv, imagelp);

											imageUrlList.add(weiboModel
													.getThumbnailPic());
											imageViewCache.put(
													weiboModel
															.getThumbnailPic(),
													iv);
											loadImage(iv, imageCacheKey,
													weiboModel
															.getThumbnailPic(),
													3);

										} else {
											iv.setImageResource(infoResource
													.getDrawableId("x_img"));
											detailContent.addView(iv, imagelp);

											imageUrlList.add(weiboModel
													.getBmiddlePic());
											imageViewCache.put(
													weiboModel.getBmiddlePic(),
													iv);
											loadImage(iv, imageCacheKey,
													weiboModel.getBmiddlePic(),
													2);
										}

										// Added in both branches, after one imageUrlList entry, so
										// the two URL lists stay index-aligned.
										originalImageUrlList
												.add(weiboModel
														.getOriginalPic());

									}

									// The quote box appears whenever a retweeted name is present,
									// even if the retweet has no picture. It is inset by one
									// spacing unit on each side.
									if (weiboModel.getRetweetedName() != null) {
										LinearLayout ll = new LinearLayout(
												getActivity());
										LinearLayout.LayoutParams linearLp = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.FILL_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
										linearLp.leftMargin = px;
										linearLp.rightMargin = px;
										ll.setOrientation(LinearLayout.VERTICAL);
										linearLp.gravity = Gravity.CENTER;
										ll.setBackgroundResource(infoResource
												.getDrawableId("comments_quote_box"));

										TextView retweetedTv = new TextView(
												getActivity());

										LinearLayout.LayoutParams retweetedTvLp = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.FILL_PARENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);

										retweetedTv.setPadding(px, px, px, px);
										retweetedTv.setTextSize(ABMInfoLayoutConstant.DETAIL_CONTENT_QUOTE_TEXTSIZE);
										retweetedTv.setLineSpacing(1.0f, 1.2f);
										retweetedTv
												.setAutoLinkMask(Linkify.WEB_URLS);
										retweetedTv
												.setText(Html.fromHtml("<font color="
														+ getResources()
																.getColor(
																		infoResource
																				.getColorId("text_hight_color"))
														+ ">"
														+ weiboModel
																.getRetweetedName()
														+ ": </font><font color="
														+ getResources()
																.getColor(
																		infoResource
																				.getColorId("text_apparent_color"))
														+ ">"
														+ weiboModel
																.getRetweetedText()
														+ "</font>"));

										ll.addView(retweetedTv, retweetedTvLp);

										// Same GIF or middle-size choice as the top-level picture,
										// but the image goes into the quote box instead of
										// detailContent.
										if (weiboModel
												.getRetweetedBmiddlePic() != null
												&& !"".equals(weiboModel
														.getRetweetedBmiddlePic())) {
											ImageView retweetedIv = new ImageView(
													getActivity());
											LinearLayout.LayoutParams imagelp = new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.WRAP_CONTENT,
													LinearLayout.LayoutParams.WRAP_CONTENT);
											imagelp.gravity = Gravity.CENTER;
											if ("gif".equals(
													ABMInfoUtil.getExtensionName(
															weiboModel
																	.getRetweetedBmiddlePic())
															.toLowerCase())) {
												retweetedIv
														.setBackgroundResource(infoResource
																.getDrawableId("gif"));
												retweetedIv
														.setImageResource(infoResource
																.getDrawableId("x_img"));
												ll.addView(retweetedIv,
														imagelp);

												imageUrlList
														.add(weiboModel
																.getRetweetedThumbnailPic());
												imageViewCache
														.put(weiboModel
																.getRetweetedThumbnailPic(),
																retweetedIv);
												loadImage(
														retweetedIv,
														imageCacheKey,
														weiboModel
																.getRetweetedThumbnailPic(),
														3);

											} else {
												retweetedIv
														.setImageResource(infoResource
																.getDrawableId("x_img"));
												ll.addView(retweetedIv,
														imagelp);

												imageUrlList
														.add(weiboModel
																.getRetweetedBmiddlePic());
												imageViewCache
														.put(weiboModel
																.getRetweetedBmiddlePic(),
																retweetedIv);
												loadImage(
														retweetedIv,
														imageCacheKey,
														weiboModel
																.getRetweetedBmiddlePic(),
														2);
											}
											originalImageUrlList
													.add(weiboModel
															.getRetweetedOriginalPic());
										}

										// The quote box is added to detailContent only after its
										// text and picture are inside it.
										detailContent.addView(ll, linearLp);
									}

								}

							}
							// The list view is optional here. Its bottom refresh runs only after
							// the content has been built.
							if (detailListview != null) {
								detailListview.onBottomRefreshExt();
							}
							onDetailFragmentSelectedListener.onSelected();
						} while (false);
					}
				});
	}

	/**
	 * Loads asynchronously and applies the result through mHandler. For type 1 the width is the
	 * display width minus px, and for type 2 it is the display width minus 3 px. The height
	 * follows the image's height/width ratio. Example: a 720 px display, px of 15 and a 400x300
	 * bitmap give scale 0.75. Type 1 then gives 705 wide and (int) 528.75 = 528 high, and type 2
	 * gives 675 wide and 506 high.
	 */
	protected void loadImage(final ImageView imageView, final String key,
			final String imageUrl, final int type) {
		MCBitmapImageCache.getInstance(getActivity(), key).loadAsync(imageUrl,
				new MCBitmapImageCache.BitmapImageCallback() {
					@Override
					public void onImageLoaded(final Bitmap image, String url) {

						mHandler.post(new Runnable() {
							@Override
							public void run() {

								if (image != null) {
									// If the fragment is no longer visible, the bitmap is recycled
									// instead of shown, since no view here keeps it.
									if (isVisible()) {
										float scale = Float.valueOf(image
												.getHeight())
												/ Float.valueOf(image.getWidth());
										int desplayWidth = ABMInfoUtil
												.getDisplayWidth(getActivity());
										int px = ABMInfoUtil.getRawSize(
												getActivity(),
												TypedValue.COMPLEX_UNIT_DIP,
												10f);
										int width = 0;
										switch (type) {
										case 1:
											width = desplayWidth - px;
											break;
										case 2:
											width = desplayWidth - 3 * px;
											break;
										default:
											break;
										}
										// Width stays 0 for any type other than 1 or 2, so the
										// view keeps its wrap-content size.
										if (width != 0) {
											int height = (int) (width * scale);
											// Edits the params the view was added with. Because
											// the view is already attached, getLayoutParams is
											// non-null.
											imageView.getLayoutParams().width = width;
											imageView.getLayoutParams().height = height;
										}
										imageView.setImageBitmap(image);
										// The viewer listener is attached only once a bitmap
										// arrives, so a placeholder that never loads does not open
										// the viewer.
										imageView
												.setOnClickListener(new ImageViewerListener(
														imageUrl));
										// Recording the bitmap here is what makes onDestroyView
										// recycle it.
										bitMapCache.put(imageUrl, image);
									} else {
										if (!image.isRecycled()) {
											image.recycle();
										}
									}
								}
							}
						});
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (asyncTaskList != null && !asyncTaskList.isEmpty()) {
			for (AsyncTask asyncTask : asyncTaskList) {
				asyncTask.cancel(true);
			}
		}
		// Each view's image is cleared before its bitmap is recycled, so no view is left drawing a
		// recycled bitmap.
		for (String url : bitMapCache.keySet()) {
			ImageView iv = imageViewCache.get(url);
			if (iv != null) {
				iv.setImageBitmap(null);
			}
			Bitmap bm = bitMapCache.get(url);
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
		bitMapCache.clear();

	}

	/**
	 * Opens the image viewer at the position of the tapped image.
	 */
	protected class ImageViewerListener implements View.OnClickListener {
		private String imageUrl = null;

		public ImageViewerListener(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// NEW_TASK with CLEAR_TOP brings an existing viewer activity to the front, clearing
			// any activities above it in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			// indexOf gives -1 for a URL not in imageUrlList. The viewer gets the
			// original-resolution list, so it relies on both lists sharing indexes.
			bundle.putInt("imageIndex", imageUrlList.indexOf(imageUrl));
			bundle.putSerializable("imageUrlList",
					((Serializable) originalImageUrlList));
			intent.putExtras(bundle);
			intent.setClass(getActivity(), ImageViewerFragmentActivity.class);
			startActivity(intent);
			// Replaces the default activity transition with fade animations looked up by name in
			// infoResource.
			getActivity().overridePendingTransition(
					infoResource.getAnimId("fade_in"),
					infoResource.getAnimId("fade_out"));
		}
	}

	public List<AdModel> getAdList() {
		return adList;
	}

	public void setAdList(List<AdModel> adList) {
		this.adList = adList;
	}

	@Override
	public void initDataOnPreExecute() {
	}

	/**
	 * Requests ads for the two detail positions. The delegate stores the result and calls
	 * updateDataOnPostExecute itself, passing null, which that method ignores.
	 */
	@Override
	public void getDataDoInBackground(List<?> currentPageContentList, int page) {
		List<Integer> positions = new ArrayList<Integer>();
		positions.add(new Integer(INFO_DETAIL_POSITION_ONE));
		positions.add(new Integer(INFO_DETAIL_POSITION_TWO));
		MCAdExhibitionHelper.getAdData(getActivity(), positions, mcAdHelper,
				null, new MCAdGetViewDelegate() {

					@Override
					public void updateMCAdView(List<AdModel> result) {
						setAdList(result);
						updateDataOnPostExecute(null);
					}

				}, appKey);

	}

	@Override
	public void updateDataOnPostExecute(List<?> currentPageContentList) {

		// Splits the stored ads by their position value. Ads for any other position are dropped,
		// and the list must be non-null.
		List<AdModel> result = getAdList();
		List<AdModel> oneList = new ArrayList<AdModel>();
		List<AdModel> twoList = new ArrayList<AdModel>();

		for (int i = 0; i < result.size(); i++) {
			AdModel adModel = result.get(i);
			if (adModel.getPo() == INFO_DETAIL_POSITION_ONE) {
				oneList.add(adModel);
			} else if (adModel.getPo() == INFO_DETAIL_POSITION_TWO) {
				twoList.add(adModel);
			}
		}

		// Position one fills the top ad box and position two fills the lower one. An empty
		// sub-list is still passed on to setAdViewBox.
		MCAdExhibitionHelper.setAdViewBox(getActivity(), mcAdViewTopBox,
				INFO_DETAIL_POSITION_ONE, inflater, oneList,
				"comment_list", mcAdHelper, appKey);

		MCAdExhibitionHelper.setAdViewBox(getActivity(), mcAdViewBox,
				INFO_DETAIL_POSITION_TWO, inflater, twoList,
				"comment_list", mcAdHelper, appKey);

	}

}

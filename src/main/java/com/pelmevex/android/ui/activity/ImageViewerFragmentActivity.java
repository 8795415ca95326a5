/*
 * Full-screen pager of images from URLs passed in the Intent, with a top bar toggled by single
 * taps, a back button and a button that saves the current image to the system gallery. The page
 * listener tracks drag direction from pixel offsets. When a page is selected, the page left behind
 * is zoomed back to its base scale, and the new page's URL is recorded in currentImageUrl.
 * onSelected, a fragment callback, fills that URL for the starting page. The download task reads
 * currentImageUrl off the UI thread and reports the outcome in a toast.
 */
package com.pelmevex.android.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelmevex.android.ui.activity.adapter.ImageViewerFragmentAdapter;
import com.pelmevex.android.ui.activity.fragment.ImageViewerFragment;
import com.pelmevex.android.ui.widget.imageviewer.ImageViewPager;
import com.pelmevex.android.ui.widget.imageviewer.PointImageView;
import com.pelmevex.android.util.ABMInfoUtil;
import com.pelmevex.android.util.ImageCache;
import com.pelmevex.android.util.MCBitmapImageCache;
import com.brasanix.ad.android.util.ImageLoader;
import com.brasanix.forum.android.util.MCLibIOUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerFragmentActivity extends BaseFragmentActivity
		implements ImageViewerFragment.ImageViewerFragmentSelectedListener {

	private LinearLayout imageViewerTopbar;
	private ImageViewPager mPager;
	private ImageViewerFragmentAdapter imageViewerFragmentAdapter;
	private Button imageViewerBack;
	private Button imageViewerDownload;
	// 屏幕的宽度、高度
	private int screenWidth;
	private int screenHeight;
	private List<String> imageUrlList;
	private int imageIndex;
	// 是否左移或者右移
	private boolean left = false;
	private boolean right = false;
	/**
	 * True only between SCROLL_STATE_DRAGGING and the next state change, so settling animations do
	 * not change left or right. lastValue, below, is updated on every scroll callback regardless.
	 */
	private boolean isScrolling = false;
	// 滑屏时上一次记录的菜单位置
	private int lastValue = -1;
	// 当前位置
	private int currentPosition = 0;
	
	// 当前图片网络Url
	private String currentImageUrl = null;

	@Override
	protected void initData() {

		screenWidth = ABMInfoUtil.getDisplayWidth(this);
		screenHeight = ABMInfoUtil.getDisplayHeight(this);

		Intent intent = getIntent();
		imageIndex = intent.getIntExtra("imageIndex", 0);
		currentPosition = imageIndex;
		imageUrlList = (ArrayList<String>) intent.getSerializableExtra("imageUrlList");
	}

	@Override
	protected void initViews() {
		setContentView(this.infoResource.getLayoutId("imageviewer_fragment_pager"));
		imageViewerFragmentAdapter = new ImageViewerFragmentAdapter(getSupportFragmentManager());
		imageViewerFragmentAdapter.setImageUrlList(imageUrlList);
		mPager = (ImageViewPager) findViewById(this.infoResource.getViewId("imageviewer_pager"));
		mPager.setAdapter(imageViewerFragmentAdapter);
		// Set before the listener is attached, so the starting page triggers no onPageSelected;
		// onSelected supplies its URL instead.
		mPager.setCurrentItem(imageIndex);
		mPager.setOnPageChangeListener(new ViewPageChangeListener());
		imageViewerTopbar = (LinearLayout) findViewById(this.infoResource.getViewId("imageviewer_topbar"));
		imageViewerBack = (Button) findViewById(this.infoResource.getViewId("imageviewer_back"));
		imageViewerDownload = (Button) findViewById(this.infoResource.getViewId("imageviewer_download"));
	}

	@Override
	protected void initWidgetActions() {
		imageViewerBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				ImageViewerFragmentActivity.this.overridePendingTransition(infoResource.getAnimId("fade_in"), infoResource.getAnimId("fade_out"));
			}
		});

		// 保存图片到本地
		imageViewerDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until a page has reported its URL there is nothing to save, so the tap is
				// ignored.
				if (currentImageUrl != null && !"".equals(currentImageUrl)) {
					new AsyncTaskDownloadImage().execute();
				}
			}
		});
	}

	@Override
	public ViewPager getViewPager() {
		return mPager;
	}

	private class ViewPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// Direction is only tracked while the user drags.
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				isScrolling = true;
			} else {
				isScrolling = false;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (isScrolling) {
				// A falling offset means a drag toward the previous page (right), and a rising
				// offset means a drag toward the next page (left). For example, 120 followed by 80
				// sets right.
				if (lastValue > positionOffsetPixels) {
					right = true;
					left = false;
				} else if (lastValue < positionOffsetPixels) {
					right = false;
					left = true;
				} else if (lastValue == positionOffsetPixels) {
					right = left = false;
				}
			}
			lastValue = positionOffsetPixels;
		}

		@Override
		public void onPageSelected(int position) {

			currentPosition = position;
			// 收缩上一个view
			ImageViewerFragment imageViewerFragment = null;
			// Left means the user moved forward, so the page left behind is position-1; right
			// means the user moved backward, so it is position+1. The bounds checks skip the first
			// and last pages.
			if (left && (position - 1) >= 0) {
				imageViewerFragment = (ImageViewerFragment) imageViewerFragmentAdapter.getItem(position - 1);
			} else if (right && (position + 1) < imageViewerFragmentAdapter.getCount()) {
				imageViewerFragment = (ImageViewerFragment) imageViewerFragmentAdapter.getItem(position + 1);
			}
			if (imageViewerFragment != null) {
				// Resets the old page's zoom to its getScaleRate value, centred on the screen.
				if (imageViewerFragment.getImageView() instanceof PointImageView) {
					if (imageViewerFragment.getImageView() != null) {
						((PointImageView) imageViewerFragment.getImageView()).zoomTo(((PointImageView) imageViewerFragment.getImageView()).getScaleRate(),
								screenWidth / 2, screenHeight / 2, 200);
					}
				}
			}
			// The selected page's URL is kept so that the download button saves the image
			// currently shown.
			ImageViewerFragment currentImageViewerFragment = (ImageViewerFragment) imageViewerFragmentAdapter.getItem(currentPosition);
			currentImageUrl = currentImageViewerFragment.getImageUrl();
		}
	}

	/**
	 * 异步下载图片
	 */
	private class AsyncTaskDownloadImage extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Starts as the failure message and is replaced only on success or when storage is
			// unavailable.
			String result = getString(ImageViewerFragmentActivity.this.infoResource.getStringId("add_to_sys_gallery_fail"));
			if (!ABMInfoUtil.isStorageState()) {		
				result = getString(ImageViewerFragmentActivity.this.infoResource.getStringId("sd_no_support"));		
			} else {
				boolean addSucc;
				String fileName = ImageLoader.getPathName(currentImageUrl);
				// The file is looked up in the local image cache directory under the hash of the
				// URL, using the file name taken from the URL.
				String fileDir = MCLibIOUtil.getBaseLocalLocation(getApplicationContext()) + MCBitmapImageCache.LOCAL_POSITION_DIR + MCLibIOUtil.FS + ImageCache.getHash(currentImageUrl);					
				
				if ("gif"
						.equals(ABMInfoUtil
								.getExtensionName(currentImageUrl)
								.toLowerCase())) {
					addSucc = MCLibIOUtil.addToSysGallery(ImageViewerFragmentActivity.this, fileDir,	fileName);
				} else {
					addSucc = MCLibIOUtil.addToSysGallery(ImageViewerFragmentActivity.this, fileDir, fileName);
				}
				if (addSucc) {
					result = getString(ImageViewerFragmentActivity.this.infoResource.getStringId("add_to_sys_gallery_succ"));
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, which is why the toast is shown here and not in
			// doInBackground.
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSelected() {
		// Acts only while the pager is still on the starting page, so after the user has paged
		// away this callback leaves currentImageUrl alone.
		if (currentPosition == imageIndex) {
			ImageViewerFragment currentImageViewerFragment = (ImageViewerFragment) imageViewerFragmentAdapter.getItem(currentPosition);
			currentImageUrl = currentImageViewerFragment.getImageUrl();
		}		
	}

	@Override
	public void onSingleTap(MotionEvent e) {
		// Each single tap flips the top bar between shown and gone.
		if (imageViewerTopbar.isShown()) {
			imageViewerTopbar.setVisibility(View.GONE);
		} else {
			imageViewerTopbar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(infoResource.getAnimId("fade_in"), infoResource.getAnimId("fade_out"));
	}
}

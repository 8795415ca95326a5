/*
 * Shows one image inside a pager page, picking the path by the URL's file extension: "gif", in any
 * letter case, goes through a GifCache background task into a GifView, and anything else goes
 * through MCBitmapImageCache into a PointImageView. The host activity must implement
 * ImageViewerFragmentSelectedListener, which receives single taps and supplies the ViewPager.
 * setImageUrl must be called before onActivityCreated, because that is where the extension is read
 * and loading starts. Loaded bitmaps, started tasks and GIF views are recorded as they appear, so
 * onDestroyView can cancel the tasks, recycle the bitmaps and free the GIF views.
 */
package com.pelmevex.android.ui.activity.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelmevex.android.ui.activity.BaseFragment;
import com.pelmevex.android.ui.widget.ABMRotateImageView;
import com.pelmevex.android.ui.widget.gifplayer.GifCache;
import com.pelmevex.android.ui.widget.gifplayer.GifView;
import com.pelmevex.android.ui.widget.imageviewer.ImageViewPager;
import com.pelmevex.android.ui.widget.imageviewer.PointImageView;
import com.pelmevex.android.util.ABMInfoUtil;
import com.pelmevex.android.util.MCBitmapImageCache;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageViewerFragment extends BaseFragment{
	
	

	private GifView gifImageview;
	private PointImageView pointImageView;
	private RelativeLayout imageviewerFragmentPagerItem;
	private ImageViewerFragmentSelectedListener imageViewerFragmentSelectedListener;
	private String imageUrl = null;
	/**
	 * Used as the MCBitmapImageCache name for still images; the GIF path passes null instead.
	 */
	private String imageCacheKey = "imageviewer";
	/**
	 * These three collections are filled during loading and emptied in onDestroyView, so they must
	 * exist before any load starts.
	 */
	private List<AsyncTask> asyncTaskList;
	private List<GifView> gifViewList;
	private Map<String, Bitmap> bitMapCache;
	/**
	 * Holds whichever view currently shows the image: pointImageView as soon as a still image is
	 * chosen, or gifImageview once a non-null GIF stream arrives; otherwise it stays null.
	 */
	private ImageView imageView;
	private ImageView pointLoadingFail;
	private ABMRotateImageView pointLoadingProgress;

	public ImageView getImageView() {
		return imageView;
	}
	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	public ImageViewerFragment(){
		
	}
	public static ImageViewerFragment newInstance(){
		return new ImageViewerFragment();
	}
	
	
	public interface ImageViewerFragmentSelectedListener{
        void onSelected();
        ViewPager getViewPager();
        void onSingleTap(MotionEvent e);
    }
	
	 @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
        	// Any activity hosting this fragment must implement the listener; if the cast fails, a
        	// new exception naming the activity is thrown.
        	imageViewerFragmentSelectedListener = (ImageViewerFragmentSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnArticleSelectedListener");
        }
    }

	@Override
	protected void initData() {
		asyncTaskList = new ArrayList<AsyncTask>();
		gifViewList = new ArrayList<GifView>();
		bitMapCache = new HashMap<String, Bitmap>();
	}

	@Override
	protected View initViews(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Layout and view ids are looked up by name through infoResource at runtime rather than
		// through generated constants.
		imageviewerFragmentPagerItem = (RelativeLayout)inflater.inflate(infoResource.getLayoutId("imageviewer_fragment_pager_item"), container, false);
		pointImageView = (PointImageView) imageviewerFragmentPagerItem.findViewById(infoResource.getViewId("point_imageview"));
		gifImageview = (GifView)imageviewerFragmentPagerItem.findViewById(infoResource.getViewId("gif_imageview"));
		pointLoadingProgress = (ABMRotateImageView)imageviewerFragmentPagerItem.findViewById(infoResource.getViewId("point_loading_progress"));
		pointLoadingFail = (ImageView)imageviewerFragmentPagerItem.findViewById(infoResource.getViewId("point_loading_fail"));
		pointImageView.setPointImageViewSingleTapListener(new PointImageView.PointImageViewSingleTapListener() {

			@Override
			public void onSingleTap(MotionEvent e) {
				imageViewerFragmentSelectedListener.onSingleTap(e);
				
			}
			
		});
		return imageviewerFragmentPagerItem;
	}

	@Override
	protected void initWidgetActions() {
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The extension is lowercased before the comparison, so "a.GIF" also takes the GIF path;
		// imageUrl must already be set here.
		if("gif".equals(ABMInfoUtil.getExtensionName(imageUrl).toLowerCase())){
			pointImageView.setVisibility(View.GONE);
			loadImage(gifImageview, null, imageUrl);
		}
		else{
			pointImageView.setVisibility(View.VISIBLE);
			setImageView(pointImageView);
			loadImage(pointImageView, imageCacheKey, imageUrl);
		}
		// Called right after loading has started, not after it finishes, because both loaders
		// report back asynchronously.
		imageViewerFragmentSelectedListener.onSelected();
	
	}

	
	/**
	 * Branches on the view's runtime type; an ImageView that is neither a PointImageView nor a
	 * GifView loads nothing.
	 */
	public void loadImage(final ImageView imageView, String cacheKey, final String imageUrl)
	{	
		
		if(imageView instanceof PointImageView){
			MCBitmapImageCache.getInstance(ImageViewerFragment.this.getActivity(), cacheKey).loadAsync(imageUrl, new MCBitmapImageCache.BitmapImageCallback() {
				
				@Override
				public void onImageLoaded(final Bitmap image, String url) {
					// View changes from the bitmap callback are posted through mHandler rather
					// than made directly inside the callback.
					mHandler.post(new Runnable() {
						public void run() {
							pointLoadingProgress.stopRotate();
							pointLoadingProgress.setVisibility(View.GONE);
							if (null != image) {
								// If the fragment is no longer visible when the bitmap arrives,
								// the bitmap is recycled instead of shown; a bitmap that is
								// already recycled shows the failure icon.
								if(isVisible()){
									if (!image.isRecycled()) {
										imageView.setImageBitmap(image);
										((PointImageView)imageView).setViewPager((ImageViewPager)imageViewerFragmentSelectedListener.getViewPager());
										// Keyed by URL so onDestroyView can recycle it; loading
										// the same URL again replaces the earlier entry.
										bitMapCache.put(imageUrl, image);
									} else {
										pointLoadingFail.setVisibility(View.VISIBLE);
									}
								}else{
									if (!image.isRecycled()){
										image.recycle();
									}
								}
							} else {
								pointLoadingFail.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			});
		}else if (imageView instanceof GifView) {

			GifCache gifCache = new GifCache(getActivity(), imageUrl, new GifCache.GifCallback() {

				@Override
				public void onGifLoaded(InputStream is, String url) {

					// A null stream stops the spinner and shows the failure icon.
					if (null != is) {
						pointLoadingProgress.stopRotate();
						pointLoadingProgress.setVisibility(View.GONE);
						gifImageview.setGifViewListener(new GifView.GifViewListener() {

							@Override
							public void onSingleTap(MotionEvent e) {
								imageViewerFragmentSelectedListener.onSingleTap(e);								
							}

							@Override
							public void done(final boolean isFail) {
								// The failure icon is shown or hidden according to the decoder's
								// result, and the change is posted through mHandler.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if(isFail){
											pointLoadingFail.setVisibility(View.VISIBLE);
										}else{
											pointLoadingFail.setVisibility(View.GONE);
										}
									}
								});
							}

						});
						gifImageview.setVisibility(View.VISIBLE);
						setImageView(gifImageview);
						gifImageview.setGifImageType(GifView.GifImageType.SYNC_DECODER);
						gifImageview.setGifImage(is);
						// Recorded so that onDestroyView calls free() on this view.
						gifViewList.add(gifImageview);
					} else {
						pointLoadingProgress.stopRotate();
						pointLoadingProgress.setVisibility(View.GONE);
						pointLoadingFail.setVisibility(View.VISIBLE);
					}
				}
			});

			// Registered before execute() so that onDestroyView can cancel the task even while it
			// is still running.
			asyncTaskList.add(gifCache);
			gifCache.execute();

		}
		
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();

        if (null != asyncTaskList && !asyncTaskList.isEmpty()) {
            for (AsyncTask task : asyncTaskList) {
                // cancel(true) also interrupts a task that is currently running.
                task.cancel(true);
            }
        }
        
        // Every bitmap that was shown and not already recycled is recycled here, and the map is
        // then cleared.
        for(String key : bitMapCache.keySet()){
        	Bitmap bm = bitMapCache.get(key);
        	if(bm != null && !bm.isRecycled()){
        		bm.recycle();
        	}
        }
        bitMapCache.clear();
        
        if (null != gifViewList && !gifViewList.isEmpty()) {
            for(int i = 0; i < gifViewList.size();i++){
            	gifViewList.get(i).free();
            }
        }
        gifViewList.clear();
    }
	
}

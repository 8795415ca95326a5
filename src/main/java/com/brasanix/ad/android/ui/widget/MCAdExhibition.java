/*
 * Builds ad views from a list of AdModel: one or two images in a row, one large image, or one to
 * three underlined text links. Each view is inflated from a layout named through MCAdResource and
 * filled from the model. Images load asynchronously, GIF streams through GifCache and other images
 * through AsyncTaskLoaderImage. Each result is posted through the handler given at construction,
 * sized against the screen and attached to the parent or root container. Showing an ad calls
 * checkUrl with type 1 and a tap calls it with type 2, which requests the model's tracking URLs on
 * background threads. The per-context instance and the two static maps of loaded GIF and non-GIF
 * entries, keyed by the caller's TAG, are shared between calls.
 */
package com.brasanix.ad.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.ad.android.api.BaseRestfulApiRequester;
import com.brasanix.ad.android.api.constant.AdConstant;
import com.brasanix.ad.android.constant.MCAdConstant;
import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.model.BitmapModel;
import com.brasanix.ad.android.model.GifModel;
import com.brasanix.ad.android.model.NoGifModel;
import com.brasanix.ad.android.model.ResUrlModel;
import com.brasanix.ad.android.service.AdService;
import com.brasanix.ad.android.service.impl.AdServiceImpl;
import com.brasanix.ad.android.ui.activity.MCAdDownloadActivity;
import com.brasanix.ad.android.util.AsyncTaskLoaderImage;
import com.brasanix.ad.android.util.BitmapUtil;
import com.brasanix.ad.android.util.ImageCache;
import com.brasanix.ad.android.util.MCAdResource;
import com.brasanix.ad.android.util.MCLogUtil;
import com.brasanix.ad.android.util.PhoneUtil;
import com.brasanix.ad.android.util.gif.GifCache;
import com.brasanix.ad.android.util.gif.GifView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MCAdExhibition implements MCAdConstant,AdConstant{

	/**
	 * Used to inflate layouts and start activities; imageGifLoad also casts it to Activity.
	 */
	private Context context;
	private MCAdResource adResource;
	/**
	 * Current shared instance; getInstance replaces it whenever a different context is passed.
	 */
	private static MCAdExhibition adExhibition;
	private LayoutInflater myInflater;
	private AdService adService;
	/**
	 * UI changes from image and GIF load callbacks are posted through this handler, so they run on
	 * its thread rather than on the loader's callback thread.
	 */
	private Handler myHandler;
	
	/**
	 * Loaded GIF entries (ad id, position and GifView) grouped by the TAG given to the create
	 * methods; this class only appends to these lists.
	 */
	public static Map<String,List<GifModel>> gifViewList = new HashMap<String,List<GifModel>>();
	/**
	 * Non-GIF entries (ad id, position and final image URL) grouped by TAG, filled as each image
	 * request starts.
	 */
	public static Map<String,List<NoGifModel>> noGifViewList = new HashMap<String,List<NoGifModel>>();
	
	/**
	 * Building an instance also resets the static base URLs of BaseRestfulApiRequester, so every
	 * construction overwrites them for all users of that class.
	 */
	public MCAdExhibition(Context context,Handler handler) {
		this.context = context;
		myHandler = handler;
		adResource = MCAdResource.getInstance(context);
		myInflater = LayoutInflater.from(context);
		adService = new AdServiceImpl(context);
		BaseRestfulApiRequester.BASE_URL = context.getResources().getString(
				adResource.getStringId("mc_ad_request_url"));
		// The image base URL is the request URL plus a fixed suffix; the image loaders compare ad
		// URLs against it to decide whether to apply a size.
		BaseRestfulApiRequester.BRASANIX_IMG_BASE_URL = BaseRestfulApiRequester.BASE_URL+BaseRestfulApiRequester.BRASANIX_IMG_BASE_URL_OVER;
	}
	
	/**
	 * Lazy singleton with no locking. It is made again when a call comes with another context
	 * (another screen); calls with the same context keep the first handler.
	 */
	public static MCAdExhibition getInstance(Context context,Handler handler){
		if(adExhibition == null || adExhibition.context != context){
			adExhibition = new MCAdExhibition(context,handler);
		}
		return adExhibition;
	}
	
	/**
	 * Fills a single image slot and returns null. The ad appears only when the load callback in
	 * imageGifLoad places the inflated box into root.
	 */
	public View createOneLongImage(final String TAG,List<AdModel> adModels, final MCAdRelativeLayout parent,final RelativeLayout root){
    	final AdModel adModel = adModels.get(0);
    	final RelativeLayout box = (RelativeLayout) myInflater.inflate(adResource.getLayoutId("mc_ad_exhibition_image_long_one"), null);
    	LinearLayout imageBox1 = (LinearLayout) box.findViewById(adResource.getViewId("mc_ad_first_short_box"));
    	ImageView line = (ImageView) box.findViewById(adResource.getViewId("mc_ad_line_img"));
    	
    	// Root stays hidden until a slot loads; the load callback tests for GONE to know it must
    	// attach the box first.
    	root.setVisibility(View.GONE);
    	
    	// The "320x50" size is applied only when the ad URL is on the ad image host.
    	imageGifLoad(TAG,imageBox1, adModel, parent,adModel.getAk(),line,"320x50",adModels.get(0).getUid(),1,root,box);
    	
        return null;
    } 
    /**
     * Shares one inflated box between two image slots and returns null; the box reaches root
     * through the load callbacks.
     */
    public View createTwoShortImage(final String TAG,List<AdModel> adModels,final MCAdRelativeLayout parent,final RelativeLayout root){
    	final RelativeLayout box = (RelativeLayout) myInflater.inflate(adResource.getLayoutId("mc_ad_exhibition_image_short_two"), null);
    	LinearLayout imageBox1 = (LinearLayout) box.findViewById(adResource.getViewId("mc_ad_first_short_box"));
    	LinearLayout imageBox2 = (LinearLayout) box.findViewById(adResource.getViewId("mc_ad_second_short_box"));
    	ImageView line = (ImageView) box.findViewById(adResource.getViewId("mc_ad_line_img"));
    	
    	root.setVisibility(View.GONE);
    	
    	int size = adModels.size();
		// Only the first two models are used; with zero models nothing loads and root stays
		// hidden.
		for(int i = 0;i<size;i++){
			// Both slots use the first model's app key and user id for click handling, even when
			// the second slot shows another ad.
			String ak = adModels.get(0).getAk();
			switch(i){
			case 0:
	        	imageGifLoad(TAG,imageBox1, adModels.get(i), parent, ak, line, "160x50",adModels.get(0).getUid(),2,root,box);
				break;
			case 1:
				imageGifLoad(TAG,imageBox2, adModels.get(i), parent, ak, line, "160x50",adModels.get(0).getUid(),2,root,box);
				break;
			}
		}
        return null;
    }
    /**
     * Returns the box at once, but on a successful load imageLoad clears parent and adds this same
     * box to it with a size computed from the image.
     */
    public View createOneBigView(final String TAG,List<AdModel> adModels,final MCAdRelativeLayout parent,final RelativeLayout root){
    	final AdModel adModel = adModels.get(0);
    	final RelativeLayout box = (RelativeLayout) myInflater.inflate(adResource.getLayoutId("mc_ad_exhibition_image_big_one"), null);
    	final ImageView img = (ImageView) box.findViewById(adResource.getViewId("mc_ad_one_long_img"));
    	final GifView gifView = (GifView) box.findViewById(adResource.getViewId("mc_ad_one_long_gif_img"));
    	RelativeLayout bg = (RelativeLayout) box.findViewById(adResource.getViewId("mc_ad_image_big_one_box"));
    	final ImageView adImg = (ImageView) box.findViewById(adResource.getViewId("mc_ad_img"));
    	// The background is applied only when parent has ads enabled; otherwise parent's
    	// visibility is left as it was.
    	if(parent.isShowAd()){
    		parent.setVisibility(View.VISIBLE);
    		setViewBackGround(bg, parent.getAdBackground());
    	}
    	MCProgressBar progressBar = (MCProgressBar) box.findViewById(adResource.getViewId("mc_ad_progress_bar"));
    	setViewBackGround(progressBar, parent.getProgressBar());
    	// The progress bar stays up until imageLoad finishes, fails or finds no URL.
    	progressBar.show();
    	imageLoad(TAG,bg,img,gifView, adModel, parent,adModel.getAk(),"320x380",adModels.get(0).getUid(),progressBar,adImg,box);
    	return box;
    }  
    
    /**
     * Exactly one model uses the single long-text layout; any other count, zero included, falls
     * back to the search-keyword layout.
     */
    public View createOneLongText(final String TAG,List<AdModel> adModels,final MCAdRelativeLayout parent){
    	View view = null;
		if(adModels.size() == 1){
			final AdModel adModel = adModels.get(0);
	    	RelativeLayout box = (RelativeLayout) myInflater.inflate(adResource.getLayoutId("mc_ad_exhibition_text_long_one"), null);
	    	TextView text = (TextView) box.findViewById(adResource.getViewId("mc_ad_one_long_text"));
	    	ImageView adImg = (ImageView) box.findViewById(adResource.getViewId("mc_ad_img"));
	    	ImageView adLine = (ImageView) box.findViewById(adResource.getViewId("mc_ad_line"));
	    	setText(text, adModel,parent,adModel.getAk(),adModels.get(0).getUid(),adImg,adLine);
	    	view = box;
    	}else{
    		view = createSearchKeyWord(TAG,adModels,parent);
    	}
    	return view;
    }  
    
    public View createTwoShortText(final String TAG,List<AdModel> adModels,final MCAdRelativeLayout parent){
    	RelativeLayout box = (RelativeLayout) myInflater.inflate(adResource.getLayoutId("mc_ad_exhibition_text_short_two"), null);
    	return initTextViewBox(TAG,adModels,parent, box,2,true);
    }
    public View createThreeShortText(final String TAG,List<AdModel> adModels,final MCAdRelativeLayout parent){
    	RelativeLayout box = (RelativeLayout) myInflater.inflate(adResource.getLayoutId("mc_ad_exhibition_text_short_three"), null);
    	return initTextViewBox(TAG,adModels,parent, box,3,true);
    }
    public View createThreeKeyWord(final String TAG,List<AdModel> adModels,final MCAdRelativeLayout parent){
    	RelativeLayout box = (RelativeLayout) myInflater.inflate(adResource.getLayoutId("mc_ad_exhibition_keyword_three"), null);
    	return initTextViewBox(TAG,adModels,parent, box,3,true);
    }
    public View createSearchKeyWord(final String TAG,List<AdModel> adModels,final MCAdRelativeLayout parent){
    	RelativeLayout box = (RelativeLayout) myInflater.inflate(adResource.getLayoutId("mc_ad_exhibition_keyword_search"), null);
    	ImageView firstImg = (ImageView) box.findViewById(adResource.getViewId("mc_ad_first_img"));
    	ImageView secondImg = (ImageView) box.findViewById(adResource.getViewId("mc_ad_second_img"));
    	int size = adModels.size();
		// The divider depends on the count: two models show the first divider image, three show
		// the second, and other counts show none.
		switch (size) {
		case 2:
			setViewBackGround(firstImg, parent.getDivider());
			break;
		case 3:
			setViewBackGround(secondImg, parent.getDivider());
			break;
		}
    	// Gravity is not forced here, so the search layout keeps its own text alignment.
    	return initTextViewBox(TAG,adModels,parent, box,3,false);
    }
    
    public View createTwoKeyWord(final String TAG,List<AdModel> adModels,final MCAdRelativeLayout parent){
    	RelativeLayout box = (RelativeLayout) myInflater.inflate(adResource.getLayoutId("mc_ad_exhibition_keyword_two"), null);
    	return initTextViewBox(TAG,adModels,parent, box,3,true);
    }
    
    /**
     * Puts up to three models into the box's three text views, optionally aligning them by count;
     * every link uses the first model's app key and user id.
     */
    private View initTextViewBox(final String TAG,List<AdModel> adModels,final MCAdRelativeLayout parent,RelativeLayout box,int textViewNum,boolean isSetGravity){
    	TextView firShortText = (TextView) box.findViewById(adResource.getViewId("mc_ad_first_short_text"));
    	TextView secShortText = (TextView) box.findViewById(adResource.getViewId("mc_ad_second_short_text"));
    	TextView thrShortText = (TextView) box.findViewById(adResource.getViewId("mc_ad_third_short_text"));
    	ImageView adImg = (ImageView) box.findViewById(adResource.getViewId("mc_ad_img"));
    	ImageView adLine = (ImageView) box.findViewById(adResource.getViewId("mc_ad_line"));
    	int size = adModels.size();
    	// With two models both texts are centered; with three they are aligned left, center and
    	// right across the row.
    	if(isSetGravity){
    		switch(size){
    		case 1:
    			firShortText.setGravity(Gravity.CENTER);
    			firShortText.setGravity(Gravity.CENTER);
    			secShortText.setGravity(Gravity.CENTER);
    			break;
    		case 2:
    			firShortText.setGravity(Gravity.CENTER);
    			secShortText.setGravity(Gravity.CENTER);
    			break;
    		case 3:
    			firShortText.setGravity(Gravity.LEFT);
    			secShortText.setGravity(Gravity.CENTER);
    			thrShortText.setGravity(Gravity.RIGHT);
    			break;
    		}
    	}
    	
    	// Models past the third are ignored, and slots without a model keep the layout's defaults.
    	for(int i = 0;i<size;i++){
    		switch(i){
    		case 0:
    			setText(firShortText, adModels.get(i),parent,adModels.get(0).getAk(),adModels.get(0).getUid(),adImg,adLine);
    			break;
    		case 1:
    			setText(secShortText, adModels.get(i),parent,adModels.get(0).getAk(),adModels.get(0).getUid(),adImg,adLine);
    			break;
    		case 2:
    			setText(thrShortText, adModels.get(i),parent,adModels.get(0).getAk(),adModels.get(0).getUid(),adImg,adLine);
    			break;
    		}
    	}
    	
    	return box;
    }
    
    /**
     * Loads the large image into the big box: on success it replaces parent's content with the
     * box, sized from the image, and hides the placeholder background.
     */
    private void imageLoad(final String TAG,final RelativeLayout bg,final ImageView imageView,final GifView gifView, final AdModel adModel, final MCAdRelativeLayout parent, 
    		final String appKey, final String size, final long userId, 
    		final MCProgressBar progressBar,final ImageView adImg,final RelativeLayout box){
    	String imgUrl = adModel.getPu();
		// URLs outside the ad image host are used unchanged; those on it get the size added by
		// formatAdUrl.
		if(imgUrl.contains(BaseRestfulApiRequester.BRASANIX_IMG_BASE_URL)){
			imgUrl = AsyncTaskLoaderImage.formatAdUrl(adModel.getPu(),size);
		}
		// With no URL after formatting, only the progress bar is hidden and the placeholder
		// background stays.
		if(imgUrl == null||imgUrl.equals("")){
			progressBar.hide();
			return;
		}
		// The GIF path is picked by the substring "gif" anywhere in the lower-cased URL, so both
		// ".../a.GIF" and a URL with "gif" in its path take it.
		if(imgUrl.toLowerCase().contains("gif")){
    		GifCache inputStreamCache = new GifCache(context,imgUrl,new GifCache.GifCallback() {
				
				@Override
				public void onGifLoaded(InputStream is, String url) {
					// A null stream returns before any listener or image is set, so nothing is
					// shown for this ad.
					if(is == null){
						return;
					}
					// The listener is set before setGifImage hands the stream to the view, so the
					// decoder's done signal has a receiver.
					gifView.setGifViewListener(new GifView.GifViewListener() {
						
						@Override
						public void onSingleTap(MotionEvent e) {
						}
						
						@Override
						public void done(final boolean isFail) {
							myHandler.post(new Runnable() {
								
								@Override
								public void run() {
									if(!isFail){
										// Parent is cleared first, so the box replaces whatever
										// parent held instead of stacking on it.
										parent.removeAllViews();
										if(gifView != null && gifView.getGifDecoder() != null){
											// Twenty pixels are added to each side before scaling;
											// a 300x250 GIF is passed in as 320x270.
											int gifWidth = gifView.getGifDecoder().width+20;
											int gifHeight = gifView.getGifDecoder().height+20;
											BitmapModel bitmapModel = BitmapUtil.getBitmapWidHeightByScreen(context,gifWidth, gifHeight,false,1);
											RelativeLayout.LayoutParams imgBoxLps = new RelativeLayout.LayoutParams(bitmapModel.getWidth(),bitmapModel.getHeight());
											parent.addView(box, imgBoxLps);
											bg.setVisibility(View.GONE);
											progressBar.hide();
											gifView.setVisibility(View.VISIBLE);
											adImg.setVisibility(View.VISIBLE);
											// Display tracking (type 1) fires only after the GIF
											// is on screen.
											checkUrl(adModel,1);
										}
									}else{
										progressBar.hide();
									}
								}
							});
						}
					});
					// The entry is recorded under TAG once the stream arrives, before decoding
					// finishes.
					GifModel gifModel = new GifModel();
					gifModel.setId(adModel.getId());
					gifModel.setPo(adModel.getPo());
					gifModel.setGifView(gifView);
					putValueToMap(TAG,gifModel);
					
					gifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
					gifView.setGifImage(is);
					gifView.setIsLikeScreen(true);
				}
			});
    		inputStreamCache.execute();
    		// The click handler is attached as soon as loading starts, not from the load callback.
    		gifView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onClickListener(adModel, appKey, userId);
				}
			});
    	}else{
    		if(imgUrl != null&&!imgUrl.equals("")){
        		// The loader instance is obtained per context and TAG.
        		AsyncTaskLoaderImage.getInstance(context, TAG).loadAsync(imgUrl, new AsyncTaskLoaderImage.BitmapImageCallback() {
    				@Override
    				public void onImageLoaded(final Bitmap bitmap, String imageUrl) {
    					myHandler.post(new Runnable() {
    						
    						@Override
    						public void run() {
    							// A recycled bitmap counts as a failed load: only the progress bar
    							// is hidden.
    							if(bitmap != null && !bitmap.isRecycled()){
    								parent.removeAllViews();
    								int width = bitmap.getWidth();
    								int height = bitmap.getHeight();
    								// The box is sized from the bitmap scaled by BitmapUtil
    								// against the screen.
    								BitmapModel bitmapModel = BitmapUtil.getBitmapWidHeightByScreen(context,width, height,true,1);
    								RelativeLayout.LayoutParams imgBoxLps = new RelativeLayout.LayoutParams(bitmapModel.getWidth(),bitmapModel.getHeight());
    								
    								parent.addView(box, imgBoxLps);
    								bg.setVisibility(View.GONE);
    								progressBar.hide();
    								imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
    								imageView.setVisibility(View.VISIBLE);
    								adImg.setVisibility(View.VISIBLE);
    								checkUrl(adModel,1);
    							}else{
    								progressBar.hide();
    							}
    						}
    					});
    				}
    			});
        		
        		// Recorded right after the request starts, before the bitmap arrives.
        		NoGifModel noGifModel = new NoGifModel();
        		noGifModel.setId(adModel.getId());
        		noGifModel.setPo(adModel.getPo());
        		noGifModel.setUrl(imgUrl);
				putNoGifView(TAG, noGifModel);
	    		imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onClickListener(adModel, appKey, userId);
					}
				});
    		}else{
    			progressBar.hide();
    		}
    	}
    	
    }
    
    /**
     * Loads a drawable through ImageCache into an existing ImageView; on success it shows parent
     * and the image and tracks the display, and on a null drawable it changes nothing.
     */
    private void imageLoad(final ImageView imageView, final AdModel adModel, final MCAdRelativeLayout parent, 
    		final String appKey, ImageView line, String size,final long userId){
    	String imgUrl = adModel.getPu();
		if(imgUrl.contains(BaseRestfulApiRequester.BRASANIX_IMG_BASE_URL)){
			imgUrl = AsyncTaskLoaderImage.formatAdUrl(adModel.getPu(),size);
		}
		ImageCache.getInstance(context).loadAsync(imgUrl, new ImageCache.ImageCallback() {
			@Override
			public void onImageLoaded(final Drawable image, String imageUrl) {
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						if(image != null){
							parent.setVisibility(View.VISIBLE);
							checkUrl(adModel,1);
			    			imageView.setVisibility(View.VISIBLE);
							imageView.setBackgroundDrawable(image);
						}
					}
				});
			}
		});
		
		// The click handler works at once, whether or not the image has arrived.
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickListener(adModel, appKey, userId);
			}
		});
    }
    
    
    /**
     * Fills one slot of a one- or two-slot row; num is the slot count, passed on to screen scaling
     * and to the GifView, and child is the shared row that goes into root.
     */
    private void imageGifLoad(final String TAG,final LinearLayout imageBox,final AdModel adModel , final MCAdRelativeLayout parent, 
    		final String appKey, ImageView line, String size,final long userId,
    		final int num,final RelativeLayout root,final RelativeLayout child){
    	// Precondition: context must be an Activity here, or the cast throws ClassCastException.
    	float density = PhoneUtil.getDisplayDensity((Activity) context);
    	String imgUrl = adModel.getPu();
		if(imgUrl.contains(BaseRestfulApiRequester.BRASANIX_IMG_BASE_URL)){
			imgUrl = AsyncTaskLoaderImage.formatAdUrl(adModel.getPu(),size);
		}
    	if(imgUrl.toLowerCase().contains("gif")){
    		// Each call inflates its own GIF box for this slot; only child is shared between
    		// slots.
    		final RelativeLayout box = (RelativeLayout) myInflater.inflate(adResource.getLayoutId("mc_ad_exhibition_gif"), null);
        	final GifView gifView = (GifView) box.findViewById(adResource.getViewId("mc_ad_gif_img"));
        	if(imgUrl != null&&!imgUrl.equals("")){
        		GifCache inputStreamCache = new GifCache(context,imgUrl,new GifCache.GifCallback() {
    				
    				@Override
    				public void onGifLoaded(InputStream is, String url) {
    					if(is == null){
    						return;
    					}
    					gifView.setGifViewListener(new GifView.GifViewListener() {
    						
    						@Override
    						public void onSingleTap(MotionEvent e) {
    						}
    						
    						@Override
    						public void done(final boolean isFail) {
    							myHandler.post(new Runnable() {
    								
    								@Override
    								public void run() {
    									if(!isFail && gifView != null){
    										if(gifView != null && gifView.getGifDecoder() != null){
    											int gifWidth = gifView.getGifDecoder().width;
    											int gifHeight = gifView.getGifDecoder().height;
    											MCLogUtil.e("","gif3 width="+gifWidth+",gif="+gifHeight);
    											// num lets the scaling account for how many slots
    											// share the row width.
    											BitmapModel bitmapModel = BitmapUtil.getBitmapWidHeightByScreen(context, gifWidth,gifHeight,true,num);
    											// cap the height at 100dp, keeping the aspect ratio
    											if(bitmapModel.getHeight() > 100*density){
    												// With density 2 the cap is 200 px: a scaled 640x320
    												// GIF becomes (int)(200*640/320) = 400 wide and 200
    												// high.
    												bitmapModel.setWidth((int) (100*density*bitmapModel.getWidth()/bitmapModel.getHeight()));
    												bitmapModel.setHeight((int) (100*density));
    											}
    											// Clearing the slot first makes a second load
    											// replace the slot's content rather than add to it.
    											imageBox.removeAllViews();
    											MCLogUtil.e("","gif4 width="+bitmapModel.getWidth()+",gif="+bitmapModel.getHeight());
        										RelativeLayout.LayoutParams imgBoxLps = new RelativeLayout.LayoutParams(bitmapModel.getWidth(),bitmapModel.getHeight());
        										imageBox.addView(box, imgBoxLps);
        										imageBox.setVisibility(View.VISIBLE);
        										parent.setVisibility(View.VISIBLE);
        	    								// The first slot to load attaches child to root,
        	    								// which the caller hid; a later slot finds root
        	    								// visible and fills only its own box, so child is
        	    								// never added twice.
        	    								if(root.getVisibility() == View.GONE){
        	    									ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        	    									root.removeAllViews();
        	    									root.addView(child, lp);
        	    								}
        	    								root.setVisibility(View.VISIBLE);
        	    								
    											checkUrl(adModel,1);
    										}
    									}else{
    										// A failed decode hides only its own slot, so a
    										// sibling slot that already loaded stays shown.
    										imageBox.setVisibility(View.GONE);
    									}
    								}
    							});
    						}
    					});
    					GifModel gifModel = new GifModel();
    					gifModel.setId(adModel.getId());
    					gifModel.setPo(adModel.getPo());
    					gifModel.setGifView(gifView);
    					putValueToMap(TAG,gifModel);
    					
    					gifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
    					gifView.setGifImage(is);
    					// The same 100dp cap, in pixels, and the slot count are passed to the
    					// GifView.
    					gifView.setIsLikeScreen(true,true,num,(int)(100*density));
    				}
    			});

        		inputStreamCache.execute();

            	gifView.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					onClickListener(adModel, appKey, userId);
    				}
    			});
        	}else{
        		// An empty URL hides the whole root, not just this slot.
        		root.setVisibility(View.GONE);
        	}
    	}else{
    		// Non-GIF images use a plain image layout and the bitmap loader, with the same sizing,
    		// cap and root-attach rules as the GIF branch.
    		final RelativeLayout box = (RelativeLayout) myInflater.inflate(adResource.getLayoutId("mc_ad_exhibition_image"), null);
        	final ImageView imageView = (ImageView) box.findViewById(adResource.getViewId("mc_ad_img"));
        	if(imgUrl != null&&!imgUrl.equals("")){
        		AsyncTaskLoaderImage.getInstance(context, TAG).loadAsync(imgUrl, new AsyncTaskLoaderImage.BitmapImageCallback() {
    				@Override
    				public void onImageLoaded(final Bitmap bitmap, String imageUrl) {
    					myHandler.post(new Runnable() {
    						
    						@Override
    						public void run() {
    							if(bitmap != null && !bitmap.isRecycled()){
    								parent.setVisibility(View.VISIBLE);
    								MCLogUtil.i("", "bitmap width="+bitmap.getWidth()+",height="+bitmap.getHeight());
    								BitmapModel bitmapModel = BitmapUtil.getBitmapWidHeightByScreen(context,bitmap.getWidth(), bitmap.getHeight(),true,num);
    								// cap the height at 100dp, keeping the aspect ratio
    								if(bitmapModel.getHeight() > 100*density){
    									// With density 1.5 the cap is 150 px: a scaled 320x200
    									// bitmap becomes (int)(150*320/200) = 240 wide and 150
    									// high.
    									bitmapModel.setWidth((int) (100*density*bitmapModel.getWidth()/bitmapModel.getHeight()));
    									bitmapModel.setHeight((int) (100*density));
    								}
    								RelativeLayout.LayoutParams imgBoxLps = new RelativeLayout.LayoutParams(bitmapModel.getWidth(),bitmapModel.getHeight());
    								MCLogUtil.e("","bitmap width="+bitmapModel.getWidth()+",bitmap="+bitmapModel.getHeight());
    								imageBox.removeAllViews();
    								imageBox.addView(box, imgBoxLps);
    								imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
    								imageBox.setVisibility(View.VISIBLE);
    								
    	    						if(root.getVisibility() == View.GONE){
    	    							ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	    							root.removeAllViews();
    	    							root.addView(child, lp);
    	    						}
    	    						root.setVisibility(View.VISIBLE);
    								
    								checkUrl(adModel,1);
    							}else{
    								// A missing or recycled bitmap hides only this slot.
    								imageBox.setVisibility(View.GONE);
    							}
    						}
    					});
    				}
    			});
        		
        		NoGifModel noGifModel = new NoGifModel();
        		noGifModel.setId(adModel.getId());
        		noGifModel.setPo(adModel.getPo());
        		noGifModel.setUrl(imgUrl);
				putNoGifView(TAG, noGifModel);
	        	imageView.setOnClickListener(new View.OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View v) {
	    				onClickListener(adModel, appKey, userId);
	    			}
	    		});
        	}else{
        		root.setVisibility(View.GONE);
        	}
    	}
    }

    /**
     * Styles one text link from parent's settings and wires its tap, then shows it and tracks the
     * display at once, without waiting for any load.
     */
    private void setText(TextView textView, final AdModel adModel,final MCAdRelativeLayout parent,final String appKey,final long userId,ImageView adImg,ImageView adLine){
    	// Zero values for color, size and images leave the layout's defaults in place.
    	setTextViewColor(textView, parent.getTextColor());
    	setTextViewSize(textView, parent.getTextSize());
    	setViewBackGround(adImg, parent.getAdImg());
    	setViewBackGround(adLine, parent.getAdLine());
    	// The empty click listener marks the view clickable, so its touch handling consumes
    	// ACTION_DOWN and the later ACTION_UP reaches the touch listener below.
    	textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
    	textView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP triggers the ad action. Returning false lets the view's own touch
				// handling continue.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					onClickListener(adModel, appKey, userId);
				}else{
					event.getAction();
				}
				return false;
			}
		});
    	parent.setVisibility(View.VISIBLE);
    	
		textView.setVisibility(View.VISIBLE);
		checkUrl(adModel,1);
		textView.setText(adModel.getTx());
		// The link is underlined by wrapping its text in <u> and parsing it with Html.fromHtml, so
		// HTML markup inside the ad text is parsed as well.
		String str=textView.getText().toString();
		textView.setText(Html.fromHtml("<u>" + str + "</u>"));
    }
    
    /**
     * Runs the ad's action chosen by gt, then always reports the click.
     */
    private void onClickListener(final AdModel adModel,final String appKey,final long userId){
    	switch(adModel.getGt()){
    	// Values 1 and 2 open the same download activity with the same extras; goToUrl comes from
    	// adService.createGotoUrl using the position, id, user id and du.
    	case 1:
    		Intent downloadIntent = new Intent(context, MCAdDownloadActivity.class);
			downloadIntent.putExtra("adId",adModel.getId());
			downloadIntent.putExtra("adPosition",adModel.getPo());
			downloadIntent.putExtra("appKey",appKey);
			downloadIntent.putExtra("goToUrl",adService.createGotoUrl(appKey,adModel.getPo(),adModel.getId(),userId,adModel.getDu()));
			context.startActivity(downloadIntent);
    		break;
    	case 2:
    		Intent webViewIntent = new Intent(context, MCAdDownloadActivity.class);
    		webViewIntent.putExtra("adId",adModel.getId());
			webViewIntent.putExtra("adPosition",adModel.getPo());
			webViewIntent.putExtra("appKey",appKey);
			webViewIntent.putExtra("goToUrl",adService.createGotoUrl(appKey,adModel.getPo(),adModel.getId(),userId,adModel.getDu()));
			context.startActivity(webViewIntent);
    		break;
    	case 3:
    		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
    		Intent telIntent = new Intent(Intent.ACTION_DIAL,
    				Uri.parse("tel:" + adModel.getTel()));
			telIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(telIntent);
    		break;
    	case 4:
    		// Opens an SMS composer to the ad's number, with du as the message body.
    		Uri smsToUri = Uri.parse("smsto:" + adModel.getTel());
			Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
			smsIntent.putExtra("sms_body", adModel.getDu());
			context.startActivity(smsIntent);
    		break;
    	}
    	// Click tracking (type 2) runs for any gt, including values that match no case and start
    	// nothing.
    	checkUrl(adModel,2);
    }
    
    /**
     * A value of 0 means no resource: the view keeps its background and visibility; any other
     * value is applied and the view is shown.
     */
    private void setViewBackGround(View view,int value){
    	if(value != 0){
    		view.setBackgroundResource(value);
    		view.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Because 0 is skipped, a fully transparent black color cannot be set through this method.
     */
    private void setTextViewColor(TextView textView,int value){
    	if(value != 0){
    		textView.setTextColor(value);
    	}
    }
    
    private void setTextViewSize(TextView textView,float value){
    	if(value != 0){
    		textView.setTextSize(value);
    	}
    }
    
    /**
     * Appends to the TAG's list, creating it on first use; a model added twice is kept twice.
     */
    public void putValueToMap(final String TAG,GifModel gifModel){
		List<GifModel> gifList = gifViewList.get(TAG);
		if(gifList == null){
			gifList = new ArrayList<GifModel>();
		}
		gifList.add(gifModel);
		gifViewList.put(TAG, gifList);
	}
	
	/**
	 * Same append rule as putValueToMap, for non-GIF entries.
	 */
	public void putNoGifView(final String TAG,NoGifModel noGifModel){
		List<NoGifModel> noGifList = noGifViewList.get(TAG);
		if(noGifList == null){
			noGifList = new ArrayList<NoGifModel>();
		}
		noGifList.add(noGifModel);
		noGifViewList.put(TAG, noGifList);
	}
	/**
	 * Requests every tracking URL of the ad whose type matches: this class passes 1 when an ad is
	 * shown and 2 when it is tapped.
	 */
	private void checkUrl(final AdModel adModel,final int type){
		final List<ResUrlModel> resUrlList = adModel.getResUrlList();
		if(resUrlList != null){
			int size = resUrlList.size();
			for(int i=0;i<size;i++){
				final ResUrlModel resUrlModel = resUrlList.get(i);
				if(resUrlModel.getType() == type){
					// Each matching URL gets its own thread, so the requests run in parallel and
					// not in list order.
					new Thread(){
						public void run() {
							super.run();
							try {
								// Delay is in seconds: a delay of 3 sleeps 3000 ms before the
								// request, and 0 or less requests at once.
								if(resUrlModel.getDelay() > 0){
									Thread.sleep(resUrlModel.getDelay()*1000);
								}
								adService.requestUrl(resUrlModel.getUrl());
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
					
				}
			}
		}
	}
}

/*
 * Keeps one process-wide cache of forum data read through InfoService: boards split into pages of
 * 8, topics per board split into pages of 6, and posts per topic. The sync methods make the
 * service calls and fill the maps. The AsyncTask wrappers run those methods on a worker thread and
 * hand the result to a callback on the main thread. The getters return the live maps themselves,
 * so every caller shares and can change the same caches. It also passes "load more" and "jump to
 * item" requests on to whichever callbacks were last registered.
 */
package com.pelmevex.android.ui.activity.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.pelmevex.android.model.InfoPostModel;
import com.pelmevex.android.model.InfoTopicModel;
import com.pelmevex.android.service.InfoService;
import com.pelmevex.android.service.impl.InfoServiceImpl;
import com.brasanix.forum.android.model.BoardCategoryModel;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ForumModel;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ABMGlobalHelper {

    private static ABMGlobalHelper instance;
    private InfoService infoService;

    /**
     * Maps boardId to page index to the topics on that page; indexes start at 0 and follow load
     * order.
     */
    private Map<Long, Map<Integer, List<InfoTopicModel>>> allTopicCacheMap = new HashMap<Long, Map<Integer,List<InfoTopicModel>>>();
    /**
     * Maps boardId to every loaded topic of that board as one flat list, in load order.
     */
    private Map<Long, List<InfoTopicModel>> allInfoTopicMap = new HashMap<Long, List<InfoTopicModel>>();
    /**
     * Maps boardId to topicId to post; a null value marks a topic that is already known but whose
     * post has not been loaded yet.
     */
    private Map<Long, Map<Long, InfoPostModel>> allPostCacheMap = new HashMap<Long, Map<Long, InfoPostModel>>();
    /**
     * Maps page number, starting at 1, to at most 8 boards; it is rebuilt completely by
     * syncGetBoardMap.
     */
    private Map<Integer, List<BoardModel>> allBoardCacheMap = new HashMap<Integer, List<BoardModel>>();
    private Map<Long, Integer> detailPositionNoListMap = new HashMap<Long, Integer>();
    

    public ABMGlobalHelper(Context context) {
        infoService = new InfoServiceImpl(context);
    }

    /**
     * Creates the instance lazily under the class lock; only the Context from the first call is
     * used, and later Contexts are ignored.
     */
    public static synchronized ABMGlobalHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ABMGlobalHelper(context);
        }
        return instance;
    }
    
    public Map<Long, Map<Integer, List<InfoTopicModel>>> getAllTopicCacheMap() {
    	return allTopicCacheMap;
    }
    
    public Map<Long, List<InfoTopicModel>> getAllInfoTopicMap() {
		return allInfoTopicMap;
	}
    
    public Map<Long, Map<Long, InfoPostModel>> getAllPostCacheMap() {
		return allPostCacheMap;
	}
    
    public Map<Integer, List<BoardModel>> getAllBoardCacheMap() {
		return allBoardCacheMap;
	}
    
    public Map<Long, Integer> getDetailPositionNoListMap() {
		return detailPositionNoListMap;
	}
    
    /**
     * With isCache set, reads stored forum info only; otherwise tries the network first and falls
     * back to stored info when the result is null or carries an error code.
     */
    public Map<Integer, List<BoardModel>> syncGetBoardMap(boolean isCache){
    	
    	ForumModel forumModel = null;
    	if(isCache){
    		forumModel = infoService.getForumInfo();
    	}else{
    		forumModel = infoService.getForumInfoByNet();
    		if(forumModel != null){
    			if(!StringUtil.isEmpty(forumModel.getErrorCode())){
	    			forumModel = infoService.getForumInfo();
	    		}
    		}else{
    			forumModel = infoService.getForumInfo();
    		}
    	}
    	
    	List<BoardModel> boardModelList = new ArrayList<BoardModel>();
    	List<BoardCategoryModel> boardCategoryList = forumModel.getBoardCategoryList();
    	if(boardCategoryList != null){
    		for(int i = 0; i < boardCategoryList.size(); i++){
        		BoardCategoryModel boardCategoryModel = boardCategoryList.get(i);
        		boardModelList.addAll(boardCategoryModel.getBoardList());
        	}
    	}
    	if(boardModelList != null){
    		// Cleared before rebuilding so that pages from an earlier, longer board list do not
    		// linger; for example, an old page 3 would otherwise stay after shrinking to 2 pages.
    		allBoardCacheMap.clear();
    		// For example, 19 boards give ceil(19/8.0) = 3 pages, and pages 1, 2 and 3 receive 8,
    		// 8 and 3 boards.
    		int totle = boardModelList.size();
			int pageTotle = 1;
			int boardPageSize = 8;
			if(totle<=boardPageSize){
				pageTotle = 1;
			}else{
				pageTotle = (int)Math.ceil(Float.valueOf(totle)/Float.valueOf(boardPageSize));
			}
			for(int i =0; i < pageTotle; i++){
				List<BoardModel> boardModelListTemp = new ArrayList<BoardModel>();
				// a null board ends the current page
				for(int j = boardPageSize*i; j < (((i+1) * boardPageSize)>totle?totle:(i+1)*boardPageSize) && boardModelList.get(j) != null; j++){
					boardModelListTemp.add(boardModelList.get(j));
				}
				allBoardCacheMap.put(i+1, boardModelListTemp);
			}
    		
    	}
    	return allBoardCacheMap;
    }
    
    /**
     * Loads up to 36 topics at a time, plus enough to complete a partly filled last page, and
     * caches them as pages of 6.
     */
    public List<InfoTopicModel> syncGetInfoTopic(long boardId, int page){
    	Map<Integer, List<InfoTopicModel>> topicCacheMap = allTopicCacheMap.get(boardId);
    	Map<Long, InfoPostModel>  postCacheMap = allPostCacheMap.get(boardId);
    	if(postCacheMap == null){
    		postCacheMap = new HashMap<Long, InfoPostModel>();
    		allPostCacheMap.put(boardId, postCacheMap);
    	}
    	List<InfoTopicModel> infoTopicList = allInfoTopicMap.get(boardId);
    	if(infoTopicList == null){
    		infoTopicList = new ArrayList<InfoTopicModel>();
    		allInfoTopicMap.put(boardId, infoTopicList);
    	}
    	int supplySize = 0;
    	int topicPageSize = 6;
    	List<InfoTopicModel> lastTopicModel = null;
    	
    	int lastListCount = 0;
    	if(topicCacheMap == null){
    		topicCacheMap = new HashMap<Integer, List<InfoTopicModel>>();
    	}else{
    		if(topicCacheMap.size()!=0){
	    		// Pages are stored under the map's current size, so the keys are 0 to size-1 and
	    		// size-1 is the last page.
	    		lastTopicModel = topicCacheMap.get(topicCacheMap.size()-1);
	    		// Once a board has any cached page, page 1 returns the cached first page without
	    		// calling the service.
	    		if(page==1){
	    			lastTopicModel = topicCacheMap.get(0);
	    			return lastTopicModel;
	    		}
	    		// fill up the last cached page before starting new pages
	    		lastListCount = lastTopicModel.size()%topicPageSize;
	    		if(lastListCount!=0){
	    			if(lastListCount<topicPageSize)
	    				supplySize = topicPageSize - lastListCount;
	    		}
    		}
    	}
    	List<InfoTopicModel> topicModelList = infoService.getInfoTopicList(boardId, page, 36+supplySize);
    	// Only the first element's error code is checked; a null or empty result leaves every
    	// cache unchanged, and a newly created topicCacheMap is not stored.
    	if(topicModelList != null && topicModelList.size()!=0 && StringUtil.isEmpty(topicModelList.get(0).getErrorCode())){
    		if(supplySize!=0){
				int supplyCount = supplySize>topicModelList.size()? topicModelList.size():supplySize;
				for(int i = 0; i < supplyCount; i++){
					InfoTopicModel infoTopicModel = topicModelList.remove(0);
					lastTopicModel.add(infoTopicModel);
					// Storing null registers the topic, so syncGetInfoPost will fetch its post on
					// first request.
					postCacheMap.put(infoTopicModel.getTopicId(), null);
					infoTopicList.add(infoTopicModel);
	    		}
			}
    		
    		int pageTotle = (int)Math.ceil(Float.valueOf(topicModelList.size())/Float.valueOf(topicPageSize));
			if(pageTotle > 6){
				pageTotle = 6;
			}
			int startMarker = 0;
			for(int i =0; i < pageTotle; i++){
				List<InfoTopicModel> newlist = new ArrayList<InfoTopicModel>();
				// startMarker advances once per copied topic, so each outer pass starts where the
				// previous page ended, at i*6.
				for(int j = startMarker; j < (((i+1)*topicPageSize)>topicModelList.size()?topicModelList.size():(i+1)*topicPageSize); j++){
					InfoTopicModel infoTopicModel = topicModelList.get(j);
					newlist.add(infoTopicModel);
					postCacheMap.put(infoTopicModel.getTopicId(), null);
					infoTopicList.add(infoTopicModel);
					startMarker ++ ;
				}
				topicCacheMap.put(topicCacheMap.size(), newlist);
			}
    		allTopicCacheMap.put(boardId, topicCacheMap);
    	}
    	// On success, returns the fetched topics minus those moved into the previous page;
    	// otherwise returns the service result unchanged, which may be null or carry an error.
    	return topicModelList;
    }

    /**
     * The task is only created here; the caller must call execute() on it.
     */
    public GetInfoTopicAsyncTask asyncGetInfoTopic(long boardId, int page, InfoTopicCallback infoTopicCallback){
        return new GetInfoTopicAsyncTask(boardId, page, infoTopicCallback);
    }

    public class GetInfoTopicAsyncTask extends AsyncTask<Void, Void, List<InfoTopicModel>>{

        private long boardId;
        private int page;
        private InfoTopicCallback infoTopicCallback;

        public GetInfoTopicAsyncTask(long boardId, int page, InfoTopicCallback infoTopicCallback){
            this.boardId = boardId;
            this.page = page;
            this.infoTopicCallback = infoTopicCallback;
        }

        @Override
        protected List<InfoTopicModel> doInBackground(Void... arg0) {
            // Runs on AsyncTask's worker thread and uses the shared maps from there; onPostExecute
            // then delivers the result on the main thread.
            return syncGetInfoTopic(boardId, page);
        }

        @Override
        protected void onPostExecute(List<InfoTopicModel> infoTopicList) {
            if(infoTopicCallback != null){
                infoTopicCallback.onInfoTopicCallBack(infoTopicList);
            }
        }

    }

    public interface InfoTopicCallback{
        public void onInfoTopicCallBack(List<InfoTopicModel> infoTopicList);
    }

    /**
     * Cache hits count only for non-null entries, so registered placeholders trigger a fetch.
     * Failed results are returned but not stored, so the next call tries again.
     */
    public InfoPostModel syncGetInfoPost(long boardId, long topicId){
        Map<Long, InfoPostModel>  postCacheMap = allPostCacheMap.get(boardId);
    	if(postCacheMap == null){
    		postCacheMap = new HashMap<Long, InfoPostModel>();
    		allPostCacheMap.put(boardId, postCacheMap);
    	}
    	InfoPostModel infoPostModel = postCacheMap.get(topicId);
    	if(infoPostModel == null){
    		infoPostModel = infoService.getInfoPostList(boardId, topicId);
    		if(infoPostModel != null && StringUtil.isEmpty(infoPostModel.getErrorCode())){
                postCacheMap.put(topicId, infoPostModel);
            }
    	}
    	return infoPostModel;
    }
    
    /**
     * Always calls the service, and replaces the cached post only when the call succeeds.
     */
    public InfoPostModel syncGetInfoPostNoCache(long boardId, long topicId){
    	Map<Long, InfoPostModel>  postCacheMap = allPostCacheMap.get(boardId);
    	if(postCacheMap == null){
    		postCacheMap = new HashMap<Long, InfoPostModel>();
    		allPostCacheMap.put(boardId, postCacheMap);
    	}
    	InfoPostModel infoPostModel = infoService.getInfoPostList(boardId, topicId);
        if(infoPostModel != null && StringUtil.isEmpty(infoPostModel.getErrorCode())){
            postCacheMap.put(topicId, infoPostModel);
        }
    	return infoPostModel;
    }

    /**
     * Same as the four-argument version with isCache set to true.
     */
    public GetInfoPostAsyncTask asyncGetInfoPost(long boardId, long topicId, InfoPostCallback infoPostCallback){
        return new GetInfoPostAsyncTask(boardId, topicId, true, infoPostCallback);
    }
    
    public GetInfoPostAsyncTask asyncGetInfoPost(long boardId, long topicId, boolean isCache, InfoPostCallback infoPostCallback){
        return new GetInfoPostAsyncTask(boardId, topicId, isCache, infoPostCallback);
    }

    public class GetInfoPostAsyncTask extends AsyncTask<Void, Void, InfoPostModel>{

        private long boardId;
        private long topicId;
        private boolean isCache = true;
        private InfoPostCallback infoPostCallback;

        public GetInfoPostAsyncTask(long boardId, long topicId, boolean isCache, InfoPostCallback infoPostCallback){
            this.boardId = boardId;
            this.topicId = topicId;
            this.isCache = isCache;
            this.infoPostCallback = infoPostCallback;
        }

        @Override
        protected InfoPostModel doInBackground(Void... arg0) {
        	return isCache ? syncGetInfoPost(boardId, topicId) : syncGetInfoPostNoCache(boardId, topicId);
        }

        @Override
        protected void onPostExecute(InfoPostModel infoPostModel) {
            if(infoPostCallback != null){
			   infoPostCallback.onInfoPostCallBack(infoPostModel);
			}
        }

    }

    public interface InfoPostCallback{
        public void onInfoPostCallBack(InfoPostModel infoPostModel);
    }

    private ActivityCallback activityCallback;
    private FastChangeItemCallback fastChangeItemCallback;
    
    /**
     * Passes the request to the registered ActivityCallback, and does nothing if none is set; only
     * one callback is held, so setting a new one replaces the old one.
     */
    public void getMoreInfo(int position){
        if(activityCallback != null){
            activityCallback.getMoreInfo(position);
        }
    }

    public void setActivityCallback(ActivityCallback activityCallback) {
        this.activityCallback = activityCallback;
    }

    public interface ActivityCallback{
        public void getMoreInfo(int position);
    }
    
    /**
     * Passes the request to the registered FastChangeItemCallback if one is set; otherwise it does
     * nothing.
     */
    public void gotoItem(int position){
        if(fastChangeItemCallback != null){
        	fastChangeItemCallback.gotoItem(position);
        }
    }

    public void setFastChangeItemCallback(FastChangeItemCallback fastChangeItemCallback) {
        this.fastChangeItemCallback = fastChangeItemCallback;
    }

    public interface FastChangeItemCallback{
        public void gotoItem(int position);
    }


}

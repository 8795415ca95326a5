/*
 * Loads bitmaps from URLs in the background, with a byte-weighted memory LRU and a disk cache of
 * files named by the MD5 hash of the URL. loadAsync registers callbacks per hash so that
 * concurrent requests for one URL share a single LoaderImageThread. That task runs on a shared
 * fixed pool and calls loadSync, which checks memory, then the disk file, then downloads through
 * FileTransferService, decodes and caches. recycleBitmaps frees cached bitmaps, flags in-flight
 * tasks as cancelled and drops their pending callbacks. Instances exist per tag or as one default
 * singleton.
 */
package com.brasanix.ad.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.brasanix.ad.android.service.FileTransferService;
import com.brasanix.ad.android.service.impl.FileTransferServiceImpl;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncTaskLoaderImage {

    /**
     * A relative path that is appended to the base location. createFileDir reads it only when an
     * instance is constructed, so setImageCacheDir affects only instances created afterwards.
     */
    public static String LOCAL_POSITION_DIR = MCLibIOUtil.FS + "brasanix" + MCLibIOUtil.FS + "ad"
            + MCLibIOUtil.FS + "imageCache" + MCLibIOUtil.FS;
    
    private static AsyncTaskLoaderImage asyncTaskLoadImage = null;
    
    /**
     * Shared by all instances. With eight fixed threads, at most eight loads run at once across
     * every loader, and the rest queue.
     */
    public static ExecutorService originalThreadPool = Executors.newFixedThreadPool(8);
    /**
     * One loader per tag string, each with its own memory cache and callback tables.
     */
    private static Map<String,AsyncTaskLoaderImage> _instanceMap = new HashMap<String,AsyncTaskLoaderImage>();
    
    /**
     * Guards _callbacks, loaderImageThreads, and the cache reads and writes made on the load path.
     */
    private final Object _lock = new Object();
    
    /**
     * Maps a URL hash to the callbacks waiting on it. A present key means a load for that hash is
     * in flight.
     */
    private HashMap<String, List<BitmapImageCallback>> _callbacks;
    private Context context;
    private String imagePath = null;
    /**
     * Maps a hash to its running task so that recycleBitmaps can flag it as cancelled.
     */
    private HashMap<String, LoaderImageThread> loaderImageThreads;
    /**
     * The capacity is measured in the units returned by ImageUtil.getBitmapByteCount, through
     * sizeOf below.
     */
    public LruCache<String, Bitmap> _cache;
    
    /**
     * 按标签获取加载器实例
     * @param context
     * @param tag
     * @return
     */
    public static synchronized AsyncTaskLoaderImage getInstance(Context context,String tag) {
        if(_instanceMap == null){
            _instanceMap = new HashMap<String, AsyncTaskLoaderImage>();
        }
        // The context from the first call for a tag is kept, and contexts passed in later calls
        // are ignored.
        if(_instanceMap.get(tag) == null){
            _instanceMap.put(tag, new AsyncTaskLoaderImage(context));
        }
        return _instanceMap.get(tag);
    }
    /**
     * Drops all tagged loaders, and the next getInstance for a tag builds a fresh one with an
     * empty memory cache. Disk files and the untagged singleton are untouched.
     */
    public static void clearInstanceMap(){
        if(_instanceMap == null){
            _instanceMap = new HashMap<String, AsyncTaskLoaderImage>();
        }else{
            _instanceMap.clear();
        }
    }
    /**
     * This untagged singleton is separate from the per-tag map and is not cleared by
     * clearInstanceMap.
     */
    public static synchronized AsyncTaskLoaderImage getInstance(Context context) {
        if (asyncTaskLoadImage == null) {
            asyncTaskLoadImage = new AsyncTaskLoaderImage(context);
        }
        return asyncTaskLoadImage;
    }

    private AsyncTaskLoaderImage(Context context) {
        
        int cacheSize = PhoneUtil.getCacheSize(context);
        _cache = new LruCache<String,Bitmap>(cacheSize){
            
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return ImageUtil.getBitmapByteCount(bitmap);
            }
            
        };  
        this.context = context;
        _callbacks = new HashMap<String, List<BitmapImageCallback>>();
        loaderImageThreads = new HashMap<String, AsyncTaskLoaderImage.LoaderImageThread>();
        // Null when the external directory cannot be created, which makes loadSync fall back to
        // the app cache directory.
        imagePath = createFileDir();
    }

    /**
     * MD5 对url字符串加密
     * 
     * @param url
     * @return
     */
    public static String getHash(String url) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(url.getBytes());
            // BigInteger treats the digest as signed, so a first byte of 0x80 or more gives a key
            // starting with '-'. Leading zero bytes are dropped, so key length varies.
            cacheKey = new BigInteger(mDigest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the raw URL becomes the key and file name.
            cacheKey = url;
        }
        return cacheKey;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {  
        // Null and recycled bitmaps are skipped, so a failed load leaves no entry and the next
        // request retries.
        if (bitmap != null && !bitmap.isRecycled()) {
            _cache.put(key, bitmap);
        }
    }  
    
    /**
     * 从缓存中获取bitmap
     * 
     * @param url
     * @param hash
     * @return
     */
    private Bitmap getbitmapFromCache(String url, String hash) {
        synchronized (_lock) {
            Bitmap b = _cache.get(hash);
            // A bitmap recycled elsewhere is evicted so that the caller reloads it instead of
            // drawing a recycled one.
            if(b != null && b.isRecycled()){
                _cache.remove(hash);
                b = null;
            }
            return b;
        }
    }

    /**
     * 加载图片
     * 
     * @param url
     * @param hash
     * 
     * @return
     */
    private Bitmap loadSync(final String url, final String hash, LoaderImageThread loaderImage) {
        Bitmap b = null;
        File f;
        try {
            b = getbitmapFromCache(url, hash);
            // The internal cache directory is used when the external image directory could not be
            // created.
            if (imagePath == null) {
                f = new File(context.getCacheDir(), hash);
            } else {
                f = new File(imagePath + hash);
            }
            // On a memory hit this block is skipped and the cached bitmap is returned at the end.
            if (b == null) {
                if (f.exists()) {
                    b = getBitmap(f.getAbsolutePath());
                    // An undecodable file is deleted so that the existence check below downloads
                    // it again.
                    if(b == null){
                        f.delete();
                    }
                }
                if (!f.exists()) {
                    FileTransferService fts = new FileTransferServiceImpl(context);
                    fts.downloadFile(url, f);
                }
                
                // If cancelled during the download, the method returns null and caches nothing,
                // though the downloaded file stays on disk.
                if(loaderImage.isInterrupted()){
                    return null;
                }
                // A non-null b means the first decode succeeded. For example, a valid file on disk
                // gives one decode and no download.
                if (f.exists() && b == null) {
                    b = getBitmap(f.getAbsolutePath());
                    if(b == null){
                        f.delete();
                    }
                }

                // A null result is ignored by addBitmapToMemoryCache, so failures are not cached.
                synchronized (_lock) {
                    addBitmapToMemoryCache(hash, b);
                }
                return b;
            }
        } catch (Exception ex) {
            // On an exception the stack trace is printed and whatever b held is returned, often
            // null.
            ex.printStackTrace();
        }
        return b;
    }

    /**
     * 异步加载图片 函数
     * 
     * @param url
     *            图片 url
     * @param callback
     *            回调函数
     * 
     * @return
     */
    public void loadAsync(final String url, final BitmapImageCallback callback) {
        // Null or empty URLs are ignored, and the callback is never invoked.
        if (url == null || url.equals("")) {
            return;
        }
        final String hash = getHash(url);

        synchronized (_lock) {
            List<BitmapImageCallback> callbacks = _callbacks.get(hash);
            // A load is already in flight, so the callback is appended and will receive that
            // load's result.
            if (callbacks != null) {
                // 已经存在
                if (callback != null) {
                    callbacks.add(callback);
                }
                return;
            }
            // 不存在，下载
            List<BitmapImageCallback> newCallbacks = new ArrayList<BitmapImageCallback>();
            // A null callback still starts the load, which only fills the memory and disk caches.
            if (callback != null) {
                newCallbacks.add(callback);
            }
            _callbacks.put(hash, newCallbacks);
        }
        // The task extends Thread but is handed to the pool as a Runnable, so it runs on a pool
        // thread and its own start is not called.
        LoaderImageThread loaderImageThread = new LoaderImageThread(url,hash);
        synchronized (_lock) {
            loaderImageThreads.put(hash, loaderImageThread);
        }
        // Callbacks are later invoked on this pool thread, so UI work inside them must be posted
        // to the main thread.
        originalThreadPool.execute(loaderImageThread);
    }

    private String createFileDir() {
        // 创建图片地址sdcard 目录
        String baseLocation = MCLibIOUtil.getBaseLocalLocation(context);
        String imagePath = baseLocation + LOCAL_POSITION_DIR;
        if (!MCLibIOUtil.isDirExist(imagePath)) {
            boolean isMakeSucc = MCLibIOUtil.makeDirs(imagePath);
            if (!isMakeSucc) {
                imagePath = null;
            }
        }
        return imagePath;
    }

    private Bitmap getBitmap(String fileName) {
        // Both decodes in loadSync go through here, so they use the same decoding parameters.
        return ImageUtil.getBitmapFromMedia(context, fileName,0.8f, 320);
    }

    // 回收图片内存
    public void recycleBitmaps(List<String> urlStrs){
        // A null or empty list does nothing.
        if(urlStrs == null || urlStrs.isEmpty()){
            return;
        }
        Bitmap bitmap = null;
        for(String imageUrl : urlStrs){
            String hash = getHash(imageUrl);
            bitmap = _cache.get(hash);  
            if(bitmap != null){
                if(!bitmap.isRecycled()){
                    // A recycled bitmap can no longer be drawn, so views still showing it must be
                    // detached first.
                    bitmap.recycle();
                    MCLogUtil.i(AsyncTaskLoaderImage.class.getSimpleName(), "recycleBitmap");
                }
                _cache.remove(hash);
            }
            synchronized (_lock) {
                LoaderImageThread loaderImageThread = loaderImageThreads.get(hash);
                if(loaderImageThread != null){
                    // The flag is checked by loadSync after the download and by the task's run
                    // method.
                    loaderImageThread.setInterrupted(true);
                }
                loaderImageThreads.remove(hash);
                // Removing the callback list means callbacks pending for this URL are never
                // invoked.
                _callbacks.remove(hash);
            }
        }
    }
    
    // 回收单个图片内存
    public void recycleBitmaps(String urlStr){
        // Only null is rejected. The same steps as in the list version follow for a single URL.
        if(urlStr == null){
            return;
        }
        Bitmap bitmap = null;
        String hash = getHash(urlStr);
        bitmap = _cache.get(hash);    
        if(bitmap != null){
            if(!bitmap.isRecycled()){
                bitmap.recycle();
                MCLogUtil.i(AsyncTaskLoaderImage.class.getSimpleName(), "recycleBitmap");
            }
            _cache.remove(hash);
        }
        synchronized (_lock) {
            LoaderImageThread loaderImageThread = loaderImageThreads.get(hash);
            if(loaderImageThread != null){
                loaderImageThread.setInterrupted(true);
            }
            loaderImageThreads.remove(hash);
            _callbacks.remove(hash);
        }
    }
    
    /**
     * The bitmap is null when the download or decode failed.
     */
    public interface BitmapImageCallback {
        public void onImageLoaded(Bitmap bitmap, String url);
    }
    
    public static String formatUrl(String orignalUrl, String resolution) {
        String url = "";
        if (orignalUrl == null) {
            url = "";
        } else if (resolution == null) {
            url = orignalUrl;
        } else {
            // Replaces each occurrence of "xgsize". For example, "img/xgsize/a.png" with "480x800"
            // becomes "img/480x800/a.png".
            url = orignalUrl.replace("xgsize", resolution);
        }
        return url;
    }

    public static String formatAdUrl(String orignalUrl, String resolution) {
        String url = "";
        if (orignalUrl == null) {
            url = "";
        } else if (resolution == null) {
            url = orignalUrl;
        } else {
            // Appends "." plus the resolution plus the text from the last dot. For example,
            // "a/b.png" with "hd" becomes "a/b.png.hd.png". A URL with no dot returns "".
            if(orignalUrl.contains(".")){
                String type = orignalUrl.substring(orignalUrl.lastIndexOf("."));
                String pathName = "." + resolution + type;
                url = orignalUrl.concat(pathName);
            }
        }
        return url;
    }

    public static void setImageCacheDir(String imageCacheDir) {
        // The value is concatenated directly with the base location and the hash, so it needs
        // leading and trailing separators like the default.
        LOCAL_POSITION_DIR = imageCacheDir;
    }

    private class LoaderImageThread extends Thread {
        private String url;
        private String hash;
        /**
         * Volatile so that a flag set by recycleBitmaps on another thread is seen by the pool
         * thread.
         */
        private volatile boolean isInterrupted;

        public LoaderImageThread(String url, String hash) {
            this.url = url;
            this.hash = hash;
        }
        
        public void setInterrupted(boolean isInterrupted){
            this.isInterrupted = isInterrupted;
        }

        /**
         * Reports this task's own cancellation flag instead of the thread's interrupt status,
         * which this class never uses.
         */
        @Override
        public boolean isInterrupted() {
            return isInterrupted;
        }

        @Override
        public void run() {
            try{
                // A failed load returns null, and the callbacks then receive a null bitmap.
                Bitmap bitmap = loadSync(url, hash,this);
                List<BitmapImageCallback> callbacks;
                // 从回调表中删除
                synchronized (_lock) {
                    // Taking the list under the lock means callbacks added after this point start
                    // a new load instead of being lost. A load cancelled by recycleBitmaps leaves
                    // the list of a newer request for the same URL to that request's thread.
                    callbacks = isInterrupted() ? null : _callbacks.remove(hash);
                }
                // If recycleBitmaps cancelled this load, callbacks is null. The resulting
                // exception is caught below.
                for (BitmapImageCallback iter : callbacks) {
                    // 已取消则回收图片，不再回调
                    if(isInterrupted()){
                        if(bitmap != null && !bitmap.isRecycled()){
                            bitmap.recycle();
                        }
                        break;
                    }
                    iter.onImageLoaded(bitmap, url);
                }
            }catch (Exception e) {
                // A callback that throws also lands here, and any callbacks after it in the list
                // are skipped.
                e.printStackTrace();
            }
        }
    }

}

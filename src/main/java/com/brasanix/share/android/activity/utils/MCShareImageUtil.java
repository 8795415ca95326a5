/*
 * Delivers a bitmap for an image URL to a callback. It answers from a static map of soft
 * references when a live bitmap is there, and otherwise loads through MCShareImageLoader on a
 * cached thread pool. The default resolution is 320x480. recycleBitmap recycles live bitmaps for
 * given URLs and drops their entries. The map is created lazily, and callers share both it and the
 * pool.
 */
package com.brasanix.share.android.activity.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MCShareImageUtil {
    
    public static final String RESOLUTION_320X480 = "320x480";
    
    public static final int DEPENDS_ON_SHORTEST_EDGE = 1;
    public static final int DEPENDS_ON_LONGEST_EDGE = 2;
    public static final int DEPENDS_ON_WIDTH = 3;
    public static final int DEPENDS_ON_HEIGHT = 4;
    
    /**
     * Soft references let the garbage collector clear bitmaps under memory pressure; a cleared
     * reference is treated as a miss.
     */
    private static HashMap<String, SoftReference<Bitmap>> bitmapCache;
    public static ExecutorService threadPool;
    static {
        // A cached pool creates threads as needed and reuses idle ones, so the number of downloads
        // running at once has no fixed limit.
        threadPool = Executors.newCachedThreadPool();        
    }
    
    public static void updateImage(final String imageUrl, final Context context, final MCShareBitmapCallback callback) {
        updateImage(imageUrl, context, RESOLUTION_320X480, callback);
    }

    public static void updateImage(final String imageUrl, final Context context, final String resolution, final MCShareBitmapCallback callback) {
        // For a null or empty URL the callback runs at once on the caller's thread with a null
        // bitmap.
        if (imageUrl == null || "".equals(imageUrl)) {
            callback.imageLoaded(null, imageUrl);
            return;
        }
        
        if (bitmapCache == null) {
            bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
        }
        
        Bitmap bitmap =null;
        // On a live hit the callback runs synchronously on the caller's thread; a cleared or
        // recycled entry falls through to a load.
        if (bitmapCache.containsKey(imageUrl)) {
            SoftReference<Bitmap> softReference = bitmapCache.get(imageUrl);
            bitmap = softReference.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                callback.imageLoaded(bitmap, imageUrl);
                return;
            }
            
        }
        
        // On this path the callback runs on a pool thread, so callers must handle delivery on
        // either thread.
        Thread downloadThread = new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = MCShareImageLoader.getInstance(context).loadBitmap(imageUrl, resolution, false);
                callback.imageLoaded(bitmap, imageUrl);
            }
        };
        threadPool.execute(downloadThread);
        addBitmapToCache(imageUrl, bitmap);
    }

    private static void addBitmapToCache(String imageUrl, Bitmap bitmap) {
        if (bitmapCache == null) {
            bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
        }
        // Null bitmaps are not stored.
        if (bitmap != null) {
            bitmapCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
        }
    }
    
    /**
     * 清空图片缓存
     */
    public static void recycleBitmap(List<String> imageUrls) {
        Bitmap bitmap = null;
        SoftReference<Bitmap> softReference= null;
        if (bitmapCache == null) {
            bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
        }
        // Entries whose reference is already cleared stay in the map; only live bitmaps are
        // recycled and removed.
        for (String imageUrl : imageUrls) {
            softReference = bitmapCache.get(imageUrl);
            if (softReference != null) {
                bitmap = softReference.get();
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmapCache.remove(imageUrl);
                }
            }
            
        }
    }
}

/*
 * A process-wide loader that fetches Drawables from URLs, starting one new thread per URL not
 * already loading. Concurrent requests for the same URL share that thread through a per-hash
 * callback list. loadSync checks a weak-reference memory cache, then a disk file named by the MD5
 * hash, downloading through FileTransferService when the file is missing. Callbacks are then
 * invoked on that background thread.
 */
package com.brasanix.ad.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.brasanix.ad.android.service.FileTransferService;
import com.brasanix.ad.android.service.impl.FileTransferServiceImpl;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片加载缓存类
 * 
 */
public class ImageCache {

    private static final long CACHE_TIMEOUT = 24*60*60*1000; // 24h
    /**
     * The context from the first getInstance call is kept for the life of the process.
     */
    private static ImageCache _instance = null;

    /**
     * Guards both _callbacks and _cache.
     */
    private final Object _lock = new Object();

    private Context context;
    /**
     * A present key means a loader thread for that hash is running.
     */
    private HashMap<String, List<ImageCallback>> _callbacks;
    /**
     * Entries keep a Drawable only while something else references it. Cleared entries are removed
     * on lookup.
     */
    private HashMap<String, WeakReference<Drawable>> _cache;
    private String imagePath = null;

    public static synchronized ImageCache getInstance(Context context) {
        if (_instance == null) {
            _instance = new ImageCache(context);
        }
        return _instance;
    }

    private ImageCache(Context context) {
        _cache = new HashMap<String, WeakReference<Drawable>>();
        _callbacks = new HashMap<String, List<ImageCallback>>();
        this.context = context;
        // Null when the directory cannot be created, which makes loadSync use the app cache
        // directory instead.
        imagePath    = createFileDir();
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
            // The same hashing as AsyncTaskLoaderImage.getHash, so both loaders name disk files
            // identically.
            cacheKey = new BigInteger(mDigest.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            cacheKey = url;
        }
        return cacheKey;
    }

    /**
     * 从缓存中获取Drawable
     * 
     * @param url
     * @param hash
     * @return
     */
    private Drawable drawableFromCache(String url, String hash) {
        Drawable d = null;

        synchronized (_lock) {
            if (_cache.containsKey(hash)) {
                WeakReference<Drawable> ref = _cache.get(hash);
                if (ref != null) {
                    d = ref.get();
                    // A cleared reference is removed so that the next load decodes from disk
                    // again.
                    if (d == null) {
                        _cache.remove(hash);
                    }
                }
            }
            return d;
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
    private Drawable loadSync(String url, String hash) {
        Drawable d = null;
        File f = null;
        try {
            // A memory hit skips the disk and the download entirely.
            d = drawableFromCache(url, hash);
            if(imagePath == null){
                f = new File(context.getCacheDir(), hash);
            }else{
                f = new File(imagePath + hash);
            }
            if (d == null) {
                // A file already on disk is reused; one that does not decode is deleted so that
                // the next load downloads it again.
                if (!f.exists()) {
                    FileTransferService fts = new FileTransferServiceImpl(context);
                    fts.downloadFile(url, f);
                }
                if (f.exists()) {
                    d = Drawable.createFromPath(f.getAbsolutePath());
                    if (d == null) {
                        f.delete();
                    }
                }
                synchronized (_lock) {
                    // A reference is stored even when d is null. It reads as null and is removed
                    // on the next lookup, so the URL is retried.
                    _cache.put(hash, new WeakReference<Drawable>(d));
                }
            }
        } catch (Exception ex) {
            // Errors are logged and d is returned, possibly null.
            Log.e(this.getClass().getName(), ex.getMessage(), ex);
        }
        return d;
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
    public void loadAsync(final String url, final ImageCallback callback) {
        if (url == null || url.equals("")) {
            return;
        }
        final String hash = getHash(url);

        synchronized (_lock) {
            List<ImageCallback> callbacks = _callbacks.get(hash);
            // A load is already running, so the callback joins it instead of starting a second
            // thread.
            if (callbacks != null) {
                // 已经存在
                if (callback != null) {
                    callbacks.add(callback);
                }
                return;
            }
            // 不存在，下载
            List<ImageCallback> newCallbacks = new ArrayList<ImageCallback>();
            // A null callback still starts a load, which only fills the caches.
            if (callback != null) {
                newCallbacks.add(callback);
            }
            _callbacks.put(hash, newCallbacks);
        }

        // Each distinct URL in flight gets its own unpooled thread, named after the URL.
        new Thread(new Runnable() {
            public void run() {
                Drawable d = loadSync(url, hash);
                List<ImageCallback> callbacks;
                // 从回调表中删除
                synchronized (_lock) {
                    // The list is non-null here because only this thread removes it, and only one
                    // thread is started per hash while the entry exists.
                    callbacks = _callbacks.remove(hash);
                }
                for (ImageCallback iter : callbacks) {
                    // 通知调用者
                    iter.onImageLoaded(d, url);
                }
            }
        }, "ImageCache loader: " + url).start();
    }

    public interface ImageCallback {
        public void onImageLoaded(Drawable drawable, String url);
    }


    public static String formatUrl(String orignalUrl, String resolution) {
        String url = "";
        // Unlike AsyncTaskLoaderImage.formatUrl, empty strings are treated like null.
        if (orignalUrl == null || orignalUrl.length() == 0) {
            url = "";
        } else if (resolution == null || resolution.length() == 0) {
            url = orignalUrl;
        } else {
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
            // Same rule as AsyncTaskLoaderImage.formatAdUrl: for example, "a/b.png" with "hd"
            // gives "a/b.png.hd.png", and a URL with no dot gives "".
            if(orignalUrl.contains(".")){
                String type = orignalUrl.substring(orignalUrl.lastIndexOf("."));
                String pathName = "." + resolution + type;
                url = orignalUrl.concat(pathName);
            }
        }
        return url;
    }

    private String createFileDir() {
        // 创建图片地址sdcard 目录
        String baseLocation = MCLibIOUtil.getBaseLocalLocation(context);
        // Uses ImageLoader's fixed directory, which has the same default as
        // AsyncTaskLoaderImage's, so with defaults both loaders share cached files.
        String imagePath = baseLocation + ImageLoader.LOCAL_POSITION_DIR;
        if(!MCLibIOUtil.isDirExist(imagePath)){
            boolean isMakeSucc = MCLibIOUtil.makeDirs(imagePath);
            if(!isMakeSucc){
                imagePath = null;
            }
        }
        return imagePath;
    }

}

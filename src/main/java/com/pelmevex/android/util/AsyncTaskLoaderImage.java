/*
 * Loads images from a url into Bitmaps in the background. Results are kept in a memory cache with
 * a size limit and in a file cache named by the url's hash. loadAsync groups callers by hash under
 * _lock, so one LoaderImageThread per pending hash runs on the shared pool. That thread calls
 * loadSync, which tries memory, then disk, then a download, and then hands the result to each
 * waiting callback. recycleBitmaps cancels work by recycling cached bitmaps, setting the thread's
 * flag and dropping its callbacks. Instances come either per tag or as one untagged singleton, and
 * each keeps the Context it was first built with.
 */
package com.pelmevex.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.brasanix.ad.android.service.FileTransferService;
import com.brasanix.ad.android.service.impl.FileTransferServiceImpl;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.ImageUtil;
import com.brasanix.forum.android.util.MCLibIOUtil;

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

    public static final String LOCAL_POSITION_DIR = MCLibIOUtil.FS + "brasanix"
            + MCLibIOUtil.FS + "info" + MCLibIOUtil.FS + "imageCache"
            + MCLibIOUtil.FS;
    private static AsyncTaskLoaderImage asyncTaskLoadImage = null;
    /**
     * Shared by every instance of this class. At most eight loads run at once and the rest wait in
     * the pool's queue.
     */
    public static ExecutorService originalThreadPool = Executors
            .newFixedThreadPool(8);
    private static Map<String, AsyncTaskLoaderImage> _instanceMap = new HashMap<String, AsyncTaskLoaderImage>();
    private final Object _lock = new Object();

    private HashMap<String, List<BitmapImageCallback>> _callbacks;
    private HashMap<String, LoaderImageThread> loaderImageThreads;
    private Context context;
    private String imagePath = null;

    /**
     * Gives one instance per tag, each with its own memory cache and pending callbacks. A later
     * call with the same tag returns the existing instance and ignores its context. This map is
     * separate from the untagged singleton, which clearInstanceMap leaves alone.
     */
    public static synchronized AsyncTaskLoaderImage getInstance(Context context,
            String tag) {
        if (_instanceMap == null) {
            _instanceMap = new HashMap<String, AsyncTaskLoaderImage>();
        }
        if (_instanceMap.get(tag) == null) {
            _instanceMap.put(tag, new AsyncTaskLoaderImage(context));
        }

        return _instanceMap.get(tag);
    }

    public static synchronized void clearInstanceMap() {
        if (_instanceMap == null) {
            _instanceMap = new HashMap<String, AsyncTaskLoaderImage>();
        } else {
            _instanceMap.clear();
        }
    }

    public static synchronized AsyncTaskLoaderImage getInstance(Context context) {
        if (asyncTaskLoadImage == null) {
            asyncTaskLoadImage = new AsyncTaskLoaderImage(context);
        }
        return asyncTaskLoadImage;
    }

    public LruCache<String, Bitmap> _cache;

    private AsyncTaskLoaderImage(Context context) {
        int cacheSize = MCPhoneUtil.getCacheSize(context);
        // Each entry is weighed with ImageUtil.getBitmapByteCount rather than counted as one. So
        // cacheSize from MCPhoneUtil caps the summed weight, and the least recently used bitmaps
        // are evicted once it is passed.
        _cache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return ImageUtil.getBitmapByteCount(value);
            }

        };
        this.context = context;
        _callbacks = new HashMap<String, List<BitmapImageCallback>>();
        loaderImageThreads = new HashMap<String, LoaderImageThread>();
        // A null result here makes loadSync keep its files in the context's cache directory
        // instead.
        imagePath = createFileDir();
    }

    public interface BitmapImageCallback {
        void onImageLoaded(Bitmap image, String url);
    }

    /**
     * It is handed to the pool as a Runnable, so run executes on a pool thread. The volatile flag
     * below is its only means of cancellation.
     */
    private class LoaderImageThread extends Thread {
        private String url;
        private String hash;
        private volatile boolean isInterrupted;

        public LoaderImageThread(String url, String hash) {
            this.url = url;
            this.hash = hash;
        }

        public void setInterrupted(boolean isInterrupted) {
            this.isInterrupted = isInterrupted;
        }

        /**
         * Overrides Thread.isInterrupted to report the flag set by recycleBitmaps, not the
         * thread's interrupt status.
         */
        public boolean isInterrupted() {
            return isInterrupted;
        }

        public void run() {
            try {

                Bitmap d = loadSync(url, hash, this);

                List<BitmapImageCallback> callbacks = null;
                // The waiting listeners are taken out under the lock, so a loadAsync for the same
                // hash that comes after this point starts a fresh load rather than joining a list
                // that will never be read. A load cancelled by recycleBitmaps leaves the list of a
                // newer request for the same url to that request's thread.
                synchronized (_lock) {
                    callbacks = isInterrupted() ? null : _callbacks.remove(hash);
                }

                // If recycleBitmaps cancelled this load, callbacks is null here. The loop then
                // throws, the catch below logs it, and no listener is called.
                for (BitmapImageCallback iter : callbacks) {
                    // recycleBitmaps may set the flag while listeners are being called. The
                    // remaining listeners are then skipped and the bitmap is recycled.
                    if (isInterrupted()) {
                        if (d != null && !d.isRecycled()) {
                            d.recycle();
                        }
                        break;
                    }
                    iter.onImageLoaded(d, url);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getHash(String url) {
        String hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(url.getBytes());
            // BigInteger reads the digest as a signed number. A first byte of 0x80 or above gives
            // a leading '-', and a first byte of 0x0a gives only 31 hex digits. If MD5 is
            // unavailable, the url itself becomes the cache key and the file name.
            hash = new BigInteger(digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException ex) {
            hash = url;
        }
        return hash;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            _cache.put(key, bitmap);

        }
    }

    /**
     * A recycled bitmap is removed on lookup, so callers get either a usable bitmap or null. The
     * url argument is not used.
     */
    private Bitmap getbitmapFromCache(String url, String hash) {
        Bitmap b = null;
        synchronized (_lock) {
            b = _cache.get(hash);
            if (b != null && b.isRecycled()) {
                _cache.remove(hash);
                b = null;
            }
        }
        return b;
    }

    private Bitmap loadSync(String url, String hash, LoaderImageThread loaderImage) {
        File f = null;
        Bitmap b = null;
        try {
            b = getbitmapFromCache(url, hash);
            if (imagePath == null) {
                f = new File(context.getCacheDir(), hash);
            } else {
                f = new File(imagePath + hash);
            }
            // A memory hit returns at once without reading the file, although its path was already
            // worked out.
            if (b != null) {
                return b;
            }

            if (f.exists()) {
                b = getBitmap(f.getAbsolutePath());
                if (b == null) {
                    // A file that fails to decode is deleted, so the next check finds it missing
                    // and downloads it again.
                    f.delete();
                }

            }
            if (!f.exists()) {
                FileTransferService fts = new FileTransferServiceImpl(context);
                fts.downloadFile(url, f);
            }

            // The flag is checked only after the download has finished. A cancelled load skips
            // decoding and caching and returns null.
            if (loaderImage.isInterrupted()) {
                return null;
            }

            if (f.exists() && b == null) {
                b = getBitmap(f.getAbsolutePath());
                if (b == null) {
                    f.delete();
                }
            }
            synchronized (_lock) {

                // addBitmapToMemoryCache ignores null or recycled bitmaps, so a failed decode
                // leaves the cache as it was.
                addBitmapToMemoryCache(hash, b);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return b;
    }

    public void loadAsync(final String url, BitmapImageCallback callback) {
        // A null or empty url returns here without any callback being called.
        if (url == null || url.equals("")) {
            return;
        }

        final String hash = getHash(url);

        synchronized (_lock) {
            List<BitmapImageCallback> callbacks = _callbacks.get(hash);
            // A load for this hash is already pending, so the callback joins its list and no
            // second thread starts. A null callback is never added, but a first call with null
            // still starts the load.
            if (callbacks != null) {
                if (callback != null)
                    callbacks.add(callback);
                return;
            }
            callbacks = new ArrayList<BitmapImageCallback>();
            if (callback != null)
                callbacks.add(callback);
            _callbacks.put(hash, callbacks);
        }
        LoaderImageThread loaderImageThread = new LoaderImageThread(url, hash);
        // Recorded so that recycleBitmaps can find this thread by hash and set its flag.
        loaderImageThreads.put(hash, loaderImageThread);
        originalThreadPool.execute(loaderImageThread);
    }

    /**
     * Joins the base location and LOCAL_POSITION_DIR, which ends with a separator, so imagePath +
     * hash names a file inside it. Returns null when the directory is missing and cannot be
     * created.
     */
    private String createFileDir() {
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

    /**
     * Decoding is handed to ImageUtil.getBitmapFromMedia with fixed arguments. A null result makes
     * loadSync delete the file.
     */
    private Bitmap getBitmap(String fileName) {
        return ImageUtil.getBitmapFromMedia(context, fileName,
                0.8F, 320);
    }

    /**
     * This recycles the cached bitmaps for these urls, marks their running loads as interrupted
     * and drops their pending callbacks, taking _lock only for the callbacks.
     */
    public void recycleBitmaps(List<String> urlStrs) {
        if (urlStrs == null || urlStrs.isEmpty()) {
            return;
        }
        for (String imageUrl : urlStrs) {
            String hash = getHash(imageUrl);
            Bitmap bitmap = _cache.get(hash);
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                    MCLogUtil.i("AsyncTaskLoaderImage", "recycleBitmap");
                }
                // The entry is removed even when it was already recycled, so a later loadAsync
                // reloads it from disk or the network.
                _cache.remove(hash);
            }
            LoaderImageThread loaderImageThread = loaderImageThreads.get(hash);
            if (loaderImageThread != null) {
                loaderImageThread.setInterrupted(true);
            }
            loaderImageThreads.remove(hash);
            synchronized (_lock) {
                _callbacks.remove(hash);
            }
        }
    }

    /**
     * Replaces every "xgsize" in the url. For example, "a_xgsize.jpg" with "200x200" becomes
     * "a_200x200.jpg". A null url gives "", which loadAsync ignores, and a null resolution returns
     * the url unchanged.
     */
    public static String formatUrl(String url, String resolution) {
        if (url == null) {
            return "";
        }
        if (resolution == null) {
            return url;
        }
        return url.replace("xgsize", resolution);

    }

}

/*
 * Loads images from a url into Bitmaps on a shared pool of eight threads. It keeps them in a plain
 * map and in a file cache named by the url's hash. loadAsync groups callers per hash under _lock.
 * The first caller submits a task that runs loadSync, trying memory, then disk, then a download,
 * and then calls every callback collected meanwhile. Instances are kept per tag, and files are
 * decoded through their descriptor with BitmapFactory.
 */
package com.pelmevex.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pelmevex.android.service.FileTransferService;
import com.pelmevex.android.service.impl.FileTransferServiceImpl;
import com.brasanix.forum.android.util.MCLibIOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MCBitmapImageCache {

    public static final String LOCAL_POSITION_DIR = MCLibIOUtil.FS + "brasanix" + MCLibIOUtil.FS
            + "info" + MCLibIOUtil.FS + "imageCache" + MCLibIOUtil.FS;

    /**
     * Shared by every instance of this class, so at most eight loads run at once.
     */
    public static ExecutorService originalThreadPool = Executors.newFixedThreadPool(8);
    private static Map<String, MCBitmapImageCache> _instanceMap = new HashMap<String, MCBitmapImageCache>();

    private final Object _lock = new Object();

    private static final long CACHE_TIMEOUT = 1000 * 60 * 60 * 24; // a day
    /**
     * The map holds strong references. Within this class an entry leaves only when a lookup finds
     * its bitmap recycled, so there is no eviction by size.
     */
    public HashMap<String, Bitmap> _cache;
    private HashMap<String, List<BitmapImageCallback>> _callbacks = null;
    private Context context;
    private String imagePath = null;

    /**
     * Gives one instance per tag. A repeated tag returns the existing instance and ignores the
     * context passed in.
     */
    public static synchronized MCBitmapImageCache getInstance(Context context, String tag) {
        if (_instanceMap == null) {
            _instanceMap = new HashMap<String, MCBitmapImageCache>();
        }
        if (_instanceMap.get(tag) == null) {
            _instanceMap.put(tag, new MCBitmapImageCache(context));
        }

        return _instanceMap.get(tag);
    }

    /**
     * Emptying the map makes later getInstance calls build new, empty instances. Instances already
     * held elsewhere keep working.
     */
    public static void clearInstanceMap() {
        if (_instanceMap == null) {
            _instanceMap = new HashMap<String, MCBitmapImageCache>();
        } else {
            _instanceMap.clear();
        }
    }

    private MCBitmapImageCache(Context context) {

        _cache = new HashMap<String, Bitmap>();
        _callbacks = new HashMap<String, List<BitmapImageCallback>>();
        this.context = context;
        imagePath = createFileDir();
    }

    public interface BitmapImageCallback {
        void onImageLoaded(Bitmap image, String url);
    }

    public static String getHash(String url) {
        String hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(url.getBytes());
            hash = new BigInteger(digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException ex) {
            hash = url;
        }
        return hash;
    }

    /**
     * A recycled bitmap is removed and reported as null, so loadSync reloads it. The url argument
     * is not used.
     */
    private Bitmap bitmapFromCache(String url, String hash) {
        Bitmap b = null;
        synchronized (_lock) {
            if (_cache.containsKey(hash)) {
                b = _cache.get(hash);
                if (b != null && b.isRecycled()) {
                    _cache.remove(hash);
                    b = null;
                }
            }
        }
        return b;
    }

    private Bitmap loadSync(String url, String hash) {
        Bitmap b = null;
        try {
            b = bitmapFromCache(url, hash);
            File f = null;
            if (imagePath == null) {
                f = new File(context.getCacheDir(), hash);
            } else {
                f = new File(imagePath + hash);
            }
            if (b == null) {

                if (f.exists()) {
                    b = getBitmap(f.getAbsolutePath());
                    // Deleting a file that cannot be decoded makes the next check download it
                    // again.
                    if (b == null)
                        f.delete();
                }
                if (!f.exists()) {
                    FileTransferService fts = new FileTransferServiceImpl(context);
                    fts.downloadFile(url, f);
                }
                if (f.exists() && b == null) {
                    b = getBitmap(f.getAbsolutePath());
                    if (b == null)
                        f.delete();
                }
                synchronized (_lock) {
                    // Only a usable bitmap is stored. Otherwise every callback receives null.
                    if (b != null && !b.isRecycled()) {
                        _cache.put(hash, b);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(getClass().getName(), ex.getMessage(), ex);
        }

        return b;
    }

    public void loadAsync(final String url, BitmapImageCallback callback) {
        if (url == null || url.equals("")) {
            return;
        }

        final String hash = getHash(url);

        synchronized (_lock) {
            List<BitmapImageCallback> callbacks = _callbacks.get(hash);
            // A load for this hash is already pending, so the callback only joins the list. A null
            // callback is skipped, but a first call with null still starts the load.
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

        // The pool uses this Thread only as a Runnable, so its name is not given to the pool
        // thread that runs it.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Bitmap d = loadSync(url, hash);

                List<BitmapImageCallback> callbacks = null;
                synchronized (_lock) {
                    // Taking the list under _lock ends the pending state, so a later loadAsync for
                    // this hash starts a new load.
                    callbacks = _callbacks.remove(hash);
                }

                for (BitmapImageCallback iter : callbacks) {
                    iter.onImageLoaded(d, url);
                }

            }
        }, "BitmapImageCache loader: " + url);
        originalThreadPool.execute(thread);

    }

    /**
     * Returns null when the directory is missing and cannot be created. loadSync then uses the
     * context's cache directory.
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
     * Decodes through the file descriptor with dithering off and inPurgeable set. Returns null
     * when the file cannot be opened, reading fails or decoding runs out of memory. The stream is
     * closed in the finally block whether or not decoding succeeds.
     */
    private Bitmap getBitmap(String fileName) {
        Bitmap dBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPurgeable = true;
            FileInputStream fs = null;
            try {
                fs = new FileInputStream(fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (fs != null) {
                try {
                    dBitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, options);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fs != null) {
                        try {
                            fs.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
        }
        return dBitmap;
    }
}

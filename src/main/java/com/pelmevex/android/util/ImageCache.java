/*
 * Loads images from a url into Drawables in the background. It keeps a memory cache of weak
 * references and a file cache named by the url's hash. loadAsync registers callers per hash under
 * _lock and starts one new thread for each pending hash. That thread runs loadSync, which tries
 * memory, then disk, then a download, and then calls every callback gathered meanwhile. One shared
 * instance serves all callers and keeps the first Context it was given.
 */
package com.pelmevex.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pelmevex.android.service.FileTransferService;
import com.pelmevex.android.service.impl.FileTransferServiceImpl;
import com.brasanix.ad.android.util.ImageLoader;
import com.brasanix.forum.android.util.MCLibIOUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageCache {

    private static ImageCache _instance = null;
    private final Object _lock = new Object();

    private static final long CACHE_TIMEOUT = 1000 * 60 * 60 * 24; // a day
    /**
     * Because the references are weak, a drawable stays cached only while something else still
     * holds it, so a hit is never certain.
     */
    private HashMap<String, WeakReference<Drawable>> _cache = null;
    private HashMap<String, List<ImageCallback>> _callbacks = null;
    private Context context;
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
        imagePath = createFileDir();
    }

    public interface ImageCallback {
        void onImageLoaded(Drawable image, String url);
    }

    public static String getHash(String url) {
        String hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(url.getBytes());
            // Signed hex, as in AsyncTaskLoaderImage.getHash: it may start with '-' and lose
            // leading zeros.
            hash = new BigInteger(digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException ex) {
            // With no MD5 available, the url itself becomes both the cache key and the file name.
            hash = url;
        }
        return hash;
    }

    /**
     * A cleared reference is removed on lookup, so later calls go straight to the disk. The url
     * argument is not used.
     */
    private Drawable drawableFromCache(String url, String hash) {
        Drawable d = null;
        synchronized (_lock) {
            if (_cache.containsKey(hash)) {
                WeakReference<Drawable> ref = _cache.get(hash);
                if (ref != null) {
                    d = ref.get();
                    if (d == null)
                        _cache.remove(hash);
                }
            }
        }
        return d;
    }

    private Drawable loadSync(String url, String hash) {
        Drawable d = null;
        try {
            d = drawableFromCache(url, hash);
            File f = null;
            if (imagePath == null) {
                f = new File(context.getCacheDir(), hash);
            } else {
                f = new File(imagePath + hash);
            }
            if (d == null) {

                if (f.exists()) {
                    d = Drawable.createFromPath(f.getAbsolutePath());
                    // A file that cannot be decoded is deleted, so the next check downloads it
                    // again.
                    if (d == null)
                        f.delete();
                }
                if (!f.exists()) {
                    FileTransferService fts = new FileTransferServiceImpl(
                            context);
                    fts.downloadFile(url, f);
                }
                if (f.exists() && d == null) {
                    d = Drawable.createFromPath(f.getAbsolutePath());
                    if (d == null)
                        f.delete();
                }
                // Only a successful decode is cached. On failure d stays null and every callback
                // receives null.
                synchronized (_lock) {
                    if (d != null) {
                        _cache.put(hash, new WeakReference<Drawable>(d));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return d;
    }

    public void loadAsync(final String url, ImageCallback callback) {
        if (url == null || url.equals("")) {
            return;
        }

        final String hash = getHash(url);

        synchronized (_lock) {
            List<ImageCallback> callbacks = _callbacks.get(hash);
            // A load for this hash is already pending, so the callback only joins the list. Only
            // the first caller for a hash starts a thread.
            if (callbacks != null) {
                if (callback != null)
                    callbacks.add(callback);
                return;
            }
            callbacks = new ArrayList<ImageCallback>();
            if (callback != null)
                callbacks.add(callback);
            _callbacks.put(hash, callbacks);
        }

        // Each pending hash gets a fresh thread rather than a pooled one, and the url appears in
        // its name.
        new Thread(new Runnable() {
            public void run() {
                Drawable d = loadSync(url, hash);

                List<ImageCallback> callbacks = null;
                synchronized (_lock) {
                    // Removing the list under _lock ends the pending state. A loadAsync after this
                    // point starts a new load instead of joining a list that has already been
                    // read.
                    callbacks = _callbacks.remove(hash);
                }

                for (ImageCallback iter : callbacks) {
                    iter.onImageLoaded(d, url);
                }

            }
        }, "ImageCache loader: " + url).start();
    }

    /**
     * Replaces every "xgsize" in the url with resolution. A null url gives "", and a null
     * resolution returns the url unchanged.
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

    /**
     * Uses the directory constant from ImageLoader. A null result sends the files to the context's
     * cache directory.
     */
    private String createFileDir() {
        String baseLocation = MCLibIOUtil.getBaseLocalLocation(context);
        String imagePath = baseLocation + ImageLoader.LOCAL_POSITION_DIR;
        if (!MCLibIOUtil.isDirExist(imagePath)) {
            boolean isMakeSucc = MCLibIOUtil.makeDirs(imagePath);
            if (!isMakeSucc) {
                imagePath = null;
            }
        }
        return imagePath;
    }
}

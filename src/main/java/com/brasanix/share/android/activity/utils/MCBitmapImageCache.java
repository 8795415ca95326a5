/*
 * Keeps one bitmap cache per tag, keyed by the MD5 hash of each image URL and backed by files in
 * an image cache directory that downloads fill. loadAsync records callbacks per hash under _lock.
 * Only the first request for a hash schedules a load on a shared pool of 8 threads, and requests
 * for the same hash that arrive while it is in flight join its callback list. The load checks
 * memory, then the file, then downloads and decodes, stores the bitmap in _cache and passes it to
 * every waiting callback. The class's own reads and writes of _cache and _callbacks all go through
 * _lock.
 */
package com.brasanix.share.android.activity.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brasanix.ad.android.service.FileTransferService;
import com.brasanix.ad.android.service.impl.FileTransferServiceImpl;
import com.brasanix.ad.android.util.MCLibIOUtil;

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

    private final static long CACHE_TIMEOUT = 86400000; // 24 H

    /**
     * Relative path appended to the base location from MCLibIOUtil.getBaseLocalLocation, with
     * MCLibIOUtil.FS as the separator.
     */
    public final static String LOCAL_POSITION_DIR = MCLibIOUtil.FS
            + "brasanix" + MCLibIOUtil.FS + "share" + MCLibIOUtil.FS
            + "imageCache" + MCLibIOUtil.FS;
    
    /**
     * Static, so all tags share it: at most 8 loads run at once and further ones queue.
     */
    public static ExecutorService originalThreadPool = Executors
            .newFixedThreadPool(8);
    
    private static Map<String, MCBitmapImageCache> _instanceMap = new HashMap<String, MCBitmapImageCache>();

    private final Object _lock = new Object();

    private String imagePath = null;

    /**
     * Returns one instance per tag; the first Context passed for a tag is the one kept.
     */
    public synchronized static MCBitmapImageCache getInstance(
            Context context, String tag) {
        // Rebuilds the map if it is null before looking up the tag.
        if (_instanceMap == null) {
            _instanceMap = new HashMap<String, MCBitmapImageCache>();
        }
        if (_instanceMap.get(tag) == null) {
            _instanceMap.put(tag, new MCBitmapImageCache(context));
        }
        return _instanceMap.get(tag);
    }
    
    /**
     * Drops every instance, so the next getInstance call for any tag builds a new one with an
     * empty memory cache.
     */
    public static void clearInstanceMap(){
        if (_instanceMap == null) {
            _instanceMap = new HashMap<String, MCBitmapImageCache>();
        }else{
            _instanceMap.clear();
        }
    }

    
	public interface BitmapImageCallback {
		public abstract void onImageLoaded(Bitmap image, String url);
	}

	/**
	 * Hash to bitmap; bitmapFromCache removes recycled entries when it finds them.
	 */
	public HashMap<String, Bitmap> _cache = new HashMap<String, Bitmap>();

	/**
	 * Hash to callbacks waiting on an in-flight load; a key present here means a load for that
	 * hash is already scheduled.
	 */
	private HashMap<String, List<BitmapImageCallback>> _callbacks = new HashMap<String, List<BitmapImageCallback>>();

    private Context context;

    private MCBitmapImageCache(Context context) {
        this.context = context;
        // imagePath is null when the directory cannot be created, and loadSync then uses the
        // context cache directory instead.
        this.imagePath = createFileDir();
    }

	/**
	 * The hex string of the MD5 digest, read as a signed BigInteger, serves as both the map key
	 * and the file name; the raw URL is returned if MD5 is unavailable.
	 */
	public static String getHash(String url) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(url.getBytes());
			return new BigInteger(digest.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			return url;
		}
	}

	/**
	 * Returns null for a missing or recycled entry, and removes a recycled one so that a later
	 * load can store a fresh bitmap.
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

	/**
	 * Returns null when the memory, file and download steps all fail, or when any exception is
	 * thrown, which is logged.
	 */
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
				// A stored file that fails to decode is deleted, so the next step downloads it
				// again.
				if (f.exists()) {
					b = getBitmap(f.getAbsolutePath());
					if (b == null) {
						f.delete();
					}
				}
				// The download runs only when no file is left; the file is then checked again
				// before decoding.
				if (!f.exists()) {
				    FileTransferService fts=new FileTransferServiceImpl(context);
				    fts.downloadFile(url, f);
				}
				if (f.exists() && b == null) {
				    b = getBitmap(f.getAbsolutePath());
					if (b == null) {
						f.delete();
					}
				}
				// Only a non-null, unrecycled bitmap is stored, so failed loads leave no entry and
				// are retried on the next request.
				synchronized (_lock) {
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
		// A null or empty URL returns without calling the callback.
		if (url == null || url.equals("")) {
			return;
		}

		final String hash = getHash(url);
		
		synchronized (_lock) {
			List<BitmapImageCallback> callbacks = _callbacks.get(hash);
			// A load for this hash is already running, so the callback is appended and is called
			// when that load finishes.
			if (callbacks != null) {				
				if (callback != null) {
					callbacks.add(callback);
				}
				return;
			}			
			List<BitmapImageCallback> newCallbacks = new ArrayList<BitmapImageCallback>();
			if (callback != null) {
				newCallbacks.add(callback);
			}
			// The list is registered even when callback is null, so the hash is marked as in
			// flight and is not loaded twice.
			_callbacks.put(hash, newCallbacks);
		}
		
		// The pool calls only this object's run method on its own threads, so the thread name
		// given here is not applied to them.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = loadSync(url, hash);
				List<BitmapImageCallback> callbacks = null;
				synchronized(_lock) {
					// Removing the list under the lock ends the in-flight state, and a request
					// after this point starts a new load; callbacks then run outside the lock on
					// the pool thread.
					callbacks = _callbacks.remove(hash);
				}				
				for (BitmapImageCallback iter : callbacks) {
					iter.onImageLoaded(bitmap, url);
				}
			}
		}, "BitmapImageCache loader: " + url);
		
		originalThreadPool.execute(thread);
	}

    /**
     * Returns the directory path, or null when makeDirs reports failure.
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
     * Returns null when the file cannot be opened, when reading or decoding fails, or on
     * OutOfMemoryError, and the stream is closed in each case where it was opened.
     */
    private Bitmap getBitmap(String fileName) {
        Bitmap bitmap = null;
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
                    bitmap = BitmapFactory.decodeFileDescriptor(fs.getFD(),
                            null, options);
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
        } catch (OutOfMemoryError err) {
            bitmap = null;
        }
        return bitmap;
    }
    
    /**
     * Puts the resolution in place of the placeholder "xgsize": "a/xgsize/b.jpg" with "320x480"
     * becomes "a/320x480/b.jpg"; a null URL gives "" and a null resolution leaves the URL
     * unchanged.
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
     * 清空图片缓存
     */
    public void clearBitmap(ArrayList<String> imageUrls) {
        Bitmap bitmap = null;
        synchronized (_lock) {
            // Each URL is hashed as loadAsync does, recycled if still live and removed, so a later
            // request decodes it again from disk.
            for (String imageUrl : imageUrls) {
                // loadAsync stores entries under the hash of the URL.
                String hash = getHash(imageUrl);
                bitmap = _cache.get(hash);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                _cache.remove(hash);
            }
        }
    }
}

package com.brasanix.ad.android.util.gif;

import android.content.Context;
import android.os.AsyncTask;

import com.brasanix.ad.android.service.impl.FileTransferServiceImpl;
import com.brasanix.ad.android.util.AsyncTaskLoaderImage;
import com.brasanix.ad.android.util.ImageLoader;
import com.brasanix.ad.android.util.MCLibIOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches a GIF into the image cache directory (once; the file is named by the URL's hash) and
 * hands a stream on it to the callback on the UI thread, or null when it could not be had.
 */
public class GifCache extends AsyncTask<Void, Void, InputStream> {

	public interface GifCallback {
		public void onGifLoaded(InputStream is, String url);
	}

	private Context context;
	private String url;
	private GifCallback callback;

	public GifCache(Context context, String url, GifCallback callback) {
		this.context = context;
		this.url = url;
		this.callback = callback;
	}

	@Override
	protected InputStream doInBackground(Void... params) {
		String dir = getCacheDir(context);
		if (!MCLibIOUtil.isDirExist(dir)) {
			MCLibIOUtil.makeDirs(dir);
		}
		// The file name depends only on the URL, so every request for one URL shares one cached
		// file. dir must end with a separator.
		File file = new File(dir + AsyncTaskLoaderImage.getHash(url));
		// A zero-length file counts as missing, so an empty leftover is downloaded again.
		if (!file.exists() || file.length() == 0) {
			new FileTransferServiceImpl(context).downloadFile(url, file);
		}
		try {
			// Checked again because the download may have failed or written nothing. The caller
			// gets null then and must close any stream it gets.
			return file.exists() && file.length() > 0 ? new FileInputStream(file) : null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The folder the GIF files are kept in, ending with a separator.
	 */
	protected String getCacheDir(Context context) {
		return MCLibIOUtil.getBaseLocalLocation(context) + ImageLoader.LOCAL_POSITION_DIR;
	}

	@Override
	protected void onPostExecute(InputStream result) {
		callback.onGifLoaded(result, url);
	}

	@Override
	protected void onCancelled(InputStream result) {
		// A cancelled task never reaches onPostExecute, so a stream opened here is closed instead
		// of leaking.
		if (result != null) {
			try {
				result.close();
			} catch (IOException e) {
			}
		}
	}
}

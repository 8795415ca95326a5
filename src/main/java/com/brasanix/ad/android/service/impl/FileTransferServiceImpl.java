/*
 * Streams a GET answer into the given file over the shared connection helper with 20-second
 * timeouts; isSucc decides at the end whether the file is kept.
 */
package com.brasanix.ad.android.service.impl;

import android.content.Context;

import com.brasanix.ad.android.api.util.HttpClientUtil;
import com.brasanix.ad.android.service.FileTransferService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a file with a GET; a failed fetch leaves no file behind.
 */
public class FileTransferServiceImpl implements FileTransferService {

	private static final int TIME_OUT = 20000;

	private Context context;

	public FileTransferServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	public boolean downloadFile(String url, File file) {
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		boolean isSucc = false;
		try {
			conn = HttpClientUtil.getNewHttpURLConnection(new URL(url), context);
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			// A status other than 200 leaves isSucc false, so nothing is written and the file is
			// deleted.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				os = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				// Set only after the whole body has been copied.
				isSucc = true;
			}
		} catch (Exception e) {
			isSucc = false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				// A failed close also turns the result to false, so the file is deleted.
				isSucc = false;
			}
			if (conn != null) {
				conn.disconnect();
			}
			// The file is deleted only after its streams are closed.
			if (!isSucc) {
				file.delete();
			}
		}
		return isSucc;
	}
}

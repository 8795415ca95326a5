package com.brasanix.forum.android.api;

import android.content.Context;

import com.brasanix.ad.android.api.util.HttpClientUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.db.UserDBUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.util.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the forum requesters: POSTs to the content server with the forum key and, when a user
 * is logged in, the user's token pair. The addresses are set by the application from the setting
 * mc_forum_request_url.
 */
public class BaseRestfulApiRequester {

	/** the content server, ending with "/" */
	public static String BASE_REQUEST_DOMAIN_URL;

	/** BASE_REQUEST_DOMAIN_URL + "infosdk/", the root of the API paths */
	public static String REQUEST_DOMAIN_URL;

	/** the root of the platform sign-in pages */
	public static String REQUEST_DOMAIN_PLATFORM_URL;

	/** ms of the latest request, 0 before the first */
	public static long LAST_REQUEST_TIME = 0;

	private static final int CONNECT_TIMEOUT = 20000;
	private static final int READ_TIMEOUT = 60000;

	/**
	 * POSTs the params form-encoded (UTF-8) with forumKey, accessToken and accessSecret added;
	 * returns the answer's body, or null when the server can't be reached or fails (the HTTP
	 * call is the ad SDK's HttpClientUtil).
	 */
	protected static String doPostRequest(String url,
			HashMap<String, String> params, Context context) {
		HashMap<String, String> allParams = new HashMap<String, String>();
		if (params != null) {
			allParams.putAll(params);
		}
		// The base params go in last, so they override same-named keys from the caller.
		allParams.putAll(getBaseParams(context));
		// Marks the latest request; getHeartBeat puts the old value back afterwards.
		LAST_REQUEST_TIME = DateUtil.getCurrentTime();
		return HttpClientUtil.doPostRequest(url, allParams, context);
	}

	/**
	 * POSTs the file as the multipart part "file", with forumKey, accessToken and accessSecret as
	 * form parts; returns the answer's body, or null on a failure.
	 */
	protected static String uploadFile(String url, String filePath,
			Context context) {
		// The boundary must not occur in the body; the time in it makes a clash with the file's
		// bytes unlikely.
		String boundary = "----brasanix" + System.currentTimeMillis();
		LAST_REQUEST_TIME = DateUtil.getCurrentTime();
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			File file = new File(filePath);
			conn = HttpClientUtil.getNewHttpURLConnection(new URL(url), context);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			// Chunked streaming sends the file without buffering the whole body; 0 takes the
			// default chunk size.
			conn.setChunkedStreamingMode(0);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, String> entry : getBaseParams(context)
					.entrySet()) {
				// A null value would be written as the text "null", so its part is left out.
				if (entry.getValue() == null) {
					continue;
				}
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n\r\n" + entry.getValue()
						+ "\r\n").getBytes("UTF-8"));
			}
			// Guessed from the file's extension; unknown ones are sent as octet-stream.
			String type = URLConnection.guessContentTypeFromName(file.getName());
			if (type == null) {
				type = "application/octet-stream";
			}
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: " + type
					+ "\r\n\r\n").getBytes("UTF-8"));
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The CRLF before the closing boundary belongs to the delimiter, not to the file. The
			// trailing "--" ends the body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			// Closing the output finishes the chunked body before the answer is read.
			out.close();
			return HttpClientUtil.readBody(conn);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				// Disconnected in finally, so a failed write or read still releases the
				// connection.
				conn.disconnect();
			}
		}
	}

	/**
	 * forumKey, and the logged-in user's accessToken (uat) and accessSecret (uas).
	 */
	private static HashMap<String, String> getBaseParams(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("forumKey", SharedPreferencesDB.getInstance(context)
				.getForumKey());
		UserInfoModel user = UserDBUtil.getInstance(context)
				.getCurrentUserInfo();
		if (user != null) {
			params.put("accessToken", user.getUat());
			params.put("accessSecret", user.getUas());
		}
		return params;
	}
}

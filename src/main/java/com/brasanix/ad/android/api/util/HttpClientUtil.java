package com.brasanix.ad.android.api.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP calls of the ad SDK.
 */
public class HttpClientUtil {

	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds (20 s each).
	 */
	private static final int TIME_OUT = 20000;

	/**
	 * A new, not yet connected connection to the URL.
	 */
	public static HttpURLConnection getNewHttpURLConnection(URL url, Context context)
			throws IOException {
		// Only creates the connection object; nothing goes over the network until a stream or the
		// response code is asked for.
		return (HttpURLConnection) url.openConnection();
	}

	/**
	 * GETs the URL and returns the body, or null when the call fails.
	 */
	public static String doGetRequest(String url, Context context) {
		return doRequest(url, null, context);
	}

	/**
	 * POSTs the params as a UTF-8 form (a null value is sent empty) and returns the body, or null
	 * when the call fails.
	 */
	public static String doPostRequest(String url, Map<String, String> params, Context context) {
		try {
			// The IOException caught here can come only from encoding, because doRequest already
			// turns request failures into null.
			return doRequest(url, encodeParams(params).getBytes("UTF-8"), context);
		} catch (IOException e) {
			return null;
		}
	}

	/** a GET when form is null, else a POST of the form */
	private static String doRequest(String url, byte[] form, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = getNewHttpURLConnection(new URL(url), context);
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			// With no form the method stays GET, the HttpURLConnection default.
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				os.write(form);
				// The body is written and closed before readBody asks for the response code.
				os.close();
			}
			return readBody(conn);
		} catch (Exception e) {
			return null;
		} finally {
			// Disconnect runs on success too, after readBody has read the whole body.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * key=value pairs joined by '&', URL-encoded as UTF-8.
	 */
	public static String encodeParams(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// A null value is sent empty, e.g. {ak=x, du=null} becomes "ak=x&du=". Spaces are
			// encoded as '+'.
			String value = entry.getValue() == null ? "" : entry.getValue();
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * The body of a 200 answer as UTF-8 text, or null for any other status.
	 */
	public static String readBody(HttpURLConnection conn) throws IOException {
		// No body is read for an answer other than 200.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream is = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Reads in 1 KB chunks until end of stream and keeps the whole body in memory.
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}

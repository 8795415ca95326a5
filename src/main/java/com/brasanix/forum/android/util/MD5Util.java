package com.brasanix.forum.android.util;

import java.security.MessageDigest;

/**
 * MD5 of passwords.
 */
public class MD5Util {

	/**
	 * The MD5 of the UTF-8 bytes as 32 lower-case hex digits; null for null.
	 */
	public static String toMD5(String str) {
		if (str == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// & 0xff makes the byte unsigned, so -1 gives "ff" and not "ffffffff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}

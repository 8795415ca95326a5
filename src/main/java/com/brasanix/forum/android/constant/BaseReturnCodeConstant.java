package com.brasanix.forum.android.constant;

/**
 * Result codes made on this side; the server's codes are strings like "01010000".
 */
public interface BaseReturnCodeConstant {

	/** no answer from the server */
	public static final String CONNECTION_FAIL = "connection_fail";

	/**
	 * A result made on this side, not by the server, for a failed image upload.
	 */
	public static final String UPLOAD_IMAGES_FAIL = "upload_images_fail";

	/** the answer could not be parsed */
	public static final String JSON_ERROR = "-1";
}

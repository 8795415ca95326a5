package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * Root of the forum models; a failed answer leaves its error code here.
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}

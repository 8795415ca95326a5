package com.brasanix.ad.android.model;

/**
 * What the query of an apk link tells: app name, package name, size, and isClosed (unclose;
 * 0 closes the browser once the download starts).
 */
public class AdDownloadInfoModel extends BaseModel {

	/**
	 * A fixed id keeps serialised instances readable after the class changes.
	 */
	private static final long serialVersionUID = 6645230108811325040L;

	private String appName;
	private String packageName;
	private int appSize;
	/**
	 * Set from unclose: 0 closes the browser once the download starts.
	 */
	private int isClosed;

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setAppSize(int appSize) {
		this.appSize = appSize;
	}

	public int getIsClosed() {
		return isClosed;
	}

	public void setIsClosed(int isClosed) {
		this.isClosed = isClosed;
	}
}

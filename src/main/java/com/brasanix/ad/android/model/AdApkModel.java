/*
 * Serializable value object for one advertised APK download: the table columns plus a notification
 * id, a display name and an MD5-based link. equals and hashCode rest only on MD5DownloadLink.
 * Models that differ in id or URL but share a link are therefore equal and collapse in a HashSet,
 * and all models with a null link equal one another.
 */
package com.brasanix.ad.android.model;

public class AdApkModel extends BaseModel {

	private static final long serialVersionUID = -6365355609087645205L;

	private int apkId;
	private String appPackName;
	private String apkDLUrl;
	private int apkDLStatus;
	private int adId;
	private int adPosition;
	private String downloadTime;
	private String appKey;
	/**
	 * Not a table column; AdCheckApkThread posts its progress notification under this id.
	 */
	private int notificationId;
	private String downloadName;
	/**
	 * AdCheckApkThread names the local APK file after this value and saves it as the URL, so
	 * equality follows the file on disk.
	 */
	private String MD5DownloadLink;
	
	public String getMD5DownloadLink() {
		return MD5DownloadLink;
	}

	public void setMD5DownloadLink(String mD5DownloadLink) {
		MD5DownloadLink = mD5DownloadLink;
	}

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public String getDownloadName() {
		return downloadName;
	}

	public void setDownloadName(String downloadName) {
		this.downloadName = downloadName;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public int getApkId() {
		return apkId;
	}

	public void setApkId(int apkId) {
		this.apkId = apkId;
	}

	public String getDownloadTime() {
		return downloadTime;
	}

	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}

	public String getAppPackName() {
		return appPackName;
	}

	public void setAppPackName(String appPackName) {
		this.appPackName = appPackName;
	}

	public int getApkDLStatus() {
		return apkDLStatus;
	}

	public void setApkDLStatus(int apkDLStatus) {
		this.apkDLStatus = apkDLStatus;
	}

	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public int getAdPosition() {
		return adPosition;
	}

	public void setAdPosition(int adPosition) {
		this.adPosition = adPosition;
	}

	public String getApkDLUrl() {
		return apkDLUrl;
	}

	public void setApkDLUrl(String apkDLUrl) {
		this.apkDLUrl = apkDLUrl;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null, so equals(null) returns false.
		if (!(o instanceof AdApkModel)) {
			return false;
		}
		AdApkModel model = (AdApkModel) o;
		String link = this.getMD5DownloadLink();
		return link == null ? model.getMD5DownloadLink() == null
				: link.equals(model.getMD5DownloadLink());
	}

	@Override
	public int hashCode() {
		String link = this.getMD5DownloadLink();
		// A null link hashes to 0, matching equals, which treats all null links as equal.
		return link == null ? 0 : link.hashCode();
	}

	/**
	 * Leaves out MD5DownloadLink, the only field equality uses.
	 */
	@Override
	public String toString() {
		return "AdApkModel [apkId=" + apkId + ", appPackName=" + appPackName
				+ ", apkDLUrl=" + apkDLUrl + ", apkDLStatus=" + apkDLStatus
				+ ", adId=" + adId + ", adPosition=" + adPosition
				+ ", downloadTime=" + downloadTime + ", appKey=" + appKey
				+ ", notificationId=" + notificationId + ", downloadName="
				+ downloadName + "]";
	}

}

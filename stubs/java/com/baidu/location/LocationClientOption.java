// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: the options
// that com.brasanix.ad.android.util.LocationUtil sets. Only openGps changes what the stand-in does.
package com.baidu.location;

/**
 * Options of a LocationClient.
 */
public class LocationClientOption {

	boolean openGps;
	String coorType;
	int scanSpan;
	int timeOut;
	String prodName;
	int priority;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}

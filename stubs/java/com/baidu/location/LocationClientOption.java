// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: the options
// that com.brasanix.ad.android.util.LocationUtil sets. Only openGps changes what the stand-in does;
// the other setters are taken and left unused.
package com.baidu.location;

/**
 * Options of a LocationClient.
 */
public class LocationClientOption {

	boolean openGps;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setTimeOut(int timeOut) {
	}

	public void setProdName(String prodName) {
	}

	public void setPriority(int priority) {
	}
}

// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: a location
// fix with the members that com.brasanix.ad.android.util.LocationUtil reads.
package com.baidu.location;

/**
 * A location fix. getLocType: 61 a GPS fix, 161 a network fix, 62 no fix to be had.
 */
public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	private int locType;
	private double latitude;
	private double longitude;

	BDLocation(int locType, double latitude, double longitude) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * The address of the fix; null, as this stand-in looks up no addresses.
	 */
	public String getAddrStr() {
		return null;
	}
}

/*
 * Reads a cached position from Android's LocationManager, trying the network provider before GPS,
 * and returns it as "longitude:latitude", or "" when neither provider has a last known fix. All
 * state is static: the context and listener come from the constructor, the LocationManager is
 * fetched in getPosition, and the chosen Location is passed from startLocation to updateLocation.
 * The listener's callbacks are empty, so positions come only from getLastKnownLocation.
 */
package com.brasanix.ad.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class MCLocationUtil {
	private static Context context;
	private static MCLocationUtil locationUtil;
	private static Location location;
	private static String networkProvider = LocationManager.NETWORK_PROVIDER;
	private static String gpsProvider = LocationManager.GPS_PROVIDER;
	private static LocationListener locationListener;
	private static LocationManager lm;
	/**
	 * Assigns static fields, so calling this constructor directly replaces the context and
	 * listener the singleton uses.
	 */
	public MCLocationUtil(Context _c) {
		context = _c;
		locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
            	
            }
            public void onProviderDisabled(String provider) {
            }
            public void onProviderEnabled(String provider) {
            }
            public void onStatusChanged(String provider, int status,
                        Bundle extras) {
            }
		};
	}
	
	/**
	 * Later calls ignore their context argument and return the first instance.
	 */
	public static MCLocationUtil getInstance(Context context) {
		if (locationUtil == null) {
			locationUtil = new MCLocationUtil(context);
		}
		return locationUtil;
	}
	
	public String getPosition() {
		String position = "";
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// GPS is tried only when the network provider has no cached fix, and each attempt
		// registers the listener for updates.
		if (startLocation(networkProvider, context)) {
			position = updateLocation(location, context);
		} else if(startLocation(gpsProvider, context)) {
			position = updateLocation(location, context);  
		}
		return position;
	}
	
	private boolean startLocation(String provider, Context mContext) {
        boolean flag = false;
        // Returns true only when this provider already has a cached fix, which then becomes the
        // stored location.
        Location lastKnownLocation = lm.getLastKnownLocation(provider);
        //500和100是毫秒和距离的最小刷新限制
        lm.requestLocationUpdates(provider, 500, 100, locationListener);
        if (lastKnownLocation != null) {
            location = lastKnownLocation;
            flag = true;
        }
        return flag;
	}
	private String updateLocation(Location location, Context mContext) {
        String position = "";
        if (locationListener != null) {
        	lm.removeUpdates(locationListener);
        	// For longitude 116.4 and latitude 39.91 this gives "116.4:39.91".
        	position = new StringBuilder(String.valueOf(location.getLongitude())).append(":").append(location.getLatitude()).toString();
        }
        return position;
	}
	  public void safeRemove(){
	        if(locationListener != null){
	        	// lm is assigned only in getPosition, so this call depends on getPosition having
	        	// run first.
	        	lm.removeUpdates(locationListener);
	        }
	    }
}

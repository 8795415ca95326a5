// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: it reports
// the platform's last known location (LocationManager; GPS first when the option opens GPS, then
// the network) to the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a location fix and hands it to the listeners.
 */
public class LocationClient {

	private Context context;
	private LocationClientOption option = new LocationClientOption();
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean isStarted = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean isStarted() {
		return isStarted;
	}

	public void start() {
		isStarted = true;
	}

	public void stop() {
		isStarted = false;
	}

	/**
	 * Posts the last known fix (type 61 GPS, 161 network, 62 none) to the listeners; 0 when asked,
	 * 1 when the client is not started.
	 */
	public int requestLocation() {
		if (!isStarted) {
			return 1;
		}
		final BDLocation bdLocation = getLastLocation();
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(bdLocation);
				}
			}
		});
		return 0;
	}

	private BDLocation getLastLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		try {
			if (option.openGps) {
				location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			location = null;
		}
		if (location == null) {
			return new BDLocation(BDLocation.TypeCriteriaException, 0, 0);
		}
		int locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		return new BDLocation(locType, location.getLatitude(), location.getLongitude());
	}
}

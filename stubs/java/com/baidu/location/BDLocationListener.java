// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had here: the
// listener that LocationClient reports to.
package com.baidu.location;

/**
 * Receives the fixes of a LocationClient.
 */
public interface BDLocationListener {

	public void onReceiveLocation(BDLocation location);

	public void onReceivePoi(BDLocation location);
}

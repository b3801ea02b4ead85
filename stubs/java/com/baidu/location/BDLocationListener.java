// Stand-in for the Baidu location SDK's BDLocationListener: receives the fixes a LocationClient
// hands on from Android's LocationManager. Written from this app's calls only.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
